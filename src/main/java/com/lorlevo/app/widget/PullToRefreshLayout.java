/*
 * Touch handling drives a pull-to-refresh container. onInterceptTouchEvent records where the
 * finger went down and takes over the gesture once startDrag sees it move past the touch slop in a
 * direction the content allows. onTouchEvent turns half of the finger travel into offset, and
 * onLayout shifts header, content and footer by that offset. On release, release either starts a
 * refresh or load, or snaps back to zero. A non-IDLE state blocks new drags until refreshFinish or
 * loadmoreFinish returns it to IDLE after 500 ms.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thevoicelover.app.R;

/**
 * Wraps one content view (a PullableScrollView, GridView, ListView...). Pulling the content down
 * at its top shows a header and, when released far enough, calls onRefresh; pulling up at its
 * bottom shows a footer and calls onLoadMore. refreshFinish / loadmoreFinish hide them again.
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Result codes for refreshFinish / loadmoreFinish; any value other than SUCCEED shows the fail
	 * text.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * IDLE is the only state in which a drag can start; release sets REFRESHING or LOADING and
	 * only finish clears it.
	 */
	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private final TextView header;
	private final TextView footer;
	/**
	 * Height in pixels of header and footer, 50 dp, and also the pull distance needed to trigger;
	 * for example density 2 gives 100 px.
	 */
	private final int barHeight;
	private final int touchSlop;

	private OnRefreshListener listener;
	private int state = IDLE;
	// > 0: content pulled down by this many pixels, < 0: pulled up
	private int offset = 0;
	// 1 pulling down, -1 pulling up, 0 not dragging
	private int direction = 0;
	/**
	 * Reference y for the drag; startDrag moves it to the current finger position so the pull
	 * starts from zero.
	 */
	private float downY;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = newBar(context);
		footer = newBar(context);
		addView(header);
		addView(footer);
	}

	private static TextView newBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(0xff666666);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Acts only while a refresh is running; otherwise finish returns at once.
	 */
	public void refreshFinish(int result) {
		finish(REFRESHING, header, result == SUCCEED ? R.string.text_refresh_succeed : R.string.text_refresh_fail);
	}

	public void loadmoreFinish(int result) {
		finish(LOADING, footer, result == SUCCEED ? R.string.text_refresh_succeed : R.string.text_refresh_fail);
	}

	/**
	 * Ignores a call for the other state, so loadmoreFinish during a refresh does nothing. IDLE is
	 * set before setOffset(0) so that setOffset restores the pull labels over the result text.
	 */
	private void finish(int finishedState, TextView bar, int text) {
		if (state != finishedState) {
			return;
		}
		bar.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				state = IDLE;
				setOffset(0);
			}
		}, 500);
	}

	/**
	 * The content is the first child that is neither bar; the bars are added in the constructor,
	 * so inflated children come after them. Returns null when there is none.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer) {
				return child;
			}
		}
		return null;
	}

	/**
	 * A PullableScrollView decides for itself; any other view can be pulled down once it cannot
	 * scroll further up, and null content never can.
	 */
	private boolean canPullDown(View content) {
		if (content instanceof PullableScrollView) {
			return ((PullableScrollView) content).canPullDown();
		}
		return content != null && !content.canScrollVertically(-1);
	}

	private boolean canPullUp(View content) {
		if (content instanceof PullableScrollView) {
			return ((PullableScrollView) content).canPullUp();
		}
		return content != null && !content.canScrollVertically(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The bars get exactly width x barHeight, but the layout's own height is the content's
		// alone, so the bars lie outside its bounds while offset is 0.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int barSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), barSpec);
		footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), barSpec);
		View content = content();
		int contentHeight = 0;
		if (content != null && content.getVisibility() != GONE) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			contentHeight = content.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		View content = content();
		int contentHeight = content == null ? 0 : content.getMeasuredHeight();
		// The header sits just above the content and the footer just below. For example, with
		// offset 120 and barHeight 100 the header spans 20..120 and the content starts at 120.
		header.layout(0, offset - barHeight, width, offset);
		if (content != null) {
			content.layout(0, offset, width, offset + contentHeight);
		}
		footer.layout(0, offset + contentHeight, width, offset + contentHeight + barHeight);
	}

	/**
	 * Labels change only while IDLE, so the refreshing or result text is not overwritten;
	 * requestLayout makes onLayout move the children.
	 */
	private void setOffset(int offset) {
		this.offset = offset;
		if (state == IDLE) {
			header.setText(offset >= barHeight ? R.string.text_release_to_refresh : R.string.text_pull_to_refresh);
			footer.setText(-offset >= barHeight ? R.string.text_release_to_load : R.string.text_pull_to_load);
		}
		requestLayout();
		invalidate();
	}

	/** Starts a drag when the finger moved past the slop in a direction the content allows. */
	private boolean startDrag(MotionEvent ev) {
		// A listener is required because release calls it.
		if (state != IDLE || listener == null) {
			return false;
		}
		float dy = ev.getY() - downY;
		View content = content();
		if (dy > touchSlop && canPullDown(content)) {
			direction = 1;
		} else if (dy < -touchSlop && canPullUp(content)) {
			direction = -1;
		} else {
			return false;
		}
		// Restarting from here keeps the offset from jumping by the slop distance.
		downY = ev.getY();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			direction = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once a drag has started, every later move of the gesture goes to onTouchEvent.
			return direction != 0 || startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down event; returning true keeps the moves coming
			// here.
			downY = ev.getY();
			direction = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (direction == 0 && !startDrag(ev)) {
				return true;
			}
			// Half of the finger travel: 240 px down gives offset 120. The clamp keeps a downward
			// drag from turning into a footer pull and the reverse.
			int distance = (int) ((ev.getY() - downY) / 2);
			setOffset(direction > 0 ? Math.max(0, distance) : Math.min(0, distance));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that became a drag is released; direction is cleared first.
			if (direction != 0) {
				direction = 0;
				release();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * With barHeight 100, an offset of 130 starts a refresh with the header held fully open, and
	 * an offset of 80 snaps back to 0. The state is set before setOffset so the busy label stays.
	 */
	private void release() {
		if (offset >= barHeight) {
			state = REFRESHING;
			header.setText(R.string.text_refreshing);
			setOffset(barHeight);
			listener.onRefresh(this);
		} else if (-offset >= barHeight) {
			state = LOADING;
			footer.setText(R.string.text_loading);
			setOffset(-barHeight);
			listener.onLoadMore(this);
		} else {
			setOffset(0);
		}
	}
}
