// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.WEIXIN;
	}
}
