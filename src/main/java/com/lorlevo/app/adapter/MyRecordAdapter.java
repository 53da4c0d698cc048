/*
 * Binds the current user's own recording rows: title, the user's head image, update time, earnings
 * and a review-status label. The user info is read once from AppContext when the adapter is built
 * and shared by every row.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

public class MyRecordAdapter extends CommonAdapter<RecordAudioInfo> {
	
	private UserInfo userInfo;
	
	public MyRecordAdapter(Context mContext, List<RecordAudioInfo> mDatas) {
		super(mContext, R.layout.adapter_myrecord, mDatas);
		userInfo = AppContext.getUserInfo();
	}

	@Override
	public void convert(ViewHolder holder, RecordAudioInfo info, int position) {
		
		holder.setText(R.id.tv_title, info.getCategory() + "："  + info.getTitle());
		
		// Every row shows the same avatar, the current user's file. It is skipped when the user
		// info or file is null.
		if (userInfo != null) {
			if (userInfo.getFile() != null) {
				holder.setHeadImageUrl(R.id.img_head, userInfo.getFile());
			}
		}
		
		holder.setText(R.id.tv_time, StringUtils.friendly_time2(info.getUpdatetime()));
		// The profit value is placed into the text_shouyi format string.
		holder.setText(R.id.tv_earnings, String.format(getString(R.string.text_shouyi),info.getProfit()));
		
		TextView tv_status = holder.getView(R.id.tv_status);
		// Reset to VISIBLE first because a recycled row may have been hidden by an earlier
		// status-0 item.
		tv_status.setVisibility(View.VISIBLE);
		
		// Status 0 hides the label. Statuses 1, 2 and 3 show the picture-state texts in purple,
		// yellow and red.
		switch (info.getStatus()) {
		case 0:
			tv_status.setVisibility(View.GONE);
			break;
		case 1:
			tv_status.setText(getString(R.string.text_pictureState1));
			tv_status.setTextColor(getColor(R.color.purple));
			break;
		case 2:
			tv_status.setText(getString(R.string.text_pictureState2));
			tv_status.setTextColor(getColor(R.color.yellow_notice_text));
			break;
		case 3:
			tv_status.setText(getString(R.string.text_pictureState3));
			tv_status.setTextColor(getColor(R.color.red));
			break;

		default:
			break;
		}
	}

}
