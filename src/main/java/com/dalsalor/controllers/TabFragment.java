/*
 * Shows news categories as a tab strip over a swipeable pager, with one list page per category
 * from the shared data source. The strip and pager are built once and kept in step by two
 * listeners: picking a tab moves the pager, and swiping selects the tab. Either way, only the page
 * at currentPosition is flagged as selected. Pause, hide, resume and back calls are passed on to
 * the pages through the adapter, and pages report back through didNewsListFragmentResumed so that
 * ads refresh only on the page in view.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.dalsalor.R;
import com.dalsalor.util.KSDDataSource;
import com.dalsalor.view.ViewPager;

import java.util.List;

public class TabFragment extends Fragment implements NewsListFragment.NewsListFragmentListener
{
    /**
     * Pager adapter that owns the category pages. It is null until the first onCreateView, so the
     * methods that use it expect the view to exist.
     */
    private TabPager adapter = null;
    private ViewPager viewPager = null;
    public TabLayout tabLayout = null;
    /**
     * Index of the page flagged as selected; it starts at 0 to match the pager's first item.
     */
    private int currentPosition = 0;
    /**
     * Whether this whole tab is in front. It limits which page may be flagged selected, and
     * whether onResume and backStack act.
     */
    private boolean isTabSelected = false;

    public void setTabSelected(boolean isTabSelected)
    {
        Log.i("Korea", "TabFragment setTabSelected " + isTabSelected);
        this.isTabSelected = isTabSelected;
        if (adapter != null) {
            // At most one page ends up selected: with currentPosition 2 and the tab in front, page
            // 2 gets true and the rest false; with the tab in the back, every page gets false.
            for(int i=0; i<adapter.getCount(); i++)
            {
                ((NewsListFragment)adapter.getItem(i)).setSelected(currentPosition == i && isTabSelected);
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("Korea", "TabFragment onCreateView ");

        View view;

        view = inflater.inflate(R.layout.category_tab, container, false);

        // The tabs, pager and listeners are built only while both fields are still null, so this
        // setup runs once per fragment instance.
        if(tabLayout == null && adapter == null ) {
            tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
            List<Object> categories = KSDDataSource.sharedManager().subCategories();

            Log.i("Korea", "TabFragment onCreateView " + adapter);
            // Each category is a string array with its key at index 0 and its label at index 1;
            // the "Buzz" key gets an icon tab, and any other key gets a text tab with the label.
            for (String[] category : (List<String[]>) (List<?>) categories) {
                if (category[0].equals("Buzz"))
                    tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_whatshot_white_24dp));
                else
                    tabLayout.addTab(tabLayout.newTab().setText(category[1]));
            }

            viewPager = (ViewPager) view.findViewById(R.id.pager);


            if (adapter == null) {
                // The pager gets one page per tab added above, so tab positions and page positions
                // line up.
                adapter = new TabPager(getFragmentManager(), tabLayout.getTabCount(), this, this);
                adapter.setTabCategories(categories);
            } else {
                adapter.setTabCategories(categories);
                adapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(adapter);
            for(int i=0; i<adapter.getCount(); i++)
            {
                ((NewsListFragment)adapter.getItem(i)).setSelected(currentPosition == i && isTabSelected);
            }

            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(0);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    // Tapping a tab flags only its page, without checking isTabSelected, and then
                    // moves the pager there.
                    currentPosition = tab.getPosition();
                    Log.i("Korea", "TabFragment onTabSelected " + currentPosition);
                    for(int i=0; i<adapter.getCount(); i++)
                    {
                        ((NewsListFragment)adapter.getItem(i)).setSelected(currentPosition == i);
                    }
                    viewPager.setCurrentItem(currentPosition);
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                // Starts at 0 because the pager opens on item 0.
                int previousPosition = 0;

                @Override
                public void onPageSelected(int position)
                {

                    Log.i("Korea", "TabFragment onPageSelected " + position + " previous:"+previousPosition);
                    if(previousPosition != position)
                    {
                        // The page being left drops its banner; any failure there is swallowed so
                        // the switch still goes through.
                        try {
                            ((NewsListFragment) adapter.getItem(previousPosition)).removeBanner();
                        }
                        catch(Exception ex){}
                        previousPosition = position;
                    }

                    currentPosition = position;
                    for(int i=0; i<adapter.getCount(); i++)
                    {
                        ((NewsListFragment)adapter.getItem(i)).setSelected(currentPosition == i);
                    }

                    // Keeps the strip in step when the user swipes rather than taps.
                    tabLayout.getTabAt(position).select();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageScrollStateChanged(int scrollState)
                {

                }
            });
        }
        return view;
    }


    public int currentItem()
    {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("Korea", "TabFragment onResume isSelected "+isTabSelected);
        if(adapter != null) {
            // Renews the adapter's weak link to this fragment, which pages recreated by the
            // adapter pick up.
            adapter.setParent(this);
            Log.i("Korea", "TabFragment onResume Actual Count "+adapter.getActualCount());
        }

        if(!DetailNewsFragment.isShown && isTabSelected) {
            NewsListFragment fragment = (NewsListFragment) adapter.getItem(viewPager.getCurrentItem());
            Log.i("Korea", "TabFragment Set NewsListFragment isSelected "+fragment.getCategory());
            // Sets the field directly, flagging the current page without calling its setSelected.
            fragment.isSelected = true;
        }
    }
    public void backStack()
    {
        if(!DetailNewsFragment.isShown && isTabSelected)
        {
            NewsListFragment fragment = (NewsListFragment)adapter.getItem(viewPager.getCurrentItem());
            // Reloads the visible page from scratch only when it holds no data, and only while
            // this tab is in front and no detail screen is shown.
            if(!fragment.hasData()) {

                fragment.reload(true);
            }
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();

        Log.i("Korea", "Tab Fragment on Pause");
        // Every page is told to pause, not just the visible one.
        for(int i=0; i<adapter.getCount(); i++)
        {
            ((NewsListFragment)adapter.getItem(i)).onPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        ((NewsListFragment)adapter.getItem(viewPager.getCurrentItem())).onHiddenChanged(hidden);

    }

    @Override
    public void didNewsListFragmentResumed(NewsListFragment fragment) {
        // Ads refresh only when the resumed page is the one in view; a page the adapter no longer
        // holds gets -1 and never matches.
        int currentPage = viewPager.getCurrentItem();
        int fragmentPage = adapter.getFragmentPage(fragment);
        if(fragmentPage == currentPage) {
            fragment.refreshAds();
        }
    }
}
