/*
 * Covers the stars tab and the profile screen it opens. It checks the alphabetical list with its
 * letter separators, filtering through the search box, and the idols page grouped by year. It also
 * checks the profile's description, link and related-news rows with ads between them, paging in
 * more related news, and previous/next moves limited to the related list. A last test stops the
 * site after the loads and expects the network error dialog with an empty, idle list.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsalor.controllers.DetailNewsFragment;
import com.dalsalor.controllers.FacebookCommentFragment;
import com.dalsalor.controllers.ProfileDetailFragment;
import com.dalsalor.controllers.ProfileTabFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J6: the stars tab and the profile detail. */
@RunWith(RobolectricTestRunner.class)
public class StarsTest {
    /**
     * Turns each row into separator:title. BLACKPINK, which follows BIGBANG under B, shows an
     * empty separator.
     */
    static List<String> headers(RecyclerView list) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = App.row(list, i);
            headers.add(((TextView) row.findViewById(R.id.separator)).getText() + ":" + ((TextView) row.findViewById(R.id.title)).getText());
        }
        return headers;
    }

    @Test
    public void listsSearchProfileLinksAndRelated() throws Exception {
        MainActivity activity = App.launch();
        App.tab(activity, 3);
        View tab = App.top(activity, ProfileTabFragment.class).getView();
        TabLayout tabs = tab.findViewById(R.id.profile_tab_layout);
        assertEquals("全部明星", tabs.getTabAt(0).getText().toString());
        assertEquals("K-Pop偶像", tabs.getTabAt(4).getText().toString());
        RecyclerView list = App.list(activity, 0);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(List.of("A:Apink", "B:BIGBANG", ":BLACKPINK", "E:EXO", "F:防彈少年團", "I:IU", "K:孔劉", "L:李敏鎬", "S:宋慧喬", "T:TWICE"),
                headers(list));

        EditText search = tab.findViewById(R.id.search_query);
        // A lower-case b keeps BIGBANG and BLACKPINK, so matching ignores case. BLACKPINK still
        // shows no separator because BIGBANG comes before it.
        search.setText("b");
        assertEquals(List.of("B:BIGBANG", ":BLACKPINK"), headers(list));
        search.setText("");
        assertEquals(List.of("A:Apink", "B:BIGBANG", ":BLACKPINK", "E:EXO", "F:防彈少年團", "I:IU", "K:孔劉", "L:李敏鎬", "S:宋慧喬", "T:TWICE"),
                headers(list));

        // back on the first page, typing before its reload returns waits for it
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        search.setText("b");
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        search.setText("");

        App.tap(list, 4);
        App.waitFor(() -> App.top(activity, ProfileDetailFragment.class) != null);
        View detail = App.top(activity, ProfileDetailFragment.class).getView();
        RecyclerView rows = detail.findViewById(R.id.list);
        // The loaded profile has 33 rows: 11 rows up to the related-news header at 10, then 20
        // related articles and 2 ad rows.
        App.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 33);
        assertEquals("防彈少年團", ((Toolbar) detail.findViewById(R.id.action_bar)).getTitle().toString());
        assertEquals("防彈少年團，出道於2013。", ((TextView) App.row(rows, 1).findViewById(R.id.title)).getText().toString());
        List<String> labels = new ArrayList<>();
        for (int i = 3; i < 10; i++) labels.add(((TextView) App.row(rows, i).findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("官方網站", "維基百科", "YouTube", "Facebook", "Instagram", "Twitter", "微博"), labels);
        assertEquals("相關新聞", ((TextView) App.row(rows, 10).findViewById(R.id.header)).getText().toString());
        // the tenth row after the header is an ad row (filled by nothing here)
        assertEquals("繁體新聞標題9", ((TextView) App.row(rows, 19).findViewById(R.id.title)).getText().toString());
        // Worked rows: related articles start at row 11, so article 9 sits at row 19. Row 20 is
        // the ad, which pushes article 10 to row 21.
        assertEquals("繁體新聞標題10", ((TextView) App.row(rows, 21).findViewById(R.id.title)).getText().toString());
        assertEquals("繁體新聞標題1", ((TextView) App.row(rows, 11).findViewById(R.id.title)).getText().toString());
        // Scrolling to the last row loads the next page. That gives 11 rows, plus 29 articles,
        // plus 3 ad rows at 20, 30 and 40, for 43 in all, with the last article at row 42.
        rows.scrollToPosition(32);
        // 29 related articles: the last one follows the third ad row
        App.waitFor(() -> rows.getAdapter().getItemCount() == 43);
        assertEquals("繁體新聞標題45", ((TextView) App.row(rows, 42).findViewById(R.id.title)).getText().toString());

        App.tap(rows, 4);
        // Row 4 holds the wiki link, which opens as a web page.
        assertEquals("https://example.org/wiki/1", App.webPage(activity));
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) == null && rows.isShown());

        // a related row opens the article; previous/next move inside the related list
        App.tap(rows, 12);
        // Row 12 is the second related article. Next from it opens the third, in the order of the
        // related list.
        DetailTest.waitForTitle(activity, "繁體新聞標題2");
        View article = App.top(activity, DetailNewsFragment.class).getView();
        article.findViewById(R.id.next_article).performClick();
        DetailTest.waitForTitle(activity, "繁體新聞標題3");
        article.findViewById(R.id.comment).performClick();
        // The comment page URL ends in 1003 for this article.
        assertEquals("http://127.0.0.1:8790/comments/1003", App.webPage(activity));
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) == null && article.isShown());
        article.findViewById(R.id.previous_article).performClick();
        article.findViewById(R.id.previous_article).performClick();
        DetailTest.waitForTitle(activity, "繁體新聞標題1");
        // Two steps back reach the first related article. Previous is disabled there because the
        // related list has nothing before it.
        assertFalse(article.findViewById(R.id.previous_article).isEnabled());
    }

    @Test
    public void idolsGroupByYear() throws Exception {
        MainActivity activity = App.launch();
        App.tab(activity, 3);
        TabLayout tabs = App.top(activity, ProfileTabFragment.class).getView().findViewById(R.id.profile_tab_layout);
        tabs.getTabAt(4).select();
        ViewPager pager = App.top(activity, ProfileTabFragment.class).getView().findViewById(R.id.profile_pager);
        // instantiateItem gives the pager's fragment for page 4. The test waits until that
        // fragment's view exists.
        App.waitFor(() -> ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView() != null);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView().findViewById(R.id.list);
        App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        // The separators here are years, newest first.
        assertEquals(List.of("2016:BLACKPINK", "2015:TWICE", "2013:防彈少年團", "2012:EXO", "2011:Apink", "2008:IU", "2006:BIGBANG"),
                headers(list));
    }

    @Test
    public void failedLoadShowsTheNetworkError() throws Exception {
        MainActivity activity = App.launch();
        App.stopSiteAfterLoads();
        // Clearing the recorded dialogs first makes the latest dialog the one raised by this tab's
        // failed load.
        ShadowDialog.reset();
        App.tab(activity, 3);
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("網絡連線出現問題，請稍後再試。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, App.list(activity, 0).getAdapter().getItemCount());
        // The error leaves the list empty and turns off the pull-to-refresh spinner.
        assertFalse(((SwipeRefreshLayout) App.list(activity, 0).getParent()).isRefreshing());
    }
}
