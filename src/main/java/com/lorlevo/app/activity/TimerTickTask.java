/*
 * A once-a-second call countdown that works on CallActivity's fields. It posts itself again on
 * timerHandler until the remaining time reaches zero. At that point it shows 00:00 and hangs up.
 */
package com.lorlevo.app.activity;

/**
 * 通话计时：每秒显示聊天卡剩余时间（前 20 秒不计），用完时挂断
 */
public class TimerTickTask implements Runnable {
	private final CallActivity activity;

	public TimerTickTask(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.endTime = System.currentTimeMillis() / 1000;
		int talkSecond = (int) (activity.endTime - activity.startTime);
		if (activity.connectStage < 2) {
			// Before connectStage reaches 2, the first 20 seconds are free. At 50 seconds elapsed,
			// 30 count; at 15 seconds, none count.
			talkSecond = talkSecond >= 20 ? talkSecond - 20 : 0;
		}
		int left = activity.usableSecond - talkSecond;
		if (left <= 0) {
			activity.talkTimeView.setText("00:00");
			activity.hangup();
			return;
		}
		activity.talkTimeView.setText(String.format("%02d:%02d", left / 60, left % 60));
		activity.timerHandler.postDelayed(this, 1000);
	}
}
