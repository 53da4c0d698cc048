/*
 * Binds a favourited recording row. It shows the uploader's role icon, a "category：title" heading,
 * the nickname, the head image and a friendly-formatted favourite time.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class MyCollectionAdapter extends CommonAdapter<RecordAudioInfo> {
	
	public MyCollectionAdapter(Context mContext, List<RecordAudioInfo> mDatas) {
		super(mContext, R.layout.adapter_my_collection, mDatas);
	}

	@Override
	public void convert(ViewHolder holder, RecordAudioInfo info, int position) {
		
		ImageView img_user_state = holder.getView(R.id.img_user_state);
		// Identity 1, 2 and 3 choose the secret, voice and lover badges; other values leave the
		// image unset by this code.
		if(info.getIdentity() == 1) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
		} else if(info.getIdentity() == 2) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
		} else if(info.getIdentity() == 3) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
		}
		
		// Joins category and title with a full-width colon. For example, "Music" and "Night" give
		// "Music：Night".
		holder.setText(R.id.tv_title, info.getCategory() + "："  + info.getTitle());
		holder.setText(R.id.tv_name, info.getNickname());
		holder.setHeadImageUrl(R.id.img_head, info.getImage());
		// StringUtils.friendly_time2 turns the raw favourite time into display text.
		holder.setText(R.id.tv_time, StringUtils.friendly_time2(info.getFavorite_time()));
	}

}
