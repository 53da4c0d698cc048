/*
 * Shows an announcer's profile: age, country, city, height, mood text and up to five tags, all
 * read from the static FMFineDetailActivity.radioAnnouncerInfo. initView only looks up the views.
 * The texts are filled by setData, which runs only when an ACTION_REFRESH_FMFINEINFO broadcast
 * arrives. The receiver is registered in onActivityCreated after initView and removed in
 * onDestroy, so a broadcast sent before then is not seen and the views keep their layout contents.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

/**
 * 主播简介
 */
public class AnchorInfoFragment extends BaseFragment {

	TextView tv_age,tv_country,tv_city,tv_height,tv_mood,tv_tag,tv_tag2,tv_tag3,tv_tag4,tv_tag5;
	LinearLayout ll_tags;
	
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mView = inflater.inflate(R.layout.fragment_anchor, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		
		receiveBroadCast = new ReceiveBroadCast ();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConfig.ACTION_REFRESH_FMFINEINFO);
		getActivity().registerReceiver(receiveBroadCast , intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null && receiveBroadCast != null)
			getActivity().unregisterReceiver(receiveBroadCast);
	}

	@Override
	protected void initView() {
		super.initView();
		
		tv_age = (TextView) getViewById(R.id.tv_age);
		tv_country = (TextView) getViewById(R.id.tv_country);
		tv_city = (TextView) getViewById(R.id.tv_city);
		tv_height = (TextView) getViewById(R.id.tv_height);
		tv_mood = (TextView) getViewById(R.id.tv_mood);
		ll_tags = (LinearLayout) getViewById(R.id.ll_tags);
		tv_tag = (TextView) getViewById(R.id.tv_tag);
		tv_tag2 = (TextView) getViewById(R.id.tv_tag2);
		tv_tag3 = (TextView) getViewById(R.id.tv_tag3);
		tv_tag4 = (TextView) getViewById(R.id.tv_tag4);
		tv_tag5 = (TextView) getViewById(R.id.tv_tag5);

	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	private void setData(){
		// Only the birth year is tested for emptiness. The three parts are joined with "-", so
		// 1990, 5 and 3 give "1990-5-3", which is passed to StringUtils.getAge for the age shown.
		if(!StringUtils.isEmpty(FMFineDetailActivity.radioAnnouncerInfo.getBirth_year())){	//没有填写 为空时要显示“尚未填寫”
			String birthday =FMFineDetailActivity.radioAnnouncerInfo.getBirth_year()+"-"+FMFineDetailActivity.radioAnnouncerInfo.getBirth_month()+"-"+FMFineDetailActivity.radioAnnouncerInfo.getBirth_day();//生日
			tv_age.setText(getString(R.string.text_age) + "："+StringUtils.getAge(birthday)+getString(R.string.text_age_unit));
		}else{
			tv_age.setText(getString(R.string.text_age) + "："+getString(R.string.text_not_filled));
		}
		
		// Each field follows the same pattern: the label, a full-width colon, then either the
		// value or the not-filled text when StringUtils.isEmpty reports the value as empty.
		if(!StringUtils.isEmpty(FMFineDetailActivity.radioAnnouncerInfo.getCountry())){	//没有填写 为空时要显示“尚未填寫”
			tv_country.setText(getString(R.string.text_country) + "："+FMFineDetailActivity.radioAnnouncerInfo.getCountry());
		}else{
			tv_country.setText(getString(R.string.text_country) + "："+getString(R.string.text_not_filled));
		}
		
		if(!StringUtils.isEmpty(FMFineDetailActivity.radioAnnouncerInfo.getCity())){	//没有填写 为空时要显示“尚未填寫”
			tv_city.setText(getString(R.string.text_city) + "："+FMFineDetailActivity.radioAnnouncerInfo.getCity());
		}else{
			tv_city.setText(getString(R.string.text_city) + "："+getString(R.string.text_not_filled));
		}
		
		if(!StringUtils.isEmpty(FMFineDetailActivity.radioAnnouncerInfo.getHeight())){	//没有填写 为空时要显示“尚未填寫”
			tv_height.setText(getString(R.string.text_stature) + "："+FMFineDetailActivity.radioAnnouncerInfo.getHeight());
		}else{
			tv_height.setText(getString(R.string.text_stature) + "："+getString(R.string.text_not_filled));
		}
		
		if(!StringUtils.isEmpty(FMFineDetailActivity.radioAnnouncerInfo.getSlogan())){	//没有填写 为空时要显示“尚未填寫”
			// The mood text starts on its own line after the label.
			tv_mood.setText(getString(R.string.text_mood_singleline) + "：\n"+FMFineDetailActivity.radioAnnouncerInfo.getSlogan());
		}else{
			tv_mood.setText(getString(R.string.text_mood_singleline) + "：\n"+getString(R.string.text_not_filled));
		}
		
		
		// 依标签数量由后往前逐个显示
		switch (FMFineDetailActivity.radioAnnouncerInfo.getTags_list().size()) {
		case 5:
			tv_tag5.setVisibility(View.VISIBLE);
			tv_tag5.setText(FMFineDetailActivity.radioAnnouncerInfo.getTags_list().get(4).getName());
		case 4:
			tv_tag4.setVisibility(View.VISIBLE);
			tv_tag4.setText(FMFineDetailActivity.radioAnnouncerInfo.getTags_list().get(3).getName());
		case 3:
			tv_tag3.setVisibility(View.VISIBLE);
			tv_tag3.setText(FMFineDetailActivity.radioAnnouncerInfo.getTags_list().get(2).getName());
		case 2:
			tv_tag2.setVisibility(View.VISIBLE);
			tv_tag2.setText(FMFineDetailActivity.radioAnnouncerInfo.getTags_list().get(1).getName());
		case 1:
			tv_tag.setVisibility(View.VISIBLE);
			tv_tag.setText(FMFineDetailActivity.radioAnnouncerInfo.getTags_list().get(0).getName());

			break;

		default:
			
			break;
		}
		
	}
	
	/**
	 * 刷新主播资料广播
	 */
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.w("--ReceiveBroadCast---");
			// setData reads the static info again on each matching broadcast, so every refresh
			// overwrites the views with the current values.
			if (intent.getAction().equals(AppConfig.ACTION_REFRESH_FMFINEINFO)){
				
				setData();
			}
		}
	}

}
