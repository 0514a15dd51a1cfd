// Stand-in for the Google Mobile Ads SDK's publisher interstitial (an ad service, not rebuilt
// here): never loaded.
package com.google.android.gms.ads.doubleclick;

public class PublisherInterstitialAd {
    public boolean isLoaded() { return false; }

    public void show() { }
}
