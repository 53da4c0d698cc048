/*
 * Lists audio for the user to pick and returns the choice to the caller as an EffectInfo. The
 * DianTaiMusic extra chooses the source: true loads effects from the server through
 * EffectsCallback, and false reads MP3 and WMA entries from the device's media store. The loading
 * layout doubles as a retry button that reloads from the same source. Tapping a row returns that
 * list entry with RESULT_OK and closes the screen.
 */
package com.lorlevo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlevo.app.adapter.SelectMusicAdapter;
import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * 加载失败显示
	 */
	LoadingStateLayout loadingStateLayout;
	/**
	 * ListView
	 */
	private ListView listView;
	/**
	 * 数据集合
	 */
	List<EffectInfo> effectList = new ArrayList<EffectInfo>();
	/**
	 * Adapter
	 */
	SelectMusicAdapter adapter;
	/**
	 * 是否选择电台音乐，否则为录音用的本地音乐
	 */
	private boolean isDianTaiMusic = false;

	/**
	 * 获取音效信息的接口
	 */
	private void loadEffects() {
		HttpUtil httpUtil = new HttpUtil();
		String url = "https://app.audiodate.example/index.php/api_recorder/getEffects";

		httpUtil.send(HttpRequest.HttpMethod.POST, url, new EffectsCallback(
				this));
	}

	/**
	 * 获取本地所有歌曲
	 */
	public ArrayList<EffectInfo> getAllSongs(Context context) {

		// Queries MediaStore by mime type for MPEG and WMA audio; of the ten columns requested,
		// only _display_name (index 1) and _data (index 9) are read.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "_display_name", "title", "duration",
						"artist", "album", "year", "mime_type", "_size",
						"_data" },// 要获取的信息
				"mime_type=? or mime_type=?",// 查询条件
				new String[] { "audio/mpeg",
						"audio/x-ms-wma" }, // 相应查询条件的值
				null);

		ArrayList<EffectInfo> audios = new ArrayList<>();
		// A null cursor gives an empty list, which callers show as NODATA.
		if (cursor == null) {
			return audios;
		}

		if (cursor.moveToFirst()) {
			do {
				EffectInfo audioInfo = new EffectInfo();
				audioInfo.setFileName(cursor.getString(1));
				// Rows with no _data path keep the EffectInfo's default file URL.
				if (cursor.getString(9) != null) {
					audioInfo.setFileUrl(cursor.getString(9));
				}

				audios.add(audioInfo);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return audios;
	}

	@Override
	protected void initView() {
		super.initView();
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView = (ListView) getViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// The adapter starts on the empty list; later loads replace effectList and hand it over
		// through setData, so onItemClick reads the same list the adapter shows.
		adapter = new SelectMusicAdapter(this, effectList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loadingStateLayout:
			// Retry: reloads local songs when not in server mode; server mode needs a connection
			// and clears the list before loading again.
			if (!isDianTaiMusic) {
				effectList = getAllSongs(this);
				adapter.setData(effectList);
				loadingStateLayout.setErrorType(effectList.size() != 0 ? LoadingStateLayout.HIDE_LAYOUT : LoadingStateLayout.NODATA);
			} else if (isNetworkConnected()) {
				effectList.clear();
				loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
				loadEffects();
			} else {
				showToast(R.string.toast_network_fail);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_music);
		isDianTaiMusic = getIntent().getBooleanExtra("DianTaiMusic", false);
		initView();
		if (isDianTaiMusic)
			loadEffects();
		else {
			effectList = getAllSongs(this);
			// The layout is hidden first and then switched to NODATA if the device has no matching
			// songs.
			loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
			if (effectList != null && effectList.size() != 0) {
				adapter.setData(effectList);
			} else
				loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
		}
	}

	/**
	 * 选择音乐
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes effectList, so it has to stay the same list as the adapter's data.
		intent.putExtra("EffectInfo", effectList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
