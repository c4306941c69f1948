/*
 * Loading each link into the same view and returning true keeps navigation inside the WebView
 * rather than handing it to another app.
 */
package lanlemex.lance.angela.parent.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面中的链接仍在本 WebView 中打开。
 */
public class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
