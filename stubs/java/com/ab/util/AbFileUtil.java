// Plain stand-in for the outside AbAndroid utilities (com.ab.util), which no package registry serves.
// Written from the app's callers; only the members they call.
package com.ab.util;

import android.os.Environment;

import java.io.File;

public class AbFileUtil {
	private static final String IMAGE_DOWN_DIR = "download/cache_images";

	/** The picture folder on external storage, made if missing; null when storage is not mounted. */
	public static String getFullImageDownPathDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DOWN_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getPath();
	}
}
