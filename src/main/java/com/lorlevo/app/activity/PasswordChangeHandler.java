/*
 * Handles the XML reply to a password change. On code "1" it saves the new password, switches
 * auto-login off and shows a one-button dialog whose click goes to AlterPassword as the dialog
 * listener. Any other code shows the server's message as a toast.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * sv_modifypw.php 的回调（XML）：保存新密码，对话框确定后回到登录页（AlterPassword.onClick(Dialog)）
 */
public class PasswordChangeHandler extends TextHttpResponseHandler {
	private final AlterPassword activity;
	private final String newPassword;

	public PasswordChangeHandler(AlterPassword activity, String newPassword) {
		this.activity = activity;
		this.newPassword = newPassword;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		// The reply is read into a map of element text, so code is compared as the string "1".
		Map<String, String> xml = XmlUtils.parse(result);
		if ("1".equals(xml.get("code"))) {
			BaseActivity.sharedPreferencesUtil.setString("password", newPassword);
			BaseActivity.sharedPreferencesUtil.setBoolean("autoLogin", false);
			Button1Dialog dialog = new Button1Dialog(activity, activity.getString(R.string.old_ok),
					activity.getString(R.string.old_password_changed));
			dialog.show();
			dialog.setOnDialogClickListener(activity);
		} else {
			activity.showToast(xml.get("msg"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		// Transport failures get a fixed network toast in place of a server message.
		activity.showToast(R.string.network_error1);
	}
}
