/*
 * Shows one news article as a scrolling list of DetailItem rows and lets the user share it, open
 * its comments and move to neighbouring articles. An article arrives either as a ready newsItem or
 * as a newsId that reload fetches through KSDDataSource.loadNewsItem. processNewsItem then turns
 * it into rows: lead media, header, category, an ad, body pieces cut by splitTag, related links
 * and a large ad. It installs a fresh DetailItemAdapter on the UI thread. The previous and next
 * buttons walk the article's own link ids, the newsRelated list or the data source's cached
 * category list, and handleActionButton sets which of them are enabled. Lifecycle callbacks keep
 * the isResumed flag, start loading on the first visible resume, refresh ads on later resumes and
 * release players and ad views on pause and destroy, coordinating with the static
 * MainActivity.isSharing flag.
 */
package com.dalsalor.controllers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalsalor.DalsaLorApp;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.Utils;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.util.KSDDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The public fields below are the inputs read by onResume and reload. If newsId is still null when
 * the fragment first becomes visible and resumed, it pops itself off the back stack.
 */
public class DetailNewsFragment extends Fragment implements View.OnKeyListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced by a new adapter on every processNewsItem and on a failed load; set to null by
     * clearMemory.
     */
    public DetailItemAdapter adapter;

    /**
     * Id handed to loadNewsItem. processNewsItem recomputes it from the displayed article's url,
     * so comments and later reloads use the article actually on screen.
     */
    public String newsId = null;
    /**
     * When non-null, reload renders this item at once without any network request. Every
     * navigation that must fetch by id clears it first.
     */
    public KSDStandardItem newsItem = null;

    /**
     * subject and originalUrl are filled from the displayed article's title and url and become the
     * share intent's subject and text.
     */
    public String subject = null;
    public String originalUrl = null;
    /**
     * Ids taken from the article's previousArticle and nextArticle links. The buttons use them
     * only in link-navigation mode, when newsItem.nextArticle is set and newsRelated is null.
     */
    private String nextNewsId = null;
    private String prevNewsId = null;
    /**
     * When non-null, the previous and next buttons step through this list by exact url match,
     * taking priority over the cached category list.
     */
    public List<KSDStandardItem> newsRelated = null;
    /**
     * Category, type and url are the keys the data source uses for its cached list. Each cached
     * step also replaces newsType with the new item's cachedNewsType.
     */
    public String newsCategory = null;
    public String newsType = null;
    public String newsUrl = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set from newsItem.format being exactly "video" or "photo"; they choose which lead-media row
     * processNewsItem builds.
     */
    private boolean isVideoNews = false;
    private boolean isImageNews = false;

    /**
     * False until the first visible resume. That resume starts the load, and later visible resumes
     * refresh ads instead.
     */
    private boolean hasResumed = false;
    private int updateBannerPositionCount = 0;
    private final int updateBannerPositionExecuteNumber = 10;

    /**
     * Static flag, true from onCreateView until toolbar back navigation or onDestroy.
     */
    public static boolean isShown = false;


    /**
     * Row list built by processNewsItem and handed to the adapter inside the posted runnable.
     */
    private ArrayList<DetailItem> details = null;
    /**
     * Last item delivered by a successful load; set to null when a load fails or memory is
     * cleared.
     */
    private KSDStandardItem kitem = null;

    private int youtubeItemNumber = 0;
    /**
     * Separate from the framework method isResumed(). It is set true in onCreateView and onResume
     * and false in onStop, onDestroyView and onDestroy. The posted UI runnables check this field,
     * while reload checks the framework method.
     */
    private boolean isResumed = true;
    /**
     * Root view; the button-state helpers look up the navigation buttons through it.
     */
    private View view = null;

    public DetailNewsFragment() {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false only for back while a YouTube player is full screen lets that key
        // continue to other handlers. Every other key event on this view, including back
        // otherwise, is reported as consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (adapter != null && DetailItemAdapter.youtubeIsFullScreen) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible while the fragment is already resumed, onResume is run by
        // hand. Its earlier real call returned early because the hint was still false.
        if (isVisibleToUser) {
            if (isResumed()) { // fragment is already resumed
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
        Log.i("KSD", "DetailsNewsFragment onResume " + getUserVisibleHint());
        // Invisible pages do nothing, so they neither load nor refresh ads.
        if (!getUserVisibleHint()) return;

        Log.i("KSD", "DetailsNewsFragment Go Resume");
        if (newsId == null) {
            // Without an id there is nothing to show, so the fragment removes itself and clears
            // the sharing flag.
            getActivity().getSupportFragmentManager().popBackStack();
            MainActivity.isSharing = false;
            return;
        } else {
            // Ads are refreshed only on a return visit that did not come back from the share
            // chooser. The share button sets isSharing just before opening the chooser.
            if (!MainActivity.isSharing && hasResumed) {
                Log.i("Korea", "DetailNewsFragment onResume refreshAds");
                refreshAds();
            }
            // Cleared on every visible resume that has an id, so only the resume right after
            // sharing is treated differently.
            MainActivity.isSharing = false;
        }
        // Only the first visible resume loads; later returns keep the rows already shown.
        if (!hasResumed) {
            Log.i("KSD", "DetailsNewsFragment Resume Start To Reload");
            reload();
        }
        hasResumed = true;
    }

    @Override
    public void onRefresh() {
        Log.i("KSD", "NewsListFragment onRefresh reload");
        // With newsItem already in memory, reload only rebuilds the rows rather than fetching
        // again.
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isResumed = false;
        Log.i("KSD", "DetailNewsFragment onDestoryView");
    }

    @Override
    public void onStop() {
        super.onStop();
        this.isResumed = false;
        Log.i("KSD", "DetailNewsFragment onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.i("KSD", "DetailNewsFragment onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("KSD", "DetailNewsFragment onDestroy");
        this.isResumed = false;
        // Unregisters with the application context's LocalBroadcastManager, then releases view
        // holders through clearMemory.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(
                mBroadcastReceiver);
        mBroadcastReceiver = null;
        isShown = false;

        clearMemory();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detailnews, container, false);
        isResumed = true;
        isShown = true;

        view.setOnKeyListener(this);

        Toolbar toolbar = view.findViewById(R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.content);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.bringToFront();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the activity's back handling runs.
                isShown = false;
                getActivity().onBackPressed();
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        Button button = (Button) view.findViewById(R.id.share);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the coming pause as a share, so onPause keeps YouTube players and the
                // following onResume skips the ad refresh.
                MainActivity.isSharing = true;
                String shareContent = originalUrl;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_DOCUMENT lets the chooser's target open as a separate document
                // task. The shared text is the article url.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                startActivity(Intent.createChooser(shareIntent, DalsaLorApp.context.getString(R.string.share)));
            }
        });

        button = (Button) view.findViewById(R.id.comment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).navigateFromDetailsToFacebookComment(newsId);
            }
        });

        button = (Button) view.findViewById(R.id.previous_article);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three modes are checked in order: article links (nextArticle present and no
                // related list), the related list, and the cached category list. The link mode
                // tests nextArticle for both buttons. Clearing newsItem makes reload fetch by the
                // previous id.
                if (newsItem != null && newsItem.nextArticle != null && newsRelated == null) {
                    if (prevNewsId == null) return;
                    newsId = prevNewsId;
                    newsItem = null;
                    reload();
                } else {
                    if (newsRelated != null) {
                        KSDStandardItem progressItem = null;
                        // Walks the list while remembering the item before the current one. For
                        // example, with urls [A,B,C] and current B it moves to A. A match at index
                        // 0 or no match at all changes nothing.
                        for (int i = 0, length = newsRelated.size(); i < length; i++) {
                            KSDStandardItem item = newsRelated.get(i);
                            if (item.url.compareTo(newsUrl) == 0) {
                                if (progressItem != null) {
                                    newsUrl = progressItem.url;
                                    newsItem = progressItem;
                                    processNewsItem();
                                }
                                return;
                            }
                            progressItem = item;
                        }
                    } else {
                        // The data source returns the neighbouring item in its cached list for
                        // this category, url and type, or null at the start, in which case nothing
                        // happens.
                        KSDStandardItem ksdItem = KSDDataSource.sharedManager().prevNewsContent(newsCategory, newsUrl, newsType);
                        if (ksdItem != null) {
                            newsUrl = ksdItem.url;
                            newsType = ksdItem.cachedNewsType;
                            newsItem = ksdItem;
                            processNewsItem();
                        }
                    }
                }
            }
        });

        button = (Button) view.findViewById(R.id.next_article);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mode order as the previous button; a missing nextNewsId leaves the article
                // unchanged.
                if (newsItem != null && newsItem.nextArticle != null && newsRelated == null) {
                    if (nextNewsId == null) return;
                    newsId = nextNewsId;
                    newsItem = null;
                    reload();
                } else {
                    if (newsRelated != null) {
                        boolean lastHit = false;
                        // lastHit is set at the matching url, and the first later item with a
                        // different url becomes current. With [A,B,C] and current B it moves to C;
                        // with current C the loop ends without change.
                        for (int i = 0, length = newsRelated.size(); i < length; i++) {
                            KSDStandardItem item = newsRelated.get(i);
                            if (item.url.compareTo(newsUrl) == 0) {
                                lastHit = true;
                            } else {
                                if (lastHit) {
                                    newsUrl = item.url;
                                    newsItem = item;
                                    processNewsItem();
                                    return;
                                }
                            }
                        }
                    } else {
                        // Cached-list counterpart of prevNewsContent; a null result leaves the
                        // article unchanged.
                        KSDStandardItem ksdItem = KSDDataSource.sharedManager().nextNewsContent(newsCategory, newsUrl, newsType);
                        if (ksdItem != null) {
                            newsUrl = ksdItem.url;
                            newsType = ksdItem.cachedNewsType;
                            newsItem = ksdItem;
                            processNewsItem();
                        }
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                List<DetailItem> details = adapter.getItems();
                // Only related-article rows react. relatedIndex points into the related list of
                // the item the adapter was built with.
                if (details.get(position).type != DetailItem.RELATED_TYPE) return;
                String relatedNewsId = KSDDataSource.extractNewsId(adapter.getKSDItem().related.get(details.get(position).relatedIndex).url);
                // Urls the data source cannot turn into an id are ignored. Otherwise newsItem is
                // cleared so reload fetches the related article by id.
                if (relatedNewsId == null) return;
                newsItem = null;
                newsId = relatedNewsId;
                reload();
            }
        } ));

        return view;
    }

    /**
     * Posted with runOnUiThread because handleActionButton runs inside processNewsItem, which is
     * also called from the load callback. A disabled button is drawn at 0.3 alpha.
     */
    private void enableNextOnlyButton() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i("Korea", "next button enabled");
                Button button = (Button) view.findViewById(R.id.next_article);
                button.setEnabled(true);
                button.setAlpha(1f);
                button = (Button) view.findViewById(R.id.previous_article);
                button.setEnabled(false);
                button.setAlpha(0.3f);
            }
        });
    }

    /**
     * Mirror of enableNextOnlyButton: next disabled and faded, previous enabled and opaque.
     */
    private void enablePrevOnlyButton() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i("Korea", "prev button enabled");
                Button button = (Button) view.findViewById(R.id.next_article);
                button.setEnabled(false);
                button.setAlpha(0.3f);
                button = (Button) view.findViewById(R.id.previous_article);
                button.setEnabled(true);
                button.setAlpha(1f);
            }
        });
    }
    /**
     * Both navigation buttons enabled at full opacity, used for articles in the middle of a list.
     */
    private void enableAllButtons() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Button button = (Button) view.findViewById(R.id.next_article);
                button.setEnabled(true);
                button.setAlpha(1f);
                button = (Button) view.findViewById(R.id.previous_article);
                button.setEnabled(true);
                button.setAlpha(1f);
            }
        });
    }
    private void handleActionButton() {
        // The empty branch continues for the related-list and cached-list modes. Link mode returns
        // here and leaves the button states as they were.
        if (newsItem == null ||  newsItem.nextArticle == null || newsRelated != null) {

        } else return;
        if (newsRelated != null) {
            if (newsItem != null) newsUrl = newsItem.url;
            // foundIndex stays 0 when the url is absent, so an unknown url is handled like the
            // first entry. The last-entry test runs first, so a one-item list enables only
            // previous.
            int foundIndex = 0;
            for (int i = 0; i < newsRelated.size(); i++) {
                if (newsRelated.get(i).url.compareTo(newsUrl) == 0) {
                    foundIndex = i;
                    break;
                }
            }
            if (foundIndex == newsRelated.size() - 1) {
                enablePrevOnlyButton();
            } else if (foundIndex == 0) {
                enableNextOnlyButton();
            } else enableAllButtons();
        } else {
            int total = KSDDataSource.sharedManager().cachedNewsTotal(newsCategory);
            int position = KSDDataSource.sharedManager().cachedNewsPosition(newsCategory, newsUrl, newsType);
            Log.i("KSD", "Total " + position + " " + total + " " + newsCategory + " " + newsUrl + " " + newsType);
            // Position 0 enables only next. Otherwise position total-1 enables only previous, for
            // example total 5 and position 4; position 2 of 5 enables both.
            if (position == 0) {
                enableNextOnlyButton();
            } else {
                total--;
                if (total == position) {
                    enablePrevOnlyButton();
                } else {
                    enableAllButtons();
                }
            }
        }
    }

    /**
     * Requires a non-null newsItem, which is dereferenced at once. The rows are built off the
     * adapter and swapped in as a whole on the UI thread.
     */
    private void processNewsItem() {
        Log.i("KSD", "Process News Detail News Item Start 0");
        isVideoNews = newsItem.format != null && newsItem.format.compareTo("video") == 0;
        isImageNews = newsItem.format != null && newsItem.format.compareTo("photo") == 0;
        prevNewsId = KSDDataSource.extractNewsId(newsItem.previousArticle);
        nextNewsId = KSDDataSource.extractNewsId(newsItem.nextArticle);

        Log.i("KSD", "Process News Detail News Item Start 1");
        this.details = new ArrayList<DetailItem>();
        this.subject = newsItem.title;
        this.originalUrl = newsItem.url;
        // Keeps newsId in step with the displayed article, including after related-list and
        // cached-list moves.
        this.newsId = KSDDataSource.extractNewsId(newsItem.url);

        // Button states are set before the rows are built; they are posted to the UI thread either
        // way.
        handleActionButton();

        Log.i("KSD", "Process News Detail News Item Start 2");
        if (isVideoNews) {
            DetailItem detailItem;
            // For video news only the first video is used. A url containing ".mp4" gets the player
            // row and every other url gets CONTENT_VIDEO_TYPE. With no video but some images, an
            // IMAGE_TYPE row without a url is added.
            if (newsItem != null && newsItem.videos != null && newsItem.videos.size() > 0) {
                detailItem = new DetailItem();
                if (newsItem.videos.get(0).url.indexOf(".mp4") >= 0) {
                    detailItem.type = DetailItem.CONTENT_VIDEOPLAYER_TYPE;
                } else if (newsItem.videos.get(0).url.indexOf("youtube.com") >= 0) {
                    detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                } else {
                    detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                }
                detailItem.url = newsItem.videos.get(0).url;
                detailItem.thumbnail = newsItem.videos.get(0).thumbnail;
                details.add(detailItem);
            } else if (newsItem != null && newsItem.images != null && newsItem.images.size() > 0) {
                detailItem = new DetailItem();
                detailItem.type = DetailItem.IMAGE_TYPE;
                details.add(detailItem);
            }
        } else if (isImageNews) {
            DetailItem detailItem;
            // Photo news adds an IMAGE_TYPE row with no url of its own when the article has
            // images.
            if (newsItem != null && newsItem.images != null && newsItem.images.size() > 0) {
                detailItem = new DetailItem();
                detailItem.type = DetailItem.IMAGE_TYPE;
                details.add(detailItem);
            }
        } else {
            DetailItem detailItem;
            // Plain articles lead with the first image's url as a CONTENT_IMAGE_TYPE row.
            if (newsItem != null && newsItem.images != null && newsItem.images.size() > 0) {
                detailItem = new DetailItem();
                detailItem.type = DetailItem.CONTENT_IMAGE_TYPE;
                detailItem.url = newsItem.images.get(0).url;
                details.add(detailItem);
            }
        }

        // Header, category and a standard ad always follow the lead media in this fixed order,
        // even when no lead row was added.
        DetailItem detailItem = new DetailItem();
        detailItem.type = DetailItem.HEADER_TYPE;
        detailItem.value = newsItem.title;
        details.add(detailItem);

        Log.i("KSD", "Process News Detail News Item Start 3");
        detailItem = new DetailItem();
        detailItem.type = DetailItem.CATEGORY_TYPE;
        details.add(detailItem);

        detailItem = new DetailItem();
        detailItem.type = DetailItem.ADS_TYPE;
        details.add(detailItem);

        // Body text, images, embedded videos and embeds follow, with large ads mixed in by
        // splitTag.
        details.addAll(splitTag(newsItem.body));

        Log.i("KSD", "Process News Detail News Item Start 4");
        // A related section adds a header row, one row per related item carrying its index, then a
        // large ad; it is skipped when there are no related items.
        if (newsItem.related != null && newsItem.related.size() > 0) {
            detailItem = new DetailItem();
            detailItem.type = DetailItem.RELATED_HEADER_TYPE;
            details.add(detailItem);
            for (int i = 0; i < newsItem.related.size(); i++) {
                detailItem = new DetailItem();
                detailItem.type = DetailItem.RELATED_TYPE;
                detailItem.relatedIndex = i;
                details.add(detailItem);
            }

            detailItem = new DetailItem();
            detailItem.type = DetailItem.ADS_LARGE_TYPE;
            details.add(detailItem);
        }

        Log.i("KSD", "Process News Detail News Item Start 5");
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.i("KSD", "Process News Detail News Item 0 - " + isResumed + " " + isAdded());
                // Skips the swap when the view was stopped or detached before the runnable ran, so
                // a late load does not touch released views.
                if (!isResumed || !isAdded()) return;

                Log.i("KSD", "Process News Detail News Item 1 " + adapter);
                // Each render builds a new adapter whose Glide request manager is tied to this
                // fragment; the refresh spinner is stopped afterwards.
                adapter = new DetailItemAdapter(getActivity(), details, newsItem, Glide.with(DetailNewsFragment.this));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void reload() {
        // An in-memory article is rendered straight away, bypassing the visibility and resume
        // checks below.
        if (newsItem != null) { processNewsItem(); return; }
        Log.i("KSD", "DetailNewsFragment reload " + getUserVisibleHint() + " " + isResumed());
        // Fetching happens only while the page is visible, resumed and added. Otherwise the call
        // returns without starting the spinner or a request.
        if (!getUserVisibleHint() || !isResumed()) return;

        Log.i("KSD", "DetailNewsFragment reload " + swipeRefreshLayout);

        if (!this.isAdded()) return;
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);

        KSDDataSource.sharedManager().loadNewsItem(newsId, new KSDDataSource.onFinishListener() {
            public void completed(String requestType, Map<String, Object> items) {
                Log.i("KSD", "DetailNewsFragment reload completed " + getUserVisibleHint() + " " + isResumed());
                // Results arriving after the fragment dropped below STARTED are ignored.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;

                youtubeItemNumber = 0;
                if (getActivity() == null) return;
                // On a failed load or one without "NEWSDETAIL", an empty adapter replaces the rows
                // and a network error is shown, provided the view is still resumed and added.
                if (items == null || !items.containsKey("NEWSDETAIL")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed && isAdded()) {
                                ArrayList<DetailItem> details = new ArrayList<DetailItem>();
                                kitem = null;
                                adapter = new DetailItemAdapter(getActivity(), details, kitem, Glide.with(DetailNewsFragment.this));
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(false);
                                swipeRefreshLayout.setRefreshing(false);

                                Utils.showNetworkError(getActivity());
                            }
                        }
                    });
                    return;
                }
                List<KSDStandardItem> list = (List<KSDStandardItem>) items.get("NEWSDETAIL");
                // Only the first element of the returned list is used; it becomes both kitem and
                // newsItem before the rows are built.
                kitem = list.get(0);
                newsItem = kitem;
                processNewsItem();
            }
        });
    }

    /**
     * Cuts the article body into rows with a character state machine. status 0 reads text, 1 is
     * inside an img or iframe tag before src, 2 reads the src value, 3 waits for the tag's '>',
     * and 4 is inside a blockquote embed until "</script>". pos marks where pending text starts;
     * tagType 1, 2 or 3 means img, iframe or blockquote.
     */
    private List<DetailItem> splitTag(String content) {
        List<DetailItem> parts = new ArrayList<DetailItem>();
        int tagStart = 0, pos = 0, i = 0;
        int status = 0, tagType = 0;
        String text = null;
        char c;
        DetailItem detailItem;

        Spanned spanned;
        for (i = 0, tagStart = 0, pos = 0; i < content.length(); i++) {
            c = content.charAt(i);
            if (status == 0) {
                // A blank line ends a paragraph. For "ab\n\ncd", at i=2 the text "ab" is emitted,
                // i moves to the second newline and pos becomes 4.
                if (c == '\n' && i < content.length() - 1) {
                    if (content.regionMatches(i, "\n\n", 0, 2)) {
                        spanned = createContent(content, pos, i - pos);
                        if (spanned.length() > 0) {
                            detailItem = new DetailItem();
                            detailItem.type = DetailItem.CONTENT_TEXT_TYPE;
                            detailItem.htmlText = spanned;
                            parts.add(detailItem);
                        }
                        Log.i("Korea", "Paragraph start len:" + spanned.length() + " i:" + i + " s:" + pos);
                        i++;
                        pos = i + 1;
                    }
                } else if (c == '<') {
                    // Text before the tag is flushed. Adding 4 plus the loop's increment puts i
                    // just past "<img ".
                    if (content.regionMatches(i, "<img ", 0, 5)) {
                        spanned = createContent(content, pos, i - pos);
                        if (spanned.length() > 0) {
                            detailItem = new DetailItem();
                            detailItem.type = DetailItem.CONTENT_TEXT_TYPE;
                            detailItem.htmlText = spanned;
                            parts.add(detailItem);
                        }
                        tagType = 1;
                        status = 1; // image url start
                        i += 4;
                        tagStart = pos;
                    } else if (content.regionMatches(i, "<iframe ", 0, 8)) {
                        spanned = createContent(content, pos, i-pos);
                        if (spanned.length() > 0) {
                            detailItem = new DetailItem();
                            detailItem.type = DetailItem.CONTENT_TEXT_TYPE;
                            detailItem.htmlText = spanned;
                            parts.add(detailItem);
                        }
                        tagType = 2;
                        status = 1; // video url start
                        i+= 7;
                        tagStart = pos;
                    } else if (content.regionMatches(i, "</iframe", 0, 8)) {
                        // i lands on the '>' of "</iframe>" and pos moves past it, so the closing
                        // tag never reaches a text row.
                        i += 8;
                        tagStart = 0;
                        pos = i + 1;
                        tagType = 0;
                    } else if (content.regionMatches(i, "<blockquote ", 0, 12)) {
                        spanned = createContent(content, pos, i - pos);
                        if (spanned.length() > 0) {
                            detailItem = new DetailItem();
                            detailItem.type = DetailItem.CONTENT_TEXT_TYPE;
                            detailItem.htmlText = spanned;
                            parts.add(detailItem);
                        }
                        status = 4; // instagram
                        // pos and tagStart point at the '<', so the whole embed markup, not just a
                        // url, is captured later.
                        tagStart = i;
                        pos = i;
                        i += 12;
                        tagType = 3;
                    }
                } else if (i == (content.length() - 1) && i > pos && pos > 0) { // last character
                    spanned = createContent(content, pos, i - pos + 1);

                    if (spanned.length() > 0) {
                        detailItem = new DetailItem();
                        detailItem.type = DetailItem.CONTENT_TEXT_TYPE;
                        detailItem.htmlText = spanned;
                        parts.add(detailItem);
                    }
                    pos = i;
                }
            } else if (status == 1) { // img or video
                // A tag that closes before any src yields no row and returns to text.
                if (c == '>') {
                    status = 0;
                    pos = i + 1;
                } else if (content.regionMatches(i, "src=\"", 0, 5) || content.regionMatches(i, "src='", 0, 5)) {
                    status = 2; // collect src url
                    // i stops on the opening quote, and the url starts right after it.
                    i = i + 4;
                    tagStart = i + 1;
                }
            } else if (status == 2) { // src url
                // Either quote kind ends the url. Images become CONTENT_IMAGE_TYPE rows and every
                // iframe source becomes CONTENT_VIDEO_TYPE, whatever its host.
                if (c == '"' || c == '\'') {
                    text = content.substring(tagStart, i);
                    if (tagType == 1) {
                        detailItem = new DetailItem();
                        detailItem.type = DetailItem.CONTENT_IMAGE_TYPE;
                        detailItem.url = text;
                        parts.add(detailItem);
                    } else if (tagType == 2) {
                        detailItem = new DetailItem();
                        if (text.indexOf("youtube.com") > 0) {
                            detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                        } else if (text.indexOf("vimeo.com") > 0) {
                            detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                        } else if (text.indexOf("naver.com") > 0) {
                            detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                        } else if (text.indexOf("facebook.com") > 0) {
                            detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                        } else {
                            detailItem.type = DetailItem.CONTENT_VIDEO_TYPE;
                        }
                        detailItem.url = text;
                        parts.add(detailItem);
                    }
                    status = 3; // wait for the tag end
                } else if (c == '>') {
                    status = 0;
                    pos = i + 1;
                }
            } else if (status == 3) { // wait tag end
                if (c == '>') {
                    status = 0;
                    pos = i + 1;
                }
            } else if (status == 4) {
                // The embed runs up to and including "</script>". The protocol-relative Instagram
                // script url is made https and curly opening quotes become straight quotes, then
                // the whole markup is stored as a WEBVIEW_TYPE row.
                if (content.regionMatches(i, "</script>", 0, 9)) {
                    i += 9;
                    text = content.substring(tagStart, i);

                    text = text.replace("//platform.instagram.com", "https://platform.instagram.com");
                    text = text.replace("“", "\"");

                    detailItem = new DetailItem();
                    detailItem.type = DetailItem.WEBVIEW_TYPE;
                    detailItem.url = text;
                    parts.add(detailItem);
                    status = 0;
                    pos = i;
                }
            }
        }

        // pos still 0 means no split happened, so the whole trimmed body becomes one text row with
        // newlines turned into breaks.
        if (pos == 0) {
            text = content.trim();
            text = text.replace("\n", "<br/>");
            spanned = Html.fromHtml(text);
            detailItem = new DetailItem();
            detailItem.type = DetailItem.CONTENT_TEXT_TYPE;
            detailItem.htmlText = spanned;
            parts.add(detailItem);
        }

        List<DetailItem> newParts = new ArrayList<DetailItem>();
        int  adsCounts = 0;
        for (i = 0; i < parts.size(); i++) {
            newParts.add(parts.get(i));
            // A large ad follows part index 2 and then every fifth part after it (indexes 6, 11,
            // 16 and so on). For 8 parts, ads follow the third and seventh.
            if (i == 2 || (i > 2 && (i - 2) % 5 == 4)) {
                detailItem = new DetailItem();
                detailItem.type = DetailItem.ADS_LARGE_TYPE;
                newParts.add(detailItem);
                adsCounts++;
            }
        }

        // Bodies with three parts or fewer get a single large ad at the end.
        if (adsCounts == 0) {
            detailItem = new DetailItem();
            detailItem.type = DetailItem.ADS_LARGE_TYPE;
            newParts.add(detailItem);
        }

        return newParts;
    }

    /**
     * Takes l characters from s, trims them and parses them as HTML with newlines as breaks.
     * Callers skip the result when it is empty.
     */
    private Spanned createContent(String content, int s, int l) {
        String text = content.substring(s, s + l);
        text = text.trim();
        Spanned spanned = Html.fromHtml(text.replace("\n", "<br/>"));
        return spanned;
    }

    /**
     * Reloads ads in standard ad rows whose holder is exactly AdsViewHolder. Any exception is
     * caught and ignored, so it never interrupts onResume.
     */
    public void refreshAds() {
        try {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DetailItem detailItem = adapter.getItems().get(i);
                if (detailItem.type == DetailItem.ADS_TYPE) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder.getClass().equals(DetailItemAdapter.AdsViewHolder.class)) {
                        Log.i("Korea", "refreshAds loadAd");
                        ((DetailItemAdapter.AdsViewHolder)holder).loadAd();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls clearTask on the shared data source whenever the fragment pauses.
        KSDDataSource.sharedManager().clearTask();
        // YouTube players stay alive while the share chooser is open, so playback can continue on
        // return.
        if (!MainActivity.isSharing && recyclerView.getAdapter() != null) {
            Log.i("Korea", "Details On Pause Release Youtube");
            ((DetailItemAdapter) recyclerView.getAdapter()).releaseAllYoutube();
        }

        Log.i("Korea", "Details On Pause " + MainActivity.isSharing);
    }

    /**
     * Called from onDestroy. It destroys ads and clears images in the holders the RecyclerView
     * still has for ad, content-image and related rows. Rows without a holder are skipped, and the
     * exact-class checks exclude any other holder type.
     */
    public void clearMemory() {
        if (adapter != null) {
            try {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    DetailItem detailItem = adapter.getItems().get(i);
                    RecyclerView.ViewHolder holder;

                    if (detailItem.type == DetailItem.ADS_TYPE || detailItem.type == DetailItem.ADS_LARGE_TYPE) {
                        holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.getClass().equals(DetailItemAdapter.AdsViewHolder.class)) {
                            Log.i("Korea", "DetailNewsFragment clear ad");
                            ((DetailItemAdapter.AdsViewHolder)holder).destroyAd();
                        }
                    } else if (detailItem.type == DetailItem.CONTENT_IMAGE_TYPE) {
                        holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.getClass().equals(DetailItemAdapter.ImageItemViewHolder.class)) {
                            Log.i("Korea", "DetailNewsFragment clear content images");
                            ((DetailItemAdapter.ImageItemViewHolder)holder).clearImage();
                        }
                    } else if (detailItem.type == DetailItem.RELATED_TYPE) {
                        holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null && holder.getClass().equals(DetailItemAdapter.RelatedItemViewHolder.class)) {
                            Log.i("Korea", "DetailNewsFragment clear related image");
                            ((DetailItemAdapter.RelatedItemViewHolder)holder).clearImage();
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        // References are dropped afterwards, so later calls that use adapter or recyclerView must
        // not run after destroy.
        adapter = null;
        swipeRefreshLayout = null;
        recyclerView = null;

        if (this.details != null) {
            this.details = null;
        }
        this.kitem = null;

        mBroadcastReceiver = null;
    }
}
