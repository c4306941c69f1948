/*
 * Plain holder for login settings: server host, port and service name, user name and password,
 * flags for auto-login, invisibility, remembering, online state and first start, a numeric sysid
 * and the Gotye account. Each field has a getter and a setter except online, which has only a
 * getter.
 */
package lanlemex.lance.angela.parent.model;

/**
 * 登录配置：BaseActivity 从 "angela_login_set" 读出并保存的登录信息。
 */
public class LoginConfig {
	/**
	 * Fields start at Java defaults: null strings, 0 and false.
	 */
	private String xmppHost;
	private int xmppPort;
	private String xmppServiceName;
	/**
	 * The tests log in with a mobile number as this user name.
	 */
	private String username;
	private String password;
	private boolean autoLogin;
	private boolean novisible;
	private boolean remember;
	private boolean online;
	private boolean firstStart;
	private int sysid;
	/**
	 * The login screen stores this value under the Gotye_Account key, as the tests check.
	 */
	private String gotye_account;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isNovisible() {
		return novisible;
	}

	public void setNovisible(boolean novisible) {
		this.novisible = novisible;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	public int getSysid() {
		return sysid;
	}

	public void setSysid(int sysid) {
		this.sysid = sysid;
	}

	public String getGotye_account() {
		return gotye_account;
	}

	public void setGotye_account(String gotye_account) {
		this.gotye_account = gotye_account;
	}
}
