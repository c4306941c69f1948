/*
 * Robolectric tests that drive the account screens from end to end: login and auto-login,
 * registration, the first-login password, and password reset by SMS code. Each test runs with the
 * TestSupport.Services rule, and the login helpers call runServices inside waitFor while a screen
 * finishes its work. Shared state lives in the angela_login_set preferences, the toast and dialog
 * shadows, and the verification code kept on MyApplication.
 */
package lanlemex.lance.angela.parent;

import static lanlemex.lance.angela.parent.TestSupport.MOBILE;
import static lanlemex.lance.angela.parent.TestSupport.PASSWORD;
import static lanlemex.lance.angela.parent.TestSupport.alert;
import static lanlemex.lance.angela.parent.TestSupport.app;
import static lanlemex.lance.angela.parent.TestSupport.message;
import static lanlemex.lance.angela.parent.TestSupport.runServices;
import static lanlemex.lance.angela.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lanlemex.lance.angela.parent.activity.ForgetActivity;
import lanlemex.lance.angela.parent.activity.GetPasswordActivity;
import lanlemex.lance.angela.parent.applications.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TestSupport.Services services = new TestSupport.Services();

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Same preferences file MyApplication.loadSelectedKey reads, where the login screen stores its
	 * settings.
	 */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("angela_login_set", Context.MODE_PRIVATE);
	}

	/** Logs in through the login screen; true when the main menu opened. */
	static boolean login(final LoginActivity a, String user, String password) throws Exception {
		type(a, R.id.et_login_username, user);
		type(a, R.id.et_login_password, password);
		// Read before the click; the wait ends when the screen finishes or the latest toast
		// differs, compared with != so any new toast object ends it.
		final String before = ShadowToast.getTextOfLatestToast();
		a.findViewById(R.id.btn_login_submit).performClick();
		waitFor(() -> {
			runServices();
			return a.isFinishing() || ShadowToast.getTextOfLatestToast() != before;
		});
		// Only a started MainMenu counts as success; a toast-only outcome returns false.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(MainMenu.class.getName());
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void logInSavesTheLoginAndOpensTheMainMenu() throws Exception {
		LoginActivity a = loginScreen();
		((CheckBox) a.findViewById(R.id.ckb_login_autologin)).setChecked(true);
		assertTrue(login(a, MOBILE, PASSWORD));
		// A successful login stores the mobile number, the Gotye account and the auto-login flag.
		assertEquals(MOBILE, prefs().getString("username", null));
		assertEquals(TestSupport.ACCOUNT, prefs().getString("Gotye_Account", null));
		assertTrue(prefs().getBoolean("isAutoLogin", false));

		// auto-login: the next start logs in by itself
		final LoginActivity again = loginScreen();
		// A fresh login screen with those saved values must close itself and start MainMenu
		// without any typing.
		waitFor(() -> {
			runServices();
			return again.isFinishing();
		});
		assertEquals(MainMenu.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInIsRefusedForEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity a = loginScreen();
		// Submitting with every field empty is checked at once, without waiting; the text is
		// ValidateUtil's prompt with the login-name label.
		a.findViewById(R.id.btn_login_submit).performClick();
		assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
		assertTrue(!login(a, MOBILE, "wrong1"));
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());

		// a failed auto-login leaves first login and forgotten password at hand
		prefs().edit().putBoolean("isAutoLogin", true).putString("username", MOBILE).putString("password", "wrong1").commit();
		// Seeded values make the next screen try auto-login with a wrong password; the count is
		// taken before the screen is built, so the wait ends only on the toast from that automatic
		// attempt.
		final int toasts = ShadowToast.shownToastCount();
		final LoginActivity auto = loginScreen();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
		auto.findViewById(R.id.btn_login_first).performClick();
		assertEquals(GetPasswordActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
		auto.findViewById(R.id.btn_login_forget).performClick();
		assertEquals(ForgetActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerGivesTheLoginScreenTheNewAccount() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_login_register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		final RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(r, R.id.et_register_username, "13800000002");
		type(r, R.id.et_register_password, "12345");
		type(r, R.id.et_register_cpassword, "12345");
		r.findViewById(R.id.btn_register_submit).performClick();
		// Five characters in both password fields are refused before any request.
		assertEquals("请输入请大于6位的！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_register_password, "654321");
		type(r, R.id.et_register_cpassword, "654321");
		r.findViewById(R.id.btn_register_submit).performClick();
		waitFor(() -> r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// Feeding the result back to the login screen must fill in the new user name.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		assertEquals("13800000002", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
		assertTrue(login(login, "13800000002", "654321"));

		// registered already; no such parent
		for (String[] c : new String[][] { { "13800000002", "手机号13800000002的已注册!" },
				{ "13900000000", "不存在手机号为13900000000的家长!" } }) {
			// Each case starts from a new register screen; c is effectively final, so the lambda
			// can read it.
			final RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
			type(again, R.id.et_register_username, c[0]);
			type(again, R.id.et_register_password, "654321");
			type(again, R.id.et_register_cpassword, "654321");
			again.findViewById(R.id.btn_register_submit).performClick();
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			// A refused registration keeps the screen open.
			assertTrue(!again.isFinishing());
		}
	}

	@Test
	public void firstLoginGetsAPasswordThatLogsInAndPrompts() throws Exception {
		LoginActivity login = loginScreen();
		// The number typed here is expected to reach GetPasswordActivity through the intent
		// started next.
		type(login, R.id.et_login_username, "13800000002");
		login.findViewById(R.id.btn_login_first).performClick();
		Intent toFirst = shadowOf(login).getNextStartedActivity();
		final GetPasswordActivity g = Robolectric.buildActivity(GetPasswordActivity.class, toFirst).setup().get();
		g.findViewById(R.id.btn_login_submit).performClick();
		// The negative button of the dialog shown after submit carries the flow on; idling the
		// main looper then runs the posted work so the result is set.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(g).getResultCode());
		shadowOf(login).receiveResult(toFirst, 1, shadowOf(g).getResultIntent());
		// The generated password is saved under firstPwd and must be six digits.
		String pwd = prefs().getString("firstPwd", null);
		assertTrue(pwd.matches("\\d{6}"));

		assertTrue(login(login, "13800000002", pwd));
		// Opening the main menu after this first login must show a dialog mentioning the first
		// login.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertTrue(message(alert()).contains("初次登录"));
		menu.finish();

		// a parent who has logged in before gets no new password
		ShadowAlertDialog.reset();
		final GetPasswordActivity again = Robolectric.buildActivity(GetPasswordActivity.class, toFirst).setup().get();
		type(again, R.id.et_login_username, MOBILE);
		again.findViewById(R.id.btn_login_submit).performClick();
		assertTrue(message(alert()).contains("已经登录过了"));
	}

	@Test
	public void forgottenPasswordIsChangedWithTheRightCode() throws Exception {
		Intent i = new Intent(app(), ForgetActivity.class).putExtra("username", MOBILE);
		final ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, i).setup().get();
		f.findViewById(R.id.btn_fp_getvali).performClick();
		waitFor(() -> "获取成功，验证码短信已经发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
		String code = ((MyApplication) app()).get_valicode();

		// Picks a code that surely differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(f, R.id.et_login_valicode, "000000".equals(code) ? "111111" : "000000");
		f.findViewById(R.id.btn_login_submit).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_login_valicode, code);
		type(f, R.id.et_cpd_npassword, "888888");
		// The right code with a mismatched confirmation is refused by a toast.
		type(f, R.id.et_cpd_rpassword, "888889");
		f.findViewById(R.id.btn_login_submit).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_cpd_rpassword, "888888");
		f.findViewById(R.id.btn_login_submit).performClick();
		waitFor(() -> f.isFinishing());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

		// the school checks the code, which is good once
		final ForgetActivity again = Robolectric.buildActivity(ForgetActivity.class, i).setup().get();
		type(again, R.id.et_login_valicode, code);
		type(again, R.id.et_cpd_npassword, "999999");
		type(again, R.id.et_cpd_rpassword, "999999");
		again.findViewById(R.id.btn_login_submit).performClick();
		waitFor(() -> "密码修改失败！".equals(ShadowToast.getTextOfLatestToast()));

		// After the reset the old password fails and the new one works.
		assertTrue(!login(loginScreen(), MOBILE, PASSWORD));
		assertTrue(login(loginScreen(), MOBILE, "888888"));
	}

	@Test
	public void forgottenPasswordCodesAreLimitedAndNeedARegisteredParent() throws Exception {
		// Two cases: an unregistered number, which answers with a dialog, and the registered
		// number, which after repeated requests hits the daily-limit toast.
		for (String[] c : new String[][] { { "13800000003", null }, { MOBILE, "当日重置密码的次数太多" } }) {
			Intent i = new Intent(app(), ForgetActivity.class).putExtra("username", c[0]);
			final ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, i).setup().get();
			for (int n = 0; n < 4; n++) {
				// Reset each round so the assertions see only the last request's toast or dialog.
				ShadowToast.reset();
				ShadowAlertDialog.reset();
				f.findViewById(R.id.btn_fp_getvali).performClick();
				// Only the toast case can be waited on; the dialog case is checked after the loop.
				if (c[1] != null) {
					waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				}
			}
			if (c[1] == null) {
				assertTrue(message(alert()).contains("找不到"));
			} else {
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			}
		}

		// a password reset over the limit is refused, not taken for the new password
		Intent reset = new Intent(app(), GetPasswordActivity.class).putExtra("username", MOBILE).putExtra("type", 1);
		// type 1 makes GetPasswordActivity a reset for this number, which the limit reached above
		// must refuse.
		final GetPasswordActivity g = Robolectric.buildActivity(GetPasswordActivity.class, reset).setup().get();
		ShadowToast.reset();
		g.findViewById(R.id.btn_login_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当日重置密码的次数太多", ShadowToast.getTextOfLatestToast());
		// A refused reset leaves the screen open.
		assertTrue(!g.isFinishing());
	}
}
