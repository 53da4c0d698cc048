/*
 * Unread-message count result: a positive count shows MainFragment's red dot, zero or null hides
 * it, and an error leaves the dot unchanged.
 */
package com.lorlevo.app.fragment;

import android.view.View;

import io.rong.imlib.RongIMClient;

/**
 * 未读消息数：有未读时显示红点
 */
class UnreadCountCallback extends RongIMClient.ResultCallback<Integer> {

	private final MainFragment fragment;

	UnreadCountCallback(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Integer count) {
		fragment.redPoint.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
	}
}
