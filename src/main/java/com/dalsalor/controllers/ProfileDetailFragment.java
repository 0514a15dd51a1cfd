/*
 * Shows one profile's detail in a swipe-refreshable list and loads it page by page through
 * KSDDataSource.loadTag, keyed by the profile title. reload(true) starts again at offset zero, and
 * its result replaces tagItem and the adapter. reload(false) is fired by endless scrolling; it
 * asks from the current offset and appends the returned related items. Each request carries its
 * own ProfilesDetailFinishListener, which updates the shared fields in completed and then applies
 * them to the views in run on the UI thread, but only while the fragment is started and resumed.
 * The caller must set profile before the first resume, or reload pops back.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.Utils;
import com.dalsalor.model.KSDProfile;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.model.KSDTagItem;
import com.dalsalor.util.KSDDataSource;

import java.util.List;
import java.util.Map;

public class ProfileDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so every instance shares it. It is true from view creation until back navigation or
     * destruction, and ProfileListFragment reads it to skip reloading its list while a detail
     * screen is open.
     */
    public static boolean  isShown  = false;
    public KSDProfile profile   = null;

    private KSDTagItem              tagItem                 = null;
    private ProfileDetailAdapter    adapter                 = null;
    /**
     * Offset passed to loadTag for the next page. After each successful response it equals the
     * number of related items held.
     */
    private int                     tagOffset               = 0;
    private RecyclerView            recyclerView            = null;
    private Toolbar                 myToolbar               = null;
    /**
     * False until the first onResume after creation or after onStop; that is the only time
     * onResume triggers a full reload. run also drops results that arrive while it is false.
     */
    private Boolean                 hasResumed              = false;

    private SwipeRefreshLayout      swipeRefreshLayout      = null;
    private EndlessRecyclerOnScrollListener scrollListener  = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isShown = true;
        View view = inflater.inflate(R.layout.profiledetail, container, false);

        myToolbar = (Toolbar) view.findViewById(R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        myToolbar.setTitle("");

        myToolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before popping back, so the list screen can reload again at
                        // once.
                        isShown = false;
                        getActivity().onBackPressed();
                    }
                });


        swipeRefreshLayout  = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView    = (RecyclerView)view.findViewById(R.id.list);
        LinearLayoutManager layoutManager   = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Scrolling near the end fetches the next page without reset, so results are appended
        // rather than replacing tagItem.
        scrollListener  = new EndlessRecyclerOnScrollListener() {

            @Override
            public void onLoadMore() {
                Log.i("Korea","Profile Detals Load More");
                reload(false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Log.i("Korea","Item Clicked " +view + " " + position);

                List<ProfileDetailAdapter.ItemType> items = adapter.getItems();

                // Positions below items.size() are the adapter's leading rows. Their item type
                // picks which link of tagItem to open; a type with no matching link, or a null
                // link, does nothing.
                if (position < items.size()) {

                    ProfileDetailAdapter.ItemType itemType = items.get(position);

                    String urlLink = null;
                    if (itemType == ProfileDetailAdapter.ItemType.LINK_HOME)
                        urlLink =  tagItem.home;

                    if (itemType == ProfileDetailAdapter.ItemType.LINK_WIKI)
                        urlLink =  tagItem.wiki;

                    if (itemType == ProfileDetailAdapter.ItemType.LINK_FACEBOOK)
                        urlLink =  tagItem.facebook;

                    if (itemType == ProfileDetailAdapter.ItemType.LINK_INSTAGRAM)
                        urlLink =  tagItem.instagram;

                    if (itemType == ProfileDetailAdapter.ItemType.LINK_TWITTER)
                        urlLink =  tagItem.twitter;

                    if (itemType == ProfileDetailAdapter.ItemType.LINK_YOUTUBE)
                        urlLink =  tagItem.youtube;

                    if (itemType == ProfileDetailAdapter.ItemType.LINK_WEIBO)
                        urlLink =  tagItem.weibo;

                    if (urlLink != null) {
                        Log.i("Korea","Navigate to URL "  + urlLink);

                        MainActivity activity   = (MainActivity)getActivity();
                        activity.navigateFromProfileDetailsToWeb(urlLink);
                    }

                    return;
                }

                // Later positions map onto tagItem.related after removing the leading rows and
                // then position / 10. For example, with 8 leading rows, position 30 becomes 22,
                // then 22 / 10 = 2 is subtracted, giving related index 20.
                position    = position - items.size();

                int adIndex    = position/10;

                position       = position - adIndex;

                KSDStandardItem item = tagItem.related.get(position);

                // Only a URL from which a news id can be extracted opens a news page; any other is
                // ignored.
                String id = KSDDataSource.extractNewsId(item.url);

                Log.i("Korea","News Id " + item.url + " " + id);

                if (id == null)
                    return;

                MainActivity activity   = (MainActivity)getActivity();
                // The whole related list is passed along with the chosen item.
                activity.navigateFromProfileDetailsToNews(id, item, tagItem.related);
            }
        }));

        return view;
    }

    @Override
    public void onRefresh() {
        reload(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isAdded keeps a fragment that is no longer attached from starting a load.
        if (hasResumed == false && isAdded() == true) {
            reload(true);
        }

        hasResumed  = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        hasResumed  = false;
    }

    public void reload(boolean reset) {

        // Without a title there is nothing to query, so the screen is left instead.
        if (profile == null || profile.title == null) {
            getActivity().onBackPressed();
            return;
        }

        if (reset) {
            // A reset request starts at the first page and shows the refresh spinner, which run
            // hides once data arrives.
            tagOffset   = 0;
            swipeRefreshLayout.setRefreshing(true);
        }

        ProfilesDetailFinishListener callback = new ProfilesDetailFinishListener();
        // cleanup tells this request's callback whether to replace the loaded data or append to
        // it.
        callback.cleanup    = reset;

        KSDDataSource.sharedManager().loadTag(profile.title, tagOffset, callback);

        myToolbar.setTitle(profile.title);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * One instance per request. completed updates tagItem and tagOffset, then posts this object to
     * the UI thread, where run rebuilds or refreshes the list.
     */
    private class ProfilesDetailFinishListener implements KSDDataSource.onFinishListener, Runnable {

        public boolean cleanup  = false;

        @Override
        public void completed(String error, Map<String, Object> value) {

            // A response that arrives for a detached fragment is dropped.
            if (getActivity() == null)
                return;

            if (value != null && value.containsKey("TAGITEM")) {

                if (cleanup) {
                    tagItem = (KSDTagItem) value.get("TAGITEM");

                } else {

                    // For a follow-up page, the returned related items are appended to the list
                    // already held.
                    KSDTagItem adItem = (KSDTagItem) value.get("TAGITEM");

                    if (tagItem.related != null && adItem.related != null) {
                        tagItem.related.addAll(adItem.related);
                    }
                }

                // For example, a first page of 20 related items plus a second page of 20 leaves
                // tagOffset at 40 for the next request.
                tagOffset   = (tagItem.related != null)?tagItem.related.size() :0;
                getActivity().runOnUiThread(this);

            } else {
                // A null response, or one without "TAGITEM", clears the data; run then reports a
                // network error and leaves the screen.
                tagItem = null;
                getActivity().runOnUiThread(this);
            }
        }


        @Override
        public void run() {

            // Results that arrive after the fragment stopped, or before it resumed again, are not
            // shown.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) == false)
                return;

            if (hasResumed == false)
                return;

            if (tagItem == null) {

                adapter = new ProfileDetailAdapter(getActivity(), tagItem, ProfileDetailFragment.this);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(false);

                Utils.showNetworkError(getActivity());
                getActivity().onBackPressed();


            } else {

                // A reset gets a fresh adapter and layout manager. An appended page only refreshes
                // the existing adapter, so the layout manager and its scroll position are kept.
                if (cleanup) {

                    adapter = new ProfileDetailAdapter(getActivity(), tagItem, ProfileDetailFragment.this);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(false);

                } else {
                    adapter.setItems(tagItem);
                    adapter.notifyDataSetChanged();
                }

                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending requests on the shared data source are cancelled when the screen pauses.
        KSDDataSource.sharedManager().clearTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isShown = false;
        clearMemory();
    }


    /**
     * Drops the fragment's references to its data and views.
     */
    public void clearMemory() {

        profile             = null;
        tagItem             = null;
        adapter             = null;
        recyclerView        = null;
        myToolbar           = null;
    }
}
