/*
 * Toggles the online notice for one OPInfo. With no network it shows error_net; when notice_me is
 * 1 it cancels the notice, and otherwise it adds one with the value "1".
 */
package com.lorlevo.app.adapter;

import android.view.View;

import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;

import android.widget.Toast;

/**
 * 上线通知按钮：已开启则取消，否则开启
 */
public class NoticeClickListener implements View.OnClickListener {
	private final OnlineOPInfoAdapter adapter;
	private final OPInfo info;

	public NoticeClickListener(OnlineOPInfoAdapter adapter, OPInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked first, so no request is attempted while offline.
		if (!adapter.isNetworkConnected()) {
			Toast.makeText(adapter.activity, R.string.error_net, Toast.LENGTH_SHORT).show();
		} else if (info.getNotice_me() == 1) {
			adapter.cancelNotice(info);
		} else {
			adapter.addNotice(info, "1");
		}
	}
}
