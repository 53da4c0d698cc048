/*
 * Re-runs DrawerFragment.initView to rebuild the menu when chat-card time changes, skipping it
 * whenever the fragment has no view.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 聊天卡剩余时间变了（com.lorlevo.app.time_changed）：重新显示菜单
 */
public class TimeChangedReceiver extends BroadcastReceiver {
	private final DrawerFragment fragment;

	public TimeChangedReceiver(DrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.getView() != null) fragment.initView();
	}
}
