/*
 * Provides one OtherCentreImageFragment per ImageInfo, each also given the shared announcer info.
 */
package com.lorlevo.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.fragment.OtherCentreImageFragment;

import java.util.List;

public class OtherCentreImagePageAdapter extends FragmentStatePagerAdapter {
	
	private List<ImageInfo> pics;
	private RadioAnnouncerInfo radioAnnouncerInfo;

	public OtherCentreImagePageAdapter(FragmentManager fm, List<ImageInfo> pics, RadioAnnouncerInfo radioAnnouncerInfo) {
		super(fm);
		this.pics = pics;
		this.radioAnnouncerInfo = radioAnnouncerInfo;
	}
	
	/**
	 * Swaps the list and notifies the pager. Together with POSITION_NONE, this makes the pager
	 * rebuild the fragments.
	 */
	public void setData(List<ImageInfo> pics) {
		this.pics = pics;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return new OtherCentreImageFragment().newInstance(pics.get(position), radioAnnouncerInfo);
	}
	

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		if (pics != null) {
			return pics.size();
		}else {
			return 0;
		}
		
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reports every page as gone on each data change, so fragments are recreated rather than
		// reused with stale images.
		return POSITION_NONE;
	}
}
