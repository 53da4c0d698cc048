/*
 * Hosts ChannelPageFragment in the container and swaps the title bar for a search bar. Entering or
 * leaving search sends an ACTION_CHANNEL_TAB broadcast. Submitting a keyword opens
 * SearchFMResultActivity only while ChannelPageFragment.selectNum is 0.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.fragment.ChannelPageFragment;
import com.thevoicelover.app.R;

public class FMMainActivity extends BaseActivity
{

	private ChannelPageFragment channelFragment;
	private EditText searchInput;
	private RelativeLayout titleLayout;
	private RelativeLayout searchLayout;

	@Override
	protected void initView()
	{
		super.initView();

		getViewByIdToClick(R.id.btn_main_search);
		getViewByIdToClick(R.id.tv_search);
		getViewByIdToClick(R.id.btn_back);
		getViewByIdToClick(R.id.btn_cancel);
		searchInput = (EditText) getViewByIdToClick(R.id.et_keyword);
		titleLayout = (RelativeLayout) getViewById(R.id.layout_title);
		searchLayout = (RelativeLayout) getViewById(R.id.layout_search);

		channelFragment = new ChannelPageFragment();
		// replace removes any fragment already in the container before adding this one.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, channelFragment, "").commit();

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// One intent is built for every click, but only the back and search buttons broadcast it.
		Intent intent = new Intent();
		intent.setAction(AppConfig.ACTION_CHANNEL_TAB);
		switch (v.getId())
		{
			case R.id.btn_back:
				searchLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				sendBroadcast(intent);
				break;
			case R.id.btn_cancel:
				searchInput.setText("");
				break;
			case R.id.btn_main_search:
				searchLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				sendBroadcast(intent);
				break;
			case R.id.tv_search:
				if (ChannelPageFragment.selectNum == 0){
					Bundle bundle = new Bundle();
					// The raw text of searchInput is passed as "title", so an empty keyword is
					// sent as well.
					bundle.putString("title",searchInput.getText().toString());
					openActivity(SearchFMResultActivity.class,bundle);
				}
                break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fm);
		initView();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reads the user from AppContext on each resume, so changes stored there are picked up.
		userInfo=AppContext.getUserInfo();
	}
}
