/*
 * Runs the sign-up request from the login screen, holding a non-cancelable loading dialog while it
 * is in flight and parsing the XML reply into a key/value map. A "code" of "1" shows the signed-up
 * toast and then calls activity.login(). Any other code shows the server's "msg", and an HTTP
 * failure shows a network error.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.lorlevo.app.util.XmlUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * sv_reg.php 的回调（XML）：注册成功后用同一账号登录
 */
public class AccountRegisterCallback extends TextHttpResponseHandler {
	private final LoginActivity activity;

	public AccountRegisterCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoadingDialog(activity.getString(R.string.old_signing_up), false);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		Map<String, String> xml = XmlUtils.parse(result);
		// The dialog is closed before either branch runs, so it is gone before the toast or the
		// login step.
		activity.closeLoadingDialog();
		if ("1".equals(xml.get("code"))) {
			activity.showToast(R.string.old_signed_up);
			activity.login();
		} else {
			activity.showToast(xml.get("msg"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.closeLoadingDialog();
		activity.showToast(R.string.network_error1);
	}
}
