/*
 * Checks rules that sit below the screens, under Robolectric: stepping through a category's cached
 * trend and list articles, serving a stored tab load, turning site, profile, related-article and
 * YouTube JSON into model objects, pulling ids out of URLs, and mapping the stored font size to a
 * style. The cache tests go through the KSDDataSource singleton once the app has loaded. The
 * parsing and id checks call static methods directly.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.dalsalor.controllers.DetailItemAdapter;
import com.dalsalor.model.KSDProfile;
import com.dalsalor.model.KSDRelatedArticle;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.model.KSDYoutube;
import com.dalsalor.util.ConfigurationManager;
import com.dalsalor.util.KSDDataSource;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on: list navigation, parsing of the site's JSON, ids and settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static String news(int n) {
        return "https://www.dalsalor.com/tc/news/" + n;
    }

    @Test
    public void navigationWalksTrendsThenList() throws Exception {
        App.launch();
        KSDDataSource data = KSDDataSource.sharedManager();
        // Buzz: trends 1004-1008, then the list 1001-1020
        assertEquals(25, data.cachedNewsTotal("Buzz"));
        // Worked case: 5 trend articles plus 20 list articles make the total of 25. Stepping
        // forward from the last trend, 1008, crosses into the list's first article, 1001, and that
        // result is then typed LIST.
        assertEquals(news(1001), data.nextNewsContent("Buzz", news(1008), "TREND").url);
        assertEquals("LIST", data.nextNewsContent("Buzz", news(1008), "TREND").cachedNewsType);
        assertEquals(news(1008), data.prevNewsContent("Buzz", news(1001), "LIST").url);
        assertEquals("TREND", data.prevNewsContent("Buzz", news(1001), "LIST").cachedNewsType);
        // Inside the list the order runs from 1001 to 1020, so 1004 comes before 1005 there too.
        assertEquals(news(1004), data.prevNewsContent("Buzz", news(1005), "LIST").url);
        assertNull(data.prevNewsContent("Buzz", news(1004), "TREND"));
        assertNull(data.nextNewsContent("Buzz", news(1020), "LIST"));
        // an article in both lists is found in the one it was opened from
        assertEquals(0, data.cachedNewsPosition("Buzz", news(1004), "TREND"));
        // Positions count across the combined sequence. 1004 is trend 0, and in the list it is
        // index 3 after the 5 trends, so its position is 5 + 3 = 8.
        assertEquals(8, data.cachedNewsPosition("Buzz", news(1004), "LIST"));
        assertEquals(-1, data.cachedNewsPosition("Drama", news(1004), "LIST"));
        assertEquals(0, data.cachedNewsTotal("Drama"));
    }

    @Test
    public void aStoredTabLoadServesOnlyItsOwnTab() throws Exception {
        App.startSite();
        App.freshProcess();
        ConfigurationManager.sharedManager().load();
        KSDDataSource data = KSDDataSource.sharedManager();
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        // the start's preload of Buzz is stored for the tab; a Drama load ahead of it ends first
        data.loadUrl("NEWS", "Drama", 0, (id, result) -> done.add(id));
        data.loadUrl("NEWS", "Buzz", 0, true, (id, result) -> done.add(id));
        App.waitFor(() -> done.size() == 2);
        List<Map<String, Object>> served = new ArrayList<>();
        // The assertion below reads the result without waiting. So the stored Buzz result must
        // reach this callback before loadUrl returns, complete with its TREND part.
        data.loadUrl("NEWS", "Buzz", 0, (id, result) -> served.add(result));
        assertTrue(served.get(0).containsKey("TREND"));
    }

    @Test
    public void siteJsonParsing() throws Exception {
        KSDStandardItem item = KSDStandardItem.fromDict(new JSONObject("{\"url\":\"" + news(7) + "\",\"date\":\"2026-12-16T11:00:00+08:00\","
                + "\"images\":{\"a\":{\"url\":\"u1\"},\"b\":{\"url\":\"u2\",\"description\":null}},"
                + "\"nextArticle\":{\"url\":\"" + news(8) + "\"}}"));
        // 11:00 at +08:00 is 03:00 UTC, the instant 1797390000000 ms, so the offset in the string
        // must be applied.
        assertEquals(1797390000000L, item.date.getTime());
        assertEquals(2, item.images.size());
        // An image whose description is JSON null gets an empty string.
        assertEquals("", item.images.get(1).desc);
        assertEquals(news(8), item.nextArticle);
        assertNull(item.previousArticle);
        // Both list parsers give null when items has the wrong shape: an empty object here, a
        // plain string for the profile parser.
        assertNull(KSDStandardItem.fromJson(new JSONObject("{\"items\":{}}")));
        assertNull(KSDStandardItem.fromProfileJson(new JSONObject("{\"items\":\"x\"}")));

        KSDProfile profile = KSDProfile.fromDict(new JSONObject("{\"url\":\"https://www.dalsalor.com/tc/profile/42/IU\"}"));
        assertEquals("42", profile.nid);
        assertEquals("", profile.title);
        // Related-article timestamps are seconds held in a string and are multiplied by 1000. A
        // numeric timestamp leaves the date null.
        assertEquals(1400000000000L, KSDRelatedArticle.fromDict(new JSONObject("{\"timestamp\":\"1400000000\"}")).date.getTime());
        assertNull(KSDRelatedArticle.fromDict(new JSONObject("{\"timestamp\":1400000000}")).date);

        List<KSDYoutube> videos = KSDYoutube.fromArray(new org.json.JSONArray("[{\"snippet\":{\"title\":\"t\",\"thumbnails\":"
                + "{\"medium\":{\"url\":\"m\"},\"small\":{\"url\":\"s\"}}},\"contentDetails\":{\"videoId\":\"v\",\"videoPublishedAt\":\"2026-10-26T12:00:00Z\"}}]"));
        assertEquals("v", videos.get(0).videoId);
        // Only one of the two thumbnail sizes given is kept.
        assertEquals(1, videos.get(0).thumbnails.size());
        assertEquals(1793016000000L, videos.get(0).date.getTime());
    }

    @Test
    public void idsFromUrls() {
        // The last path segment is the id, even when the URL ends with a slash.
        assertEquals("12345", KSDDataSource.extractNewsId("https://www.dalsalor.com/tc/news/12345/"));
        assertNull(KSDDataSource.extractNewsId(null));
        assertNull(KSDDataSource.extractNewsId("///"));
        assertEquals("vid0001", DetailItemAdapter.extractVideoIdFromUrl("https://www.youtube.com/embed/vid0001"));
        assertEquals("abc", DetailItemAdapter.extractVideoIdFromUrl("https://www.youtube.com/watch?v=abc&t=1"));
        // a detail's YouTube row cues the id of a watch link
        ConfigurationManager.sharedManager().load();
        YouTubePlayerSupportFragmentX fragment = new YouTubePlayerSupportFragmentX();
        DetailItemAdapter.youTubePlayerFragment = fragment;
        new DetailItemAdapter.YoutubeVideoItemViewHolder(new View(RuntimeEnvironment.getApplication()), null)
                .setVideoId("https://www.youtube.com/watch?v=abc&t=1");
        // The fragment and the player are static fields, so they are cleared before the assertion
        // to keep them out of later tests.
        DetailItemAdapter.youTubePlayerFragment = null;
        DetailItemAdapter.mYoutubePlayer = null;
        // The fragment's player received the bare id, so setVideoId reduced the watch link before
        // cueing it.
        assertEquals("abc", fragment.player.videoId);
    }

    @Test
    public void fontSizeFallsBackToMedium() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.style.KSDFontMedium, DalsaLorApp.getFontSize(context));
        context.getSharedPreferences("Korea", Context.MODE_PRIVATE).edit().putString("FONT_SIZE", "HUGE").commit();
        // An unknown stored value such as HUGE falls back to medium, the same as having no value
        // at all.
        assertEquals(R.style.KSDFontMedium, DalsaLorApp.getFontSize(context));
        context.getSharedPreferences("Korea", Context.MODE_PRIVATE).edit().putString("FONT_SIZE", "SMALL").commit();
        assertEquals(R.style.KSDFontSmall, DalsaLorApp.getFontSize(context));
    }
}
