/*
 * Shows a class timetable web page for the logged-in parent's children. On creation it sends a
 * SOAP request with the login username to fetch the children. Each returned row becomes a spinner
 * entry whose value packs the database name and class id as "dbname|CID", and the first entry's
 * page loads once the list arrives. The search button reloads the page for whichever entry is
 * selected; both paths store the split parts in dbname and classid before building the URL. A
 * progress dialog covers the request and closes whether it succeeds or fails.
 */
package lanlemex.lance.angela.parent.course;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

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

public class CourseActivity extends BaseActivity {
    WebView wv_recipe;
    Spinner spn_arttype;
    Button btn_searchzuopin, title_back;

    /**
     * These hold the database name and class id of the last loaded page, and are overwritten from
     * the selected spinner value on every load.
     */
    String dbname, classid;

    /**
     * The request starts before the web view is looked up, and this works because onPostExecute is
     * posted to the main thread, so it runs only after this method and onCreate have returned and
     * wv_recipe is set.
     */
    private void InitControls() {
        //绑定孩子所在班级列表
        spn_arttype = (Spinner) this.findViewById(R.id.spn_arttype);
        //为避免重名，这里使用完整的(绝对)命名空间。
        SoapObject rpc = new SoapObject("http://tempuri.org/", "getChildrenByMobile");
        //添加服务方法参数
        rpc.addProperty("mobile", getLoginConfig().getUsername());
        //创建对应的SoapSerializationEnvelope
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //把请求消息对象赋予SoapSerializationEnvelope
        envelope.bodyOut = rpc;
        //.Net相关类型跨平台访问动态支持
        envelope.dotNet = true;
        ProgressDialogUtil.showProgress(CourseActivity.this, "正在加载...");

        // The endpoint comes from the webservice string resource; the transport and envelope are
        // final so the anonymous background task can use them.
        final HttpTransportSE ht = new HttpTransportSE(context.getResources().getString(R.string.webservice));
        new AsyncTask<String, Integer, List<SpinnerItem>>() {
            @Override
            protected List<SpinnerItem> doInBackground(String... params) {
                try {
                    // This runs on a worker thread, and the response's string form is parsed by
                    // XmlDocHelper into rows of column-name to value maps.
                    ht.call("http://tempuri.org/getChildrenByMobile", envelope);//调用
                    String res = envelope.getResponse().toString();//获得返回的结果
                    XmlDocHelper docHelper = new XmlDocHelper(res);
                    List<Map<String, String>> rt = docHelper.getDataList();
                    List<SpinnerItem> list = new ArrayList<SpinnerItem>();
                    for (Map<String, String> map : rt) {
                        // The label is the Name column, and the value joins dbname and CID with a
                        // pipe, e.g. dbname "db1" and CID "42" give "db1|42".
                        list.add(new SpinnerItem(map.get("Name"), map.get("dbname") + "|" + map.get("CID")));
                    }
                    return list;
                } catch (Exception e) {
                    Log.v("err", "" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<SpinnerItem> list) {
                // The dialog is dismissed before the null check, so it also closes when loading
                // failed.
                ProgressDialogUtil.dismiss();
                if (list == null) {
                    ToastUtil.show(CourseActivity.this, "加载失败，请稍后再试");
                    return;
                }
                ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(CourseActivity.this,
                        android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 设置Adapter到spinner中
                spn_arttype.setAdapter(adapter);
                // After setAdapter the spinner selects its first item, so the first class loads without a
                // click. The selection is null when the list is empty.
                SpinnerItem it = (SpinnerItem) spn_arttype.getSelectedItem();
                if (null != it) {
                    // split takes a regular expression, so the pipe is escaped; "db1|42" yields
                    // ["db1", "42"], and the URL ends in ?ClassesID=42&dbname=db1.
                    String vals[] = it.getValue().split("\\|");
                    dbname = vals[0];
                    classid = vals[1];
                    String url = getResources().getString(R.string.weburl) + "Apps/KeChenBiaoA.aspx?ClassesID=" + classid + "&dbname=" + dbname;
                    wv_recipe.loadUrl(url);

                }
            }
        }.execute();

        wv_recipe = (WebView) findViewById(R.id.wv_recipe);
        WebSettings webSettings = wv_recipe.getSettings();
        // Zoom is off, the page uses its own viewport width and is fitted to the screen, and
        // JavaScript is enabled for the page.
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        wv_recipe.setWebViewClient(new MyWebViewClient());
        wv_recipe.setWebChromeClient(new MyWebChromeClient());
        btn_searchzuopin = (Button) findViewById(R.id.btn_searchzuopin);
        btn_searchzuopin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpinnerItem it = (SpinnerItem) spn_arttype.getSelectedItem();
                // 列表为空（如加载失败）时没有可选项
                if (null == it) {
                    return;
                }
                // This repeats the first-load parsing, so the button loads the page for the
                // currently selected child, e.g. after the user picks another entry.
                String vals[] = it.getValue().split("\\|");
                dbname = vals[0];
                classid = vals[1];

                String url = getResources().getString(R.string.weburl) + "Apps/KeChenBiaoA.aspx?ClassesID=" + classid + "&dbname=" + dbname;
                wv_recipe.loadUrl(url);


            }
        });

        title_back = (Button) this.findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This closes the screen and returns to the previous one.
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kechengbiao);
        // InitControls looks up views from this layout by id, so it must run after setContentView.
        InitControls();
    }

}
