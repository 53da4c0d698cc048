/*
 * Click handler for one OP row's call button. It passes that row's OPInfo to the adapter's
 * callPhone.
 */
package com.lorlevo.app.adapter;

import android.view.View;

import com.lorlevo.app.bean.OPInfo;

/**
 * 拨打这位OP
 */
public class CallClickListener implements View.OnClickListener {
	private final OnlineOPInfoAdapter adapter;
	private final OPInfo info;

	public CallClickListener(OnlineOPInfoAdapter adapter, OPInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		adapter.callPhone(info);
	}
}
