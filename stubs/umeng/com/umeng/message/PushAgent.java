// Stand-in for Umeng push (com.umeng.message), written for this project: there is no push service
// here, so enabling registers at once with a device token derived from the app's package name,
// reported on the main looper; no messages arrive.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final String packageName;
    private boolean enabled;

    private PushAgent(Context context) {
        packageName = context.getApplicationContext().getPackageName();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        final String token = UUID.nameUUIDFromBytes(packageName.getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (enabled && callback != null) {
                    callback.onRegistered(token);
                }
            }
        });
    }

    public void disable() {
        enabled = false;
    }
}
