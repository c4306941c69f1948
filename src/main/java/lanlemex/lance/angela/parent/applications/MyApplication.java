/*
 * Application subclass holding process-wide values: the instant-messaging AppKey in a static field
 * and the password-reset verification code in an instance field; startup hands off to
 * CrashApplication.
 */
package lanlemex.lance.angela.parent.applications;

import android.app.Application;
import android.content.Context;

/**
 * 应用程序类：保存即时通信的 AppKey 和找回密码的验证码，启动时打开错误报告。
 */
public class MyApplication extends Application {
	/** 未选择其它 AppKey 时使用的即时通信 AppKey */
	public static final String DEFAULT_APPKEY = "angela-parent";
	/**
	 * Static and mutable, so it keeps the default until loadSelectedKey runs and falls back to it
	 * whenever the process restarts.
	 */
	public static String APPKEY = DEFAULT_APPKEY;

	private String valicode;

	/**
	 * 读取选定的 AppKey（"angela_login_set" 中的 "appkey"）。
	 */
	public static void loadSelectedKey(Context context) {
		APPKEY = context.getSharedPreferences("angela_login_set", Context.MODE_PRIVATE)
				.getString("appkey", DEFAULT_APPKEY);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashApplication.getInstance(this).onCreate();
	}

	public String get_valicode() {
		return valicode;
	}

	public void set_valicode(String valicode) {
		this.valicode = valicode;
	}
}
