/*
 * First step of phone binding. It loads country dialling codes from the server into a spinner,
 * then passes the chosen code and the typed number to InputPhoneCodeActivity. Display strings go
 * into the adapter while the bare codes go into phoneCodes, in the same order, so a spinner
 * position indexes both.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定手机：选择国家区号、输入手机号码，下一步验证短信（InputPhoneCodeActivity 验证成功后关闭本页面）
 */
public class InputPhoneNumberActivity extends BaseActivity {
	private Spinner sp_phoneCode;
	/**
	 * Parallel to the adapter's entries: index i holds the code shown in spinner row i.
	 */
	private List<String> phoneCodes = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone_number);
		initView();
		getPhoneCode();
	}

	@Override
	protected void initView() {
		super.initView();
		sp_phoneCode = getViewById(R.id.sp_phoneCode);
		// The adapter gets its own list, not phoneCodes, so only the "country +code" labels appear
		// in the spinner.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_phoneCode.setAdapter(adapter);
		getViewByIdToClick(R.id.btn_nextStep);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_nextStep) {
			String number = getEtContent(R.id.et_phoneNumber);
			int position = sp_phoneCode.getSelectedItemPosition();
			// The position check also covers the codes not having loaded yet: with an empty
			// spinner there is no valid position inside phoneCodes.
			if (StringUtils.isEmpty(number) || position < 0 || position >= phoneCodes.size()) {
				showToast(R.string.text_input_phone);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("phone_code", phoneCodes.get(position));
			bundle.putString("phone_number", number);
			openActivity(InputPhoneCodeActivity.class, bundle);
		}
	}

	/**
	 * 获取国家区号列表
	 */
	private void getPhoneCode() {
		// If adding lang fails, the error is printed and the request is still sent without it.
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("lang", new StringBody(lang));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, AppConfig.URL_GETPHONECODE, entity, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					if (object.getInt("code") == 1) {
						JSONArray data = object.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							// The code and its label are added in the same iteration so the two
							// lists stay aligned.
							phoneCodes.add(item.getString("phone_code"));
							adapter.add(item.getString("country") + " +" + item.getString("phone_code"));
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
	}
}
