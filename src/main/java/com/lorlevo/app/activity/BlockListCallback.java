/*
 * Handles the block-list reply for ChatListActivity. A code 1 reply replaces act.blockIds with the
 * string ids in data, then either continues to loadChargeList or simply hides the loading layout.
 * A non-1 code hides the layout and shows msg, while an HTTP failure shows the network-error
 * state.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.thevoicelover.app.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 对话列表的屏蔽名单（我屏蔽的ID，"-1"，屏蔽我的ID）；男性会员接着加载收费列表
 */
class BlockListCallback extends OnHttpLoadListener {

	private final ChatListActivity act;

	BlockListCallback(ChatListActivity act) {
		this.act = act;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 1) {
				act.blockIds = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<String>>() {
				}.getType());
				// Any gender other than "F", including null, continues to the charge list; "F"
				// stops here.
				if (!"F".equals(act.userInfo.getGender())) {
					act.loadChargeList();
				} else {
					act.loadingLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}
			} else {
				act.loadingLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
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
