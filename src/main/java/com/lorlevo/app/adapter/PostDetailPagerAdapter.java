/*
 * Supplies the pages of a swipeable article view. The page count is the size of the posts list,
 * and each page is a new PostDetailFragment carrying its PostInfo as the serializable "POST"
 * argument.
 */
package com.lorlevo.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.fragment.PostDetailFragment;

import java.util.ArrayList;

/**
 * 文章详情的翻页：每篇文章一个 PostDetailFragment
 */
public class PostDetailPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<PostInfo> posts;

	public PostDetailPagerAdapter(FragmentManager fm, ArrayList<PostInfo> posts) {
		super(fm);
		this.posts = posts;
	}

	@Override
	public Fragment getItem(int position) {
		PostDetailFragment fragment = new PostDetailFragment();
		Bundle args = new Bundle();
		// position must be below posts.size(). The list is held by reference, so after changing it
		// the pager needs notifyDataSetChanged.
		args.putSerializable("POST", posts.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return posts.size();
	}
}
