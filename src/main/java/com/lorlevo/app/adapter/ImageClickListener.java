/*
 * Opens ShowBigImage from the adapter's activity, passing the whole image list and the starting
 * index.
 */
package com.lorlevo.app.adapter;

import android.content.Intent;
import android.view.View;

import com.lorlevo.app.R;
import com.lorlevo.app.activity.ShowBigImage;

import java.util.ArrayList;

/**
 * 点OP的照片：大图浏览其全部照片，从点中的那张开始
 */
public class ImageClickListener implements View.OnClickListener {
	private final OnlineOPInfoAdapter adapter;
	private final ArrayList images;

	public ImageClickListener(OnlineOPInfoAdapter adapter, ArrayList images) {
		this.adapter = adapter;
		this.images = images;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity, ShowBigImage.class);
		intent.putExtra("NEWS_LIST", images);
		// The start index is the clicked view's tag under other_image_tag, so that tag must be set
		// on the view before it can be clicked.
		intent.putExtra("INDEX", (Integer) v.getTag(R.id.other_image_tag));
		adapter.activity.startActivity(intent);
	}
}
