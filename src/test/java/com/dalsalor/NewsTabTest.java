/*
 * Checks the Buzz news page against the local site: the order of item types in the list adapter,
 * the texts of the first rows, and a second page appended at the end. It also checks that a
 * refresh with the site stopped empties the list and shows the network-error dialog. The helpers
 * read the adapter's NewsItem types, not the shown views, so counts include rows off screen.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalor.controllers.NewsItem;
import com.dalsalor.controllers.NewsListAdapter;
import com.dalsalor.controllers.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J2: the news tab against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (NewsItem item : ((NewsListAdapter) list.getAdapter()).getItems()) types.add(item.itemType);
        return types;
    }

    /**
     * Counts only NewsItem.NEWS rows, leaving out the header, carousel and ad rows, so 20 is one
     * page of articles.
     */
    static int newsRows(RecyclerView list) {
        int count = 0;
        for (int type : types(list)) if (type == NewsItem.NEWS) count++;
        return count;
    }

    static NewsListFragment selectedPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first news page fragment with isSelected set is returned; if none is set, the
            // test fails instead of returning null.
            if (fragment instanceof NewsListFragment && ((NewsListFragment) fragment).isSelected) return (NewsListFragment) fragment;
        }
        throw new AssertionError("no selected news page");
    }

    @Test
    public void buzzPageLoadsPagesAndReportsErrors() throws Exception {
        MainActivity activity = App.launch();
        RecyclerView list = App.list(activity, 0);

        // Trend header, trend carousel, ad, "popular" header, then the rows with ad rows among them
        assertEquals(List.of(0, 6, 4, 2, 3, 3, 3, 3, 5, 3), types(list).subList(0, 10));
        assertEquals(20, newsRows(list));
        // Position 4 is the first type 3 row and position 5 the second, a video row; the first
        // row's play icon is INVISIBLE, not GONE.
        View first = App.row(list, 4);
        assertEquals("繁體新聞標題1", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("K-Pop", ((TextView) first.findViewById(R.id.category)).getText().toString());
        assertEquals("編輯部", ((TextView) first.findViewById(R.id.author)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.rank)).getText().toString());
        assertFalse(((TextView) first.findViewById(R.id.time)).getText().toString().isEmpty());
        View video = App.row(list, 5);
        assertEquals("2", ((TextView) video.findViewById(R.id.rank)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.play_icon).getVisibility());
        RecyclerView trends = (RecyclerView) App.row(list, 1);
        assertEquals(5, trends.getAdapter().getItemCount());
        assertEquals(((TextView) App.row(list, 0)).getText().toString(), "今日推介");
        assertEquals(((TextView) App.row(list, 3)).getText().toString(), "熱門新聞");

        // Scrolling to the end appends the next offset, announced as inserted rows; a category
        // the app has no name for shows as sent
        List<int[]> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[] {start, count});
            }
        });
        // The count is read before scrolling, so the first insert event must start right after the
        // old last item and cover all the growth; the news rows go from 20 to 31, eleven more.
        int before = list.getAdapter().getItemCount();
        list.scrollToPosition(before - 1);
        App.waitFor(() -> newsRows(list) == 31);
        assertEquals(before, inserted.get(0)[0]);
        assertEquals(list.getAdapter().getItemCount(), before + inserted.get(0)[1]);
        View last = App.row(list, types(list).lastIndexOf(NewsItem.NEWS));
        assertEquals("繁體新聞標題46", ((TextView) last.findViewById(R.id.title)).getText().toString());
        assertEquals("variety", ((TextView) last.findViewById(R.id.category)).getText().toString());

        // Pull to refresh with the site gone: an empty list and the network-error dialog
        App.stopSiteAfterLoads();
        ShadowDialog.reset();
        // onRefresh is called on the selected page directly; with no site the load fails, and the
        // list is cleared to 0 items rather than kept.
        selectedPage(activity).onRefresh();
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("網絡連線出現問題，請稍後再試。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
