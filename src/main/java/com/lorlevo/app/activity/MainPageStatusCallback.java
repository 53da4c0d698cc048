/*
 * Applies one page of RadioListActivity's member list from the server and closes the pull gesture
 * that asked for it. The start offset fixed at construction decides both whether announcers is
 * replaced or extended and which finish call the refresh view gets, so each request needs its own
 * instance.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.List;

/**
 * RadioListActivity 的会员列表回调：start 为 0 时替换列表，否则追加
 */
class MainPageStatusCallback extends OnHttpLoadListener {

	private final RadioListActivity activity;
	private final int start;

	MainPageStatusCallback(RadioListActivity activity, int start, int numbers) {
		this.activity = activity;
		this.start = start;
	}

	@Override
	public void onSuccess(String result) {
		// Stays FAIL unless the server returns code 1 and the list parses, so a bad reply ends the
		// gesture as failed.
		int state = PullToRefreshLayout.FAIL;
		try {
			JSONObject object = new JSONObject(result);
			if (object.getInt("code") == 1) {
				List<RadioAnnouncerInfo> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>() {
				}.getType());
				// A first page (start 0) clears the old rows first; later pages only append.
				if (start == 0) {
					activity.announcers.clear();
				}
				if (list != null) {
					activity.announcers.addAll(list);
				}
				state = PullToRefreshLayout.SUCCEED;
				if (activity.isGrid) {
					activity.gridAdapter.notifyDataSetChanged();
				} else {
					activity.listAdapter.notifyDataSetChanged();
				}
			} else {
				activity.showToast(object.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every reply, good or bad: an empty list shows the no-data view, otherwise the
		// overlay is hidden.
		activity.loadingState.setErrorType(activity.announcers.size() == 0 ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
		finishRefresh(state);
	}

	@Override
	public void onFailure(String msg) {
		// If rows are already shown, a failed load keeps them and only shows a toast.
		if (activity.announcers.size() == 0) {
			activity.loadingState.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		}
		activity.showToast(R.string.toast_network_fail);
		finishRefresh(PullToRefreshLayout.FAIL);
	}

	private void finishRefresh(int state) {
		// isGrid picks which of the two refresh views is on screen.
		PullToRefreshLayout layout = activity.isGrid ? activity.refreshViewGrid : activity.refreshViewList;
		if (start == 0) {
			layout.refreshFinish(state);
		} else {
			layout.loadmoreFinish(state);
		}
	}
}
