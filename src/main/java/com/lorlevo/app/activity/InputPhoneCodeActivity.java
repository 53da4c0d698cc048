/*
 * Verifies a phone number by SMS. The country code and number arrive as intent extras. The
 * get-code button asks the server to text a code to them, and the complete button submits the code
 * the user typed. Both requests carry the same signed credentials from preferences. A confirmed
 * code opens MainActivity, finishes InputPhoneNumberActivity through AppManager and closes this
 * screen.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.AppManager;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

/**
 * 验证手机号码
 */
public class InputPhoneCodeActivity extends BaseActivity {
	/**
	 * Both are read once in initView from the launching intent and stay fixed for the life of the
	 * screen.
	 */
	private String phone_code, phone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone_code);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		phone_code = getIntent().getStringExtra("phone_code");
		phone_number = getIntent().getStringExtra("phone_number");
		getViewByIdToClick(R.id.btn_getCode);
		getViewByIdToClick(R.id.btn_complete);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_getCode:
			// Sending a code does not read the input field; each tap issues a new request, and
			// nothing blocks repeated taps.
			sendAuthSms();
			break;
		case R.id.btn_complete:
			confirmAuthSms();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证消息
	 */
	private void sendAuthSms() {
		try {
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			String sign = email + "lover" + password;
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(email));
			multipartEntity.addPart("p", new StringBody(password));
			// This is the same eight-character signature used by the income screen: the first
			// eight characters of MD5Util.encode over email, fixed infix and password.
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(sign)
					.substring(0, 8)));
			// The phone fields go only with the send request; the confirm request identifies the
			// user by the signed credentials plus the SMS code.
			multipartEntity.addPart("phone_code", new StringBody(phone_code));
			multipartEntity
					.addPart("phone_number", new StringBody(phone_number));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,
					"https://app.chatservice.example/index.php/api_member_account/sendAuthSms", multipartEntity,
					new OnHttpLoadListener() {
						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog(
									R.string.dialog_logining_submit, false);
						}
						@Override
						public void onSuccess(String str) {
							try {
								JSONObject jo = new JSONObject(str);
								// Success only shows a toast; no countdown runs and the button
								// stays enabled.
								if (jo.getInt("code") == 1) {
									showToast(R.string.text_bindingPhone4);
								} else {
									showToast(jo.getString("msg"));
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
						public void onFailure(String error) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证手机号码
	 */
	private void confirmAuthSms() {
		try {
			String code = getEtContent(R.id.tv_phoneCode);
			// An empty code shows a toast, and no request is made.
			if (StringUtils.isEmpty(code)) {
				showToast(R.string.text_input_phone);
			} else {
				String email = sharedPreferencesUtil.getString("email");
				String password = sharedPreferencesUtil.getString("password");
				String sign = email + "lover" + password;
				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart("m", new StringBody(email));
				multipartEntity.addPart("p", new StringBody(password));
				multipartEntity.addPart("s", new StringBody(MD5Util.encode(sign)
						.substring(0, 8)));
				multipartEntity.addPart("sms_code", new StringBody(code));
				HttpUtil httpUtil = new HttpUtil();
				httpUtil.send(HttpRequest.HttpMethod.POST,
						"https://app.chatservice.example/index.php/api_member_account/confirmAuthSms", multipartEntity,
						new OnHttpLoadListener() {
							@Override
							public void onStart() {
								super.onStart();
								showLoadingDialog(
										R.string.dialog_logining_submit, false);
							}
							@Override
							public void onSuccess(String str) {
								try {
									JSONObject jo = new JSONObject(str);
									if (jo.getInt("code") == 1) {
										// MainActivity is opened first, then the number-entry
										// screen is finished through AppManager, and then this
										// screen, so both verification screens close.
										openActivity(MainActivity.class);
										AppManager
												.getAppManager()
												.finishActivity(
														InputPhoneNumberActivity.class);
										finish();
									} else {
										showToast(jo.getString("msg"));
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
							public void onFailure(String error) {
								showToast(R.string.toast_network_fail);
							}
						});
			}
		} catch (Exception e) {
			// An encoding failure while building the request, or any other synchronous error, is
			// only logged, and the user sees no message.
			e.printStackTrace();
		}
	}
}
