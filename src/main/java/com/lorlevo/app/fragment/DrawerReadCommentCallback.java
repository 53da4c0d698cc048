/*
 * Handles the reply to the read request for a DrawerFragment. It stores the returned url on the
 * fragment before asking it to show the confirm dialog, and onFinished closes the fragment's
 * loading dialog.
 */
package com.lorlevo.app.fragment;

import com.lorlevo.app.R;
import com.lorlevo.app.util.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * 给 app 评分：读取评论状态（api_ever_comment.php md=read）；102 → 打开评论对话框，101 → 已评论过
 */
public class DrawerReadCommentCallback extends OnHttpLoadListener {
	private final DrawerFragment fragment;

	public DrawerReadCommentCallback(DrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Any code other than 102 shows the already-commented toast, not only 101. A missing
			// code or bad JSON is only logged.
			if (obj.getString("code").equals("102")) {
				fragment.updateUrl = obj.getString("url");
				fragment.showConfirmDialog();
			} else {
				fragment.showToast(R.string.old_commented);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinished() {
		fragment.closeLoadingDialog();
	}

	@Override
	public void onFailure(String msg) {
		fragment.showToast(R.string.error_net);
	}
}
