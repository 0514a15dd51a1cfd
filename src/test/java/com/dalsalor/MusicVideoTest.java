/*
 * Opens the MV tab and checks its playlist, which starts with 50 videos and grows to 60 when
 * scrolled to the end. It also checks the fragment's player: it cues the first video without
 * playing, plays a tapped row, leaves fullscreen on back, and is released when the tab is left,
 * with a new one made on return. With the site stopped, a refresh ends its spinner and keeps all
 * 60 rows.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsalor.controllers.YoutubeListFragment;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: the music video tab. */
@RunWith(RobolectricTestRunner.class)
public class MusicVideoTest {
    @Test
    public void playlistPagesPlayerAndFullscreen() throws Exception {
        MainActivity activity = App.launch();
        App.tab(activity, 1);
        YoutubeListFragment tab = App.top(activity, YoutubeListFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.list);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        assertEquals("MV", ((Toolbar) activity.findViewById(R.id.action_bar)).getTitle().toString());

        // Cast to YouTubePlayerSupportFragmentX.Player so its videoId, playing and released fields
        // can be read directly.
        YouTubePlayerSupportFragmentX.Player player = (YouTubePlayerSupportFragmentX.Player) tab.player;
        assertEquals("vid0001", player.videoId);
        assertFalse(player.playing);
        View row = App.row(list, 2);
        assertEquals("MV 第3首", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.time)).getText().toString().isEmpty());

        App.tap(list, 2);
        assertEquals("vid0003", player.videoId);
        assertTrue(player.playing);

        list.scrollToPosition(49);
        // Position 49 is the last of the first 50 rows; reaching it loads the next 10.
        App.waitFor(() -> list.getAdapter().getItemCount() == 60);

        // with the player in fullscreen, back only leaves fullscreen
        player.setFullscreen(true);
        activity.onBackPressed();
        assertFalse(tab.youtubeIsFullScreen);
        assertTrue(tab.isVisible());

        // leaving the tab releases the player, coming back makes a new one
        App.tab(activity, 0);
        assertTrue(player.released);
        App.tab(activity, 1);
        // Compares identity, not videoId, so a reused player would fail here even if it showed the
        // same video.
        assertNotSame(player, tab.player);

        // a pull to refresh that fails stops the spinner and keeps the list
        App.stopSiteAfterLoads();
        tab.onRefresh();
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.swipeRefresh);
        App.waitFor(() -> !refresh.isRefreshing());
        assertEquals(60, list.getAdapter().getItemCount());
    }
}
