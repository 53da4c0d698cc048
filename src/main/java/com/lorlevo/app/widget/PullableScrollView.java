package com.lorlevo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView for a PullToRefreshLayout: tells it when the content is scrolled to its top (pull
 * down refreshes) or to its bottom (pull up loads more).
 */
public class PullableScrollView extends ScrollView {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return getScrollY() <= 0;
	}

	public boolean canPullUp() {
		return getChildCount() == 0 || getScrollY() >= getChildAt(0).getMeasuredHeight() - getMeasuredHeight();
	}
}
