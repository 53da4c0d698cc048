/*
 * Merges the charge list into ChatListActivity's users. On code 1, each entry's msg_charge and
 * msg_charge_rate are copied to the user whose mid equals its member_id, and the chat adapter is
 * refreshed. The loading layout is hidden on any reply before parsing starts. A non-1 code shows
 * msg, and an HTTP failure shows the error state.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.thevoicelover.app.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对话列表的收费列表：把每个会员的留言收费状态写入列表
 */
class ChargeListCallback extends OnHttpLoadListener {

	private final ChatListActivity act;

	ChargeListCallback(ChatListActivity act) {
		this.act = act;
	}

	@Override
	public void onSuccess(String result) {
		act.loadingLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 1) {
				act.chargeList = new Gson().fromJson(jsonObject.getString("data"),
						new TypeToken<List<Map<String, String>>>() {
						}.getType());
				if (act.chargeList != null) {
					for (Map<String, String> charge : act.chargeList) {
						for (UserInfo user : act.users) {
							// Entries with no matching user are skipped. break stops at the first
							// match, so if two users share a mid, only the first one is updated.
							if (user.getMid().equals(charge.get("member_id"))) {
								user.setMsg_charge(charge.get("msg_charge"));
								user.setMsg_charge_rate(charge.get("msg_charge_rate"));
								break;
							}
						}
					}
					act.chatAdapter.notifyDataSetChanged();
				}
			} else {
				act.showToast(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String msg) {
		act.loadingLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		act.showToast(R.string.toast_network_fail);
	}
}
