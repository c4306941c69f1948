/* Stand-in for the chat SDK (see GotyeAPI): one message from a sender to a receiver. */
package com.gotye.api;

/**
 * Holds one message's sender, receiver, type, text and extra bytes; the status starts unread, and
 * GotyeAPI.markOneMessageAsRead sets it.
 */
public class GotyeMessage {
	private final GotyeChatTarget sender;
	private final GotyeChatTarget receiver;
	private final GotyeMessageType type;
	private final String text;
	private final byte[] extraData;
	GotyeMessageStatus status = GotyeMessageStatus.GotyeMessageStatusUnread;

	public GotyeMessage(GotyeUser sender, GotyeUser receiver, GotyeMessageType type, String text, byte[] extraData) {
		this.sender = sender;
		this.receiver = receiver;
		this.type = type;
		this.text = text;
		this.extraData = extraData;
	}

	public GotyeChatTarget getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public GotyeMessageStatus getStatus() {
		return status;
	}
}
