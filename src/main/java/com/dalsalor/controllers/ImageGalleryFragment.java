/*
 * Shows photos in a four-column grid and fetches them in pages from the shared KSDDataSource. A
 * clean reload starts from offset 0 on pull-to-refresh, or on resume while this tab is selected.
 * An appending reload is started by the scroll listener. reload is the only path to the data
 * source: the loading flag drops calls while a request is pending, clean decides whether results
 * replace or extend the adapter, and lastTotal is the offset sent with the next request. The
 * callback stores the result, checks the lifecycle, and then updates the views on the UI thread.
 * Tapping a cell passes that photo to MainActivity to zoom.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDPhoto;
import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageGalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ImageGalleryAdapter adapter = null;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Offset for the next request. A clean reload resets it to 0, and each applied page adds its
     * size. After a first page of 30 photos it is 30, so the next request starts at 30.
     */
    private int lastTotal = 0;

    private EndlessRecyclerOnScrollListener scrollListener = null;

    private boolean clean = true;
    private String identifier = null;
    private Map<String, Object> value = null;
    /**
     * Set when a request starts and cleared in its callback. Refresh, resume and scroll triggers
     * that arrive in between are dropped, not queued.
     */
    public boolean loading = false;
    /**
     * Written by MainFragment's handleFragmentVisible. onResume reloads only when this is true, so
     * a gallery that is not the chosen tab does not fetch.
     */
    private boolean isTabSelected = false;
    private boolean isResumed = false;

    public ImageGalleryFragment() {

    }

    public void setTabSelected(boolean tabSelected) {
        isTabSelected  = tabSelected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isResumed = true;
        View v = inflater.inflate(R.layout.imagelist, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // When the listener calls onLoadMore, the next page is fetched as a non-clean reload and
        // appended to the current items.
        scrollListener = new EndlessRecyclerOnScrollListener(24) {
            @Override
            public void onLoadMore() {
                reload(false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Relies on a clean reload having created the adapter. position indexes the
                // adapter's current list, which already includes all appended pages.
                KSDPhoto photo = adapter.getItems().get(position);
                ((MainActivity)getActivity()).navigateFullImageZoom(photo);
            }
        }));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Detaching and re-adding the listener and then calling its clear resets it together with
        // the clean reload that follows.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.clear();
        reload(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (isTabSelected) {
            reload(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        KSDDataSource.sharedManager().clearTask();
    }

    /**
     * With clean true the offset goes back to 0 and the refresh spinner shows. With false the
     * request starts at lastTotal and its photos are appended. A call made while a request is
     * pending returns at once, and its clean argument is lost.
     */
    public void reload(boolean clean) {
        if (loading) {
            return;
        }
        loading = true;
        this.clean = clean;
        if (clean) {
            this.lastTotal = 0;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        KSDDataSource.sharedManager().loadPhoto("all", lastTotal, new KSDDataSource.onFinishListener() {
            @Override
            public void completed(String identifier, Map<String, Object> value) {
                ImageGalleryFragment.this.identifier = identifier;
                ImageGalleryFragment.this.value = value;
                // Cleared before the checks below, so a result that arrives while the fragment is
                // stopped still lets the next reload run.
                ImageGalleryFragment.this.loading = false;

                // Below STARTED the result is kept but not shown. The next resume with the tab
                // selected fetches again from offset 0.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                if (ImageGalleryFragment.this.value == null) {
                    return;
                }

                // The views are changed only on the UI thread. isResumed is checked again inside
                // the runnable because the fragment may pause after posting and before it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed) {
                            return;
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        if (ImageGalleryFragment.this.value.containsKey("PHOTO")) {
                            final List<KSDPhoto> items = (List<KSDPhoto>) ImageGalleryFragment.this.value.get("PHOTO");
                            // A clean load wraps the returned list in a new adapter. An append
                            // builds a new list of the old photos followed by the new ones, then
                            // redraws the whole grid.
                            if (ImageGalleryFragment.this.clean) {
                                adapter = new ImageGalleryAdapter(getActivity(), items);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(true);
                            } else {
                                List<KSDPhoto> newItems = new ArrayList<KSDPhoto>();
                                newItems.addAll(adapter.getItems());
                                newItems.addAll(items);
                                adapter.setItems(newItems);
                                adapter.notifyDataSetChanged();
                            }
                            // Counts only the photos received, so an empty page leaves the offset
                            // where it was. A result without a PHOTO key changes neither the
                            // offset nor the grid.
                            lastTotal += items.size();
                            scrollListener.clear();
                        }
                    }
                });

            }
        });
    }
}
