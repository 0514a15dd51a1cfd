// Stand-in for the Google Mobile Ads SDK's publisher banner (an ad service, not rebuilt here):
// no ad is ever filled.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest request) { }

    public void destroy() { }
}
