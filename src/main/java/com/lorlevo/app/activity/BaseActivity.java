/*
 * Base screen that its subclasses extend for shared setup, view helpers, server calls, SIP and
 * instant-messaging sign-in, photo capture and cropping, and the app update flow. onCreate fills
 * the static preferences helper, the user object and the lang code, and each later request reads
 * these, so it must run before any of them. Most requests rebuild the same m, p, s form from the
 * stored email and password and post it through HttpUtil. Their answers either land in the
 * protected list fields or are reported to a caller's Handler. The update path goes
 * checkVersionUpdate, downloadDialog, downloadApk, hasSameSigner, then the system installer.
 */
package com.lorlevo.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.bean.AudioInfo;
import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.SettingInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.DataManager;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HDialogBuilder;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.thevoicelover.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lifecycle hooks here run for every subclass: AppManager registration, the balance refresh in
 * onResume, and audio pause and stop. Clicks on views wired by getViewByIdToClick come to onClick,
 * which does nothing here, so a subclass must override it.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Crop size for non-avatar images. Together with IMG_WIDTH it sets both the 750:440 aspect
	 * ratio and the 750x440 output of startPhotoZoom.
	 */
	private static final int IMG_HEIGHT = 440;
	private static final int IMG_WIDTH = 750;

	/**
	 * Static, so each onCreate replaces the one instance shared by every live screen. It supplies
	 * the email and password that sign each request.
	 */
	protected static SharedPreferencesUtil sharedPreferencesUtil;
	/** The older screens' HTTP client (their /api/*.php and sv_*.php scripts). */
	protected AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Set in onCreate from getApplication(); subclasses read it after super.onCreate.
	 */
	protected AppContext appContext;
	/**
	 * Starts as AppContext's user. login replaces it with a fresh object built from the server
	 * answer, and getCreditNow writes the new balance into it.
	 */
	protected UserInfo userInfo;
	protected ProgressDialog loadingDialog;
	protected List<String> chargeList;
	/**
	 * Filled by getAreaData when a country_id is given; countryList is filled when it is null.
	 */
	protected List<CountryCityInfo> cityList;
	protected List<CountryCityInfo> countryList;
	protected List<NameInfo> occupationList;
	/**
	 * IdentityList, HeightList and WeightList are filled by getNameList for types 1, 2 and 3
	 * respectively.
	 */
	protected List<NameInfo> IdentityList;
	protected List<NameInfo> HeightList;
	protected List<NameInfo> WeightList;
	/**
	 * Filled by getSettingData just before it sends the caller's message.
	 */
	protected SettingInfo settingInfo;
	/**
	 * Filled by getSpkLang from the server's data array.
	 */
	protected List<SpkLangInfo> spkLangInfoList;

	/**
	 * HIDE_LAYOUT and NETWORK_ERROR are the what codes getCreditNow sends to a caller's Handler
	 * when a request finishes or fails.
	 */
	protected static final int HIDE_LAYOUT = 202;
	protected static final int NETWORK_ERROR = 201;

	protected static final int ACTIVITY_SETTING = 101;
	protected static final int ACTIVITY_SETTING_ELSE = 102;

	/**
	 * Kept by checkVersionUpdate so that the dialog and download callbacks, which run later, can
	 * still end the launcher flow.
	 */
	LuncherActivity.UpdateListener updateListener;

	/**
	 * Language code sent as the lang field of most requests; it is worked out in onCreate.
	 */
	public String lang = null;
	/**
	 * Stays null if the package lookup in onCreate throws. checkVersionUpdate sends it as the
	 * version field.
	 */
	String versionName;

	/**
	 * Registers with AppManager first, so that onBack and onDestroy can later remove this screen
	 * through the same manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		// Must come before any request method runs, because all of them read the email and
		// password through this helper.
		sharedPreferencesUtil = new SharedPreferencesUtil(this);
		appContext = (AppContext) getApplication();
		userInfo = AppContext.getUserInfo();

		// Only the locale's country decides the language: "CN" gives zh_cn, "TW" gives zh_tw, and
		// anything else, such as "US" or an empty country, gives en.
		String langStr = getResources().getConfiguration().locale.getCountry();
		if (langStr.endsWith("CN")) {
			lang = "zh_cn";
		} else if (langStr.endsWith("TW")) {
			lang = "zh_tw";
		} else {
			lang = "en";
		}

		// 获取版本名
		try {
			String pkName = this.getPackageName();
			// Any failure here is swallowed and versionName stays null.
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
		}

	}

	/**
	 * 添加一个全屏的容器布局
	 */
	@SuppressLint("ResourceType")
	@Override
	protected void onStart() {
		super.onStart();
		// A full-screen RelativeLayout with the fixed id 12345 is laid over the content view, so
		// subclasses can look it up by that id to place overlays.
		RelativeLayout mContainer = new RelativeLayout(this);
		mContainer.setId(12345);
		addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * 初始化布局控件
	 */
	protected void initView() {

	}

	/**
	 * 布局监听器
	 */
	@Override
	public void onClick(View v) {
	}

	protected int mCount = 50;

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	/**
	 * 设置Activity标题
	 * 
	 * @param resId
	 */
	protected void setActivityTitle(int resId) {
		// Does nothing on layouts without a tv_activityTitle view, so this can be called from any
		// screen.
		TextView tv_activityTitle = getViewById(R.id.tv_activityTitle);
		if (tv_activityTitle != null) {
			tv_activityTitle.setText(resId);
		}
	}

	/**
	 * 设置Activity标题
	 * 
	 * @param resId
	 */
	protected void setActivityTitle(String resId) {
		TextView tv_activityTitle = getViewById(R.id.tv_activityTitle);
		if (tv_activityTitle != null) {
			tv_activityTitle.setText(resId);
		}
	}

	/**
	 * 设置对应控件的值
	 * 
	 * @param id
	 * @param str
	 */
	protected void setText(int id, String str) {
		// Missing views are skipped. The "" + str join turns a null str into the text "null".
		TextView tv = getViewById(id);
		if (tv != null)
			tv.setText("" + str);
	}

	/**
	 * 获取组件的方法
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int id) {
		// The unchecked cast lets callers assign to any View subtype without a cast of their own.
		// A wrong type fails with ClassCastException at the caller's assignment, not here.
		T view = (T) super.findViewById(id);
		return view;
	}

	/**
	 * 获取组件的方法
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewByIdToClick(int id) {
		// Unlike getViewById, this calls setOnClickListener straight away, so the id must exist in
		// the current layout; clicks then go to this class's onClick.
		T view = (T) super.findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * 获取对应控件中的字符串
	 * 
	 * @param id
	 */
	public String getEtContent(int id) {
		// Returns null when the view is absent, otherwise the text with surrounding whitespace
		// trimmed; for example "  abc " gives "abc".
		String str = null;
		TextView tv = getViewById(id);
		if (tv != null) {
			str = tv.getText().toString();
		}
		if (str != null) {
			str = str.trim();
		}
		return str;
	}

	/**
	 * 获取编辑框中的字符串
	 * 
	 * @param et
	 * @return
	 */
	public String getEtContent(EditText et) {
		// Unlike the id overload, the view must be non-null here.
		String str = et.getText().toString();
		if (str != null) {
			str = str.trim();
		}
		return str;
	}

	/**
	 * 获取编辑框中的字符串
	 * 
	 * @param et
	 * @return
	 */
	public String getEtContent(TextView et) {
		String str = et.getText().toString();
		if (str != null) {
			str = str.trim();
		}
		return str;
	}

	public void setViewVisibile(int id) {
		View v = getViewById(id);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setViewGone(int id) {
		View v = getViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public void setViewEnabled(int id, boolean enabld) {
		View v = getViewById(id);
		if (v != null) {
			v.setEnabled(enabld);
		}
	}

	/**
	 * 获取指定颜色
	 * 
	 * @param resid
	 * @return
	 */
	public int getResColor(int resid) {
		return getResources().getColor(resid);
	}

	// 暂停Activity
	@Override
	protected void onPause() {
		super.onPause();
		// Audio playback through the shared PlayUtil is paused whenever any screen leaves the
		// foreground.
		PlayUtil.getInstence().pause();
	}

	protected int singleChooseType = 0;
	protected int mYear = 1990;
	protected int mMonth = 0;
	protected int mDay = 1;
	// 是否在通话中
	int phoning = 0;

	// 恢复Activity
	@Override
	protected void onResume() {
		super.onResume();
		// The phoning flag is 1 only while the call screen is in front. It is sent with the
		// balance refresh below so the server can tell whether a call is running.
		if (!getClass().getName().equals(PhoningActivity.class.getName())) {
			phoning = 0;
		} else {
			phoning = 1;
		}
		// Passing no Handler means this refresh never shows toasts or posts messages; it only
		// updates the balance and broadcasts it.
		getCreditNow(null);
	}

	// 销毁Activity
	@Override
	protected void onDestroy() {
		// The screen is removed from AppManager before super.onDestroy, and any playing audio is
		// stopped.
		AppManager.getAppManager().finishActivity(this);
		PlayUtil.getInstence().stop();
		super.onDestroy();
	}

	// 退出当前Activity
	public void onBack(View view) {
		AppManager.getAppManager().finishActivity(this);
	}

	// 开启新的Activity
	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	// 传递参数跳转Activity
	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Every plain open uses the fixed request code 10000, so a subclass's onActivityResult
		// cannot tell these targets apart by code.
		startActivityForResult(intent, 10000);
	}

	protected void openActivity(Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * 判断网络连接是否可用
	 * 
	 * @return {@code true}: 可用<br>
	 *         {@code false}: 不可用
	 */
	protected boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available, and no active network gives
		// false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 自定义Toast
	protected void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	// 自定义Toast
	protected void showLongToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	protected void showLongToast(int info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	/*
	 * 获取网站的聊币金额
	 */
	public void getCreditNow(final Handler mHandler) {
		// Builds the signed form: m is the stored email, p the stored password, s the first eight
		// characters of MD5Util.encode over the email, the fixed key and the password, plus the
		// phoning flag.
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			String key = "lover";
			// substring(0, 8) needs the hash to be at least eight characters long, otherwise the
			// outer catch swallows the exception and no request is sent.
			String md5Msg = MD5Util.encode(m + key + p).substring(0, 8);
			params.addPart("s", new StringBody(md5Msg));
			params.addPart("phoning", new StringBody(phoning + ""));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST,
					"https://app.chatline.example/index.php/api_me/getCreditNow",
					params, new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							try {
								JSONObject object = new JSONObject(t);
								// When code is 1, data.chat_point is written into both this
								// screen's user and AppContext's user, then
								// ACTION_REFRESH_CHATPOINT is broadcast so other screens can
								// redraw, and the user is saved.
								if (object.getInt("code") == 1) {
									userInfo.setChat_point(object.getJSONObject(
											"data").getInt("chat_point"));
									AppContext.getUserInfo().setChat_point(
											object.getJSONObject("data")
													.getInt("chat_point"));
									Intent it = new Intent();
									it.setAction(AppConfig.ACTION_REFRESH_CHATPOINT);
									sendBroadcast(it);
									System.out
											.println("-------刷新聊币："
													+ userInfo.getChat_point() + "-------");
									AppContext.saveUserInfo(userInfo);
								} else {
									// A server refusal is shown, and message 520 is sent, only
									// when a Handler was given; the onResume refresh stays silent.
									if (mHandler != null) {
										showToast(object.getString("msg"));
										android.os.Message msg = new android.os.Message();
										msg.what = 520;
										mHandler.sendMessage(msg);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinished() {
							super.onFinished();
							// HIDE_LAYOUT is sent on every finish, so a caller's Handler can
							// receive it alongside 520 or NETWORK_ERROR.
							if (mHandler != null) {
								android.os.Message msg = new android.os.Message();
								msg.what = HIDE_LAYOUT;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(String strMsg) {
							// The network-failure toast and NETWORK_ERROR likewise appear only for
							// callers that passed a Handler.
							if (mHandler != null) {
								showToast(R.string.toast_network_fail);
								android.os.Message msg = new android.os.Message();
								msg.what = NETWORK_ERROR;
								mHandler.sendMessage(msg);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取网站的语言列表
	 */
	public void getSpkLang() {
		MultipartEntity params = new MultipartEntity();
		try {
			params.addPart("lang", new StringBody(lang));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpMethod.POST,
				"https://app.chatline.example/index.php/api_member_account/getSpkLang_forand", params,
				new OnHttpLoadListener() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject object = new JSONObject(t);
							// The data field holds a JSON array, parsed with a TypeToken into
							// SpkLangInfo objects. The list is replaced, not merged.
							if (object.getInt("code") == 1) {
								Gson gson = new GsonBuilder()
										.enableComplexMapKeySerialization()
										.create();
								spkLangInfoList = gson.fromJson(
										object.getString("data"),
										new TypeToken<List<SpkLangInfo>>() {
										}.getType());
							} else {
								showToast(object.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// closeLoadingDialog only dismisses a loadingDialog that is showing, so it
						// is harmless when the caller showed none.
						closeLoadingDialog();
					}

					@Override
					public void onFailure(String strMsg) {
						showToast(R.string.toast_network_fail);
					}
				});
	}

	/*
	 * 获取网站的成员地区
	 */
	public void getAreaData(final String country_id) {
		MultipartEntity params = new MultipartEntity();
		try {
			params.addPart("lang", new StringBody(lang));
			// Without country_id the server is asked for countries; with one it is asked for that
			// country's cities. The same flag later decides which field receives the answer.
			if (country_id != null) {
				params.addPart("country_id", new StringBody(country_id));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpMethod.POST,
				"https://app.chatline.example/index.php/api_member_account/getAreaData_forand", params,
				new OnHttpLoadListener() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						try {
							// Unlike the other requests, the whole body here is the JSON array
							// itself, with no code or data wrapper.
							if (country_id != null) {
								GsonBuilder gsonb = new GsonBuilder();
								Gson gson = gsonb
										.enableComplexMapKeySerialization()
										.create();
								cityList = gson.fromJson(t,
										new TypeToken<List<CountryCityInfo>>() {
										}.getType());
							} else {
								GsonBuilder gsonb = new GsonBuilder();
								Gson gson = gsonb
										.enableComplexMapKeySerialization()
										.create();
								countryList = gson
										.fromJson(
												t,
												new TypeToken<List<CountryCityInfo>>() {
												}.getType());
								// In the continental build, three areas named by string resources
								// are removed from the country list.
								if (AppConfig.VERSION_IS_CONTINENTAL.equals("Y")) {
									List<CountryCityInfo> rList = new ArrayList<CountryCityInfo>();
									CountryCityInfo info = new CountryCityInfo();
									info.setArea(getString(R.string.text_xianggang));
									rList.add(info);
									info = new CountryCityInfo();
									info.setArea(getString(R.string.text_taiwan));
									rList.add(info);
									info = new CountryCityInfo();
									info.setArea(getString(R.string.text_aomen));
									rList.add(info);
									// removeAll uses CountryCityInfo.equals, so an entry is
									// dropped only if it equals one of these objects, which have
									// nothing set but their area name.
									countryList.removeAll(rList);
								}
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
					public void onFailure(String strMsg) {
						showToast(R.string.toast_network_fail);
					}
				});
	}

	/*
	 * 获取网站的职业列表
	 */
	public void getOccupationList(boolean sameOcc) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			String key = "lover";
			String md5Msg = MD5Util.encode(m + key + p).substring(0, 8);
			params.addPart("s", new StringBody(md5Msg));
			params.addPart("lang", new StringBody(lang));
			// The gender sent follows sameOcc: true sends the user's own gender, false the
			// opposite one. Any gender other than "M" is treated as "F", so with sameOcc false it
			// sends "M".
			if (sameOcc) {
				if (userInfo.getGender().equals("M")) {
					params.addPart("gender", new StringBody("M"));
				} else {
					params.addPart("gender", new StringBody("F"));
				}
			} else {
				if (userInfo.getGender().equals("M")) {
					params.addPart("gender", new StringBody("F"));
				} else {
					params.addPart("gender", new StringBody("M"));
				}
			}
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST,
					"https://app.chatline.example/index.php/api_main/getOccupationList", params,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							try {
								JSONObject object = new JSONObject(t);
								if (object.getInt("code") == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									occupationList = gson.fromJson(
											object.getString("data"),
											new TypeToken<List<NameInfo>>() {
											}.getType());
								} else {
									showToast(object.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinished() {
							super.onFinished();
						}

						@Override
						public void onFailure(String strMsg) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取成员设置
	 */
	public void getSettingData(final Handler mHandler, final Message msg) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			RequestParams request = new RequestParams();
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			String key = "lover";
			String md5Msg = MD5Util.encode(m + key + p).substring(0, 8);
			params.addPart("s", new StringBody(md5Msg));
			params.addPart("lang", new StringBody(lang));
			request.setBodyEntity(params);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST,
					"https://app.chatline.example/index.php/api_me/getMemberSetting", request,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							try {
								JSONObject object = new JSONObject(t);
								// The caller's Handler gets msg only after settingInfo is set, so
								// the handler may read it directly. Nothing is sent on a refusal
								// or a failure.
								if (object.getInt("code") == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									settingInfo = gson.fromJson(
											object.getString("data"),
											SettingInfo.class);
									// The same Message object is sent, so it must not already be
									// queued or in use when passed in.
									mHandler.sendMessage(msg);
								} else {
									showToast(object.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinished() {
							super.onFinished();
						}

						@Override
						public void onFailure(String strMsg) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取身份等列表
	 */
	public void getNameList(final int type) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			RequestParams request = new RequestParams();
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			String key = "lover";
			String md5Msg = MD5Util.encode(m + key + p).substring(0, 8);
			params.addPart("s", new StringBody(md5Msg));
			params.addPart("lang", new StringBody(lang));
			request.setBodyEntity(params);
			String url = null;
			// type 1, 2 and 3 choose the identity, height and weight lists; the same type picks
			// the target field in the callback below.
			switch (type) {
			case 1:
				url = "https://app.chatline.example/index.php/api_member_account/getIdentityList";
				break;
			case 2:
				url = "https://app.chatline.example/index.php/api_member_account/getHeightList";
				break;
			case 3:
				url = "https://app.chatline.example/index.php/api_member_account/getWeightList";
				break;
			default:
				break;
			}
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST, url, request,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							try {
								JSONObject object = new JSONObject(t);
								if (object.getInt("code") == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									// Each list is replaced by the parsed data array for the type
									// requested.
									switch (type) {
									case 1:
										IdentityList = gson.fromJson(
												object.getString("data"),
												new TypeToken<List<NameInfo>>() {
												}.getType());
										break;
									case 2:
										HeightList = gson
												.fromJson(
														object.getString("data"),
														new TypeToken<List<NameInfo>>() {
														}.getType());
										break;
									case 3:
										WeightList = gson
												.fromJson(
														object.getString("data"),
														new TypeToken<List<NameInfo>>() {
														}.getType());
										break;
									default:
										break;
									}

								} else {
									showToast(object.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinished() {
							super.onFinished();
						}

						@Override
						public void onFailure(String strMsg) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取成员声音列表
	 */
	public void getChatVoiceData() {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			String key = "lover";
			String md5Msg = MD5Util.encode(m + key + p).substring(0, 8);
			params.addPart("s", new StringBody(md5Msg));
			params.addPart("lang", new StringBody(lang));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST,
					"https://app.chatline.example/index.php/api_me/getAllMyVoice", params,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							try {
								JSONObject object = new JSONObject(t);
								if (object.getInt("code") == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									List<AudioInfo> audioList = gson.fromJson(
											object.getString("data"),
											new TypeToken<List<AudioInfo>>() {
											}.getType());
									if (audioList != null && audioList.size() > 0) {
										for (int i = 0; i < audioList.size(); i++) {
											AudioInfo info = audioList
													.get(i);
										}
									}
								} else {
									showToast(object.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(String strMsg) {
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The UserInfo that a login_v2 answer describes. */
	protected static UserInfo userInfoFrom(Map<String, String> xml) {
		// Maps a login_v2 answer's flat key-to-text map onto a new UserInfo. The SIP fields come
		// from the host, port, account and pass keys, so pass fills both the password and the SIP
		// password.
		UserInfo userInfo = new UserInfo();
		userInfo.setId(xml.get("id"));
		userInfo.setEmail(xml.get("email"));
		userInfo.setPass(xml.get("pass"));
		userInfo.setPrepass(xml.get("prepass"));
		userInfo.setPrepass_time(xml
				.get("prepass_time"));
		userInfo.setUsername(xml.get("username"));
		// chat_point is parsed without an emptiness check, so a missing or non-numeric value
		// throws NumberFormatException. The status check below also needs a status key.
		userInfo.setChat_point(Integer
				.parseInt(xml.get("chat_point")));
		userInfo.setLocation(xml.get("location"));
		userInfo.setStatus(xml.get("status"));
		userInfo.setMid(xml.get("mid"));
		userInfo.setMember_id(xml.get("member_id"));
		userInfo.setNickname(xml.get("nickname"));
		userInfo.setBirth_year(xml
				.get("birth_year"));
		userInfo.setBirth_month(xml
				.get("birth_month"));
		userInfo.setBirth_day(xml.get("birth_day"));
		userInfo.setGender(xml.get("gender"));
		userInfo.setSpk_lang(xml.get("spk_lang"));
		userInfo.setCountry(xml.get("country"));
		userInfo.setCountry_id(xml
				.get("country_id"));
		userInfo.setCity(xml.get("city"));
		userInfo.setUpdatetime(xml
				.get("updatetime"));
		userInfo.setMsg_charge(xml
				.get("msg_charge"));
		userInfo.setTalk_charge(xml
				.get("talk_charge"));
		userInfo.setIs_fine(xml.get("is_fine"));
		// The file field is copied only when status is "2"; for other statuses it stays unset.
		if (xml.get("status").equals("2")) {
			userInfo.setFile(xml.get("file"));
		}
		userInfo.setProperty(xml.get("property"));
		userInfo.setSeq(xml.get("seq"));
		// last_online_time, unread and identity are parsed only when non-empty, so absent values
		// keep UserInfo's defaults instead of throwing.
		if (!StringUtils.isEmpty(xml
				.get("last_online_time"))) {
			userInfo.setLast_online_time(Long
					.parseLong(xml
							.get("last_online_time")));
		}
		if (!StringUtils.isEmpty(xml.get("unread"))) {
			userInfo.setUnread(Integer
					.parseInt(xml.get("unread")));
		}
		userInfo.setSip_host(xml.get("host"));
		userInfo.setSip_port(xml.get("port"));
		userInfo.setSip_account(xml.get("account"));
		userInfo.setSip_pass(xml.get("pass"));
		userInfo.setVoice(xml.get("voice"));
		userInfo.setImtoken(xml.get("imtoken"));
		userInfo.setSlogan(xml.get("slogan"));
		userInfo.setHeight(xml.get("height"));
		userInfo.setWeight(xml.get("weight"));
		userInfo.setOccupation(xml
				.get("occupation"));
		if (!StringUtils
				.isEmpty(xml.get("identity"))) {
			userInfo.setIdentity(Integer
					.parseInt(xml.get("identity")));
		}

		userInfo.setIdentity_name(xml
				.get("identity_name"));
		userInfo.setNotification_voiceMe(xml
				.get("notification_voiceMe"));
		return userInfo;
	}

	/** The signed-in member's m, p, s and lang, the start of most requests. */
	protected MultipartEntity authEntity() throws Exception {
		// Builds the same four-part form that the request methods build inline: email, password,
		// the eight-character s hash and lang. Any failure is thrown to the caller.
		String m = sharedPreferencesUtil.getString("email");
		String p = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("m", new StringBody(m));
		entity.addPart("p", new StringBody(p));
		entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
		entity.addPart("lang", new StringBody(lang));
		return entity;
	}

	/**
	 * Signs in again with the stored email and password. Unlike the other calls, the answer is
	 * parsed as XML, not JSON, and every parse error or network failure is swallowed without any
	 * message.
	 */
	public void login() {
		String m = sharedPreferencesUtil.getString("email");
		String p = sharedPreferencesUtil.getString("password");
		try {
			MultipartEntity requestinfo = new MultipartEntity();
			requestinfo.addPart("m", new StringBody(m));
			requestinfo.addPart("p", new StringBody(p));
			String key = "lover";
			String md5Msg = MD5Util.encode(m + key + p).substring(0, 8);
			requestinfo.addPart("s", new StringBody(md5Msg));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST,
					"https://app.chatline.example/index.php/api_member_account/login_v2", requestinfo,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							try {
								Map<String, String> xml = XmlUtils.parse(t);
								String status = xml.get("code");
								// Fields are used only when code parses to 1; a missing or
								// non-numeric code lands in the silent catch.
								if (Integer.parseInt(status) == 1) {
									// 登录返回的资料替换当前的userInfo字段，融云和SIP登录用它
									userInfo = userInfoFrom(xml);

									// The user is saved first, then the preferences hold mid,
									// userpass and talk_second. A missing or non-numeric
									// talk_second stops the steps after it, including the two
									// connections.
									AppContext.saveUserInfo(userInfo);

									sharedPreferencesUtil.setString("userid",
											xml.get("mid"));
									sharedPreferencesUtil.setString("userpass",
											xml.get("userpass"));
									sharedPreferencesUtil.setInt(
											"usablesecond",
											Integer.parseInt(xml
													.get("talk_second")));
									LogUtils.w("=============login");

									// Both steps read the userInfo field, so they must follow the
									// assignment above.
									loginRongYun();

									getSipAlive();
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(String strMsg) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Time of the last registration pass, in seconds since the epoch. Starting at 0 makes the
	 * first registerSip pass the 300-second test.
	 */
	long lastRegisterTime = 0;

	/*
	 * 获取注册sip通话服务是否存活
	 */
	public void getSipAlive() {
		// Users without a SIP account skip the check entirely.
		if (StringUtils.isEmpty(userInfo.getSip_account())) {
			return;
		}
		try {
			System.out.println("注册sipid" + userInfo.getSip_account());

			MultipartEntity params = new MultipartEntity();
			params.addPart("sipid", new StringBody(userInfo.getSip_account()));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST, AppConfig.URL_GET_SIPALIVE,
					params,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							// A body of exactly "0" triggers registration, and so does the first
							// check after start-up, when MainActivity.startapp is true. Clearing
							// the flag limits the forced register to that single time.
							if ("0".equals(t) || MainActivity.startapp) {
								MainActivity.startapp = false;
								registerSip();
							}
						}

						@Override
						public void onFailure(String strMsg) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerSip() {
		// Registers at most once every 300 seconds unless PortSipSdkHelper says the last
		// registration did not succeed. With lastRegisterTime 1000 and now 1200, the gap of 200
		// passes only if not registered.
		long nowTime = System.currentTimeMillis() / 1000;
		LogUtils.e((nowTime - lastRegisterTime) + "^^^^^^^^^^^^^^^^^^^");
		if ((nowTime - lastRegisterTime) >= 300
				|| !PortSipSdkHelper.isRegisterSuccess()) {
			if (userInfo != null
					&& !StringUtils.isEmpty(userInfo.getSip_account())
					&& !StringUtils.isEmpty(userInfo.getSip_pass())) {
				LogUtils.w("准备注册sip服务-----------------------------"
						+ userInfo.getSip_account());
				// 登陆sipsdk服务器
				PortSipSdkHelper.registerToServer(BaseActivity.this,
						userInfo.getSip_host(), userInfo.getSip_port(),
						userInfo.getSip_account(), userInfo.getSip_pass());
			}
			// The time is stored even when host, account or password is missing and nothing was
			// sent, so the next try waits the full 300 seconds unless the registration check
			// fails.
			lastRegisterTime = nowTime;
		}
	}

	/**
	 * 改变TextView指定字符串颜色
	 * 
	 * @param textView
	 *            要设置的TextView
	 * @param keyWords
	 *            需要变化颜色的字符
	 */
	public void changeTextColor(TextView textView, String[] keyWords) {
		String info = textView.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(info);
		int position = 0;
		for (int i = 0; i < keyWords.length; i++) {
			// indexOf finds only the first match, so each keyword colors one span. With text "ab
			// ab" and keyword "ab", only characters 0 to 2 change color.
			position = info.indexOf(keyWords[i]);
			if (position != -1) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#FD7DFF")),
						position, position + keyWords[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(style);
	}

	/**
	 * 连接融云IM服务器
	 * */
	private void loginRongYun() {
		// Uses the imtoken from the login answer. The connection listener is installed only after
		// a successful connect, and a bad token or error is only logged.
		RongIM.connect(userInfo.getImtoken(), new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				LogUtils.w("--融云Token 错误onTokenIncorrect---");
			}

			@Override
			public void onSuccess(String userid) {
				LogUtils.w("--融云连接成功onSuccess---" + userid);
				// 添加连接状态监听
				RongIM.setConnectionStatusListener(new AppContext.MyConnectionStatusListener());
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				LogUtils.w("--融云连接失败onError---" + errorCode);
			}
		});
	}

	/**
	 * 启动相机拍照、相册选择、剪切相关
	 */
	public void takePhoto() {
		// 调用系统相机，并显示结果
		Intent intent;
		// From Android N on, a file Uri cannot be handed to another app, so the camera gets a
		// FileProvider content Uri with read and write grants. Older versions get a plain file
		// Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri contentUri = FileProvider.getUriForFile(BaseActivity.this,
					"com.thevoicelover.app.fileprovider",
					AppContext.mCameraFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(AppContext.mCameraFile));
		}
		// The result comes back under AppContext.CAMERA_REQUEST_CODE; the overload below lets the
		// caller pick the code.
		startActivityForResult(intent, AppContext.CAMERA_REQUEST_CODE);
	}

	/**
	 * 启动相机拍照、相册选择、剪切相关
	 */
	public void takePhoto(int takePhotoType) {
		// 调用系统相机，并显示结果
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri contentUri = FileProvider.getUriForFile(BaseActivity.this,
					"com.thevoicelover.app.fileprovider",
					AppContext.mCameraFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(AppContext.mCameraFile));
		}
		startActivityForResult(intent, takePhotoType);
	}

	/**
	 * 启动相机拍照、相册选择、剪切相关
	 */
	public void openGallery() {
		// 调用系统相册，并显示结果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The request code differs by version: SELECT_PIC_NOUGAT from N on and
			// IMAGE_REQUEST_CODE before, so onActivityResult must handle both.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Uri contentUri = FileProvider.getUriForFile(BaseActivity.this,
					"com.thevoicelover.app.fileprovider",
					AppContext.mGalleryFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, AppContext.SELECT_PIC_NOUGAT);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(AppContext.mGalleryFile));
			startActivityForResult(intent, AppContext.IMAGE_REQUEST_CODE);
		}
	}

	/**
	 * 启动相机拍照、相册选择、剪切相关
	 */
	public void startPhotoZoom(Uri uri, boolean isAvatar) {
		// A null uri is only logged, and no crop screen opens.
		if (uri == null) {
			Log.e("error", "The uri is not exist.");
			return;
		}

		// 调用系统剪切，并显示结果
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri cropFile;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cropFile = Uri.fromFile(AppContext.mCropFile);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			cropFile = Uri.fromFile(AppContext.mCropFile);
			// On KitKat up to before N, the picked content Uri is turned into a real file path by
			// GetImagePath, and the crop gets that file's Uri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String contentPath = GetImagePath.getImageAbsolutePath(this,
						uri);
				File contentFile = new File(contentPath);
				intent.setDataAndType(Uri.fromFile(contentFile), "image/*");
			} else {
				intent.setDataAndType(uri, "image/*");
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropFile);
		}
		intent.putExtra("crop", "true");
		// Banner crops use the 750:440 ratio at 750x440; avatars are square at 250x250. The result
		// returns under RESULT_REQUEST_CODE.
		if (!isAvatar) {
			intent.putExtra("aspectX", IMG_WIDTH);
			intent.putExtra("aspectY", IMG_HEIGHT);
			intent.putExtra("outputX", IMG_WIDTH);
			intent.putExtra("outputY", IMG_HEIGHT);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 250);
			intent.putExtra("outputY", 250);
		}
		intent.putExtra("ic_return-data", false);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, AppContext.RESULT_REQUEST_CODE);
	}

	/* ****************************************版本检测**************************************** */
	protected void checkVersionUpdate(final LuncherActivity.UpdateListener listener) {
		// Sends version, lang and is_continental. The answer code decides the path: "3" means an
		// update exists, "2" means none, and any other code does nothing.
		updateListener = listener;
		try {
			RequestParams request = new RequestParams();
			MultipartEntity params = new MultipartEntity();
			System.out.println("version:" + versionName);
			params.addPart("version", new StringBody(versionName));
			params.addPart("lang", new StringBody(lang));
			params.addPart("is_continental", new StringBody(AppConfig.VERSION_IS_CONTINENTAL));
			request.setBodyEntity(params);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpMethod.POST,
					"https://app.chatline.example/index.php/api_main/checkVersionUpdate",
					request, new OnHttpLoadListener() {
						@Override
						public void onSuccess(String t) {
							// A null listener means the call did not come from the launcher flow,
							// so any loading dialog is closed here.
							if (listener == null) {
								closeLoadingDialog();
							}
							try {
								JSONObject result = new JSONObject(t);
								String code = result.getString("code");
								// For code "3" the bug flag is stored before downloadDialog runs,
								// because it decides between the forced and optional dialog. The
								// update preference is also set, and tv_version_status shows the
								// new-version text.
								if (code.equals("3")) {
									bug = result.getString("bug");
									sharedPreferencesUtil.setBoolean("update",
											true);
									downloadDialog();
									setText(R.id.tv_version_status,
											getString(R.string.tv_version_new));
								} else if (code.equals("2")) {
									// With no update, the launcher flow continues through
									// listener.finish, the preference is cleared and the status
									// text is emptied.
									if (listener != null) {
										listener.finish();
									}
									sharedPreferencesUtil.setBoolean("update",
											false);
									setText(R.id.tv_version_status, "");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();
						}

						@Override
						public void onFailure(String strMsg) {
							if (listener != null) {
								listener.finish();
							}
							showToast(R.string.toast_network_fail);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	HDialogBuilder hDialogBuilder;
	/**
	 * "Y" makes the update forced: a single-button dialog, and a download dialog without cancel.
	 * The default "N" allows both to be skipped.
	 */
	String bug = "N";
	TextView txtProgress;

	public void downloadDialog() {
		// When bug is "Y", only the dialog's onClick acts, so it cannot be put off. Otherwise the
		// left button ends the update flow and the right one starts it.
		if (bug.equals("Y")) {
			final Button1Dialog bugDialog = new Button1Dialog(this,
					R.string.btn_go_quick, R.string.dialog_update_bug,
					Button1Dialog.TYPE_ANNOUNCEMENT);
			bugDialog.show();
			bugDialog.setOnDialogClickListener(new OnDialogClickListener() {
				@Override
				public void onLeftClick(Dialog dialog) {
				}

				@Override
				public void onRightClick(Dialog dialog) {
				}

				@Override
				public void onClick(Dialog dialog) {
					// VERSION_IS_CONTINENTAL "N" sends the user to the app's store page; any other
					// value downloads the APK directly.
					if (AppConfig.VERSION_IS_CONTINENTAL.equals("N")) {
						launchAppDetail(BaseActivity.this,
								"com.thevoicelover.app");
					} else {
						downloadApk();
					}
				}
			});
		} else {
			final Button2Dialog updateDialog = new Button2Dialog(this,
					R.string.text_wait, R.string.btn_go_quick,
					R.string.dialog_update, Button2Dialog.TYPE_ANNOUNCEMENT);
			updateDialog.show();
			updateDialog.setOnDialogClickListener(new OnDialogClickListener() {
				@Override
				public void onLeftClick(Dialog dialog) {
					if (updateListener != null) {
						updateListener.finish();
					}
				}

				@Override
				public void onRightClick(Dialog dialog) {
					if (AppConfig.VERSION_IS_CONTINENTAL.equals("N")) {
						launchAppDetail(BaseActivity.this,
								"com.thevoicelover.app");
					} else {
						downloadApk();
					}
				}

				@Override
				public void onClick(Dialog dialog) {

				}
			});
		}
	}

	/* 启动到app详情界面 */
	public static void launchAppDetail(Context ctx, String appPkg) {
		// First tries the store app's market Uri, then the web page of the same listing. If
		// neither resolves, nothing happens and the user gets no feedback.
		try {
			// 应用市场直接打开本app页面
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPkg));
			intent.setPackage("com.android.vending"); // google play
			if (intent.resolveActivity(ctx.getPackageManager()) != null) { // 可以接受
				ctx.startActivity(intent);
			} else { // 没有应用市场，通过浏览器跳转执行
				Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://play.google.com/store/apps/details?id="
								+ appPkg));
				if (intent2.resolveActivity(ctx.getPackageManager()) != null) {
					ctx.startActivity(intent2);
				}
			}
		} catch (ActivityNotFoundException anfe) {
		}
	}

	public void downloadApk() {
		final String appName = getString(R.string.app_name) + ".apk";
		final String fileStoreDir = AppContext.path;
		showLoadingDialog();
		// The handler is stored on AppContext so that the cancel button in showLoadingDialog can
		// stop this download. The APK address is one of two, chosen by VERSION_IS_CONTINENTAL.
		AppContext.httphandler = new HttpUtils().download(
				AppConfig.VERSION_IS_CONTINENTAL.equals("Y") ? "https://fmstation.example/files/apk/fmstation.apk"
						: "https://chatline.example/file/apk/chatline.apk", fileStoreDir
						+ appName, false, false,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// updateProgress writes into txtProgress, which showLoadingDialog has just
						// created above.
						updateProgress(current, total);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = new File(fileStoreDir + appName);
						// An APK whose signatures do not match the installed app's is deleted and
						// reported like a network failure, and the launcher flow goes on instead
						// of installing.
						if (!hasSameSigner(file)) {
							file.delete();
							showToast(getString(R.string.toast_network_fail));
							hDialogBuilder.dismiss();
							if (updateListener != null) {
								updateListener.finish();
							}
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// From N on, the installer gets a FileProvider content Uri with a read
						// grant; before N it gets a plain file Uri.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri contentUri = FileProvider
									.getUriForFile(
											BaseActivity.this,
											"com.thevoicelover.app.fileprovider",
											file);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(contentUri,
									"application/vnd.android.package-archive");
						} else {
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
						}
						startActivity(intent);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast(getString(R.string.toast_network_fail));
						hDialogBuilder.dismiss();
						if (updateListener != null) {
							updateListener.finish();
						}
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * Returns true only when the archive's signature set equals the installed app's set. Order
	 * does not matter because both become HashSets.
	 */
	private boolean hasSameSigner(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// A missing, unreadable or unsigned archive counts as a mismatch, and so does any
			// exception thrown during the lookups.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Shows sizes formatted by DataManager, for example the downloading text followed by
	 * "(1.2MB/8.5MB)". Needs txtProgress from showLoadingDialog.
	 */
	protected void updateProgress(final long current, final long total) {
		txtProgress.setText(String.format(getString(R.string.text_downloading)
				+ "(%s/%s)", DataManager.getFormatSize(current),
				DataManager.getFormatSize(total)));
	}

	/**
	 * Builds the non-cancelable download dialog around txtProgress. hDialogBuilder and txtProgress
	 * are what the download callbacks later update and dismiss.
	 */
	protected void showLoadingDialog() {
		txtProgress = (TextView) View.inflate(this,
				R.layout.layout_hd_dialog_custom_tv, null);
		hDialogBuilder = new HDialogBuilder(this);
		hDialogBuilder.cancelable(false);
		hDialogBuilder.outsideCancelable(false);
		hDialogBuilder.setCustomView(txtProgress).title(
				getString(R.string.dialog_download));
		// Only optional updates get a cancel button. It ends the flow, cancels the stored download
		// handler and dismisses the dialog.
		if (bug.equals("N")) {
			hDialogBuilder.nBtnText(getString(R.string.btn_cancel))
					.nBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (updateListener != null) {
								updateListener.finish();
							}
							AppContext.httphandler.cancel();
							hDialogBuilder.dismiss();
						}
					});
		}
		hDialogBuilder.show();
	}

	/* ****************************************版本检测**************************************** */

	public void openNotice(View v) {
	}

	/**
	 * Both shorter overloads forward with no dismiss listener.
	 */
	protected ProgressDialog showLoadingDialog(int resid, boolean isCancel) {
		return showLoadingDialog(getString(resid), isCancel, null);
	}

	protected ProgressDialog showLoadingDialog(String message, boolean isCancel) {
		return showLoadingDialog(message, isCancel, null);
	}

	/**
	 * 显示加载Dialog
	 * 
	 * @param message
	 * @param isCancel
	 * @param onDismissListener
	 */
	protected ProgressDialog showLoadingDialog(String message, boolean isCancel,
			DialogInterface.OnDismissListener onDismissListener) {
		closeLoadingDialog();// 关闭上个Dialog
		// Any spinner still showing was closed just before, so at most one loadingDialog is open
		// at a time.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(isCancel);
		loadingDialog.show();
		// The dismiss listener is attached after show, but it still fires whenever this dialog is
		// dismissed later.
		if (onDismissListener != null) {
			loadingDialog.setOnDismissListener(onDismissListener);
		}
		return loadingDialog;
	}

	/**
	 * 关闭Loading
	 */
	protected void closeLoadingDialog() {
		// The field is cleared only when the dialog was showing; one that is no longer showing
		// keeps its reference until the next showLoadingDialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
