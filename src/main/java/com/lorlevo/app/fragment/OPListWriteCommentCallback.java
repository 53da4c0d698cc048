/*
 * Handles the write request that tells the server the user has commented. Any successful reply
 * clears the fragment's updateUrl without reading the body; a failure is only logged and leaves
 * updateUrl set.
 */
package com.lorlevo.app.fragment;

import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.util.LogUtils;

/**
 * 告诉服务器已为 app 评论（api_ever_comment.php md=write）
 */
public class OPListWriteCommentCallback extends OnHttpLoadListener {
	private final OPListFragment fragment;

	public OPListWriteCommentCallback(OPListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String result) {
		fragment.updateUrl = null;
	}

	@Override
	public void onFailure(String msg) {
		LogUtils.w("api_ever_comment write: " + msg);
	}
}
