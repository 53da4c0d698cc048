/*
 * Response handler for MainFragment's member-status request. On a code-1 reply it parses data into
 * announcers, clearing the list first when from is 0 and appending otherwise. For that first page
 * it then calls openCardActivity. Other codes, parse errors and failures are dropped without
 * feedback.
 */
package com.lorlevo.app.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.OnHttpLoadListener;

import org.json.JSONObject;

import java.util.List;

/**
 * MainFragment 的会员状态回调：填入 announcers（from 为 0 时先清空），首页加载后打开随机卡片
 */
class MemberStatusCallback extends OnHttpLoadListener {

	private final MainFragment fragment;
	private final int from;

	MemberStatusCallback(MainFragment fragment, int from, int cnt) {
		this.fragment = fragment;
		this.from = from;
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.getInt("code") != 1) {
				return;
			}
			List<RadioAnnouncerInfo> list = new Gson().fromJson(object.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>() {
			}.getType());
			if (from == 0) {
				fragment.announcers.clear();
			}
			if (list != null) {
				fragment.announcers.addAll(list);
			}
			// Skipped once the fragment is no longer added, so a late response opens nothing.
			if (from == 0 && fragment.isAdded()) {
				fragment.openCardActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String msg) {
	}
}
