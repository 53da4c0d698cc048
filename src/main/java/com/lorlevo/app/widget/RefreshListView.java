/*
 * A ListView gets pull-to-refresh by resizing a header TextView inside an always-present header
 * row, and load-more through a footer that loads either from onScroll or on a tap. The list
 * registers itself as its own scroll listener and forwards events to the caller's listener. The
 * refreshing and loadingMore flags are set when a listener is called and cleared only by
 * onRefreshComplete / onLoadMoreComplete. updateFooter recomputes the footer whenever a flag, a
 * listener or the adapter's data changes.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.thevoicelover.app.R;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header row is always
 * present (item positions start at 1); it has no height unless pulled or refreshing.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * headerText's height is the current pull distance; footerText has a fixed height of
	 * headerHeight.
	 */
	private final TextView headerText;
	private final TextView footerText;
	private final int headerHeight;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	/**
	 * The caller's listener; the list itself stays registered with super.
	 */
	private OnScrollListener scrollListener;

	private boolean canRefresh = true;
	private boolean canLoadMore = true;
	private boolean autoLoadMore = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;

	/**
	 * Set on the first move seen at the top and cleared on up/cancel or when the list leaves the
	 * top.
	 */
	private boolean pulling = false;
	private float pullStartY;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = newRowText(context);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Header and footer are added here, before any adapter can be set, and are not selectable.
		addHeaderView(header, null, false);
		setHeaderHeight(0);

		LinearLayout footer = new LinearLayout(context);
		footerText = newRowText(context);
		// A tap counts only while no load is running; updateFooter makes the footer clickable only
		// in manual mode.
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loadingMore) {
					onLoadMore();
				}
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addFooterView(footer, null, false);
		updateFooter();

		// Calls super because this class's override only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	private static TextView newRowText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xff666666);
		return text;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		updateFooter();
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	/** true: load the next page when the end of the list is reached; false: on a tap on the footer. */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		updateFooter();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * When the data changes, the footer is recomputed; for example, a footer hidden for an empty
	 * list appears once rows arrive.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					updateFooter();
				}
			});
		}
		updateFooter();
	}

	/** Starts loading the next page: shows the footer busy and calls the listener. */
	public void onLoadMore() {
		// Does nothing without a listener. loadingMore is set before the call, so an
		// onLoadMoreComplete made inside the listener still leaves it cleared.
		if (loadMoreListener != null) {
			loadingMore = true;
			updateFooter();
			loadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	/**
	 * getAdapter's count includes the header and footer rows: 10 items give 12 - 1 - 1 = 10.
	 */
	private int dataCount() {
		ListAdapter adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void updateFooter() {
		// On an empty list the footer is hidden unless a load is already running.
		boolean shown = canLoadMore && loadMoreListener != null && (loadingMore || dataCount() > 0);
		footerText.setVisibility(shown ? View.VISIBLE : View.GONE);
		if (loadingMore) {
			footerText.setText(R.string.text_loading);
		} else {
			footerText.setText(R.string.text_load_more);
		}
		footerText.setClickable(shown && !autoLoadMore);
	}

	private void setHeaderHeight(int height) {
		// Height 0 also hides the row. While refreshing, the refreshing text always shows;
		// otherwise the release text shows once the height reaches headerHeight.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		params.height = height;
		headerText.setLayoutParams(params);
		headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		if (refreshing) {
			headerText.setText(R.string.text_refreshing);
		} else {
			headerText.setText(height >= headerHeight ? R.string.text_release_to_refresh : R.string.text_pull_to_refresh);
		}
	}

	/**
	 * The list is at the top when the header row is first and its top is not above the padding; an
	 * empty list counts as at the top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches go straight to the normal list scrolling.
		if (canRefresh && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The start point is taken on the first move seen at the top, so a scroll that
				// reaches the top mid-gesture starts pulling from there.
				if (!pulling && atTop()) {
					pulling = true;
					pullStartY = ev.getY();
				}
				if (pulling) {
					// Half of the finger travel: 160 px gives a height of 80.
					int height = (int) ((ev.getY() - pullStartY) / 2);
					if (height > 0) {
						setHeaderHeight(height);
						// Pins the list to its first row while the header grows; returning true
						// keeps ListView from also scrolling.
						setSelection(0);
						return true;
					}
					// The finger is back above the start point: collapse, and if the list has
					// scrolled away, stop pulling until it reaches the top again.
					setHeaderHeight(0);
					if (!atTop()) {
						pulling = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// Read before setHeaderHeight changes it.
					int pulled = headerText.getLayoutParams().height;
					if (pulled >= headerHeight && refreshListener != null) {
						refreshing = true;
						setHeaderHeight(headerHeight);
						refreshListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
					// Sending a cancel to super keeps ListView from treating the release as a tap
					// or fling on a row.
					if (pulled > 0) {
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
						return true;
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Fires when the last row, the footer, is visible. The posted check runs again because
		// several scroll events may queue posts before the first one runs.
		if (autoLoadMore && canLoadMore && !loadingMore && loadMoreListener != null && dataCount() > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			post(new Runnable() {
				@Override
				public void run() {
					if (!loadingMore && canLoadMore) {
						onLoadMore();
					}
				}
			});
		}
	}
}
