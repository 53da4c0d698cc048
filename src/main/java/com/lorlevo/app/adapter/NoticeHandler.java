/*
 * Marks the notice at index msg.what read and redraws the list.
 */
package com.lorlevo.app.adapter;

import android.os.Handler;
import android.os.Message;

import com.lorlevo.app.bean.NoticeInfo;

/**
 * 展开通知片刻后去掉未读的小红点（what = 位置）
 */
public class NoticeHandler extends Handler {
	private final NoticeAdapter adapter;

	public NoticeHandler(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// Skips positions that are now out of range, e.g. what = 5 after the list has shrunk to 3
		// items.
		if (adapter.items != null && msg.what < adapter.items.size()) {
			((NoticeInfo) adapter.items.get(msg.what)).setIs_read(1);
			adapter.notifyDataSetChanged();
		}
	}
}
