/*
 * Hosts the leave-bill form page in a WebView for one child. The caller passes the child's CID and
 * dbname extras, and these combine with the logged-in username to form the page address. A custom
 * WebViewClient shows a progress dialog while each page loads. When a navigation URL contains
 * "success", it shows a completion dialog whose button closes the activity.
 */
package lanlemex.lance.angela.parent.leavebill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;

public class LeaveBillAddActivity extends BaseActivity {

	WebView wv_leave_add;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leavebill_add);
		wv_leave_add = (WebView) findViewById(R.id.wv_leave_add);
		wv_leave_add.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = wv_leave_add.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        wv_leave_add.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressDialogUtil.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ProgressDialogUtil.showProgress(LeaveBillAddActivity.this,"正在加载...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below means the WebView never follows a link by itself. A success
				// URL is not loaded, and any other URL is loaded explicitly in this same view.
				if(url.contains("success"))
				{
					new AlertDialog.Builder(LeaveBillAddActivity.this)
	            	.setTitle("提示")
	    		.setMessage("请假单发送完成!")
	    		.setNegativeButton("确定",
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    						// When LeaveBillListActivity started this screen, finishing here
	    						// makes its onActivityResult reload the bill list.
	    						LeaveBillAddActivity.this.finish();
	    					}
	    				}).show();
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}
        	
        });
        Bundle bundle = this.getIntent().getExtras();
        String CID = bundle.getString("CID");
        String PID = this.loginConfig.getUsername();
        String dbname = bundle.getString("dbname");
        // rd is a random number, so each opening builds a different URL that does not match an
        // earlier cached response.
        String WebUrl = this.getResources().getString(R.string.weburl)+"APPs/LeaveBills.aspx?cid="+CID+"&pid="+PID+"&sid="+dbname+"&rd="+Math.random();
        
        wv_leave_add.loadUrl(WebUrl);
        Button title_back = (Button) findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LeaveBillAddActivity.this.finish();
			}
		});
	}

}
