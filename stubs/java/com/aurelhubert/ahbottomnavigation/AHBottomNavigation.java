// Stand-in for the AHBottomNavigation library's bar (only versions built on the old support
// library are served, and that library is not): a row of item views, icon above title. A tap
// calls onTabSelected(position, wasSelected) and marks the current item in the accent colour,
// the others in the inactive colour.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AHBottomNavigation extends LinearLayout {
    public enum TitleState { ALWAYS_SHOW }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private OnTabSelectedListener listener;
    private int currentItem = 0;
    private int accentColor = 0xFF00B0FF;
    private int inactiveColor = 0xFF747474;
    private boolean forceTint = false;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItems(List<AHBottomNavigationItem> items) {
        for (AHBottomNavigationItem item : items) {
            final int position = getChildCount();
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(12);
            view.setText(item.titleRes);
            view.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getDrawable(item.drawableRes).mutate(), null, null);
            view.setOnClickListener(v -> select(position));
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    private void select(int position) {
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        if (listener != null) listener.onTabSelected(position, wasSelected);
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            int color = i == currentItem ? accentColor : inactiveColor;
            view.setTextColor(color);
            Drawable icon = view.getCompoundDrawables()[1];
            if (forceTint && icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setAccentColor(int color) { accentColor = color; refresh(); }

    public void setInactiveColor(int color) { inactiveColor = color; refresh(); }

    /**
     * Empty in this stub, so nothing changes. In the library this sets the background colour of
     * notification badges.
     */
    public void setNotificationBackgroundColor(int color) { }

    public void setForceTint(boolean forceTint) { this.forceTint = forceTint; refresh(); }

    /**
     * Ignored here, where every title is always shown. In the library the title state chooses when
     * item titles appear.
     */
    public void setTitleState(TitleState titleState) { }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) { this.listener = listener; }
}
