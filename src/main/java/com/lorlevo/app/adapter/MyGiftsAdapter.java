/*
 * Binds a received-gift row: coin amount, sender identity and nickname, time, head image and a
 * chat button. The button's style follows the sender's msg_charge flag.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lorlevo.app.bean.GiftInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class MyGiftsAdapter extends CommonAdapter<GiftInfo> {
	
	public MyGiftsAdapter(Context mContext, List<GiftInfo> mDatas) {
		super(mContext, R.layout.adapter_my_gifts, mDatas);
	}

	@Override
	public void convert(ViewHolder holder, final GiftInfo info, int position) {
		
		// Built as text_rece, then the chat_point value, then text_coin.
		holder.setText(R.id.tv_title, getString(R.string.text_rece) + info.getChat_point()+getString(R.string.text_coin));
		holder.setText(R.id.tv_name, info.getIdentity() + "：" + info.getNickname());
		// Builds a minimal announcer holding only userid, nickname and file, because
		// ChatButtonClickUtil takes a RadioAnnouncerInfo rather than a GiftInfo.
		RadioAnnouncerInfo rInfo = new RadioAnnouncerInfo();
		rInfo.setUserid(info.getUserid());
		rInfo.setNickname(info.getNickname());
		rInfo.setFile(info.getFile());
		holder.getView(R.id.btn_chat, position, new ChatButtonClickUtil(mContext, rInfo));
		holder.setText(R.id.tv_time, info.getAdd_time());
		
		String url = null;
		// Head image URL prefers file and falls back to file2, else null.
		if(!StringUtils.isEmpty(info.getFile())) {
			url = info.getFile();
		} else if (!StringUtils.isEmpty(info.getFile2())) {
			url = info.getFile2();
		}
		holder.setHeadImageUrl(R.id.img_head, url);
		
		//设置聊天按钮样式
		if(!TextUtils.isEmpty(info.getMsg_charge()) && info.getMsg_charge().equals("Y")) {
			holder.setImageResource(R.id.btn_chat, R.drawable.enjoy_chat_pay);
		} else {
			holder.setImageResource(R.id.btn_chat, R.drawable.enjoy_chat_d);
		}
	}

}
