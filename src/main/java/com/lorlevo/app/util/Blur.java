/*
 * Cheap blur: shrink each side to 1/16 with filtering, then scale back up, so an 800x600 image
 * passes through 50x37. Math.max keeps tiny images at least 1 pixel wide and high.
 */
package com.lorlevo.app.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 模糊图片：缩小到 1/16 再用双线性过滤放大回原尺寸
 */
public class Blur {

	public static Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth(), height = source.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / 16), Math.max(1, height / 16), true);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}
}
