/*
 * Binds rows of the extraction history through CommonAdapter: the time, a two-line memo and the
 * payment status.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.ExtractHistoryInfo;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * 提取记录列表
 */
public class ExtractHistoryAdapter extends CommonAdapter<ExtractHistoryInfo> {

	public ExtractHistoryAdapter(Context mContext, List<ExtractHistoryInfo> mDatas) {
		super(mContext, R.layout.adapter_extract_history, mDatas);
	}

	@Override
	public void convert(ViewHolder holder, ExtractHistoryInfo info, int position) {
		holder.setText(R.id.tv_time, info.getAdd_time());
		// For example, a profit of 100 reads "100", a space and the text_coin string, with the
		// account on the next line.
		holder.setText(R.id.tv_memo, info.getProfit() + " " + getString(R.string.text_coin) + "\n" + info.getAccount());
		holder.setText(R.id.tv_paid, info.getStatus());
	}
}
