// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.bean;

/** What one share posted: the platform, title, text and link. */
public class SocializeEntity {
	public final SHARE_MEDIA platform;
	public final String title, text, targetUrl;

	public SocializeEntity(SHARE_MEDIA platform, String title, String text, String targetUrl) {
		this.platform = platform;
		this.title = title;
		this.text = text;
		this.targetUrl = targetUrl;
	}

	@Override
	public String toString() {
		return platform + " title=" + title + " text=" + text + " url=" + targetUrl;
	}
}
