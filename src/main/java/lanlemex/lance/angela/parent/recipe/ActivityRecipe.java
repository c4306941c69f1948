/*
 * Shows the logged-in user's children from a SOAP service in a spinner and loads a recipe web page
 * for the chosen child's dbname. It also lets the user rate that recipe. onCreate sets the layout
 * and calls InitControls, which starts the background load and wires the buttons. The dbname field
 * is shared state: it is set whenever a page is loaded and read by the rating dialog. Rating sends
 * dbname, the login username and the star value to a second SOAP call, then reloads the page.
 */
package lanlemex.lance.angela.parent.recipe;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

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
import lanlemex.lance.angela.parent.widget.MyWebChromeClient;
import lanlemex.lance.angela.parent.widget.MyWebViewClient;

public class ActivityRecipe extends BaseActivity {
	
	Spinner spn_arttype;
	Button btn_searchzuopin;
	Button title_ranking;
	WebView wv_recipe;
	Button title_back;
	/**
	 * Null until the first page load, which the rating button treats as "nothing viewed yet".
	 */
	String dbname;

	/**
	 * Loads the child list over SOAP off the UI thread, then points the web view at the first
	 * entry.
	 */
	private void InitControls()
	{
		//加载child
		spn_arttype=(Spinner)findViewById(R.id.spn_arttype);
		
		// This namespace and method name must match the SOAP action passed to se.call below.
		SoapObject request = new SoapObject("http://tempuri.org/","getChildrenByMobile");
		request.addProperty("mobile",getLoginConfig().getUsername());
		
	    final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   
	    envelope.bodyOut = request;  
	    // Marks the envelope for a .NET-style SOAP service, as the second call also does.
	    envelope.dotNet = true;
	    
	    // The dialog is dismissed in onPostExecute on both the success and the failure path.
	    ProgressDialogUtil.showProgress(this, "正在加载...");
	    final HttpTransportSE se = new HttpTransportSE(context.getResources().getString(R.string.webservice));   
	    
	    
		// wv_recipe is only assigned further down in this method. That is still in time, because
		// onPostExecute runs on the UI thread and cannot run until this method returns.
		new AsyncTask<String, Integer, List<SpinnerItem>>() {
			@Override
			protected List<SpinnerItem> doInBackground(String... params) {
				try
				{
					se.call("http://tempuri.org/getChildrenByMobile", envelope);
					String response = envelope.getResponse().toString();
					XmlDocHelper doc=new XmlDocHelper(response);
					// If the response did not parse, this list is null and the loop throws. The
					// catch then returns null, which shows the failure toast.
					List<Map<String, String>> data=doc.getDataList();
					List<SpinnerItem> sis = new ArrayList<SpinnerItem>();
					for(Map<String,String> map:data){
						// Each DataList row supplies Name as the label and dbname as the value. A
						// missing child gives null.
						sis.add(new SpinnerItem(map.get("Name"), map.get("dbname")));
					}
					return sis;
				}
				catch(Exception e)
				{
					Log.e("err", "" + e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<SpinnerItem> sis) {
				ProgressDialogUtil.dismiss();
				if (sis == null) {
					ToastUtil.show(ActivityRecipe.this, "加载失败，请稍后再试");
					return;
				}
				ArrayAdapter ada = new ArrayAdapter(ActivityRecipe.this,android.R.layout.simple_spinner_item, sis);
				ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spn_arttype.setAdapter(ada);
				// Right after the adapter is set, this is the first item, or null when the list is
				// empty, in which case no page loads.
				SpinnerItem it=(SpinnerItem)spn_arttype.getSelectedItem();
				if(it!=null){
					dbname=it.getValue();
					// For a value "abc" this yields weburl + "apps/shipua.aspx?dbname=abc". The
					// value is appended without URL encoding.
					String url=getResources().getString(R.string.weburl)+"apps/shipua.aspx?dbname="+it.getValue();
					wv_recipe.loadUrl(url);
				}
			}
		}.execute();
		
		wv_recipe=(WebView)findViewById(R.id.wv_recipe);
		//config, set view of webview
		WebSettings webSettings = wv_recipe.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		
		wv_recipe.setWebViewClient(new MyWebViewClient());
		wv_recipe.setWebChromeClient(new MyWebChromeClient());
		
		
		
		btn_searchzuopin=(Button)findViewById(R.id.btn_searchzuopin);
		btn_searchzuopin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Changing the spinner alone loads nothing; this button loads the page for the
				// current choice and records its dbname for rating.
				SpinnerItem it=(SpinnerItem)spn_arttype.getSelectedItem();
				if(it!=null){
					dbname=it.getValue();
					String url=getResources().getString(R.string.weburl)+"apps/shipua.aspx?dbname="+it.getValue();
					wv_recipe.loadUrl(url);
				}			
			}
		});
		
		title_ranking=(Button)findViewById(R.id.title_ranking);
		title_ranking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RankRecipt();				
			}
		});
		title_back=(Button)findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe);
		// Must follow setContentView, since InitControls looks up views in that layout.
		InitControls();
	}
    
    /**
     * Each call inflates a fresh dialog. Its two listeners capture v and dia to read the rating
     * and close it.
     */
    private void RankRecipt()
    {
    	final 	View v = View.inflate(this, R.layout.ranking, null);
    	final AlertDialog dia = new AlertDialog.Builder(this).create();
    	dia.setView(v);
    	dia.show();
    	
    	Button btn_randking=(Button)v.findViewById(R.id.btn_randking);
    	btn_randking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				// A blank dbname means no recipe page has been opened yet, so nothing is sent.
				if(dbname==null||dbname.equals(""))
				{
					
					Toast.makeText(ActivityRecipe.this, "清先查看食谱再进行评分！", Toast.LENGTH_SHORT).show();
					
				}
				else			
				{	
					RatingBar ratingBar1=(RatingBar)v.findViewById(R.id.ratingBar1);
			    	
			    	double val=ratingBar1.getRating();	    	
			    	
		    		SoapObject request = new SoapObject("http://tempuri.org/","RankRecipe");
		    		request.addProperty("dbname",dbname);
		    		request.addProperty("mobile",getLoginConfig().getUsername());
		    		// getRating returns a float widened to double, so 3.5 is sent as "3.5" and 4
		    		// as "4.0".
		    		request.addProperty("ranking", val+"");
		    		
					final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = request;
					envelope.dotNet = true;

					// A new envelope and transport are built per click, so repeated ratings do not
					// share request state.
					final HttpTransportSE se = new HttpTransportSE(context.getResources().getString(R.string.webservice));
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							try
							{
								se.call("http://tempuri.org/RankRecipe", envelope);
								return envelope.getResponse().toString();
							}
							catch(Exception e)
							{
								Log.v("err", "" + e.getMessage());
							}
							// A null result reaches onPostExecute and shows the failure toast.
							return null;
						}

						@Override
						protected void onPostExecute(String response) {
							// "2" means already rated today, "1" means success and "0" or no reply means failure.
							// Any other reply shows no message.
							if("2".equals(response))
							{
								Toast.makeText(context, "您今天已经对该食谱评过分！", Toast.LENGTH_SHORT).show();
							}
							else
								if("1".equals(response))
							{
								Toast.makeText(context, "评分成功，谢谢您的参与！", Toast.LENGTH_SHORT).show();
							}
							else
								if(response == null || response.equals("0"))
							{
								Toast.makeText(context, "评分失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
							//reload webview
							wv_recipe.reload();

							// The reload and this dismiss run for every reply, so the dialog
							// closes even when no message is shown.
							dia.dismiss();
						}
					}.execute();
				}				
			}
	
		});
    	
    	
    	Button btn_randking_cancel=(Button)v.findViewById(R.id.btn_randking_cancel);
    	btn_randking_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the dialog without sending a rating.
				dia.dismiss();
			}
	
		});
    }	    
}
