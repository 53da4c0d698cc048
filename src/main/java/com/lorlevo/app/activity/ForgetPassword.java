/*
 * Sends a password reset request for an email address. onClick checks the network and calls
 * sendPasswordEmail, which validates the address and posts it to the reset endpoint.
 * PasswordResetCallback handles the reply.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.R;
import com.lorlevo.app.util.StringUtils;
import com.loopj.android.http.RequestParams;

public class ForgetPassword extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ForgetPassword";
	private EditText emailField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password1);
		initView();
	}

	/**
	 * Stops at the first failing check, first an empty field and then a non-email, with a toast
	 * for each; the address goes out as the single parameter m, unsigned.
	 */
	private void sendPasswordEmail() {
		String account = emailField.getText().toString();
		if (StringUtils.isEmpty(account)) {
			showToast(R.string.account_cannot_be_empty);
			return;
		}

		if (!StringUtils.isEmail(account)) {
			showToast(R.string.error_account_mobile);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("m", account);

		client.post("http://api.service.example/sv_sendpw.php", params, new PasswordResetCallback(this));
	}

	@Override
	protected void initView() {
		super.initView();
		((TextView) findViewById(R.id.header_title)).setText(R.string.forget_password);
		findViewById(R.id.iv_user_info).setVisibility(View.GONE);
		emailField = (EditText) findViewById(R.id.et_account_mobile);
		findViewById(R.id.iv_header_back).setOnClickListener(this);
	}

	/**
	 * Does not check which view was clicked; any click on a view registered here tries to send.
	 */
	@Override
	public void onClick(View v) {
		if (this.isNetworkConnected()) {
			sendPasswordEmail();
		} else {
			showToast(R.string.network_error1);
		}
	}

}
