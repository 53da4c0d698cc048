package com.lorlevo.app.widget.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header: a tap on it shows or hides the other children
 * (hidden at first). In an ExpandableLayoutListView only one row stays open.
 */
public class ExpandableLayout extends LinearLayout {

	private boolean canExpand = true;
	private boolean opened = false;

	public ExpandableLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
		}
		setOpened(false);
	}

	/** false: the header no longer opens the content (and an open one is closed). */
	public void setCanExpand(boolean canExpand) {
		this.canExpand = canExpand;
		if (!canExpand) {
			setOpened(false);
		}
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(opened ? VISIBLE : GONE);
		}
	}

	public void toggle() {
		if (!canExpand) {
			return;
		}
		setOpened(!opened);
		if (getParent() instanceof View) {
			ExpandableLayoutListView list = findList((View) getParent());
			if (list != null) {
				list.onToggled(this);
			}
		}
	}

	private static ExpandableLayoutListView findList(View view) {
		while (view != null) {
			if (view instanceof ExpandableLayoutListView) {
				return (ExpandableLayoutListView) view;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return null;
	}
}
