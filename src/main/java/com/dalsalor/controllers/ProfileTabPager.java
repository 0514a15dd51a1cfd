/*
 * Supplies the pages of the profile tabs. setProfileCategories builds one ProfileListFragment per
 * category, in list order. getItem hands those same instances back by index rather than creating
 * new ones. The page count is fixed at construction, so setProfileCategories must run before the
 * pager asks for items, and the count must not exceed the number of categories.
 */
package com.dalsalor.controllers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;

public class ProfileTabPager extends FragmentPagerAdapter {

    private int mNumOfTabs = 0;
    private List<KSDDataSource.ProfileCategory> profileCategories = null;
    private List<ProfileListFragment> fragments = new ArrayList<ProfileListFragment>();

    public ProfileTabPager(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for any position at or past the number of fragments
        // added.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public void setProfileCategories(ProfileTabFragment parentFragment, List<KSDDataSource.ProfileCategory> categories) {
        profileCategories = categories;

        for(int i = 0; i < profileCategories.size(); i++) {
            KSDDataSource.ProfileCategory cat = profileCategories.get(i);

            ProfileListFragment f = new ProfileListFragment();
            f.setCategory(cat.profileKey);
            // Each page gets a back reference to the hosting tab fragment and its own index, which
            // equals its place in the list.
            f.profileTab = parentFragment;
            f.pageNo = i;

            fragments.add(f);
        }
    }
}
