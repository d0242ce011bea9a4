/*
 * Keeps up to fifteen bitmaps in memory by URL, each held through a SoftReference so the garbage
 * collector can reclaim it, and evicts the least recently used entry. Reads and writes lock on the
 * map. The map is static, so each new instance replaces the map for all instances.
 */
package caesar.feng.framework.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * lru memory
 * 
 */
public class ImageMemoryCache {

	private static final int SOFT_CACHE_SIZE = 15;
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	public ImageMemoryCache() {
		// Access order true makes get and put move an entry to the tail, so adding a sixteenth
		// entry drops the head, the one used longest ago.
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {

			private static final long serialVersionUID = 5383783642558573478L;

			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if (size() > SOFT_CACHE_SIZE) {
					return true;
				}
				return false;
			}
		};
	}

	/** 
	 * get bitmap from memory
	 *
	 * @param url 
	 * @return 
	 */
	public Bitmap getBitmapFromCache(String url) {
		synchronized (mSoftCache) {
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (null != bitmapReference) {
				Bitmap bitmap = bitmapReference.get();
				// The collector has cleared the bitmap, so the stale entry is dropped and the call
				// reports a miss.
				if (null == bitmap) {
					mSoftCache.remove(url);
				} else {
					return bitmap;
				}
			}
		}
		return null;
	}

	/**
	 * add bitmap to memory
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (null != bitmap) {
			synchronized (mSoftCache) {
				mSoftCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
	}

	/**
	 * clear memory
	 */
	public void clearCache() {
		mSoftCache.clear();
	}

}
