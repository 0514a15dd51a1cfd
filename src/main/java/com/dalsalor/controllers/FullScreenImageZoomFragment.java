/*
 * Shows one photo's original image in a pinch-zoom view and offers to share it or open its news
 * story. setPhoto must run before onActivityCreated, which starts the Glide load; the loaded
 * drawable fills the view and its bitmap is kept for sharePhoto. Sharing writes that bitmap as a
 * JPEG under the app's files directory and opens a chooser through a FileProvider, raising
 * MainActivity.isSharing until onResume lowers it.
 */
package com.dalsalor.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDPhoto;
import com.dalsalor.util.KSDDataSource;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FullScreenImageZoomFragment extends Fragment {
    private KSDPhoto photo = null;
    private Bitmap bitmap = null;
    private ImageViewTouch imageTouch = null;


    private void sharePhoto() {
        try {
            File path = new File(getActivity().getFilesDir(), "shared");
            path.mkdirs();

            File shared = File.createTempFile("picture", ".jpg", path);
            shared.createNewFile();

            OutputStream out = new FileOutputStream(shared);
            // bitmap stays null until the image has loaded, so an early tap throws here and is
            // only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();

            Uri uri = FileProvider.getUriForFile(getActivity(), "com.dalsalor.imageprovider", shared);
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("image/*")
                    .addStream(uri)
                    .createChooserIntent();

            MainActivity.isSharing = true;
            startActivity(shareIntent);
        } catch (Exception e) {
            Log.i("Korea", "Share Photo Exception " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fullimage_zoom, container, false);

        imageTouch = (ImageViewTouch) view.findViewById(R.id.image);
        // Starts with the whole image scaled to fit the view.
        imageTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        Button shareImage = (Button) view.findViewById(R.id.share);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhoto();
            }
        });

        Button detailButton = (Button)view.findViewById(R.id.detail);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View delegate) {
                Log.i("Korea", "DEtail " + photo.url);
                // The news id is derived from the photo's URL and handed to MainActivity for
                // navigation, which needs setPhoto to have been called.
                String newsId = KSDDataSource.extractNewsId(photo.url);
                ((MainActivity)getActivity()).navigateFromImageZoomToDetails(newsId);
            }
        });


        return view;
    }

    public void setPhoto(KSDPhoto photo) {
        this.photo = photo;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a photo or an original URL nothing loads: the view stays empty and bitmap stays
        // null.
        if (photo == null || photo.image_original == null ) { return; }

        Glide.with(this).load(photo.image_original).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                imageTouch.setImageDrawable(resource);
                // The cast holds only when Glide delivers a BitmapDrawable, and this bitmap is
                // what sharePhoto compresses.
                bitmap = ((BitmapDrawable) resource).getBitmap();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Called when Glide clears the request, for example as the fragment's lifecycle
                // ends, so the view must stop showing the resource.
                imageTouch.setImageDrawable(placeholder);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lowered when the fragment returns to the front, such as after the share chooser closes.
        MainActivity.isSharing = false;
    }
}
