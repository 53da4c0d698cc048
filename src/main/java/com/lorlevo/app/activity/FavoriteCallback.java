/*
 * Handles the reply to adding the current OP of a call as a favourite. On code 1 it shows a toast
 * and broadcasts ACTION_LIKE_OP with that OP's id so that listening lists reload. After any reply
 * or failure, the call screen is closed.
 */
package com.lorlevo.app.activity;

import android.content.Intent;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * add_favorite.php 的回调：提示已喜欢这位OP，通知列表（com.lorlevo.app.like_op），关闭通话页
 */
public class FavoriteCallback extends TextHttpResponseHandler {
	private final CallActivity activity;

	public FavoriteCallback(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				activity.showToast(R.string.old_favorite_added);
				// LikeOpReceiver instances listen for this action and reload their favourites
				// lists.
				activity.sendBroadcast(new Intent(AppConfig.ACTION_LIKE_OP).putExtra("opid", activity.opInfo.getOpid()));
			} else {
				activity.showToast(obj.getString("msg"));
			}
		} catch (Exception e) {
			activity.showToast(R.string.error_net);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.showToast(R.string.error_net);
	}

	@Override
	public void onFinish() {
		// Runs after success and failure alike, so the call screen always closes once the request
		// ends.
		activity.finish();
	}
}
