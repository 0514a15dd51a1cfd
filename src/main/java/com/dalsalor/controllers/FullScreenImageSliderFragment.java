/*
 * Full-screen pager over a list of images that opens on a chosen page, shows a "current/total"
 * counter, and shares the visible image. setImages must run before the view is created, since
 * onCreateView reads the list size, and setPosition picks the starting page. Sharing renders the
 * current page's drawable into a JPEG under the app's files directory and exposes it through a
 * FileProvider. It then opens a chooser, raising MainActivity.isSharing until onResume lowers it
 * again. onDestroy drops the list and the pager.
 */
package com.dalsalor.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class FullScreenImageSliderFragment extends Fragment {
    // Photo Slider
    private List<KSDImage> images = null;
    private int position = 0;
    private ViewPager pager;
    private DetailItemAdapter.ImageSliderAdapter adapter;
    private TextView pageNumber = null;
    private ImageView backButton = null;

    private DetailNewsFragment detailNewsFragment;

    public void setImages(List<KSDImage> images) {
        this.images = images;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDetailNewsFragment(DetailNewsFragment fragment) { detailNewsFragment = fragment; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fullimage_slider, container, false);

        pageNumber = (TextView) view.findViewById(R.id.pageNumber);
        backButton = (ImageView) view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // One-based counter: starting at position 0 with 5 images shows "1/5".
        String text = String.format("%d/%d", position + 1, images.size());
        pageNumber.setText(text);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // Glide.with(this) ties image loads to this fragment's lifecycle.
        adapter = new DetailItemAdapter.ImageSliderAdapter(getActivity(), images, false, true, Glide.with(this));
        pager.setAdapter(adapter);
        // Set after the adapter, since the pager has no pages to select before it.
        pager.setCurrentItem(position);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            // The callback's position shadows the field, which keeps the starting page; only the
            // counter text follows the swipe.
            @Override
            public void onPageSelected(int position) {
                String text = String.format("%d/%d", position + 1, images.size());
                pageNumber.setText(text);
            }
        });

        FloatingActionButton shareImage = (FloatingActionButton) view.findViewById(R.id.floating_share);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhoto();
            }
        });

        return view;
    }



    private void sharePhoto() {
        try {
            // the adapter tags each page's image view with its position
            int index = pager.getCurrentItem();
            // Rebuilds the same tag, such as "tag2" for the third page, and finds that page among
            // the pager's child views.
            String gTag = "tag" + index;
            ImageView v = (ImageView)pager.findViewWithTag(gTag);
            Drawable drawable = v.getDrawable();
            // The bitmap takes the drawable's intrinsic size; a drawable without one reports -1,
            // createBitmap then throws, and the catch below logs it.
            Bitmap mBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            // The bounds fill the whole canvas, so the drawable is drawn at one-to-one scale.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            File path = new File(getActivity().getFilesDir(), "shared");
            path.mkdirs();

            // createTempFile gives each share a new unique file name starting with "picture" and
            // ending in .jpg.
            File shared = File.createTempFile("picture", ".jpg", path);
            shared.createNewFile();

            OutputStream out = new FileOutputStream(shared);
            // JPEG at quality 85 drops any transparency from the ARGB bitmap.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();

            // The authority must match a FileProvider the app registers; otherwise getUriForFile
            // throws and the share is only logged.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.dalsalor.imageprovider", shared);
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("image/*")
                    .addStream(uri)
                    .createChooserIntent();
            // Raised right before the chooser opens; onResume lowers it when this fragment comes
            // back to the front.
            MainActivity.isSharing = true;

            startActivity(shareIntent);
        } catch (Exception e) {
            Log.i("Korea", "Share Photo Exception " + e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        MainActivity.isSharing = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Korea", "FullScreenImageSliderFragment onDestroy");

        clearMemory();
    }


    public void clearMemory() {
        images = null;
        pager = null;
    }
}
