// Plain stand-in for the outside Easemob chat SDK (com.easemob), which no package registry serves.
// Written from the app's callers; only the members they call.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages a user sent to one peer, oldest first. */
public class EMConversation {
	private final String user, peer;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String user, String peer) {
		this.user = user;
		this.peer = peer;
	}

	public String getUserName() {
		return peer;
	}

	public synchronized EMMessage sendMessage(String text) {
		EMMessage message = new EMMessage(user, peer, text, System.currentTimeMillis());
		messages.add(message);
		return message;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
