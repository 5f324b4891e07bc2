package com.fennetia.pixall_free.datalayer;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide bitmap cache keyed by URI, holding at most HARD_CACHE_CAPACITY entries.
 */
public class MemoryPool {

	// Hard cache with a maximum capacity
	private static int HARD_CACHE_CAPACITY = 100;
	/**
	 * Access order (third argument true) keeps the least recently read entry eldest, so it is the
	 * one evicted.
	 */
	private static HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				Bitmap b = eldest.getValue();
				synchronized (sHardBitmapCache) {
					if (b != null && !b.isRecycled()) {

						// The evicted bitmap is not recycled, since a view may still show it; the
						// collector frees it once unused.
						return true;
					} else
						sHardBitmapCache.remove(eldest.getKey());

				}
			}
			return false;
		}
	};

	private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	private static MemoryPool _instance;

	public static synchronized MemoryPool getInstance() {
		if (_instance == null) {
			_instance = new MemoryPool();

		}
		return _instance;
	}

	public Bitmap get(String uri) {
		return getBitmapFromCache(uri);
	}

	public void put(String uri, Bitmap bitmap) {
		addBitmapToCache(uri, bitmap);
	}

	/**
	 * Read on every eviction check. A smaller size drops the eldest entries at once, without
	 * recycling them, since a view may still show them. The map's initial capacity stays as
	 * created.
	 */
	public static void setPoolSize(int size) {
		HARD_CACHE_CAPACITY = size;
		synchronized (sHardBitmapCache) {
			Iterator<Bitmap> eldest = sHardBitmapCache.values().iterator();
			while (sHardBitmapCache.size() > HARD_CACHE_CAPACITY) {
				eldest.next();
				eldest.remove();
			}
		}
	}

	private void addBitmapToCache(String uri, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(uri, bitmap);
			}
		}
	}

	private Bitmap getBitmapFromCache(String uri) {
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(uri);
			if (bitmap != null && !bitmap.isRecycled()) {
				// Bitmap found in hard cache
				// Move element to first position, so that it is removed last
				sHardBitmapCache.remove(uri);
				sHardBitmapCache.put(uri, bitmap);
				return bitmap;
			} else
				sHardBitmapCache.remove(uri);
		}

		return null;
	}
}
