// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QQ, WEIXIN, WEIXIN_CIRCLE
}
