/*
 * Changes the logged-in user's password. It checks that the two entries match, sends a
 * ChangePassword SOAP request with the account and new password on an AsyncTask, and treats the
 * reply "200" as success, which closes the screen. Any other reply, or a caught network or parse
 * error, shows a failure toast and leaves the screen open.
 */
package lanlemex.lance.angela.parent.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;

public class ChangePassword extends BaseActivity {
	EditText et_cpd_npassword;
	EditText et_cpd_rpassword;
	Button btn_spd_submit;
	Button btn_cpd_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);

		initControls();
	}

	private void initControls() {
		et_cpd_npassword = (EditText) this.findViewById(R.id.et_cpd_npassword);
		et_cpd_rpassword = (EditText) this.findViewById(R.id.et_cpd_rpassword);
		btn_spd_submit = (Button) this.findViewById(R.id.btn_spd_submit);
		btn_spd_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String npwd = et_cpd_npassword.getText().toString();
				String rpwd = et_cpd_rpassword.getText().toString();
				// This is the only input check. Two empty fields are equal and go on to the
				// request.
				if (!npwd.equals(rpwd)) {
					ToastUtil.show(ChangePassword.this, "两次密码输入不一致");
					return;
				}
				
				ProgressDialogUtil.showProgress(ChangePassword.this, "正在提交请求...");
				SoapObject request = new SoapObject("http://tempuri.org/", "ChangePassword");
				// loginConfig supplies the account name for the request.
				request.addProperty("account", loginConfig.getUsername());
				request.addProperty("password", npwd);
				
				final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;

				String webservice = context.getResources().getString(R.string.webservice);
				final HttpTransportSE transport = new HttpTransportSE(webservice);

				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						try { 
							// Uses a null SOAP action, unlike the GetArticleByParent call, which
							// passes an explicit action.
							transport.call(null, envelope);
							return envelope.getResponse().toString();
						} catch (IOException e) {
							Log.i("err", "" + e.getMessage());
						} catch (XmlPullParserException e) {
							Log.i("err", "" + e.getMessage());
						}
						return null;
					}

					@Override
					protected void onPostExecute(String resp) {
						ProgressDialogUtil.dismiss();
						// Uses "200".equals(resp), so a null from a failed call safely falls into
						// the failure branch.
						if ("200".equals(resp)) {
							ToastUtil.show(ChangePassword.this, "密码修改成功！");
							finish();
						} else {
							ToastUtil.show(ChangePassword.this, "密码修改失败！");
						}
					}
				}.execute();
			}
		});

		btn_cpd_back = (Button) this.findViewById(R.id.btn_cpd_back);
		btn_cpd_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
