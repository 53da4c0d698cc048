/*
 * Positive button of the message-charge confirm dialog. It adds the chosen RadioAnnouncerInfo to
 * the caller's own bundle under "RadioAnnouncerInfo", then opens ChatActivity with that bundle.
 */
package com.lorlevo.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.lorlevo.app.bean.RadioAnnouncerInfo;

/**
 * 留言收费确认对话框的“去聊天”：打开聊天页面
 */
class ChatConfirmListener implements DialogInterface.OnClickListener {

	private final ChatListActivity act;
	private final Bundle bundle;
	private final RadioAnnouncerInfo info;

	ChatConfirmListener(ChatListActivity act, Bundle bundle, RadioAnnouncerInfo info) {
		this.act = act;
		this.bundle = bundle;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		bundle.putSerializable("RadioAnnouncerInfo", info);
		act.openActivity(ChatActivity.class, bundle);
	}
}
