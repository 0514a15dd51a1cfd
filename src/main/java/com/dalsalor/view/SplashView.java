/*
 * A FrameLayout that behaves like its parent and only logs, under the tag "KSD", each constructor
 * and each window attach and detach.
 */
package com.dalsalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class SplashView extends FrameLayout {
    public SplashView(Context context) {
        // Calls the parent directly, so only message 0 is logged.
        super(context, null);
        Log.i("KSD", "Custom Splash View 0");
    }

    public SplashView(Context context, AttributeSet attrs) {
        // Chains with defStyle 0, so message 2 is logged before message 1.
        this(context, attrs, 0);
        Log.i("KSD", "Custom Splash View 1");
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.i("KSD", "Custom Splash View 2");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("KSD", "Attached To Window");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("KSD", "Detached To Window");
    }
}
