package com.dalsalor.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RVPagerSnapFancyDecorator extends RecyclerView.ItemDecoration {

    private int mInterItemsGap = 0;
    private int mNetOneSidedGap = 0;

    /**
     * Integer division truncates, and the result can be negative. Example: screenWidth 1080, item
     * 800, 0.10 gives mInterItemsGap (1080-800)/2 = 140. mNetOneSidedGap is then 140/2 - (int)(80
     * + 0.5) = 70 - 80 = -10.
     */
    public RVPagerSnapFancyDecorator(final int screenWidth,
                                     final int viewHolderItemWidth,
                                     final double sidePagePercentToShow) {
        // total screen gap area is screen width minus the single item width to be shown on screen
        // at a time; then divide the above result by 2 to get the gap area for each side
        mInterItemsGap = (screenWidth - viewHolderItemWidth) / 2;
        // div 2 -> gap for one side
        // sidePagePercentToShow -> percent (from 0.00 to 1.00) of the viewHolderItemWidth that
        // will be shown on devices screen (and should be exposed to the user as 'you have more pages)
        mNetOneSidedGap = (mInterItemsGap / 2) - (int) ((viewHolderItemWidth * sidePagePercentToShow) + 0.5);
    }

    public RVPagerSnapFancyDecorator(final Context context,
                                     final int viewHolderItemWidth,
                                     final double sidePagePercentToShow) {
        // Uses the full display width in pixels, not the RecyclerView's own width.
        this(context.getResources().getDisplayMetrics().widthPixels,
                viewHolderItemWidth, sidePagePercentToShow);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With a null parent, outRect is left as passed in.
        if(parent == null) return;

        // Returns NO_POSITION (-1) for a view that is no longer bound to an adapter position.
        int pos = parent.getChildAdapterPosition(view);

        // The first and last items take the full side gap, so they can be centred; the others
        // take the net gap, which leaves part of each neighbour in view.
        outRect.set(isFirstItem(pos) ? mInterItemsGap : mNetOneSidedGap, 0,
                isLastItem(pos, parent) ? mInterItemsGap : mNetOneSidedGap, 0);
    }

    /**
     * Requires an adapter to be attached to parent.
     */
    private boolean isLastItem(final int position, RecyclerView parent) {
        return position == (parent.getAdapter().getItemCount() - 1);
    }

    private boolean isFirstItem(final int position) {
        return position == 0;
    }
}
