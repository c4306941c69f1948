/*
 * Login screen: it fills the form from the saved LoginConfig, checks input and connectivity, then
 * runs LoginTask. It reacts to the GotyeAPI onLogin callback by starting GotyeService, opening
 * MainMenu, saving the config and finishing. The listener is registered in initControl before any
 * auto-login, and removed on success and in onDestroy. Other buttons open registration,
 * first-login password and forgotten-password screens for a result, and onActivityResult copies
 * their data back. Connect records the form's choices in loginConfig and sends a "gotyeim.login"
 * request to GotyeService; they are saved only in the callback's success branch.
 */
package lanlemex.lance.angela.parent;

import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;
import com.umeng.update.UmengUpdateAgent;

import lanlemex.lance.angela.parent.activity.ForgetActivity;
import lanlemex.lance.angela.parent.activity.GetPasswordActivity;
import lanlemex.lance.angela.parent.services.GotyeService;
import lanlemex.lance.angela.parent.tasks.LoginTask;
import lanlemex.lance.angela.parent.utils.ProgressDialogUtil;
import lanlemex.lance.angela.parent.utils.ValidateUtil;

/***
* 
* 登陆界面
*
**/


public class LoginActivity extends BaseActivity implements
    android.gesture.GestureOverlayView.OnGestureListener 
{
	
	
	/**
	 * Request codes for startActivityForResult; REGISTION (1) is a third code, declared as a field
	 * below.
	 */
	static final int ACTION_FIRSTLOGIN =2;
	static final int ACTION_FORGET =3;
	/**
	 * Handles the result of a GotyeAPI login. Codes 0, 5 and 6 all count as success and differ
	 * only in the toast, with 6 telling the user they are offline. Code 400 shows a
	 * verification-failed message, and any other code is logged and shown with its number.
	 */
	GotyeDelegate listener = new GotyeDelegate() 
	{
		@Override
		public void onLogin(int code, GotyeUser user)
		{
			ProgressDialogUtil.dismiss();
			if(code == 0 || code == 5 || code == 6){
				GotyeUser u = GotyeAPI.getInstance().getLoginUser();
				if(code == 6){
					Toast.makeText(LoginActivity.this, "您当前处于离线状态", Toast.LENGTH_SHORT).show();
				}else if(code == 0){
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				}else if(code == 5){
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				}
				// Started without an action, unlike the init and login requests sent elsewhere.
				Intent toService = new Intent();
		    	toService.setClass(LoginActivity.this, GotyeService.class);
		    	startService(toService);
			    
				Intent toMainMenu=new Intent();
				toMainMenu.setClass(LoginActivity.this,MainMenu.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainMenu in the
				// task instead of stacking another one on top.
				toMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toMainMenu);
				//保存Gotye用户名信息
				loginConfig.setGotye_account(u.getName());
				saveLoginConfig(loginConfig);
				// Removed before finish so the finishing activity gets no further login callbacks;
				// onDestroy removes it again.
				GotyeAPI.getInstance().removeListener(listener);
				finish();
			}else if(code == 400){
				Toast.makeText(LoginActivity.this, "验证失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				Log.v("login_err", "登录失败 code=" + code);
				Toast.makeText(LoginActivity.this, "登录失败 code=" + code, Toast.LENGTH_SHORT).show();
			}
			
		}
	}; 
	EditText et_login_username;
	EditText et_login_password;
	CheckBox ckb_login_remember;
	CheckBox ckb_login_autologin;
	CheckBox ckb_login_hidden;
	Button btn_login_submit;
	Button btn_login_register;
	ImageButton ibtn_getmobile;
	Button btn_login_first;
	Button btn_login_forget;
	int REGISTION=1;
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_login);
	    initControl();
	    //友盟更新
	    UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
	    
	 }
	 /**
	  * The gesture callbacks are required by OnGestureListener and do nothing here.
	  */
	 public void onGesture(GestureOverlayView overlay, MotionEvent event)
	 {
		 
	 }
	 public void onGestureCancelled(GestureOverlayView overlay,
             MotionEvent event)
	 {
		 
	 }
	 public void onGestureEnded(GestureOverlayView overlay,
             MotionEvent event) 
	 {
		 
	 }
	 public void onGestureStarted(GestureOverlayView overlay,
             MotionEvent event)
	 {
		 
	 }
	 private void initControl()
	 {
		 // Registered before the auto-login call further down so that login's result reaches this
		 // listener.
		 api.addListener(listener);
		 et_login_username=(EditText) this.findViewById(R.id.et_login_username);
		 et_login_password=(EditText) this.findViewById(R.id.et_login_password);
		 ckb_login_remember=(CheckBox)this.findViewById(R.id.ckb_login_remember);
		 ckb_login_autologin=(CheckBox)this.findViewById(R.id.ckb_login_autologin);
		 ckb_login_hidden=(CheckBox)this.findViewById(R.id.ckb_login_hidden);
		 btn_login_submit=(Button)this.findViewById(R.id.btn_login_submit);
		 btn_login_first=(Button)this.findViewById(R.id.btn_login_first);
		 btn_login_forget=(Button)this.findViewById(R.id.btn_login_forget);
		 et_login_username.setText(loginConfig.getUsername());
		 // The saved password is shown when either remember or auto-login was saved.
		 if (loginConfig.isRemember() || loginConfig.isAutoLogin())
			 et_login_password.setText(loginConfig.getPassword());
		 ckb_login_remember.setChecked(loginConfig.isRemember());
		 ckb_login_remember.setOnCheckedChangeListener(
			
				 new CompoundButton.OnCheckedChangeListener() 
				 {
					    public void onCheckedChanged(CompoundButton buttonView, 
					    		boolean isChecked)
					    {
					        // Unchecking remember also clears auto-login; checking it leaves
					        // auto-login as it is.
					        if(isChecked == false)
					        {
					        	
					        	ckb_login_autologin.setChecked(false);
					        }
					    }
				 }
		 );	    
		 ckb_login_autologin.setChecked(loginConfig.isAutoLogin());	    
		 ckb_login_hidden.setChecked(loginConfig.isNovisible());	    
		 btn_login_submit.setOnClickListener(new View.OnClickListener() 
		 {
				public void onClick(View v)
				{
					DoLogin();
				}
		 });
		 
		 //注册按钮
		 btn_login_register = (Button)this.findViewById(R.id.btn_login_register);
		 btn_login_register.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivityForResult(intent, REGISTION);
				
			}
		});
		 //取得本机号码
		 ibtn_getmobile=(ImageButton)findViewById(R.id.ibtn_getmobile);
		 ibtn_getmobile.setOnClickListener(new View.OnClickListener()
		 {	
			@Override
			public void onClick(View view) 
			{
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			    // getLine1Number may return null, which leaves the field empty. A "+86" prefix is
			    // removed so only the local number is shown.
			    String tel = tm.getLine1Number();
			    if(tel != null && tel.startsWith("+86"))
			    	tel=tel.replace("+86","");
			    et_login_username.setText(tel);
			}
		 });
        // With auto-login saved, login starts during screen creation, before the first-login and
        // forget buttons get their listeners; its outcome arrives later through the listener.
        if(loginConfig.isAutoLogin() == true)
        {
	        DoLogin();
	    }
		 btn_login_first.setOnClickListener(new View.OnClickListener() 
		 {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("username", et_login_username.getText().toString());
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				intent.setClass(LoginActivity.this, GetPasswordActivity.class);
				LoginActivity.this.startActivityForResult(intent, ACTION_FIRSTLOGIN);
				
			}
		});
		 btn_login_forget.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("username", et_login_username.getText().toString());
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				intent.setClass(LoginActivity.this, ForgetActivity.class);
				LoginActivity.this.startActivityForResult(intent, ACTION_FORGET);
				
			}
		});
       
	 }
	
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Registration returns the new username and password as extras with RESULT_OK, and they
        // fill the form.
        if (requestCode == REGISTION && resultCode == RESULT_OK) 
        {
            Bundle bundle = data.getExtras();
            et_login_username.setText(bundle.getString("username"));
            et_login_password.setText(bundle.getString("password"));
           
        }
        // First-login success is signalled by result code 1, not RESULT_OK (-1); the returned new
        // password is stored under "firstPwd".
        if(requestCode == ACTION_FIRSTLOGIN && resultCode == 1)
        {
        	String npwd=data.getStringExtra("newpwd");
        	preferences.edit().putString("firstPwd", npwd).commit();
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Because || short-circuits, the password is checked only when the username is filled; either
	 * empty field makes the result false.
	 */
	private boolean checkData() 
	{	
		boolean flag = true;
		if (ValidateUtil.isEmpty(et_login_username, "登录名") || ValidateUtil.isEmpty(et_login_password, "密码"))
		{
		    flag = false;
		}
		return flag;
	}
	/**
	 * Copies the credentials and the three checkbox states into loginConfig without saving them,
	 * then asks GotyeService to log in under the Gotye account. Saving happens in the listener on
	 * success.
	 */
	public void Connect(final String userName, String password, final String strGotyeAccount)
	{
		loginConfig.setPassword(password);
		loginConfig.setUsername(userName);
		loginConfig.setGotye_account(strGotyeAccount);
		loginConfig.setRemember(ckb_login_remember.isChecked());
		loginConfig.setAutoLogin(ckb_login_autologin.isChecked());
		loginConfig.setNovisible(ckb_login_hidden.isChecked());	
		Intent service = new Intent(LoginActivity.this, GotyeService.class);
		service.setAction("gotyeim.login");
		service.putExtra("name", strGotyeAccount);
		service.putExtra("pwd", "");
		startService(service);
	}
	/**
	 * LoginTask runs only when both fields are filled and validateInternet finds a connection;
	 * otherwise nothing more happens here.
	 */
	private void DoLogin()
	{
		
		if (checkData()) 
		{
			if(validateInternet())
			{
				String username=et_login_username.getText().toString();
				String password= et_login_password.getText().toString();
				LoginTask lt= new LoginTask(this, username,password);
                lt.execute();  //执行连接方法
			}
		}
	}
	
	@Override
	 protected void onDestroy()
	 {
		    // Balances the addListener in initControl so the destroyed activity no longer gets
		    // login callbacks.
		    api.removeListener(listener);
		    super.onDestroy();
	 } 
	 
}
