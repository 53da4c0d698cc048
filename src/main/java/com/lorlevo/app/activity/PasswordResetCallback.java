/*
 * Handles the XML reply to a forgotten-password request. Code "1" switches auto-login off and
 * shows the email-sent dialog; any other code shows the server's msg in the same kind of
 * one-button dialog.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * sv_sendpw.php 的回调（XML）：1 密码已寄到邮箱（取消自动登录），-1 邮箱未注册
 */
public class PasswordResetCallback extends TextHttpResponseHandler {
	private final ForgetPassword activity;

	public PasswordResetCallback(ForgetPassword activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		Map<String, String> xml = XmlUtils.parse(result);
		// Compared as text because the parsed map holds strings; a missing code falls to the else
		// branch.
		if ("1".equals(xml.get("code"))) {
			BaseActivity.sharedPreferencesUtil.setBoolean("autoLogin", false);
			new Button1Dialog(activity, activity.getString(R.string.old_ok), activity.getString(R.string.dialog_send_email)).show();
		} else {
			new Button1Dialog(activity, activity.getString(R.string.old_ok), xml.get("msg")).show();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		// Only network failures use a toast; both server answers use a dialog.
		activity.showToast(R.string.network_error1);
	}
}
