package com.lorlevo.app.widget;

import android.app.Dialog;

/**
 * Button1Dialog / Button2Dialog 的按钮回调
 */
public interface OnDialogClickListener {

	/** Button1Dialog 的确定按钮 */
	void onClick(Dialog dialog);

	/** Button2Dialog 的左按钮 */
	void onLeftClick(Dialog dialog);

	/** Button2Dialog 的右按钮 */
	void onRightClick(Dialog dialog);
}
