/*
 * Card-stack swipe rules for an ItemTouchHelper: only the top card may move, and only sideways. A
 * swiped card's item is removed from the shared list and the adapter is refreshed before the
 * listener hears about it. The card is tilted while it is dragged.
 */
package com.lorlevo.app.widget.cardswipelayout;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

/**
 * 卡片堆的滑动：最上面一张（位置 0）可左右滑走，滑走后从数据中移除
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

	private final RecyclerView.Adapter adapter;
	private final List<T> dataList;
	private OnSwipeListener<T> listener;

	public CardItemTouchHelperCallback(RecyclerView.Adapter adapter, List<T> dataList) {
		this.adapter = adapter;
		this.dataList = dataList;
	}

	public void setOnSwipedListener(OnSwipeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// No drag flags; only adapter position 0 gets left/right swipe flags.
		int swipeFlags = viewHolder.getAdapterPosition() == 0 ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
		return makeMovementFlags(0, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	/** 只由 CardLayoutManager 按住最上面的卡片时开始滑动 */
	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// The swiped-off view must not start another swipe; CardLayoutManager gives the new top
		// card its own listener.
		viewHolder.itemView.setOnTouchListener(null);
		// The position is read before notifyDataSetChanged; onSwipedClear follows only after the
		// last item is gone.
		T item = dataList.remove(viewHolder.getAdapterPosition());
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onSwiped(viewHolder, item, direction);
			if (dataList.isEmpty()) {
				listener.onSwipedClear();
			}
		}
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// Tilt example: dragging right by half the width gives 7.5 degrees.
		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		// 滑动时卡片随距离倾斜
		viewHolder.itemView.setRotation(15f * dX / recyclerView.getWidth());
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Views are reused, so the tilt is undone.
		viewHolder.itemView.setRotation(0f);
	}
}
