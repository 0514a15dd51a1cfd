package com.dalsalor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the category tabs; the tab fragments reach the androidx pager through it.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
