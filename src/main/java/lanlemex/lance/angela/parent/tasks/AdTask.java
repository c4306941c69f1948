/*
 * Loads advertisements for the logged-in parent in two SOAP steps on a background thread and hands
 * them to ADActivity. The first call fetches the parent's records by mobile number and collects
 * each record's sid into a string array. The second call sends that array as schoolids to the ad
 * service and keeps the parsed rows in data. A progress dialog covers the work, and onPostExecute
 * either binds the rows or shows an error toast.
 */
package lanlemex.lance.angela.parent.tasks;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.activity.ADActivity;
import lanlemex.lance.angela.parent.manager.XmlDocHelper;
import lanlemex.lance.angela.parent.model.StringArraySerializer;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;

public class AdTask extends AsyncTask<String, Integer, Integer> {
	String m_mobile;
	String m_content;
	private ADActivity activitySupport;
	String url;
	List<Map<String, String>> data;

	public AdTask(ADActivity activitySupport) {
		this.activitySupport = activitySupport;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return loadAds();
	}

	/**
	 * Returns 0 on success, -1 when the first call or its parsing fails, and -2 when the second
	 * call fails. After a -1 the ad request is never made.
	 */
	private Integer loadAds() {
		StringArraySerializer stringArray = new StringArraySerializer();
		SoapObject request = new SoapObject(
				"http://tempuri.org/",
				"GetParentsByMobile");
		request.addProperty("mobile", activitySupport.getLoginConfig().getUsername());
		// dotNet makes the envelope match .NET service encoding.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		HttpTransportSE se = new HttpTransportSE(activitySupport
				.getResources().getString(R.string.webservice));
		try {
			se.call("http://tempuri.org/GetParentsByMobile", envelope);
			String response = envelope.getResponse().toString();
			XmlDocHelper doc = new XmlDocHelper(response);
			// This local list shadows the data field, so the parent records are used only for
			// their sid values and are not kept.
			List<Map<String, String>> data = doc.getDataList();
			for (Map<String, String> map : data) {
				stringArray.add(map.get("sid"));
			}
		} catch (Exception e) {
			return -1;
		}
		// The collected sid values are wrapped in a named property in the service namespace. If no
		// records came back, the array is empty and is still sent.
		PropertyInfo stringArrayProperty = new PropertyInfo();
		stringArrayProperty.setName("schoolids");
		stringArrayProperty.setValue(stringArray);
		stringArrayProperty.setType(stringArray.getClass());
		stringArrayProperty.setNamespace("http://tempuri.org/");

		SoapObject request2 = new SoapObject(
				"http://tempuri.org/",
				"GetAppAD");
		request2.addProperty(stringArrayProperty);
		SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope2.bodyOut = request2;
		envelope2.dotNet = true;
		// The ad call uses a different endpoint resource from the parent lookup.
		HttpTransportSE se2 = new HttpTransportSE(activitySupport
				.getResources().getString(R.string.adservice));
		try {
			se2.call("http://tempuri.org/GetAppAD", envelope2);
			String response = envelope2.getResponse().toString();
			XmlDocHelper doc = new XmlDocHelper(response);
			data = doc.getDataList();
		} catch (Exception e) {
			return -2;
		}

		return 0;

	}

	@Override
	protected void onPostExecute(Integer result) {
		ProgressDialogUtil.dismiss();
		// Only 0 binds the ads; both -1 and -2 produce the same error toast.
		if (result == 0) {
			activitySupport.BindAd(data);
		} else {
			ToastUtil.show(activitySupport, "加载中出现错误，请稍后重试!");
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressDialogUtil.showProgress(activitySupport, "正在加载...");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

}
