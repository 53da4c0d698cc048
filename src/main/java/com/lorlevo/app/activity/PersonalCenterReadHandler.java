/*
 * Reads whether the user has already reviewed the app, then either opens the review prompt or says
 * the review was already done.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.lorlevo.app.util.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * 给 app 评分：读取评论状态（api_ever_comment.php md=read）；102 → 打开评论对话框，101 → 已评论过
 */
public class PersonalCenterReadHandler extends OnHttpLoadListener {
	private final PersonalCenter activity;

	public PersonalCenterReadHandler(PersonalCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Only code "102" opens the dialog, and the url is stored first so the dialog can use
			// it. 101 or any other code shows the already-reviewed toast.
			if (obj.getString("code").equals("102")) {
				activity.websiteUrl = obj.getString("url");
				activity.showConfirmDialog();
			} else {
				activity.showToast(R.string.old_commented);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinished() {
		// Closes the activity's loading dialog when the request ends.
		activity.closeLoadingDialog();
	}

	@Override
	public void onFailure(String msg) {
		activity.showToast(R.string.error_net);
	}
}
