/*
 * One no-argument callback, run when the dialog action it is given to is chosen, such as
 * unblocking in DialogUtil.
 */
package com.lorlevo.app.util;

/**
 * DialogUtil 对话框的确定回调
 */
public interface OnDialogClickListener {

	void onClick();
}
