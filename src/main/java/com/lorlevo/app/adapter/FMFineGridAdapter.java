/*
 * Binds each UserFineInfo to one adapter_fm_grid cell, filling a cover image, a title and a user
 * name. CommonAdapter calls convert once for each row, passing that row's ViewHolder.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.ArrayList;

/**
 * 精品电台的格子（主播头像或节目封面、节目标题、主播名）
 */
public class FMFineGridAdapter extends CommonAdapter<UserFineInfo> {

	public FMFineGridAdapter(Context context, ArrayList<UserFineInfo> datas) {
		super(context, R.layout.adapter_fm_grid, datas);
	}

	@Override
	public void convert(ViewHolder holder, UserFineInfo item, int position) {
		// The photo URL wins, and the thumbnail URL is used only when StringUtils reports the
		// photo URL empty, e.g. a null or "" photo gives the thumbnail.
		String url = StringUtils.isEmpty(item.getPhotoUrl()) ? item.getThumbnail_url() : item.getPhotoUrl();
		GlideUtil.load(mContext, url, holder.getView(R.id.img_cover), R.drawable.pic_bg);
		holder.setText(R.id.tv_title, item.getTitle());
		holder.setText(R.id.tv_name, item.getUser_name());
	}
}
