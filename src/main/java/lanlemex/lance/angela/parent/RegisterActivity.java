/*
 * Registration form with a username (a mobile number), a password and a confirmation field. The
 * phone button can fill the username from the SIM line number. RegisterAction checks the fields in
 * a fixed order and starts RegisterTask only when all checks pass. Cancel returns RESULT_CANCELED
 * to the caller.
 */
package lanlemex.lance.angela.parent;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import lanlemex.lance.angela.parent.tasks.RegisterTask;
import lanlemex.lance.angela.parent.utils.ValidateUtil;

public class RegisterActivity extends BaseActivity {

	EditText et_register_username;
	EditText et_register_password;
	EditText et_register_cpassword;

	Button btn_register_submit;
	Button btn_register_cancel;
	ImageButton ibtn_getmobile;

	private void init() {
		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_cpassword = (EditText) findViewById(R.id.et_register_cpassword);

		btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
		btn_register_cancel = (Button) findViewById(R.id.btn_register_cancel);

		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterAction();
			}
		});
		btn_register_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		ibtn_getmobile = (ImageButton) findViewById(R.id.ibtn_getmobile);
		ibtn_getmobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getLine1Number may return null; that value is put into the field unchanged,
				// while a number starting with "+86" has that prefix removed.
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String tel = tm.getLine1Number();
				if (tel != null && tel.startsWith("+86")) {
					tel = tel.replace("+86", "");
				}
				et_register_username.setText(tel);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_register);
		init();
	}

	/**
	 * All three fields are trimmed first. The checks run in order, and only the first failure is
	 * reported: empty username, password shorter than 6 characters, confirmation mismatch, then
	 * mobile format. The format check receives the EditText itself rather than the trimmed
	 * username. When every check passes, RegisterTask runs through execute() with the trimmed
	 * values.
	 */
	protected void RegisterAction() {
		String username = et_register_username.getText().toString().trim();
		String password = et_register_password.getText().toString().trim();
		String cpassword = et_register_cpassword.getText().toString().trim();

		if (username.length() == 0) {
			Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, "请输入请大于6位的！", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(cpassword)) {
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.isMobileNumber(et_register_username)) {
			Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
		} else {
			RegisterTask tr = new RegisterTask(this, username, password);
			tr.execute();
		}
	}
}
