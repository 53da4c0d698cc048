package com.lorlevo.app.adapter;

import android.widget.Toast;

import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * add_op_notice.php 的回调：开启这位OP的上线通知
 */
public class AddNoticeCallback extends TextHttpResponseHandler {
	private final OnlineOPInfoAdapter adapter;
	private final OPInfo info;

	public AddNoticeCallback(OnlineOPInfoAdapter adapter, OPInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				info.setNotice_me(1);
				adapter.notifyDataSetChanged();
				Toast.makeText(adapter.activity, R.string.old_notice_on, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(adapter.activity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(adapter.activity, R.string.error_net, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		Toast.makeText(adapter.activity, R.string.error_net, Toast.LENGTH_SHORT).show();
	}
}
