/*
 * Any message cancels PostDetail's current toast. If no toast is set, the message is ignored.
 */
package com.lorlevo.app.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 收藏提示显示一秒后关闭
 */
public class ToastDismissHandler extends Handler {
	private final PostDetail activity;

	public ToastDismissHandler(PostDetail activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.toast != null) activity.toast.cancel();
	}
}
