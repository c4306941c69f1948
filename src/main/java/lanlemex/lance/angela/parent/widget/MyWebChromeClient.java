package lanlemex.lance.angela.parent.widget;

import android.webkit.WebChromeClient;

/**
 * WebView 的 Chrome 客户端：页面的 JavaScript 对话框、标题和进度由它交给 WebView 处理。
 */
public class MyWebChromeClient extends WebChromeClient {
}
