/*
 * Pages a fixed list of prebuilt views. Each page object is the View itself, so isViewFromObject
 * works by identity, and instantiateItem and destroyItem add or remove the same list entry.
 */
package com.lorlevo.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class OtherCentreButtonPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public OtherCentreButtonPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the View itself as the page key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// Adds at index 0; the pager positions children itself, so the index doesn't set page
		// order.
		container.addView(view, 0);
		return mListViews.get(position);
	}
}
