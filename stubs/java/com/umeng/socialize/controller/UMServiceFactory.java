// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	/** One service per descriptor, so every caller with the same descriptor shares it. */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
