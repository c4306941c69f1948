/*
 * Shows one game's detail page in a WebView. initControls reads the ID and dbname extras that
 * GameList puts in the intent and appends them to the weburl resource to form the page address.
 * JavaScript is enabled, and the page is fitted to the screen width.
 */
package lanlemex.lance.angela.parent.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.widget.MyWebChromeClient;
import lanlemex.lance.angela.parent.widget.MyWebViewClient;

public class GameView extends BaseActivity {

	Button title_back;
	WebView wvzuopingdetail;
	private void initControls()
	{
		title_back = (Button) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameView.this.finish();
			}
		});
		
		wvzuopingdetail = (WebView) findViewById(R.id.wvzuopingdetail);
		wvzuopingdetail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = wvzuopingdetail.getSettings();
        webSettings.setSupportZoom(false);
        // A wide viewport combined with overview mode lays the page out at its own width, then
        // zooms out so it fits the screen. User zoom is turned off above.
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        wvzuopingdetail.setWebViewClient(new MyWebViewClient());
        wvzuopingdetail.setWebChromeClient(new MyWebChromeClient());
                
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        String ID = bundle.getString("ID");
        String dbname = bundle.getString("dbname");
        // For example, ID "7" and dbname "d1" give the weburl value followed by
        // apps/youxidetail.aspx?id=7&dbname=d1.
        String WebUrl = this.getResources().getString(R.string.weburl)+"apps/youxidetail.aspx?id="+ID+"&dbname="+dbname;
        
        wvzuopingdetail.loadUrl(WebUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameview);
		initControls();
	}

}
