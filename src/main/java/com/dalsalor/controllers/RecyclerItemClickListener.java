/*
 * Turns single taps on RecyclerView rows into callbacks carrying the row view and its adapter
 * position, without consuming the touch stream. It watches events in onInterceptTouchEvent and
 * feeds each one to a GestureDetector whose single-tap-up handler returns true. The listener fires
 * only on the event where that detector reports a tap over a child. Optionally it also stops
 * ancestor views from intercepting drags.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private GestureDetector gestureDetector;
    private OnItemClickListener listener = null;
    /**
     * When true, every move event inside the list asks the parent chain not to intercept, so e.g.
     * an enclosing pager cannot take over a drag that started on the list.
     */
    private boolean disableParent = false;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.disableParent = false;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public RecyclerItemClickListener(Context context, boolean disableParentTouch, OnItemClickListener listener) {
        this.listener = listener;
        this.disableParent = disableParentTouch;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if(disableParent) {
            if(e.getAction() == MotionEvent.ACTION_MOVE) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The detector returns true only for the up event that ends a single tap, so scrolls and
        // long presses fire nothing; the position can be RecyclerView.NO_POSITION if the row has
        // no bound adapter position.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Never intercepts, so the RecyclerView keeps scrolling and its rows still get their own
        // touches.
        return false;
    }

    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
