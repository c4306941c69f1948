/* Stand-in for the chat SDK (see GotyeAPI): whether a received message was read. */
package com.gotye.api;

public enum GotyeMessageStatus {
	GotyeMessageStatusUnread, GotyeMessageStatusRead
}
