package com.lorlevo.app.widget.cardswipelayout;

import android.support.v7.widget.RecyclerView;

/**
 * 卡片滑走的回调
 */
public interface OnSwipeListener<T> {

	/** 一张卡片被滑走（direction 为 ItemTouchHelper.LEFT / RIGHT） */
	void onSwiped(RecyclerView.ViewHolder viewHolder, T item, int direction);

	/** 最后一张卡片也被滑走 */
	void onSwipedClear();
}
