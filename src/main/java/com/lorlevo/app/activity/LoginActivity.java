/*
 * Login and sign-up screen for email accounts. initView prefills the saved email and password, and
 * logs in at once when the "autoLogin" preference is set and a network is up. The buttons validate
 * input and call login or register, which post signed parameters whose replies go to LoginCallback
 * or AccountRegisterCallback. Back, from the header or the device, opens an exit dialog whose
 * right button closes every activity and ends the process.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.lorlevo.app.AppManager;
import com.lorlevo.app.R;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, OnDialogClickListener {

	private static final String TAG = "LoginActivity";
	private EditText emailField;
	private EditText passwordField;

	/**
	 * Checks in order an empty account, an empty password, then the email format; only the first
	 * failure shows a toast.
	 */
	private boolean validateInput() {
		String account = emailField.getText().toString();
		String password = passwordField.getText().toString();
		if (StringUtils.isEmpty(account)) {
			showToast(R.string.account_cannot_be_empty);
			return false;
		} else if (StringUtils.isEmpty(password)) {
			showToast(R.string.login_password_hint);
			return false;
		} else if (!StringUtils.isEmail(account)) {
			showToast(R.string.error_account_mobile);
			return false;
		}
		return true;
	}

	/**
	 * Posts m and p with s, the first eight characters of the MD5Util result for account + salt +
	 * password; the account and password also go to LoginCallback.
	 */
	public void login() {
		String account = emailField.getText().toString();
		String password = passwordField.getText().toString();

		RequestParams params = new RequestParams();
		params.put("m", account);
		params.put("p", password);
		String s = MD5Util.encode(account + "YOUR_SIGN_SALT" + password).substring(0, 8);
		params.put("s", s);
		client.post("https://api.service.example/sv_login.php", params, new LoginCallback(this, account, password));
	}

	/**
	 * Like login, but adds the device IMEI from TelephonyManager both as a parameter and at the
	 * end of the signature input.
	 */
	private void register() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String account = emailField.getText().toString();
		String password = passwordField.getText().toString();

		RequestParams params = new RequestParams();
		params.put("m", account);
		params.put("p", password);
		params.put("imei", imei);
		String s = MD5Util.encode(account + "YOUR_SIGN_SALT" + password + imei).substring(0, 8);
		params.put("s", s);
		client.post("https://api.service.example/sv_reg.php", params, new AccountRegisterCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MobclickAgent.updateOnlineConfig(this);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.iv_user_info).setVisibility(View.GONE);
		emailField = (EditText) findViewById(R.id.et_account_mobile);
		passwordField = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login_button).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.btn_sign_up_button).setOnClickListener(this);

		String savedEmail = sharedPreferencesUtil.getString("email");
		String savedPassword = sharedPreferencesUtil.getString("password");
		emailField.setText(savedEmail);
		passwordField.setText(savedPassword);
		// Auto-login skips validateInput and does nothing when offline.
		if (sharedPreferencesUtil.getBoolean("autoLogin")) {
			if (this.isNetworkConnected()) {
				login();
			}
		}
	}

	@Override
	public void onBack(View v) {
		showExitDialog();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Forgot password opens ForgetPassword; login and sign-up both need a network and valid input
	 * first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_password:
			Intent intent = new Intent(this, ForgetPassword.class);
			startActivity(intent);
			break;
		case R.id.btn_login_button:
			if (this.isNetworkConnected()) {
				if (validateInput()) {
					login();
				}
			} else {
				showToast(R.string.network_error1);
			}
			break;
		case R.id.btn_sign_up_button:
			if (this.isNetworkConnected()) {
				if (validateInput()) {
					register();
				}
			} else {
				showToast(R.string.network_error1);
			}
			break;
		}
	}

	/**
	 * Dismissing a dialog cancels this context's pending requests, interrupting any that are
	 * running.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		client.cancelRequests(this, true);
	}

	@Override
	public void onClick(Dialog dialog) {

	}

	@Override
	public void onLeftClick(Dialog dialog) {

	}

	private void showExitDialog() {
		Button2Dialog dialog = new Button2Dialog(this, R.string.old_exit_cancel, R.string.old_exit_confirm, R.string.old_exit_message);
		dialog.show();

		dialog.setOnDialogClickListener(this);
	}

	/**
	 * System.exit ends the process right after the activities are finished.
	 */
	@Override
	public void onRightClick(Dialog dialog) {
		AppManager.getAppManager().finishAllActivity();
		System.exit(0);
	}
}
