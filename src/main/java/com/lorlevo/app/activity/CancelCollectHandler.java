/*
 * Reuses AddCollectHandler's reply handling with the unfavourited state "N", the off icon and the
 * cancel tip.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;

/**
 * cancel_collect.php 的回调：文章取消收藏，更新收藏按钮并提示
 */
public class CancelCollectHandler extends AddCollectHandler {

	public CancelCollectHandler(PostDetail activity) {
		super(activity, "N", R.drawable.favorite_off, R.string.old_collect_cancelled);
	}
}
