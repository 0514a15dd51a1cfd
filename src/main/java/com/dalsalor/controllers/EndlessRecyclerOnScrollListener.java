package com.dalsalor.controllers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Handle components scrolling effect
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position,
    // before loading more.
    private int visibleThreshold = 5;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    public EndlessRecyclerOnScrollListener() {
    }

    public EndlessRecyclerOnScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }


    /**
     * Call this when the list is replaced, so that a new list shorter than the old total still
     * counts as a finished load.
     */
    public void clear() {
        previousTotal = 0;
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();

        visibleItemCount = view.getChildCount();
        // GridLayoutManager extends LinearLayoutManager, so it takes this branch too. Any other
        // manager fails the cast below.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) view.getLayoutManager();
            totalItemCount = llm.getItemCount();
            firstVisibleItem = llm.findFirstVisibleItemPosition();
        } else {
            GridLayoutManager glm = (GridLayoutManager) view.getLayoutManager();
            totalItemCount = glm.getItemCount();
            firstVisibleItem = glm.findFirstVisibleItemPosition();
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading) {
            // A load counts as finished only when the item count grows. If a load adds nothing,
            // loading stays true and no further load fires.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();
            loading = true;
        }
    }

    // Defines the process for actually loading more data
    public abstract void onLoadMore();
}
