/*
 * Lays out at most four cards centred on top of each other: the lower cards are shrunk and moved
 * down, and a touch on the top card starts an ItemTouchHelper swipe. Each layout pass scraps all
 * views and rebuilds the stack from the current item count.
 */
package com.lorlevo.app.widget.cardswipelayout;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 卡片堆布局：最多叠放 4 张，位置 0 在最上面，下面的逐张缩小下移；按住最上面的卡片开始滑动
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

	private static final int MAX_SHOW_COUNT = 4;
	/**
	 * Scale lost per level down the stack.
	 */
	private static final float SCALE_GAP = 0.05f;
	/**
	 * Downward shift per level, in pixels.
	 */
	private static final int TRANS_Y_GAP = 30;

	private final RecyclerView recyclerView;
	private final ItemTouchHelper touchHelper;

	public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
		this.recyclerView = recyclerView;
		this.touchHelper = touchHelper;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Every pass rebuilds the whole stack from scratch.
		detachAndScrapAttachedViews(recycler);
		int count = Math.min(getItemCount(), MAX_SHOW_COUNT);
		// 从最下面一张开始添加，位置 0 最后添加，显示在最上面
		for (int position = count - 1; position >= 0; position--) {
			final View view = recycler.getViewForPosition(position);
			addView(view);
			measureChildWithMargins(view, 0, 0);
			// Cards are centred in the RecyclerView.
			int left = (getWidth() - getDecoratedMeasuredWidth(view)) / 2;
			int top = (getHeight() - getDecoratedMeasuredHeight(view)) / 2;
			layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
			// Position 3 gets scale 0.85 and moves down 90 px.
			view.setScaleX(1 - SCALE_GAP * position);
			view.setScaleY(1 - SCALE_GAP * position);
			view.setTranslationY(TRANS_Y_GAP * position);
			if (position == 0) {
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The swipe starts on the down event; returning false lets normal touch
						// handling go on.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							touchHelper.startSwipe(recyclerView.getChildViewHolder(v));
						}
						return false;
					}
				});
			} else {
				// Clears a listener left from when a reused view was the top card.
				view.setOnTouchListener(null);
			}
		}
	}
}
