/*
 * Wraps Glide for the app's image loads. It offers plain loads, loads with a placeholder,
 * circle-cropped loads and avatar loads, plus a bitmap load that hands the decoded bitmap to a
 * listener. The avatar overloads pick a gendered default drawable from the logged-in user's gender
 * through isMale, which treats a missing user as male. Circle cropping is done by CircleTransform,
 * which crops the centred square and paints it through a circular shader.
 */
package com.lorlevo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lorlevo.app.AppContext;
import com.thevoicelover.app.R;

/**
 * 图片加载（Glide）
 */
public class GlideUtil {

	/** 图片加载完成的回调 */
	public interface ImageLoadingListener {
		void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage);
	}

	/** 加载本地资源图片 */
	public static void load(Context context, int resId, ImageView imageView) {
		Glide.with(context).load(resId).into(imageView);
	}

	/** 加载网络图片 */
	public static void load(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	/** 加载网络图片，加载中和失败时显示 placeholder */
	public static void load(Context context, String url, ImageView imageView, int placeholder) {
		// One drawable serves as both the placeholder and the error image, so a failed load looks
		// the same as one still pending.
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}

	/** 加载圆形图片 */
	public static void load_c(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).transform(new CircleTransform(context)).into(imageView);
	}

	/** 加载圆形图片，加载中和失败时显示 placeholder */
	public static void load_c(Context context, String url, ImageView imageView, int placeholder) {
		Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
				.transform(new CircleTransform(context)).into(imageView);
	}

	/**
	 * 加载圆形头像；isMine 为 true 时没有图片显示自己性别的默认头像
	 */
	public static void load_c(Context context, String url, ImageView imageView, boolean isMine) {
		// Only the user's own avatar gets a default drawable; any other circle load is made with
		// no placeholder or error image.
		if (isMine) {
			load_c(context, url, imageView, defaultHead());
		} else {
			load_c(context, url, imageView);
		}
	}

	/** 加载对方的圆形头像，没有图片时显示异性的默认头像（男用户看到女头像） */
	public static void load_head(Context context, String url, ImageView imageView) {
		// Picks the opposite drawable to defaultHead, so a male or unknown user sees
		// answer_no_photo_w and a female user sees answer_no_photo_m.
		load_c(context, url, imageView, isMale() ? R.drawable.answer_no_photo_w : R.drawable.answer_no_photo_m);
	}

	public static void loadWithCallback(Context context, String url, ImageView imageView,
			ImageLoadingListener listener) {
		loadWithCallback(context, url, imageView, 0, listener);
	}

	/**
	 * 以 Bitmap 加载图片并显示，然后把 Bitmap 交给 listener
	 */
	public static void loadWithCallback(Context context, final String url, final ImageView imageView,
			int placeholder, final ImageLoadingListener listener) {
		Glide.with(context).load(url).asBitmap().placeholder(placeholder).error(placeholder)
				.into(new BitmapImageViewTarget(imageView) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						// super shows the bitmap in the ImageView first, so the listener runs with
						// the image already displayed and receives the original url and view.
						super.onResourceReady(resource, glideAnimation);
						if (listener != null) {
							listener.onLoadingComplete(url, imageView, resource);
						}
					}
				});
	}

	/** 登录用户自己的默认头像 */
	private static int defaultHead() {
		return isMale() ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w;
	}

	private static boolean isMale() {
		// A null user counts as male, so with no user info defaultHead is answer_no_photo_m and
		// load_head shows answer_no_photo_w.
		return AppContext.getUserInfo() == null || "M".equals(AppContext.getUserInfo().getGender());
	}

	/** 圆形裁剪 */
	static class CircleTransform extends BitmapTransformation {

		CircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// Example: a 300x200 bitmap gives size 200, x 50 and y 0, which is the centred 200x200
			// square.
			int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
			int x = (toTransform.getWidth() - size) / 2;
			int y = (toTransform.getHeight() - size) / 2;
			Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
			// A pooled bitmap of the square's size is reused when the pool has one; otherwise a
			// new one is allocated.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			// The radius is half the side and the centre is in the middle, so the circle touches
			// all four edges of the square.
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide 3 uses this id in its cache key; a constant works because the transform takes
			// no parameters.
			return "GlideUtil.CircleTransform";
		}
	}
}
