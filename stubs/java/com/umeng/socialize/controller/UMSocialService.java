// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.BaseShareContent;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in and share. The platforms' services are not rebuilt: the device's account on every
 * platform is one made-up name (setDeviceAccount, else the system property "umeng.account", else
 * "device-user"), and a platform's user id is derived from that name and the platform, so it stays
 * the same between runs. Callbacks run synchronously on the calling thread.
 */
public class UMSocialService {
	private static final String TAG = "UMSocialService";
	private static String deviceAccount;

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String shareContent;
	private SocializeEntity lastShare;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public static void setDeviceAccount(String account) {
		deviceAccount = account;
	}

	public static String getDeviceAccount() {
		return deviceAccount != null ? deviceAccount : System.getProperty("umeng.account", "device-user");
	}

	/** The device account's user id on a platform: digits for SINA, 32 hex digits for the others. */
	public static String accountId(SHARE_MEDIA platform) {
		if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			platform = SHARE_MEDIA.WEIXIN;
		}
		UUID uuid = UUID.nameUUIDFromBytes((getDeviceAccount() + "/" + platform).getBytes(Charset.forName("UTF-8")));
		if (platform == SHARE_MEDIA.SINA) {
			return String.valueOf(1000000000L + Math.abs(uuid.getMostSignificantBits() % 9000000000L));
		}
		return uuid.toString().replace("-", "").toUpperCase();
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString(platform == SHARE_MEDIA.SINA ? "uid" : "openid", accountId(platform));
		Log.i(TAG, descriptor + " signed in on " + platform + " as " + getDeviceAccount());
		listener.onComplete(value, platform);
	}

	/** The text shared on platforms that have no share content of their own. */
	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setShareMedia(BaseShareContent content) {
		media.put(content.getTargetPlatform(), content);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		BaseShareContent content = media.get(platform);
		SocializeEntity entity = content == null ? new SocializeEntity(platform, null, shareContent, null)
				: new SocializeEntity(platform, content.getTitle(), content.getShareContent(), content.getTargetUrl());
		lastShare = entity;
		Log.i(TAG, descriptor + " posted to " + entity);
		listener.onComplete(platform, 200, entity);
	}

	/** What the last postShare posted, or null. */
	public SocializeEntity getLastShare() {
		return lastShare;
	}
}
