/*
 * Process-wide memory cache of processed bitmaps keyed by image url, capped at an eighth of the
 * maximum heap, measured in KB.
 */
package com.lorlevo.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 处理过的图片的内存缓存（按图片地址）
 */
public class BitmapCacheUtil {

	private static BitmapCacheUtil instance;

	private LruCache<String, Bitmap> cache;

	private BitmapCacheUtil() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in KB to match the cap: a 1000x1000 bitmap with 4000-byte rows counts
				// as 3906.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized BitmapCacheUtil getInstence() {
		if (instance == null) {
			instance = new BitmapCacheUtil();
		}
		return instance;
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public void addBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
