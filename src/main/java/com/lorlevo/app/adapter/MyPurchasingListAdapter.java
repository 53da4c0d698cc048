/*
 * Binds purchase-history rows: creation time split over two lines, the body memo, a paid or unpaid
 * label coloured white or red, and optional extra info rendered from HTML.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.bean.PurchasingInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * 购买列表
 */
public class MyPurchasingListAdapter extends CommonAdapter<PurchasingInfo> {
	
	
	public MyPurchasingListAdapter(Context mContext, List<PurchasingInfo> mDatas) {
		super(mContext, R.layout.adapter_my_purchasing_list, mDatas);
		
	}

	@Override
	public void convert(ViewHolder holder, PurchasingInfo info, int position) {
		// Cuts gmt_create at fixed offsets. For a value shaped like "yyyy-MM-dd HH:mm:ss",
		// characters 0–9 give the date, and everything from index 11 gives the time on a second
		// line. The value needs at least 11 characters.
		holder.setText(R.id.tv_time, info.getGmt_create().substring(0, 10) + "\n" + info.getGmt_create().substring(11));
		holder.setText(R.id.tv_memo, info.getBody());
		
		TextView tv_paid = holder.getView(R.id.tv_paid);
		// Only the exact value "Y" counts as paid; empty or any other value shows the unpaid text
		// in red.
		if(!StringUtils.isEmpty(info.getPaid()) && info.getPaid().equals("Y")) {
			tv_paid.setText(getString(R.string.text_buyPaid_Y));
			tv_paid.setTextColor(getColor(R.color.white));
		} else {
			tv_paid.setText(getString(R.string.text_buyPaid_N));
			tv_paid.setTextColor(getColor(R.color.red));
		}
		
		TextView tv_extrainfo = holder.getView(R.id.tv_extrainfo);
		// Extra info is parsed as HTML when present; otherwise the view is GONE, so it takes no
		// space.
		if(!StringUtils.isEmpty(info.getExtrainfo())) {
			tv_extrainfo.setVisibility(View.VISIBLE);
			tv_extrainfo.setText(Html.fromHtml(info.getExtrainfo()));
		} else {
			tv_extrainfo.setVisibility(View.GONE);
		}
	}
}
