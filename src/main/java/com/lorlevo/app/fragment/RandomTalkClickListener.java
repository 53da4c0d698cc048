/*
 * Positive-button listener for the random-talk dialog; it forwards the tap to MainFragment's
 * startPhoning and ignores the dialog and button arguments.
 */
package com.lorlevo.app.fragment;

import android.content.DialogInterface;

/**
 * 随机通话对话框的确定按钮
 */
class RandomTalkClickListener implements DialogInterface.OnClickListener {

	private final MainFragment fragment;

	RandomTalkClickListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.startPhoning();
	}
}
