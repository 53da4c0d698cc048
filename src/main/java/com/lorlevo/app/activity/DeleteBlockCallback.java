/*
 * Handles the server reply to an unblock request from the chat list. On code 1 the unblocked id is
 * removed from ChatListActivity.blockIds, otherwise the server's msg is shown.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.util.OnHttpLoadListener;
import com.thevoicelover.app.R;

import org.json.JSONObject;

/**
 * 对话列表中解除屏蔽
 */
class DeleteBlockCallback extends OnHttpLoadListener {

	private final ChatListActivity act;
	private final String id;

	DeleteBlockCallback(ChatListActivity act, String id) {
		this.act = act;
		this.id = id;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 1) {
				// This keeps the activity's local block set in step with the server without
				// refetching it.
				act.blockIds.remove(id);
				act.showToast(act.getString(R.string.text_block_cancel) + act.getString(R.string.text_success));
			} else {
				act.showToast(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			// A malformed reply is only printed, and the user gets no toast.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String msg) {
		act.showToast(R.string.toast_network_fail);
	}
}
