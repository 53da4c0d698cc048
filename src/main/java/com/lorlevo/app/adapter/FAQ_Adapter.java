/*
 * Fills each FAQ row with its question and answer text. convert sets only these two texts, so
 * showing or hiding the answer is left to the row layout.
 */
package com.lorlevo.app.adapter;

import android.content.Context;

import com.lorlevo.app.bean.FAQInfo;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * FAQ列表：每行一个 ExpandableLayout，点问题展开答案
 */
public class FAQ_Adapter extends CommonAdapter<FAQInfo> {

	public FAQ_Adapter(Context context, List<FAQInfo> datas) {
		super(context, R.layout.adapter_faq, datas);
	}

	@Override
	public void convert(ViewHolder holder, FAQInfo info, int position) {
		holder.setText(R.id.tv_question, info.getQuestion());
		holder.setText(R.id.tv_answer, info.getAnswer());
	}
}
