/*
 * Shows one pager page per profile category from KSDDataSource, with a matching tab for each, and
 * keeps the tab strip and the pager pointing at the same position. Each page is a
 * ProfileListFragment created by ProfileTabPager. This fragment tells every page whether it is the
 * active one. A page counts as active only when its index equals currentPosition and this fragment
 * is itself the selected tab. setTabSelected may run before onCreateView; with no adapter yet it
 * only stores the flag, which onCreateView applies later.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.dalsalor.R;
import com.dalsalor.util.KSDDataSource;
import com.dalsalor.view.ViewPager;

import java.util.List;

public class ProfileTabFragment extends Fragment {
    private ViewPager viewPager = null;
    public TabLayout tabLayout = null;
    /**
     * Whether this fragment is the shown tab of its host; combined with currentPosition to decide
     * which page, if any, counts as selected.
     */
    private boolean isTabSelected = false;
    private ProfileTabPager adapter = null;
    /**
     * Index of the page last chosen by a tab tap or a swipe; as a field it outlives a re-created
     * view and feeds the selection loop in onCreateView.
     */
    private int currentPosition = 0;

    public void setTabSelected(boolean selected) {
        isTabSelected = selected;
        if(adapter != null) {
            // At most one page gets true, and only when selected is true; e.g. currentPosition 2
            // with selected true marks page 2 alone, while selected false clears every page.
            for(int i = 0; i < adapter.getCount(); i++) {
                ((ProfileListFragment)adapter.getItem(i)).setSelected((currentPosition == i) && selected);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View scrollView = inflater
                .inflate(R.layout.category_profile, container, false);
        // Set up tab layout.
        tabLayout = (TabLayout) scrollView.findViewById(R.id.profile_tab_layout);

        List<KSDDataSource.ProfileCategory> categories = KSDDataSource.sharedManager().subProfileCategories();
        for(KSDDataSource.ProfileCategory category : categories) {
            tabLayout.addTab(tabLayout.newTab().setText(category.profileName));
        }

        viewPager = (ViewPager) scrollView.findViewById(R.id.profile_pager);
        // The page count is the number of tabs just added, which equals categories.size().
        // Kept when the view is made again: its pages are the ones the fragment manager
        // re-attaches.
        if (adapter == null) {
            adapter =
                    new ProfileTabPager(getFragmentManager(), tabLayout.getTabCount());

            adapter.setProfileCategories(this, categories);
        }

        // Reapplies the stored flag and position to every page, so a setTabSelected call made
        // before this view existed takes effect now.
        for(int i = 0; i < adapter.getCount(); i++) {
            ((ProfileListFragment)adapter.getItem(i)).setSelected((currentPosition == i) && isTabSelected);
        }

        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // Set listeners.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPosition = tab.getPosition();
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((ProfileListFragment) adapter.getItem(i)).setSelected((currentPosition == i));
                }
                // Tab taps move the pager; swipes come back through onPageSelected below.
                viewPager.setCurrentItem(currentPosition);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes drive the tab strip; getTabAt needs a tab for each page, which holds
                // because the adapter's count was taken from the tab count.
                tabLayout.getTabAt(position).select();

                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the pager, so onCreateView must have run first; before that viewPager is null.
     */
    public int currentItem() { return viewPager.getCurrentItem(); }
}
