/*
 * Walks the photo tab: a four-column grid of 48 photos that grows to 63 at its end, and a tap that
 * opens the zoom screen with the bottom bar hidden. It then checks a share whose content URI opens
 * through the image provider, and a button that opens the photo's article.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalor.controllers.DetailNewsFragment;
import com.dalsalor.controllers.FullScreenImageZoomFragment;
import com.dalsalor.controllers.ImageGalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** J5: the photo tab, the zoom screen, sharing a photo and opening its article. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Test
    public void gridZoomShareAndDetail() throws Exception {
        MainActivity activity = App.launch();
        App.tab(activity, 2);
        RecyclerView grid = App.top(activity, ImageGalleryFragment.class).getView().findViewById(R.id.list);
        // 48 items fill 12 rows of four; scrolling to 47, the last item, loads 15 more to reach
        // 63.
        App.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 48);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.scrollToPosition(47);
        App.waitFor(() -> grid.getAdapter().getItemCount() == 63);

        App.tap(grid, 0);
        App.waitFor(() -> App.top(activity, FullScreenImageZoomFragment.class) != null);
        View zoom = App.top(activity, FullScreenImageZoomFragment.class).getView();
        ImageViewTouch image = zoom.findViewById(R.id.image);
        App.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        zoom.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalsalor.imageprovider", stream.getAuthority());
        // Opening the stream through the content resolver checks that the URI resolves to a
        // readable file, not just that it names the right authority.
        assertNotNull(activity.getContentResolver().openInputStream(stream));

        // The first photo's article is the one titled like the first Buzz article, reached with
        // the same wait DetailTest uses.
        zoom.findViewById(R.id.detail).performClick();
        DetailTest.waitForTitle(activity, "繁體新聞標題1");
        assertNotNull(App.top(activity, DetailNewsFragment.class));
    }
}
