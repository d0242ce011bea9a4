package com.easemob.helpdeskdemo.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmevan.daosheng.model.domain.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the customer-service chat session: the chat id and password (saved in SharedPreferences
 * "hxsdk"), the contact list (in memory) and logging out of the chat client.
 */
public class MyHXSDKHelper {

	private static final String PREFS = "hxsdk";
	private static final String KEY_ID = "hxid";
	private static final String KEY_PASSWORD = "password";

	private Context appContext;
	private EMChatManager chatManager;
	private Map<String, User> contactList;
	private String hxId;
	private String password;

	/** Starts the chat client and reads the saved chat id and password. Call once, at start-up. */
	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		chatManager = EMChatManager.getInstance();
		SharedPreferences prefs = prefs();
		hxId = prefs.getString(KEY_ID, null);
		password = prefs.getString(KEY_PASSWORD, null);
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public synchronized String getHXId() {
		return hxId;
	}

	public synchronized void setHXId(String hxId) {
		this.hxId = hxId;
		prefs().edit().putString(KEY_ID, hxId).commit();
	}

	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(String password) {
		this.password = password;
		prefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	/** Logs out of the chat client; on success forgets the password and the contacts. */
	public void logout(final EMCallBack callBack) {
		chatManager.logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				setPassword(null);
				setContactList(null);
				if (callBack != null) {
					callBack.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callBack != null) {
					callBack.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callBack != null) {
					callBack.onProgress(progress, status);
				}
			}
		});
	}
}
