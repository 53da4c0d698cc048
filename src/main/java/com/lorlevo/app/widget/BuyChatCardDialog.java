/*
 * A Button2Dialog with "later" and "buy now" labels and a message holding the stored
 * "usablesecond" value in minutes. It is its own click listener; the right button opens
 * VoucherCenterActivity, and the other callbacks do nothing here.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.thevoicelover.app.R;

/**
 * 购买通话时间：显示聊天卡剩余时间，确定后打开充值中心的聊天卡列表
 */
public class BuyChatCardDialog extends Button2Dialog implements OnDialogClickListener {
	private final Activity activity;

	public BuyChatCardDialog(Activity activity) {
		super(activity, activity.getString(R.string.old_buy_later), activity.getString(R.string.old_buy_now),
				activity.getString(R.string.old_buy_message, new SharedPreferencesUtil(activity).getInt("usablesecond") / 60));
		this.activity = activity;
		setOnDialogClickListener(this);
	}

	@Override
	public void onClick(Dialog dialog) {
	}

	@Override
	public void onLeftClick(Dialog dialog) {
	}

	@Override
	public void onRightClick(Dialog dialog) {
		activity.startActivity(new Intent(activity, VoucherCenterActivity.class));
	}
}
