// Plain stand-in for the outside Easemob chat SDK (com.easemob), which no package registry serves.
// Written from the app's callers; only the members they call.
package com.easemob.chat;

/** A sent text message. */
public class EMMessage {
	private final String from, to, text;
	private final long msgTime;

	EMMessage(String from, String to, String text, long msgTime) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
