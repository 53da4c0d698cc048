/*
 * ListView adapter whose count is Integer.MAX_VALUE whenever data is non-empty, with positions
 * mapped back to items modulo the list size, so scrolling never reaches an end. Each row is built
 * in code the first time and reused through convertView afterwards. getView depends on the child
 * order: the cover ImageView at index 0 and the name TextView at index 1.
 */
package com.lorlevo.app.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.bean.MenuItem;
import com.lorlevo.app.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless column of topic covers for a ListBuddiesLayout: the items repeat without end. Each
 * row is a cover picture of the given height with the topic's name, and carries its MenuItem as
 * tag.
 */
public class CircularAdapter extends BaseAdapter {

	private final Context context;
	private final int rowHeight;
	/**
	 * Never null, since setData swaps null for an empty list; the given list is stored as it is.
	 */
	private List<MenuItem> data = new ArrayList<MenuItem>();

	public CircularAdapter(Context context, int rowHeight) {
		this.context = context;
		this.rowHeight = rowHeight;
	}

	public void setData(List<MenuItem> data) {
		this.data = data == null ? new ArrayList<MenuItem>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty list reports 0, so the list never calls getItem or getItemId and the modulo by
		// zero below is never reached.
		return data.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public MenuItem getItem(int position) {
		// With 3 items, position 7 maps to item 1.
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		// Ids repeat every data.size() positions, so equal ids mark the same item.
		return position % data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes convertView is a row built by this adapter.
		FrameLayout row = (FrameLayout) convertView;
		if (row == null) {
			row = new FrameLayout(context);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			ImageView cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cover.setBackgroundColor(Color.LTGRAY);
			row.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			TextView name = new TextView(context);
			name.setTextColor(Color.WHITE);
			name.setBackgroundColor(0x99000000);
			// 6 dp converted to pixels by the display density.
			int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
			name.setPadding(padding, padding, padding, padding);
			row.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		MenuItem item = getItem(position);
		// getChildAt(0) and getChildAt(1) rely on the order the children were added above.
		GlideUtil.load(context, item.getCover(), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText(item.getCategories_name());
		// The tag lets a click handler read the item straight from the row view.
		row.setTag(item);
		return row;
	}
}
