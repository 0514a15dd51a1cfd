/*
 * Binds a list of YouTube entries into rows of thumbnail, title and relative age. There is only
 * one row type, so every row is created and bound through the same holder. setItems swaps the list
 * without notifying, so callers must notify afterward. Glide requests on recycled rows are cleared
 * in onViewRecycled so that a late image does not land on a reused row.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsalor.R;
import com.dalsalor.model.KSDYoutube;

import java.util.Date;
import java.util.List;

public class YoutubeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext = null;
    private List<KSDYoutube> rowItem = null;

    public YoutubeListAdapter(Context context, List<KSDYoutube> youtubeItems)
    {
        mContext = context;
        rowItem = youtubeItems;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position reports type 0, which is the only case onBindViewHolder fills.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflate the layout according to the view type

        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_item, parent, false);
        viewHolder = new YoutubeViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemCount()
    {
        // A null list shows as empty.
        return (rowItem == null)?0:rowItem.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        KSDYoutube item = rowItem.get(position);
        switch (viewHolder.getItemViewType())
        {
            case 0:
                YoutubeViewHolder videoItemViewHolder = (YoutubeViewHolder)viewHolder;

                // The thumbnail comes from the entry's map, keyed by the second value of
                // KSDYoutube.resolution.
                Glide.with(videoItemViewHolder.image.getContext()).load(item.thumbnails.get(KSDYoutube.resolution[1])).into(videoItemViewHolder.image);
                videoItemViewHolder.title.setText(item.title);
                // When date is null, the timestamp is cleared, so a recycled holder does not keep
                // the text of its previous row.
                if(item.date != null)
                {
                    Log.i("Korea", "date:"+item.date);
                    // Age is measured from the moment of binding, at minute resolution and
                    // abbreviated; an entry three seconds old reads as zero minutes ago, and the
                    // text does not change until the row is bound again.
                    CharSequence timeElapsed = DateUtils.getRelativeTimeSpanString(item.date.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    videoItemViewHolder.timestamp.setText(timeElapsed);
                }
                else
                {
                    videoItemViewHolder.timestamp.setText("");
                }
                break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder)
    {
        if (viewHolder instanceof YoutubeViewHolder) {
            ImageView imageView = ((YoutubeViewHolder) viewHolder).image;
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }

    public List<KSDYoutube> getItems()
    {
        return rowItem;
    }
    /**
     * Replaces the list without notifying the RecyclerView.
     */
    public void setItems(List<KSDYoutube> items)
    {
        rowItem = items;
    }
    /**
     * Finds the image, title and time views once per row view, so binding does not search the
     * layout again.
     */
    private class YoutubeViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView image = null;
        private TextView title = null;
        private TextView timestamp = null;

        public YoutubeViewHolder(View item)
        {
            super(item);
            image = (ImageView)item.findViewById(R.id.image);
            title = (TextView)item.findViewById(R.id.title);
            timestamp = (TextView)item.findViewById(R.id.time);
        }
    }
}
