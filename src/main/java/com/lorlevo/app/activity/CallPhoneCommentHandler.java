/*
 * Handles the comment-status check made before a call. Code "101" opens the call screen at once,
 * while "102" stores the reply's url in websiteUrl and shows the confirm dialog. Any other code
 * does nothing. The loading dialog is closed in onFinished.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.R;
import com.lorlevo.app.util.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * 拨打前读取评论状态（api_ever_comment.php md=read）：101 已评论 → 打开通话；102 → 先请用户评论
 */
public class CallPhoneCommentHandler extends OnHttpLoadListener {
	private final OnlineOPInfo activity;

	public CallPhoneCommentHandler(OnlineOPInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getString("code").equals("101")) {
				activity.openCallActivity();
			} else if (obj.getString("code").equals("102")) {
				activity.websiteUrl = obj.getString("url");
				activity.showConfirmDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinished() {
		activity.closeLoadingDialog();
	}

	@Override
	public void onFailure(String msg) {
		activity.showToast(R.string.error_net);
	}
}
