/*
 * Lists members who match the search conditions passed in as intent extras. onCreate builds the
 * view and then calls search. search posts the stored login, a signature and any criteria that are
 * present to the member-search endpoint. Its callback refills the shared announcers list that
 * MainListAdapter displays, then sets the LoadingStateLayout to no-data or hidden. The loading
 * layout also works as a retry button: a click runs search again only when the network is
 * connected.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MainListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：按 SearchPeopleActivity 传来的条件列出会员
 */
public class SearchPeopleResultActivity extends BaseActivity {

	/**
	 * Intent extra keys that are copied into the request under the same names. A key missing from
	 * the intent is left out of the request instead of being sent empty.
	 */
	private static final String[] CRITERIA = {"nickname", "fromage", "toage", "online", "charge", "Identity", "spk_lang", "city", "occupation"};

	private LoadingStateLayout loadingStateLayout;
	private MainListAdapter adapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<RadioAnnouncerInfo> announcers = new ArrayList<RadioAnnouncerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_people_result);
		initView();
		search();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.btn_more1);
		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
		// Puts the layout in its loading state before the first request goes out.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		ListView listView = getViewById(R.id.listView);
		adapter = new MainListAdapter(this, announcers);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.loadingStateLayout) {
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			search();
		}
	}

	private void search() {
		String email = sharedPreferencesUtil.getString("email");
		String password = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			// Signature part: the first eight characters of MD5Util.encode applied to email, the
			// literal joiner and password, joined in that order.
			entity.addPart("s", new StringBody(MD5Util.encode(email + "lover" + password).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("start", new StringBody("0"));
			// Page size comes from the inherited mCount. start is always "0", so every search asks
			// for the first page only.
			entity.addPart("numbers", new StringBody(String.valueOf(mCount)));
			for (String key : CRITERIA) {
				String value = getIntent().getStringExtra(key);
				if (value != null) {
					entity.addPart(key, new StringBody(value));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.chatline.example/index.php/api_main/getMainPageMemberStatusBySearch", entity, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						List<RadioAnnouncerInfo> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>() {
						}.getType());
						// The list is cleared only on code 1, so a server error message leaves the
						// previous rows on screen.
						announcers.clear();
						if (list != null) {
							announcers.addAll(list);
						}
						adapter.notifyDataSetChanged();
					} else {
						showToast(object.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs even after a parse exception or an error code, so the layout always
				// leaves its loading state. An empty list shows the no-results message.
				if (announcers.size() == 0) {
					loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
					loadingStateLayout.setErrorMessage(R.string.text_search_people_empty);
				} else {
					loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}
			}

			@Override
			public void onFailure(String msg) {
				// In the error state a tap on the layout goes to onClick, which retries the
				// search.
				loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
				showToast(R.string.toast_network_fail);
			}
		});
	}
}
