/*
 * Handles the reply to a favourite toggle on the article page, and serves both directions. The
 * public constructor marks the post as a favourite; the protected one lets CancelCollectHandler
 * supply "N", the off icon and the cancel tip. On code 1, the post model, the button background
 * and a popup tip are updated together; any other code shows the server's msg as a toast.
 */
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
	private final String isFavorite;
	private final int background;
	private final int tip;

	public AddCollectHandler(PostDetail activity) {
		this(activity, "Y", R.drawable.favorite_on, R.string.old_collected);
	}

	/** 收藏状态改为 isFavorite 后的按钮背景与提示（CancelCollectHandler 用它取消收藏） */
	protected AddCollectHandler(PostDetail activity, String isFavorite, int background, int tip) {
		this.activity = activity;
		this.isFavorite = isFavorite;
		this.background = background;
		this.tip = tip;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		// A non-JSON reply or a missing code or msg key drops into the catch, which shows the
		// network-error toast instead of the server message.
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				activity.post.setIsFavorite(isFavorite);
				activity.favoriteButton.setBackgroundResource(background);
				activity.showPopupTip(activity.getString(tip));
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
