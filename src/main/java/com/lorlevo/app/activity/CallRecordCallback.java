/*
 * After a call record is added, stores data.crid in activity.recordId and the remaining seconds in
 * the shared "usablesecond" preference, then broadcasts ACTION_TIME_CHANGED. Non-1 codes, parse
 * errors and HTTP failures change neither value.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.AppConfig;
import android.content.Intent;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * add_call_record.php 的回调：记下通话记录 id 与聊天卡剩余秒数，并通知剩余时间已变
 */
public class CallRecordCallback extends TextHttpResponseHandler {
	private final CallActivity activity;

	public CallRecordCallback(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				JSONObject data = obj.getJSONObject("data");
				activity.recordId = data.getString("crid");
				// Stored before the broadcast is sent, so any receiver that reads the preference
				// gets the new count.
				BaseActivity.sharedPreferencesUtil.setInt("usablesecond", data.getInt("usablesecond"));
				activity.sendBroadcast(new Intent(AppConfig.ACTION_TIME_CHANGED));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
	}
}
