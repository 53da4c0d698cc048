/*
 * Handles a broadcast by bringing an already running task of this app's package to the front, and
 * otherwise starting the launch intent of a fixed package, so the user returns to the app without
 * stacking a second copy.
 */
package com.lorlevo.app.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_BRING_TO_FRONT = "example.pushtest.action.BringToFront";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.w("======onReceive===");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Bring an existing task of this app to the front if one is running
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                // Passing flags 0 only reorders the existing task and keeps its activity stack;
                // the return skips the fresh launch below.
                am.moveTaskToFront(info.id, 0);
                return;
            }
        }

        Intent mainintent = context.getPackageManager().getLaunchIntentForPackage("com.thevoicelover.app");
        context.startActivity(mainintent);
    }
}
