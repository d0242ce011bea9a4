// Plain stand-in for the outside Umeng social SDK (com.umeng.socialize), which no package registry
// serves. Written from the app's callers; only the members they call.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
