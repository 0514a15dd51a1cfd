/*
 * Shows a paged list of music video rows with pull-to-refresh. onResume and onRefresh call
 * reload(true) to rebuild the list from offset zero, and the endless scroll listener calls
 * reload(false) to append the next page. The loading flag lets only one request run at a time.
 * Each completed load turns the returned TREND and LIST entries into NewsItem rows, places ad rows
 * among them and hands them to NewsListAdapter. Tapping a content row opens its detail page
 * through MainActivity, and when the fragment is shown again afterwards its ad banners are
 * requested anew.
 */
package com.dalsalor.controllers;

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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onActivityCreated, then dismissed and nulled by the first load callback that
     * arrives, so it covers only the initial load.
     */
    public KProgressHUD hud = null;
    private NewsListAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Number of LIST items received since the last fresh load, passed to loadUrl so the next page
     * follows them. Header and ad rows are not counted, and it is reset to 0 on cleanup.
     */
    private int lastTotal = 0;
    /**
     * Number of ad rows inserted since the last fresh load. While it is 0, the first LIST item of
     * a load is followed by a video ad in place of the every-fifth-item rule.
     */
    private int totalAds = 0;
    /**
     * Set when a tap opens a detail page and cleared by onHiddenChanged once the list is shown
     * again, so ads refresh only after such a visit.
     */
    private boolean isNavigatedToDetailPage = false;

    /**
     * Hold the id and map from the latest callback; the row-building Runnable reads the map
     * through this field, not through the callback parameter.
     */
    private String identifier = null;
    private Map<String, Object> result = null;
    /**
     * True while a request is out, and reload returns at once while it is set. Each callback
     * clears it, and so do onResume and onPause.
     */
    private boolean loading = false;

    /**
     * Kept in a field so that onRefresh can re-add and clear this same listener.
     */
    private EndlessRecyclerOnScrollListener scrollListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.newslist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // This manager serves only until the first fresh load, which installs a new one.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Reaching the end of the list asks for the next page, which is appended to the current
        // rows.
        scrollListener = new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                MusicListFragment.this.reload(false);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("Korea", "Item Clicked " + view + " " + position);

                // Header and ad rows carry a null item, so taps on them do nothing.
                List<NewsItem> items = adapter.getItems();
                if (items.get(position).item == null) {
                    return;
                }

                // extractNewsId returns null when the item URL yields no id, and such taps do
                // nothing.
                String newsId = KSDDataSource.extractNewsId(items.get(position).item.url);
                Log.i("Korea", "News Id " + items.get(position).item.url + " " + newsId);

                if (newsId == null) {
                    return;
                }

                ((MainActivity)getActivity()).navigateToDetails(newsId, null, null, true);
                // Recorded after navigating so that onHiddenChanged knows to reload the ad banners
                // on return.
                MusicListFragment.this.isNavigatedToDetailPage = true;
            }
        }));
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The swipe spinner and a non-cancellable HUD are both shown before onResume's first load.
        // The callback dismisses the HUD, and the UI step stops the spinner.
        swipeRefreshLayout.setRefreshing(true);
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so that a request still pending from before a pause cannot make this fresh
        // load return early.
        loading = false;
        reload(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        loading = false;
        Log.i("Pause", "Music List Fragment on Pause");
        // The adapter is dropped on pause, and onResume rebuilds it through reload(true).
        adapter = null;
        recyclerView.setAdapter(null);
    }

    @Override
    public void onRefresh() {
        // clearOnScrollListeners removes every scroll listener. The endless listener is then put
        // back and cleared before the list is rebuilt from offset 0.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.clear();
        reload(true);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("Korea", "MusicListFragment onHiddenChanged: " + hidden);
        // Acts only when the fragment becomes visible again after a tap opened a detail page.
        if (!hidden) {
            if (isNavigatedToDetailPage) {
                refreshAds();
                isNavigatedToDetailPage = false;
            }
        }
    }


    /**
     * Walks every row and requests a new banner through loadAd for each ad row whose bound holder
     * is exactly of class AdsViewHolder. Any exception ends the walk without reaching the caller.
     */
    public void refreshAds() {
        try {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                NewsItem item = adapter.getItems().get(i);
                if (item.itemType == NewsItem.ADS || item.itemType == NewsItem.VIDEO_ADS) {
                    Log.i("Korea", "adapter.notifyItemChanged()");
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    // A row scrolled out of view has no holder; the rows after it still load.
                    if (holder == null) continue;
                    Log.i("Korea", "class of viewholder: " + holder.getClass().toString());
                    if (holder.getClass().equals(NewsListAdapter.AdsViewHolder.class)) {
                        Log.i("Korea", "NewsListAdapter.AdsViewHolder found. load the banner.");
                        NewsListAdapter.AdsViewHolder h = (NewsListAdapter.AdsViewHolder) holder;
                        h.loadAd();
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * With cleanup true, the list is rebuilt from offset 0 with a new adapter. With false, the
     * next page is appended to the current adapter's rows.
     */
    private void reload(boolean cleanup) {
        // A call made while a request is out is dropped, not queued.
        if (loading) return;
        loading = true;

        // The callback uses this call's own cleanup value, so a page request still pending from
        // before a pause is not taken for the fresh load that follows.
        if (cleanup) {
            lastTotal = 0;
            totalAds = 0;
        }

        // Asks for the MUSIC_VIDEO category, starting after the lastTotal items already received.
        KSDDataSource.sharedManager().loadUrl("MUSIC_VIDEO", "All", lastTotal, new KSDDataSource.onFinishListener() {
            @Override
            public void completed(String id, Map<String, Object> result) {
                MusicListFragment.this.identifier = id;
                MusicListFragment.this.result = result;
                loading = false;

                // Done before the lifecycle check, so a callback that arrives after the fragment
                // stopped still takes the HUD down.
                if (hud != null) {
                    hud.dismiss();
                    hud = null;
                }
                // Results that arrive while the fragment is not at least STARTED are discarded.
                // loading is already cleared, and onResume loads afresh.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                // Rows and views are only touched on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Rows are built in this order: the trend block on a fresh load, then
                            // the existing rows on a page load, then a header and the LIST items
                            // with ads between them.
                            List<NewsItem> rowItem = new ArrayList<NewsItem>();
                            List<KSDStandardItem> items = null;

                            // Trend items are only added on a fresh load
                            if (cleanup && MusicListFragment.this.result.containsKey("TREND")) { // skip for more button.
                                NewsItem header = new NewsItem();
                                {
                                    header.itemType = NewsItem.TREND_HEADER;
                                    header.item = null;
                                    rowItem.add(header);
                                }

                                items = (List<KSDStandardItem>) MusicListFragment.this.result.get("TREND");
                                for (int i = 0; i < items.size(); i++) {
                                    NewsItem item = new NewsItem();
                                    item.itemType = NewsItem.TREND_NEWS;
                                    item.item = items.get(i);
                                    rowItem.add(item);
                                }

                                // Trend Ads.
                                {
                                    // This ad after the trend items makes totalAds 1, so the LIST
                                    // rule below then skips its first-item video ad.
                                    NewsItem item = new NewsItem();
                                    item.itemType = NewsItem.VIDEO_ADS;
                                    item.item = null;
                                    rowItem.add(item);
                                    MusicListFragment.this.totalAds ++;
                                }
                            }

                            if (!cleanup) { // skip for more button
                                // The previous rows are copied first, so each page, with its own
                                // HEADER row, is appended after them.
                                rowItem.addAll(adapter.getItems());
                            }
                            if (MusicListFragment.this.result.containsKey("LIST")) {
                                NewsItem header = new NewsItem();
                                {
                                    header.itemType = NewsItem.HEADER;
                                    header.item = null;
                                    rowItem.add(header);
                                }

                                items = (List<KSDStandardItem>) MusicListFragment.this.result.get("LIST");
                                // Worked example for a fresh load without TREND: totalAds is 0, so
                                // item 0 is followed by a video ad and offset becomes 1. (i - 1) %
                                // 5 == 4 then puts plain ads after items 5, 10 and 15
                                // (zero-based). When totalAds is already above 0, offset stays 0
                                // and ads follow items 4, 9 and 14. The count restarts at i = 0 on
                                // each page, so a page of fewer than 5 items gets no ads.
                                int offset = 0;
                                for (int i = 0; i < items.size(); i++) {
                                    NewsItem item = new NewsItem();
                                    item.itemType = NewsItem.NEWS;
                                    item.item = items.get(i);
                                    rowItem.add(item);

                                    if (MusicListFragment.this.totalAds == 0 && i == 0) {
                                        NewsItem adsItem = new NewsItem();
                                        adsItem.itemType = NewsItem.VIDEO_ADS;
                                        rowItem.add(adsItem); // for video ad image banner
                                        MusicListFragment.this.totalAds ++;
                                        offset = 1;
                                    } else if ((i - offset) % 5 == 4) {
                                        NewsItem adsItem = new NewsItem();
                                        adsItem.itemType = NewsItem.ADS;
                                        rowItem.add(adsItem);
                                        MusicListFragment.this.totalAds ++;
                                    }
                                }
                                // Only LIST items advance the offset; header and ad rows do not.
                                lastTotal += items.size();
                            }

                            if (cleanup) {
                                // A fresh adapter and layout manager are used so the list restarts
                                // at the top.
                                adapter = new NewsListAdapter(getActivity(), rowItem);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(false);
                            } else {
                                // The combined list replaces the adapter's rows, and the whole
                                // list is rebound.
                                adapter.setItems(rowItem);
                                adapter.notifyDataSetChanged();
                            }
                            // A pull to refresh during a page load gets that page, so the spinner
                            // stops on both paths.
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        catch (Exception e) {
                            // A failure while building rows leaves the adapter's current rows in
                            // place.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }


}
