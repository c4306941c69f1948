/*
 * Shared base for the app's screens. On creation it opens the "angela_login_set" preferences,
 * builds a LoginConfig from them, and gets the GotyeAPI singleton and the notification service. On
 * every resume it starts GotyeService with the "gotyeim.init" action if that service is not
 * already running. getLoginConfig and saveLoginConfig use the same preference keys, so a config
 * saved by one screen is what the next screen's onCreate loads. validateInternet checks for any
 * connected network and, when there is none, shows a dialog that leads to the wireless settings.
 */
package lanlemex.lance.angela.parent;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.gotye.api.GotyeAPI;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import lanlemex.lance.angela.parent.applications.MyApplication;
import lanlemex.lance.angela.parent.model.LoginConfig;
import lanlemex.lance.angela.parent.services.GotyeService;

/*
 * Activity的公共基类
 * 封装了一些公共的方法
 * 
 */

public abstract class BaseActivity extends FragmentActivity
{
	/**
	 * Loaded once in onCreate; later changes are persisted only when a subclass passes it to
	 * saveLoginConfig.
	 */
	protected LoginConfig loginConfig;
	
	protected MyApplication myApplication;
	/**
	 * Set to this activity in onCreate; validateInternet and the settings dialog use it, so they
	 * must not run before onCreate.
	 */
	protected Context context = null;
	protected SharedPreferences preferences;   //存储基本信息的方法
	protected NotificationManager notificationManager;//通知管理类
	
	public GotyeAPI api;
	/**
	 * Builds a new LoginConfig on each call, falling back to resource defaults for host, port,
	 * service name and the three flags. A missing username or password comes back null,
	 * isFirstStart defaults to true, sysid to 1 and the Gotye account to an empty string. It reads
	 * preferences, so it can only run after onCreate has set that field.
	 */
	public LoginConfig getLoginConfig() 
	{
		LoginConfig loginConfig = new LoginConfig();

        String host = preferences.getString("xmpp_host",
                getResources().getString(R.string.xmpp_host));
        int port = preferences.getInt("xmpp_port",
                getResources().getInteger(R.integer.xmpp_port));
        String userName = preferences.getString("username", null);
        String password = preferences.getString("password", null);
        String xmppServiceName = preferences.getString("xmpp_service_name",
                getResources().getString(R.string.xmpp_service_name));
        boolean isAutoLogin = preferences.getBoolean("isAutoLogin",
                getResources().getBoolean(R.bool.is_autologin));
        
        boolean isNovisible= preferences.getBoolean("isNovisible",
                getResources().getBoolean(R.bool.is_novisible));
        
        boolean isRemember= preferences.getBoolean("isRemember",
                getResources().getBoolean(R.bool.is_remember));
        
        
        boolean isFirstStart= preferences.getBoolean("isFirstStart", 
        		true);
        
        int sysid= preferences.getInt("sysid",1);
        
        String Gotye_account= preferences.getString("Gotye_Account", "");
        
        
        loginConfig.setXmppHost(host);
        loginConfig.setXmppPort(port);
        loginConfig.setUsername(userName);
        loginConfig.setPassword(password);
        loginConfig.setXmppServiceName(xmppServiceName);
        loginConfig.setAutoLogin(isAutoLogin);
        loginConfig.setNovisible(isNovisible);
        loginConfig.setRemember(isRemember);
        loginConfig.setFirstStart(isFirstStart);
        loginConfig.setSysid(sysid);
        loginConfig.setGotye_account(Gotye_account);
		return loginConfig;
	}
	
	public MyApplication getMyApplication() 
	{
		return myApplication;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Must come before getLoginConfig below, which reads from these preferences.
		preferences = getSharedPreferences("angela_login_set",
                MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(
				NOTIFICATION_SERVICE
		);
     	myApplication = (MyApplication) super.getApplication();
		loginConfig = getLoginConfig();
		api = GotyeAPI.getInstance();
		UmengUpdateAgent.update(this);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	/**
	 * Compares serviceName with the class name of each running service, so callers pass a fully
	 * qualified name such as GotyeService.class.getName(). Only the first 99 entries the system
	 * returns are checked, and an empty list yields false.
	 */
	public boolean isServiceRunning(String serviceName)
	{
    	ActivityManager am = (ActivityManager)BaseActivity.this.getSystemService(Context.ACTIVITY_SERVICE);  
        
    	List<ActivityManager.RunningServiceInfo> rsil = am.getRunningServices(99);
    	if (rsil.size() > 0)
        { 
    		boolean isServiceRunning = false; 
    		for (int i = 0; i < rsil.size(); i++) 
    		{  
               ActivityManager.RunningServiceInfo rsi = rsil.get(i);  
               if (rsi.service.getClassName().equals(serviceName)) 
               {  
           	        isServiceRunning = true;
           	        break; 
               }
            }
            return isServiceRunning;
        } 
    	else 
        {
           return false; 
        }  
	}
	
	/**
	 * 打开无线网络设置
	 */
	private void openWirelessSet() 
	{
		// Built on context, so it shows over the current activity. The positive button closes the
		// dialog and opens the system wireless settings; the negative one only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt)
				.setMessage(context.getString(R.string.check_connection))
				.setPositiveButton(R.string.menu_settings,
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,
									int which) 
							{
								dialog.cancel();
								// 打开设置网络页面
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,
									int whichButton) 
							{
								dialog.cancel();
							}
						});
		builder.show();
	}
	/**
	 * Runs on every return to the foreground. When GotyeService is not found among running
	 * services, it reloads the selected key and starts the service again with the init action.
	 */
	protected void onResume() 
	{
		
	    super.onResume();
	    if (!isServiceRunning(GotyeService.class.getName()))
	    {
	    	MyApplication.loadSelectedKey(this);
	    	Log.d("resume", "baseactivity_resume");
	    	Intent toService = new Intent(BaseActivity.this, GotyeService.class);
	    	toService.setAction("gotyeim.init");
	    	startService(toService);
	    }
	}

	
	/**
	 * Writes each field under the key getLoginConfig reads, committing each put synchronously in
	 * its own edit. isOnline is stored under "is_online", a key getLoginConfig does not read.
	 */
	public void saveLoginConfig(LoginConfig loginConfig)
	{
        preferences.edit().putString("xmpp_host", loginConfig.getXmppHost()).commit();
        preferences.edit().putInt("xmpp_port", loginConfig.getXmppPort()).commit();
        preferences.edit().putString("xmpp_service_name", loginConfig.getXmppServiceName()).commit();
        preferences.edit().putString("username", loginConfig.getUsername()).commit();
        preferences.edit().putString("password", loginConfig.getPassword()).commit();        
        preferences.edit().putBoolean("isAutoLogin", loginConfig.isAutoLogin()).commit();
        
        preferences.edit().putBoolean("isNovisible", loginConfig.isNovisible()).commit();
        
        preferences.edit().putBoolean("isRemember", loginConfig.isRemember()).commit();
        preferences.edit().putBoolean("is_online", loginConfig.isOnline()).commit();
        preferences.edit().putBoolean("isFirstStart", loginConfig.isFirstStart()).commit();
        preferences.edit().putInt("sysid", loginConfig.getSysid()).commit();
        
        preferences.edit().putString("Gotye_Account",loginConfig.getGotye_account()).commit();
        
	}

	//判断当前是否联网，没有联网弹出对话框 
	public boolean validateInternet() 
	{
		// Returns true as soon as any network reports CONNECTED. With no connectivity manager, no
		// network info or no connected network, it opens the wireless-settings dialog and returns
		// false.
		boolean is = false;
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(
		Context.CONNECTIVITY_SERVICE);
		if (cwjManager == null) 
		{
			openWirelessSet();
		} 
		else 
		{
			NetworkInfo[]  info = cwjManager.getAllNetworkInfo();
			if (info != null) 
			{
				for (int i = 0; i < info.length; i++) 
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED) 
					{
						is = true;
						break;
					}
				}
			}
			if (!is)
			{
				openWirelessSet();
			}
		}
		return is;
	}

}
