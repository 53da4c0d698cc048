/*
 * On confirmation, opens the recorder for the slot in currentRecordIndex, replacing that
 * recording.
 */
package com.lorlevo.app.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 覆盖录音确认：重录当前选中的那段语音。
 */
class RecordCoverConfirmListener implements DialogInterface.OnClickListener {

	private final MySoundBankActivity activity;

	RecordCoverConfirmListener(MySoundBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, RecordVoiceActivity.class);
		intent.putExtra("recordIndex", activity.currentRecordIndex);
		// The result comes back to MySoundBankActivity under request code 101. The pressed button
		// is not checked.
		activity.startActivityForResult(intent, 101);
	}
}
