/* Stand-in for the chat SDK (see GotyeAPI): a group notification; this stand-in sends none. */
package com.gotye.api;

public class GotyeNotify {
	private GotyeChatTarget from;
	private boolean read;

	public GotyeChatTarget getFrom() {
		return from;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
