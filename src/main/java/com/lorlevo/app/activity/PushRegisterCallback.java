/*
 * Saves the push registration id under "device_token" once registration succeeds.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.util.SharedPreferencesUtil;
import com.umeng.message.IUmengRegisterCallback;

/**
 * 友盟推送注册成功：在主线程保存设备 token
 */
public class PushRegisterCallback implements IUmengRegisterCallback {
	private final HomeActivity activity;

	public PushRegisterCallback(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRegistered(final String registrationId) {
		// The save is posted to HomeActivity's handler, so it runs on that handler's thread rather
		// than the caller's.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				new SharedPreferencesUtil(activity).setString("device_token", registrationId);
			}
		});
	}
}
