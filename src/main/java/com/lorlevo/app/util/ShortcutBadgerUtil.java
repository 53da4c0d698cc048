/*
 * Shows count as a badge on the launcher icon through ShortcutBadger; zero or a negative count
 * removes the badge instead.
 */
package com.lorlevo.app.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标角标
 */
public class ShortcutBadgerUtil {

	/** count 大于0时显示角标，否则清除 */
	public static void setBadgeCount(Context context, int count) {
		if (count > 0) {
			ShortcutBadger.applyCount(context, count);
		} else {
			ShortcutBadger.removeCount(context);
		}
	}
}
