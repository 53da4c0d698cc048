/*
 * Waits randomDelay seconds on its own thread, then sends message 101 to CallActivity's handler.
 */
package com.lorlevo.app.activity;

/**
 * 后台线程等待 randomDelay 秒后通知选择OP拨打（消息 101）
 */
public class RandomDelayTask implements Runnable {
	private final CallActivity activity;

	public RandomDelayTask(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// Uses long arithmetic: 5 seconds becomes 5000 ms.
			Thread.sleep(activity.randomDelay * 1000L);
		} catch (InterruptedException e) {
			// An interrupt cancels the task, and no message is sent.
			return;
		}
		activity.messageHandler.sendEmptyMessage(101);
	}
}
