/*
 * Shows the user's call detail records in a list that has no pull-to-refresh or load-more. getData
 * posts the saved email and password, a short signature and the language. On code 1 it replaces
 * the shared data list with the reply's string maps. The loading layout then shows no data, hides,
 * or shows an error that the user can tap to retry once the network is up.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.CommonAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通话记录：我拨出和接听的通话（getMyCDR）
 */
public class CallRecords extends BaseActivity {

	/**
	 * Each row map is read by convert under the keys type, nickname, calldate, billsec, file and
	 * file2.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private CommonAdapter<Map<String, String>> adapter;
	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_record);
		initView();
		getData();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_call_records);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state because onCreate calls getData right after initView.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView = (RefreshListView) findViewById(R.id.listView);
		// Both gestures are off, so the list changes only when getData answers.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		adapter = new CommonAdapter<Map<String, String>>(this, R.layout.adapter_call_record, data) {
			@Override
			public void convert(ViewHolder holder, Map<String, String> item, int position) {
				// A type of "in" picks the incoming string and any other value the outgoing one;
				// the nickname is formatted into the chosen string.
				holder.setText(R.id.tv_name, String.format(getString("in".equals(item.get("type"))
						? R.string.text_call_in : R.string.text_call_out), item.get("nickname")));
				holder.setText(R.id.tv_time, item.get("calldate"));
				holder.setText(R.id.tv_talkTime, StringUtils.postionToTime(Integer.parseInt(item.get("billsec"))));
				// The head image uses file, or file2 when file is empty.
				holder.setHeadImageUrl(R.id.img_head, StringUtils.isEmpty(item.get("file")) ? item.get("file2") : item.get("file"));
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.loadingStateLayout) {
			// A retry is refused while offline, which leaves the error state in place.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getData();
		}
	}

	private void getData() {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));
			// s is the first eight characters of MD5Util.encode over the email, the literal lover
			// and the password, concatenated in that order.
			entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, AppConfig.URL_GETMYCDR, entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("code") == 1) {
							List<Map<String, String>> list = new GsonBuilder().create().fromJson(obj.getString("data"),
									new TypeToken<List<Map<String, String>>>() {
									}.getType());
							// The list is cleared and refilled in place, then passed to the
							// adapter again.
							data.clear();
							data.addAll(list);
							adapter.setData(data);
							loadingStateLayout.setErrorType(data.size() == 0 ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
						} else {
							showToast(obj.getString("msg"));
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					} catch (Exception e) {
						// A malformed reply is shown as the error state, so the user can tap to
						// retry.
						e.printStackTrace();
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					}
				}

				@Override
				public void onFailure(String strMsg) {
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
