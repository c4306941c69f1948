/*
 * Shows locally stored notices in a swipe list and keeps it current. loadData reads the notices
 * through NoticeManager and feeds one lazily created adapter. It reruns on the chat API's delegate
 * callbacks, on refresh, and when a child screen returns result 1. Tapping a row opens a detail
 * screen, or for a pending type 4 notice a two-button dialog. The dialog's choice is sent by SOAP
 * in CowaReplyTask, which rewrites the stored notice and reloads the list.
 */
package lanlemex.lance.angela.parent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.adapter.NotifyListAdapter;
import lanlemex.lance.angela.parent.manager.NoticeManager;
import lanlemex.lance.angela.parent.model.Notice;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;
import lanlemex.lance.angela.parent.widget.SwipeMenuListView;

public class NotifyListPage extends BaseActivity {
	private SwipeMenuListView listView;
	private NotifyListAdapter adapter;
	/**
	 * This is the chat API's notify list, kept only so onJoinGroup can mark a matching entry read;
	 * the list view is built from inviteNotices, not from this.
	 */
	private List<GotyeNotify> notifies;
	private NoticeManager noticeManager;
	private List<Notice> inviteNotices;

	public void back(View v) {
		finish();
	}

	private int dp2px(int dp) {
		// Scales dp by the display density and truncates to int, e.g. 10 dp at density 1.5 gives
		// 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Must run after listView is assigned, since the first non-null load attaches the adapter to
	 * it.
	 */
	private void loadData() {
		noticeManager = NoticeManager.getInstance(context);
		inviteNotices = noticeManager.getNoticeListByTypeAndPage(2);
		notifies = api.getNotifyList();
		// The adapter is created on the first non-null result and only refreshed after that; a
		// null result empties an existing adapter rather than replacing it.
		if (inviteNotices != null) {
			if (adapter == null) {
				adapter = new NotifyListAdapter(this, inviteNotices);
				listView.setAdapter(adapter);
			} else {
				adapter.refreshData(inviteNotices);
			}
		} else {
			if (adapter != null) {
				adapter.clear();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode, so any child screen finishing with result 1
		// reloads the list; other results leave it as is.
		switch (resultCode) {
			case 1:
				refresh();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_notify_page);
		// Registered here and removed in onDestroy, so the callbacks below reload this page only
		// while it exists.
		api.addListener(delegate);
		listView = (SwipeMenuListView) findViewById(R.id.listview);

		listView.setOnItemClickListener(inviteListClick);
		loadData();
	}

	GotyeDelegate delegate = new GotyeDelegate() {

		@Override
		public void onAddBlocked(int i, GotyeUser gotyeUser) {
			loadData();
		}

		// Marks read the first notify whose sender id equals the joined group id, then redraws.
		// The success toast appears only when such a notify is found, while any nonzero error
		// shows the failure toast.
		public void onJoinGroup(int error, GotyeGroup group) {
			ProgressDialogUtil.dismiss();
			if (error == 0) {
				if (notifies != null) {
					for (GotyeNotify notify : notifies) {
						if (notify.getFrom().getId() == group.getGroupID()) {
							notify.setRead(true);
							ToastUtil.show(NotifyListPage.this, "成功加入该群");
							if (adapter != null)
								adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else {
				ToastUtil.show(NotifyListPage.this, "加群失败");
			}
		}

		public void onNotifyStateChanged() {
			loadData();
		}

		public void onReceiveNotify(GotyeNotify notify) {
			loadData();
		}

		@Override
		public void onRemoveBlocked(int i, GotyeUser gotyeUser) {
			loadData();
		}
	};

	public void refresh() {
		loadData();
	}

	@Override
	protected void onDestroy() {
		api.removeListener(delegate);
		super.onDestroy();

	}

	private OnItemClickListener inviteListClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The row's Notice is read from the tag of its new_content view.
			TextView tv = (TextView) view.findViewById(R.id.new_content);
			final Notice notice = (Notice) tv.getTag();
			// Only type 4 with status 1 asks for an answer; every other notice, including type 4
			// with another status, opens the detail screen with request code 1.
			if (4 == notice.getNoticeType()) {
				if (notice.getStatus() == 1) {
					showCowaCheckDialag(notice);
				} else {
					Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
					intent.putExtra("notice_id", notice.getId());
					NotifyListPage.this.startActivityForResult(intent, 1);
				}
			} else {
				Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
				intent.putExtra("notice_id", notice.getId());
				NotifyListPage.this.startActivityForResult(intent, 1);
			}
		}
	};

	protected void showCowaCheckDialag(final Notice notice) {
		// The content is pipe-separated: for "S|U|Text", field 2 "Text" becomes the message, and
		// either button sends field 0 "S" as sysid and field 1 "U" as ceid.
		new AlertDialog.Builder(context).setMessage(notice.getContent().split("\\|")[2]).setTitle("提示").setPositiveButton("已经接到", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sysid = notice.getContent().split("\\|")[0];
				String uid = notice.getContent().split("\\|")[1];
				String rootURI = "http://tempuri.org/";// 命名控件空间，同服务器一致
				SoapObject request = new SoapObject(rootURI, "SetCowaRe");// 定位到具体调用方法
				/* 添加参数 */
				request.addProperty("username", getLoginConfig().getUsername());
				request.addProperty("sysid", sysid);
				// The two buttons differ only in re, 1 here and 0 below, and in the label appended
				// on success.
				request.addProperty("re", 1);
				request.addProperty("ceid", uid);
				request.addProperty("top", "p");

				/* 设置与.Net提供的webservice保持较好的兼容性 */
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;// 设置请求参数
				envelope.dotNet = true;

				HttpTransportSE ht = new HttpTransportSE(context.getResources().getString(R.string.webservice));
				new CowaReplyTask(notice, envelope, ht, "(已经接到)").execute();
			}
		}).setNegativeButton("尚未接到", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {// 取消按紐事件
				String sysid = notice.getContent().split("\\|")[0];
				String uid = notice.getContent().split("\\|")[1];
				String rootURI = "http://tempuri.org/";// 命名控件空间，同服务器一致
				SoapObject request = new SoapObject(rootURI, "SetCowaRe");// 定位到具体调用方法
				/* 添加参数 */
				request.addProperty("username", getLoginConfig().getUsername());
				request.addProperty("sysid", sysid);
				request.addProperty("re", 0);
				request.addProperty("ceid", uid);
				request.addProperty("top", "p");

				/* 设置与.Net提供的webservice保持较好的兼容性 */
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;// 设置请求参数
				envelope.dotNet = true;

				HttpTransportSE ht = new HttpTransportSE(context.getResources().getString(R.string.webservice));
				new CowaReplyTask(notice, envelope, ht, "(尚未接到)").execute();
			}
		}).show();
	}

	/**
	 * Sends one SetCowaRe answer off the UI thread. "1" stores status 0 with the button's label
	 * appended. A reply containing "a|" uses its text after the first "|" as the label and as the
	 * toast. Any other reply leaves the notice unchanged.
	 */
	private class CowaReplyTask extends AsyncTask<String, Integer, String> {
		private final Notice notice;
		private final SoapSerializationEnvelope envelope;
		private final HttpTransportSE ht;
		private final String label;

		CowaReplyTask(Notice notice, SoapSerializationEnvelope envelope, HttpTransportSE ht, String label) {
			this.notice = notice;
			this.envelope = envelope;
			this.ht = ht;
			this.label = label;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A null SOAP action is passed; any I/O or parse failure is logged and yields a
				// null result.
				ht.call(null, envelope);
				return envelope.getResponse().toString();
			} catch (IOException e) {
				Log.v("err", "" + e.getMessage());
			} catch (XmlPullParserException e) {
				Log.v("err", "" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null means the call failed, so only a failure toast is shown and the stored notice
			// stays as it was.
			if (result == null) {
				ToastUtil.show(NotifyListPage.this, "提交失败，请稍后再试");
			}
			else if (result.equals("1")) {
				NoticeManager manager = NoticeManager.getInstance(context);
				// Setting status 0 makes a later tap open the detail screen instead of the dialog;
				// content "S|U|Text" is stored as "S|U|Text(label text)".
				manager.updateAddFriendStatus(notice.getId(), 0, notice.getContent() + label);
				NotifyListPage.this.refresh();
			}
			else if (result.contains("a|")) {
				NoticeManager manager = NoticeManager.getInstance(context);
				// For a reply "a|Saved", the stored content gains "(Saved)" and "Saved" is
				// toasted; only the text between the first and second "|" is used.
				manager.updateAddFriendStatus(notice.getId(), 0, notice.getContent() + "(" + result.split("\\|")[1] + ")");
				NotifyListPage.this.refresh();
				Toast.makeText(NotifyListPage.this, result.split("\\|")[1], Toast.LENGTH_SHORT).show();
			}
		}
	}
}
