// Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: there is
// no ad service here; initialising only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "no ad service; app id " + applicationCode);
    }
}
