/*
 * Hosts five bottom-navigation tabs (news, music videos, photos, star, settings) and swaps their
 * fragments in R.id.container. The news TabFragment is created and placed with replace in
 * onCreateView. The other four are created on their first selection and added, and afterwards they
 * are only hidden or shown, so each instance is kept. tabSelected holds the visible tab:
 * switchFragment reads it to hide the outgoing fragment before it changes, and
 * handleFragmentVisible then tells every created child whether it is now the selected one. On
 * resume, a pending notification news id opens the details screen once.
 */
package com.dalsalor.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.dalsalor.MainActivity;
import com.dalsalor.R;

import java.util.ArrayList;

public class MainFragment extends Fragment {

    public AHBottomNavigation bottomNavigation;
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    /**
     * The fragment now visible in the container. It is the only child that onHiddenChanged
     * forwards to.
     */
    public Fragment childFragment;

    /**
     * Each tab fragment below is null until its tab is first opened. After that the same instance
     * is reused, and every use checks it for null first.
     */
    private TabFragment tabFragment = null;
    private YoutubeListFragment youtubeFragment = null;
    private ImageGalleryFragment imageGalleryFragment = null;
    private ProfileTabFragment profileTabFragment = null;
    private SettingsFragment settingsFragment = null;

    /**
     * Index 0 to 4 of the visible tab, matching the bottom-navigation positions and the switch
     * cases. It must still hold the old tab while switchFragment runs.
     */
    public int tabSelected = 0;

    /**
     * Only read and cleared here. If non-null on resume, it is consumed once.
     */
    public String notificationNewsId = null;

    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.main_fragment, container, false);

        // The cast requires the host activity to be an AppCompatActivity. The toolbar becomes its
        // action bar, and each tab change rewrites its title.
        Toolbar toolbar = view.findViewById(R.id.action_bar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        final Toolbar myToolbar = toolbar;
        myToolbar.setTitle(R.string.tabbar_news);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.actionNavTextColor));



        bottomNavigation = (AHBottomNavigation) view.findViewById(R.id.bottom_navigation);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tabbar_news, R.drawable.ic_chrome_reader_mode_white_24dp, R.color.color_tab_1);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tabbar_musicvideos, R.drawable.ic_ondemand_video_white_24dp, R.color.color_tab_2);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tabbar_photos, R.drawable.ic_photo_white_24dp, R.color.color_tab_3);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tabbar_star, R.drawable.ic_star_white_24dp, R.color.color_tab_3);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tabbar_settings, R.drawable.ic_settings_white_24dp, R.color.color_tab_3);

        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        bottomNavigationItems.add(item4);
        bottomNavigationItems.add(item5);
        bottomNavigation.addItems(bottomNavigationItems);
        bottomNavigation.setAccentColor(Color.parseColor("#00B0FF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));

        bottomNavigation.setForceTint (true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        Log.i("Korea", "========> Main Fragment Create Tab Fragment");
        // The news tab starts selected, matching tabSelected's initial 0. It enters the container
        // through replace, so later switches only hide and show it and never add it again.
        tabFragment = new TabFragment();
        tabFragment.setTabSelected(true);
        childFragment = tabFragment;
        // getFragmentManager is the manager that holds MainFragment itself, so the tab fragments
        // sit beside it rather than in a child manager.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, childFragment).commit();

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Re-tapping the current tab does nothing here. Only a real change logs the
                // analytics event and swaps fragments.
                if (!wasSelected) {
                    switch (position) {
                        case 0:
                            MainActivity.mFirebaseAnalytics.logEvent("tab_news", null);
                            Log.i("Korea", "Bottom Navigation onTabSelected " + position + " " + String.valueOf(tabFragment));
                            childFragment = tabFragment;
                            // Order matters in every case: switchFragment runs while tabSelected
                            // still names the old tab and hides it, and only then is tabSelected
                            // updated and handleFragmentVisible called. Going from photos to news,
                            // imageGalleryFragment is hidden, tabFragment is shown, tabSelected
                            // becomes 0, and only tabFragment is told it is selected.
                            switchFragment(childFragment, true);
                            myToolbar.setTitle(R.string.tabbar_news);
                            tabSelected = 0;
                            handleFragmentVisible();
                            break;

                        case 1:
                            MainActivity.mFirebaseAnalytics.logEvent("tab_music", null);
                            // On the first visit the fragment is created and added (show false).
                            // On later visits the existing instance is shown again instead of a
                            // new one being added.
                            if (youtubeFragment == null) {
                                youtubeFragment = new YoutubeListFragment();
                                childFragment = youtubeFragment;
                                switchFragment(childFragment, false);
                            } else {
                                childFragment = youtubeFragment;
                                switchFragment(childFragment, true);
                            }
                            myToolbar.setTitle(R.string.tabbar_musicvideos);
                            tabSelected = 1;
                            handleFragmentVisible();
                            break;

                        case 2:
                            MainActivity.mFirebaseAnalytics.logEvent("tab_image_gallery", null);
                            // The gallery follows the same create-once pattern.
                            // handleFragmentVisible then sets its selected flag, which decides
                            // whether its onResume fetches photos.
                            if (imageGalleryFragment == null) {
                                imageGalleryFragment = new ImageGalleryFragment();
                                childFragment = imageGalleryFragment;
                                switchFragment(childFragment, false);
                            } else {
                                childFragment = imageGalleryFragment;
                                switchFragment(childFragment, true);
                            }
                            myToolbar.setTitle(R.string.tabbar_photos);
                            tabSelected = 2;
                            handleFragmentVisible();
                            break;

                        case 3:
                            MainActivity.mFirebaseAnalytics.logEvent("tab_profile", null);
                            if (profileTabFragment == null) {
                                profileTabFragment = new ProfileTabFragment();
                                childFragment = profileTabFragment;
                                switchFragment(childFragment, false);
                            } else {
                                childFragment = profileTabFragment;
                                switchFragment(childFragment, true);
                            }
                            myToolbar.setTitle(R.string.tabbar_star);
                            tabSelected = 3;
                            handleFragmentVisible();
                            break;

                        case 4:
                            MainActivity.mFirebaseAnalytics.logEvent("tab_settings", null);
                            if (settingsFragment == null) {
                                settingsFragment = new SettingsFragment();
                                childFragment = settingsFragment;
                                switchFragment(childFragment, false);
                            } else {
                                childFragment = settingsFragment;
                                switchFragment(childFragment, true);
                            }
                            myToolbar.setTitle(R.string.tabbar_settings);
                            tabSelected = 4;
                            handleFragmentVisible();
                            break;
                    }
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Compares each created child's tab index with tabSelected and passes the result, so exactly
     * one created child is marked selected. A child not yet created is skipped and is set the
     * first time this runs after its creation.
     */
    private void handleFragmentVisible() {
        Log.i("Korea", "Main Fragment Set Tab Fragment Selected " + tabSelected);
        if (tabFragment != null) {
            tabFragment.setTabSelected (tabSelected == 0);
        }
        if (youtubeFragment != null) {
            youtubeFragment.setTabSelected (tabSelected == 1);
        }
        if (imageGalleryFragment != null) {
            imageGalleryFragment.setTabSelected (tabSelected == 2);
        }
        if (profileTabFragment != null) {
            profileTabFragment.setTabSelected (tabSelected == 3);
        }
        if (settingsFragment != null) {
            settingsFragment.setTabSelected (tabSelected == 4);
        }
    }

    /**
     * One transaction hides the fragment for the current tabSelected, if it exists, and then
     * either shows the target or adds it to the container. show must be false only for a fragment
     * not yet added, and callers must run this before updating tabSelected, or the wrong fragment
     * is hidden.
     */
    private void switchFragment(Fragment fragment, boolean show ) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (tabSelected) {
            case 0:
                if (tabFragment != null) {
                    fragmentTransaction.hide(tabFragment);
                }
                break;
            case 1:
                if (youtubeFragment != null) {
                    fragmentTransaction.hide(youtubeFragment);
                }
                break;
            case 2:
                if (imageGalleryFragment != null) {
                    fragmentTransaction.hide(imageGalleryFragment);
                }
                break;
            case 3:
                if (profileTabFragment != null) {
                    fragmentTransaction.hide(profileTabFragment);
                }
                break;
            case 4:
                if (settingsFragment != null) {
                    fragmentTransaction.hide(settingsFragment);
                }
                break;

        }
        if (show) {
            fragmentTransaction.show(fragment).commit();
        } else {
            fragmentTransaction.add(R.id.container, fragment).commit();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("KoreaStar","MainFragment On Resume");
        // The id is cleared before navigating, so a later onResume does not open the same details
        // screen again.
        if (notificationNewsId != null) {
            String newsId = notificationNewsId;
            notificationNewsId = null;
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.navigateToDetails (newsId, null, null, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("KoreaStar","MainFragment On Pause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("Korea", "MainFragment onHiddenChanged: " + hidden);
        //Give the child fragment chance to handle the onHiddenChanged
        if (childFragment != null) {
            childFragment.onHiddenChanged(hidden);
        }
    }



}
