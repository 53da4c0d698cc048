/*
 * Holds the member chosen in the dialog so that confirming calls act.deleteBlock with that
 * member's userid; nothing else changes here.
 */
package com.lorlevo.app.activity;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.OnDialogClickListener;

/**
 * “我已屏蔽对方”对话框的确认：解除屏蔽
 */
class BlockedByMeClickListener implements OnDialogClickListener {

	private final ChatListActivity act;
	private final RadioAnnouncerInfo info;

	BlockedByMeClickListener(ChatListActivity act, RadioAnnouncerInfo info) {
		this.act = act;
		this.info = info;
	}

	@Override
	public void onClick() {
		act.deleteBlock(info.getUserid());
	}
}
