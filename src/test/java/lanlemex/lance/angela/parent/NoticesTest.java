/*
 * Robolectric tests of how chat messages become stored school notices, system notifications and
 * notice screens. Messages are injected with GotyeAPI.deliver and the main looper is idled, so the
 * service's and activities' listeners have run before the asserts. The tests cover GotyeService
 * storing admin messages as notices and notifying every message, restart with no intent, MainMenu
 * storing unread messages once, the two forced-logout codes, and the notice list's confirm and
 * detail flows. The stored notices are read back through NoticeManager and the notification
 * through the shadow NotificationManager.
 */
package lanlemex.lance.angela.parent;

import static lanlemex.lance.angela.parent.TestSupport.ACCOUNT;
import static lanlemex.lance.angela.parent.TestSupport.alert;
import static lanlemex.lance.angela.parent.TestSupport.app;
import static lanlemex.lance.angela.parent.TestSupport.chatLogin;
import static lanlemex.lance.angela.parent.TestSupport.message;
import static lanlemex.lance.angela.parent.TestSupport.runServices;
import static lanlemex.lance.angela.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageStatus;
import com.gotye.api.GotyeMessageType;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import lanlemex.lance.angela.parent.activity.NotifyListPage;
import lanlemex.lance.angela.parent.activity.SystemNoticeDetailActivity;
import lanlemex.lance.angela.parent.manager.NoticeManager;
import lanlemex.lance.angela.parent.model.Notice;
import lanlemex.lance.angela.parent.services.GotyeService;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	@Rule
	public TestSupport.Services services = new TestSupport.Services();

	@Before
	public void setUp() {
		TestSupport.loggedIn();
	}

	static List<Notice> notices() {
		// The list every test inspects; the argument 2 is passed as it stands.
		return NoticeManager.getInstance(app()).getNoticeListByTypeAndPage(2);
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every message is posted under id 0, so this returns the most recent notification.
		return shadowOf(nm).getNotification(0);
	}

	static String notificationText() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static GotyeMessage send(String from, GotyeMessageType type, String text, String extra) {
		GotyeMessage m = GotyeAPI.deliver(from, ACCOUNT, type, text, extra);
		// Idling runs the listeners posted to the main looper, so the notice and notification
		// exist on return.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	@Test
	public void serviceStoresSchoolNoticesAndNotifiesEveryMessage() {
		app().startService(new Intent(app(), GotyeService.class).setAction(GotyeService.ACTION_INIT));
		chatLogin();
		assertEquals(ACCOUNT, GotyeAPI.getInstance().getLoginUser().getName());

		// The notification shows only the text after the two bar-separated fields at the front.
		GotyeMessage attendance = send("admin", GotyeMessageType.GotyeMessageTypeText, "7|42|王小宝今天未到园", "NoneReceive");
		assertEquals("王小宝今天未到园", notificationText());
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("notify", 0));
		// The service marks the handled message as read.
		assertEquals(GotyeMessageStatus.GotyeMessageStatusRead, attendance.getStatus());
		send("admin", GotyeMessageType.GotyeMessageTypeText, "王小宝已离园", "CowaSys");
		send("admin", GotyeMessageType.GotyeMessageTypeText, "明天放假一天", null);
		List<Notice> list = notices();
		// Each of the three admin messages is stored, whatever its extra, including the null one.
		assertEquals(3, list.size());
		assertEquals(2, list.get(0).getNoticeType());
		assertEquals(5, list.get(1).getNoticeType());
		assertEquals(4, list.get(2).getNoticeType());
		assertEquals(1, list.get(2).getStatus());

		GotyeAPI.addFriend("someone", "t_chen", "陈老师");
		// A friend's chat message is notified as "nickname:text" and is not stored as a notice.
		send("t_chen", GotyeMessageType.GotyeMessageTypeText, "你好", null);
		assertEquals("陈老师:你好", notificationText());
		// An image from a sender who is not a friend gets the generic image text instead.
		send("t_zhou", GotyeMessageType.GotyeMessageTypeImage, null, null);
		assertEquals("您的好友发来了一条图片消息", notificationText());
		assertEquals(3, notices().size());
	}

	@Test
	public void serviceRestartedWithoutIntentLogsInWithTheStoredAccount() {
		// A null intent is what the system passes when it restarts a sticky service; the service
		// must then log in with the account in storage.
		Robolectric.buildService(GotyeService.class).create().get().onStartCommand(null, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// isOnline reports 1 once logged in.
		assertEquals(1, GotyeAPI.getInstance().isOnline());
		assertEquals(ACCOUNT, GotyeAPI.getInstance().getLoginUser().getName());
	}

	@Test
	public void mainMenuStoresUnreadNoticesOnceAfterLogin() {
		// The message is delivered before MainMenu exists, so it is still unread when the chat
		// login happens.
		GotyeMessage m = GotyeAPI.deliver("admin", ACCOUNT, GotyeMessageType.GotyeMessageTypeText, "下周一体检", null);
		Robolectric.buildActivity(MainMenu.class).setup();
		chatLogin();
		assertEquals(1, notices().size());
		assertEquals("下周一体检", notices().get(0).getContent());
		assertEquals("下周一体检", notificationText());
		assertEquals(GotyeMessageStatus.GotyeMessageStatusRead, m.getStatus());
		// A second login stores nothing new because the message was marked read the first time.
		chatLogin();
		assertEquals(1, notices().size());
	}

	@Test
	public void mainMenuLogoutCodesActAsTheySay() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().visible().get();
		// runServices starts the services MainMenu asked for, so the chat logout event reaches the
		// menu.
		runServices();
		chatLogin();
		// Code 0 is an ordinary logout: toast, back to LoginActivity with logoutQuit 100, and the
		// menu finishes.
		GotyeAPI.forceLogout(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("退出登陆！", ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(100, back.getIntExtra("logoutQuit", 0));
		assertTrue(menu.isFinishing());

		chatLogin();
		// Code 600 means another device logged in: the toast is shown and the process is killed.
		GotyeAPI.forceLogout(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的账号在另外一台设备上登录了！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	static void clickRow(Activity a, int position) {
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	@Test
	public void attendanceNoticeIsConfirmedOnceWithTheSchool() throws Exception {
		chatLogin();
		send("admin", GotyeMessageType.GotyeMessageTypeText, "7|42|王小宝今天未到园", "NoneReceive");
		NotifyListPage page = Robolectric.buildActivity(NotifyListPage.class).setup().get();
		// The list shows only the text after the prefix fields.
		TextView content = (TextView) list(page).getAdapter().getView(0, null, list(page)).findViewById(R.id.new_content);
		assertEquals("王小宝今天未到园", content.getText().toString());
		clickRow(page, 0);
		AlertDialog ask = alert();
		assertEquals("王小宝今天未到园", message(ask));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation goes to the school off the main thread, so the test waits for the
		// stored status to drop to 0.
		waitFor(() -> notices().get(0).getStatus() == 0);
		Notice n = notices().get(0);
		assertEquals(0, n.getStatus());
		// The confirmed notice keeps its full text with "(已经接到)" appended.
		assertEquals("7|42|王小宝今天未到园(已经接到)", n.getContent());

		// the same attendance, asked again: the school keeps the first answer
		send("admin", GotyeMessageType.GotyeMessageTypeText, "7|42|王小宝今天未到园", "NoneReceive");
		// refresh() rereads the notices after the new delivery.
		page.refresh();
		clickRow(page, 0);
		// The negative button this time; the toast reports the school's first answer and the
		// stored text stays as it was.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "已经接到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7|42|王小宝今天未到园(已经接到)", notices().get(0).getContent());
	}

	@Test
	public void otherNoticeOpensItsDetailWhichMarksItRead() {
		chatLogin();
		send("admin", GotyeMessageType.GotyeMessageTypeText, "明天放假一天", null);
		NotifyListPage page = Robolectric.buildActivity(NotifyListPage.class).setup().get();
		clickRow(page, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(SystemNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		SystemNoticeDetailActivity d = Robolectric.buildActivity(SystemNoticeDetailActivity.class, detail).setup().get();
		assertEquals("明天放假一天", ((TextView) d.findViewById(R.id.notice_content)).getText().toString());
		// The detail screen sets result code 1 on opening.
		assertEquals(1, shadowOf(d).getResultCode());
		// Feeding that result back makes the list show the notice as read (status 0) without
		// opening another screen.
		shadowOf(page).receiveResult(detail, 1, null);
		assertEquals(0, ((Notice) list(page).getAdapter().getItem(0)).getStatus());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
