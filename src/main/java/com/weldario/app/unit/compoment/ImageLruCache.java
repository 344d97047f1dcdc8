/*
 * Wraps an LruCache of bitmaps capped at one eighth of the maximum heap, with each entry's size
 * measured in pixel bytes.
 */
package com.weldario.app.unit.compoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.weldario.mark.common.utils.CommLog;

public class ImageLruCache {

	private static String TAG = ImageLruCache.class.getSimpleName();

	public LruCache<String, Bitmap> mLruCache;

	private ImageLruCache() {}

	public ImageLruCache(Context ctx) {
		int maxImageCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(maxImageCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// For example, 100 rows of 400 bytes counts 40,000 toward the cap.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmapImage(String key) {
		Bitmap bitmap = mLruCache.get(key);
		if (bitmap != null) {
			CommLog.d(TAG, key);
		} else {
			bitmap = null;
		}
		return bitmap;
	}
}
