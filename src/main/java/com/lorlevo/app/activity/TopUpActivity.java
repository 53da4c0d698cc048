/*
 * Shows the top-up programmes of one kind, chosen by the "type" intent extra. onCreate reads type
 * before initView, and initView uses it to pick the title and the endpoint url. getData then posts
 * the signed credentials to that url and passes the parsed TopUpInfo list to the adapter. Tapping
 * the loading layout retries when the device is online.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.TopUpAdapter;
import com.lorlevo.app.bean.TopUpInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值卡类型（凭证、体验卡、禮券）
 *  
 */
public class TopUpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Values accepted in the "type" extra; a value outside 1–4 matches no switch case, so no title
	 * or url is set.
	 */
	public static final int TYPE_FREE = 1;
	public static final int TYPE_CARD = 2;
	public static final int TYPE_TICKET = 3;
	public static final int TYPE_WUXIAN = 4;
	
	/**
	 * TYPE_CARD is both the field default and the fallback when the intent has no "type" extra.
	 */
	private int type = TYPE_CARD;
	private List<TopUpInfo> data;
	private TopUpAdapter adapter;
	private String url;
	private LoadingStateLayout loadingStateLayout;

	public TopUpActivity() {
		data = new ArrayList<TopUpInfo>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up);
		// Must come before initView, whose switch reads type to choose the title and url.
		type = getIntent().getIntExtra("type", TYPE_CARD);
		initView();
		getData();
	}
	
	@Override
	protected void initView() {
		super.initView();
		getViewByIdToClick(R.id.btn_complete);
		TextView btn_complete = (TextView) getViewById(R.id.btn_complete);
		btn_complete.setText(getString(R.string.btn_buy));
		btn_complete.setVisibility(View.VISIBLE);
		loadingStateLayout = (LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout);
		// Each type maps to its own title string and endpoint; for example, TYPE_TICKET gets the
		// ticket title and the third endpoint.
		switch (type) {
		case TYPE_FREE:
			setActivityTitle(R.string.text_voucher_vip);
			url = "https://app.service.example/index.php/api_pay/getComboProgram_v4";
			break;
		case TYPE_CARD:
			setActivityTitle(R.string.text_voucher_card);
			url = "https://app.service.example/index.php/api_pay/getTalkProgram_v4";
			break;
		case TYPE_TICKET:
			setActivityTitle(R.string.text_voucher_ticket);
			url = "https://app.service.example/index.php/api_pay/getRadioProgram_v4";
			break;
		case TYPE_WUXIAN:
			setActivityTitle(R.string.text_voucher_wuxian);
			url = "https://app.service.example/index.php/api_pay/getFreeTalkProgram_v4";
			break;
		}
		ListView listView = (ListView) getViewById(R.id.listView);
		// The adapter starts with the empty list from the constructor; a successful getData
		// replaces it through setData.
		adapter = new TopUpAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		// A tap on the overlay (no network or load failed) reloads only when connected; otherwise
		// it just shows a toast.
		if (i == R.id.loadingStateLayout){ // 无网络、加载失败
			if (isNetworkConnected()) {
				getData();
			} else {
				showToast(R.string.toast_network_fail);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 获取充值卡类型数据.
	 */
	private void getData() {
		try {
			// Set on every call, so a retry from onClick also shows the loading state.
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			final String m = sharedPreferencesUtil.getString("email");
			final String p = sharedPreferencesUtil.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String s_t = m + "lover" + p;
			// Same signature as elsewhere: the first 8 characters of MD5Util.encode(email +
			// "lover" + password).
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(s_t).substring(0, 8)));
			HttpUtil httpUtil = new HttpUtil();
			// The multipart entity goes straight to HttpUtil.send, with no RequestParams wrapper,
			// along with the url chosen in initView.
			httpUtil.send(HttpRequest.HttpMethod.POST, url, multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String str) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							// Reassigns the data field to a newly parsed list and passes that list
							// to the adapter.
							data = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<TopUpInfo>>() {
							}.getType());
							adapter.setData(data);
						} else {
							showToast(jsonObject.getString("msg"));
							// A non-1 code shows the server message and switches the overlay to
							// the error state so the user can tap to retry.
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinished() {
					super.onFinished();
					loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}
				@Override
				public void onFailure(String error) {
					// Network failure also shows the error state, which routes the next tap on the
					// overlay into a retry.
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
