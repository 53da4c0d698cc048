/*
 * Renders category tabs and highlights the tab whose position equals the selected index. The index
 * comes from MainActivity.selectNum when the context is a MainActivity and from
 * ChannelPageFragment.selectNum otherwise. Both are static, so the highlight moves only after the
 * value changes and the list is redrawn.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.fragment.ChannelPageFragment;
import com.thevoicelover.app.R;

import java.util.List;

/**
 * 电台分类 Tab：选中项（所在页面的 selectNum）高亮
 */
public class TabGridAdapter extends CommonAdapter<RecordCatInfo> {

	public TabGridAdapter(Context context, List<RecordCatInfo> datas) {
		super(context, R.layout.adapter_tab_grid, datas);
	}

	@Override
	public void convert(ViewHolder holder, RecordCatInfo item, int position) {
		int selectNum = mContext instanceof MainActivity ? MainActivity.selectNum : ChannelPageFragment.selectNum;
		TextView tv_tab = holder.getView(R.id.tv_tab);
		tv_tab.setText(item.getName());
		// Selected state and colour are set on every row, so a recycled tab never keeps an old
		// highlight.
		tv_tab.setSelected(position == selectNum);
		tv_tab.setTextColor(getColor(position == selectNum ? R.color.purple : R.color.gray));
	}
}
