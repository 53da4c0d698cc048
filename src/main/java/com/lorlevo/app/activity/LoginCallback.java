/*
 * Handles the XML login reply for LoginActivity. A loading dialog stays open from onStart to
 * onFinish. On code "1" it saves the account, password, member id, and remaining talk seconds,
 * turns on auto-login, opens HomeActivity and finishes the login screen; otherwise it shows the
 * server's msg.
 */
package com.lorlevo.app.activity;

import android.content.Intent;

import com.lorlevo.app.R;
import com.lorlevo.app.util.XmlUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * sv_login.php 的回调（XML）：保存账号、会员 id 与聊天卡剩余秒数，自动登录，进入首页
 */
public class LoginCallback extends TextHttpResponseHandler {
	private final LoginActivity activity;
	private final String account, password;

	public LoginCallback(LoginActivity activity, String account, String password) {
		this.activity = activity;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onStart() {
		// 取消等待对话框即取消登录（LoginActivity.onDismiss）
		activity.showLoadingDialog(activity.getString(R.string.old_logging_in), true, activity);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		Map<String, String> xml = XmlUtils.parse(result);
		// The code is compared as a string, so a missing code is treated like a failure and its
		// msg is shown.
		if (!"1".equals(xml.get("code"))) {
			activity.showToast(xml.get("msg"));
			return;
		}
		// The credentials are saved only after the server accepts them. Saving them earlier would
		// let a failed login turn on auto-login.
		BaseActivity.sharedPreferencesUtil.setString("email", account);
		BaseActivity.sharedPreferencesUtil.setString("password", password);
		BaseActivity.sharedPreferencesUtil.setString("userid", xml.get("mid"));
		// Remaining talk time in seconds, stored as an int under usablesecond.
		BaseActivity.sharedPreferencesUtil.setInt("usablesecond", Integer.parseInt(xml.get("talk_second")));
		BaseActivity.sharedPreferencesUtil.setBoolean("autoLogin", true);
		activity.startActivity(new Intent(activity, HomeActivity.class));
		activity.finish();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.showToast(R.string.network_error1);
	}

	@Override
	public void onFinish() {
		// The dialog is closed after both success and failure.
		activity.closeLoadingDialog();
	}
}
