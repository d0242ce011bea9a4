// Plain stand-in for the outside AbAndroid utilities (com.ab.util), which no package registry serves.
// Written from the app's callers; only the members they call.
package com.ab.util;

public class AbStrUtil {
	/** True for null or a string of only blanks. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
