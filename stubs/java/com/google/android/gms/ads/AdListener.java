// Stand-in for the Google Mobile Ads SDK (an ad service; the real SDK needs Google Play
// services): the listener the app extends.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLeftApplication() { }

    public void onAdOpened() { }

    public void onAdLoaded() { }
}
