// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.bean;

public class SocializeConfig {
	private String sinaCallbackUrl;

	public void setSinaCallbackUrl(String url) {
		sinaCallbackUrl = url;
	}

	public String getSinaCallbackUrl() {
		return sinaCallbackUrl;
	}
}
