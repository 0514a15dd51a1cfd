package com.dalsalor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application singleton.
 */
public class DalsaLorApp extends Application {
    private static DalsaLorApp instance = null;
    public static Context context = null;

    /**
     * Returns null until onCreate has run.
     */
    public static DalsaLorApp sharedManager() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set in attachBaseContext, which runs before onCreate, so context is available earlier
        // than the instance. getApplicationContext() is still null here: the application itself
        // is that context.
        context = this;
    }

    /**
     * A missing or unrecognised FONT_SIZE falls back to the medium style.
     */
    public static int getFontSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Korea", Context.MODE_PRIVATE);
        String size = prefs.getString("FONT_SIZE", "MEDIUM");

        if (size.compareTo("BIG") == 0) {
            return R.style.KSDFontLarge;
        } else if (size.compareTo("SMALL") == 0) {
            return R.style.KSDFontSmall;
        } else {
            return R.style.KSDFontMedium;
        }
    }

}
