/*
 * Runs a swipeable intro of three image pages. A ViewPager uses a FragmentStatePagerAdapter that
 * builds one LuncherFragment per position, with CONTENT's length setting the page count. This
 * activity listens to page changes. Selecting the last page schedules message 0 on
 * autoAdvanceHandler after 3000 ms, and moving to any other page cancels it.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlevo.app.fragment.LuncherFragment;
import com.thevoicelover.app.R;

public class LuncherActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	boolean isLastPage = false;

	/** BaseActivity.checkVersionUpdate's listener: told when no update is to be installed (up to date,
	 * declined, failed); SettingActivity, its only caller, passes null. */
	public interface UpdateListener {
		void finish();
	}

	@Override
	protected void initView() {
		LuncherPagerAdapter adapter = new LuncherPagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);	
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luncher);
		initView();
	}

	public static final int[] CONTENT = new int[] {R.drawable.beginning1, R.drawable.beginning2, R.drawable.beginning3};

	class LuncherPagerAdapter extends FragmentStatePagerAdapter {

		public LuncherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count follows CONTENT, so adding a drawable adds a page and moves the
			// last-page index used in onPageSelected.
			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			return LuncherFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int page) {
		// With three drawables the last index is 2. Landing on page 2 queues message 0 for 3000 ms
		// later. Swiping back to 0 or 1 removes it, so the delay only completes while the last
		// page stays selected, and returning re-arms it.
		if (page == CONTENT.length-1) {
			isLastPage = true;
			autoAdvanceHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			isLastPage = false;
			autoAdvanceHandler.removeMessages(0);
		}
	}

	/**
	 * Built by a field initializer with this activity as argument, so it exists before any
	 * page-change callback arrives.
	 */
	private Handler autoAdvanceHandler = new LauncherTimeoutHandler(this);

}
