/*
 * Takes the back key through each overlay the app can show: the language settings page, a detail's
 * fullscreen YouTube player, the comment web page, and the detail itself. Each press must remove
 * only the top overlay, and the bottom navigation stays hidden until the last overlay is gone.
 * Once nothing is left, back asks for confirmation: the negative button keeps the activity, and
 * the positive one finishes it.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsalor.controllers.DetailItemAdapter;
import com.dalsalor.controllers.DetailNewsFragment;
import com.dalsalor.controllers.FacebookCommentFragment;
import com.dalsalor.controllers.SettingsFragment;
import com.dalsalor.controllers.SettingsLanguageFragment;

import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J10: back pops overlays; at the root it asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {
    static AlertDialog backAtRoot(MainActivity activity) {
        // Resetting first makes getLatestDialog return the dialog this press shows, not one from
        // an earlier step, so the cast and message check fail if back opened something else.
        ShadowDialog.reset();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("確定離開？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void backPopsOverlaysThenConfirmsExit() throws Exception {
        MainActivity activity = App.launch();
        View bottom = activity.findViewById(R.id.bottom_navigation);

        App.tab(activity, 4);
        App.top(activity, SettingsFragment.class).getView().findViewById(R.id.language_settings).performClick();
        App.waitFor(() -> App.top(activity, SettingsLanguageFragment.class) != null);
        assertEquals(View.GONE, bottom.getVisibility());
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, SettingsLanguageFragment.class) == null);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        App.tab(activity, 0);
        App.tap(App.list(activity, 0), 4);
        DetailTest.waitForTitle(activity, "繁體新聞標題1");
        // with a detail's YouTube player in fullscreen, back only leaves fullscreen
        YouTubePlayerSupportFragmentX.Player player = new YouTubePlayerSupportFragmentX.Player();
        // The view holder is handed a player object through onInitializationSuccess, so
        // setFullscreen below sets the fullscreen state the back press then clears.
        new DetailItemAdapter.YoutubeVideoItemViewHolder(new View(activity), activity).onInitializationSuccess(null, player, false);
        player.setFullscreen(true);
        activity.onBackPressed();
        assertFalse(DetailItemAdapter.youtubeIsFullScreen);
        // mYoutubePlayer is static and outlives the activity, and freshProcess does not reset it,
        // so it is cleared here by hand.
        DetailItemAdapter.mYoutubePlayer = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.top(activity, DetailNewsFragment.class).getView().isShown());

        App.top(activity, DetailNewsFragment.class).getView().findViewById(R.id.comment).performClick();
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) != null);
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) == null);
        assertTrue(App.top(activity, DetailNewsFragment.class).getView().isShown());
        assertEquals(View.GONE, bottom.getVisibility());
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, DetailNewsFragment.class) == null);
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // A second prompt is fetched fresh because the first dialog is already dismissed; its
        // positive button is the only step expected to finish the activity.
        AlertDialog dialog = backAtRoot(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.waitFor(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());
        backAtRoot(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(activity::isFinishing);
    }
}
