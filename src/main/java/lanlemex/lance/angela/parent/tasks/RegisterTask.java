/*
 * Registers a parent account with a SOAP web service in the background and reports the outcome on
 * the UI thread. onPreExecute shows a progress dialog. doInBackground sends the mobile number and
 * password given to the constructor, then turns the reply into an integer code. onPostExecute
 * dismisses the dialog and shows a toast for that code. On 200 it also puts the credentials into
 * the activity's intent, returns it as RESULT_OK and finishes the activity.
 */
package lanlemex.lance.angela.parent.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;

public class RegisterTask extends AsyncTask<String, Integer, Integer> {
	private BaseActivity activitySupport;
	String username;
	String password;

	public RegisterTask(BaseActivity activitySupport, String username,
			String password) {
		this.activitySupport = activitySupport;
		this.username = username;
		this.password = password;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return register();
	}

	/**
	 * Builds a Registion request with mobile and password properties and sends it in a SOAP 1.1
	 * envelope to the address in R.string.webservice. It parses the reply text as an integer,
	 * while IO or XML parse failures are logged and yield 0.
	 */
	private Integer register() {
		final SoapObject request = new SoapObject("http://tempuri.org/",
				"Registion");
		request.addProperty("mobile", username);
		request.addProperty("password", password);

		final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapEnvelope.bodyOut = request;
		soapEnvelope.dotNet = true;

		HttpTransportSE ht = new HttpTransportSE(activitySupport.getResources()
				.getString(R.string.webservice));
		try {
			ht.call(null, soapEnvelope);
			String response = soapEnvelope.getResponse().toString();
			return Integer.parseInt(response);
		} catch (IOException e) {
			Log.v("err", "" + e.getMessage());
		} catch (XmlPullParserException e) {
			Log.v("err", "" + e.getMessage());
		}
		// onPostExecute reports 0 as the server being busy.
		return 0;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(Integer result) {
		ProgressDialogUtil.dismiss();
		// Codes other than 200, 999, -99 and 0 fall through silently, with no toast.
		switch (result) {
		case 200:
			Toast.makeText(activitySupport, "手机号" + username + "注册成功!",
					Toast.LENGTH_LONG).show();
			// Credentials travel back in the same intent that started this activity, so the caller
			// gets them with its result.
			Intent intent = activitySupport.getIntent();
			Bundle b = intent.getExtras();
			b.putString("username", username);
			b.putString("password", password);
			intent.putExtras(b);
			activitySupport.setResult(Activity.RESULT_OK, intent);
			activitySupport.finish();
			break;
		case 999:
			Toast.makeText(activitySupport, "手机号" + username + "的已注册!",
					Toast.LENGTH_LONG).show();
			break;
		case -99:
			Toast.makeText(activitySupport,
					"不存在手机号为" + username + "的家长!", Toast.LENGTH_LONG).show();
			break;
		case 0:
			Toast.makeText(activitySupport, "服务器忙，请稍后再试", Toast.LENGTH_LONG)
					.show();
			break;
		default:
			break;
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		ProgressDialogUtil.showProgress(activitySupport, "正在注册...");
		super.onPreExecute();
	}

}
