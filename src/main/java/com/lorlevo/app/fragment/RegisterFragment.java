/*
 * Collects an email, a password typed twice and a gender, checks them, registers the account with
 * the server and, on success, logs in with the same credentials before opening the next screen. A
 * tap on the next-step button runs verify and then register. If the phone-state permission is not
 * held, register asks for it and resumes from onRequestPermissionsResult. The register reply
 * stores a first UserInfo and the GiftQualified flag in giftQualified, which login later reads to
 * choose the next screen. Both requests sign their fields with the first eight characters of an
 * MD5Util digest.
 */
package com.lorlevo.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.DealTextActivity;
import com.lorlevo.app.activity.InputPhoneNumberActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.util.Map;

public class RegisterFragment extends BaseFragment {
	/**
	 * verify requires one of these to be checked. register sends "M" when rb_man is checked and
	 * "F" otherwise.
	 */
	private RadioButton rb_man, rb_woman;
	/**
	 * Set from the GiftQualified entry of a successful register reply and read in login's success
	 * path; login is only called after this assignment.
	 */
	private String giftQualified;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	protected void initView() {
		super.initView();
		getViewByIdToClick(R.id.btn_nextStep);
		getViewByIdToClick(R.id.tv_deal);
		
		rb_man = (RadioButton) getViewById(R.id.rb_man);
		rb_woman = (RadioButton) getViewById(R.id.rb_woman);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_nextStep:
			// The network check comes before validation, so with no connection only the network
			// toast appears, even if the fields are invalid.
			if (isNetworkConnected()) {
				if (verify()) {
					register();
				}
			} else {
				showToast(R.string.toast_network_fail);
			}
			
			break;
		case R.id.tv_deal:// 用户协议
			openActivity(DealTextActivity.class);
			break;
		}
	}
	
	/**
	 * 验证
	 */
	private boolean verify() {
		// The checks run in a fixed order and stop at the first failure with one toast: empty
		// email, malformed email, empty password, empty confirmation, mismatch, then no gender.
		// For example, an empty email with mismatched passwords reports only the empty email.
		String account = getEtContent(R.id.et_emailRegister);
		String password = getEtContent(R.id.et_passwordRegister);
		String password2 = getEtContent(R.id.et_password2);
		
		if (StringUtils.isEmpty(account)) {
			showToast(R.string.toast_login_email_null);
			return false;
		} else if (!StringUtils.isEmail(account)) {
			showToast(R.string.toast_login_email_error);
			return false;
		} else if (StringUtils.isEmpty(password)) {
			showToast(R.string.toast_login_password_null);
			return false;
		} else if (StringUtils.isEmpty(password2)) {
			showToast(R.string.toast_login_password_null2);
			return false;
		} else if (!password2.equals(password)) {
			showToast(R.string.toast_password_error);
			return false;
		} else if (!rb_man.isChecked() && !rb_woman.isChecked()) {
			showToast(R.string.text_prompt_gender);
			return false;
		}
		return true;
	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 111 is the request code that register passes, so only that request resumes registration.
		// A denied or empty result does nothing and leaves the form as it was.
		if (requestCode == 111 && grantResults != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			register();
		}
	}
	
	/**
	 * 注册
	 */
	
	private void register() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE the method asks for it and returns before any request is built.
		// The flow continues only when onRequestPermissionsResult calls register again.
		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(
					new String[]{Manifest.permission.READ_PHONE_STATE},
					111);
			return;
		}
		// The device id is sent as imei and is also mixed into the signature, so it has to be read
		// before the signature is built.
		String IMEI = tm.getDeviceId();
		
		String account = getEtContent(R.id.et_emailRegister);
		String password = getEtContent(R.id.et_passwordRegister);
		
		// Form fields are m for the account, p for the password, imei, s for the signature, lang
		// and gender.
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(account));
			entity.addPart("p", new StringBody(password));
			entity.addPart("imei", new StringBody(IMEI));
			String md5 = MD5Util.encode(account + "lover" + password + IMEI);
			entity.addPart("s", new StringBody(md5.substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			if (rb_man.isChecked()) {
				entity.addPart("gender", new StringBody("M"));
			} else {
				entity.addPart("gender", new StringBody("F"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST,
				"https://api.app.example/index.php/api_member_account/register_v5", entity,
				new OnHttpLoadListener() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is closed in onFinished.
				showLoadingDialog(R.string.dialog_logining_submit, true);
			}
			
			@Override
			public void onSuccess(String responseInfo) {
				Map<String, String> map = XmlUtils.parse(responseInfo);
				System.out.println("注册信息" + map.get("code"));
				int code;
				try {
					// A missing or non-numeric code makes parseInt throw NumberFormatException,
					// and the reply is dropped with no toast.
					code = Integer.parseInt(map.get("code"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
				// Code 1 means success. Any other code shows the server's msg; the + "" turns a
				// missing msg into the text "null".
				if (code == 1) {
					showToast(R.string.toast_register_success);
					// This first UserInfo holds only the id, email, SIP fields and gender. login
					// saves a full profile over it.
					UserInfo userInfo = new UserInfo();
					userInfo.setMid(map.get("userid"));
					userInfo.setEmail(account);
					LogUtils.w("host================" + map.get("host"));
					userInfo.setSip_host(map.get("host"));
					userInfo.setSip_port(map.get("port"));
					userInfo.setSip_account(map.get("account"));
					userInfo.setSip_pass(map.get("pass"));
					userInfo.setGender(map.get("gender"));
					AppContext.saveUserInfo(userInfo);
					
					// The saved email and password are what SlidingMenuFragment.getMyProfit reads
					// back to sign its own request.
					sharedPreferencesUtil.setString("email", account);
					sharedPreferencesUtil.setString("password", password);
					sharedPreferencesUtil.setString("userid", map.get("userid"));
					sharedPreferencesUtil.setString("userpass", map.get("userpass"));
					giftQualified = map.get("GiftQualified");
					// login reads the credentials again from the text fields, not from the values
					// just saved.
					login();
				} else {
					showToast(map.get("msg") + "");
				}
			}
			
			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
				closeLoadingDialog();
			}
		});
	}
	
	
	/**
	 * 登录
	 */
	private void login() {
		// Same fields as registration without imei and gender. The signature leaves out the device
		// id, so it hashes account + "lover" + password.
		final String account = getEtContent(R.id.et_emailRegister);
		final String password = getEtContent(R.id.et_passwordRegister);
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(account));
			entity.addPart("p", new StringBody(password));
			String md5 = MD5Util.encode(account + "lover" + password);
			entity.addPart("s", new StringBody(md5.substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST,
				"https://api.app.example/index.php/api_member_account/login_v2", entity,
				new OnHttpLoadListener() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(R.string.dialog_logining, true);
			}
			
			@Override
			public void onSuccess(String responseInfo) {
				// Any exception while parsing or filling the profile, such as a non-numeric code
				// or chat_point, is only printed, and the user stays on this screen with no toast.
				try {
					Map<String, String> map = XmlUtils.parse(responseInfo);
					int code = Integer.parseInt(map.get("code"));
					if (code == 1) {
						showToast(R.string.toast_login_success);
						UserInfo userInfo = new UserInfo();
						userInfo.setId(map.get("id"));
						userInfo.setEmail(map.get("email"));
						userInfo.setPass(map.get("pass"));
						userInfo.setPrepass(map.get("prepass"));
						userInfo.setPrepass_time(map.get("prepass_time"));
						userInfo.setUsername(map.get("username"));
						userInfo.setChat_point(Integer.parseInt(map.get("chat_point")));
						userInfo.setLocation(map.get("location"));
						userInfo.setStatus(map.get("status"));
						userInfo.setMid(map.get("mid"));
						userInfo.setMember_id(map.get("member_id"));
						userInfo.setNickname(map.get("nickname"));
						userInfo.setBirth_year(map.get("birth_year"));
						userInfo.setBirth_month(map.get("birth_month"));
						userInfo.setBirth_day(map.get("birth_day"));
						userInfo.setGender(map.get("gender"));
						userInfo.setSpk_lang(map.get("spk_lang"));
						userInfo.setCountry(map.get("country"));
						userInfo.setCountry_id(map.get("country_id"));
						userInfo.setCity(map.get("city"));
						userInfo.setUpdatetime(map.get("updatetime"));
						// The file field is copied only when status is "2"; otherwise the profile
						// keeps no file.
						if (map.get("status").equals("2")) {
							userInfo.setFile(map.get("file"));
						}
						userInfo.setProperty(map.get("property"));
						userInfo.setSeq(map.get("seq"));
						// Optional numeric fields are parsed only when present, so a blank value
						// leaves the UserInfo default in place.
						if (!StringUtils.isEmpty(map.get("last_online_time"))) {
							userInfo.setLast_online_time(Long.parseLong(map.get("last_online_time")));
						}
						if (!StringUtils.isEmpty(map.get("unread"))) {
							userInfo.setUnread(Integer.parseInt(map.get("unread")));
						}
						
						// The SIP settings come from the host, port, account and pass keys; pass
						// also filled setPass above.
						userInfo.setSip_host(map.get("host"));
						userInfo.setSip_port(map.get("port"));
						userInfo.setSip_account(map.get("account"));
						userInfo.setSip_pass(map.get("pass"));
						
						
						userInfo.setVoice(map.get("voice"));
						userInfo.setMsg_charge(map.get("msg_charge"));
						userInfo.setTalk_charge(map.get("talk_charge"));
						userInfo.setIs_fine(map.get("is_fine"));
						userInfo.setImtoken(map.get("imtoken"));
						userInfo.setSlogan(map.get("slogan"));
						userInfo.setHeight(map.get("height"));
						userInfo.setWeight(map.get("weight"));
						userInfo.setOccupation(map.get("occupation"));
						if (!StringUtils.isEmpty(map.get("identity"))) {
							userInfo.setIdentity(Integer.parseInt(map.get("identity")));
						}
						userInfo.setIdentity_name(map.get("identity_name"));
						userInfo.setNotification_voiceMe(map.get("notification_voiceMe"));
						
						AppContext.saveUserInfo(userInfo);
						
						sharedPreferencesUtil.setString("email", account);
						sharedPreferencesUtil.setString("password", password);
						// autoLogin is set to true here, and the side menu's logout sets it back
						// to false.
						sharedPreferencesUtil.setBoolean("autoLogin", true);
						// userid now comes from mid, while register stored the reply's userid key
						// under the same name.
						sharedPreferencesUtil.setString("userid", map.get("mid"));
						sharedPreferencesUtil.setString("userpass", map.get("userpass"));
						// talk_second is parsed in its own try, so a bad value skips only
						// usablesecond and does not cancel the login.
						try {
							sharedPreferencesUtil.setInt("usablesecond",
									Integer.parseInt(map.get("talk_second")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// giftQualified, set by register, decides the next screen: "Y" opens the
						// phone-number screen and anything else opens the main screen.
						if (giftQualified.equals("Y")){
							openActivity(InputPhoneNumberActivity.class);
						}else{
							openActivity(MainActivity.class);
						}
						
						// The host activity is finished so that Back does not return to
						// registration.
						getActivity().finish();
					} else {
						showToast(map.get("msg"));
					}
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
				closeLoadingDialog();
			}
		});
	}
}
