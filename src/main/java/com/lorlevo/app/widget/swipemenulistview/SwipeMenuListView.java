/*
 * Wraps each view of the caller's adapter in a row view that lays a menu of buttons just beyond
 * its right edge and reveals the menu by scrolling the row horizontally. The adapter wrapper
 * builds each new row with a fresh menu filled by the creator, and on recycling it keeps the row
 * and swaps only its content view. Touches go through handleSwipe from both touch hooks: a down
 * picks the row under the finger and closes any other open row, a mostly horizontal move past the
 * touch slop takes over the gesture and scrolls that row, and the release snaps it fully open or
 * shut. touchRow, openRow and the down coordinates are shared between the handler, the rows'
 * button listeners and the adapter.
 */
package com.lorlevo.app.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows, swiped to the left, reveal the buttons that the SwipeMenuCreator puts in
 * their menu; a tap on a button calls the OnMenuItemClickListener with the row's position. One
 * row is open at a time. Item clicks work as in a ListView.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * position is the row's adapter position when it was last bound, menu is the one that row
		 * was built with, and index is the button's place in that menu counting from zero.
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Minimum horizontal travel in pixels, taken from the system configuration, before a move can
	 * count as a swipe.
	 */
	private final int touchSlop;

	/**
	 * The down point and the row's scroll at that moment; every move is measured from them, so a
	 * drag can also start on a row that is already open.
	 */
	private float downX, downY;
	private int startScroll;
	private boolean swiping;
	/**
	 * Null when the down lands outside any row or on a view that is not a SwipeRow; no swipe can
	 * start then.
	 */
	private SwipeRow touchRow;
	/**
	 * The single row left open after a release, or null; it is closed by a down on any other row
	 * or by a tap on one of its buttons.
	 */
	private SwipeRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The caller's adapter is wrapped so that every row view is a SwipeRow; passing null
		// clears the list as it does in ListView.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The same handler runs from both hooks, so it sees the gesture whether a child or the
		// list is handling it; returning true here makes the list take over the remaining events.
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Maps the touch to an adapter position and then to a child index by subtracting the
			// first visible position: position 12 with position 10 first on screen is child 2.
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			// A down on any other row closes the open one at once; a down on the open row leaves
			// it open so it can be dragged shut.
			if (openRow != null && openRow != touchRow) {
				openRow.setSwipe(0);
				openRow = null;
			}
			startScroll = touchRow == null ? 0 : touchRow.getScrollX();
			// The down is never consumed, so taps and list scrolling still work as in ListView.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Takes over only once: the row must have a measured menu, the finger must have passed
			// the slop horizontally, and horizontal travel must exceed vertical travel.
			if (!swiping && touchRow != null && touchRow.menuWidth() > 0 && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				// A copy of the event with its action set to cancel is sent to ListView's own
				// handler, which ends its handling of the gesture (press, click, scrolling) before
				// the row starts moving.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				// The new scroll is the start scroll minus the finger's offset: a row open at 180
				// dragged 50 pixels to the right goes to 130. setSwipe clamps the result.
				touchRow.setSwipe((int) (startScroll - dx));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// Snaps open only past half the menu width: with a 180 pixel menu, a scroll of 91
				// opens it fully and a scroll of 90 closes it.
				boolean open = touchRow.getScrollX() > touchRow.menuWidth() / 2;
				touchRow.setSwipe(open ? touchRow.menuWidth() : 0);
				openRow = open ? touchRow : null;
				return true;
			}
			return false;
		}
		return false;
	}

	/** A row: the adapter's view, with the menu laid out to its right, shown by scrolling. */
	private class SwipeRow extends ViewGroup {
		/**
		 * Always child 0, with the menu after it; it is replaced when the wrapped adapter returns
		 * a different view for a recycled row.
		 */
		private View content;
		private final LinearLayout menuView;
		private final SwipeMenu menu;
		/**
		 * Set by the adapter on every bind and read when a button is tapped, so the listener
		 * always gets the row's current position.
		 */
		private int position;

		SwipeRow(Context context, View content, final SwipeMenu menu) {
			super(context);
			this.content = content;
			this.menu = menu;
			addView(content);
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackgroundDrawable(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is closed before the listener runs, so the listener sees a list
						// with no open row.
						setSwipe(0);
						openRow = null;
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				// Each button has its item's pixel width and the row's full height, so the menu's
				// width is the sum of its items' widths.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View newContent) {
			removeView(content);
			content = newContent;
			addView(content, 0);
		}

		int menuWidth() {
			// Zero until the row has been measured, and for an empty menu, in which case no swipe
			// can start.
			return menuView.getMeasuredWidth();
		}

		void setSwipe(int x) {
			// Clamps to the range 0 through the menu width: with a 180 pixel menu, -20 becomes 0
			// and 300 becomes 180.
			scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams params = content.getLayoutParams();
			// A fixed height in the content's layout params is used exactly; otherwise the content
			// takes its natural height.
			int heightSpec = params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			// The menu gets its natural width but is forced to the content's height, so the
			// buttons fill the row vertically.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			// The menu starts at the row's right edge, so scrolling by x shows its leftmost x
			// pixels.
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}

	/** Hands the caller's adapter on, putting each of its views into a SwipeRow. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only SwipeRows are reused as rows; the wrapped adapter is offered the inner content
			// as its convertView.
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				// A menu is built only for a new row; a recycled row keeps its menu and buttons,
				// so the creator runs once per row view.
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(parent.getContext(), content, menu);
			} else if (row.content != content) {
				row.setContent(content);
			}
			// A recycled row bound to another position, or any row that is not the open one, is
			// scrolled shut. Only the open row bound again at its own position stays open, and an
			// open row bound elsewhere clears openRow.
			if (row.position != position || row != openRow) {
				row.setSwipe(0);
				if (row == openRow) {
					openRow = null;
				}
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
