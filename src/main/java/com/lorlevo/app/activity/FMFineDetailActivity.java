/*
 * Anchor page for a featured radio host, opened with a UserFineInfo extra. On create it shows
 * AnchorInfoFragment and fires two independent requests, one for the host's profile and one for
 * the host's featured recordings. The profile request alone controls the loading layout. The
 * loaded profile is kept in the static radioAnnouncerInfo, and a broadcast tells the fragment to
 * read it. The two tabs toggle between the fragment container and the recordings grid. The edit
 * button opens the profile editor, whose result goes back through setAnchorInfo.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.FMGridAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.fragment.AnchorInfoFragment;
import com.lorlevo.app.util.GlideUtil;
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
 * 精品电台主播页：主播简介（AnchorInfoFragment）与主播的精品节目；isEdited 时可编辑自己的资料
 */
public class FMFineDetailActivity extends BaseActivity {

	/** 当前主播的资料，AnchorInfoFragment 收到 refresh_fm_fine_info 广播时读取 */
	public static RadioAnnouncerInfo radioAnnouncerInfo;

	/**
	 * Required extra. initView and both requests dereference it, so the activity cannot start
	 * without it.
	 */
	private UserFineInfo userFineInfo;
	private LoadingStateLayout loadingStateLayout;
	private View container, tv_tab_info, tv_tab_radio;
	private GridView gridView;
	private FMGridAdapter adapter;
	/**
	 * Passed whole to RadioListPagerActivity with the tapped index, so the pager can move through
	 * the same list.
	 */
	private ArrayList<RecordAudioInfo> dataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fm_fine_detail);
		userFineInfo = (UserFineInfo) getIntent().getSerializableExtra("UserFineInfo");
		initView();
		// The fragment is attached before the requests start. The refresh broadcast from
		// setAnchorInfo then has a receiver to read radioAnnouncerInfo.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new AnchorInfoFragment()).commit();
		getAnchorInfo();
		getAnchorRadios();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(userFineInfo.getUser_name());
		View btn_edit = getViewByIdToClick(R.id.btn_edit);
		// The edit button is only visible when the caller passes isEdited true, meaning the page
		// shows the user's own profile.
		btn_edit.setVisibility(getIntent().getBooleanExtra("isEdited", false) ? View.VISIBLE : View.GONE);
		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		container = getViewById(R.id.container);
		tv_tab_info = getViewByIdToClick(R.id.tv_tab_info);
		tv_tab_radio = getViewByIdToClick(R.id.tv_tab_radio);
		tv_tab_info.setSelected(true);
		gridView = getViewById(R.id.gridView);
		adapter = new FMGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				bundle.putSerializable("RecordAudioList", dataList);
				openActivity(RadioListPagerActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_tab_info:
		case R.id.tv_tab_radio:
			// Both tabs share this branch: the tapped tab decides which view is visible, and the
			// grid and the info container are always shown in opposite states.
			boolean info = v.getId() == R.id.tv_tab_info;
			tv_tab_info.setSelected(info);
			tv_tab_radio.setSelected(!info);
			container.setVisibility(info ? View.VISIBLE : View.GONE);
			gridView.setVisibility(info ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_edit:
			// The profile is null until the first successful load, so taps before then do nothing.
			if (radioAnnouncerInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("radioAnnouncerInfo", radioAnnouncerInfo);
				openActivity(EditPersonalInformationActivity.class, bundle);
			}
			break;
		// Tapping the error layout retries both requests, but only when a network connection
		// exists.
		case R.id.loadingStateLayout:
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getAnchorInfo();
			getAnchorRadios();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying an edited profile updates the page. A cancelled edit leaves
		// it unchanged.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("radioAnnouncerInfo")) {
			setAnchorInfo((RadioAnnouncerInfo) data.getSerializableExtra("radioAnnouncerInfo"));
		}
	}

	/**
	 * Single path for showing a profile, used by both the server load and the edit result. It
	 * updates the static field, title, name and avatar, then broadcasts so AnchorInfoFragment
	 * re-reads the static field.
	 */
	private void setAnchorInfo(RadioAnnouncerInfo info) {
		radioAnnouncerInfo = info;
		setActivityTitle(info.getNickname());
		setText(R.id.tv_name, info.getNickname());
		GlideUtil.load_head(this, info.getFile(), (ImageView) getViewById(R.id.img_head));
		sendBroadcast(new Intent(AppConfig.ACTION_REFRESH_FMFINEINFO));
	}

	/**
	 * Builds the credential fields that both requests share from the saved email and password. The
	 * signature s is the first 8 hex characters of the MD5 of m, a fixed infix, and p. Each call
	 * returns a new entity, so the two requests never share parts.
	 */
	private MultipartEntity newEntity() throws Exception {
		String m = sharedPreferencesUtil.getString("email");
		String p = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("m", new StringBody(m));
		entity.addPart("p", new StringBody(p));
		entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
		entity.addPart("lang", new StringBody(lang));
		return entity;
	}

	/** 主播资料 */
	private void getAnchorInfo() {
		try {
			MultipartEntity entity = newEntity();
			entity.addPart("query_id", new StringBody(userFineInfo.getUser_id()));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_member_account/getMemberAllInfoByUserid", entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							setAnchorInfo(new Gson().fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class));
							// The loading layout is hidden only when the profile loads. The
							// recordings request never changes it.
							loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						} else {
							showToast(jsonObject.getString("msg"));
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					} catch (Exception e) {
						// A parse exception is only printed and does not change the layout state.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg) {
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 主播的精品节目 */
	private void getAnchorRadios() {
		try {
			MultipartEntity entity = newEntity();
			entity.addPart("member_id", new StringBody(userFineInfo.getUser_id()));
			entity.addPart("start", new StringBody("0"));
			// Only the first page (start 0, mCount items) is requested. The grid has no load-more.
			entity.addPart("numbers", new StringBody(String.valueOf(mCount)));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.voiceapp.example/index.php/api_main/getRecordsFineByMemberId", entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							List<RecordAudioInfo> list = new Gson().fromJson(jsonObject.getString("data"),
									new TypeToken<List<RecordAudioInfo>>() {
									}.getType());
							dataList.clear();
							dataList.addAll(list);
							adapter.setData(dataList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A failed recordings load is silent and leaves the grid as it was.
				@Override
				public void onFailure(String msg) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
