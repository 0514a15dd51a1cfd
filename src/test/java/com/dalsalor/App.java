package com.dalsalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalor.controllers.DetailNewsFragment;
import com.dalsalor.controllers.FacebookCommentFragment;
import com.dalsalor.controllers.ProfileDetailFragment;
import com.dalsalor.util.ConfigurationManager;
import com.dalsalor.util.KSDDataSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import site.SiteStandIn;

/**
 * Starts the app as Android does: the host initialises FirebaseApp (FirebaseInitProvider), then
 * the launcher activity is created, with the site stand-in on the address the debug config names.
 */
public final class App {
    private static HttpServer site;

    private App() {
    }

    public static void startSite() throws Exception {
        if (site == null) site = SiteStandIn.start(8790, Paths.get("stubs/data"));
    }

    /**
     * Stops the site once no load is running and every load's result has been handled. The app
     * runs its loads as AsyncTasks and starts only one per list at a time, so a load still
     * running would keep a later refresh from starting.
     */
    public static void stopSiteAfterLoads() {
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
        if (site != null) site.stop(0);
        site = null;
    }

    /** Clears what the app keeps in static fields, as a new process would. */
    public static void freshProcess() throws Exception {
        staticField(KSDDataSource.class, "dataSrc").set(null, null);
        staticField(ConfigurationManager.class, "instance").set(null, null);
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        DetailNewsFragment.isShown = false;
        ProfileDetailFragment.isShown = false;
        MainActivity.isSharing = false;
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalsalor.firebaseinitprovider");
        }
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static ActivityController<MainActivity> create(Intent intent) throws Exception {
        startSite();
        freshProcess();
        return Robolectric.buildActivity(MainActivity.class, intent).create();
    }

    /** Starts the app and waits for the main screen with its first news page. */
    public static MainActivity launch() throws Exception {
        MainActivity activity = create(null).start().resume().visible().get();
        waitFor(() -> list(activity, 0) != null && list(activity, 0).getChildCount() > 0);
        return activity;
    }

    /** Runs the main looper, letting time pass, until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown RecyclerView with id R.id.list under the view, the index-th one found. */
    public static RecyclerView list(MainActivity activity, int index) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        lists.removeIf(l -> l.getId() != R.id.list);
        return lists.size() > index ? lists.get(index) : null;
    }

    /** The item view at the adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Chooses a bottom tab as a finger would. */
    public static void tab(MainActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on the item at the adapter position, as the list's click listener sees it. */
    public static void tap(RecyclerView list, int position) {
        View item = row(list, position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the web page fragment and gives the URL its WebView loaded. */
    public static String webPage(MainActivity activity) {
        waitFor(() -> top(activity, FacebookCommentFragment.class) != null);
        return shadowOf((WebView) top(activity, FacebookCommentFragment.class).getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The fragment of that class that is on top (added last) in the activity. */
    public static <T extends Fragment> T top(MainActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) found = type.cast(fragment);
        }
        return found;
    }

    public static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<TextView> views = new ArrayList<>();
        collect(view, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView text : views) texts.add(text.getText().toString());
        return texts;
    }
}
