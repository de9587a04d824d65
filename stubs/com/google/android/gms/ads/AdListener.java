/*
 * Plain stand-in for Google Mobile Ads (not served by any registry, and no ad server is reachable
 * here): initialize completes, and every ad request reports no fill.
 */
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
