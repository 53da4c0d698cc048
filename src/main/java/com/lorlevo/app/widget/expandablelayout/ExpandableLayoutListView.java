package com.lorlevo.app.widget.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView of rows holding an ExpandableLayout: one row is open at a time, and recycled rows
 * show the open state of the position they now hold.
 */
public class ExpandableLayoutListView extends ListView {

	private int openPosition = INVALID_POSITION;

	public ExpandableLayoutListView(Context context) {
		super(context);
	}

	public ExpandableLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void onToggled(ExpandableLayout layout) {
		int position = getPositionForView(layout);
		if (position == INVALID_POSITION) {
			return;
		}
		openPosition = layout.isOpened() ? position : INVALID_POSITION;
		syncRows();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (syncRows()) {
			// rows changed size while laid out: measure them again
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private boolean syncRows() {
		boolean changed = false;
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			ExpandableLayout layout = find(getChildAt(i));
			boolean open = first + i == openPosition;
			if (layout != null && layout.isOpened() != open) {
				layout.setOpened(open);
				changed = true;
			}
		}
		return changed;
	}

	private static ExpandableLayout find(View view) {
		if (view instanceof ExpandableLayout) {
			return (ExpandableLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ExpandableLayout found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
