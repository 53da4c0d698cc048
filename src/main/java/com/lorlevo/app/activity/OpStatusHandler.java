/*
 * Applies one page of the operator list to OnlineOPInfo: start 0 replaces items, and any other
 * start appends to them. A full page of mCount rows keeps load-more on. The loading layout shows
 * no-data if items ended up empty and is hidden otherwise.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * get_op_status.php 的回调：start 为 0 时替换列表，否则追加
 */
public class OpStatusHandler extends TextHttpResponseHandler {
	private final OnlineOPInfo activity;
	private final int start;

	public OpStatusHandler(OnlineOPInfo activity, int start) {
		this.activity = activity;
		this.start = start;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			List<OPInfo> list = new Gson().fromJson(result, new TypeToken<List<OPInfo>>() {
			}.getType());
			if (start == 0) activity.items.clear();
			activity.items.addAll(list);
			activity.adapter.setData(activity.items);
			// With mCount 20, a page of 20 allows another request; a page of 5 stops loading.
			activity.listView.setCanLoadMore(list.size() >= activity.mCount);
			activity.loadingLayout.setErrorType(activity.items.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
		} catch (Exception e) {
			activity.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		// Rows already shown stay after a failed request; only an empty list gets the error view.
		if (activity.items.isEmpty()) activity.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		else activity.showToast(R.string.error_net);
	}

	@Override
	public void onFinish() {
		// Both are closed because one handler serves pull-to-refresh and load-more alike.
		activity.listView.onRefreshComplete();
		activity.listView.onLoadMoreComplete();
	}
}
