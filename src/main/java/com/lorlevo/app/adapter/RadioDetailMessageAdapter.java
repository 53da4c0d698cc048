/*
 * Binds a comment row under a radio detail: commenter role icon, nickname, comment text and a head
 * image. The placeholder image depends on the current user's gender.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class RadioDetailMessageAdapter extends CommonAdapter<CommentInfo> {
	
	public RadioDetailMessageAdapter(Context context, List<CommentInfo> mDatas) {
		super(context, R.layout.adapter_radio_detail_message, mDatas);
	}
	
	@Override
	public void convert(ViewHolder holder, CommentInfo info, int position) {
		ImageView img_msgHead = holder.getView(R.id.img_msgHead);
		ImageView img_user_state = holder.getView(R.id.img_user_state);
		// Identity is a String here, so it is compared with "1", "2" and "3" instead of ints;
		// other values set no icon.
		if(info.getIdentity().equals("1")) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
		} else if(info.getIdentity().equals("2")) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
		} else if(info.getIdentity().equals("3")) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
		}
		
		holder.setText(R.id.tv_msgUser, info.getNickname());
		holder.setText(R.id.tv_msgContent, info.getComment());
		
		String url = null;
		// Uses file, then file2, else null, so GlideUtil falls back to the placeholder.
		if (!StringUtils.isEmpty(info.getFile())) {
			url = info.getFile();
		} else if (!StringUtils.isEmpty(info.getFile2())) {
			url = info.getFile2();
		}
		
		// The placeholder follows the current user's gender: "M" selects answer_no_photo_m, and
		// any other value selects answer_no_photo_w.
		GlideUtil.load_c(mContext, url, img_msgHead, AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);
	}

}
