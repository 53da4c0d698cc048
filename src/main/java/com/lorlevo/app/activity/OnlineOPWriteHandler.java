/*
 * Records on the server that the app has been reviewed; on success it clears OnlineOPInfo's
 * websiteUrl, so the stored review link is dropped.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.util.LogUtils;

/**
 * 告诉服务器已为 app 评论（api_ever_comment.php md=write）：之后拨打不再询问
 */
public class OnlineOPWriteHandler extends OnHttpLoadListener {
	private final OnlineOPInfo activity;

	public OnlineOPWriteHandler(OnlineOPInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		activity.websiteUrl = null;
	}

	@Override
	public void onFailure(String msg) {
		// A failure is only logged, and websiteUrl stays set.
		LogUtils.w("api_ever_comment write: " + msg);
	}
}
