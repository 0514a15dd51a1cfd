/*
 * Binds a list of KSDPhoto objects to RecyclerView cells: each cell inflates the imageitem layout,
 * and Glide loads the photo's image field into its ImageView. The list is held by reference, so a
 * caller that swaps it with setItems must notify the adapter itself. onViewRecycled clears Glide's
 * request on a cell before the cell is reused.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsalor.R;
import com.dalsalor.model.KSDPhoto;

import java.util.List;

public class ImageGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given and read directly by getItemCount and onBindViewHolder.
     * A null list throws on the first size call.
     */
    private List<KSDPhoto> rowItems;
    private Context mContext;

    public ImageGalleryAdapter(Context context, List<KSDPhoto> items) {
        rowItems = items;
        this.mContext = context;

    }

    public List<KSDPhoto> getItems() {
        return this.rowItems;
    }

    /**
     * Only replaces the reference. ImageGalleryFragment calls notifyDataSetChanged right after
     * this, and it must, or the grid keeps drawing the old count.
     */
    public void setItems(List<KSDPhoto> photos) {
        rowItems = photos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageitem, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KSDPhoto photo = rowItems.get(position);
        ImageViewHolder imgholder = (ImageViewHolder) holder;
        Glide.with(imgholder.imageView.getContext()).load(photo.image).into(imgholder.imageView);

    }

    @Override
    public int getItemCount() {
        return rowItems.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imgholder = (ImageViewHolder) holder;
            // Clearing the view cancels any load still running for it, so a late result cannot
            // land in a cell that is now bound to another photo.
            Glide.with(imgholder.imageView.getContext()).clear(imgholder.imageView);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView = null;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
