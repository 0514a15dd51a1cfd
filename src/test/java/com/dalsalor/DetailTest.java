/*
 * Opens news details from a Buzz row, a trend card, a related row and the next and previous
 * buttons. It checks the item types the detail adapter builds, the texts of chosen rows, and the
 * share, comment, image and link actions. The detail view held in a local keeps working across
 * next and previous, so the same fragment view shows each new article. waitForTitle is the point
 * every step waits on before reading rows.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsalor.controllers.DetailItem;
import com.dalsalor.controllers.DetailItemAdapter;
import com.dalsalor.controllers.DetailNewsFragment;
import com.dalsalor.controllers.FacebookCommentFragment;
import com.dalsalor.controllers.FullScreenImageSliderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J3: the news detail. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Reads types from the adapter's items, not the laid-out views, so rows off screen count too
     * and positions can be found with indexOf or lastIndexOf.
     */
    static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (DetailItem item : ((DetailItemAdapter) list.getAdapter()).getItems()) types.add(item.type);
        return types;
    }

    /**
     * Looks the fragment up on every call, so it throws a NullPointerException while no
     * DetailNewsFragment is added; waitForTitle checks for the fragment before calling it.
     */
    static RecyclerView detailList(MainActivity activity) {
        return App.top(activity, DetailNewsFragment.class).getView().findViewById(R.id.list);
    }

    static String title(MainActivity activity) {
        // The header's position comes from the type list and App.row scrolls it into view, so the
        // title is read even when the header is off screen.
        return ((TextView) App.row(detailList(activity), types(detailList(activity)).indexOf(DetailItem.HEADER_TYPE))
                .findViewById(R.id.title)).getText().toString();
    }

    static void waitForTitle(MainActivity activity, String title) {
        // The checks short-circuit in order: fragment, view, adapter, header item, then title.
        // Waiting on the title, not the fragment, matters after next or previous, where the
        // fragment is already there showing the old article.
        App.waitFor(() -> {
            DetailNewsFragment detail = App.top(activity, DetailNewsFragment.class);
            return detail != null && detail.getView() != null && detailList(activity).getAdapter() != null
                    && types(detailList(activity)).contains(DetailItem.HEADER_TYPE) && title(activity).equals(title);
        });
    }

    @Test
    public void articleFromTheListWithPrevNextAndRelated() throws Exception {
        MainActivity activity = App.launch();
        App.tap(App.list(activity, 0), 4);
        waitForTitle(activity, "繁體新聞標題1");
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        // photo slider, title, category line, ad, body: text, image, text, iframe, embed, text; related
        assertEquals(List.of(0, 4, 5, 9, 6, 7, 6, 10, 8, 11, 6, 12, 2, 2, 2, 10), types(detailList(activity)));
        // Positions index the type list just checked: 0 holds type 0, 2 type 5, 6 and 10 type 6,
        // and 12 the first type 2 row.
        View category = App.row(detailList(activity), 2);
        assertEquals("K-Pop", ((TextView) category.findViewById(R.id.category)).getText().toString());
        assertEquals("編輯部", ((TextView) category.findViewById(R.id.author)).getText().toString());
        View slider = App.row(detailList(activity), 0);
        assertEquals("舞台上的組合", ((TextView) slider.findViewById(R.id.title)).getText().toString());
        assertEquals("第二段介紹新專輯。", ((TextView) App.row(detailList(activity), 6).findViewById(R.id.title)).getText().toString());
        assertEquals("最後一段。", ((TextView) App.row(detailList(activity), 10).findViewById(R.id.title)).getText().toString());
        assertEquals("繁體新聞標題2", ((TextView) App.row(detailList(activity), 12).findViewById(R.id.title)).getText().toString());

        // next and previous follow the Buzz list the article was opened from
        View detail = App.top(activity, DetailNewsFragment.class).getView();
        // This article starts with a type 13 item where the first one had the type 0 slider.
        detail.findViewById(R.id.next_article).performClick();
        waitForTitle(activity, "繁體新聞標題2");
        assertEquals(List.of(13, 4, 5, 9), types(detailList(activity)).subList(0, 4));
        detail.findViewById(R.id.comment).performClick();
        // The comment URL is the local site on port 8790 plus the article id, 1002 for this second
        // article.
        assertEquals("http://127.0.0.1:8790/comments/1002", App.webPage(activity));
        activity.onBackPressed();
        // Both conditions are needed because the previous button lives on the detail view, which
        // must be shown again.
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) == null && detail.isShown());
        detail.findViewById(R.id.previous_article).performClick();
        waitForTitle(activity, "繁體新聞標題1");
        assertTrue(detail.findViewById(R.id.previous_article).isEnabled());

        // a related row loads that article by id; its own links then drive prev/next
        App.tap(detailList(activity), 13);
        // Position 13 is the second type 2 row of the first article's list; from the article it
        // opens, next and previous move between titles 3 and 4.
        waitForTitle(activity, "繁體新聞標題3");
        detail.findViewById(R.id.next_article).performClick();
        waitForTitle(activity, "繁體新聞標題4");
        detail.findViewById(R.id.previous_article).performClick();
        waitForTitle(activity, "繁體新聞標題3");
    }

    @Test
    public void firstTrendHasNoPreviousThenAnOddRelatedArticle() throws Exception {
        MainActivity activity = App.launch();
        // Row 1 of the Buzz list is the trend carousel, itself a RecyclerView; its first card
        // opens the article titled 4.
        RecyclerView trends = (RecyclerView) App.row(App.list(activity, 0), 1);
        App.tap(trends, 0);
        waitForTitle(activity, "繁體新聞標題4");
        View detail = App.top(activity, DetailNewsFragment.class).getView();
        App.waitFor(() -> !detail.findViewById(R.id.previous_article).isEnabled());
        assertTrue(detail.findViewById(R.id.next_article).isEnabled());
        detail.findViewById(R.id.next_article).performClick();
        waitForTitle(activity, "繁體新聞標題5");
        assertFalse(types(detailList(activity)).isEmpty());

        // a related article of a category the app has no name for, with a body image outside its
        // image list, a body ending in a newline, and an image that fails to load
        View related = App.row(detailList(activity), types(detailList(activity)).lastIndexOf(DetailItem.RELATED_TYPE));
        assertEquals("variety", ((TextView) related.findViewById(R.id.category)).getText().toString());
        App.tap(detailList(activity), types(detailList(activity)).lastIndexOf(DetailItem.RELATED_TYPE));
        waitForTitle(activity, "繁體新聞標題46");
        // This article has no type 0 slider; it starts with type 7 and has one type 6 item before
        // the type 7 and type 6 that follow.
        assertEquals(List.of(7, 4, 5, 9, 6, 7, 6, 10), types(detailList(activity)));
        assertEquals("variety", ((TextView) App.row(detailList(activity), 2).findViewById(R.id.category)).getText().toString());
        assertEquals("最後一段。", ((TextView) App.row(detailList(activity), 6).findViewById(R.id.title)).getText().toString());
        // The final wait calls isShowing on ShadowDialog.getLatestDialog, so a dialog must have
        // been shown during this test and then dismissed.
        App.row(detailList(activity), 0).findViewById(R.id.image).performClick();
        App.waitFor(() -> App.top(activity, FullScreenImageSliderFragment.class) != null);
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareCommentsImagesAndLinks() throws Exception {
        MainActivity activity = App.launch();
        App.tap(App.list(activity, 0), 4);
        waitForTitle(activity, "繁體新聞標題1");
        View detail = App.top(activity, DetailNewsFragment.class).getView();

        detail.findViewById(R.id.share).performClick();
        // The chooser wraps the share intent, which carries the article's web URL as text and its
        // title as subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.dalsalor.com/tc/news/1001", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("繁體新聞標題1", share.getStringExtra(Intent.EXTRA_SUBJECT));

        detail.findViewById(R.id.comment).performClick();
        assertEquals("http://127.0.0.1:8790/comments/1001", App.webPage(activity));
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, FacebookCommentFragment.class) == null);

        // the inline image opens the full-screen slider at that image
        App.row(detailList(activity), 5).findViewById(R.id.image).performClick();
        App.waitFor(() -> App.top(activity, FullScreenImageSliderFragment.class) != null);
        View slider = App.top(activity, FullScreenImageSliderFragment.class).getView();
        TextView page = slider.findViewById(R.id.pageNumber);
        // Row 5 holds the second of the article's three images, so the label reads 2/3;
        // setCurrentItem(2) is zero-based, giving 3/3.
        assertEquals("2/3", page.getText().toString());
        ViewPager pager = slider.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", page.getText().toString());
        // Pages are tagged with their position, so tag2 is the third page; the wait ensures its
        // ImageView has a drawable before sharing.
        App.waitFor(() -> pager.findViewWithTag("tag2") != null && ((ImageView) pager.findViewWithTag("tag2")).getDrawable() != null);
        slider.findViewById(R.id.floating_share).performClick();
        Intent imageChooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = ((Intent) imageChooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is written as one file under files/shared and offered through the image
        // provider authority; freshProcess clears FileProvider's cache so each test resolves it
        // again.
        assertEquals("content://com.dalsalor.imageprovider/shared/" + stream.getLastPathSegment(), stream.toString());
        assertEquals(1, new File(activity.getFilesDir(), "shared").list().length);
        activity.onBackPressed();
        App.waitFor(() -> App.top(activity, FullScreenImageSliderFragment.class) == null && detail.isShown());

        // a link in the body text opens in the web page fragment
        TextView text = App.row(detailList(activity), 4).findViewById(R.id.title);
        ((DetailItemAdapter.TextViewLinkHandler) text.getMovementMethod()).onLinkClick(
                text.getUrls()[0].getURL());
        assertEquals("https://www.dalsalor.com/tc/news/1002", App.webPage(activity));
    }
}
