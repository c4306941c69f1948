/*
 * Resets a forgotten password in two steps. "Get code" posts ForgetPwd with the account. The reply
 * is either a status ("-1" no registration, "-2" too many resets today, "0" busy) or the code
 * itself, which is stored in MyApplication. "Submit" compares the entered code locally with that
 * stored one, checks that both password fields match, and posts ChangePassword with account,
 * password and code. Only the reply "200" counts as success.
 */
package lanlemex.lance.angela.parent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import org.ksoap2.serialization.PropertyInfo;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.applications.MyApplication;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;
import lanlemex.lance.angela.parent.utils.WebserviceUtil;

public class ForgetActivity extends BaseActivity {
	MyApplication app;
	EditText et_login_username;
	EditText et_login_valicode;
	EditText et_cpd_rpassword;
	EditText et_cpd_npassword;
	Button btn_fp_getvali;
	Button btn_login_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initControls();

		// Assigned after initControls. This is fine because app is only read inside click
		// callbacks, which run later.
		this.app = (MyApplication) this.getApplication();
	}

    private void initControls() {
    	this.et_login_username = (EditText) this.findViewById(R.id.et_login_username);
    	this.et_login_valicode = (EditText) this.findViewById(R.id.et_login_valicode);
    	this.et_cpd_rpassword = (EditText) this.findViewById(R.id.et_cpd_rpassword);
    	this.et_cpd_npassword = (EditText) this.findViewById(R.id.et_cpd_npassword);
    	this.et_login_username = (EditText) this.findViewById(R.id.et_login_username);
		this.btn_fp_getvali = (Button) this.findViewById(R.id.btn_fp_getvali);
		this.btn_login_submit = (Button) this.findViewById(R.id.btn_login_submit);

		// Optional prefill from the caller. Null and empty values are both ignored.
		String username = this.getIntent().getStringExtra("username");
		if (username != null && !username.equals("")) {
			this.et_login_username.setText(username);
		}

		btn_fp_getvali.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<String, Integer, Integer>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						ProgressDialogUtil.showProgress(ForgetActivity.this, "正在获取验证码...");
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						ProgressDialogUtil.dismiss();
						// Maps the status from doInBackground. -1 shows a dialog, -2 and 0 show
						// specific toasts, and 1 reports that the SMS was sent.
						if (result == -1) {
							new AlertDialog.Builder(ForgetActivity.this)
							.setTitle("提示")
							.setMessage("Oooop～安琪拉找不到您的手机号"
									+ et_login_username.getText()
									+ "的注册记录，如果您没有输错手机号码，请联系您家宝贝的老师，问问是不是您的手机号登记错啦！！")
							.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// "重新输入" clears the phone number so it can be typed again.
									et_login_username.setText("");
									et_login_username.selectAll();
								}
							}).setPositiveButton("遗憾退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// -1 is the value of Activity.RESULT_OK, so the caller sees
									// this exit as an OK result.
									setResult(-1);
									finish();
								}
							}).show();
							
						} else if (result == -2) {
							ToastUtil.show(ForgetActivity.this, "当日重置密码的次数太多");
						} else if (result == 0){
							ToastUtil.show(ForgetActivity.this, "系统繁忙，获取验证码失败");
						} else {
							ToastUtil.show(ForgetActivity.this, "获取成功，验证码短信已经发送到您的手机");
						}
						super.onPostExecute(result);
					}

					@Override
					protected Integer doInBackground(String... params) {
						PropertyInfo[] props;
						props = new PropertyInfo[1];
						props[0] = new PropertyInfo();
						props[0].setName("account");
						props[0].setValue(et_login_username.getText().toString());
						// Runs on the worker thread. WebserviceUtil.Post returns the service reply
						// as a string.
						String res = WebserviceUtil.Post(ForgetActivity.this, "ForgetPwd", props);
						if (res.equals("-1")) {
							return -1;
						} else if (res.equals("-2")) {
							return -2;
						} else if (res.equals("0")) {
							return 0;
						} else {
							// Any reply other than the three status codes is taken as the code
							// itself. Example: "483920" is stored in the application object and
							// becomes what the submit button compares against.
							app.set_valicode(res);
							return 1;
						}
					}
				}.execute();
			}
		});

		btn_login_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the AsyncTask below can read it.
				final String valicode = et_login_valicode.getText().toString();
				if (valicode.equals("")) {
					ToastUtil.show(ForgetActivity.this, "请输入验证码");
				} else {
					// The code is checked against the stored value before any network call. The
					// server also receives it as "valicode".
					if (!valicode.equals(app.get_valicode())) {
						ToastUtil.show(ForgetActivity.this, "验证码不正确");
					} else {
						final String pwd = et_cpd_npassword.getText().toString();
						String rpwd = et_cpd_rpassword.getText().toString();
						// Checked only after the code matches, so a wrong code is reported before
						// mismatched passwords.
						if (!pwd.equals(rpwd)) {
							ToastUtil.show(ForgetActivity.this, "两次密码输入不一致");
						} else {
							new AsyncTask<String, Integer, Integer>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									ProgressDialogUtil.showProgress(ForgetActivity.this, "正在获取验证码...");
								}
								
								@Override
								protected void onPostExecute(Integer result) {
									ProgressDialogUtil.dismiss();
									if (result == 1) {
										ToastUtil.show(ForgetActivity.this, "密码修改成功！");
										finish();
									} else {
										ToastUtil.show(ForgetActivity.this, "密码修改失败！");
									}
									super.onPostExecute(result);
								}

								@Override
								protected Integer doInBackground(String... params) {
									String res;
									PropertyInfo[] props;
									props = new PropertyInfo[3];
									props[0] = new PropertyInfo();
									props[0].setName("account");
									props[0].setValue(et_login_username.getText().toString());
									
									props[1] = new PropertyInfo();
									props[1].setName("password");
									props[1].setValue(pwd);
									
									props[2] = new PropertyInfo();
									props[2].setName("valicode");
									props[2].setValue(valicode);
									
									// Same SOAP method name as in the ChangePassword activity, but
									// this call adds the valicode property.
									res = WebserviceUtil.Post(ForgetActivity.this, "ChangePassword", props);
									
									// Only the exact reply "200" maps to 1. Every other reply
									// becomes 0 and shows the failure toast.
									if (res.equals("200")) {
										return 1;
									} else {
										return 0;
									}
								}
							}.execute();
						}
					}
				}
			}
		});
	}
}
