/*
 * Shows one tab page of profiles for a category, fetched through KSDDataSource.loadProfiles and
 * filtered locally as the search text changes. A load starts from onResume when the page is
 * selected, and from setUserVisibleHint when the page becomes visible while resumed. It also
 * starts from setTabSelected when the page is selected and visible with no detail screen open, and
 * from pull to refresh. Results are applied on the UI thread only while the fragment is resumed; a
 * missing result shows an empty list and a network error. Tapping a row opens that profile through
 * MainActivity.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.Utils;
import com.dalsalor.model.KSDProfile;
import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView                recyclerView                = null;
    private String                      category                    = null;
    private EditText                    queryText                   = null;
    private ProfileListAdapter          adapter                     = null;
    /**
     * The full list from the last applied load, while the adapter may hold a filtered subset. It
     * is null until a load is applied, and typing does nothing while it is null.
     */
    private List<KSDProfile>            profileItems                = null;
    private SwipeRefreshLayout          swipeRefreshLayout          = null;
    /**
     * The last raw response map, read again on the UI thread to take out the profile list.
     */
    private Map<String, Object>         value                       = null;
    /**
     * Set by setSelected and setTabSelected; onResume reloads only when it is true.
     */
    private boolean                     isSelected                  = false;
    /**
     * Updated by setUserVisibleHint and cleared on pause, so setTabSelected reloads only a page
     * that has become visible since the last pause.
     */
    private boolean                     isVisible                   = false;
    private boolean                     isVisibleCalled             = false;
    private boolean                     isResumed                   = false;

    public ProfileTabFragment profileTab = null;
    public int  pageNo                  = -1;

    /**
     * Only records the flag; unlike setTabSelected, it never starts a load.
     */
    public void setSelected(boolean selected) {
        Log.i("Korea","ProfileListFragment setSelected " + selected);
        isSelected = selected;
    }

    public void setTabSelected(boolean selected) {

        Log.i("Korea","ProfileListFragment setTabSelected " + selected);
        isSelected = selected;

        // No reload happens while ProfileDetailFragment reports a detail screen as shown.
        if (selected == true && isVisible == true && ProfileDetailFragment.isShown == false){
            reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view           = inflater.inflate(R.layout.profilelist, container, false);
        recyclerView        = (RecyclerView) view.findViewById(R.id.list);

        swipeRefreshLayout  = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        queryText   = (EditText)view.findViewById(R.id.search_query);
        queryText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence queryString, int start, int before, int count) {

                if (profileItems == null)
                    return;


                // An empty query restores the full list.
                if (queryString.length() == 0) {

                    adapter.setItems(profileItems);

                } else {

                    ArrayList<KSDProfile> subItems  = new ArrayList<>();

                    for (KSDProfile t : profileItems) {

                        String orgTitle = t.title;

                        // The raw query is matched against the title as is and against a
                        // lower-cased copy. A lower-case query therefore ignores case, but a query
                        // with capitals must match exactly: "apink" matches the title "Apink"
                        // through the lower-cased copy, while "APINK" does not.
                        if ((orgTitle.contains(queryString) == true || orgTitle.toLowerCase().contains(queryString) == true)) {
                            subItems.add(t);
                        }
                    }

                    adapter.setItems(subItems);
                }

                // Each keystroke replaces the adapter's items, and setItems drops the cached
                // header positions, so headers are recomputed for the subset.
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Indexes the adapter's current list, so a tap on a filtered list opens the
                // profile shown in that row.
                KSDProfile item = adapter.getItems().get(position);

                MainActivity activity   = (MainActivity)getActivity();
                activity.navigateToProfile(item);
            }
        }));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before reload, because the UI step of a result is skipped unless isResumed is true.
        isResumed   = true;
        if (isSelected == true) {
            Log.i("Korea","ProfileListFragment onCreate reload");
            reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels pending requests on the shared data source. The flags are reset so the next
        // resume or visibility change decides afresh whether to load.
        KSDDataSource.sharedManager().clearTask();

        isResumed   = false;
        isVisible   = false;
        isVisibleCalled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public void setCategory(String category) {

        this.category = category;
    }

    private void reload() {

        // The spinner is null before the view is created and after clearMemory.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);

        KSDDataSource.sharedManager().loadProfiles(category, new KSDDataSource.onFinishListener() {

            @Override
            public void completed(String error, Map<String, Object> value) {

                Log.i("Korea","ProfileListFragment load profiles finished ");

                // Responses that arrive for a fragment that is no longer started are dropped.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) == false)
                    return;

                ProfileListFragment.this.value    = value;

                // A null map, or one without "PROFILES", is treated as a failure.
                if (value != null &&  value.containsKey("PROFILES") == true) {

                    if (ProfileListFragment.this.value.containsKey("PROFILES") == true) {

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // isResumed is checked again on the UI thread, since the fragment
                                // may pause between the callback and this run.
                                if (isResumed == true) {

                                    List<KSDProfile> value =  (List<KSDProfile>) ProfileListFragment.this.value.get("PROFILES");
                                    profileItems    = value;

                                    // Each load gets a new adapter, which also starts header
                                    // computation afresh.
                                    adapter = new ProfileListAdapter(getActivity(), value, category);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setHasFixedSize(false);

                                    if (swipeRefreshLayout != null)
                                        swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });

                    }

                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (isResumed == true) {

                                // The empty list is also stored as profileItems, so typing
                                // afterwards filters an empty list instead of being ignored.
                                List<KSDProfile> items    = new ArrayList<>();
                                profileItems    = items;

                                adapter = new ProfileListAdapter(getActivity(), items, category);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(false);

                                if (swipeRefreshLayout != null)
                                    swipeRefreshLayout.setRefreshing(false);
                                Utils.showNetworkError(getActivity());
                            }
                        }
                    });
                }



            }
        });
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        Log.i("Korea","ProfileListFragment setUserVisibleHint " + this.category +" isVisible:" + visible + " isResumed:" + isResumed);

        if (visible == true  && isResumed == true) {

            // The old adapter and list are dropped before reloading, so rows from an earlier load
            // are not shown while the new one runs.
            adapter = null;
            // Typing waits for the reload, as before the first load.
            profileItems = null;
            if (recyclerView != null)
                recyclerView.setAdapter(null);

            Log.i("Korea","ProfileListFragment setUserVisibleHint reload");

            reload();
            isVisibleCalled = true;
        }

        isVisible   = visible;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("Korea","NewsListFragment onDestroy " + category);

        clearMemory();
        profileTab = null;
    }

    /**
     * Releases the view and data references held by the fragment; it is called from onDestroy.
     */
    public void clearMemory() {

        adapter                     = null;
        recyclerView                = null;
        queryText                   = null;
        profileItems                = null;
        swipeRefreshLayout          = null;
        value                       = null;
    }

}
