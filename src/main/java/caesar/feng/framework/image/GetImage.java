/*
 * Gets bitmaps by URL from a memory cache, then a file cache, and falls back to a download on a
 * pool of three threads. The download result comes back through a Handler to the thread that
 * started it. setImageToView ties these steps together. On a cache hit it sets the view at once.
 * On a miss it keeps a soft reference to the view under the URL and starts a download, whose
 * callback fills both caches and then sets the view. Both caches are created only by getCachImage,
 * so getHttpImage's handler expects that call to have run first.
 */
package caesar.feng.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetImage {

	/**
	 * Shared by all callers and created together with fileCache on the first getCachImage call.
	 */
	private static ImageMemoryCache memoryCache;
	private static ImageFileCache fileCache;
	/**
	 * Holds one entry per URL, so a second view asking for the same URL before the download ends
	 * replaces the first view.
	 */
	private static HashMap<String, SoftReference<ImageView>> viewCach;
	private static ExecutorService executor;
	private static final int THREAD_SIZE = 3;

	private static void initCache(Context context) {
		fileCache = new ImageFileCache(context);
		memoryCache = new ImageMemoryCache();
	}

	public static Bitmap getCachImage(final String url, Context context) {
		if (null == url) {
			return null;
		}
		// Creation depends only on memoryCache being null, so only the first call's context is
		// used.
		if (null == memoryCache) {
			initCache(context);
		}
		Bitmap bm = memoryCache.getBitmapFromCache(url);
		if (null == bm) {
			// A file hit is copied into memory so the next lookup skips the disk.
			bm = fileCache.getImage(url);
			if (null != bm) {
				memoryCache.addBitmapToCache(url, bm);
			}
		}
		return bm;
	}

	/**
	 * get image from http
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getHttpImage(final String url, final GetHttpImageCallBack callback) {
		if (null == url) {
			return;
		}
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, and handleMessage runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bm = (Bitmap) msg.obj;
				if (null != bm) {
					fileCache.saveBitmap(bm, url);
					memoryCache.addBitmapToCache(url, bm);
				}
				// The callback runs even when bm is null, so the caller also learns about a failed
				// download.
				callback.onCallBack(url, bm);
			}
		};
		// The pool is created once; with more than three downloads pending, the extra ones queue.
		if (null == executor) {
			executor = Executors.newFixedThreadPool(THREAD_SIZE);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageGetFromHttp.downloadBitmap(url);

				Message msg = handler.obtainMessage();
				msg.obj = bitmap;
				msg.sendToTarget();
			}
		});
	}

	public static void setImageToView(final String url, final ImageView view, Context context) {
		if (null == url) {
			return;
		}
		Bitmap bm = getCachImage(url, context);
		if (null != bm) {
			view.setImageBitmap(bm);
		} else {
			if (null == viewCach) {
				viewCach = new HashMap<String, SoftReference<ImageView>>();
			}
			// A soft reference lets the view be reclaimed under memory pressure while the download
			// is pending.
			viewCach.put(url, new SoftReference<ImageView>(view));
			getHttpImage(url, new GetHttpImageCallBack() {
				@Override
				public void onCallBack(String url, Bitmap bm) {
					if (null != bm) {
						SoftReference<ImageView> ref = viewCach.get(url);
						if (null != ref) {
							ImageView imageview = ref.get();
							if (null != imageview) {
								imageview.setImageBitmap(bm);
							}
						}
					}
					// The entry is removed whether or not the download succeeded.
					viewCach.remove(url);
				}
			});
		}
	}

	public interface GetHttpImageCallBack {
		/**
		 * 
		 * @param url
		 *            : http url
		 * @param bm
		 *            : bitmap
		 */
		public void onCallBack(String url, Bitmap bm);
	}
}
