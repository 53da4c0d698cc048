/*
 * Reads screen metrics, status bar height, network state and foreground state through the
 * application Context from AppContext.context(), so that must be set before any call. Nothing is
 * cached; each call asks the system again.
 */
package com.lorlevo.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lorlevo.app.AppContext;

import java.util.List;

/**
 * 设备信息
 */
public class TDevice {

	private static DisplayMetrics getDisplayMetrics() {
		return AppContext.context().getResources().getDisplayMetrics();
	}

	public static int dpToPixel(int dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, giving 5.
		return Math.round(dp * getDisplayMetrics().density);
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度 */
	public static int getStatuBarHeight() {
		Context context = AppContext.context();
		// Looks up the platform's own dimen by name; an id of 0 means the resource is absent, and
		// the method then reports 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 是否有可用网络 */
	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.context()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network.
		return info != null && info.isConnected();
	}

	/** 应用是否在前台 */
	public static boolean isAppOnForeground() {
		Context context = AppContext.context();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Can be null, which is treated as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process named exactly like the package counts, so a separate ":name" process
			// of the app never matches.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
