package lanlemex.lance.angela.parent.widget;

import android.webkit.WebChromeClient;

/**
 * 课程表、食谱和游戏页面的 WebView 所用的 Chrome 客户端（WebChromeClient 的默认处理）。
 */
public class MyWebChromeClient extends WebChromeClient {
}
