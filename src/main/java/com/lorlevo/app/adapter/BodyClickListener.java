/*
 * Collapses an expanded notice when its body is clicked. It finds the notice's index in the
 * adapter's items, because expandedStates is keyed by that index.
 */
package com.lorlevo.app.adapter;

import android.view.View;

import com.lorlevo.app.bean.NoticeInfo;
import com.lorlevo.app.util.ExpandCollapseAnimation;

/**
 * 点展开的通知内容：收起
 */
public class BodyClickListener implements View.OnClickListener {
	private final NoticeAdapter adapter;
	private final NoticeInfo info;

	public BodyClickListener(NoticeAdapter adapter, NoticeInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		int pos = adapter.items.indexOf(info);
		// A notice that is no longer in the list (index -1) or is already collapsed is ignored.
		if (pos >= 0 && adapter.expandedStates.get(pos)) {
			adapter.expandedStates.clear(pos);
			adapter.animateExpand(v, ExpandCollapseAnimation.COLLAPSE);
			adapter.notifyDataSetChanged();
		}
	}
}
