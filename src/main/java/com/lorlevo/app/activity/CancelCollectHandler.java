package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * cancel_collect.php 的回调：文章取消收藏，更新收藏按钮并提示
 */
public class CancelCollectHandler extends TextHttpResponseHandler {
	private final PostDetail activity;

	public CancelCollectHandler(PostDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				activity.post.setIsFavorite("N");
				activity.favoriteButton.setBackgroundResource(R.drawable.favorite_off);
				activity.showPopupTip(activity.getString(R.string.old_collect_cancelled));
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
}
