/*
 * Main menu screen for a signed-in user. It opens each feature screen from eight buttons and keeps
 * an IM session alive: onResume asks GotyeService to log in again when offline, and the delegate
 * starts that service and pulls messages after a login. Unread messages from the admin user are
 * turned into stored notices by ReadMessageList, AddMessage and AddNotice, and each saved notice
 * is shown as a system notification through notify. The delegate is registered in onCreate and
 * removed in onDestroy, so IM callbacks reach this screen only while it exists.
 */
package lanlemex.lance.angela.parent;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.umeng.update.UmengUpdateAgent;

import java.util.Calendar;
import java.util.List;

import lanlemex.lance.angela.parent.Article.ArticleListActivity;
import lanlemex.lance.angela.parent.activity.ADActivity;
import lanlemex.lance.angela.parent.activity.AdviceActivity;
import lanlemex.lance.angela.parent.course.CourseActivity;
import lanlemex.lance.angela.parent.game.GameList;
import lanlemex.lance.angela.parent.leavebill.LeaveBillListActivity;
import lanlemex.lance.angela.parent.manager.NoticeManager;
import lanlemex.lance.angela.parent.model.Notice;
import lanlemex.lance.angela.parent.recipe.ActivityRecipe;
import lanlemex.lance.angela.parent.services.GotyeService;
import lanlemex.lance.angela.parent.utils.AppUtil;
import lanlemex.lance.angela.parent.utils.DateUtil;
import lanlemex.lance.angela.parent.utils.StringUtil;

public class MainMenu extends BaseActivity {

	Button btn_main_menu_llb;
	Button btn_main_menu_kcb;
	Button btn_main_menu_bzsp;
	Button btn_main_menu_jtyx;
	Button btn_main_menu_etzpj;
	Button btn_main_menu_qjd;
	Button btn_main_menu_tbtj;
	Button btn_main_menu_yjfk;

	/**
	 * IM callbacks for this screen, attached to api in onCreate and detached in onDestroy.
	 */
	GotyeDelegate delegate = new GotyeDelegate() {

		@Override
		public void onLogin(int code, GotyeUser user) {
			// A code of 0 is treated as success; any other login code is ignored here.
			if (code == 0) {
				// login success
				if (!isServiceRunning(GotyeService.class.getName())) {
					Intent toService = new Intent(MainMenu.this, GotyeService.class);
					startService(toService);
				}

				// Messages that arrived while offline are read right after the login succeeds.
				ReadMessageList();
			}
		}

		@Override
		public void onLogout(int code) {
			Log.d("logout", code + "");
			if (code == 600) {
				// 在其他设备上登陆，被挤下来
				Log.d("logout", code + "CodeForceLogout");
				Toast.makeText(MainMenu.this, "您的账号在另外一台设备上登录了！", Toast.LENGTH_SHORT).show();
				// With code 600 the process is killed whether or not the app is in the background,
				// and again if the background check throws.
				try {
					if (!AppUtil.isBackground(MainMenu.this)) {
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				} catch (Exception e) {
					Log.d("logout", e.getMessage());
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} else if (code == 700) {
				// 网络错误
				Log.d("logout", code + "CodeNetworkDisConnected");
			} else {// 正常登出
				Log.d("logout", code + "退出登陆");
				Toast.makeText(MainMenu.this, "退出登陆！", Toast.LENGTH_SHORT).show();
				// For other codes, a visible app returns to LoginActivity with logoutQuit set to
				// 100 and this screen is closed; a background app is killed instead.
				try {
					if (!AppUtil.isBackground(MainMenu.this)) {
						Intent i = new Intent(MainMenu.this, LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("logoutQuit", 100);
						startActivity(i);
						finish();
					} else {
						android.os.Process.killProcess(android.os.Process.myPid());

					}
				} catch (Exception e) {
					Log.d("logout", e.getMessage());
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}
	};

	/**
	 * Turns one message into a notice, but only when the sender matches the notice_account string
	 * resource. The message's extra data picks the notice type: "NoneReceive" gives 4, "CowaSys"
	 * gives 5, and anything else gives 2, including no extra data at all. For other senders, the
	 * code builds a tip text from the sender's nickname, or the account name when the nickname is
	 * empty, but nothing is stored or shown.
	 */
	private void AddMessage(GotyeMessage message) {
		if (message.getSender().getName().equals(getResources().getString(R.string.notice_account))) {
			String ed = "";
			if (message.getExtraData() != null) ed = new String(message.getExtraData());

			GotyeChatTarget gct = message.getSender();
			if (ed.equals("NoneReceive")) {
				AddNotice(gct.getName(), message.getReceiver().getName(), "", message.getText(), 4);
			} else if (ed.equals("CowaSys")) {
				AddNotice(gct.getName(), message.getReceiver().getName(), "", message.getText(), 5);
			} else if (ed.equals("leaveInfo")) {
				AddNotice(gct.getName(), message.getReceiver().getName(), "", message.getText(), 2);
			} else {
				AddNotice(gct.getName(), message.getReceiver().getName(), "", message.getText(), 2);
			}
		} else {
			String tip = "";
			GotyeUser u = GotyeAPI.getInstance().getUserDetail(message.getSender(), false);
			String name = u.getNickname();
			if (StringUtil.empty(name)) {
				name = u.getName();
			}

			if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
				tip = name + ":" + message.getText();
			} else if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
				tip = name + "发来了一条图片消息";
			} else if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
				tip = name + "发来了一条语音消息";
			} else if (message.getType() == GotyeMessageType.GotyeMessageTypeUserData) {
				tip = name + "发来了一条自定义消息";
			} else
				tip = name + "发来了一条群邀请信息";
		}
	}

	/**
	 * Stores a notice with status 1 and a timestamp precise to milliseconds. The type argument
	 * replaces the notice type set just before it.
	 */
	private void AddNotice(String from, String to, String title, String content, int type) {
		NoticeManager noticeManager = NoticeManager.getInstance(this);
		Notice notice = new Notice();
		notice.setTitle(getResources().getString(R.string.msg_title));
		notice.setNoticeType(2);
		notice.setFrom(from);
		notice.setContent(content);
		notice.setNoticeTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
		notice.setTo(to);
		notice.setStatus(1);
		notice.setNoticeType(type);
		long resultId = noticeManager.saveNotice(notice);
		// A notification is raised only when saveNotice returns something other than -1.
		if (resultId != -1)
			if (type == 4) {
				// Type-4 content must hold at least three "|"-separated fields, and only the third
				// is shown. For example, "a|b|c" shows "c". With fewer fields, msg[2] throws.
				String[] msg = content.split("\\|");
				notify(msg[2]);
			} else
				notify(content);
	}

	/**
	 * Binds each menu button to start its own feature activity; none of the buttons closes this
	 * screen.
	 */
	private void initControls() {
		btn_main_menu_llb = (Button) findViewById(R.id.btn_main_menu_llb);
		btn_main_menu_llb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, MainActivity.class);
				startActivity(intent);
			}
		});

		btn_main_menu_kcb = (Button) findViewById(R.id.btn_main_menu_kcb);
		btn_main_menu_kcb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, CourseActivity.class);
				startActivity(intent);
			}
		});

		btn_main_menu_bzsp = (Button) findViewById(R.id.btn_main_menu_bzsp);
		btn_main_menu_bzsp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, ActivityRecipe.class);
				startActivity(intent);
			}
		});

		btn_main_menu_jtyx = (Button) findViewById(R.id.btn_main_menu_jtyx);
		btn_main_menu_jtyx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, GameList.class);
				startActivity(intent);
			}
		});

		btn_main_menu_etzpj = (Button) findViewById(R.id.btn_main_menu_etzpj);
		btn_main_menu_etzpj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, ArticleListActivity.class);
				startActivity(intent);
			}
		});

		btn_main_menu_qjd = (Button) findViewById(R.id.btn_main_menu_qjd);
		btn_main_menu_qjd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, LeaveBillListActivity.class);
				startActivity(intent);
			}
		});

		btn_main_menu_tbtj = (Button) findViewById(R.id.btn_main_menu_tbtj);
		btn_main_menu_tbtj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, ADActivity.class);
				startActivity(intent);
			}
		});

		btn_main_menu_yjfk = (Button) findViewById(R.id.btn_main_menu_yjfk);
		btn_main_menu_yjfk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, AdviceActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the message as HTML text under notification id 0. It cancels id 0 first, so only the
	 * latest notice stays visible.
	 */
	private void notify(String msg) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_launcher, Html.fromHtml(msg), System.currentTimeMillis());
		// Tapping the notification opens MainActivity with the extra notify set to 1.
		Intent intent = new Intent(this, MainActivity.class);// 点击信息跳转界面
		intent.putExtra("notify", 1);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.icon = R.drawable.icon;
		// The builder result replaces the first Notification and reuses its icon, ticker text and
		// time.
		notification = new Notification.Builder(this).setSmallIcon(notification.icon).setTicker(notification.tickerText)
				.setWhen(notification.when).setContentTitle("示例公司提醒您:").setContentText(Html.fromHtml(msg))
				.setContentIntent(pendingIntent).build();
		// The sound and auto-cancel settings are applied to the built notification, so they
		// override what the builder set.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击是响应后消失
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		initControls();

		// The first-login prompt appears when the saved password equals the stored firstPwd value.
		// Pressing the button clears firstPwd, so later logins no longer match it.
		if (loginConfig.getPassword().equals(preferences.getString("firstPwd", ""))) {
			new AlertDialog.Builder(this).setTitle("系统提示").setMessage("检测到您为初次登录，如需修改密码请点击联络簿右下角修改密码")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							preferences.edit().putString("firstPwd", "").commit();
						}
					}).show();
		}

		// 接受云信息
		ReadMessageList();
		// The listener is added after the first ReadMessageList call, so a login completing before
		// this point does not trigger the onLogin read.
		api.addListener(delegate);

		// 自动更新
		UmengUpdateAgent.update(this);

	}

	/**
	 * Does nothing unless the IM API reports online as 1. It fetches the admin user's message list
	 * and walks it from the last index to the first. Each unread message is passed to AddMessage
	 * and then marked read, so a later call skips it. Any exception is logged and swallowed, which
	 * leaves the rest of the list unprocessed.
	 */
	private void ReadMessageList() {
		try {
			if (GotyeAPI.getInstance().isOnline() == 1) {
				Log.d("oncreate", "getmessagelist");
				GotyeUser gu = new GotyeUser("admin");
				List<GotyeMessage> list = api.getMessageList(gu, true);

				if (list != null) {
					for (int i = list.size() - 1; i >= 0; i--) {
						GotyeMessage gotyeMessage = list.get(i);
						GotyeMessageStatus s = gotyeMessage.getStatus();
						if (s == GotyeMessageStatus.GotyeMessageStatusUnread) {
							AddMessage(gotyeMessage);
							GotyeAPI.getInstance().markOneMessageAsRead(gotyeMessage, true);
						}

					}
				}
			}
		} catch (Exception ex) {
			Log.d("err", "getmessagelist:" + ex.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the delegate stops IM callbacks from reaching a destroyed activity.
		api.removeListener(delegate);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// Back sends the user to the home screen instead of finishing this activity, so the menu
		// and its listener stay alive.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			rv = true;
		} else {
			rv = super.onKeyDown(keyCode, event);
		}

		return rv;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the session is offline, GotyeService is asked to log in with the action
		// "gotyeim.login", the stored IM account and an empty pwd extra. A successful login then
		// reaches the delegate's onLogin.
		if (GotyeAPI.getInstance().isOnline() != 1) { // 如果已经退出了，重新登录
			Log.d("onresume", "relogin@" + loginConfig.getGotye_account());
			Intent login = new Intent(this, GotyeService.class);
			login.setAction("gotyeim.login");
			login.putExtra("name", loginConfig.getGotye_account());
			login.putExtra("pwd", "");
			startService(login);
		}
	}
}
