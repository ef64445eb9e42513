/*
 * In-memory Bitmap cache keyed by string; sizeOf counts bytes, so the maxSize passed in is a byte
 * budget.
 */
package com.sohu.lib.net.cache;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.sohu.lib.net.util.HttpLog;

public class ImageLruCache extends LruCache<String, Bitmap> {
	
	public ImageLruCache(int maxSize) {
		
		super(maxSize);
	}

	public void clearCache() {

		HttpLog.debug("Clear mem cache");
		evictAll();
	}

	public Bitmap getBitmap(String key) {

		HttpLog.debug("Retrieved item from Mem Cache");
		return this.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {

		HttpLog.debug("Added item to Mem Cache");
		this.put(key, bitmap);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {

		// Uses the most precise byte count the API level offers: allocation size from KitKat, byte
		// count from Honeycomb MR1, and otherwise row bytes times height, e.g. 400 × 50 = 20,000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			return value.getAllocationByteCount();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

			return value.getByteCount();
		}

		return value.getRowBytes() * value.getHeight();
	}
}
