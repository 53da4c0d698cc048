/*
 * Scales a bitmap by one uniform factor into a new filtered bitmap.
 */
package com.lorlevo.app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageOperation {

	/** 按比例 scale 缩放图片尺寸 */
	public static Bitmap imageoperation(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Example: scale 0.5 on a 400x300 bitmap gives 200x150.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
