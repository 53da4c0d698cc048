/*
 * Handles the read request made before a call, which reports whether the user has already
 * commented. Code 101 starts the call at once. Code 102 stores the returned url in the fragment's
 * updateUrl, then asks for a comment first through showConfirmDialog. Codes are compared as
 * strings, any other code does nothing, and onFinished closes the loading dialog.
 */
package com.lorlevo.app.fragment;

import com.lorlevo.app.R;
import com.lorlevo.app.util.OnHttpLoadListener;

import org.json.JSONObject;

/**
 * 拨打前读取评论状态（api_ever_comment.php md=read）：101 已评论 → 打开通话；102 → 先请用户评论
 */
public class OPListReadCommentCallback extends OnHttpLoadListener {
	private final OPListFragment fragment;

	public OPListReadCommentCallback(OPListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getString("code").equals("101")) {
				fragment.startCallActivity();
			} else if (obj.getString("code").equals("102")) {
				fragment.updateUrl = obj.getString("url");
				fragment.showConfirmDialog();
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
