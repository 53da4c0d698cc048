/*
 * Loads the operator's cover image into the call screen's head image when the cover request
 * returns code 1.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.util.GlideUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * api_get_op_cover.php 的回调：显示OP的头像
 */
public class OpCoverCallback extends TextHttpResponseHandler {
	private final VoiceCallActivity dialog;

	public OpCoverCallback(VoiceCallActivity dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				// data.cover is the image address, passed to GlideUtil together with the screen's
				// context.
				GlideUtil.load_head(dialog.context, obj.getJSONObject("data").getString("cover"), dialog.headImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are ignored, and the head image keeps whatever it already showed.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
	}
}
