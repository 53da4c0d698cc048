/*
 * Binds each RadioAnnouncerInfo to a member grid cell and opens that member's OtherCentreActivity
 * when the cell is tapped. convert stores the row position as the tag of the layout view and makes
 * this adapter its click listener. onClick reads the tag back to find the item and passes its
 * userid in a Bundle.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * 会员宫格：照片、昵称、年龄、身份和在线状态，点击进入对方主页
 */
public class MainGridAdapter extends CommonAdapter<RadioAnnouncerInfo> {

	public MainGridAdapter(Context context, List<RadioAnnouncerInfo> mDatas) {
		super(context, R.layout.adapter_maingrid, mDatas);
	}

	@Override
	public void convert(ViewHolder holder, RadioAnnouncerInfo info, int position) {
		// The tag set here must be the position, because onClick casts it to Integer.
		holder.getView(R.id.layout, position, this);
		holder.setText(R.id.tn_nick, info.getNickname());
		// The birth fields are joined year-month-day for StringUtils.getAge, e.g. 1990, 5 and 3
		// give "1990-5-3".
		holder.setText(R.id.tn_age, StringUtils.getAge(info.getBirth_year() + "-" + info.getBirth_month() + "-" + info.getBirth_day()) + getString(R.string.text_age_unit));
		ImageView img_user_state = holder.getView(R.id.img_user_state);
		int[] identityIcons = {R.drawable.icon_user_secret, R.drawable.icon_user_voice, R.drawable.icon_user_lover};
		// Identity values 1, 2 and 3 map to array indices 0, 1 and 2. Any other value leaves the
		// icon as it was, which on a recycled cell is whatever was set before.
		if (info.getIdentity() >= 1 && info.getIdentity() <= 3) {
			img_user_state.setImageResource(identityIcons[info.getIdentity() - 1]);
		}
		ImageView img_state = holder.getView(R.id.img_state);
		// Online and connected shows the pink dot, online but not connected the yellow one, and
		// not online the grey one.
		if ("Y".equals(info.getOnline())) {
			img_state.setImageResource("Y".equals(info.getConnectStat()) ? R.drawable.icon_statuspink_point : R.drawable.icon_statusyellow_point);
		} else {
			img_state.setImageResource(R.drawable.icon_statusgray_point);
		}
		String url = !StringUtils.isEmpty(info.getFile()) ? info.getFile() : info.getFile2();
		// The placeholder depends on the signed-in user's gender: "M" gets home_nophoto_w and any
		// other value gets home_nophoto_m.
		int placeholder = "M".equals(AppContext.getUserInfo().getGender()) ? R.drawable.home_nophoto_w : R.drawable.home_nophoto_m;
		GlideUtil.load(mContext, url, holder.getView(R.id.img_photo), placeholder);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, and then the item at the tagged position is opened.
		super.onClick(v);
		Bundle b = new Bundle();
		b.putString("userId", getItem((Integer) v.getTag()).getUserid());
		openActivity(OtherCentreActivity.class, b);
	}
}
