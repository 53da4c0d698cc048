/*
 * Appends one page of favourite OPs, parsed from a bare JSON array, to OnlineOPInfo.items. It
 * refreshes the adapter, decides whether more pages may exist, and sets the loading layout. After
 * every request, whatever the result, it ends the list's load-more state.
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
 * get_favorite.php 的回调：把我喜欢的OP追加到列表，少于 count 条时不再加载更多
 */
public class FavoriteListHandler extends TextHttpResponseHandler {
	private final OnlineOPInfo activity;
	/**
	 * Page size that was requested. It is compared with the number returned to detect the last
	 * page.
	 */
	private final int count;

	public FavoriteListHandler(OnlineOPInfo activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			List<OPInfo> list = new Gson().fromJson(result, new TypeToken<List<OPInfo>>() {
			}.getType());
			// Entries are always appended. A full reload must clear items first, as LikeOpReceiver
			// does.
			activity.items.addAll(list);
			activity.adapter.setData(activity.items);
			// A short page ends paging. For example, with count 20 and 12 entries returned,
			// load-more is switched off; exactly 20 returned keeps it on.
			activity.listView.setCanLoadMore(list.size() >= count);
			activity.loadingLayout.setErrorType(activity.items.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
		} catch (Exception e) {
			// A reply that is not a JSON list shows the full error layout even when earlier pages
			// are listed.
			activity.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		// The full error layout only replaces an empty list. Otherwise the existing entries stay
		// and a toast is shown.
		if (activity.items.isEmpty()) activity.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		else activity.showToast(R.string.error_net);
	}

	@Override
	public void onFinish() {
		activity.listView.onLoadMoreComplete();
	}
}
