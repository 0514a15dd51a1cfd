/*
 * Walks the settings tab: the version label, the about page, the font size screen and the language
 * screen. Each choice is checked in the stored preferences of the Korea file and in its effect
 * elsewhere: the text size of the next article opened, and the strings of the restarted activity.
 * The language step finishes the activity, so a new one is built from the restart intent.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalor.controllers.DetailItem;
import com.dalsalor.controllers.FacebookCommentFragment;
import com.dalsalor.controllers.SettingsFontSizeFragment;
import com.dalsalor.controllers.SettingsFragment;
import com.dalsalor.controllers.SettingsLanguageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7: settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Gives the resource id that the left drawable was made from. The chosen option shows the
     * black check, and the others show the white one.
     */
    static int mark(Button button) {
        return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Returns null when the key was never stored.
     */
    static String pref(MainActivity activity, String key) {
        return activity.getSharedPreferences("Korea", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void fontSizeAboutVersionAndLanguage() throws Exception {
        MainActivity activity = App.launch();
        App.tab(activity, 4);
        View settings = App.top(activity, SettingsFragment.class).getView();
        assertEquals("版本 2.2.9", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        settings.findViewById(R.id.aboutus_settings).performClick();
        assertEquals("https://about.newsportal.example", App.webPage(activity));
        activity.onBackPressed();
        // The about page is shown in a FacebookCommentFragment, so back must remove it before the
        // settings view is used again.
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) == null);

        // font size: MEDIUM is marked until BIG is chosen; the next article's text is large
        settings.findViewById(R.id.fonts_settings).performClick();
        App.waitFor(() -> App.top(activity, SettingsFontSizeFragment.class) != null);
        View fonts = App.top(activity, SettingsFontSizeFragment.class).getView();
        Button medium = fonts.findViewById(R.id.settings_fonts_medium), big = fonts.findViewById(R.id.settings_fonts_big);
        assertEquals(R.drawable.ic_done_black_18dp, mark(medium));
        assertEquals(R.drawable.ic_done_white_18dp, mark(big));
        big.performClick();
        assertEquals("BIG", pref(activity, "FONT_SIZE"));
        assertEquals(R.drawable.ic_done_white_18dp, mark(medium));
        assertEquals(R.drawable.ic_done_black_18dp, mark(big));
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, SettingsFontSizeFragment.class) == null);
        App.tab(activity, 0);
        // Row 4 of the first news list opens article 1.
        App.tap(App.list(activity, 0), 4);
        DetailTest.waitForTitle(activity, "繁體新聞標題1");
        RecyclerView detail = DetailTest.detailList(activity);
        TextView body = App.row(detail, DetailTest.types(detail).indexOf(DetailItem.CONTENT_TEXT_TYPE)).findViewById(R.id.title);
        // The BIG choice must give 21 sp body text. That size is converted to pixels with the
        // device's display metrics and compared within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, activity.getResources().getDisplayMetrics()),
                body.getTextSize(), 0.01);
        activity.onBackPressed();

        // language: choosing Simplified stores ZHS and restarts with Simplified strings and "sc" requests
        App.tab(activity, 4);
        // The settings view found at the start is reused here after switching back to tab 4.
        settings.findViewById(R.id.language_settings).performClick();
        App.waitFor(() -> App.top(activity, SettingsLanguageFragment.class) != null);
        View language = App.top(activity, SettingsLanguageFragment.class).getView();
        assertEquals(R.drawable.ic_done_black_18dp, mark(language.findViewById(R.id.settings_traditional_chinese)));
        language.findViewById(R.id.settings_simplified_chinese).performClick();
        assertEquals("ZHS", pref(activity, "LANGUAGE"));
        // Choosing a language finishes this activity and starts MainActivity again, which must
        // then show Simplified strings and articles.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Robolectric records a started activity but does not launch it. So the test builds the
        // new activity from the captured intent and runs it through setup.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        App.waitFor(() -> App.list(restarted, 0) != null && App.list(restarted, 0).getChildCount() > 4);
        assertEquals("新闻", ((Toolbar) restarted.findViewById(R.id.action_bar)).getTitle().toString());
        assertEquals("简体新闻标题1", ((TextView) App.row(App.list(restarted, 0), 4).findViewById(R.id.title)).getText().toString());
    }
}
