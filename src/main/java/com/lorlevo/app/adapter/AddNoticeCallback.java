/*
 * Handles the reply to a change of an OP's online notice. On code 1 it writes the new notice_me
 * value into the OPInfo, refreshes the adapter and shows the matching toast. Subclasses supply a
 * different value and message through the protected constructor, as CancelNoticeCallback does with
 * 0.
 */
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
	private final int noticeMe;
	private final int toast;

	public AddNoticeCallback(OnlineOPInfoAdapter adapter, OPInfo info) {
		// Turning the notice on sets notice_me to 1 and shows the "on" toast.
		this(adapter, info, 1, R.string.old_notice_on);
	}

	/** 上线通知改为 noticeMe 后的提示（CancelNoticeCallback 用它取消通知） */
	protected AddNoticeCallback(OnlineOPInfoAdapter adapter, OPInfo info, int noticeMe, int toast) {
		this.adapter = adapter;
		this.info = info;
		this.noticeMe = noticeMe;
		this.toast = toast;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("code") == 1) {
				// Updates the row's OPInfo in place, so the refreshed list shows the new state
				// without reloading data.
				info.setNotice_me(noticeMe);
				adapter.notifyDataSetChanged();
				Toast.makeText(adapter.activity, toast, Toast.LENGTH_SHORT).show();
			} else {
				// A code other than 1 leaves notice_me unchanged and shows the server's own msg.
				Toast.makeText(adapter.activity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// A reply that cannot be parsed gets the same network-error toast as a failed request.
			Toast.makeText(adapter.activity, R.string.error_net, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
		Toast.makeText(adapter.activity, R.string.error_net, Toast.LENGTH_SHORT).show();
	}
}
