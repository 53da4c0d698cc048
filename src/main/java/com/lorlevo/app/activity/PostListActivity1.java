/*
 * Shows a two-page ViewPager of posts for one navigation category, chosen by the "TAG" intent
 * extra as an index into the nav_array string array, with two header buttons kept in step with the
 * pager. A button click greys both buttons, whitens the clicked one and scrolls the pager. A page
 * swipe calls performClick on the matching button, so swipes and taps run the same path. Page 0 is
 * the "all" page and page 1 the "mine" page.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.adapter.PostPagerAdapter;

public class PostListActivity1 extends BaseActivity implements OnPageChangeListener{
	private Button mineButton,allButton;
	/**
	 * Category labels; tag indexes into this array, so the TAG extra must be a valid index.
	 */
	public String[] menutexts;
	private ViewPager viewPager;
	
	public int tag;
	
	@Override
	protected void initView() {
		super.initView();
		menutexts=getResources().getStringArray(R.array.nav_array);
		// With no extra, tag is 0 and the first category is used.
		tag=getIntent().getIntExtra("TAG", 0);
		mineButton=(Button) getViewByIdToClick(R.id.btn_mine);
		allButton=(Button) getViewByIdToClick(R.id.btn_all);
		viewPager=(ViewPager) getViewById(R.id.post_viewpager);
		// The category label handed to PostPagerAdapter is the same text shown in the header title
		// and on both buttons.
		viewPager.setAdapter(new PostPagerAdapter(getSupportFragmentManager(),menutexts[tag]));
		viewPager.setOnPageChangeListener(this);
		((TextView)findViewById(R.id.tv_header_title)).setText(menutexts[tag]);
		mineButton.setText("我喜欢的"+menutexts[tag]);
		allButton.setText("所有"+menutexts[tag]);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both backgrounds are reset before the switch so that only the clicked button ends up
		// white.
		allButton.setBackgroundResource(R.drawable.shape_nav_right_gray);
		mineButton.setBackgroundResource(R.drawable.shape_nav_left_gray);
		switch (v.getId()) {
		case R.id.btn_mine:
			mineButton.setBackgroundResource(R.drawable.shape_nav_left_white);
			viewPager.setCurrentItem(1,true);
			break;
		case R.id.btn_all:
			allButton.setBackgroundResource(R.drawable.shape_nav_right_white);
			viewPager.setCurrentItem(0,true);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_list1);
		initView();
	}

	@Override
	public void onPageScrollStateChanged(int paramInt) {
		
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions other than 0 and 1 leave the buttons unchanged.
		switch (position) {
		case 0:
			allButton.performClick();
			break;
		case 1:
			mineButton.performClick();
			break;

		default:
			break;
		}
	}

}
