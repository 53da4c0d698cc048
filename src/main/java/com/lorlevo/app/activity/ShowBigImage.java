/*
 * Shows one or more images full screen in a swipeable pager that opens at a given index and closes
 * when an image is tapped. The list of image addresses comes from the NEWS_LIST extra, or else
 * from the single IMAGE extra. Each page is a zoomable PhotoView loaded through GlideUtil.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.zoomimage.HackyViewPager;
import com.lorlevo.app.zoomimage.PhotoView;
import com.lorlevo.app.zoomimage.PhotoViewAttacher;

import java.util.ArrayList;

public class ShowBigImage extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> newsList = (ArrayList<String>) getIntent().getSerializableExtra("NEWS_LIST");
		String imageStr = getIntent().getStringExtra("IMAGE");
		// Without NEWS_LIST, the pager has one page holding the IMAGE value.
		if (newsList == null) {
			newsList = new ArrayList<String>();
			newsList.add(imageStr);
		}

		// The start page comes from INDEX and defaults to 0, the first image.
		int index = getIntent().getIntExtra("INDEX", 0);

		HackyViewPager showImagePager = new HackyViewPager(this);
		setContentView(showImagePager);

		// 设置适配器
		showImagePager.setAdapter(new SamplePagerAdapter(newsList));
		showImagePager.setCurrentItem(index);
	}

	/**
	 * Every page registers this activity, so a tap on any image closes the viewer.
	 */
	@Override
	public void onViewTap(View view, float x, float y) {

		finish();
	}

	class SamplePagerAdapter extends PagerAdapter {

		private ArrayList<String> newsList;

		public SamplePagerAdapter(ArrayList<String> newsList) {

			this.newsList = newsList;
		}

		@Override
		public int getCount() {

			return newsList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// A new PhotoView is made for each page the pager asks for and is removed again in
			// destroyItem.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnViewTapListener(ShowBigImage.this);
			GlideUtil.load(ShowBigImage.this, newsList.get(position), photoView);

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// The page key returned by instantiateItem is the view itself, so a direct identity
			// check is enough.
			return view == object;
		}
	}
}
