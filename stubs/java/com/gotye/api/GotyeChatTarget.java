/*
 * Stand-in for the chat cloud's SDK (com.gotye.api, no registry serves it): a plain in-memory
 * chat service, only the members this app calls. A chat target is a user or a group.
 */
package com.gotye.api;

public class GotyeChatTarget {
	protected long id;
	protected String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
