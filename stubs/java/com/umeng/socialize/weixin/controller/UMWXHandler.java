// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

/** Holds the WeChat app keys; signing in and sharing need no set-up in the stand-in. */
public class UMWXHandler {
	public final String appId, appSecret;
	private boolean toCircle, refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}

	public void addToSocialSDK() {
	}
}
