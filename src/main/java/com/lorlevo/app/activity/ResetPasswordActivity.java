/*
 * Changes the account password after checking the current password against the stored one and
 * checking that the two new entries match. It then posts a request signed with the stored email
 * and old password. On success, the stored password is replaced so later signed requests use the
 * new one. Every click runs this flow.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_setting_13);
		setViewVisibile(R.id.btn_complete);
		getViewByIdToClick(R.id.btn_complete);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
			// The stored password is both the reference for the current-password check and the key
			// used for signing.
			String p = sharedPreferencesUtil.getString("password");
			String password1 = getEtContent(R.id.et_password1);// 原密码
			String password2 = getEtContent(R.id.et_password2);// 要更改的密码
			String password3 = getEtContent(R.id.et_password3);// 要更改的密码
			// Checks run in order, and the first failure shows its toast and stops.
			if (StringUtils.isEmpty(password1)) {
				showToast(R.string.toast_reset_password_1);
				return;
			}
			// The typed current password must match the stored one exactly.
			if (!p.equals(password1)) {
				showToast(R.string.toast_reset_password_5);
				return;
			}
			if (StringUtils.isEmpty(password2)) {
				showToast(R.string.toast_reset_password_2);
				return;
			}
			if (StringUtils.isEmpty(password3)) {
				showToast(R.string.toast_reset_password_3);
				return;
			}
			if (!password2.equals(password3)) {
				showToast(R.string.toast_reset_password_4);
				return;
			}

			try {
				String email = sharedPreferencesUtil.getString("email");
				// The multipart form is wrapped in RequestParams as its body.
				RequestParams params = new RequestParams();
				MultipartEntity mEntity = new MultipartEntity();
				mEntity.addPart("m", new StringBody(email));
				mEntity.addPart("p", new StringBody(p));
				// Same signature scheme as the upload: the first 8 characters of the MD5 of email,
				// a fixed string and the old password, not the new one.
				String str = email + "YOUR_SIGN_SALT" + p;
				mEntity.addPart("s", new StringBody(MD5Util.encode(str)
						.substring(0, 8)));
				mEntity.addPart("lang", new StringBody(lang));
				mEntity.addPart("newpw", new StringBody(password2));
				params.setBodyEntity(mEntity);
				new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_member_account/resetPW",
						params, new OnHttpLoadListener() {

							@Override
							public void onStart() {
								super.onStart();
								showLoadingDialog(
										R.string.dialog_logining_submit, false);
							}

							@Override
							public void onSuccess(String json) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									int code = jsonObject.getInt("code");
									// On success, only the stored password is updated and the
									// screen stays open.
									if (code == 1) {
										showToast(getResources().getString(
												R.string.text_setting_13)
												+ getResources()
														.getString(
																R.string.text_success));
										sharedPreferencesUtil.setString("password",password2);
									} else {
										showToast(jsonObject.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFinished() {
								super.onFinished();
								closeLoadingDialog();
							}

							@Override
							public void onFailure(String content) {
								showToast(R.string.toast_network_fail);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
