/*
 * Shows the logged-in parent's list of works, filtered by a category spinner, and opens the tapped
 * entry in ArticleViewActivity. bindZuoPingList sends a GetArticleByParent SOAP request on an
 * AsyncTask worker thread, with the category value as "title" and the username as "mobile".
 * XmlDocHelper turns the XML response into a list of string maps, and onPostExecute binds that
 * list to the ListView through ArtcileAdapter. Each row's "ID" and "dbname" values are passed as
 * extras to the detail screen. The list is requested once on creation with an empty title, again
 * with the spinner's default value, and then on each search click.
 */
package lanlemex.lance.angela.parent.Article;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import lanlemex.lance.angela.parent.adapter.ArtcileAdapter;
import lanlemex.lance.angela.parent.manager.XmlDocHelper;
import lanlemex.lance.angela.parent.model.SpinnerItem;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;

public class ArticleListActivity extends BaseActivity{
	Button title_back;
	Spinner spn_arttype;
	Button btn_searchzuopin;
	/**
	 * Filled only by bindZuoPingList's onPostExecute, so its adapter is always an ArtcileAdapter
	 * once data has arrived.
	 */
	ListView lvzuopinji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_activity);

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

		this.spn_arttype = (Spinner) this.findViewById(R.id.spn_arttype);

		// Each item pairs a display label with the value code that is sent to the service. "全部"
		// with "-1" is at position 0, so it is the spinner's initial selection.
		List<SpinnerItem> sis = new ArrayList<SpinnerItem>();
		sis.add(new SpinnerItem("全部", "-1"));
		sis.add(new SpinnerItem("绘画", "0"));
		sis.add(new SpinnerItem("书法", "1"));
		sis.add(new SpinnerItem("泥塑", "2"));
		sis.add(new SpinnerItem("折纸", "3"));
		sis.add(new SpinnerItem("模型", "4"));
		sis.add(new SpinnerItem("其他", "5"));
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this,android.R.layout.simple_spinner_item, sis);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_arttype.setAdapter(adapter);

		this.btn_searchzuopin = (Button) this.findViewById(R.id.btn_searchzuopin);
		this.btn_searchzuopin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected item's value, not its label, goes into the request's "title"
				// property.
				SpinnerItem v1 = (SpinnerItem)spn_arttype.getSelectedItem();

				String userName = getLoginConfig().getUsername();
				bindZuoPingList(userName, v1.getValue());
			}
		});

		this.lvzuopinji =(ListView) findViewById(R.id.lvzuopinji);
		// First load, with an empty title. It starts before the item listener is attached and
		// before the spinner-based load below.
		String userName = this.getLoginConfig().getUsername();
		String title = "";
		this.bindZuoPingList(userName, title);
		this.lvzuopinji.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// The cast holds because bindZuoPingList only ever sets an ArtcileAdapter on this
				// list.
				ArtcileAdapter zpl = (ArtcileAdapter)adapter.getAdapter();
				Map<String,String> item = zpl.getItem(pos);

				// These keys come from the parsed XML rows. ArticleViewActivity reads the same two
				// extras to build its page URL.
				String ID = item.get("ID");
				String dbname = item.get("dbname");

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ID", ID);
				bundle.putString("dbname", dbname);
				intent.putExtras(bundle);
				intent.setClass(ArticleListActivity.this, ArticleViewActivity.class);
				ArticleListActivity.this.startActivity(intent);
			}
		});

		// Second initial load. Nothing has changed the selection yet, so this sends "-1". Both
		// requests run at the same time, and whichever finishes last sets the adapter.
		SpinnerItem v1 = (SpinnerItem)spn_arttype.getSelectedItem();
		String account = this.getLoginConfig().getUsername();
		this.bindZuoPingList(account, v1.getValue());
	}

	/**
	 * Shows a progress dialog and builds the SOAP request. The network call runs in
	 * doInBackground, and the result is applied on the UI thread in onPostExecute.
	 */
	private void bindZuoPingList(String username, String title) {
		ProgressDialogUtil.showProgress(ArticleListActivity.this, "正在加载...");

		SoapObject request = new SoapObject("http://tempuri.org/", "GetArticleByParent"); /// 根据家长id获取作品列表
		request.addProperty("title", title);
		request.addProperty("mobile", username);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		// Sets dotNet so that ksoap2 serializes the request in the form expected by .NET ASMX
		// services.
		envelope.dotNet = true;

		String webservice = context.getResources().getString(R.string.webservice);
		final HttpTransportSE transport = new HttpTransportSE(webservice);

		new AsyncTask<String, Integer, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(String... params) {
				try {
					// Blocks the worker thread until the response is parsed into the envelope.
					transport.call("http://tempuri.org/GetArticleByParent", envelope);
					String responseText = envelope.getResponse().toString();

					XmlDocHelper doc = new XmlDocHelper(responseText);
					return doc.getDataList();
				} catch (Exception ex) {
					// Every exception is only logged. The null returned below is what
					// onPostExecute treats as a failed load.
					Log.v("err", "" + ex.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> data) {
				// An empty list counts as success and clears the view. Only null shows the failure
				// toast.
				if (data != null) {
					ArtcileAdapter zpl = new ArtcileAdapter(context, data);
					lvzuopinji.setAdapter(zpl);
				} else {
					ToastUtil.show(ArticleListActivity.this, "加载失败，请稍后再试");
				}
				// Runs on both paths, so the dialog is always closed.
				ProgressDialogUtil.dismiss();
			}
		}.execute();
	}
}
