/*
 * Response handler for removing one favourite. On code 1 it deletes the entry at pos from the
 * activity's items and pushes the list back to the adapter. It switches the loading layout to the
 * no-data state once nothing is left.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * api_delete_collect.php 的回调：从我喜欢的OP中移除第 pos 个
 */
public class DeleteFavoriteHandler extends TextHttpResponseHandler {
	private final OnlineOPInfo activity;
	/**
	 * Index into activity.items captured when the request was made. It must still point to the
	 * same entry when the reply arrives, because removal goes by position and not by id.
	 */
	private final int pos;

	public DeleteFavoriteHandler(OnlineOPInfo activity, int pos) {
		this.activity = activity;
		this.pos = pos;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				activity.items.remove(pos);
				activity.adapter.setData(activity.items);
				if (activity.items.isEmpty()) activity.loadingLayout.setErrorType(LoadingStateLayout.NODATA);
			} else {
				activity.showToast(obj.getString("msg"));
			}
		} catch (Exception e) {
			// A parse failure is reported the same way as a transport failure.
			activity.showToast(R.string.error_net);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.showToast(R.string.error_net);
	}
}
