/*
 * Hosts the whole app in one activity. It shows a splash layout, loads configuration, sets up
 * analytics and push topics, preloads the first news category and requests an interstitial ad. The
 * ad listener's callbacks post messages to a Handler whose handleMessage builds the main layout
 * and first tab, re-posting until the activity is STARTED. Tabs live in R.id.container and are
 * hidden or shown in place. Detail screens are added over them in R.id.main_view on the back
 * stack, with the bottom bar hidden. A news id from a notification extra read in onResume is
 * opened once the tabs are up.
 */
package com.dalsalor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalsalor.controllers.DetailNewsFragment;
import com.dalsalor.controllers.FacebookCommentFragment;
import com.dalsalor.controllers.FullScreenImageSliderFragment;
import com.dalsalor.controllers.FullScreenImageZoomFragment;
import com.dalsalor.controllers.ImageGalleryFragment;
import com.dalsalor.controllers.MainFragment;
import com.dalsalor.controllers.ProfileDetailFragment;
import com.dalsalor.controllers.ProfileTabFragment;
import com.dalsalor.controllers.SearchWebView;
import com.dalsalor.controllers.SettingsFontSizeFragment;
import com.dalsalor.controllers.SettingsFragment;
import com.dalsalor.controllers.SettingsLanguageFragment;
import com.dalsalor.controllers.TabFragment;
import com.dalsalor.controllers.YoutubeListFragment;
import com.dalsalor.model.KSDImage;
import com.dalsalor.model.KSDPhoto;
import com.dalsalor.model.KSDProfile;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.util.ConfigurationManager;
import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that mHandler, created on the main thread during construction,
 * delivers its delayed startup messages back to handleMessage on the UI thread.
 */
public class MainActivity extends AppCompatActivity implements Handler.Callback {


    /**
     * Static fields filled in onCreate. screenWidth is in density-independent units, for example
     * 1080 px at density 3.0 gives 360.
     */
    public static float screenDensity;
    public static int screenWidth;



    /**
     * Static, and null until the first onCreate runs. The navigate methods and the tab listener
     * log through it, so it must be set before they run.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created and loaded in createIntersistial. showInterstitial tries mInterstitialAd first and
     * falls back to this one.
     */
    private InterstitialAd mAdmobInterstitialAd;
    private PublisherInterstitialAd mInterstitialAd;
    private SplashFragment splashFragment;
    private MainFragment mainFragment = null;
    /**
     * Holds the most recently opened detail screen. navigateFullImageSlider and
     * navigateFromDetailsToFacebookComment hide this instance, so it must refer to an added
     * fragment when they run.
     */
    private DetailNewsFragment detailFragment = null;
    /**
     * Set by navigateFullImageZoom. navigateFromImageZoomToDetails hides it, so that call needs a
     * zoom screen opened first.
     */
    private FullScreenImageZoomFragment zoom = null;
    /**
     * Set by navigateToProfile, and hidden by the two navigateFromProfileDetails methods.
     */
    private ProfileDetailFragment profileDetail = null;
    private FacebookCommentFragment facebookComment = null;
    private SettingsLanguageFragment settingsLanguage = null;
    private SettingsFontSizeFragment settingsFontSize = null;
    private int state = 0;
    private boolean mAdIsLoading;
    /**
     * Message codes handled by handleMessage. SHOW_MAIN builds only the layout.
     * SHOW_MAIN_AND_FRAGMENT also adds the first tab and any pending notification.
     * SHOW_TAB_FRAGMENT adds the tab after an ad closes. SHOW_INTERSTITIAL retries showing a
     * loaded ad.
     */
    private static final int SHOW_MAIN = 2;
    private static final int SHOW_MAIN_AND_FRAGMENT = 3;
    private static final int SHOW_TAB_FRAGMENT = 4;
    private static final int SHOW_INTERSTITIAL = 5;

    private Handler mHandler = new Handler(this);

    /**
     * Back-stack entry names. DETAIL_FIRST_TAG is reused for detail, language and font-size
     * screens opened directly from a tab.
     */
    private static final String FACEBOOK_COMMENT_TAG = "facebook_comment";
    private static final String DETAIL_TAG = "detail";
    private static final String DETAIL_FIRST_TAG = "detail_first";

    private static final String PROFILE_DETAIL_TAG = "profiledetail";
    private static final String IMAGE_GALLERY_TAG = "imagegallery";
    private static final String IMAGE_ZOOM_TAG = "imagezoom";



    /**
     * mAdsClosed guards against posting the tab-building message twice in one ad cycle. onAdOpened
     * resets it to false, and onAdClosed or onAdFailedToLoad sets it back to true.
     */
    private boolean mActivityResumed = false;
    private boolean mAdsClosed = false;
    private boolean mMainUIShown = false;
    /**
     * Wall-clock millis, written in onPause and on a normal onResume. Zero means no pause yet,
     * which onResume treats as "never restart".
     */
    private long lastTimePause = 0;
    /**
     * Pending news id from a notification. handleNotification consumes it and clears it, so it
     * opens at most once.
     */
    private String notificationNewsId = null;
    private boolean mAppActive = false;
    /**
     * 1 while an interstitial is on screen, 0 otherwise. While it is 1, onPause skips all of its
     * work.
     */
    private int adsState = 0;


    /**
     * Static flag. While true, onResume returns before reading notifications or checking the
     * restart timeout.
     */
    public static boolean isSharing = false;


    private SearchWebView mWebView = null;


    /**
     * Becomes true after the first switchFragment call and is never reset here.
     */
    public boolean firstAdded = false;

    private AHBottomNavigation bottomNavigation = null;
    private AppBarLayout appBar = null;


    /**
     * The fragment of the tab chosen most recently through the bottom bar.
     */
    private Fragment childFragment = null;

    private TabFragment tabFragment = null;

    /**
     * Index 0 to 4 of the visible tab, matching the bottom bar positions. switchFragment reads it
     * before the listener updates it, so there it still names the tab being left.
     */
    public int tabSelected = 0;


    private YoutubeListFragment youtubeFragment = null;
    private ImageGalleryFragment imageGalleryFragment = null;
    private ProfileTabFragment profileTabFragment = null;
    private SettingsFragment settingsFragment = null;

    /**
     * Static count across all instances: incremented in onStart and decremented in onStop.
     */
    public static int activeCount = 0;

    /**
     * True between onStop and the next onStart or onResume. showTabFragment does nothing while it
     * is true.
     */
    private boolean isStopped = false;

    private MenuItem mSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Korea", "MainActivity onCreate");

        // Example: widthPixels 1440 at density 3.5 gives (int) 411.43 = 411.
        screenDensity = getResources().getDisplayMetrics().density;
        screenWidth = (int) (getResources().getDisplayMetrics().widthPixels / screenDensity);


        isStopped = false;


        // Publishes the application context through a static of the app class before any other
        // setup below.
        DalsaLorApp.context = getApplicationContext();

        // Must run before createIntersistial, which reads the ad unit id from this configuration.
        ConfigurationManager.sharedManager().load();


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        // Notification channels exist only from API 26. Re-creating a channel with the same id and
        // values does nothing, so this is safe on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }


        // Subscribes to the news push topic on every create.
        FirebaseMessaging.getInstance().subscribeToTopic("android_news");


        // Preloading
        List<Object> categories = KSDDataSource.sharedManager().subCategories();
        // Best-effort preload: the first sub-category entry is cast to String[] and element 0 is
        // used as the category. A failed cast or an empty array is swallowed by the catch, and the
        // listener only logs the cached result.
        if(categories.size()>0) {
            try {
                String[] categoryObj = (String[]) categories.get(0);
                Log.i("Korea", "Cat Obj " + categoryObj[0]);

                KSDDataSource.sharedManager().loadUrl("NEWS", categoryObj[0], 0 , true, new KSDDataSource.onFinishListener() {
                            @Override
                            public void completed(String type, Map<String, Object> result) {
                                Log.i("Korea", "URL Cached " + result);
                            }
                        });

            } catch(Exception ignored) {
            }
        }


        // The splash layout stays until showMain replaces the content view with main_view.
        setContentView(R.layout.splash_view);
        Log.i("Korea", "MainActivity onCreate " + getSupportFragmentManager().isStateSaved());



        // Create Interstitial
        createIntersistial();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so the search item is reachable after the menu is built.
        mSearch = menu.findItem(R.id.action_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Search covers the tabs, so the bottom bar is hidden. onBackPressed shows it again
            // when the last back-stack entry is popped.
            bottomNavigation.setVisibility(View.GONE);
            // One SearchWebView instance is created lazily and then reused for every search.
            if(mWebView == null)
                mWebView = new SearchWebView();
            getSupportFragmentManager().beginTransaction().add(R.id.main_view, mWebView).show(mWebView).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack("searchView").commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Drives startup through the ad's lifecycle. A load either shows the ad at once or defers it
     * via SHOW_INTERSTITIAL. A failure builds everything through SHOW_MAIN_AND_FRAGMENT. Opening
     * builds the layout behind the ad after 1 s, and closing adds the first tab.
     */
    private void createIntersistial(){
        String interstitialsId = ConfigurationManager.sharedManager().getStringValue("ADMOB_INTERSTITIALS");


        mAdmobInterstitialAd = new InterstitialAd(this);
        mAdmobInterstitialAd.setAdUnitId(interstitialsId);

        mAdmobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                Log.i("Korea","On Ad Closed , Activity State = " + getLifecycle().getCurrentState());
                // The ad is gone, so onPause does its normal work again.
                adsState = 0;
                // Only the first close per cycle posts SHOW_TAB_FRAGMENT. The 100 ms delay lets
                // the activity resume before the fragment transaction.
                if(!mAdsClosed) {
                    mAdsClosed = true;

                    mHandler.sendEmptyMessageDelayed(SHOW_TAB_FRAGMENT, 100);

                }
            }

            @Override
            public void onAdLoaded() {
                Log.i("Korea","On Ad Loaded");

                // Showing an ad needs a started activity. Otherwise the handler retries every 200
                // ms until it is started.
                if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                    mHandler.sendEmptyMessageDelayed(SHOW_INTERSTITIAL, 100);
                else
                    showInterstitial();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Korea","On Ad Failed");
                // No close callback follows a failed load, so the main layout and first tab are
                // built here instead, once per cycle.
                if(!mAdsClosed) {
                    mAdsClosed = true;
                    mHandler.sendEmptyMessage(SHOW_MAIN_AND_FRAGMENT);

                }
            }
            @Override
            public void onAdOpened() {
                Log.i("Korea","On Ad Open");
                // Marks the ad as visible so the pause it causes leaves the data source tasks and
                // the pause timestamp alone.
                adsState = 1;
                mAdsClosed = false;
                // Builds main_view 1 s later behind the ad, so that R.id.container exists when
                // SHOW_TAB_FRAGMENT runs after close.
                mHandler.sendEmptyMessageDelayed(SHOW_MAIN,1000);

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdmobInterstitialAd.loadAd(adRequest);

    }

    /**
     * Replaces the splash content with main_view, installs the toolbar and builds the five-item
     * bottom bar. bottomNavigation and appBar are null until this runs, so the navigate methods
     * that hide the bar must not be called earlier.
     */
    private void showMain(){
        setContentView(R.layout.main_view);
        final Toolbar myToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitle(R.string.tabbar_news);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.actionNavTextColor));


        // Create items

        final ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
        // Items are added in order, so positions 0 to 4 in the listener are news, music videos,
        // photos, star and settings.
        bottomNavigation = findViewById(R.id.bottom_navigation);
        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tabbar_news, R.drawable.ic_chrome_reader_mode_white_24dp, R.color.color_tab_1);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tabbar_musicvideos, R.drawable.ic_ondemand_video_white_24dp, R.color.color_tab_2);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tabbar_photos, R.drawable.ic_photo_white_24dp, R.color.color_tab_3);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tabbar_star, R.drawable.ic_star_white_24dp, R.color.color_tab_3);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tabbar_settings, R.drawable.ic_settings_white_24dp, R.color.color_tab_3);

        // Add items
        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        bottomNavigationItems.add(item4);
        bottomNavigationItems.add(item5);


        bottomNavigation.addItems(bottomNavigationItems);



        // Set colors
        bottomNavigation.setAccentColor(Color.parseColor("#00B0FF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));

        // Force to tint the drawable (useful for font with icon for example)
        bottomNavigation.setForceTint(true);


        // Manage titles
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {




                // Re-tapping the selected tab returns true without doing anything.
                if (!wasSelected) {
                    switch(position){
                        case 0:
                            mFirebaseAnalytics.logEvent("tab_news" , null);
                            // tabFragment is always added by showTabFragment first, so the news
                            // tab is only shown, never added.
                            childFragment = tabFragment;



                            switchFragment(childFragment,true);

                            myToolbar.setTitle(R.string.tabbar_news);
                            tabSelected = 0;
                            break;
                        case 1:
                            mFirebaseAnalytics.logEvent("tab_music" , null);

                            // Other tabs are created lazily: on the first visit the fragment is
                            // added, and later visits only show the same instance.
                            if(youtubeFragment == null){
                                youtubeFragment = new YoutubeListFragment();
                                childFragment = youtubeFragment;
                                switchFragment(childFragment,false);

                            } else {
                                childFragment = youtubeFragment;
                                switchFragment(childFragment,true);
                            }
                            // Flags the newly visible tab. The tab being left is only hidden by
                            // switchFragment and its flag is not changed here.
                            youtubeFragment.setTabSelected(true);
                            myToolbar.setTitle(R.string.tabbar_musicvideos);
                            tabSelected = 1;
                            break;
                        case 2:
                            mFirebaseAnalytics.logEvent("tab_image_gallery" , null);

                            if(imageGalleryFragment == null){

                                imageGalleryFragment = new ImageGalleryFragment();
                                childFragment = imageGalleryFragment;

                                switchFragment(childFragment,false);

                            } else {
                                childFragment = imageGalleryFragment;
                                switchFragment(childFragment,true);
                            }
                            imageGalleryFragment.setTabSelected(true);
                            myToolbar.setTitle(R.string.tabbar_photos);

                            tabSelected = 2;
                            break;
                        case 3:
                            mFirebaseAnalytics.logEvent("tab_profile" , null);

                            if(profileTabFragment == null){
                                profileTabFragment = new ProfileTabFragment();
                                childFragment = profileTabFragment;

                                switchFragment(childFragment,false);

                            } else {
                                childFragment = profileTabFragment;
                                switchFragment(childFragment,true);

                            }
                            profileTabFragment.setTabSelected(true);

                            myToolbar.setTitle(R.string.tabbar_star);
                            tabSelected = 3;
                            break;
                        case 4:
                            mFirebaseAnalytics.logEvent("tab_settings" , null);
                            if(settingsFragment == null){
                                settingsFragment = new SettingsFragment();
                                childFragment = settingsFragment;
                                switchFragment(childFragment,false);

                            } else {
                                childFragment = settingsFragment;
                                switchFragment(childFragment,true);

                            }

                            myToolbar.setTitle(R.string.tabbar_settings);
                            tabSelected = 4;
                            break;
                    }


                }
                return true;
            }
        });

    }


    /**
     * Builds one transaction that hides the fragment of the current tabSelected, that is, the
     * outgoing tab, and then shows or adds targetFragment in R.id.container. Example: going from
     * news to photos for the first time hides tabFragment, adds imageGalleryFragment, and the
     * listener then sets tabSelected to 2.
     */
    private void switchFragment(Fragment targetFragment, boolean shown){
        Log.i("Korea" , "Switch Fragment "+ targetFragment + " "+ shown +" "+ tabSelected);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch(tabSelected) {
            case 0:
                if(tabFragment != null)
                    fragmentTransaction.hide(tabFragment);
                break;
            case 1:
                if(youtubeFragment != null)
                    fragmentTransaction.hide(youtubeFragment);
                break;
            case 2:
                if(imageGalleryFragment != null)
                    fragmentTransaction.hide(imageGalleryFragment);
                break;
            case 3:
                if(profileTabFragment != null)
                    fragmentTransaction.hide(profileTabFragment);
                break;
            case 4:
                if(settingsFragment != null)
                    fragmentTransaction.hide(settingsFragment);
                break;

        }
        // shown=true needs a fragment that is already added. Otherwise the fragment is added to
        // the container.
        if(shown)
            fragmentTransaction.show(targetFragment).commit();
        else
            fragmentTransaction.add(R.id.container,targetFragment).commit();
        firstAdded = true;
    }



    /**
     * Back handling in order: leave a fullscreen video in the detail screen or video tab, else pop
     * the back stack, else ask before closing.
     */
    @Override
    public void onBackPressed() {

        Log.i("Korea", "on Back Pressed "+ getSupportFragmentManager().findFragmentById(R.id.container) );
        if(getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof DetailNewsFragment){
            DetailNewsFragment frag = (DetailNewsFragment)getSupportFragmentManager().findFragmentById(R.id.main_view);
            // A detail screen over the tabs is found in main_view, while the video tab sits in
            // container, hence the two different lookups.
            if(frag.adapter!=null && frag.adapter.youtubeIsFullScreen && frag.adapter.mYoutubePlayer != null) {
                frag.adapter.mYoutubePlayer.setFullscreen(false);
                return;
            }
        } else if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof YoutubeListFragment){
            YoutubeListFragment frag = (YoutubeListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if(frag.youtubeIsFullScreen && frag.player != null)
            {
                frag.player.setFullscreen(false);
                return;
            }
        }

        if(getSupportFragmentManager().getBackStackEntryCount()>0) {


            // Exactly one entry means this pop returns to the tabs, so the bottom bar is restored
            // before popping.
            if(getSupportFragmentManager().getBackStackEntryCount() == 1){
                if(bottomNavigation != null)
                    bottomNavigation.setVisibility(View.VISIBLE);
            }
            super.onBackPressed();
        } else {

            // Display the dialog


            if(bottomNavigation != null)
                bottomNavigation.setVisibility(View.VISIBLE);
            // The dialog cannot be dismissed by tapping outside. Confirm finishes the activity and
            // Cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_exit)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.super.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();


        }
    }

    /**
     * Opens a news detail in main_view. With news null, as from a notification, the fragment gets
     * only the id and category and its url, item and type stay null. launch=true hides the bottom
     * bar and tags the entry DETAIL_FIRST_TAG. launch=false stacks on an existing screen under
     * DETAIL_TAG.
     */
    public void navigateToDetails(String id,  KSDStandardItem news, String category, boolean launch){
        detailFragment = new DetailNewsFragment();
        detailFragment.newsId = id;
        detailFragment.newsCategory = category;


        if(news==null) {
            detailFragment.newsUrl = null;
            detailFragment.newsItem = null;
            detailFragment.newsType = null;
        } else {
            detailFragment.newsUrl = news.url;
            detailFragment.newsItem = news;
            detailFragment.newsType = news.cachedNewsType;
        }

        // Analytics

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");

        mFirebaseAnalytics.logEvent("sections_news",params);


        if(launch){
            // Needs showMain to have run, which is why handleNotification is only called after it.
            bottomNavigation.setVisibility(View.GONE);


            getSupportFragmentManager().beginTransaction().add(R.id.main_view, detailFragment).show(detailFragment).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(DETAIL_FIRST_TAG).commit();

        } else {
            // With launch=false the back stack must hold at least one entry, since index count-1
            // is read.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            String last = getSupportFragmentManager().getBackStackEntryAt(count-1).getName();



            getSupportFragmentManager().beginTransaction().add(R.id.main_view, detailFragment).show(detailFragment).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(DETAIL_TAG).commit();
        }


    }


    public void navigateFullImageSlider(List<KSDImage> images, int position){

        // Skipped while the activity is not started, since the transaction is committed with
        // commit().
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;

        FullScreenImageSliderFragment fragment = new FullScreenImageSliderFragment();
        fragment.setImages(images);
        fragment.setPosition(position);
        fragment.setDetailNewsFragment(detailFragment);


        // Hides the current detail screen instead of replacing it, so popping this entry shows it
        // again in the same state.
        getSupportFragmentManager().beginTransaction().hide(detailFragment).add(R.id.main_view, fragment).show(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(IMAGE_GALLERY_TAG).commit();
    }

    public void navigateFromImageZoomToDetails(String id){
        detailFragment = new DetailNewsFragment();

        detailFragment.newsId = id;

        getSupportFragmentManager().beginTransaction().hide(zoom).add(R.id.main_view, detailFragment).show(detailFragment).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(DETAIL_FIRST_TAG).commit();

    }

    /**
     * news must be non-null because its url is read. The related list is passed to the detail
     * screen as is.
     */
    public void navigateFromProfileDetailsToNews(String id, KSDStandardItem news, List<KSDStandardItem> related){


        detailFragment = new DetailNewsFragment();
        detailFragment.newsId = id;
        detailFragment.newsItem = news;
        detailFragment.newsRelated = related;
        detailFragment.newsUrl = news.url;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");

        mFirebaseAnalytics.logEvent("sections_news",params);

        getSupportFragmentManager().beginTransaction().hide(profileDetail).add(R.id.main_view, detailFragment).show(detailFragment).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(DETAIL_FIRST_TAG).commit();


    }

    public void navigateFullImageZoom(KSDPhoto photo){

        zoom = new FullScreenImageZoomFragment();
        zoom.setPhoto(photo);
        bottomNavigation.setVisibility(View.GONE);

        // The zoom screen is tagged IMAGE_ZOOM_TAG, and navigateFromImageZoomToDetails later hides
        // it.
        getSupportFragmentManager().beginTransaction().add(R.id.main_view, zoom).show(zoom).setTransition(FragmentTransaction.TRANSIT_NONE).addToBackStack(IMAGE_ZOOM_TAG).commit();
    }

    public void navigateToProfile(KSDProfile profile){


        profileDetail = new ProfileDetailFragment();
        profileDetail.profile = profile;
        bottomNavigation.setVisibility(View.GONE);


        Bundle params = new Bundle();
        // The profile title serves as the analytics item id, so profile must be non-null.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, profile.title);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");

        mFirebaseAnalytics.logEvent("sections_profile",params);



        // Hides the profile tab, so that tab must have been created through the bottom bar first.
        getSupportFragmentManager().beginTransaction().hide(profileTabFragment).add(R.id.main_view, profileDetail).show(profileDetail).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(PROFILE_DETAIL_TAG).commit();
    }

    public void navigateFromDetailsToFacebookComment(String id){
        // The same fragment type serves comments (by news id) and plain pages (by url, in the next
        // two methods).
        facebookComment = new FacebookCommentFragment();
        facebookComment.newsId = id;


        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");

        mFirebaseAnalytics.logEvent("sections_facebook_comment",params);



        getSupportFragmentManager().beginTransaction().hide(detailFragment).add(R.id.main_view, facebookComment).show(facebookComment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(FACEBOOK_COMMENT_TAG).commit();
    }

    public void navigateFromProfileDetailsToWeb(String url){
        facebookComment = new FacebookCommentFragment();
        facebookComment.url = url;

        getSupportFragmentManager().beginTransaction().hide(profileDetail).add(R.id.main_view, facebookComment).show(facebookComment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(FACEBOOK_COMMENT_TAG).commit();
    }

    public void navigateToWeb(String url){
        facebookComment = new FacebookCommentFragment();
        facebookComment.url = url;
        bottomNavigation.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction().add(R.id.main_view, facebookComment).show(facebookComment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(FACEBOOK_COMMENT_TAG).commit();
    }

    public void navigateToLanguageSettings(){
        settingsLanguage = new SettingsLanguageFragment();
        mFirebaseAnalytics.logEvent("sections_language_settings" , null);
        bottomNavigation.setVisibility(View.GONE);

        // Settings screens are pushed with DETAIL_FIRST_TAG like other first-level screens over
        // the tabs.
        getSupportFragmentManager().beginTransaction().add(R.id.main_view, settingsLanguage).show(settingsLanguage).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(DETAIL_FIRST_TAG).commit();

    }

    public void navigateToFontSizeSettings(){
        settingsFontSize = new SettingsFontSizeFragment();
        mFirebaseAnalytics.logEvent("sections_font_settings" , null);
        bottomNavigation.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().add(R.id.main_view, settingsFontSize).show(settingsFontSize).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(DETAIL_FIRST_TAG).commit();
    }




    /**
     * If neither ad is loaded, it only sets mAdsClosed, and no message is posted from here. If the
     * activity is not started, it returns without showing, and the caller is the one that retries.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            Log.i("Korea","Show Interstitial");
            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                return;
            mInterstitialAd.show();
        }
        else if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()){
            Log.i("Korea","Show Admob Interstitial");

            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                return;
            mAdmobInterstitialAd.show();
        }
        else {
            mAdsClosed = true;
        }
    }

    /**
     * Copies and clears the id before navigating, so a repeated call does nothing.
     */
    private void handleNotification(){
        if (notificationNewsId != null) {
            String id = notificationNewsId;
            notificationNewsId = null;
            // Open the news item
            navigateToDetails(id, null, null, true);
        }
    }

    /**
     * Always resets to the news tab: a new TabFragment replaces whatever is in R.id.container.
     * When stopped it returns without posting a retry.
     */
    private void showTabFragment(){
        Log.i("Korea","MainActivity showTabFragment , isStopped = "+isStopped);
        if(isStopped) // No action if its background
            return;
        tabSelected = 0;
        tabFragment = new TabFragment();
        tabFragment.setTabSelected(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, tabFragment).commit();


    }

    /**
     * Retry branches re-post themselves every 200 ms until the activity is STARTED, and
     * SHOW_TAB_FRAGMENT also waits until showMain has created R.id.container. Only SHOW_MAIN runs
     * without a state check.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == SHOW_MAIN){
            Log.i("Korea","MainActivity handleMessage ShowMain");
            showMain();

            return true;
        } else if(msg.what == SHOW_MAIN_AND_FRAGMENT){


            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                mHandler.sendEmptyMessageDelayed(SHOW_MAIN_AND_FRAGMENT, 200);
                return true;
            } else {
                Log.i("Korea","MainActivity handleMessage ShowMainAndFragment");
                showMain();

                showTabFragment();
                // Opens any pending notification after the tabs, so the detail lands on top of
                // them.
                handleNotification();
                return true;
            }

        } else if(msg.what == SHOW_TAB_FRAGMENT){
            // Show tab fragment after interstitial ads closed

            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || findViewById(R.id.container) == null){
                Log.i("Korea","Show Tab Fragment is not ready");
                mHandler.sendEmptyMessageDelayed(SHOW_TAB_FRAGMENT, 200);
                return true;
            }

            // mHandler already runs on the main thread, so runOnUiThread executes the Runnable at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTabFragment();
                    // Show notification news after ads closed
                    handleNotification();
                }
            });
        } else if(msg.what == SHOW_INTERSTITIAL){



            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                Log.i("Korea","Show Interstitial is not ready");
                mHandler.sendEmptyMessageDelayed(SHOW_INTERSTITIAL, 200);
                return true;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitial();

                }
            });
        }
        // Reached by the tab and interstitial branches. The Handler then calls its own
        // handleMessage, which does nothing for a plain Handler.
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop.
        activeCount++;
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activeCount--;
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        // The startup steps re-post themselves until STARTED, which a destroyed activity never is.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The notification id is cleared first, so only an "n" extra in the current intent counts
        // on this resume.
        isStopped = false;


        Log.i("Korea","MainActivity onResume "+tabFragment);

        mAppActive = true;
        notificationNewsId = null;

        // While sharing, lastTimePause keeps the value written by onPause, and the restart check
        // below is skipped.
        if(isSharing)
            return;
        // Notification news
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String n = (String) bundle.get("n");
            if(n!=null) {
                notificationNewsId = n;
                // Read once: a later resume of the same intent neither opens nor logs it again.
                getIntent().removeExtra("n");

                mFirebaseAnalytics.logEvent("messaging_open", null);


                // Starts loading the notified item right away, before the detail screen asks for
                // it.
                KSDDataSource.sharedManager().loadNewsItem(notificationNewsId, true, null);
            }
        }



        // Example: paused at t and resumed at t + 700000 ms gives 700000 > 600000, so the app
        // restarts unless a notification is pending. A first resume, with lastTimePause 0, never
        // restarts.
        long currentTime = System.currentTimeMillis();
        // Restart the app when it has been in the background for more than 10 minutes
        if(currentTime - lastTimePause > 600000 && lastTimePause!=0 && notificationNewsId==null){
            // Relaunches the same intent as a new task, then exits the process so every static
            // state starts over.
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(intent);
            Runtime.getRuntime().exit(0);
        } else {

            // Stamped on resume as well, so the gap is measured from the later of the last pause
            // and the last resume.
            lastTimePause = System.currentTimeMillis();
            mActivityResumed = true;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // While an ad is on screen the pause is skipped entirely: tasks keep running and
        // lastTimePause and mAppActive stay unchanged.
        if(adsState==1)
            return;
        // Stops the shared data source's pending work when the activity leaves the foreground.
        KSDDataSource.sharedManager().clearTask();

        Log.i("Korea","MainActivity onPause");



        if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailNewsFragment){

        } else if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment){
            MainFragment frag = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            // Tab 1 of MainFragment holds the video list, which is why its child is cast to
            // YoutubeListFragment before the player is paused.
            if(frag.tabSelected == 1){
                YoutubeListFragment youtube = (YoutubeListFragment) frag.childFragment;
                if(youtube.player != null)
                {
                    youtube.player.setFullscreen(false);
                    youtube.player.pause();
                }
            }
        }


        mAppActive = false;
        // Read by onResume to decide whether the background time exceeded the restart limit.
        lastTimePause = System.currentTimeMillis();


    }

    /**
     * Saves only the framework's own state and adds logging.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Log.i("Korea" , "MainActivity onSaveInstanceState");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        Log.i("Korea","MainActivity onRestoreInstanceState");
        state = savedInstanceState.getInt("State");
        long lastTime = savedInstanceState.getLong("SaveTime");

    }


}
