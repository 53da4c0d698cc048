/*
 * Shows a two-page pager of posts for one menu category, with page 0 listing all posts and page 1
 * the user's favorites, and two tab buttons above it. Tab clicks and swipes drive each other:
 * onClick highlights a tab and moves the pager, and onPageSelected clicks the matching tab.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.adapter.PostPagerAdapter;
import com.lorlevo.app.bean.MenuItem;
import com.thevoicelover.app.R;

public class PostListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public String[] menutexts;
	public MenuItem menu;
	private TextView btn_myPost, btn_allPost;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		menutexts = getResources().getStringArray(R.array.menu_text);
		// The intent must carry a MenuItem; its category id feeds the pager adapter and its name
		// fills the title and both tab labels.
		menu = (MenuItem) getIntent().getSerializableExtra("MenuItem");
		getViewByIdToClick(R.id.btn_enjoy_home);
		btn_myPost = (TextView) getViewByIdToClick(R.id.btn_myPost);
		btn_allPost = (TextView) getViewByIdToClick(R.id.btn_allPost);
		viewpager = (ViewPager) getViewById(R.id.viewpager);
		viewpager.setAdapter(new PostPagerAdapter(getSupportFragmentManager(), menu.getCategories_id()));
		viewpager.setOnPageChangeListener(this);
		((TextView) findViewById(R.id.tv_activityTitle)).setText(menu.getCategories_name());
		btn_myPost.setText("我喜欢的" + menu.getCategories_name());
		btn_allPost.setText("所有" + menu.getCategories_name());
	}

	@Override
	public void onClick(View v) {
		// Base click handling runs first, then both tabs are reset to their unpressed images so
		// only the clicked tab ends up highlighted.
		super.onClick(v);
		btn_allPost.setBackgroundResource(R.drawable.btn_mytopic_d);
		btn_myPost.setBackgroundResource(R.drawable.btn_alltopic_d);
		switch (v.getId()) {
		case R.id.btn_enjoy_home:
			openActivity(MainActivity.class);
			break;
		case R.id.btn_myPost:// 我的最爱
			btn_myPost.setBackgroundResource(R.drawable.btn_alltopic_p);
			viewpager.setCurrentItem(1,true);
			break;
		case R.id.btn_allPost:// 全部
			btn_allPost.setBackgroundResource(R.drawable.btn_mytopic_p);
			viewpager.setCurrentItem(0,true);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Swiping to a page clicks its tab so the highlight follows the swipe; positions other
			// than 0 and 1 are ignored.
			btn_allPost.performClick();
			break;
		case 1:
			btn_myPost.performClick();
			break;
		}
	}
}
