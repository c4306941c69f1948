/* Stand-in for the chat SDK (see GotyeAPI): the callbacks a listener may override. */
package com.gotye.api;

import java.util.List;

public class GotyeDelegate {
	public void onLogin(int code, GotyeUser user) {
	}

	public void onLogout(int code) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onGetFriendList(int code, List<GotyeUser> friends) {
	}

	public void onAddBlocked(int code, GotyeUser user) {
	}

	public void onRemoveBlocked(int code, GotyeUser user) {
	}

	public void onJoinGroup(int code, GotyeGroup group) {
	}

	public void onNotifyStateChanged() {
	}

	public void onReceiveNotify(GotyeNotify notify) {
	}
}
