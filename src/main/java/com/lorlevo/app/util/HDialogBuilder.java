/*
 * Collects dialog settings through chained setters and builds and shows an AlertDialog in show().
 * It keeps that dialog so dismiss() can close it later. Settings must be made before show();
 * changing them afterwards does not affect a dialog already shown.
 */
package com.lorlevo.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带标题、自定义内容和一个取消按钮的对话框（下载进度等）
 */
public class HDialogBuilder {

	private Context context;
	private boolean cancelable = true;
	private boolean outsideCancelable = true;
	private String title;
	private View customView;
	private String nBtnText;
	private View.OnClickListener nBtnClickListener;
	private AlertDialog dialog;

	public HDialogBuilder(Context context) {
		this.context = context;
	}

	public HDialogBuilder cancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public HDialogBuilder outsideCancelable(boolean outsideCancelable) {
		this.outsideCancelable = outsideCancelable;
		return this;
	}

	public HDialogBuilder title(String title) {
		this.title = title;
		return this;
	}

	public HDialogBuilder setCustomView(View customView) {
		this.customView = customView;
		return this;
	}

	/** 取消按钮的文字 */
	public HDialogBuilder nBtnText(String nBtnText) {
		this.nBtnText = nBtnText;
		return this;
	}

	public HDialogBuilder nBtnClickListener(View.OnClickListener listener) {
		this.nBtnClickListener = listener;
		return this;
	}

	public AlertDialog show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(customView)
				.setCancelable(cancelable);
		if (nBtnText != null) {
			// Passing a null listener adds the button with the platform's default tap behaviour,
			// which closes the dialog.
			builder.setNegativeButton(nBtnText, (DialogInterface.OnClickListener) null);
		}
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(outsideCancelable);
		dialog.show();
		// getButton returns the button only after the dialog is shown, so replacing its listener
		// must come after show().
		if (nBtnText != null && nBtnClickListener != null) {
			// 由 nBtnClickListener 决定何时关闭
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(nBtnClickListener);
		}
		return dialog;
	}

	public void dismiss() {
		// Does nothing before show() has been called or when the dialog is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
