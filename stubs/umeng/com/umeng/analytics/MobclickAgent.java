// Stand-in for Umeng analytics (com.umeng.analytics), written for this project: there is no
// analytics service here, so the online configuration is not fetched; the call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "online config: no analytics service for " + context.getPackageName());
    }
}
