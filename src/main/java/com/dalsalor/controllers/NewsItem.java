/*
 * One row of a news list: itemType selects the row's layout in NewsListAdapter, and item or items
 * carry its content.
 */
package com.dalsalor.controllers;

import com.dalsalor.model.KSDStandardItem;

import java.util.List;

public class NewsItem {
    /**
     * These values are used directly as RecyclerView view types, so they must differ.
     */
    public final static int ADS = 5;
    public final static int HEADER = 2;
    public final static int TREND_HEADER = 0;
    public final static int TREND_LIST = 6;
    public final static int NEWS = 3;
    public final static int TREND_NEWS = 1;
    public final static int VIDEO_ADS = 4;

    public String category;
    public int itemCount;
    public int itemType;
    public KSDStandardItem item;
    public List<KSDStandardItem> items;
}
