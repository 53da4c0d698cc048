/*
 * Handles the two call-starting messages on CallActivity's handler and ignores both once
 * CallActivity.closing is set. Message 101 picks a uniformly random entry from opList and shows
 * its name, head image and status before callUp. Message 102 calls the preselected
 * activity.opInfo.
 */
package com.lorlevo.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorlevo.app.bean.OPInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.widget.LoadingStateLayout;

import java.util.Random;

/**
 * 101：随机等待后从在线OP中选一位拨打；102：拨打指定的OP
 */
public class CallMessageHandler extends Handler {
	private final CallActivity activity;

	public CallMessageHandler(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (CallActivity.closing) return;
		// With an empty opList, a 101 message is dropped, because nextInt(0) would throw.
		if (msg.what == 101 && !activity.opList.isEmpty()) {
			OPInfo op = (OPInfo) activity.opList.get(new Random().nextInt(activity.opList.size()));
			activity.loadingLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
			activity.opNameView.setText(op.getOp_name());
			activity.opNameView.setVisibility(View.VISIBLE);
			GlideUtil.load_head(activity, op.getOp_head_img(), activity.headImage);
			activity.statusView.setVisibility(View.VISIBLE);
			activity.callUp(op);
		} else if (msg.what == 102) {
			activity.callUp(activity.opInfo);
		}
	}
}
