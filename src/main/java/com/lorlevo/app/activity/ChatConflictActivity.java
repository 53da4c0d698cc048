/*
 * Holds the user on a notice that the account is signed in elsewhere. Both the button and the back
 * key call toLogin, which resets the session and returns to the login screen.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.AppManager;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.thevoicelover.app.R;

/**
 * 帐号在其他设备登录（融云 KICKED_OFFLINE_BY_OTHER_CLIENT）：提示后回到登录画面
 */
public class ChatConflictActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_conflict);
		getViewByIdToClick(R.id.button);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.button) {
			toLogin();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not just close this screen; it goes through the same logout path as the
		// button.
		toLogin();
	}

	/**
	 * 与退出登录相同：不再自动登录（融云已被踢下线），注销 sip，关闭所有画面，打开登录画面
	 */
	private void toLogin() {
		sharedPreferencesUtil.setBoolean("autoLogin", false);
		PortSipSdkHelper.getInstence(this).exit();
		openActivity(LoginRegisterActivity.class);
		AppManager.getAppManager().finishAllActivity();
	}
}
