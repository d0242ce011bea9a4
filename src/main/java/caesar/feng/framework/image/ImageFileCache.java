package caesar.feng.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * image file cache
 * 
 */
public class ImageFileCache {

	private static final String TAG = "ImageFileCache";
	private static final String CACHDIR = "ImageCache";
	/**
	 * getCacheDir()+"/ImageCache/". AddEatingRecordActivity reads pictures back from this folder
	 * under the same file names, so neither may change.
	 */
	private final String cacheDir;

	public ImageFileCache(Context context) {
		cacheDir = context.getCacheDir().toString() + "/" + CACHDIR + "/";
	}

	/**
	 * get image from file
	 * 
	 * @param url
	 * @return bitmap, or null when there is no readable file for the url
	 */
	public Bitmap getImage(final String url) {
		final String path = cacheDir + convertUrlToFileName(url);
		File file = new File(path);
		if (file.isFile()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (null == bmp) {
				// A file that does not decode is dropped, so the next call downloads it again.
				file.delete();
			} else {
				return bmp;
			}
		}
		return null;
	}

	/**
	 * save bitmap to file
	 * 
	 * @param bm
	 * @param url
	 */
	public void saveBitmap(Bitmap bm, String url) {
		if (null == bm) {
			return;
		}
		String filename = convertUrlToFileName(url);
		if ("".equals(filename)) {
			return;
		}
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, filename);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = filename.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bm.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, "saveBitmap failed: " + file, e);
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The file name is the url's last path segment, e.g. "http://host/upload/a.jpg" gives "a.jpg".
	 */
	private String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		if (strs.length == 0) {
			return "";
		}
		return strs[strs.length - 1];
	}
}
