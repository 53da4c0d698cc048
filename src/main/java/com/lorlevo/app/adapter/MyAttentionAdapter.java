/*
 * Binds a followed announcer row: role icon, nickname, age, region name, follow time and a head
 * image. The image is loaded through GlideUtil.load_c from file, or from file2 when file is empty.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class MyAttentionAdapter extends CommonAdapter<RadioAnnouncerInfo> {
	
	public MyAttentionAdapter(Context mContext, List<RadioAnnouncerInfo> mDatas) {
		super(mContext, R.layout.adapter_my_attention, mDatas);
		
	}

	@Override
	public void convert(ViewHolder holder, RadioAnnouncerInfo info, int position) {
		
		ImageView img_head = holder.getView(R.id.img_head);
		ImageView img_user_state = holder.getView(R.id.img_user_state);
		// Identity 1, 2 and 3 map to the secret, voice and lover icons; any other value sets no
		// icon here.
		if(info.getIdentity() == 1) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
		} else if(info.getIdentity() == 2) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
		} else if(info.getIdentity() == 3) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
		}
		
		holder.setText(R.id.tv_name, info.getNickname());
		// Age comes from a "year-month-day" string (for example "1990-5-3") passed to
		// StringUtils.getAge, followed by the text_age_unit suffix.
		holder.setText(R.id.tv_age, StringUtils.getAge(info.getBirth_year()+"-"+info.getBirth_month()+"-"+info.getBirth_day())+getString(R.string.text_age_unit));
		String country;
		// The zh_cn name wins when it is non-empty; otherwise zh_tw is used as it is.
		if(!StringUtils.isEmpty(info.getZh_cn())) {
			country = info.getZh_cn();
		} else {
			country = info.getZh_tw();
		}
		holder.setText(R.id.tv_city, ""+country);
		holder.setText(R.id.tv_time, info.getFavorite_time());
		
		String url = null;
		// Uses the first non-empty of file and file2; if neither is set, url stays null.
		if(!StringUtils.isEmpty(info.getFile())) {
			url = info.getFile();
		} else if (!StringUtils.isEmpty(info.getFile2())) {
			url = info.getFile2();
		}
		
		GlideUtil.load_c(mContext, url, img_head);
	}

}
