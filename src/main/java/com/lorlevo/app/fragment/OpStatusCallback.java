/*
 * Handles one get_op_status page for OPListFragment. The reply is parsed directly as a JSON array
 * of OPInfo, with no code wrapper. Start 0 replaces opList and other offsets append to it; then
 * the adapter, the load-more switch and the loading overlay are updated. The same callback serves
 * both refresh and load-more, so onFinished completes both indicators.
 */
package com.lorlevo.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;

import java.util.List;

/**
 * get_op_status.php 的回调：start 为 0 时替换OP列表，否则追加；少于 count 条时不再加载更多
 */
public class OpStatusCallback extends OnHttpLoadListener {
	private final OPListFragment fragment;
	private final int start, count;

	public OpStatusCallback(OPListFragment fragment, int start, int count) {
		this.fragment = fragment;
		this.start = start;
		this.count = count;
	}

	@Override
	public void onSuccess(String result) {
		try {
			List<OPInfo> list = new Gson().fromJson(result, new TypeToken<List<OPInfo>>() {
			}.getType());
			if (start == 0) fragment.opList.clear();
			fragment.opList.addAll(list);
			fragment.adapter.setData(fragment.opList);
			// With count 20, a page of 15 stops further paging.
			fragment.listView.setCanLoadMore(list.size() >= count);
			fragment.loadingLayout.setErrorType(fragment.opList.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
		} catch (Exception e) {
			// Any parse failure shows the network-error overlay, even when earlier pages are on
			// screen.
			fragment.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		}
	}

	@Override
	public void onFailure(String msg) {
		// Errors replace the screen only when nothing is loaded; otherwise the list stays and a
		// toast appears.
		if (fragment.opList.isEmpty()) fragment.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		else fragment.showToast(R.string.error_net);
	}

	@Override
	public void onFinished() {
		fragment.listView.onRefreshComplete();
		fragment.listView.onLoadMoreComplete();
	}
}
