/*
 * A CoordinatorLayout that behaves exactly like its parent and only writes a log line under the
 * tag "KSD" for each constructor and for each window attach and detach.
 */
package com.dalsalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class MainView extends CoordinatorLayout {
    public MainView(Context context) {
        // Passes null attributes straight to the parent without chaining, so only message 0 is
        // logged.
        super(context, null);
        Log.i("KSD", "Custom Main View 0");
    }

    public MainView(Context context, AttributeSet attrs) {
        // Chains with defStyleAttr 0, so XML inflation logs message 2 before message 1.
        this(context, attrs, 0);
        Log.i("KSD", "Custom Main View 1");
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.i("KSD", "Custom Main View 2");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("KSD", "Attached To Window MainView");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("KSD", "Detached To Window MainView");
    }
}
