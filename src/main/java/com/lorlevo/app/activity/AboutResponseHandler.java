/*
 * On success, reads data.content from the JSON reply into the About text view. An unparsable
 * reply, a missing key or an HTTP failure all end in the same network-error toast.
 */
package com.lorlevo.app.activity;

import android.view.View;

import com.lorlevo.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * get_about.php 的回调：显示关于的内容
 */
public class AboutResponseHandler extends TextHttpResponseHandler {
	private final About activity;

	public AboutResponseHandler(About activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			activity.contentText.setText(new JSONObject(result).getJSONObject("data").getString("content"));
			// The panel is revealed only after the text is set, so a bad reply leaves it hidden.
			activity.panelView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			activity.showToast(R.string.error_net);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		activity.showToast(R.string.error_net);
	}
}
