/*
 * One-method callback fired by a list's dial button with the entry that was tapped.
 */
package com.lorlevo.app.util;

import com.lorlevo.app.bean.OPInfo;

/**
 * 在线OP列表的拨打按钮回调（OnlineOPInfoAdapter → OPListFragment / OnlineOPInfo）；null = 随机分配的免费通话
 */
public interface OnCallPhoneButtonClickListener {
	void onCallPhoneButtonClick(OPInfo info);
}
