/*
 * Delayed-message handler for the launcher pages. When message 0 arrives while the activity is
 * alive, not finishing, and still on its last page, it opens LoginRegisterActivity and finishes
 * the launcher.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 欢迎页最后一页停留 3 秒后进入登录/注册页
 */
public class LauncherTimeoutHandler extends Handler {
	/**
	 * A weak reference, so a pending delayed message does not keep a destroyed launcher in memory.
	 * A collected activity is simply skipped.
	 */
	private final WeakReference<LuncherActivity> activityRef;

	public LauncherTimeoutHandler(LuncherActivity activity) {
		activityRef = new WeakReference<LuncherActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		LuncherActivity activity = activityRef.get();
		// isLastPage is read when the message arrives, so leaving the last page before the delay
		// ends cancels the jump.
		if (msg.what == 0 && activity != null && !activity.isFinishing() && activity.isLastPage) {
			activity.startActivity(new Intent(activity, LoginRegisterActivity.class));
			activity.finish();
		}
	}
}
