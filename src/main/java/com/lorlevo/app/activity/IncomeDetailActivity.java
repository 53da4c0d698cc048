/*
 * Shows the user's earnings and lets them withdraw. onCreate builds the views and at once requests
 * profit details. A successful reply fills the text views and caches the withdraw manual, the fee
 * page URL, the available amount and the current payout account in fields that onClick reads
 * later. Withdrawing posts the same signed credentials, then broadcasts a sliding-menu refresh and
 * reloads the details. Picking a payout account starts ChoosePaymentActivity with request code 17,
 * and the account it returns replaces current.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.IncomeDetailDialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

/**
 * 收入详情
 */
public class IncomeDetailActivity extends BaseActivity {
	private LoadingStateLayout loadingStateLayout;
	private TextView tv_getaccount_empty, tv_total, tv_income_today,
			tv_income_mouth, tv_income_unclaimed, tv_withdrawal_amount,
			tv_withdrawal_amounting;
	/**
	 * Parsed from the server's string; it keeps its previous value when that string is not a valid
	 * float.
	 */
	private float profit_available_withdraw;
	/**
	 * All three start as null. They are filled only by a successful detail reply, and current also
	 * by the payment chooser result, so the click handlers check them before use.
	 */
	private String withdraw_fee_url, withdraw_manual_content, current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		initView();
		getMyProfitDetail();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_income_detail);

		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		getViewByIdToClick(R.id.tv_howToGetIncome);
		getViewByIdToClick(R.id.tv_getincome_list);
		getViewByIdToClick(R.id.btn_extract);
		tv_total = (TextView) getViewById(R.id.tv_total);
		getViewByIdToClick(R.id.btn_exchange_rate);
		tv_income_today = (TextView) getViewById(R.id.tv_income_today);
		tv_income_mouth = (TextView) getViewById(R.id.tv_income_mouth);
		tv_income_unclaimed = (TextView) getViewById(R.id.tv_income_unclaimed);
		tv_getaccount_empty = (TextView) getViewByIdToClick(R.id.tv_getaccount_empty);
		tv_withdrawal_amount = (TextView) getViewById(R.id.tv_withdrawal_amount);
		tv_withdrawal_amounting = (TextView) getViewById(R.id.tv_withdrawal_amounting);
		getViewByIdToClick(R.id.ll_income_today);
		getViewByIdToClick(R.id.ll_income_mouth);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The loading layout is registered for clicks, so tapping it works as a retry: when online
		// it reloads the details, otherwise it shows the network toast.
		case R.id.loadingStateLayout:
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			} else {
				getMyProfitDetail();
			}
			break;
		case R.id.tv_howToGetIncome:
			Bundle bundle = new Bundle();
			bundle.putString("withdraw_manual_content",
					withdraw_manual_content);
			openActivity(HowToGetIncomeActivity.class, bundle);
			break;
		// Withdrawing needs a payout account; while current is null or empty, a no-account toast
		// appears instead.
		case R.id.btn_extract:// 提取
			if (!StringUtils.isEmpty(current)) {
				do_withdraw();
			} else {
				showToast(R.string.text_getaccount_empty);
			}
			break;
		case R.id.btn_exchange_rate:// 兑换比例
			// The fee URL exists only if a reply carried withdraw_fee_url; without it the same
			// no-account toast is reused.
			if (withdraw_fee_url != null) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("URL", withdraw_fee_url);
				startActivity(intent);
			} else {
				showToast(R.string.text_getaccount_empty);
			}
			break;
		case R.id.ll_income_today:
			// The boolean tells the today row (true) from the month row (false) for the same
			// dialog class.
			new IncomeDetailDialog(this, true).show();
			break;
		case R.id.ll_income_mouth:
			new IncomeDetailDialog(this, false).show();
			break;
		case R.id.tv_getaccount_empty:
			Intent intent = new Intent(this, ChoosePaymentActivity.class);
			intent.putExtra("PaymentName", current);
			// Request code 17 links this launch to the branch in onActivityResult that stores the
			// chosen account.
			startActivityForResult(intent, 17);
			break;
		case R.id.tv_getincome_list:
			openActivity(ExtractHistoryActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前用户账户的详细数据
	 */
	private void getMyProfitDetail() {
		try {
			// The layout shows its loading state before the request; onFinished hides it, and a
			// failure or a non-1 code switches it to the error state.
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			// The "s" field is the first eight characters of MD5Util.encode applied to email, a
			// fixed infix and password joined in that order; do_withdraw and the phone-code screen
			// build it the same way.
			String sign = email + "lover" + password;
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(email));
			multipartEntity.addPart("p", new StringBody(password));
			multipartEntity.addPart("s", new StringBody(MD5Util
					.encode(sign).substring(0, 8)));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,
					"https://app.chatservice.example/index.php/api_me/getMyProfitDetail", multipartEntity,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String str) {
							try {
								JSONObject jo = new JSONObject(str);
								// Any code other than 1 shows the server's msg and puts the layout
								// into its error state.
								if (jo.getInt("code") == 1) {
									JSONObject data = jo
											.getJSONObject("data");
									String profit_history = data
											.getString("profit_history"); // 历史赚取总额
									String profit_today = data
											.getString("profit_today"); // 今日赚取
									String profit_thismonth = data
											.getString("profit_thismonth"); // 本月赚取
									String profit_available_withdraw = data
											.getString("profit_available_withdraw"); // 可提取金额
									String chatpoint = data
											.getString("chatpoint"); // 聊天积分
									withdraw_manual_content = data
											.getJSONObject("withdraw_manual")
											.getString("content"); // 提取说明
									// Parsing is kept in its own try, so a value such as "12,5"
									// fails only here and the screen still fills in.
									try {
										IncomeDetailActivity.this.profit_available_withdraw = Float
												.parseFloat(profit_available_withdraw);
									} catch (Exception e) {
										e.printStackTrace();
									}
									String profit_waiting_for_withdraw = data
											.getString("profit_waiting_for_withdraw"); // 提取中

									// This key is optional; when it is absent, any URL from an
									// earlier reply is kept.
									if (data.has("withdraw_fee_url")) {
										withdraw_fee_url = data
												.getString("withdraw_fee_url");
									}
									// The withdraw block is optional and has its own catch. A
									// missing "account" key throws after current is already
									// assigned, so current changes while the label keeps its old
									// text.
									try {
										if (data.has("withdraw")) {
											JSONObject withdraw = data
													.getJSONObject("withdraw");
											if (withdraw.has("current")) {
												current = withdraw
														.getString("current");
												withdraw.getString("account");
												if (!StringUtils
														.isEmpty(current)) {
													tv_getaccount_empty
															.setText(getString(R.string.text_getaccount)
																	+ current);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Each amount is the server's string, a space and the coin
									// label; for example "35" shows as "35 " followed by the coin
									// text. The total sits on a second line under its heading.
									tv_total.setText(getString(R.string.text_profit_history)
											+ "\n" + profit_history + " "
											+ getString(R.string.text_coin));
									tv_income_today.setText(profit_today
											+ " "
											+ getString(R.string.text_coin));
									tv_income_mouth
											.setText(profit_thismonth
													+ " "
													+ getString(R.string.text_coin));
									tv_income_unclaimed.setText(chatpoint
											+ " "
											+ getString(R.string.text_coin));
									tv_withdrawal_amount.setText(profit_available_withdraw
											+ " "
											+ getString(R.string.text_coin));
									tv_withdrawal_amounting
											.setText(profit_waiting_for_withdraw
													+ " "
													+ getString(R.string.text_coin));
								} else {
									showToast(jo.getString("msg"));
									loadingStateLayout
											.setErrorType(LoadingStateLayout.NETWORK_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();
							// Runs when the request ends and hides the loading overlay.
							loadingStateLayout
									.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						}

						@Override
						public void onFailure(String error) {
							showToast(R.string.toast_network_fail);
							loadingStateLayout
									.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提取
	 */
	private void do_withdraw() {
		try {
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			String sign = email + "lover" + password;
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(email));
			multipartEntity.addPart("p", new StringBody(password));
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(sign).substring(0, 8)));
			HttpUtil httpUtil = new HttpUtil();
			// The request sends no amount, only the signed credentials.
			httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/do_withdraw", multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog(R.string.dialog_logining_submit, false);
				}

				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jo = new JSONObject(str);
						if (jo.getInt("code") == 1) {
							Intent intent = new Intent();
							// Broadcasting ACTION_REFRESH_SLIDINGMENU tells receivers of that
							// action to refresh. Reloading the details afterwards brings this
							// screen's balances in line with the server.
							intent.setAction(AppConfig.ACTION_REFRESH_SLIDINGMENU);
							sendBroadcast(intent);
							showToast(getString(R.string.btn_extract) + getString(R.string.text_success));
							getMyProfitDetail();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only when the result is RESULT_OK. An empty returned account still
		// overwrites current, but it leaves the label unchanged. Code 18 with RESULT_OK only
		// reloads the details.
		if (requestCode == 17 && resultCode == RESULT_OK) {
			current = data.getStringExtra("current");
			if (!StringUtils.isEmpty(current)) {
				tv_getaccount_empty.setText(getString(R.string.text_getaccount)
						+ current);
			}
		} else if (requestCode == 18 && resultCode == RESULT_OK) {
			getMyProfitDetail();
		}
	}
}
