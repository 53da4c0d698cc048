/*
 * A ViewPager's swiping can be switched off by refusing touch handling while noScroll is set.
 */
package com.lorlevo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (setNoScroll(true)); pages are then changed only by
 * setCurrentItem.
 */
public class ViewPagerSlide extends ViewPager {

	private boolean noScroll = false;

	public ViewPagerSlide(Context context) {
		super(context);
	}

	public ViewPagerSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/**
	 * Returning false here leaves touches to the pages, and the same check in onTouchEvent ignores
	 * drags that reach the pager itself.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !noScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !noScroll && super.onTouchEvent(ev);
	}
}
