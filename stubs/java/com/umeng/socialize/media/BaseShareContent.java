// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** What the share contents of all platforms have in common. */
public abstract class BaseShareContent {
	private String title, content, targetUrl;
	private UMImage image;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public String getShareContent() {
		return content;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public UMImage getShareImage() {
		return image;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
