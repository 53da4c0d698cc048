/*
 * The constructor lays out the left column, the gap and the right column; the columns have equal
 * weights, so they share the width left after the gap. The tick Runnable reposts itself every
 * FRAME_MS on this view while autoScroll is on and speed is above 0, and it skips moving while
 * either column is touched. restartTick removes any pending tick before posting, so at most one is
 * queued. A drag on one BuddyList passes its movement, scaled by manualScrollFaster, to the other
 * column.
 */
package com.lorlevo.app.waterfall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ListViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Two list columns side by side, split by a coloured gap, that scroll on their own (setSpeed
 * pixels a frame, after startAutoScroll) and follow each other when one is dragged. "Faster"
 * settings name the column that moves twice as fast: 0 none, 1 the left, 2 the right.
 */
public class ListBuddiesLayout extends LinearLayout {

	/**
	 * Reports a click from either column with the column's index added.
	 */
	public interface OnBuddyItemClickListener {
		/** buddy: 0 the left column, 1 the right one */
		void onBuddyItemClicked(AdapterView<?> parent, View view, int buddy, int position, long id);
	}

	/**
	 * About 60 ticks a second.
	 */
	private static final int FRAME_MS = 16;

	private final BuddyList left;
	private final BuddyList right;
	private final View gap;
	private int speed = 1;
	private int autoScrollFaster = 0;
	private int manualScrollFaster = 0;
	/**
	 * -1 means no height has been set; setDivider then leaves the drawable's own height.
	 */
	private int dividerHeight = -1;
	private boolean autoScroll = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Returns without reposting, which stops the loop; restartTick starts it again.
			if (!autoScroll || speed <= 0) {
				return;
			}
			// While a finger is down, both columns hold still so the auto scroll does not fight
			// the drag, but the tick keeps reposting.
			if (!left.touching && !right.touching) {
				// Example: speed 3 with autoScrollFaster 1 moves the left column 6 px and the
				// right column 3 px per tick.
				left.moveBy(autoScrollFaster == 1 ? speed * 2 : speed);
				right.moveBy(autoScrollFaster == 2 ? speed * 2 : speed);
			}
			postDelayed(this, FRAME_MS);
		}
	};

	public ListBuddiesLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// Sides 1 and 2 match the "faster" settings; click reports use 0 and 1 instead.
		left = new BuddyList(context, 1);
		right = new BuddyList(context, 2);
		left.buddy = right;
		right.buddy = left;
		gap = new View(context);
		addView(left, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		// The gap has width 0 until setGap is called.
		addView(gap, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(right, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public ListBuddiesLayout setGap(int width) {
		// The layout params exist because the constructor added the gap with them.
		gap.getLayoutParams().width = width;
		gap.requestLayout();
		return this;
	}

	public ListBuddiesLayout setGapColor(int color) {
		gap.setBackgroundColor(color);
		return this;
	}

	/** Pixels a frame; 0 stops the auto scroll until a speed is set again. */
	public ListBuddiesLayout setSpeed(int speed) {
		this.speed = speed;
		// Reschedules so the new speed takes effect; a positive speed resumes scrolling only after
		// startAutoScroll.
		restartTick();
		return this;
	}

	public ListBuddiesLayout setDividerHeight(int height) {
		dividerHeight = height;
		left.setDividerHeight(height);
		right.setDividerHeight(height);
		return this;
	}

	public ListBuddiesLayout setDivider(Drawable divider) {
		left.setDivider(divider);
		right.setDivider(divider);
		if (dividerHeight >= 0) {
			// ListView.setDivider resets the divider height to the drawable's intrinsic height, so
			// a stored height is applied again.
			setDividerHeight(dividerHeight);
		}
		return this;
	}

	public ListBuddiesLayout setAutoScrollFaster(int which) {
		// tick reads this at each frame, so no restart is needed.
		autoScrollFaster = which;
		return this;
	}

	public ListBuddiesLayout setManualScrollFaster(int which) {
		manualScrollFaster = which;
		return this;
	}

	public void setAdapters(ListAdapter leftAdapter, ListAdapter rightAdapter) {
		left.setAdapter(leftAdapter);
		right.setAdapter(rightAdapter);
	}

	public void setOnItemClickListener(final OnBuddyItemClickListener listener) {
		left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onBuddyItemClicked(parent, view, 0, position, id);
			}
		});
		right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onBuddyItemClicked(parent, view, 1, position, id);
			}
		});
	}

	public void startAutoScroll() {
		autoScroll = true;
		restartTick();
	}

	private void restartTick() {
		// Removing first keeps repeated calls from queuing a second tick, which would double the
		// scroll rate.
		removeCallbacks(tick);
		if (autoScroll && speed > 0) {
			postDelayed(tick, FRAME_MS);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow removed the tick, so it is posted again when the view returns.
		restartTick();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	/** One column: a drag on it moves the other column too. */
	private class BuddyList extends ListView {
		private final int side;
		private BuddyList buddy;
		private boolean touching;
		private float lastY;

		BuddyList(Context context, int side) {
			super(context);
			this.side = side;
			setVerticalScrollBarEnabled(false);
			setSelector(android.R.color.transparent);
		}

		void moveBy(int dy) {
			// Skips the scroll while the column has no child views yet.
			if (getChildCount() > 0) {
				ListViewCompat.scrollListBy(this, dy);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Setting touching pauses the auto scroll for both columns.
				touching = true;
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up, the same direction this column scrolls, so
				// the other column follows it.
				int dy = (int) (lastY - ev.getY());
				lastY = ev.getY();
				// Example: with manualScrollFaster 2, a 10 px drag on the left column moves the
				// right one 20 px, while a 10 px drag on the right moves the left 5 px; integer
				// division turns a 1 px step into 0.
				if (manualScrollFaster == buddy.side) {
					dy *= 2;
				} else if (manualScrollFaster == side) {
					dy /= 2;
				}
				buddy.moveBy(dy);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				break;
			}
			// The column's own scrolling and item clicks still come from ListView.
			return super.onTouchEvent(ev);
		}
	}
}
