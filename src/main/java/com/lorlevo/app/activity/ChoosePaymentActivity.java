/*
 * Lets the user pick a payout method from the money_payment_names array, enter an account, and
 * save both in one request. The incoming PaymentName preselects its row. The complete button
 * checks the account and posts it with the checked name, and a code 1 reply returns that name to
 * the caller and finishes.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 选择提取方式: the payout method and account of withdrawals, saved with updateWithdrawSetting.
 * In: "PaymentName" (the current method); out: RESULT_OK with "current".
 */
public class ChoosePaymentActivity extends BaseActivity {
	private ListView listView;
	private EditText et_account;
	/**
	 * The same array the list shows, so a checked position indexes straight into it.
	 */
	private String[] names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_payment);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.money_choose_payment);
		getViewByIdToClick(R.id.btn_complete);
		et_account = getViewById(R.id.et_account);
		listView = getViewById(R.id.listView);
		names = getResources().getStringArray(R.array.money_payment_names);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// A missing or unknown PaymentName gives -1 and falls back to the first row. For example,
		// with names A, B, C and an extra of "B", the index is 1.
		int index = Arrays.asList(names).indexOf(getIntent().getStringExtra("PaymentName"));
		listView.setItemChecked(index < 0 ? 0 : index, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_complete) {
			String account = getEtContent(et_account);
			// Only the account is validated; the method comes from the row checked in initView or
			// by the user.
			if (StringUtils.isEmpty(account)) {
				showToast(R.string.account_cannot_be_empty);
			} else {
				updateWithdrawSetting(names[listView.getCheckedItemPosition()], account);
			}
		}
	}

	/**
	 * 保存提取方式
	 */
	private void updateWithdrawSetting(final String current, String account) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			// Signed like the other requests here: the first eight characters of MD5Util.encode
			// over the email, the literal lover and the password.
			params.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
			params.addPart("current", new StringBody(current));
			params.addPart("account", new StringBody(account));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, AppConfig.URL_UPDATEWITHDRAWSETTING, params, new OnHttpLoadListener() {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog(R.string.dialog_logining_submit, false);
				}

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							// Only the chosen name is returned, under current; the account is not.
							setResult(RESULT_OK, new Intent().putExtra("current", current));
							finish();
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
				public void onFailure(String result) {
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
