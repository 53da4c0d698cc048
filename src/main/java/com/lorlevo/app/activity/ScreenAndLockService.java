/*
 * Turns the screen on and lifts the keyguard for as long as the service runs, and restores both
 * when it stops.
 */
package com.lorlevo.app.activity;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 来电时点亮屏幕并解除锁屏，让通话页面显示出来；停止时恢复
 */
public class ScreenAndLockService extends Service {

	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once; the lock has no timeout and is held
		// until onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenAndLock");
		wakeLock.acquire();
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("ScreenAndLock");
		keyguardLock.disableKeyguard();
	}

	@Override
	public void onDestroy() {
		keyguardLock.reenableKeyguard();
		// Releasing a wake lock that is no longer held throws, hence the check.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so binding returns null.
		return null;
	}
}
