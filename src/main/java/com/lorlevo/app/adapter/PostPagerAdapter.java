/*
 * Builds two pages that share one category id. Position 0 gets AllPostFragment and every other
 * position gets MyPostFragment, each with categories_id in its arguments.
 */
package com.lorlevo.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorlevo.app.fragment.AllPostFragment;
import com.lorlevo.app.fragment.MyPostFragment;

/**
 * 专辑文章的两页：0 全部文章，1 我喜欢的文章
 */
public class PostPagerAdapter extends FragmentPagerAdapter {

	private String categoryId;

	public PostPagerAdapter(FragmentManager fm, String categoryId) {
		super(fm);
		this.categoryId = categoryId;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = position == 0 ? new AllPostFragment() : new MyPostFragment();
		Bundle args = new Bundle();
		args.putString("categories_id", categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the two branches of getItem.
		return 2;
	}
}
