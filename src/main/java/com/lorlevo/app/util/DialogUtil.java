/*
 * Shows the app's standard prompt dialogs. Some are one-button notices; others are two-button
 * prompts whose right button opens the profile, recording or recharge screen or runs a caller's
 * callback; a charge-change notice closes the calling activity. Each public method builds a
 * Button1Dialog or Button2Dialog from string resources, shows it, then attaches a
 * DialogClickAdapter subclass that overrides only the button it needs. The two low-balance prompts
 * and the two charge-change notices share private helpers that differ only in the message
 * resource.
 */
package com.lorlevo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.lorlevo.app.activity.PerfectInformationActivity;
import com.lorlevo.app.activity.RecordVoiceActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.thevoicelover.app.R;

/**
 * 常用提示对话框
 */
public class DialogUtil {

	/**
	 * 资料未完善：右按钮打开完善资料页面
	 */
	public static void showPerfectInfoDialog(final Context context) {
		Button2Dialog dialog = new Button2Dialog(context, R.string.btn_cancel, R.string.btn_go_quick,
				R.string.dialog_perfectinfo_msg);
		dialog.show();
		// The listener is attached after show(); clicks can only come once the dialog is on
		// screen. Only the right button gets an action, and the left button runs the adapter's
		// empty handler.
		dialog.setOnDialogClickListener(new DialogClickAdapter() {
			@Override
			public void onRightClick(Dialog dialog) {
				context.startActivity(new Intent(context, PerfectInformationActivity.class));
			}
		});
	}

	/**
	 * 随机通话时没有可以通话的主播
	 */
	public static void showNoBody2TalkDialog(Context context) {
		new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_nobody_talk_msg).show();
	}

	/**
	 * 自己还没有录制语音介绍：右按钮去录制
	 */
	public static void showPromptDialog(final Context context) {
		Button2Dialog dialog = new Button2Dialog(context, R.string.dialog_comment_btn_right,
				R.string.dialog_listenme_ok, R.string.dialog_listenme_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new DialogClickAdapter() {
			@Override
			public void onRightClick(Dialog dialog) {
				Intent intent = new Intent(context, RecordVoiceActivity.class);
				intent.putExtra("recordIndex", 1);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 对方改为收费：关闭聊天页面，重新进入时按新的收费状态
	 */
	public static void showChargeChangePaidDialog(Activity activity) {
		showCloseDialog(activity, R.string.dialog_charge_change_paid_msg);
	}

	/**
	 * 对方改为免费：关闭聊天页面，重新进入时按新的收费状态
	 */
	public static void showChargeChangeFreeDialog(Activity activity) {
		showCloseDialog(activity, R.string.dialog_charge_change_free_msg);
	}

	/**
	 * 聊币不足（通话、聊天）：右按钮去储值
	 */
	public static void showNoTalkSecondDialog(Context context) {
		showRechargeDialog(context, R.string.dialog_no_talk_second_msg);
	}

	/**
	 * 聊币不足（收费电台）：右按钮去储值
	 */
	public static void showNoRadioSecondDialog(Context context) {
		showRechargeDialog(context, R.string.dialog_no_radio_second_msg);
	}

	/**
	 * 我封锁了对方：右按钮解除封锁（listener.onClick）
	 */
	public static void showBlockByMeDialog(Context context, final OnDialogClickListener listener) {
		// The listener parameter is this package's no-argument OnDialogClickListener, not the
		// widget interface the adapter implements; a null listener leaves the right button without
		// an action.
		Button2Dialog dialog = new Button2Dialog(context, R.string.btn_cancel, R.string.text_block_cancel,
				R.string.dialog_block_by_me_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new DialogClickAdapter() {
			@Override
			public void onRightClick(Dialog dialog) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	/**
	 * 对方封锁了我
	 */
	public static void showBlockMeDialog(Context context) {
		new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_block_me_msg).show();
	}

	/**
	 * 黑名单：不能通话、留言
	 */
	public static void showBlackDialog(Context context) {
		new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_black_msg).show();
	}

	/**
	 * Shared by both low-balance prompts; only msgId differs, and the right button always opens
	 * VoucherCenterActivity.
	 */
	private static void showRechargeDialog(final Context context, int msgId) {
		Button2Dialog dialog = new Button2Dialog(context, R.string.btn_cancel, R.string.btn_recharge_now, msgId);
		dialog.show();
		dialog.setOnDialogClickListener(new DialogClickAdapter() {
			@Override
			public void onRightClick(Dialog dialog) {
				context.startActivity(new Intent(context, VoucherCenterActivity.class));
			}
		});
	}

	/**
	 * Not cancelable, so a back press cannot close it; the OK button is the only way out, and it
	 * finishes the activity that was passed in.
	 */
	private static void showCloseDialog(final Activity activity, int msgId) {
		Button1Dialog dialog = new Button1Dialog(activity, R.string.btn_ok, msgId);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnDialogClickListener(new DialogClickAdapter() {
			@Override
			public void onClick(Dialog dialog) {
				activity.finish();
			}
		});
	}

	/** 只关心某一个按钮的 OnDialogClickListener */
	private static class DialogClickAdapter implements com.lorlevo.app.widget.OnDialogClickListener {
		@Override
		public void onClick(Dialog dialog) {
		}

		@Override
		public void onLeftClick(Dialog dialog) {
		}

		@Override
		public void onRightClick(Dialog dialog) {
		}
	}
}
