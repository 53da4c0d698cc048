/*
 * Placeholder page for the second home tab: it only inflates a fixed layout, with no data loading,
 * listeners or state of its own.
 */
package com.lorlevo.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thevoicelover.app.R;

/**
 * 直播（主页第二页）：尚未开放，显示“即将推出”
 */
public class LiveFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live, container, false);
	}
}
