/*
 * Lists games for the logged-in user and opens one when a row is tapped. initControls wires the
 * views and runs a first search with an empty title, and the search button reruns it with the
 * typed title. bindGameList sends a SOAP call from a background task, parses the reply with
 * XmlDocHelper into maps, and hands them to a new GameAdapter. A tapped row passes its ID and
 * dbname extras to GameView.
 */
package lanlemex.lance.angela.parent.game;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.manager.XmlDocHelper;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;

public class GameList extends BaseActivity {

	Button title_back;
	Button btn_searchzuopin;
	EditText txt_gamename;
	
	ListView lvgame;
	
	/**
	 * title is the search text, and username is sent as the mobile property. The progress dialog
	 * shown here is dismissed in onPostExecute on both success and failure.
	 */
	private void bindGameList(String username,String title)
	{
		ProgressDialogUtil.showProgress(this, "正在加载...");
		SoapObject request = new SoapObject("http://tempuri.org/", "GetGameByParent");
		request.addProperty("title",title);
		request.addProperty("mobile", username);
		
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        // With dotNet set, ksoap2 encodes the body the way .NET web services expect. The SOAP
        // action used in the call below is the namespace followed by the method name.
        envelope.dotNet = true;
        final HttpTransportSE se = new HttpTransportSE(context.getResources().getString(R.string.webservice));
        new AsyncTask<String, Integer, List<Map<String,String>>>() {
            @Override
            protected List<Map<String,String>> doInBackground(String... params) {
                try { 
                    // The network call runs here, off the UI thread. Any exception from the call
                    // or from parsing is logged and becomes a null result, which onPostExecute
                    // treats as a failure.
                    se.call("http://tempuri.org/GetGameByParent", envelope); 

                    String strResult = envelope.getResponse().toString();

                    XmlDocHelper xdh = new XmlDocHelper(strResult);
                    return xdh.getDataList();
                } 
                catch (Exception e) {
                    Log.v("err", "" + e.getMessage());
                } 
                return null;
            }

            @Override
            protected void onPostExecute(List<Map<String,String>> lst_data) {
                // Each search builds a fresh adapter, so earlier results are fully replaced rather
                // than merged. On a failure the previous adapter stays on the list.
                if (lst_data != null) {
                    GameAdapter zpl = new GameAdapter(context, lst_data);
                    lvgame.setAdapter(zpl);
                } else {
                    ToastUtil.show(GameList.this, "加载失败，请稍后再试");
                }
                ProgressDialogUtil.dismiss();
            }
        }.execute();
	}
	
	private void initControls()
	{
		txt_gamename = (EditText) findViewById(R.id.txt_gamename);
		title_back = (Button) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameList.this.finish();
			}
		});
		btn_searchzuopin = (Button) findViewById(R.id.btn_searchzuopin);
		btn_searchzuopin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = getLoginConfig().getUsername();
				String title = txt_gamename.getText().toString();
				bindGameList(username,title);
			}
		});
		
		// The list view is looked up before the first load, so onPostExecute has a view to fill.
		lvgame = (ListView) findViewById(R.id.lvgame);
		String username = getLoginConfig().getUsername();		
		// An empty title is sent for the first load, before the user has typed anything.
		String title = "";
		bindGameList(username,title);
		lvgame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This cast holds because bindGameList is the only place that sets this list's
				// adapter.
				GameAdapter zpl = (GameAdapter) parent.getAdapter();
				Map<String,String> dd = zpl.getItem(position);
				// ID and dbname come from the row's map as parsed from the service reply. GameView
				// reads them back under the same extra keys to build its page address.
				String ID = dd.get("ID");
				String dbname = dd.get("dbname");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ID",ID);
				bundle.putString("dbname",dbname);
				intent.putExtras(bundle);
				intent.setClass(GameList.this, GameView.class);
				startActivity(intent);
				
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamelist);
		initControls();
	}

}
