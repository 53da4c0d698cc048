/*
 * Gates a voice call to the announcer in a RadioAnnouncerInfo behind blacklist, charge,
 * comment-prompt and time-window checks, and serves both as the button's click listener and as the
 * listener of its own comment dialog. Members whose gender is not "F" first fetch the talk charge
 * in getData, and the Handler passes the result on to onClickPhone; "F" members go to onClickPhone
 * directly. onClickPhone either stops with a dialog or calls onCallPhoneButtonClick, and the
 * server code it gets back picks callPhone or the comment dialog. callPhone opens PhoningActivity
 * only inside the allowed talk period.
 */
package com.lorlevo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CallPhoneButtonClickUtil implements View.OnClickListener, OnDialogClickListener {

	private Activity context;
	private RadioAnnouncerInfo radioAnnouncerInfo;
	protected ProgressDialog loadingDialog;
	protected SharedPreferencesUtil sharedPreferencesUtil;
	private String commentUrl;
	/**
	 * Message code that carries getData's result to onClickPhone through the Handler.
	 */
	private static final int GET_TALK_CHARGE = 301;

	public CallPhoneButtonClickUtil(Activity ctx, RadioAnnouncerInfo info) {
		context = ctx;
		radioAnnouncerInfo = info;
		sharedPreferencesUtil = new SharedPreferencesUtil(context);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object, and onClickPhone runs there instead of inside the HTTP callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TALK_CHARGE:
				onClickPhone();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks run in order. A non-empty block time always stops with the blacklist dialog, and a
	 * null or "F" gender skips charging. Otherwise, when talk_charge is "Y", chat points are
	 * compared with the rate: 30 points against a rate of 50 shows showNoTalkSecondDialog, while
	 * 50 against 50 asks for confirmation. Integer.valueOf needs the rate to hold a decimal
	 * integer here.
	 */
	private void onClickPhone() {
		// 是否禁绝界接听-黑名单
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_time())) {
			DialogUtil.showBlackDialog(context);
		} else if (AppContext.getUserInfo().getGender() == null || AppContext.getUserInfo().getGender().equals("F")) {
			onCallPhoneButtonClick();
		} else {
			if (!TextUtils.isEmpty(radioAnnouncerInfo.getTalk_charge()) && radioAnnouncerInfo.getTalk_charge().equals("Y")) {
				if (AppContext.getUserInfo().getChat_point() < Integer.valueOf(radioAnnouncerInfo.getTalk_charge_rate())) {
					DialogUtil.showNoTalkSecondDialog(context);
				} else {
					Button2Dialog dialog = new Button2Dialog(context, context.getResources().getString(R.string.btn_cancel), context
							.getResources().getString(R.string.btn_to_chat),
							context.getResources().getString(R.string.dialog_talkcharge_msg) + radioAnnouncerInfo.getTalk_charge_rate()
									+ context.getResources().getString(R.string.text_coin));
					dialog.show();
					dialog.setOnDialogClickListener(new OnDialogClickListener() {
						@Override
						public void onRightClick(Dialog dialog) {
							onCallPhoneButtonClick();
						}

						@Override
						public void onClick(Dialog dialog) {
						}

						@Override
						public void onLeftClick(Dialog dialog) {
						}
					});
				}
			} else {
				onCallPhoneButtonClick();
			}
		}
	}

	/**
	 * Uses "F".equals, so a null gender takes the fetch path here, even though onClickPhone later
	 * treats null as uncharged.
	 */
	@Override
	public void onClick(View v) {
		if (!"F".equals(AppContext.getUserInfo().getGender())) {
			getData();
		} else {
			onClickPhone();
		}
	}

	protected ProgressDialog showLoadingDialog(String message, boolean cancel) {
		return showLoadingDialog(message, cancel, null);
	}

	/**
	 * Closes any previous spinner first, so loadingDialog tracks only the newest one.
	 */
	protected ProgressDialog showLoadingDialog(String message, boolean cancel, DialogInterface.OnDismissListener onDismissListener) {
		closeLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancel);
		loadingDialog.show();
		if (null != onDismissListener) {
			loadingDialog.setOnDismissListener(onDismissListener);
		}
		return loadingDialog;
	}

	protected void closeLoadingDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Asks the server whether the member must comment before calling. Code "101" goes to
	 * callPhone, and "102" stores the returned URL and shows the comment dialog. Any other code
	 * does nothing beyond the spinner closing in onFinished.
	 */
	public void onCallPhoneButtonClick() {
		showLoadingDialog("正在获取数据，请稍候...", false);
		MultipartEntity params = new MultipartEntity();
		try {
			String uid = sharedPreferencesUtil.getString("userid");
			params.addPart("mid", new StringBody(uid));
			params.addPart("md", new StringBody("read"));
			// The locale country picks lang: "CN" gives zh_cn, "TW" gives zh_tw, and anything else
			// gives en.
			String country = context.getResources().getConfiguration().locale.getCountry();
			String lang = "";
			if (country.endsWith("CN"))
				lang = "zh_cn";
			else if (country.endsWith("TW"))
				lang = "zh_tw";
			else
				lang = "en";
			params.addPart("lang", new StringBody(lang));
			// s is the first 8 characters of MD5Util.encode over uid, the literal "loverread" and
			// lang; onLeftClick builds the same shape with "loverwrite".
			String sign = uid + "loverread" + lang;
			String s = MD5Util.encode(sign).substring(0, 8);
			params.addPart("s", new StringBody(s));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.callbox.example/index.php/api_main/api_ever_comment", params, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("101")) {
						callPhone();
					} else if (obj.getString("code").equals("102")) {
						commentUrl = obj.getString("url");
						showCommentDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Only onFinished closes the spinner here; onSuccess and onFailure leave it to this
			// callback.
			@Override
			public void onFinished() {
				super.onFinished();
				closeLoadingDialog();
			}

			@Override
			public void onFailure(String errorMsg) {
				Toast.makeText(context, context.getResources().getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showCommentDialog() {
		Button2Dialog mCommentDialog = new Button2Dialog(context, R.string.dialog_comment_btn_left, R.string.dialog_comment_btn_right,
				R.string.dialog_comment_msg);
		mCommentDialog.show();
		mCommentDialog.setOnDialogClickListener(this);
	}

	/**
	 * The left button opens commentUrl in a viewer and then reports md=write to the same endpoint.
	 * The reply is ignored, and no call starts from this button. It returns early when no URL has
	 * been received.
	 */
	@Override
	public void onLeftClick(Dialog dialog) {
		if (commentUrl == null)
			return;
		Uri uri = Uri.parse(commentUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);

		MultipartEntity params = new MultipartEntity();
		try {
			String uid = sharedPreferencesUtil.getString("userid");
			params.addPart("mid", new StringBody(uid));
			params.addPart("md", new StringBody("write"));

			String country = context.getResources().getConfiguration().locale.getCountry();
			String lang = "";
			if (country.endsWith("CN"))
				lang = "zh_cn";
			else if (country.endsWith("TW"))
				lang = "zh_tw";
			else
				lang = "en";
			params.addPart("lang", new StringBody(lang));
			String sign = uid + "loverwrite" + lang;
			String s = MD5Util.encode(sign).substring(0, 8);
			params.addPart("s", new StringBody(s));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.callbox.example/index.php/api_main/api_ever_comment", params, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onFailure(String errorMsg) {
			}
		});
	}

	@Override
	public void onClick(Dialog dialog) {
	}

	@Override
	public void onRightClick(Dialog dialog) {
		callPhone();
	}

	/**
	 * Works in minutes since midnight. The period must be "HH:MM-HH:MM"; any other count of
	 * dash-separated parts returns silently. A null period or a non-numeric part lands in the
	 * catch, and nothing is shown.
	 */
	private void callPhone() {

		try {
			Calendar now = Calendar.getInstance();
			int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

			LogUtils.w(radioAnnouncerInfo.getAllow_talk_period() + "^^^^^^^^^^^^^^^^^^");
			String times = radioAnnouncerInfo.getAllow_talk_period();
			String[] timeArr = times.split("-");
			if (timeArr.length != 2)
				return;
			String[] arr1 = timeArr[0].split(":");
			String[] arr2 = timeArr[1].split(":");
			int fromTimeMin = Integer.parseInt(arr1[0]) * 60 + Integer.parseInt(arr1[1]);
			int toTimeMin = Integer.parseInt(arr2[0]) * 60 + Integer.parseInt(arr2[1]);

			// A period whose start is later than its end runs over midnight (e.g. 22:00-02:00).
			if (fromTimeMin <= toTimeMin ? nowMin < fromTimeMin || nowMin > toTimeMin : nowMin < fromTimeMin && nowMin > toTimeMin) {

				// Reached when now is outside the period, with both ends counted as inside. For
				// 09:00-18:00 the range is 540 to 1080, so 20:00 (1200) lands here. For
				// 22:00-02:00 (1320 to 120), 01:00 (60) is not both below 1320 and above 120, so
				// it takes the else branch.
				Button1Dialog dialog = new Button1Dialog(context, "知道了", String.format(context.getResources().getString(R.string.dialog_calltime_msg), radioAnnouncerInfo.getAllow_talk_period()));
				dialog.show();

				return;
			} else {
				Intent intent = new Intent(context, PhoningActivity.class);
				intent.putExtra("RadioAnnouncerInfo", radioAnnouncerInfo);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs without a spinner. Only code 1 continues: it copies talk_charge and talk_charge_rate
	 * from the first element of the data list onto radioAnnouncerInfo, then posts GET_TALK_CHARGE.
	 * Other codes end silently, and an empty data list throws inside the try.
	 */
	private void getData() {
		try {
			MultipartEntity params = new MultipartEntity();
			params.addPart("id", new StringBody(radioAnnouncerInfo.getUserid()));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.callbox.example/index.php/api_member/getTalkChargeById", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							Type type = new TypeToken<List<Map<String, String>>>() {
							}.getType();
							List<Map<String, String>> 对方收费 = gson.fromJson(jsonObject.getString("data"), type);
							radioAnnouncerInfo.setTalk_charge(对方收费.get(0).get("talk_charge"));
							radioAnnouncerInfo.setTalk_charge_rate(对方收费.get(0).get("talk_charge_rate"));
							System.out.println("对方收费：" + radioAnnouncerInfo.getTalk_charge_rate());
							Message msg = new Message();
							msg.what = GET_TALK_CHARGE;
							handler.sendMessage(msg);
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
				public void onFailure(String errorMsg) {
					Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
