/*
 * Lists the logged-in parent's leave bills and lets them file a new one. On create, LoadTask
 * fetches the bills over SOAP in the background, and BindAdapter shows them. The add button
 * fetches the parent's children and shows them in a choice dialog. It then starts
 * LeaveBillAddActivity for the chosen child with request code 120. When that activity returns,
 * onActivityResult runs a new LoadTask so the list includes the new bill. Both requests send the
 * username as the mobile property.
 */
package lanlemex.lance.angela.parent.leavebill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.manager.XmlDocHelper;
import lanlemex.lance.angela.parent.model.SpinnerItem;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;

public class LeaveBillListActivity extends BaseActivity {

	ListView lv_lbm_all;
	Button title_back;
	ImageButton title_add;
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initControls()
	{
		lv_lbm_all = (ListView) findViewById(R.id.lv_lbm_all);
		title_back = (Button) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LeaveBillListActivity.this.finish();
			}
		});
		
		title_add = (ImageButton) findViewById(R.id.title_add);
		title_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ProgressDialogUtil.showProgress(LeaveBillListActivity.this,"正在加载...");
				// The child list is fetched off the UI thread. The choice dialog opens only after
				// the call returns.
				SoapObject request = new SoapObject("http://tempuri.org/", "getChildrenByMobile");
				request.addProperty("mobile",getLoginConfig().getUsername());
				
		        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelope.bodyOut = request;
		        envelope.dotNet = true;
		        final HttpTransportSE se = new HttpTransportSE(context.getResources().getString(R.string.webservice));
				new AsyncTask<String, Integer, List<SpinnerItem>>() {
					@Override
					protected List<SpinnerItem> doInBackground(String... params) {
						try { 
							se.call("http://tempuri.org/getChildrenByMobile", envelope); 

							String strResult = envelope.getResponse().toString();
							XmlDocHelper xdh = new XmlDocHelper(strResult);

							List<Map<String,String>> lst = xdh.getDataList();
							List<SpinnerItem> sis = new ArrayList<SpinnerItem>();
							for(Map<String,String> map : lst)
							{
								// Each child's SID and ID are packed into one value separated by
								// "|", so the dialog's click handler can recover both from the
								// chosen item.
								sis.add(new SpinnerItem(map.get("Name"),map.get("SID")+"|"+map.get("ID")));
							}
							return sis;
						} 
						catch (Exception e) {
							Log.v("err", "" + e.getMessage());
						}
						return null;
					}

					@Override
					protected void onPostExecute(final List<SpinnerItem> sis) {
						// The progress dialog is dismissed before the null check so it also closes
						// on failure. A failed call shows nothing further.
						ProgressDialogUtil.dismiss();
						if (sis == null) {
							return;
						}
							final ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(LeaveBillListActivity.this,
									android.R.layout.simple_dropdown_item_1line, sis);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							AlertDialog.Builder adb = new AlertDialog.Builder(LeaveBillListActivity.this);
							adb.setTitle("请选择请假儿童");
							adb.setAdapter(adapter,new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SpinnerItem si = sis.get(which);
									// The bar is escaped because split takes a regular expression,
									// and a bare | would match the empty string. For example,
									// "s1|42" gives dbname "s1" and CID "42".
									String[] info = si.getValue().split("\\|");
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("dbname",info[0]);
									bundle.putString("CID", info[1]);
									intent.putExtras(bundle);
									intent.setClass(LeaveBillListActivity.this, LeaveBillAddActivity.class);
									LeaveBillListActivity.this.startActivityForResult(intent, 120);
								}
							});
							adb.show();
					}
				}.execute();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so the list reloads whatever result the form returns,
		// including after the back button.
		if(requestCode == 120)
		{
			LoadTask lt = new LoadTask();
			lt.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leavebills);
		initControls();
		LoadTask lt = new LoadTask();
		lt.execute();
	}

	/**
	 * LoadTask is an inner class so it can reach the activity's login config, list view and
	 * resources. The parsed rows are passed through the data field rather than the String result,
	 * which is always null.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String>
	{

		List<Map<String,String>> data;
		@Override
		protected String doInBackground(Integer... params) {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetLeaveBills");
			request.addProperty("mobile",getLoginConfig().getUsername());
			
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        HttpTransportSE se = new HttpTransportSE(getResources().getString(R.string.webservice));
	        try { 
	            se.call("http://tempuri.org/GetLeaveBills", envelope);
	            // Concatenating with "" turns a null response into the text "null" instead of
	            // throwing at this line.
	            String strResult = "" + envelope.getResponse();
	            XmlDocHelper xdh = new XmlDocHelper(strResult);
	            // If the call or the parsing throws, data stays null, and onPostExecute reports
	            // the failure.
	            data = xdh.getDataList();
	        } 
	        catch (Exception e) {
	        }
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (data == null) {
				ToastUtil.show(LeaveBillListActivity.this, "加载失败，请稍后再试");
			}
			// The adapter is set even when data is null. getCount then returns 0, so a failed
			// reload empties the list instead of keeping the old rows.
			BindAdapter ba = new BindAdapter(data);
			lv_lbm_all.setAdapter(ba);
			ProgressDialogUtil.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts. The dialog is dismissed at the
			// end of onPostExecute.
			ProgressDialogUtil.showProgress(LeaveBillListActivity.this,"加载中...");
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Adapter over the bill maps. Each row shows the leave date, the child's name and the parent's
	 * name.
	 */
	class BindAdapter extends BaseAdapter
	{
		List<Map<String,String>> m_data;
		LayoutInflater inflater;
		
		public BindAdapter(List<Map<String,String>> data)
		{
			this.m_data = data;
			inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// no data when the request failed
			return m_data == null ? 0 : m_data.size();
		}

		@Override
		public Map<String,String> getItem(int position) {
			return m_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is. Every field is overwritten below, so no stale
			// text remains.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.leavebill_item, null);
			Map<String,String> val = getItem(position);
				
			TextView tv_lbi_date = (TextView) convertView.findViewById(R.id.tv_lbi_date);
			String date = val.get("LeaveDate");
			// Keeps only the text before the first "T" and drops everything from the T onward.
			date = date.substring(0,date.indexOf("T"));
			tv_lbi_date.setText("请假日期:"+ date);
			
			TextView tv_lbi_stu = (TextView) convertView.findViewById(R.id.tv_lbi_stu);
			tv_lbi_stu.setText("请假儿童:"+val.get("StuName"));
			
			TextView tv_lbi_parent = (TextView) convertView.findViewById(R.id.tv_lbi_parent);
			tv_lbi_parent.setText("请假人:"+val.get("ParentName"));
			return convertView;
		}
		
	}
}
