/* Stand-in for the chat SDK (see GotyeAPI): a chat group. */
package com.gotye.api;

public class GotyeGroup extends GotyeChatTarget {
	public long getGroupID() {
		return id;
	}
}
