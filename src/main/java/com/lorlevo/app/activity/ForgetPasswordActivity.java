/*
 * Lets a user ask for a password email. Tapping send first checks the network, then checks the
 * typed address, then posts it as field "m". The XML reply's "code" decides which dialog appears,
 * and a success also clears the autoLogin flag in shared preferences.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		getViewByIdToClick(R.id.btn_send);
	}

	@Override
	public void onClick(View v) {
		// When offline, the tap only shows a toast, and no request is built.
		if (isNetworkConnected()) {
			sendPw();
		} else {
			showToast(R.string.toast_network_fail);
		}
	}

	/**
	 * 发送密码
	 */
	private void sendPw() {
		String email = getEtContent(R.id.et_email);
		// An empty address and a malformed address get different toasts; only an address that
		// passes both checks reaches the network.
		if (StringUtils.isEmpty(email)) {
			showToast(R.string.toast_login_email_null);
		} else if (!StringUtils.isEmail(email)) {
			showToast(R.string.toast_login_email_error);
		} else {
			try {
				MultipartEntity multipartEntity = new MultipartEntity();

				multipartEntity.addPart("m", new StringBody(email));
				HttpUtil httpUtil = new HttpUtil();
				// The listener opens a non-cancelable loading dialog in onStart and closes it in
				// onFinished, so the dialog covers the whole request.
				httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/sv_sendpw.php", multipartEntity, new OnHttpLoadListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog("正在提交请求...", false);
					}

					@Override
					public void onSuccess(String str) {
						Map<?, ?> map = XmlUtils.parse(str);
						// The reply is XML, not JSON, so "code" comes back as a string and is
						// parsed; for example "1" becomes 1. Any code other than -1 or 1 matches
						// no case and shows nothing.
						int code = Integer.parseInt((String) map.get("code"));
						switch (code) {
						case -1:
							new Button1Dialog(ForgetPasswordActivity.this, "知道了", getString(R.string.dialog_login_fail)).show();
							break;
						case 1:
							sharedPreferencesUtil.setBoolean("autoLogin", false);
							new Button1Dialog(ForgetPasswordActivity.this, "知道了", getString(R.string.dialog_send_email)).show();
							break;
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						closeLoadingDialog();
					}

					@Override
					public void onFailure(String error) {
						showToast("提交失败");
					}
				});
			} catch (Exception e) {
				// Building a StringBody can throw an encoding exception; it lands here and is only
				// logged, with no toast.
				e.printStackTrace();
			}
		}
	}
}
