/*
 * Shows a YouTube player above a pull-to-refresh list of videos, loaded one page at a time from
 * the shared data source. reload allows one request at a time, tracked by the loading flag and the
 * next-page token. Its callback either appends the page to the current rows or, on a reset, builds
 * a new adapter and cues the first video. The player is set up through the embedded player
 * fragment on resume and when shown, and released on pause and when hidden; tapping a row loads
 * that video into it. UI work from the callback runs on the main thread and is skipped while the
 * fragment is not resumed.
 */
package com.dalsalor.controllers;

import android.os.Build;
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

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.dalsalor.R;
import com.dalsalor.model.KSDYoutube;
import com.dalsalor.util.ConfigurationManager;
import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YoutubeListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, YouTubePlayer.OnInitializedListener
{
    /**
     * Null until initialization succeeds and again after release, so every use checks it first.
     */
    public YouTubePlayer player = null;
    public YoutubeListAdapter adapter = null;
    /**
     * Follows the player's full-screen state through the listener set in onInitializationSuccess.
     */
    public boolean youtubeIsFullScreen = false;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    // Metadata;
    private KSDYoutube firstItem = null;
    private int lastTotal = 0;
    private int totalAds = 0;
    private List<KSDYoutube> youtubeResult = null;
    /**
     * Token of the next page to fetch; null asks for the first page, and it becomes null when a
     * response has no next page.
     */
    private String nextPageToken = null;
    /**
     * Rows built in the load callback and handed to the main-thread task, which clears the field
     * after use.
     */
    private ArrayList<KSDYoutube> items = null;
    private boolean isNavigatedToDetailPage = false;
    private String identifier = null;
    private Map<String, Object> result = null;
    /**
     * Whether the pending load replaces the list instead of appending to it.
     */
    private boolean cleanup = false;
    /**
     * Keeps a single request in flight; reload returns early while this is set.
     */
    private boolean loading = false;
    private boolean isTabSelected = false;
    /**
     * True from onResume until onPause; it gates the first load and the main-thread updates.
     */
    private boolean hasResumed = false;

    private EndlessRecyclerOnScrollListener scrollListener;

    public void setTabSelected(boolean isTabSelected)
    {
        this.isTabSelected = isTabSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayoutManager layoutManager = null;
        Log.i("Korea", "YoutubeListFragment onCreateView");

        View view = inflater.inflate(R.layout.youtubelist, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener= new EndlessRecyclerOnScrollListener()
        {
            @Override
            public void onLoadMore()
            {
                // Scrolling near the end asks for the next page without resetting the list.
                reload(false);
            }
        });
        recyclerView.addOnItemTouchListener(
            new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
            {
                @Override public void onItemClick(View view, int position)
                {
                    Log.i("Korea", "Item Clicked " + view + " " + position);

                    List<KSDYoutube> items = adapter.getItems();

                    if (items == null) return;
                    // Positions past the end of the list and null entries are ignored, and nothing
                    // plays until the player exists.
                    if (position < items.size()) {
                        KSDYoutube item = items.get(position);
                        if (item != null) {
                            if (player != null) player.loadVideo(item.videoId);
                        }
                    }
                }
            })
        );
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        Log.i("Korea", "YoutubeListFragment onResume isTabSelected:"+isTabSelected);
        super.onResume();
        // Clears a flag left set by a request that never completed before the pause, which would
        // otherwise block every reload.
        loading = false;
        initPlayer();
        // onPause resets hasResumed, so each resume after a pause reloads from the first page when
        // this tab is selected.
        if (isTabSelected == true && hasResumed == false )
        {
            Log.i("Korea", "YoutubeListFragment onResume reload");
            reload(true);
        }
        hasResumed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hasResumed = false;
        KSDDataSource.sharedManager().clearTask();
        // Cleared together with the data source's clearTask, so the next resume can start a new
        // request.
        loading = false;
        Log.i("YoutubeListFragment", "YoutubeListFragment onPause "+player);
        // Pause and release are guarded separately, so a failure in pause does not skip release.
        // The released player is dropped, and onResume initializes a new one.
        if (player != null)
        {
            try {
                player.pause();
            }
            catch(Exception ex){}

        }
        if (player != null) {
            try {
                player.release();
            }
            catch(Exception ex){}
            player = null;
        }
    }

    @Override
    public void onRefresh()
    {
        Log.i("Korea", "Youtube List Fragment on Reflesh");
        // Removing every scroll listener and re-adding only the load-more one leaves exactly one
        // scroll listener before its state is cleared and the list reloads from the first page.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.clear();
        reload(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Log.i("Korea", "YoutubeListFragment onHiddenChanged: "+hidden);
        // Hiding releases the player and drops it even if release throws; showing again creates a
        // player only if none exists.
        if(hidden) {
            if (player != null) {
                try{
                    player.release();
                    Log.i("Korea", "release player");
                }
                catch(Exception ex) {}

            }
            player = null;
        }
        else
        {
            if(player == null) {
                initPlayer();
            }
        }
    }

    public void initPlayer()
    {
        YouTubePlayerSupportFragmentX youTubePlayerFragment = null;
        Log.i("Korea", "YoutubeListFragment initPlayer");
        // Above API level 16 the player fragment is looked up among this fragment's children;
        // otherwise it is looked up in the manager that holds this fragment.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            youTubePlayerFragment = (YouTubePlayerSupportFragmentX) getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
        }
        else
            youTubePlayerFragment = (YouTubePlayerSupportFragmentX)getFragmentManager().findFragmentById(R.id.youtube_fragment);

        String youtubeAPIKey = ConfigurationManager.sharedManager().getStringValue("YOUTUBE_API_KEY");

        // If no player fragment is found, nothing is initialized and player stays null; otherwise
        // the result arrives in onInitializationSuccess or onInitializationFailure.
        if (youTubePlayerFragment != null)
        {
            Log.i("Korea", "initialize player");
            youTubePlayerFragment.initialize(youtubeAPIKey, this);
        }
    }
    private synchronized void reload(boolean reset)
    {
        if(loading == true) return;
        loading = true;
        swipeRefreshLayout.setRefreshing(true);
        // A load also replaces the list when there is no adapter yet; for example, reload(false)
        // before any list exists still clears the token and builds a new list.
        this.cleanup = reset | (adapter == null);
        if(this.cleanup == true) {
            nextPageToken = null;

        }
        KSDDataSource.sharedManager().loadYoutube(nextPageToken, new KSDDataSource.onFinishListener()
        {
            @Override
            public void completed(String identifier, Map<String, Object> result)
            {
                loading = false;
                // loading is cleared first, so a callback dropped here for a stopped fragment
                // still leaves later reloads free to run.
                if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                {
                    return;
                }
                if(result.containsKey("YOUTUBE_NEXTPAGE")) {
                    nextPageToken = (String)result.get("YOUTUBE_NEXTPAGE");
                }
                else
                    nextPageToken = null;
                items = new ArrayList<KSDYoutube>();
                // Appending keeps the shown rows first: 20 rows on screen plus a page of 20 gives
                // 40.
                if(cleanup == false && adapter != null) {
                    items.addAll(adapter.getItems());
                }
                if(result.containsKey("YOUTUBE"))
                {
                    youtubeResult = (List<KSDYoutube>) result.get("YOUTUBE");
                    items.addAll(youtubeResult);
                    if(items.size() > 0) {
                        firstItem = items.get(0);
                    }
                    // The adapter and views are changed only on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // If the fragment was not resumed or already stopped, just ignore the task.
                            if (hasResumed == false) return;
                            if (cleanup == false && adapter != null) {
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Cueing here covers a player that became ready before the list
                                // arrived.
                                cueFirstItem();
                                adapter = new YoutubeListAdapter(getActivity(), items);
                                // A new layout manager is set with the new adapter, so the rebuilt
                                // list is laid out from its first row.
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(false);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            items = null;
                        }
                    });
                } else {
                    // A failed load brings no list: the spinner stops and the list stays.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            if (hasResumed == false) return;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }
    /**
     * Prepares the first video without playing it, and does nothing until both the player and a
     * first row exist.
     */
    private synchronized void cueFirstItem()
    {
        if (player != null && firstItem != null) {
            player.cueVideo(firstItem.videoId);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Youtube Callback Functions
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //
    // Error Occurred on Youtube Initialization;
    //
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
    {
        // Only logs; player stays null, so taps and cueing do nothing.
        Log.i("Korea", "YoutubeListFragment onInitializationFailure");
    }

    //
    // Youtube Initialized Properly
    //
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
    {
        Log.i("Korea", "YoutubeListFragment initialization success");
        // Keeps the player that row taps and cueFirstItem use.
        this.player = player;
        this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean fullScreen)
            {
                youtubeIsFullScreen = fullScreen;
            }
        });
        // Covers a list that arrived before the player was ready.
        cueFirstItem();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Banner Ads
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void refreshAds()
    {

    }
}
