/*
 * Toggles one notice's bit in the NoticeAdapter's shared expandedStates, animates the body to
 * match and turns the arrow 180 degrees when open and 0 when closed. It then asks the adapter to
 * mark that position read.
 */
package com.lorlevo.app.adapter;

import android.view.View;

import com.lorlevo.app.util.ExpandCollapseAnimation;

/**
 * 点通知标题：展开或收起内容，箭头随之转向，并标为已读
 */
public class HeaderClickListener implements View.OnClickListener {
	private final NoticeAdapter adapter;
	private final View bodyView, arrowView;
	private final int pos;

	public HeaderClickListener(NoticeAdapter adapter, View bodyView, View arrowView, int pos) {
		this.adapter = adapter;
		this.bodyView = bodyView;
		this.arrowView = arrowView;
		this.pos = pos;
	}

	@Override
	public void onClick(View v) {
		// The bit is flipped before it is read, so the new state drives both the animation and the
		// arrow.
		adapter.expandedStates.flip(pos);
		boolean expanded = adapter.expandedStates.get(pos);
		adapter.animateExpand(bodyView, expanded ? ExpandCollapseAnimation.EXPAND : ExpandCollapseAnimation.COLLAPSE);
		arrowView.setRotation(expanded ? 180 : 0);
		adapter.markRead(pos);
	}
}
