/*
 * Broadcast receiver that reloads the given OP list fragment by calling its onRefresh each time it
 * fires; the owner decides which action it is registered for.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 喜欢了一位OP（com.lorlevo.app.like_op）：重新加载OP列表
 */
public class LikeOpReceiver extends BroadcastReceiver {
	private final OPListFragment fragment;

	public LikeOpReceiver(OPListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.onRefresh();
	}
}
