/*
 * Checks that the login activity builds with its two text fields, three checkboxes and four
 * buttons, each carrying its expected Chinese label.
 */
package lanlemex.lance.angela.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void launcherOpensWithLoginFieldsAndButtons() {
		// setup() runs the activity up to resume, so its layout is inflated.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A missing view also fails here, since null instanceof EditText is false.
		assertTrue(a.findViewById(R.id.et_login_username) instanceof EditText);
		assertTrue(a.findViewById(R.id.et_login_password) instanceof EditText);
		// Each cast throws if the id points at a different widget type, which fails the test as
		// well.
		assertEquals("记住密码", ((CheckBox) a.findViewById(R.id.ckb_login_remember)).getText().toString());
		assertEquals("自动登录", ((CheckBox) a.findViewById(R.id.ckb_login_autologin)).getText().toString());
		assertEquals("隐身登录", ((CheckBox) a.findViewById(R.id.ckb_login_hidden)).getText().toString());
		assertEquals("登录", ((Button) a.findViewById(R.id.btn_login_submit)).getText().toString());
		assertEquals("注册", ((Button) a.findViewById(R.id.btn_login_register)).getText().toString());
		assertEquals("首次登录", ((Button) a.findViewById(R.id.btn_login_first)).getText().toString());
		assertEquals("忘记密码", ((Button) a.findViewById(R.id.btn_login_forget)).getText().toString());
	}
}
