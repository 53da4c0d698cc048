/*
 * Shows each TopUpInfo as one plan row, with the amount formatted through the money_price string.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.text.Html;

import com.lorlevo.app.bean.TopUpInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * 充值方案列表
 */
public class TopUpAdapter extends CommonAdapter<TopUpInfo> {

	public TopUpAdapter(Context mContext, List<TopUpInfo> mDatas) {
		super(mContext, R.layout.adapter_top_up, mDatas);
	}

	@Override
	public void convert(ViewHolder holder, TopUpInfo info, int position) {
		// Falls back to the name when the title is empty.
		holder.setText(R.id.tv_title, StringUtils.isEmpty(info.getTitle()) ? info.getName() : info.getTitle());
		// An empty memo or howtopay is shown as "", which also clears text left on a recycled row.
		holder.setText(R.id.tv_memo, StringUtils.isEmpty(info.getMemo()) ? "" : info.getMemo());
		holder.setText(R.id.tv_money, String.format(getString(R.string.money_price), info.getMoney()));
		// howtopay is parsed as HTML and flattened to plain text, so tags are dropped and entities
		// are decoded.
		holder.setText(R.id.tv_howtopay, StringUtils.isEmpty(info.getHowtopay()) ? "" : Html.fromHtml(info.getHowtopay()).toString());
	}
}
