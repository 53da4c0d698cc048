/*
 * Receives the like-OP broadcast and reloads the OnlineOPInfo list from scratch.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 喜欢了一位OP（com.lorlevo.app.like_op）：重新加载列表
 */
public class LikeOpReceiver extends BroadcastReceiver {
	private final OnlineOPInfo activity;

	public LikeOpReceiver(OnlineOPInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The list is cleared first because FavoriteListHandler appends, so the refresh would
		// otherwise duplicate every entry.
		activity.items.clear();
		activity.onRefresh();
	}
}
