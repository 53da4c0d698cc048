/*
 * Plays the card member's voice through the shared PlayUtil if the signed-in user has a voice of
 * their own. Otherwise it shows the prompt dialog in the adapter's context.
 */
package com.lorlevo.app.adapter;

import android.view.View;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.StringUtils;

/**
 * 卡片的“听我”按钮：自己录过声音介绍才能听对方的，否则提示去录制
 */
class VoiceClickListener implements View.OnClickListener {

	private final CardAdapter adapter;
	private final RadioAnnouncerInfo info;

	VoiceClickListener(CardAdapter adapter, RadioAnnouncerInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (!StringUtils.isEmpty(AppContext.getUserInfo().getVoice())) {
			PlayUtil.getInstence().start(info.getVoice(), info, adapter);
		} else {
			DialogUtil.showPromptDialog(adapter.context);
		}
	}
}
