/*
 * Combined login and registration screen. Tabs swap between the login form and RegisterFragment,
 * and a link opens password recovery. The saved email and password prefill the form. When
 * autoLogin is set, an email is saved and a network is available, login starts straight away from
 * initView. A successful login stores the user info and credentials, then opens MainActivity.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.fragment.RegisterFragment;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.Map;

/**
 * 登录/注册：登录表单、注册（RegisterFragment）、忘记密码；保存的账号在 autoLogin 时自动登录
 */
public class LoginRegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_register, new RegisterFragment()).commit();
		}
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		getViewByIdToClick(R.id.btn_tabLogin);
		getViewByIdToClick(R.id.btn_tabRegister);
		getViewByIdToClick(R.id.btn_login);
		getViewByIdToClick(R.id.tv_forget);
		showLoginForm(true);

		String email = sharedPreferencesUtil.getString("email");
		String password = sharedPreferencesUtil.getString("password");
		setText(R.id.et_email, email);
		setText(R.id.et_password, password);
		// Auto-login is skipped when offline, leaving the prefilled form for a manual attempt.
		if (sharedPreferencesUtil.getBoolean("autoLogin") && !StringUtils.isEmpty(email) && isNetworkConnected()) {
			login(email, password);
		}
	}

	private void showLoginForm(boolean login) {
		getViewById(R.id.layout_login).setVisibility(login ? View.VISIBLE : View.GONE);
		getViewById(R.id.layout_register).setVisibility(login ? View.GONE : View.VISIBLE);
		getViewById(R.id.btn_tabLogin).setSelected(login);
		getViewById(R.id.btn_tabRegister).setSelected(!login);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_tabLogin:
			showLoginForm(true);
			break;
		case R.id.btn_tabRegister:
			showLoginForm(false);
			break;
		case R.id.tv_forget:
			openActivity(ForgetPasswordActivity.class);
			break;
		case R.id.btn_login:
			String account = getEtContent(R.id.et_email);
			String password = getEtContent(R.id.et_password);
			// The checks run in order and only the first failure is shown: network, empty email,
			// email format, empty password.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
			} else if (StringUtils.isEmpty(account)) {
				showToast(R.string.toast_login_email_null);
			} else if (!StringUtils.isEmail(account)) {
				showToast(R.string.toast_login_email_error);
			} else if (StringUtils.isEmpty(password)) {
				showToast(R.string.toast_login_password_null);
			} else {
				login(account, password);
			}
			break;
		}
	}

	/**
	 * 登录：成功后保存用户信息与账号，进入主界面（MainActivity 会关闭本页面）
	 */
	private void login(final String account, final String password) {
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(account));
			entity.addPart("p", new StringBody(password));
			// The signature is the first 8 hex characters of the MD5 of account, a fixed infix and
			// password, sent next to both credentials.
			entity.addPart("s", new StringBody(MD5Util.encode(account + "lover" + password).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST,
				"https://app.chatline.example/index.php/api_member_account/login_v2", entity,
				new OnHttpLoadListener() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is cancelable (second argument true).
				showLoadingDialog(R.string.dialog_logining, true);
			}

			@Override
			public void onSuccess(String responseInfo) {
				try {
					Map<String, String> map = XmlUtils.parse(responseInfo);
					// A missing or non-numeric code throws, and the exception is only printed with
					// no toast.
					if (Integer.parseInt(map.get("code")) != 1) {
						showToast(map.get("msg"));
						return;
					}
					// User info is saved before the credentials, so both reflect the same
					// successful reply.
					AppContext.saveUserInfo(userInfoFrom(map));

					sharedPreferencesUtil.setString("email", account);
					sharedPreferencesUtil.setString("password", password);
					sharedPreferencesUtil.setBoolean("autoLogin", true);
					sharedPreferencesUtil.setString("userid", map.get("mid"));
					sharedPreferencesUtil.setString("userpass", map.get("userpass"));
					// talk_second is optional here. When it is absent the previously stored
					// remaining seconds are kept.
					if (!StringUtils.isEmpty(map.get("talk_second"))) {
						sharedPreferencesUtil.setInt("usablesecond", Integer.parseInt(map.get("talk_second")));
					}
					showToast(R.string.toast_login_success);
					// This page is not finished here, so it stays on the back stack behind
					// MainActivity.
					openActivity(MainActivity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// The dialog is closed on every outcome, including the early return for a non-1
				// code.
				closeLoadingDialog();
			}
		});
	}
}
