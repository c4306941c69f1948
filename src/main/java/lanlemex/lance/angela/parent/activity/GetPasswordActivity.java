/*
 * Lets a parent get a password by phone number. The screen fills the account field from the
 * launching intent's "username" extra. On submit, a background task posts the account to the web
 * service, calling "FirstLogin" when the "type" extra is 0 and "ForgetPwd" otherwise. The reply
 * string becomes a small result code, which the UI thread shows as a dialog or toast. On success,
 * the reply is returned as the password in the "newpwd" extra with result code 1. Choosing to quit
 * from an error dialog returns result -1 instead.
 */
package lanlemex.lance.angela.parent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.ksoap2.serialization.PropertyInfo;

import lanlemex.lance.angela.parent.BaseActivity;
import lanlemex.lance.angela.parent.R;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ToastUtil;
import lanlemex.lance.angela.parent.utils.WebserviceUtil;

public class GetPasswordActivity extends BaseActivity {
    EditText et_login_username;
    Button btn_login_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpwd);
        initControls();
    }
    private void initControls(){
        et_login_username = (EditText) findViewById(R.id.et_login_username);
        btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
        final String username=getIntent().getStringExtra("username");
        // A missing "type" extra defaults to 0, which selects the first-login request and its
        // success wording.
        final int type=getIntent().getIntExtra("type",0);
        // The field is prefilled only for a non-null, non-empty username, so a blank extra leaves
        // any hint text visible.
        if (username!=null && !username.equals("")){
            et_login_username.setText(username);
        }
    btn_login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is built per click, and the anonymous class's pwd field carries the
                // password from doInBackground to onPostExecute.
                new AsyncTask<String,Integer,Integer>(){
                    String pwd;
                    @Override
                    protected void onPreExecute() {
                        ProgressDialogUtil.showProgress(GetPasswordActivity.this,"正在获取密码中");
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // Dismissing first means every result branch below closes the progress
                        // shown in onPreExecute.
                        ProgressDialogUtil.dismiss();
                        // Code -1 means the account was not found. "Re-enter" clears the field for
                        // another try, while "quit" closes the screen with result -1.
                        if (result==-1){
                            new AlertDialog.Builder(GetPasswordActivity.this).setTitle("提示").setMessage("Oooop～安琪拉找不到您的手机号"
                                    +et_login_username.getText()+"的注册记录，如果您没有输错手机号码，请联系您家宝贝的老师，问问是不是您的手机号登记错啦！！").
                                    setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            et_login_username.setText("");
                                            et_login_username.selectAll();
                                        }
                                    }).setPositiveButton("遗憾退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(-1);
                                    finish();
                                }
                            }).show();
                        }
                        else if (result==1){
                            // Code 1 means the number has already logged in, and it offers the
                            // same re-enter or quit choices as the not-found case.
                            new AlertDialog.Builder(GetPasswordActivity.this).setTitle("提示").setMessage("Oooop～安琪拉发现您的号码"+et_login_username.getText()+
                                    "的已经登录过了，如果您不记得密码了，请使用忘记密码功能找回！！").
                                    setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            et_login_username.setText("");
                                            et_login_username.selectAll();
                                        }
                                    }).setPositiveButton("遗憾退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(-1);
                                    finish();
                                }
                            }).show();
                        }
                        else if (result==-2){
                            // Codes -2 and -3 can only occur when type is non-zero, because
                            // doInBackground maps those replies only for the ForgetPwd call.
                            ToastUtil.show(GetPasswordActivity.this,"当日重置密码的次数太多");
                        }
                        else if (result==-3){
                            ToastUtil.show(GetPasswordActivity.this,"系统繁忙，密码重置失败");
                        }
                        else {
                            // Code 0 is the success case, and the wording depends only on type,
                            // matching which service method was called.
                            String msg;
                            if (type==0) msg="密码获取成功，您的密码已经发送到您的手机号码";
                            else msg="密码重置成功，您的密码已经发送到您的手机号码";
                            new AlertDialog.Builder(GetPasswordActivity.this).setTitle("系统提示").setMessage(msg).
                                    setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The launching intent's extras are reused with
                                            // "newpwd" added, and that same intent is returned as
                                            // the result data with code 1.
                                            Bundle bundle = getIntent().getExtras();
                                            bundle.putString("newpwd", pwd);
                                            getIntent().putExtras(bundle);
                                            setResult(1, getIntent());
                                            finish();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    protected Integer doInBackground(String... params) {
                        // The service takes a single "account" property holding the field's
                        // current text.
                        PropertyInfo[] infos=new PropertyInfo[1];
                        infos[0]=new PropertyInfo();
                        infos[0].setName("account");
                        infos[0].setValue(et_login_username.getText().toString());
                        String ret;
                        if (type==0)ret=WebserviceUtil.Post(GetPasswordActivity.this,"FirstLogin",infos);
                        else ret= WebserviceUtil.Post(GetPasswordActivity.this,"ForgetPwd",infos);
                        int res;
                        // Server replies map to local codes; for example, with type 1 a reply of
                        // "0" becomes -3 and "-2" stays -2. Any reply not matched here yields 0
                        // and is kept as the password in pwd.
                        if (ret.equals("-1"))res=-1; //用户不存在
                        else if (ret.equals("1"))res=1; //用户已经登录过
                        else if (type!=0 && ret.equals("-2"))res=-2; //当日重置密码的次数太多
                        else if (type!=0 && ret.equals("0"))res=-3; //重置失败
                        else {res=0;pwd=ret;}
                       return res;
                    }
                }.execute();
            }
        });
    }
}
