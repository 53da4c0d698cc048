/*
 * Handles the reply to a read-notice request for a NoticeAdapter. When the JSON code is 1 it
 * lowers the stored unread count by one, never going below zero; failures do nothing.
 */
package com.lorlevo.app.adapter;

import com.lorlevo.app.util.SharedPreferencesUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * read_notice.php 的回调：未读通知数减一
 */
public class ReadNoticeCallback extends TextHttpResponseHandler {
	private final NoticeAdapter adapter;

	public ReadNoticeCallback(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			if (new JSONObject(result).getInt("code") == 1) {
				SharedPreferencesUtil prefs = new SharedPreferencesUtil(adapter.activity);
				// Math.max keeps the count at 0 when it is already 0, e.g. 0 stays 0 and 4 becomes
				// 3.
				prefs.setInt("unread", Math.max(0, prefs.getInt("unread") - 1));
			}
		} catch (Exception e) {
			// A reply that is not JSON or has no code ends up here and only prints the trace.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
	}
}
