package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * add_collect.php 的回调：文章加入收藏，更新收藏按钮并提示
 */
public class AddCollectHandler extends TextHttpResponseHandler {
	private final PostDetail activity;

	public AddCollectHandler(PostDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				activity.post.setIsFavorite("Y");
				activity.favoriteButton.setBackgroundResource(R.drawable.favorite_on);
				activity.showPopupTip(activity.getString(R.string.old_collected));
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
