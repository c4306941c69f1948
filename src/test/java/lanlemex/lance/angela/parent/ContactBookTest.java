/*
 * Robolectric tests of the contact book screen (MainActivity), its friend sync, teacher rating and
 * password change. Each test starts logged in through TestSupport.loggedIn and chatLogin, inside
 * the Services rule. Small helpers build the activity, flatten its list rows into a string, press
 * sync or rate, and block on toasts through waitFor before asserting. The rating and sync answers
 * arrive off the main thread, so every check waits for a new toast or idles the main looper before
 * reading the screen.
 */
package lanlemex.lance.angela.parent;

import static lanlemex.lance.angela.parent.TestSupport.ACCOUNT;
import static lanlemex.lance.angela.parent.TestSupport.MOBILE;
import static lanlemex.lance.angela.parent.TestSupport.app;
import static lanlemex.lance.angela.parent.TestSupport.chatLogin;
import static lanlemex.lance.angela.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lanlemex.lance.angela.parent.activity.ChangePassword;
import lanlemex.lance.angela.parent.activity.NotifyListPage;

@RunWith(RobolectricTestRunner.class)
public class ContactBookTest {
	@Rule
	public TestSupport.Services services = new TestSupport.Services();

	@Before
	public void setUp() {
		TestSupport.loggedIn();
		chatLogin();
	}

	static MainActivity contactBook() {
		// setup() drives the activity through create, start and resume, so the fragment and its
		// list view exist when the caller reads them.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Each row becomes its index letter, a space, the name and a semicolon, e.g. "L 李强;". An
	 * adapter that is null or empty yields "", which the no-children case relies on.
	 */
	static String names(MainActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so the text read is the
			// row's current binding.
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.first_char)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.name)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void contactBookOpensNoticesAndChangePassword() {
		MainActivity a = contactBook();
		assertTrue(a.findViewById(R.id.fragment_container).findViewById(R.id.listview) != null);
		a.findViewById(R.id.btn_changepassword).performClick();
		// getNextStartedActivity removes the intent it returns, so the next assertion sees only
		// the notices screen.
		assertEquals(ChangePassword.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.message_layout).performClick();
		assertEquals(NotifyListPage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The extra "notify" = 1 is the one the chat notification's intent carries (NoticesTest
		// asserts it), and on its own it makes MainActivity open the notices screen.
		Intent fromNotification = new Intent(app(), MainActivity.class).putExtra("notify", 1);
		MainActivity b = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
		assertEquals(NotifyListPage.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	/** Presses 同步好友 and waits for its toast and the friend list that follows. */
	static void sync(MainActivity a) throws Exception {
		// The count is taken before the click, so the wait ends on a new toast and not on an older
		// "同步完成" from an earlier sync.
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.add).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs the list update posted after the toast, so names() reads the
		// synced list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void syncRelatesTheTeachersOfTheChildrensClassesOnceSortedByPinyin() throws Exception {
		GotyeAPI.addFriend(ACCOUNT, "p13800000002", "李强");
		GotyeAPI.addFriend(ACCOUNT, "x1", "123");
		GotyeAPI.addFriend(ACCOUNT, "x2", "456");
		MainActivity a = contactBook();
		// Let the friend list load on the main looper before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		// Names that do not start with a letter sort after the lettered rows, under '#'.
		assertEquals("L 李强;# 123;# 456;", names(a));
		sync(a);
		assertEquals("C 陈老师;L 李强;Z 周老师;# 123;# 456;", names(a));
		// A second sync leaves the list as it was: the teachers already related are not added
		// again.
		sync(a);
		assertEquals("C 陈老师;L 李强;Z 周老师;# 123;# 456;", names(a));

		// Switching both the stored username and the chat account to a parent with no children
		// gives a list that stays empty after sync.
		app().getSharedPreferences("angela_login_set", Context.MODE_PRIVATE).edit().putString("username", "13800000003").commit();
		chatLogin("p13800000003");
		MainActivity noChildren = contactBook();
		sync(noChildren);
		assertEquals("", names(noChildren));
	}

	static void rate(final MainActivity a, int position, final String answer) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// The row view is built only to satisfy performItemClick; position selects the friend, and
		// the id 0 is not read by this test.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_randking).performClick();
		// The wait holds until the latest toast is exactly the expected answer.
		waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pickedTeacherIsRatedOnceADay() throws Exception {
		GotyeAPI.addFriend(ACCOUNT, "t_chen", "陈老师");
		GotyeAPI.addFriend(ACCOUNT, "p13800000002", "李强");
		MainActivity a = contactBook();
		shadowOf(Looper.getMainLooper()).idle();
		rate(a, 0, "评分成功，谢谢您的参与!");
		// The same teacher a second time on the same day is refused.
		rate(a, 0, "今天您已经为该教师评过分了!");
		// Row 1 is 李强, a friend who is not a teacher.
		rate(a, 1, "您选择的好友不是教师!");
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		final ChangePassword c = Robolectric.buildActivity(ChangePassword.class).setup().get();
		((EditText) c.findViewById(R.id.et_cpd_npassword)).setText("777777");
		((EditText) c.findViewById(R.id.et_cpd_rpassword)).setText("777778");
		c.findViewById(R.id.btn_spd_submit).performClick();
		// The mismatch toast is checked at once with no wait, so the check happens on the click
		// itself.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_cpd_rpassword)).setText("777777");
		c.findViewById(R.id.btn_spd_submit).performClick();
		waitFor(() -> c.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// Logging in on the login screen with the new password proves the server stored it.
		assertTrue(AccountTest.login(AccountTest.loginScreen(), MOBILE, "777777"));
	}
}
