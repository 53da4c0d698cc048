/*
 * Marks the app as reviewed on the server; on success PersonalCenter's websiteUrl is cleared.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.util.LogUtils;

/**
 * 告诉服务器已为 app 评论（api_ever_comment.php md=write）
 */
public class PersonalCenterWriteHandler extends OnHttpLoadListener {
	private final PersonalCenter activity;

	public PersonalCenterWriteHandler(PersonalCenter activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		activity.websiteUrl = null;
	}

	@Override
	public void onFailure(String msg) {
		// A failure is only logged, and websiteUrl keeps its value.
		LogUtils.w("api_ever_comment write: " + msg);
	}
}
