// Stand-in for Umeng feedback (com.umeng.fb), written for this project: there is no feedback
// service here, so syncing and the feedback screen are only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
        Log.i(TAG, "sync: no feedback service for " + context.getPackageName());
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "feedback screen: no feedback service for " + context.getPackageName());
    }
}
