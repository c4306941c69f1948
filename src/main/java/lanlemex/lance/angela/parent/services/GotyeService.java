/*
 * Keeps an instant-messaging session running in the background and turns incoming messages into
 * saved notices or status-bar notifications. onCreate initialises the Gotye API singleton with the
 * selected app key and registers the delegate. onStartCommand then logs in, either with the name
 * from an ACTION_LOGIN intent or, after a restart with a null intent, with the account stored in
 * shared preferences. The delegate sends messages from the configured notice account through
 * AddNotice, which saves them via NoticeManager before notifying; messages from other senders go
 * straight to notify. onDestroy unregisters the delegate and starts the service again.
 */
package lanlemex.lance.angela.parent.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;

import java.util.Calendar;

import lanlemex.lance.angela.parent.MainActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.applications.MyApplication;
import lanlemex.lance.angela.parent.manager.NoticeManager;
import lanlemex.lance.angela.parent.model.Notice;
import lanlemex.lance.angela.parent.utils.DateUtil;
import lanlemex.lance.angela.parent.utils.StringUtil;

/**
 * 即时通信服务
 */
public class GotyeService extends Service {
	public static final String ACTION_LOGIN = "gotyeim.login";
	public static final String ACTION_INIT = "gotyeim.init";

	private GotyeAPI api;

	/**
	 * Reads the stored IM account and password from the private preferences file. Either element
	 * is null when nothing was saved, so callers must check the name before logging in.
	 */
	public static String[] getUser(Context con) {
		SharedPreferences sp = con.getSharedPreferences(
				"angela_login_set", Context.MODE_PRIVATE);
		String name = sp.getString("Gotye_Account", null);
		String password = sp
				.getString("password", null);
		return new String[] { name, password };
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d("service", "onRebind");

	}

	/**
	 * Listener registered in onCreate and on ACTION_INIT, and removed in onDestroy. Whichever
	 * branch handles a received message, the message is marked as read at the end.
	 */
	GotyeDelegate delegate = new GotyeDelegate() {
		@Override
		public void onReceiveMessage(GotyeMessage message) {

			// Messages from the account named by R.string.notice_account are system notices. Their
			// extra data, decoded as a string, selects the stored notice type: NoneReceive gives
			// 4, CowaSys gives 5, and anything else gives 2. Missing extra data becomes an empty
			// string, so it also gives 2.
			if (message
					.getSender()
					.getName()
					.equals(GotyeService.this.getResources().getString(
							R.string.notice_account))) {
				String ed;
				if(message.getExtraData()!=null)
				{
					ed = new String(message.getExtraData());
				}
				else
				{
					ed="";
				}
				GotyeChatTarget gct = message.getSender();
				if (ed.equals("NoneReceive")) {
					AddNotice(gct.getName(), message.getReceiver().getName(),
							"", message.getText(), 4);
				} else {
					if (ed.equals("CowaSys")) {
						AddNotice(gct.getName(), message.getReceiver()
								.getName(), "",
								message.getText(), 5);
					} else {
						AddNotice(gct.getName(), message.getReceiver()
								.getName(), "",
								message.getText(), 2);
					}
				}

			} else {
				// For ordinary chat messages, the sender's nickname, or a generic friend label
				// when it is empty, prefixes a one-line summary. Text messages show their text;
				// image, audio and user-data messages show a fixed phrase; any other type shows
				// the group-invitation phrase.
				GotyeUser u = GotyeAPI.getInstance().getUserDetail(
						message.getSender(), false);
				String name = u.getNickname();
				if (StringUtil.empty(name))
				{
					name="您的好友";
				}
				String msg;
				if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
					msg = name
							+ ":"
							+ message
									.getText();
				} else {
					if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
						msg = name
								+ "发来了一条图片消息";
					} else {
						if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
							msg = name
									+ "发来了一条语音消息";
						} else {
							if (message.getType() == GotyeMessageType.GotyeMessageTypeUserData) {
								msg = name
										+ "发来了一条自定义消息";
							} else {
								msg = name
										+ "发来了一条群邀请信息";
							}
						}
					}
				}
				GotyeService.this.notify(msg);
			}
			GotyeAPI.getInstance().markOneMessageAsRead(message, true);
		}
	};

	/**
	 * Builds a Notice stamped with the current time to the millisecond and status 1, saves it, and
	 * notifies only when saveNotice does not return -1. The second setNoticeType call overwrites
	 * the first, so the stored type is the type argument.
	 */
	private void AddNotice(String from, String to, String title,
			String content, int type) {
		NoticeManager noticeManager = NoticeManager.getInstance(this);
		Notice notice = new Notice();
		notice.setTitle(getResources().getString(R.string.msg_title));
		notice.setNoticeType(2);
		notice.setFrom(from);
		notice.setContent(content);
		notice.setNoticeTime(DateUtil.date2Str(Calendar.getInstance(),
				"yyyy-MM-dd HH:mm:ss SSS"));
		notice.setTo(to);
		notice.setStatus(1);
		notice.setNoticeType(type);
		long r = noticeManager.saveNotice(notice);
		if (r != -1) {
			// Type 4 content is pipe-separated, and only its third field is shown. For example,
			// a|b|hello notifies hello. Content with fewer than three fields throws here.
			if (type == 4) {
				String msg = content.split("\\|")[2];
				notify(msg);
			}
			else
			{
				notify(content);
			}
		}
	}

	/**
	 * Every notification uses id 0, and the previous one is cancelled first, so only the latest
	 * message stays visible. Tapping it opens MainActivity with the extra notify=1. The message is
	 * parsed as HTML for both the ticker and the text.
	 */
	private void notify(String msg) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		Notification notification = new Notification(R.drawable.ic_launcher,
				Html.fromHtml(msg), System.currentTimeMillis());
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("notify", 1);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.icon = R.drawable.icon;
		// The first Notification object only supplies the icon, ticker and timestamp to the
		// builder; the builder produces the notification that is actually posted.
		notification = new Notification.Builder(this).setSmallIcon(notification.icon).setTicker(notification.tickerText)
				.setWhen(notification.when).setContentTitle("安琪拉卫士提醒您:").setContentText(Html.fromHtml(msg))
				.setContentIntent(pendingIntent).build();
		// Assigning defaults and flags after build replaces the builder's values: sound only, and
		// the notification is removed when tapped.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		api = GotyeAPI.getInstance();
		// The app key must be loaded before init, because init reads MyApplication.APPKEY.
		MyApplication.loadSelectedKey(this);
		api.init(getBaseContext(), MyApplication.APPKEY);
		api.initIflySpeechRecognition();
		api.beginReceiveOfflineMessage();
		api.addListener(delegate);
		Log.d("gotye_service", "onCreate--------");

	}

	@Override
	public void onDestroy() {
		Log.d("gotye_service", "onDestroy");
		GotyeAPI.getInstance().removeListener(delegate);

		// 服务被销毁时重新启动自身
		Intent localIntent = new Intent();
		// Starting itself from onDestroy brings the service back after it is stopped. The listener
		// was removed just above, so the new instance's onCreate registers it again.
		localIntent.setClass(this, GotyeService.class);
		startService(localIntent);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("gotye_service", "onStartCommand--------");
		Log.d("login", "flags=" + flags);
		// A null intent is what the system delivers when it restarts a sticky service, so this
		// branch recovers the login from stored preferences.
		if (intent != null) {
			// 接收Activity传过来的数据，判断要处理的情况
			if (ACTION_LOGIN.equals(intent.getAction())) {
				Log.d("gotye_service", "onStartCommand--------1");
				String name = intent.getStringExtra("name");

				// An existing online session (isOnline returns 1) is logged out first, so the new
				// login replaces it.
				if (api.isOnline() == 1) {
					Log.d("logout", api.logout() + "");
				}
				// Login passes null as the password; only the account name is sent.
				int code = api.login(name, null);

				Log.d("login", "code=" + code);
			} else {
				if (ACTION_INIT.equals(intent.getAction())) {
					Log.d("gotye_service", "onStartCommand--------2");

					int code = api.init(getBaseContext(), MyApplication.APPKEY);
					// 初始化完成后初始化语音
					api.initIflySpeechRecognition();
					// 接收离线消息
					api.beginReceiveOfflineMessage();
					// 注册监听器
					api.addListener(delegate);
					Log.d("init", code + "");
				}
			}

		} else {
			Log.d("gotye_service", "onStartCommand--------3");
			String[] user = GotyeService.getUser(this);
			if (!TextUtils.isEmpty(user[0])) {
				if (api.isOnline() == 1) {
					Log.d("logout", api.logout() + "");
				}
				int code = api.login(user[0], null);
				Log.d("login", "code=" + code);
			}
		}

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
}
