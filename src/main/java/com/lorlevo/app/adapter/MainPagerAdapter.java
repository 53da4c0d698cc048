/*
 * Supplies the four pages of the main pager. Each fragment is created on first request and kept in
 * a field, so repeated getItem calls for a position return the same instance.
 */
package com.lorlevo.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorlevo.app.fragment.ChatListFragment;
import com.lorlevo.app.fragment.LiveFragment;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.fragment.RecordsSortFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
	
	MemberFragment memberFragment;
	ChatListFragment chatListFragment;
	RecordsSortFragment recordsSortFragment;
	LiveFragment liveFragment;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 is members, 1 is live, and 2 is records sort. Every other position, which in
		// practice means 3 given getCount, falls through to the chat list.
		switch (position) {
		case 0:
			if(null == memberFragment)
				memberFragment = new MemberFragment();
			return memberFragment;
		case 1:
			if(null == liveFragment)
				liveFragment = new LiveFragment();
			return liveFragment;
		case 2:
			if(null == recordsSortFragment)
				recordsSortFragment = new RecordsSortFragment();
			return recordsSortFragment;

		default:
			if(null == chatListFragment)
				chatListFragment = new ChatListFragment();
			return chatListFragment;
		}
	}

	@Override
	public int getCount() {
		return 4;
	}
}
