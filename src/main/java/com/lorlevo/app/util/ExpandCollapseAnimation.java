/*
 * Animates a LinearLayout child open or shut by moving its bottom margin between minus its
 * measured height and zero, and requests a layout on every frame. The constructor measures the
 * view at its parent's width with unbounded height. For EXPAND it first sets the margin fully
 * negative and makes the view visible, so the first frame starts hidden. A collapse ends by
 * leaving the view GONE.
 */
package com.lorlevo.app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 展开/收起一个 LinearLayout 子控件（通知内容）：以负的 bottomMargin 把它推入/拉出，收起后 GONE
 */
public class ExpandCollapseAnimation extends Animation {
	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	private final View view;
	private final int type;
	private final int height;
	private final LinearLayout.LayoutParams params;

	public ExpandCollapseAnimation(View view, int type) {
		this.view = view;
		this.type = type;
		params = (LinearLayout.LayoutParams) view.getLayoutParams();
		int width = ((View) view.getParent()).getWidth();
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		height = view.getMeasuredHeight();
		if (type == EXPAND) {
			params.bottomMargin = -height;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1.0f) {
			int shown = (int) (height * interpolatedTime);
			// Example: height 200 at time 0.25 gives shown 50, so the margin is -150 when
			// expanding and -50 when collapsing.
			params.bottomMargin = type == EXPAND ? shown - height : -shown;
		} else if (type == EXPAND) {
			params.bottomMargin = 0;
		} else {
			params.bottomMargin = -height;
			view.setVisibility(View.GONE);
		}
		view.requestLayout();
	}
}
