/*
 * Checks once a second while CallActivity waits to connect, and stops as soon as startTime is
 * above zero or closing is true. When the incremented ringCount reaches 60, it shows a no-answer
 * toast and hangs up.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;

/**
 * 等待接通：每秒计一次，60 秒仍未接通则提示无人接听并挂断
 */
public class CallTimeoutTask implements Runnable {
	private final CallActivity activity;

	public CallTimeoutTask(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.startTime > 0 || CallActivity.closing) {
			return; // 已接通或已结束
		}
		if (++activity.ringCount >= 60) {
			activity.showToast(R.string.old_no_answer);
			activity.hangup();
			return;
		}
		activity.timerHandler.postDelayed(this, 1000);
	}
}
