// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.sso;

import android.content.Context;

/** Holds the QQ app keys; signing in and sharing need no set-up in the stand-in. */
public class UMQQSsoHandler {
	public final String appId, appKey;

	public UMQQSsoHandler(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
	}
}
