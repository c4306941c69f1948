/* Stand-in for the chat SDK (see GotyeAPI): a chat account. */
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {
	private String nickname;

	public GotyeUser(String name) {
		this.name = name;
	}

	public GotyeUser(String name, String nickname) {
		this(name);
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}
}
