// Stand-in for Google Mobile Ads (com.google.android.gms.ads), written for this project: the ad
// events an AdView reports; a listener overrides those it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
