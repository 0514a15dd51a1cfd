/*
 * Binds news items into fixed-width trend cards for a RecyclerView, reusing the trend view holder
 * from the news list adapter. Each card's width comes from the display width read in the
 * constructor. Binding fills the title, loads the first image through the given Glide manager, and
 * shows a play icon for video items.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalsalor.R;
import com.dalsalor.model.KSDStandardItem;

import java.util.List;

public class TrendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext = null;                          // Context
    private List<KSDStandardItem> mItems = null;              // News Items
    private RequestManager mGlideManager = null;              // Glide Manager
    private int mDisplayWidth = 0;                            // Display Width

    public TrendListAdapter(Context context, List<KSDStandardItem> items, RequestManager gm)
    {
        mContext = context;
        mDisplayWidth = context.getResources().getDisplayMetrics().widthPixels;
        mItems = items;
        mGlideManager = gm;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trenditem, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RecyclerView.LayoutParams myLayoutParams;

        // The cast holds because inflating with the RecyclerView as parent yields RecyclerView
        // layout params.
        myLayoutParams = (RecyclerView.LayoutParams)layoutParams;

        // On a 1080-pixel-wide display this gives 972-pixel cards.
        myLayoutParams.width = (int)(0.9*mDisplayWidth);             // 90% of the display width
        myLayoutParams.setMargins(10,0,10,0);               // 10 pixel margins on both sides
        view.setLayoutParams(myLayoutParams);
        Log.i("Korea", "Trend List Adapter Width "+ parent.getWidth() +" "+myLayoutParams.width+" "+mContext.getResources().getDisplayMetrics().widthPixels+" "+myLayoutParams);
        return new NewsListAdapter.TrendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i)
    {
        final NewsListAdapter.TrendViewHolder myViewHolder;
        KSDStandardItem item;

        myViewHolder = (NewsListAdapter.TrendViewHolder) holder;
        item = mItems.get(i);
        myViewHolder.titleView.setText(item.title);
        // Each item needs at least one image, because the first image's URL is always loaded.
        mGlideManager.load(item.images.get(0).url).into(myViewHolder.imageView);
        // Only a format of exactly "video" shows the icon; a null or any other format hides it but
        // keeps its space, as INVISIBLE does.
        myViewHolder.playIcon.setVisibility((item.format != null && (item.format.compareTo("video")==0))?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public int getItemCount()
    {
        // A null list shows as empty.
        return (mItems != null)?mItems.size():0;
    }
}
