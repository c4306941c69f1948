/*
 * Stand-in for the chat cloud's SDK (com.gotye.api, no registry serves it): a plain chat service
 * kept in memory, with only the members this app calls. Callbacks reach the listeners on the main
 * thread. A run or a test plays the chat server through the static methods at the bottom:
 * deliver a message to an account, give an account its friends, force a logout.
 */
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GotyeAPI {
	public static final int CODE_OK = 0;
	public static final int CODE_NOT_INITED = 1;
	public static final int CODE_INVALID_ARGUMENT = 2;

	private static GotyeAPI instance;

	private final List<GotyeDelegate> listeners = new ArrayList<GotyeDelegate>();
	private final Map<String, List<GotyeMessage>> inbox = new HashMap<String, List<GotyeMessage>>();
	private final Map<String, List<GotyeUser>> friends = new HashMap<String, List<GotyeUser>>();
	private final Map<String, String> nicknames = new HashMap<String, String>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private String appKey;
	private GotyeUser loginUser;

	public static synchronized GotyeAPI getInstance() {
		if (instance == null) {
			instance = new GotyeAPI();
		}
		return instance;
	}

	public int init(Context context, String appKey) {
		if (appKey == null || appKey.length() == 0) {
			return CODE_INVALID_ARGUMENT;
		}
		this.appKey = appKey;
		return CODE_OK;
	}

	public void initIflySpeechRecognition() {
	}

	public void beginReceiveOfflineMessage() {
	}

	public synchronized void addListener(GotyeDelegate listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(GotyeDelegate listener) {
		listeners.remove(listener);
	}

	/** Logs in at once; onLogin follows on the main thread. */
	public int login(String name, String password) {
		if (appKey == null) {
			return CODE_NOT_INITED;
		}
		if (name == null || name.length() == 0) {
			return CODE_INVALID_ARGUMENT;
		}
		final GotyeUser user = getUserDetail(new GotyeUser(name), false);
		loginUser = user;
		post(new Call() {
			public void on(GotyeDelegate d) {
				d.onLogin(CODE_OK, user);
			}
		});
		return CODE_OK;
	}

	public int logout() {
		return logout(CODE_OK);
	}

	/** 1 while an account is logged in, 0 otherwise. */
	public int isOnline() {
		return loginUser == null ? 0 : 1;
	}

	public GotyeUser getLoginUser() {
		return loginUser;
	}

	public GotyeUser getUserDetail(GotyeChatTarget target, boolean forceRequest) {
		return new GotyeUser(target.getName(), nicknames.get(target.getName()));
	}

	/** The logged-in account's messages from that sender, oldest first. */
	public synchronized List<GotyeMessage> getMessageList(GotyeUser sender, boolean more) {
		List<GotyeMessage> list = new ArrayList<GotyeMessage>();
		if (loginUser != null) {
			for (GotyeMessage m : messagesOf(loginUser.getName())) {
				if (m.getSender().getName().equals(sender.getName())) {
					list.add(m);
				}
			}
		}
		return list;
	}

	public void markOneMessageAsRead(GotyeMessage message, boolean read) {
		message.status = read ? GotyeMessageStatus.GotyeMessageStatusRead : GotyeMessageStatus.GotyeMessageStatusUnread;
	}

	public List<GotyeNotify> getNotifyList() {
		return new ArrayList<GotyeNotify>();
	}

	/** Answers with onGetFriendList on the main thread. */
	public int reqFriendList() {
		if (loginUser == null) {
			return CODE_NOT_INITED;
		}
		final List<GotyeUser> list = new ArrayList<GotyeUser>(friendsOf(loginUser.getName()));
		post(new Call() {
			public void on(GotyeDelegate d) {
				d.onGetFriendList(CODE_OK, list);
			}
		});
		return CODE_OK;
	}

	private synchronized List<GotyeMessage> messagesOf(String account) {
		return listOf(inbox, account);
	}

	private synchronized List<GotyeUser> friendsOf(String account) {
		return listOf(friends, account);
	}

	/** The account's list in the map, made empty on first use. */
	private static <T> List<T> listOf(Map<String, List<T>> map, String account) {
		List<T> list = map.get(account);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(account, list);
		}
		return list;
	}

	private int logout(final int code) {
		if (loginUser == null) {
			return CODE_NOT_INITED;
		}
		loginUser = null;
		post(new Call() {
			public void on(GotyeDelegate d) {
				d.onLogout(code);
			}
		});
		return CODE_OK;
	}

	private interface Call {
		void on(GotyeDelegate d);
	}

	private void post(final Call call) {
		main.post(new Runnable() {
			public void run() {
				List<GotyeDelegate> copy;
				synchronized (GotyeAPI.this) {
					copy = new ArrayList<GotyeDelegate>(listeners);
				}
				for (GotyeDelegate d : copy) {
					call.on(d);
				}
			}
		});
	}

	// The chat server's side, for a run or a test.

	/** A message reaches the account: kept unread, and handed to the listeners when it is online. */
	public static GotyeMessage deliver(String from, String to, GotyeMessageType type, String text, String extraData) {
		final GotyeAPI api = getInstance();
		final GotyeMessage message = new GotyeMessage(new GotyeUser(from), new GotyeUser(to), type, text,
				extraData == null ? null : extraData.getBytes());
		api.messagesOf(to).add(message);
		if (api.loginUser != null && api.loginUser.getName().equals(to)) {
			api.post(new Call() {
				public void on(GotyeDelegate d) {
					d.onReceiveMessage(message);
				}
			});
		}
		return message;
	}

	/** Gives the account a friend, with an optional nickname; false when they are friends already. */
	public static synchronized boolean addFriend(String account, String friend, String nickname) {
		GotyeAPI api = getInstance();
		List<GotyeUser> list = api.friendsOf(account);
		for (GotyeUser u : list) {
			if (u.getName().equals(friend)) {
				return false;
			}
		}
		api.nicknames.put(friend, nickname);
		list.add(new GotyeUser(friend, nickname));
		return true;
	}

	/** Ends the session with a logout code, e.g. 600 when the account logged in elsewhere. */
	public static void forceLogout(int code) {
		getInstance().logout(code);
	}

	/** Forgets every account, message and listener. */
	public static synchronized void reset() {
		instance = null;
	}
}
