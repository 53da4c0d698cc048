/*
 * Paged grid of all featured radio hosts. getData(start) posts the saved credentials with an
 * offset and the page size mCount. A start of 0 replaces the list and any other start appends to
 * it. Pull-to-refresh asks for offset 0, load-more asks for offset dataList.size(), and a tap
 * opens FMFineDetailActivity for that host.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.FMFineGridAdapter;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 精品电台：全部精品节目，点开主播的精品电台页
 */
public class FMFineListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private LoadingStateLayout loadingStateLayout;
	private PullToRefreshLayout refresh_view;
	private FMFineGridAdapter adapter;
	private ArrayList<UserFineInfo> dataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fm_fine_list);
		initView();
		// The first page is fetched straight after the views are set up.
		getData(0);
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_radio_fine);
		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		refresh_view = getViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		GridView gridView = getViewById(R.id.gridView);
		adapter = new FMFineGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserFineInfo", dataList.get(position));
				openActivity(FMFineDetailActivity.class, bundle);
			}
		});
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
			getData(0);
		}
	}

	/**
	 * start is the server-side offset. For example, with 20 items loaded, load-more calls
	 * getData(20) and the reply is appended after them.
	 */
	private void getData(final int start) {
		try {
			String m = sharedPreferencesUtil.getString("email");
			String p = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));
			// The signature is the first 8 hex characters of the MD5 of email, a fixed infix and
			// password, the same scheme the login request uses.
			entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("start", new StringBody(String.valueOf(start)));
			entity.addPart("numbers", new StringBody(String.valueOf(mCount)));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.voiceapp.example/index.php/api_main/getMainPageRecordsFine", entity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						// The list is read from "records" without checking a code field. A reply
						// without it throws and is only printed.
						List<UserFineInfo> list = new Gson().fromJson(new JSONObject(result).getString("records"),
								new TypeToken<List<UserFineInfo>>() {
								}.getType());
						// Only a refresh clears the list. Otherwise a pull-to-refresh would append
						// the first page after the existing entries.
						if (start == 0) {
							dataList.clear();
						}
						dataList.addAll(list);
						adapter.setData(dataList);
						loadingStateLayout.setErrorType(dataList.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					// Both indicators are closed on every completion, whatever started the
					// request, and both are marked as succeeded even after a failure.
					refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
					refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}

				@Override
				public void onFailure(String msg) {
					// With items already listed, a failure keeps them visible and only shows a
					// toast. The full-screen error appears only when the list is empty.
					if (dataList.isEmpty()) {
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					}
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getData(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The current size is used as the next offset, which assumes earlier pages were appended
		// in full and in order.
		getData(dataList.size());
	}
}
