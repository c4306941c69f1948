/*
 * Shows one work's detail page in a WebView. The address is built from the weburl string resource
 * plus the "ID" and "dbname" extras that ArticleListActivity puts in its Intent.
 */
package lanlemex.lance.angela.parent.Article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.widget.MyWebViewClient;

public class ArticleViewActivity extends BaseActivity {
    WebView wvzuopingdetail;
	Button title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articleview);

		// 初始化控件
		this.initControls();
	}

	private void initControls() {
		this.title_back = (Button) this.findViewById(R.id.title_back);
		this.title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        wvzuopingdetail = (WebView)findViewById(R.id.wvzuopingdetail);

        // Turns off zoom, turns on wide viewport and JavaScript, and routes navigation through
        // MyWebViewClient.
        wvzuopingdetail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = wvzuopingdetail.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        wvzuopingdetail.setWebViewClient(new MyWebViewClient());

        Intent intent = this.getIntent();
		// The activity must be started with extras. Otherwise getExtras returns null and the next
		// line throws a NullPointerException.
		Bundle bundle = intent.getExtras();
    	String ID = bundle.getString("ID");
    	String dbname = bundle.getString("dbname");

    	// Example: with ID "12" and dbname "db1", this gives weburl +
    	// "JiaoYan/ZuoPinDetail.aspx?action=edit&id=12&dbname=db1". The values are concatenated
    	// as-is, without URL encoding.
    	String WebUrl = getResources().getString(R.string.weburl) + "JiaoYan/ZuoPinDetail.aspx?action=edit&id=" + ID + "&dbname=" + dbname;
    	wvzuopingdetail.loadUrl(WebUrl);
	}
}
