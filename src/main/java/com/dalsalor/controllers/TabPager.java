/*
 * Supplies the category pages to the pager. Every page is built in the constructor and held
 * through a weak reference, and getItem returns the held page or, if it was collected, a fresh one
 * put in the same slot. setTabCategories must be called before the first getItem, because each
 * call reads the page's category key from that list.
 */
package com.dalsalor.controllers;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabPager extends FragmentStatePagerAdapter
{
    /**
     * Fixed at construction; the list below holds this many slots.
     */
    private int mNumOfTabs=0;
    private List<Object> tabCategories = null;
    private ArrayList<WeakReference<NewsListFragment>> fragments = new ArrayList<WeakReference<NewsListFragment>>();
    private WeakReference<TabFragment> parent = null;
    private NewsListFragment.NewsListFragmentListener listener = null;
    public  TabPager(FragmentManager fm, int numOfTabs, TabFragment parent, NewsListFragment.NewsListFragmentListener listener)
    {
        super(fm);
        this.mNumOfTabs = numOfTabs;

        // All pages are created up front with the listener. Pages recreated later in getItem get
        // the same listener.
        for(int i=0; i<mNumOfTabs; i++) {
            NewsListFragment fragment = new NewsListFragment(listener);
            fragment.tabFragment = parent;
            fragment.pageNo = i;
            fragments.add(new WeakReference<NewsListFragment>(fragment));
        }
        this.parent = new WeakReference<TabFragment>(parent);
        this.listener = listener;
    }
    @Override
    public Fragment getItem(int position) {
        // Needs tabCategories set with at least position + 1 entries; the key at index 0 is
        // written onto the page on every call.
        String[] category = (String[])tabCategories.get(position);

        NewsListFragment nlf = null;
        Log.i("Korea", "TabPager Get Item At Position "+position);
        WeakReference<NewsListFragment> reference = fragments.get(position);
        if(reference.get() == null) {
            Log.i("Korea", "TabPager Get Item, Old NewsListFragment is null");
            nlf = new NewsListFragment(listener);
            // Unlike the constructor, this takes the parent from the weak link, so it can be null
            // if the parent was collected; setParent renews the link.
            nlf.tabFragment = parent.get();
            nlf.pageNo = position;
            fragments.set(position, new WeakReference<NewsListFragment>(nlf));
        }
        else {
            nlf = reference.get();
        }
        nlf.category = category[0];
        return nlf;
    }

    @Override
    public int getCount()
    {
        return mNumOfTabs;
    }

    public int getActualCount()
    {
        // The list grows only in the constructor, and set replaces entries in place, so this
        // equals getCount.
        return fragments.size();
    }

    public void setTabCategories(List<Object> tabCategories)
    {
        this.tabCategories = tabCategories;
    }
    public int getFragmentPage(NewsListFragment fragment)
    {
        // The list holds weak references, so compare the referenced fragments
        for(int i=0; i<fragments.size(); i++)
        {
            if(fragments.get(i).get() == fragment) return i;
        }
        // Returns -1 when the fragment is not held, including after its reference has been
        // cleared.
        return -1;
    }
    public void setParent(TabFragment parent)
    {
        this.parent = new WeakReference<TabFragment>(parent);
    }
}
