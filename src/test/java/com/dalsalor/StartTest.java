/*
 * Starts MainActivity step by step. It checks the splash stage, then the main screen's toolbar,
 * bottom tabs and category tabs. It follows the path through a closed interstitial ad and checks
 * cleanup on pause and destroy. The second and third tests read private fields by reflection to
 * reach the ad listener, the active flag and the splash handler.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dalsalor.view.SplashView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J1, and the README's start command: starts the app and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsSplashThenMainScreen() throws Exception {
        // The activity is only created at this point, so the splash view is the content's first
        // child and the main view is absent.
        ActivityController<MainActivity> controller = App.create(null);
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof SplashView);
        assertNull(activity.findViewById(R.id.main_view));

        controller.start().resume().visible();
        // The main screen counts as shown once the first news list has rows.
        App.waitFor(() -> App.list(activity, 0) != null && App.list(activity, 0).getChildCount() > 0);

        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        ViewGroup bottom = activity.findViewById(R.id.bottom_navigation);
        TabLayout categories = activity.findViewById(R.id.tab_layout);
        List<String> bottomTitles = App.texts(bottom);
        List<String> categoryTitles = new ArrayList<>();
        for (int i = 0; i < categories.getTabCount(); i++) {
            TabLayout.Tab tab = categories.getTabAt(i);
            // A tab without text is printed as [icon]. The first category tab carries only an
            // icon.
            categoryTitles.add(tab.getText() != null ? tab.getText().toString() : "[icon]");
        }
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Bottom tabs: " + bottomTitles);
        System.out.println("News categories: " + categoryTitles);

        assertEquals("新聞", toolbar.getTitle().toString());
        assertEquals(List.of("新聞", "MV", "圖片", "明星", "設定"), bottomTitles);
        assertEquals(List.of("[icon]", "K-Pop", "韓劇"), categoryTitles);
        assertNotNull(categories.getTabAt(0).getIcon());
    }

    /**
     * getDeclaredField looks only at the owner's own class, so a field declared in a superclass is
     * not found here.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void afterAnInterstitialClosesTheMainScreenShowsAndPausingCleansUp() throws Exception {
        ActivityController<MainActivity> controller = App.create(null);
        MainActivity activity = controller.get();
        // the ad service shows an interstitial, and the user closes it
        AdListener ad = (AdListener) field(field(activity, "mAdmobInterstitialAd"), "adListener");
        // After the close, the main screen must still appear once the activity is resumed.
        ad.onAdOpened();
        ad.onAdClosed();
        controller.start().resume().visible();
        App.waitFor(() -> App.list(activity, 0) != null && App.list(activity, 0).getChildCount() > 0);

        controller.pause();
        // Pausing must clear the active flag.
        assertFalse((Boolean) field(activity, "mAppActive"));
    }

    @Test
    public void splashStepsStopWhenTheActivityIsDestroyed() throws Exception {
        ActivityController<MainActivity> controller = App.create(null);
        Handler handler = (Handler) field(controller.get(), "mHandler");
        // Running everything that is due on the main looper leaves the splash message still
        // queued, so that message is posted with a delay.
        shadowOf(Looper.getMainLooper()).idle();
        int showMainAndFragment = 3;
        assertTrue(handler.hasMessages(showMainAndFragment));

        controller.destroy();
        // After destroy and a second of looper time, the message must no longer be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(handler.hasMessages(showMainAndFragment));
    }
}
