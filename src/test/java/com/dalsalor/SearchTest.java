/*
 * Drives the toolbar search from end to end. It opens search from the main menu and checks the
 * search screen's toolbar, query box and blank web view. It then submits a query, routes result
 * links and backs out. The bottom navigation stays hidden while the search screen is on top and
 * returns once it is gone.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import com.dalsalor.controllers.SearchWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: search from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchLoadsResultsAndOpensArticles() throws Exception {
        MainActivity activity = App.launch();
        Toolbar main = activity.findViewById(R.id.action_bar);
        assertTrue(main.getMenu().performIdentifierAction(R.id.action_search, 0));
        App.waitFor(() -> App.top(activity, SearchWebView.class) != null && App.top(activity, SearchWebView.class).isResumed());
        View search = App.top(activity, SearchWebView.class).getView();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        Toolbar toolbar = search.findViewById(R.id.action_bar);
        assertEquals("搜尋", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        SearchView box = search.findViewById(R.id.search);
        assertEquals("輸入關鍵字", box.getQueryHint().toString());
        assertFalse(box.isIconified());
        WebView web = search.findViewById(R.id.searchWebView);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        box.setQuery("防彈 少年", true);
        // The query is UTF-8 percent-encoded, with the space sent as %20 rather than +.
        assertEquals("https://m.dalsalor.com/tc/search?keyword=%E9%98%B2%E5%BD%88%20%E5%B0%91%E5%B9%B4", shadowOf(web).getLastLoadedUrl());

        // a link to a site article opens its detail instead of loading
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.dalsalor.com/tc/news/1002"));
        DetailTest.waitForTitle(activity, "繁體新聞標題2");
        // A link off the site returns false, so the web view loads it as usual. A site article
        // returns true and opens its detail instead.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/other"));

        // The first back closes the article detail opened above, and the second closes the search
        // screen.
        activity.onBackPressed();
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, SearchWebView.class) == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
    }
}
