/*
 * A grid adapter over the PasteImageList.PasteImageId drawable array. The count, the items and the
 * rows all index that array, and each row is an ImageView showing one drawable.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlevo.app.util.PasteImageList;
import com.lorlevo.app.util.TDevice;

/**
 * 聊天礼物（贴图）表格：PasteImageList 中的16张贴图
 */
public class ExpressionAdapter extends BaseAdapter {

	private Context mContext;

	public ExpressionAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PasteImageList.PasteImageId.length;
	}

	@Override
	public Object getItem(int position) {
		return PasteImageList.PasteImageId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to ImageView, which holds because this adapter creates
		// only ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Only newly created views get the layout: full cell width and 64 dp high, converted
			// to pixels by TDevice.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					TDevice.dpToPixel(64)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(PasteImageList.PasteImageId[position]);
		return imageView;
	}
}
