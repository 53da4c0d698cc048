/*
 * A grid adapter for recorded programmes. It binds each RecordAudioInfo's cover image, title and
 * presenter nickname into the adapter_fm_grid row layout.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.GlideUtil;
import com.thevoicelover.app.R;

import java.util.ArrayList;

/**
 * 主播tab：最新节目的格子（封面、标题、主播名）
 */
public class FMAnchorGridAdapter extends CommonAdapter<RecordAudioInfo> {

	public FMAnchorGridAdapter(Context context, ArrayList<RecordAudioInfo> datas) {
		super(context, R.layout.adapter_fm_grid, datas);
	}

	@Override
	public void convert(ViewHolder holder, RecordAudioInfo item, int position) {
		// This load passes R.drawable.pic_bg to GlideUtil as well as the cover URL and target
		// view.
		GlideUtil.load(mContext, item.getImage(), holder.getView(R.id.img_cover), R.drawable.pic_bg);
		holder.setText(R.id.tv_title, item.getTitle());
		holder.setText(R.id.tv_name, item.getNickname());
	}
}
