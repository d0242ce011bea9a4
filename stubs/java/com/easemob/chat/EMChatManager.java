// Plain stand-in for the outside Easemob chat SDK (com.easemob), which no package registry serves.
// Written from the app's callers; only the members they call.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat client, kept in memory: one signed-in user and a conversation per (user, peer). The chat
 * service is not rebuilt, so any non-empty user and password sign in, and nobody answers.
 * Callbacks run synchronously on the calling thread.
 */
public class EMChatManager {
	public static final int ERROR_INVALID_USER = 202;
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void login(String user, String password, EMCallBack callBack) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			callBack.onError(ERROR_INVALID_USER, "invalid user or password");
			return;
		}
		currentUser = user;
		callBack.onSuccess();
	}

	public synchronized void logout(EMCallBack callBack) {
		currentUser = null;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The signed-in user's conversation with peer, made on first use. */
	public synchronized EMConversation getConversation(String peer) {
		String key = currentUser + "/" + peer;
		EMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new EMConversation(currentUser, peer);
			conversations.put(key, conversation);
		}
		return conversation;
	}
}
