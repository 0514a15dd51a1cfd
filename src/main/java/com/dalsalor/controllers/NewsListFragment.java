/*
 * Shows a pull-to-refresh, endlessly scrolling list of news for one category in a RecyclerView.
 * Data comes from KSDDataSource and is turned into header, trend, news and ad rows. reload drives
 * everything: a cleanup reload resets the paging counters and replaces the whole list, while
 * reload(false), fired by the endless-scroll listener, appends the next page using lastTotal as
 * the offset. The loading flag lets only one request start at a time. Lifecycle callbacks,
 * setUserVisibleHint and setTabSelected decide when to reload, and the pause, hide and destroy
 * paths remove or destroy banner ads held by bound view holders.
 */
package com.dalsalor.controllers;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.Utils;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.util.KSDDataSource;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NewsItemClickedListener {
    private boolean isActive = false;
    private NewsListAdapter adapter = null;
    private RecyclerView recyclerView = null;
    public String category;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Number of news items loaded since the last cleanup. It is passed to loadUrl as the offset of
     * the next page, numbers each item, and is reset to 0 on cleanup.
     */
    private int lastTotal = 0;
    /**
     * Ad rows added since the last cleanup. While it is 0, the first news item of a page is
     * followed by a VIDEO_ADS row instead of the every-fourth ADS pattern.
     */
    private int totalAds = 0;
    /**
     * The listener whose onLoadMore appends the next page. clear() is called on it after each
     * applied load.
     */
    private EndlessRecyclerOnScrollListener scrollListener = null;
    /**
     * True between onResume and onPause; setUserVisibleHint reloads only while this is set.
     */
    private boolean isResumed = false;
    private NewsListFragmentListener newsListFragmentListener;
    private int updateBannerPositionCount = 0;
    private final int updateBannerPositionExecuteNumber = 10;
    /**
     * Set after a successful navigation to the detail page and reset when the fragment is shown
     * again.
     */
    private boolean isNavigatedToDetailPage = false;
    /**
     * Written by reload and read later by the UI-thread part of the load callback, to choose
     * between replacing the list and appending to it.
     */
    private boolean cleanup = false;
    private String identifier = null;
    /**
     * The map from the latest load, kept between the data callback and the UI runnable; it is
     * nulled once applied.
     */
    private Map<String, Object> result = null;
    private boolean isVisibleCalled = false;
    /**
     * The last value given to setUserVisibleHint; setTabSelected reloads only while it is true.
     */
    private boolean isVisible = false;
    /**
     * True while a loadUrl request is outstanding; reload returns at once while it is set.
     */
    public boolean loading = false;
    /**
     * Stays false until the first onResume has finished, so ads are refreshed only on later
     * resumes.
     */
    public boolean hasResumed = false;
    public boolean isSelected = false;
    /**
     * Set by a swipe refresh. After the next layout that follows a load, refreshAds runs if this
     * is still set; refreshAds clears it once a video ad holder reloads.
     */
    public boolean isRefreshAds = false;
    public TabFragment tabFragment = null;
    public int pageNo = -1;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The listener is only handed to each NewsListAdapter this fragment creates.
     */
    public interface NewsListFragmentListener {
        void didNewsListFragmentResumed(NewsListFragment newsListFragment);
    }

    /**
     * Only stores the flag; unlike setTabSelected it never triggers a reload.
     */
    public void setSelected(boolean isSelected) {
        Log.i("Korea", "NewsListFragment Set " + category + " Selected " + isSelected);
        this.isSelected = isSelected;
    }

    /**
     * Reloads with cleanup only if the tab is selected, the fragment was reported visible, no
     * share is in progress and the detail page is not shown.
     */
    public void setTabSelected(boolean isSelected) {
        Log.i("Korea", "NewsListFragment SetTabSelected " + isSelected + " " + category);
        this.isSelected = isSelected;
        if (isSelected && !MainActivity.isSharing && isVisible && !DetailNewsFragment.isShown) {
            Log.i("Korea", "NewsListFragment setTabSelected reload");
            reload(true);
        }

    }

    /**
     * The framework re-creates fragments through this constructor, so a re-created instance has no
     * NewsListFragmentListener.
     */
    public NewsListFragment() {
        super();
    }

    public NewsListFragment(NewsListFragmentListener listener) {
        this();
        newsListFragmentListener = listener;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // When selected, a fragment without an adapter does a full reload. Otherwise, on any
        // resume after the first, the ads are refreshed unless the detail page is showing.
        super.onResume();
        isActive = true;
        isResumed = true;
        Log.i("Korea", "NewsListFragment onResume " + category + " " + isVisible + " " + isSelected + " " + this + " " + tabFragment + " " + adapter + " " + recyclerView);
        if (isSelected) {
            // Clears any leftover loading flag so that the reload below is not skipped.
            if(loading) {
                loading = false;
            }
            if(adapter == null) {
                reload(true);
            }
            else if(!DetailNewsFragment.isShown) {
                if(hasResumed) {
                    refreshAds();
                }
            }
        }
        hasResumed = true;
    }

    @Override
    public void onPause() {
        // Cancels pending data tasks and clears loading so that a later reload can start; a load
        // that was cut off would otherwise block every later reload.
        super.onPause();
        isActive = false;
        KSDDataSource.sharedManager().clearTask();
        Log.i("Korea", "NewsListFragment Pause " + category + " " + this);
        loading = false;
        isResumed = false;
        // While sharing, the fragment pauses but keeps its banners and isVisibleCalled.
        if(!MainActivity.isSharing) {
            removeBanner();
            isVisibleCalled = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("Korea", "NewsListFragment " + category + " onHiddenChanged " + hidden);
        // Being shown again refreshes the video ads and resets the navigation flag; being hidden
        // removes the banners.
        if(!hidden) {
            refreshAds();
            isNavigatedToDetailPage = false;
        }
        else {
            removeBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // clearMemory must run before the references it uses are gone; after that, Glide's memory
        // cache for the activity is cleared as well.
        super.onDestroy();
        isActive = false;
        Log.i("Korea", "NewsListFragment " + category + " onDestroy ");

        clearMemory();
        Glide.get(getActivity()).clearMemory();

        tabFragment = null;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible while resumed detaches and drops the adapter, so reload(true) builds a
        // fresh one. When not resumed, only isVisible is recorded and onResume handles loading.
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("Korea", "NewsListFragment " + category + " SetUserVisibleHint " + isVisibleToUser + " " + isResumed);
        if(isVisibleToUser && isResumed) {
            adapter = null;
            if(recyclerView != null) {
                recyclerView.setAdapter(null);
            }
            reload(true);
            isVisibleCalled = true;
        }

        isVisible = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("Korea", "NewsListFragment onCreateView ");
        View view = inflater.inflate(R.layout.newslist, container, false);
        recyclerView = view.findViewById(R.id.list);

        // Keeps up to five off-screen holders bound, and limits each recycled view type to one
        // holder, except type 3, which keeps five.
        recyclerView.setItemViewCacheSize(5);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(3, 5);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(4, 1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(5, 1);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setInitialPrefetchItemCount(4);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        Log.i("Korea", "NewsListFragment " + category + " setInitialPrefetchItemCount " + layoutManager.getInitialPrefetchItemCount());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        // Scrolling near the end appends the next page; repeated triggers during a fetch are
        // ignored because reload checks loading.
        recyclerView.addOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener(){

            @Override
            public void onLoadMore() {
                Log.i("Korea", "NewsListFragment " + category + " addOnScrollListener reload" );
                reload(false);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored below STARTED. Rows with a null item (headers, ads, the trend
                // list) are not clickable, and clicked items are tagged "LIST" before navigation.
                if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                List<NewsItem> list = adapter.getItems();
                if(list.get(position).item != null) {
                    NewsItem newsItem = list.get(position);
                    newsItem.item.cachedNewsType = "LIST";
                    newsItemClicked(newsItem.item);
                }

            }

        }));

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // A new view has no adapter yet, so the first reload after view creation builds one bound
        // to this RecyclerView.
        adapter = null;
        return view;
    }

    @Override
    public synchronized void newsItemClicked(KSDStandardItem item) {
        // Does nothing when the fragment is not started or when no news id can be taken from the
        // item URL. Otherwise the details page opens through MainActivity, which the hosting
        // activity must be.
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        String id = KSDDataSource.extractNewsId(item.url);
        if(id == null) {
            return;
        }
        ((MainActivity)getActivity()).navigateToDetails(id, item, category, true);
        isNavigatedToDetailPage = true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the category saved by onSaveInstanceState and drops the adapter, so the next
        // reload rebuilds the list for that category.
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null) {
            String c = savedInstanceState.getString("category");
            Log.i("Korea", "NewsListFragment onActivityCreated " + category + " " + c + " " + adapter + " " + recyclerView);
            if(c != null) {
                adapter = null;
                category = c;

            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "category", the key onActivityCreated reads back.
        outState.putString("category", category);
        Log.i("Korea", "NewsListFragment onSaveInstanceState " + category);
    }

    @Override
    public void onRefresh() {
        Log.i("Korea", "NewsListFragment " + category + " onRefresh reload"+ category);
        // A swipe does a full reload and asks for the video ads to be refreshed after the new rows
        // are laid out.
        isRefreshAds = true;
        reload(true);
    }

    /**
     * True once a load has created the adapter. It turns false again when setUserVisibleHint,
     * onCreateView, a state restore or clearMemory drops the adapter.
     */
    public boolean hasData() {
        Log.i("Korea", "NewsListFragment " + category + " hasData " + adapter);
        return adapter != null;
    }

    public void reload(boolean isCleanUp) {
        // Without a category there is nothing to request; while a request is outstanding, further
        // calls are dropped rather than queued.
        if(category == null) {
            return;
        }
        if(loading) {
            return;
        }

        loading = true;

        // The non-short-circuit | still gives true whenever there is no adapter, since an append
        // needs existing rows. A cleanup resets both counters and shows the spinner.
        cleanup = isCleanUp | adapter == null;
        if(cleanup) {
            Log.i("Korea", "NewsListFragment " + category + " Reload cleanup");
            lastTotal = 0;
            totalAds = 0;
            swipeRefreshLayout.setRefreshing(true);
        }
        if(adapter == null) {
            Log.i("Korea", "NewsListFragment " + category + "  Adapter is null");
        }

        // Requests the "NEWS" page for this category at offset lastTotal. Views are only touched
        // inside the runOnUiThread runnable.
        KSDDataSource.sharedManager().loadUrl("NEWS", category, lastTotal, new KSDDataSource.onFinishListener() {
            @Override
            public void completed(String identifier, Map<String, Object> map) {
                NewsListFragment.this.identifier = identifier;
                NewsListFragment.this.result = map;
                // loading is cleared before the lifecycle check, so a response that arrives after
                // the fragment stopped still lets the next reload run, even though the response is
                // dropped.
                loading = false;
                Log.i("Korea", "NewsListFragment " + category + " Load Data Finished, State = " + getLifecycle().getCurrentState());
                if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }

                Log.i("Korea", "NewsListFragment " + category + " Load Data into Adapter");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A result without "LIST" counts as a failure. The list becomes empty
                            // even on an append, the spinner stops and a network error is shown.
                            if(!result.containsKey("LIST")) {
                                List<NewsItem> news = new ArrayList<>();
                                if(adapter == null) {
                                    Log.i("Korea", "NewsListFragment Load Data Into New Adapter");
                                    adapter = new NewsListAdapter(getActivity(), news, newsListFragmentListener, Glide.with(NewsListFragment.this));
                                    adapter.setNewsItemClickedListener(NewsListFragment.this);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setHasFixedSize(false);
                                }
                                else {
                                    Log.i("Korea", "NewsListFragment Load Data Into Exists Adapter");
                                    adapter.setNewsItemClickedListener(NewsListFragment.this);
                                    adapter.setItems(news);
                                    adapter.notifyDataSetChanged();
                                }
                                swipeRefreshLayout.setRefreshing(false);
                                scrollListener.clear();
                                Utils.showNetworkError(getActivity());
                                NewsListFragment.this.result = null;
                                return;
                            }
                            List<NewsItem> news = new ArrayList<>();
                            // Trend rows appear only at the top of a fresh list: a TREND_HEADER,
                            // one TREND_LIST row holding all trend items, then a VIDEO_ADS row.
                            // That ad counts in totalAds, so the news rows below use only the
                            // every-fourth pattern.
                            if(cleanup) {
                                if (result.containsKey("TREND")) {
                                    NewsItem sectionItem = new NewsItem();
                                    sectionItem.itemType = NewsItem.TREND_HEADER;
                                    sectionItem.item = null;
                                    news.add(sectionItem);

                                    List<KSDStandardItem> items = (List<KSDStandardItem>) result.get("TREND");
                                    NewsItem ni = new NewsItem();
                                    ni.itemType = NewsItem.TREND_LIST;
                                    ni.items = items;
                                    news.add(ni);

                                    NewsItem footerItem = new NewsItem();
                                    footerItem.itemType = NewsItem.VIDEO_ADS;
                                    footerItem.item = null;
                                    news.add(footerItem);

                                    totalAds++;
                                }
                            }
                            // startIndex is taken before lastTotal grows. On an append, the
                            // existing rows are copied in first, so start is the adapter position
                            // of the first new row.
                            int startIndex = lastTotal;
                            if(!cleanup) {
                                news.addAll(adapter.getItems());
                            }
                            Integer start = news.size();

                            if(result.containsKey("LIST")) {
                                // The category HEADER row is added only when the list is rebuilt.
                                if(cleanup) {
                                    NewsItem sectionItem = new NewsItem();
                                    sectionItem.itemType = NewsItem.HEADER;
                                    sectionItem.item = null;
                                    sectionItem.category = category;
                                    news.add(sectionItem);
                                }
                                List<KSDStandardItem> items = (List<KSDStandardItem>) result.get("LIST");

                                // fix shifts the ad pattern by one after the first-item video ad.
                                // Example: a fresh 10-item page with no trend gives HEADER, N0,
                                // VIDEO_ADS, N1–N4, ADS, N5–N8, ADS, N9. With trend, or on later
                                // pages, ADS follows i = 3 and 7.
                                int fix = 0;
                                for (int i = 0; i < items.size(); i++) {
                                    NewsItem newsItem = new NewsItem();
                                    newsItem.itemType = NewsItem.NEWS;
                                    newsItem.item = items.get(i);
                                    newsItem.category = category;
                                    newsItem.itemCount = startIndex + i;
                                    news.add(newsItem);

                                    if(totalAds == 0 && i == 0) {
                                        NewsItem footerItem = new NewsItem();
                                        footerItem.itemType = NewsItem.VIDEO_ADS;
                                        news.add(footerItem);
                                        totalAds++;
                                        fix = 1;

                                    }
                                    else {
                                        if ((i - fix) % 4 == 3) {
                                            NewsItem footerItem = new NewsItem();
                                            footerItem.itemType = NewsItem.ADS;
                                            news.add(footerItem);
                                            totalAds++;
                                        }
                                    }
                                }
                                // The next request will start after the items counted so far, e.g.
                                // 10 + 10 gives offset 20.
                                lastTotal = lastTotal + items.size();
                            }
                            // A one-shot listener that removes itself on its first call, so ad
                            // holders exist by the time refreshAds looks for them; it acts only if
                            // isRefreshAds is still set.
                            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    recyclerView.removeOnLayoutChangeListener(this);
                                    Log.i("Korea", "layout updated");
                                    if(isRefreshAds) {
                                        refreshAds();
                                    }
                                }
                            });
                            Integer end = news.size();
                            // A cleanup replaces the whole data set. An append reports just the
                            // new range: with 12 existing rows and 13 new ones, start is 12 and
                            // the count is 13.
                            if(cleanup) {
                                if(adapter == null) {
                                    Log.i("Korea", "NewsListFragment Load Data Into New Adapter 0");
                                    adapter = new NewsListAdapter(getActivity(), news, newsListFragmentListener, Glide.with(NewsListFragment.this));
                                    adapter.setNewsItemClickedListener(NewsListFragment.this);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setHasFixedSize(false);
                                }
                                else {
                                    Log.i("Korea", "NewsListFragment Load Data Into Exists Adapter 0");
                                    adapter.setNewsItemClickedListener(NewsListFragment.this);
                                    adapter.setItems(news);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            else {
                                Log.i("Korea", "NewsListFragment Load Data Into Exists Adapter 1");
                                adapter.setItems(news);
                                adapter.setNewsItemClickedListener(NewsListFragment.this);
                                Log.i("Korea", "data change start:" + start + " end:" + end);
                                adapter.notifyItemRangeInserted(start, end - start);
                            }


                            // Reached on both the failure and success paths, after the adapter
                            // holds the new rows.
                            scrollListener.clear();
                            swipeRefreshLayout.setRefreshing(false);
                            NewsListFragment.this.result = null;
                            Log.i("Korea", "NewsListFragment Load Finished " + category);
                        }
                        catch (final Exception e) {
                            e.printStackTrace();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            Log.i("Korea", "NewsListFragment " + category + " Exception " + sw.toString());
                        }

                    }
                });
            }
        });

    }

    public void refreshAds() {
        try {
            // Scans every adapter position. For VIDEO_ADS rows it reloads the ad only when the
            // bound holder's class is exactly AdsViewHolder. If no load has run yet, adapter is
            // null and the empty catch makes this a no-op.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                NewsItem item = adapter.getItems().get(i);
                if (item.itemType == NewsItem.VIDEO_ADS) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder.getClass().equals(NewsListAdapter.AdsViewHolder.class)) {
                        ((NewsListAdapter.AdsViewHolder) viewHolder).loadAd();
                        isRefreshAds = false;
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    public void removeBanner() {
        try {
            // Uses the same scan as refreshAds but calls removeAd. Only VIDEO_ADS rows are
            // affected; plain ADS rows keep their ads.
            for(int i = 0; i < adapter.getItemCount(); i++) {
                NewsItem item = adapter.getItems().get(i);
                if(item.itemType == NewsItem.VIDEO_ADS) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if(viewHolder.getClass().equals(NewsListAdapter.AdsViewHolder.class)) {
                        Log.i("Korea", "NewsListFragment remove banner " + i);
                        ((NewsListAdapter.AdsViewHolder)viewHolder).removeAd();
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    public void clearMemory() {
        // Destroys the ads in bound ADS and VIDEO_ADS holders and clears the images in NEWS and
        // TREND_NEWS holders. Holders are null-checked because positions off screen have none.
        scrollListener = null;
        newsListFragmentListener = null;
        Log.i("Korea", "NewsListFragment " + category + " Clear Memory ");
        if(adapter != null) {
            try {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    NewsItem item = adapter.getItems().get(i);
                    if(item.itemType == NewsItem.ADS || item.itemType == NewsItem.VIDEO_ADS) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if(viewHolder != null && viewHolder.getClass().equals(NewsListAdapter.AdsViewHolder.class)) {
                            ((NewsListAdapter.AdsViewHolder)viewHolder).destroyAd();
                        }
                    }
                    else if(item.itemType == NewsItem.NEWS) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if(viewHolder != null && viewHolder.getClass().equals(NewsListAdapter.NewsViewHolder.class)) {
                            ((NewsListAdapter.NewsViewHolder) viewHolder).clearImage();
                        }
                    }
                    else if(item.itemType == NewsItem.TREND_NEWS) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if(viewHolder != null && viewHolder.getClass().equals(NewsListAdapter.TrendViewHolder.class)) {
                            ((NewsListAdapter.TrendViewHolder) viewHolder).clearImage();
                        }
                    }
                }
            }
            catch(Exception e) {
            }
        }
        // References are dropped only after the scan, which needs both the adapter and the
        // RecyclerView.
        adapter = null;
        recyclerView = null;
        mBroadcastReceiver = null;
        result = null;
    }
}
