/*
 * Turns a list of NewsItem rows into RecyclerView views, choosing a layout and holder from each
 * row's itemType. getItemViewType returns that itemType, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the row's item or items. Images are loaded through
 * the Glide RequestManager passed to the four-argument constructor. Callers swap rows with
 * setItems and then notify the adapter themselves. Ad holders wrap an AdMob AdView that enters the
 * layout only after an ad has loaded, and the horizontal trend list forwards taps to
 * newsItemClickedListener.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalsalor.DalsaLorApp;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.util.ConfigurationManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    /**
     * Held by reference, so changes the owner makes through getItems show up after a notify call.
     */
    private List<NewsItem> rowItem = null;
    /**
     * Set only by the four-argument constructor; the two-argument one leaves it null.
     */
    private RequestManager glideManager = null;
    /**
     * Copied from MainActivity.screenWidth at construction, so later changes to that value are not
     * seen here.
     */
    private int screenWidth = 0;
    private int wideImageHeight = 0;
    private int halfImageHeight = 0;
    /**
     * Receives taps on TREND_LIST entries; while it is null, those taps do nothing.
     */
    public NewsItemClickedListener newsItemClickedListener = null;

    /**
     * Replaces the row list without notifying, so the caller must call a notify method afterwards.
     */
    public void setItems(List<NewsItem> items) {
        this.rowItem = items;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<NewsItem> getItems () {
        return this.rowItem;
    }

    /**
     * Stored only by the four-argument constructor.
     */
    private NewsListFragment.NewsListFragmentListener newsListFragmentListener;

    public NewsListAdapter(Context context, List<NewsItem> listRowItem) {
        this.rowItem = listRowItem;
        this.mContext = context;

        // XXX Need optimization for different size.
        screenWidth = MainActivity.screenWidth;
        // Integer division runs before Math.round, so a screen width of 360 gives 202 here and 180
        // for halfImageHeight.
        wideImageHeight = Math.round(screenWidth * 9 / 16);
        halfImageHeight = Math.round(screenWidth * 1 / 2);

        Log.i("Korea", "NewsListAdapter screenWidth:" + screenWidth + " wideImageHeight:" + wideImageHeight + " halfImageHeight:" + halfImageHeight);
    }

    public void setNewsItemClickedListener(NewsItemClickedListener l) {
        this.newsItemClickedListener = l;
    }

    /**
     * Image rows depend on this constructor: the Glide manager given here does all image loads in
     * onBindViewHolder.
     */
    public NewsListAdapter(Context context, List<NewsItem> list, NewsListFragment.NewsListFragmentListener listener, RequestManager glideManager) {
        this(context, list);

        newsListFragmentListener = listener;
        this.glideManager = glideManager;

    }

    /**
     * viewType is the row's itemType. HEADER and TREND_HEADER share the newsheader layout and
     * differ only in the text set at bind. VIDEO_ADS holders request an ad as soon as they are
     * created, while ADS holders request one at each bind. NEWS and any unlisted type get the
     * newsitem layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View itemView = null;

        if (viewType == NewsItem.HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsheader, parent, false);
            vh = new NewsHeaderViewHolder(itemView);
        }
        else if (viewType == NewsItem.TREND_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsheader, parent, false);
            vh = new NewsHeaderViewHolder(itemView);
        }
        else if (viewType == NewsItem.TREND_NEWS ) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trenditem, parent, false);
            vh = new TrendViewHolder(itemView);
        }
        else if (viewType == NewsItem.ADS ) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads, parent, false);
            vh = new AdsViewHolder(itemView, mContext, viewType);
        }
        else if (viewType == NewsItem.VIDEO_ADS ) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_video, parent, false);
            vh = new AdsViewHolder(itemView, mContext, viewType);
            ((AdsViewHolder) vh).loadAd();
        }
        else if (viewType == NewsItem.TREND_LIST) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_list, parent, false);
            vh = new TrendListHolder(mContext, itemView);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsitem, parent, false);
            vh = new NewsViewHolder(itemView);
        }
        return vh;
    }



    @Override
    public int getItemCount() {
        return rowItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored itemType doubles as the RecyclerView view type, so holders are reused only
        // between rows of the same kind.
        return rowItem.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the holder to the class that onCreateViewHolder made for that type.
        NewsItem newsItem = rowItem.get(position);
        if (newsItem.itemType == NewsItem.TREND_NEWS) {
            final TrendViewHolder trendHolder = (TrendViewHolder) holder;
            final KSDStandardItem item = newsItem.item;
            trendHolder.titleView.setText(item.title);
            // Trend rows need a non-null item with at least one image.
            glideManager.load(item.images.get(0).url).into(trendHolder.imageView);

            if (item.format != null && item.format.compareTo("video") == 0) {
                trendHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                trendHolder.playIcon.setVisibility(View.INVISIBLE);
            }
        } else if (newsItem.itemType == NewsItem.TREND_LIST) {
            TrendListHolder trendHolder = (TrendListHolder)holder;
            // The nested list gets the row's items list and this adapter's Glide manager.
            trendHolder.setItem(newsItem.items, glideManager);
        } else if (newsItem.itemType == NewsItem.TREND_HEADER) {
            NewsHeaderViewHolder newsHeaderHolder = (NewsHeaderViewHolder) holder;
            newsHeaderHolder.header.setText(DalsaLorApp.context.getText(R.string.today_recommend));
        } else if (newsItem.itemType == NewsItem.HEADER) {
            NewsHeaderViewHolder newsHeaderHolder = (NewsHeaderViewHolder) holder;
            // HEADER rows need a category: Buzz gets the popular title, and any other value gets
            // the latest title.
            if (newsItem.category.equals("Buzz")) {
                newsHeaderHolder.header.setText(R.string.popular_news);
            } else {
                newsHeaderHolder.header.setText(DalsaLorApp.context.getText(R.string.latest_news));
            }
        }  else if (newsItem.itemType == NewsItem.ADS) {
            NewsListAdapter.AdsViewHolder adsViewHolder = (NewsListAdapter.AdsViewHolder)holder;
            // Each bind of a plain ad row starts a new ad request.
            adsViewHolder.loadAd();
        } else if (newsItem.itemType == NewsItem.NEWS) {
            final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            final KSDStandardItem item = newsItem.item;
            if (item != null) {
                if (item.title != null) {
                    newsViewHolder.titleView.setText(item.title);
                }
                // The first image's URL is loaded only when the image list is non-empty and that
                // URL is set.
                if (item.images != null && item.images.size() > 0 && item.images.get(0).url != null && item.images.get(0).url != null) {
                    glideManager.load(item.images.get(0).url).into(newsViewHolder.imageView);
                }

                if (item.date != null) {
                    // Shows the item time relative to now, at minute resolution and in abbreviated
                    // form.
                    CharSequence sequence = DateUtils.getRelativeTimeSpanString(item.date.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    newsViewHolder.timestamp.setText(sequence);
                }

                if (item.category != null) {
                    // The category string is used as a string resource name. getIdentifier returns
                    // 0 for an unknown name, which is then shown as the site sends it.
                    int resourceId = DalsaLorApp.context.getResources().getIdentifier(item.category, "string", DalsaLorApp.context.getPackageName());
                    String category = resourceId != 0 ? DalsaLorApp.context.getString(resourceId) : item.category;
                    newsViewHolder.categoryView.setText(category);
                }

                // The author is always set, to an empty string when missing, so a reused holder
                // does not keep the previous author.
                newsViewHolder.authorView.setText(item.author != null ? item.author : "");


                if (item.format != null && item.format.compareTo("video") == 0) {
                    newsViewHolder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    newsViewHolder.playIcon.setVisibility(View.INVISIBLE);
                }

                // Buzz rows show a one-based rank, so an itemCount of 0 displays 1.
                if (newsItem.category.equals("Buzz")) {
                    int rank = newsItem.itemCount + 1;
                    String rankStr = String.valueOf(rank);
                    newsViewHolder.rankView.setText(rankStr);
                }
            }
        }


    }

    /**
     * Clears pending and shown Glide images when a holder is recycled, so a late image cannot land
     * in a reused view. Ad holders only drop the AdView's drawing cache and keep the AdView for
     * reuse.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof NewsViewHolder) {
            ImageView imageView = ((NewsViewHolder) holder).imageView;
            Glide.with(imageView.getContext()).clear(imageView);
        } else if (holder instanceof TrendViewHolder) {
            ImageView imageView = ((TrendViewHolder) holder).imageView;
            Glide.with(imageView.getContext()).clear(imageView);
        } else if (holder instanceof NewsListAdapter.AdsViewHolder) {
            NewsListAdapter.AdsViewHolder adsViewHolder = (NewsListAdapter.AdsViewHolder)holder;
            if (adsViewHolder.adMobView != null) {
                adsViewHolder.adMobView.destroyDrawingCache();
            }
        }
    }

    /**
     * Holder for both HEADER and TREND_HEADER rows; its text is set at bind.
     */
    public static class NewsHeaderViewHolder  extends RecyclerView.ViewHolder {
        private TextView header = null;

        public NewsHeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
        }
    }



    /**
     * Holder for a single trend card, whose image is sized from screen width and density when the
     * holder is created.
     */
    public static class TrendViewHolder extends RecyclerView.ViewHolder {
        public  TextView titleView = null;
        public ImageView imageView = null;
        public ImageView playIcon = null;

        public TrendViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.playIcon = itemView.findViewById(R.id.play_icon);

            // E.g. width 360 and density 3: (3240 / 10) - 20 = 304, height 304 * 10 / 16 = 190. lp
            // becomes 570 x 912.
            int scWidth = MainActivity.screenWidth;

            float scRatio = MainActivity.screenDensity;
            //XXX remove hard code value if possible later
            int scImgWidth =(scWidth * 9/10) - 20;
            int scImgHeight =  Math.round(scImgWidth * 10 / 16);

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = Math.round(scImgHeight * scRatio);
            lp.width = Math.round(scImgWidth * scRatio);
            imageView.setLayoutParams(lp);
        }

        /**
         * Clears any Glide load on this card's image.
         */
        public void clearImage() {
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }



    /**
     * Holder for a NEWS row, whose image spans the full screen width at half that height, scaled
     * by density.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView categoryView = null;
        private ImageView imageView = null;
        private TextView timestamp = null;
        private TextView authorView = null;
        private ImageView playIcon = null;
        private TextView rankView = null; // Buzz rank view

        public NewsViewHolder(final View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);

            this.imageView = itemView.findViewById(R.id.imageView);

            int scWidth = MainActivity.screenWidth;
            float scRatio = MainActivity.screenDensity;

            Log.i("Korea", "Image width: " + scWidth + " density: " + scRatio);

            int scImgWidth =scWidth;

            // With width 360 and density 3, the height becomes round(360 / 2) = 180, times 3 =
            // 540, and the width becomes 1080.
            int scImgHeight = Math.round(scImgWidth * 1 / 2);

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = Math.round(scImgHeight * scRatio);
            lp.width = Math.round(scWidth * scRatio);
            imageView.setLayoutParams(lp);

            this.timestamp = itemView.findViewById(R.id.time);

            this.authorView = itemView.findViewById(R.id.author);
            this.categoryView = itemView.findViewById(R.id.category);
            this.playIcon = itemView.findViewById(R.id.play_icon);
            // rankView is filled only for Buzz rows.
            this.rankView = itemView.findViewById(R.id.rank);
        }

        public void clearImage() {
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }


    /**
     * Holds an AdMob banner for ADS or VIDEO_ADS rows. The AdView is created here but added to the
     * adsList container only in onAdLoaded.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout = null;
        private AdView adMobView = null;
        private boolean bannerLoaded = false;

        public AdsViewHolder(View itemView, Context context, int viewType) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.adsList);
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.mainThemeSpaceColor));
            // VIDEO_ADS uses a large banner with the ADMOB_BANNER unit id. Every other type uses a
            // medium rectangle with ADMOB_MREC. Both ids are read from ConfigurationManager.
            adMobView = new AdView(context);
            if (viewType == NewsItem.VIDEO_ADS) {
                adMobView.setAdSize(AdSize.LARGE_BANNER);
                adMobView.setAdUnitId(ConfigurationManager.sharedManager().getStringValue("ADMOB_BANNER"));
            } else {
                adMobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adMobView.setAdUnitId(ConfigurationManager.sharedManager().getStringValue("ADMOB_MREC"));
            }

            if (adMobView != null) {
                // Only onAdLoaded adds behaviour; the other overrides just call super.
                adMobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Removing the old views first keeps exactly one AdView in the container
                        // across repeated loads.
                        linearLayout.removeAllViews();
                        linearLayout.addView(adMobView);
                    }
                });
            }
        }

        /**
         * When a banner is already shown, it is removed before the request, so the slot stays
         * empty until onAdLoaded adds the AdView back. Each call builds a fresh default AdRequest.
         */
        public void loadAd() {
            if (adMobView != null) {
                if (adMobView.getParent() != null) {
                    linearLayout.removeAllViews();
                }
            }

            AdRequest request = new AdRequest.Builder().build();
            adMobView.loadAd(request);
            bannerLoaded = true;
        }

        /**
         * Empties the slot but keeps the AdView, so loadAd can use it again.
         */
        public void removeAd() {
            if (adMobView != null) {
                linearLayout.removeAllViews();
            }
        }

        /**
         * Frees the AdView and sets it to null, so the holder shows no banner afterwards.
         */
        public void destroyAd() {
            if (adMobView != null) {
                linearLayout.removeAllViews();
                adMobView.destroy();
                adMobView = null;
            }
        }
    }



    /**
     * An inner class, so tap handling can reach the outer adapter's newsItemClickedListener.
     * itemView itself must be the RecyclerView of the trend_list layout.
     */
    public class TrendListHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        /**
         * Held weakly; setItem does nothing once the context has been collected.
         */
        private WeakReference<Context> mContext;
        private LinearSnapHelper mLinearSnapHelper;
        private TrendListAdapter mAdapter;
        private List<KSDStandardItem> mItems = null;

        public TrendListHolder(Context context, View itemView) {
            super(itemView);

            mContext = new WeakReference<>(context);
            this.mRecyclerView = (RecyclerView) itemView;

            // Scrolls horizontally, and the snap helper makes a fling settle with one card
            // centred.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            mLinearSnapHelper = new LinearSnapHelper();
            mLinearSnapHelper.attachToRecyclerView(mRecyclerView);

            //Add Click event
            mRecyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, true, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Taps past the end of the items, or made before setItem ran, are
                            // ignored. The tapped item is tagged TREND in cachedNewsType before it
                            // goes to the listener.
                            if (mItems != null && mItems.size() > position) {
                                if (NewsListAdapter.this.newsItemClickedListener != null) {
                                    KSDStandardItem item = mItems.get(position);
                                    item.cachedNewsType = "TREND";
                                    NewsListAdapter.this.newsItemClickedListener.newsItemClicked(item);
                                }
                            }
                        }
                    }));
        }

        /**
         * Builds a new TrendListAdapter for the given items on every bind.
         */
        public void setItem(List<KSDStandardItem> items, RequestManager glideManager) {
            if (mContext != null && mContext.get() != null) {
                mItems = items;
                mAdapter = new TrendListAdapter(mContext.get(), items, glideManager);
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }
}
