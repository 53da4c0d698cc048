/*
 * Binds each radio announcer row: nickname, age, slogan, role icon, online dot and avatar, plus
 * call, chat and listen buttons. convert() decides the call button in two passes: first from SIP
 * registration and the online, operating and connection flags, then from identity and allow_talk,
 * which can still disable it. Row taps and listen-button taps reach this adapter's onClick, which
 * reads the row position from the view's tag. Avatars load through GlideUtil. A callback may then
 * swap in a scaled copy, kept in BitmapCacheUtil under the image URI.
 */
package com.lorlevo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.ImageOperation;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * 电台主播主界面
 */
public class MainListAdapter extends CommonAdapter<RadioAnnouncerInfo> {
	private String[] online_state;
	
	public MainListAdapter(Context context, List<RadioAnnouncerInfo> mDatas) {
		super(context,R.layout.adapter_mainlist, mDatas);
		// Loads the online_state string array from resources once, when the adapter is built.
		this.online_state = mContext.getResources().getStringArray(R.array.online_state);
		
	}
	@Override
	public void convert(ViewHolder holder, final RadioAnnouncerInfo info, int position) {
		// Registers this adapter as the click listener for the whole row, together with its
		// position; onClick handles it under the R.id.layout case.
		holder.getView(R.id.layout, position, this);
		ImageView img_photo = holder.getView(R.id.img_photo);
		ImageButton btn_sbtCall = holder.getView(R.id.btn_sbtCall);//免费再拨
		// Each row gets its own ChatButtonClickUtil bound to this row's info, so the chat button
		// doesn't go through onClick.
		ImageButton btn_tradio = holder.getView(R.id.btn_tradio, position, new ChatButtonClickUtil(mContext, info));//发送消息
		ImageButton btn_listenme = holder.getView(R.id.btn_listenme, position, this);
		ImageView img_state = holder.getView(R.id.img_state);
		ImageView img_user_state = holder.getView(R.id.img_user_state);
		
		// Re-enabled on every bind because recycled rows may have been disabled by an earlier
		// item; the checks below disable it again as needed.
		btn_sbtCall.setEnabled(true);
		btn_sbtCall.setOnClickListener(new CallPhoneButtonClickUtil((Activity) mContext, info));
		
		// A msg_charge of exactly "Y" selects the paid-chat icon; null, empty or any other value
		// selects the normal one.
		if(!TextUtils.isEmpty(info.getMsg_charge()) && info.getMsg_charge().equals("Y")) {
			btn_tradio.setImageResource(R.drawable.per_chat_charge_list);
		} else {
			btn_tradio.setImageResource(R.drawable.per_chat_list);
		}
		
		holder.setText(R.id.tn_nick, info.getNickname());//昵称
		// Builds a "year-month-day" string for StringUtils.getAge. For example, 1990, 5 and 3 give
		// "1990-5-3", and the text_age_unit string is appended to the result.
		holder.setText(R.id.tn_age, StringUtils.getAge(info.getBirth_year()+"-"+info.getBirth_month()+"-"+info.getBirth_day())+getString(R.string.text_age_unit));
		// Only null hides the slogan; INVISIBLE keeps its space in the layout. An empty slogan is
		// still shown as visible.
		if (null != info.getSlogan()) {
			holder.setViewVisiable(R.id.tn_desc, View.VISIBLE);
			holder.setText(R.id.tn_desc, info.getSlogan());//宣传语
		} else {
			holder.setViewVisiable(R.id.tn_desc, View.INVISIBLE);
		}
		
		//根据网络状态设置按钮的显示
		if (!PortSipSdkHelper.isRegisterSuccess()) {
			btn_sbtCall.setImageResource(R.drawable.sbtcall_off_list);
			btn_sbtCall.setEnabled(false);
		} else {
			if(info.getOnline().equals("Y")) {
				// The free-call icon applies only to an online announcer with opStat "Y" and
				// connectStat "N". talk_charge "Y" picks the paid variant.
				if(null != info.getOpStat() && info.getOpStat().equals("Y") && null != info.getConnectStat() && info.getConnectStat().equals("N")) {
					if(!TextUtils.isEmpty(info.getTalk_charge()) && info.getTalk_charge().equals("Y")) {
						btn_sbtCall.setImageResource(R.drawable.icon_sbtcall_charge_list);
					} else {
						btn_sbtCall.setImageResource(R.drawable.icon_sbtcall_d_list);
					}
					// Non-identity-3 announcers lose the call button even in the available state.
					if(info.getIdentity() != 3) {
						btn_sbtCall.setImageResource(R.drawable.sbtcall_off_list);
						btn_sbtCall.setEnabled(false);
					}
				} else if(null != info.getOpStat() && info.getOpStat().equals("Y") && null != info.getConnectStat() && info.getConnectStat().equals("Y")) {
					btn_sbtCall.setImageResource(R.drawable.sbtcall_off_list);
					btn_sbtCall.setEnabled(false);
				} else {
					btn_sbtCall.setImageResource(R.drawable.sbtcall_off_list);
					btn_sbtCall.setEnabled(false);
				}
			} else {
				btn_sbtCall.setImageResource(R.drawable.sbtcall_off_list);
				btn_sbtCall.setEnabled(false);
			}
		}
		
		if(info.getIdentity() == 1) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
		} else if(info.getIdentity() == 2) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
		} else if(info.getIdentity() == 3) {
			img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
		}
		
		// Dot colour: gray when offline, pink when online and connectStat is "Y", yellow when
		// online otherwise (including a null connectStat).
		if(info.getOnline().equals("Y")){
			if(null != info.getConnectStat() && info.getConnectStat().equals("Y")) {
				img_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_statuspink_point));//粉色
			} else {
				img_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_statusyellow_point));//黄色
			}
		} else {
			img_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_statusgray_point));//灰色
		}
		
		// Final gate that overrides every earlier branch: calling needs identity 3 and allow_talk
		// exactly "1".
		if(info.getIdentity() != 3 || StringUtils.isEmpty(info.getAllow_talk()) || !info.getAllow_talk().equals("1")) {
			btn_sbtCall.setImageResource(R.drawable.sbtcall_off_list);
			btn_sbtCall.setEnabled(false);
		}
		
		//判断播放按钮的状态
		if(!StringUtils.isEmpty(info.getVoice())){
			btn_listenme.setImageResource(R.drawable.icon_listenme_d_list);
			btn_listenme.setEnabled(true);
		}else {
			btn_listenme.setImageResource(R.drawable.sbtlistenme_off_list);
			btn_listenme.setEnabled(false);
		}
		
		// Prefers file, then file2; if both are empty, a null URL goes to GlideUtil.
		String url = null;
		if (!StringUtils.isEmpty(info.getFile())) {
			url = info.getFile();
		} else if (!StringUtils.isEmpty(info.getFile2())) {
			url = info.getFile2();
		}
		
		int placeholder = R.drawable.home_nophoto_w;
		// A current user with gender "M" gets home_nophoto_w as placeholder; anyone else gets
		// home_nophoto_m.
		if (AppContext.getUserInfo().getGender().equals("M")) {
			placeholder = R.drawable.home_nophoto_w;
		} else {
			placeholder = R.drawable.home_nophoto_m;
		}
			
		GlideUtil.loadWithCallback(mContext, url, img_photo, placeholder, new GlideUtil.ImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, ImageView imageView, Bitmap bitmap) {
				// Runs only when seen_time is empty. The first load of a URI stores the
				// 0.65-scaled bitmap in the cache, and later loads of that URI reuse the cached
				// copy.
				if (StringUtils.isEmpty(info.getSeen_time())) {
					if (null == BitmapCacheUtil.getInstence().getBitmap(imageUri)) {
						//压缩图片尺寸
						Bitmap mbitmap =  ImageOperation.imageoperation(bitmap, 0.65f);
						imageView.setImageBitmap(mbitmap);
						BitmapCacheUtil.getInstence().addBitmap(imageUri, mbitmap);
					} else {
						imageView.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(imageUri));
					}
				}
				
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The tag holds the row position set by holder.getView, so it maps the clicked view back
		// to its item.
		RadioAnnouncerInfo item = getItem((Integer)v.getTag());
		
		Bundle b = new Bundle();
		
		switch (v.getId()) {
		case R.id.layout:
			// Opens the announcer's profile, passing the id under the key "userId".
			b.putString("userId", item.getUserid());
			openActivity(OtherCentreActivity.class, b);
			break;
			
		case R.id.btn_listenme:
			String myVoice = AppContext.getUserInfo().getVoice();
			
			// Playback of the announcer's voice needs the current user to have a voice of their
			// own; otherwise a prompt dialog is shown.
			if (!StringUtils.isEmpty(myVoice)) {
				PlayUtil.getInstence().start(item.getVoice(), item, this);
			} else {
				DialogUtil.showPromptDialog(mContext);
			}
			break;

		default:
			break;
		}
	}

}
