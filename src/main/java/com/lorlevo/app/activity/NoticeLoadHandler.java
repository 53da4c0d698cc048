/*
 * Appends one page of notices to the Notice page and uses the page size to decide whether more may
 * be loaded. It never clears items, so a first load depends on items starting out empty.
 */
package com.lorlevo.app.activity;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.NoticeInfo;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * get_notice.php 的回调：追加一页通知，少于 count 条时不再加载更多
 */
public class NoticeLoadHandler extends TextHttpResponseHandler {
	private final Notice activity;
	private final int count;

	public NoticeLoadHandler(Notice activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			List<NoticeInfo> list = new Gson().fromJson(result, new TypeToken<List<NoticeInfo>>() {
			}.getType());
			activity.items.addAll(list);
			activity.adapter.setData(activity.items);
			// A full page keeps load-more on: with count 20, a page of 20 rows allows another
			// request and a page of 12 ends loading.
			activity.listView.setCanLoadMore(list.size() >= count);
		} catch (Exception e) {
			// A reply that is not a JSON list, or that parses to null, ends here with the network
			// error toast.
			activity.showToast(R.string.error_net);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.showToast(R.string.error_net);
	}

	@Override
	public void onFinish() {
		// Runs after success or failure: hides the loading view and releases the load-more footer.
		activity.loadingView.setVisibility(View.GONE);
		activity.listView.onLoadMoreComplete();
	}
}
