/*
 * Runs after a card image loads. Only when the member's seen_time is empty does it swap in a copy
 * scaled by 0.65; otherwise the loaded bitmap stays as shown. Scaled copies are cached by image
 * URI in BitmapCacheUtil, so each URI is scaled only once.
 */
package com.lorlevo.app.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.ImageOperation;
import com.lorlevo.app.util.StringUtils;

/**
 * 卡片照片：还没听过对方声音（seen_time 为空）时显示按 0.65 缩小的照片，按地址缓存
 */
class ImageLoadCallback implements GlideUtil.ImageLoadingListener {

	private final RadioAnnouncerInfo info;

	ImageLoadCallback(CardAdapter adapter, RadioAnnouncerInfo info) {
		this.info = info;
	}

	@Override
	public void onLoadingComplete(String imageUri, ImageView imageView, Bitmap bitmap) {
		if (StringUtils.isEmpty(info.getSeen_time())) {
			// The cache is checked before scaling, and a hit reuses the earlier copy instead of
			// scaling again.
			Bitmap scaled = BitmapCacheUtil.getInstence().getBitmap(imageUri);
			if (scaled == null) {
				scaled = ImageOperation.imageoperation(bitmap, 0.65f);
				BitmapCacheUtil.getInstence().addBitmap(imageUri, scaled);
			}
			imageView.setImageBitmap(scaled);
		}
	}
}
