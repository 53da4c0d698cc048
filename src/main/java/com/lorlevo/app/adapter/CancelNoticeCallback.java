/*
 * Reuses AddNoticeCallback's reply handling. On success it sets notice_me to 0 and shows the "off"
 * toast.
 */
package com.lorlevo.app.adapter;

import com.lorlevo.app.R;
import com.lorlevo.app.bean.OPInfo;

/**
 * cancel_op_notice.php 的回调：取消这位OP的上线通知
 */
public class CancelNoticeCallback extends AddNoticeCallback {

	public CancelNoticeCallback(OnlineOPInfoAdapter adapter, OPInfo info) {
		super(adapter, info, 0, R.string.old_notice_off);
	}
}
