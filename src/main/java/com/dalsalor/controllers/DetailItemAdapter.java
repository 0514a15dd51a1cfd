/*
 * Turns an article (a KSDStandardItem) that has been split into typed DetailItem rows into
 * RecyclerView rows. getItemViewType passes each row's type to onCreateViewHolder, which inflates
 * the matching layout and holder. onBindViewHolder then fills that holder from the row and from
 * the shared article. Row kinds include headers, a category line, an image slider, inline images,
 * text with tappable links, web-embedded and native video, YouTube players, related-article cards
 * and AdMob ads. Images load through the Glide RequestManager passed in, and the attach, detach
 * and recycle callbacks pause or resume web views, cancel Glide loads and keep the list of YouTube
 * holders that releaseAllYoutube frees. The context must be a MainActivity, because link taps,
 * image taps and the YouTube fragment lookup all cast it.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalsalor.DalsaLorApp;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDImage;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.util.ConfigurationManager;
import com.ortiz.touch.TouchImageView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
    /**
     * These are tried in order on the link once its domain is gone: a ?v= or ?vi= query, a watch
     * path with a v parameter later on, an embed, v or vi path segment, and last the leading run
     * of letters, digits and hyphens; group 1 of the first pattern that matches is the id.
     */
    private static final String[] videoIdRegex = {"\\?vi?=([^&]*)","watch\\?.*v=([^&]*)","(?:embed|vi?)/([^/?]*)","^([A-Za-z0-9\\-]*)"};

    public static String extractVideoIdFromUrl(String url) {
        String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url);

        for(String regex : videoIdRegex) {
            Pattern compiledPattern = Pattern.compile(regex);
            Matcher matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain);
            if(matcher.find()){
                return matcher.group(1);
            }
        }

        return null;
    }

    /**
     * Input that does not start with a recognised YouTube prefix is returned unchanged, so bare
     * ids and links to other hosts reach the id patterns as they are.
     */
    private static String youTubeLinkWithoutProtocolAndDomain(String url) {
        Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
        Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find()){
            return url.replace(matcher.group(),"");
        }
        return url;
    }

    /**
     * Holds the article-top image pager, its dot indicator and a caption. kitem is the article
     * passed in at creation and supplies the captions.
     */
    public static class ImageSliderViewHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private CirclePageIndicator indicator;
        private TextView textView;
        private KSDStandardItem kitem;

        public ImageSliderViewHolder(View itemView, KSDStandardItem kitem) {
            super(itemView);
            this.kitem = kitem;
            viewPager = (ViewPager) itemView.findViewById(R.id.pager);
            indicator = (CirclePageIndicator) itemView
                    .findViewById(R.id.indicator);

            textView = (TextView) itemView.findViewById(R.id.title);

            // The listener is set on the indicator, which passes on page events from the pager it
            // is bound to. Each scroll callback rewrites the caption from kitem.images at the
            // reported position, so that position must be a valid index into the list.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ImageSliderViewHolder.this.textView.setText(ImageSliderViewHolder.this.kitem.images.get(position).desc);
                }
                @Override
                public void onPageScrollStateChanged(int state) {

                }
                @Override
                public void onPageSelected(int position) {

                }
            });
        }

        /**
         * Binds the indicator to the pager. onBindViewHolder calls this right after it gives the
         * pager a new adapter, so the dots match the new page count.
         */
        public void updateIndicator() {
            indicator.setViewPager(viewPager);
        }
    }

    public static class CategoryItemViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryView;
        private TextView timeView;
        private TextView authorView;

        public CategoryItemViewHolder(View itemView) {
            super(itemView);

            categoryView = (TextView) itemView.findViewById(R.id.category);
            timeView = (TextView) itemView.findViewById(R.id.time);
            authorView = (TextView) itemView.findViewById(R.id.author);
        }
    }

    public static class HeaderItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;

        public HeaderItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public static class RelatedItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView timeView = null;
        private ImageView imageView = null;
        private TextView categoryView = null;

        /**
         * The thumbnail box is sized once here from the screen size, so each related card gets the
         * same box whatever image later loads into it.
         */
        public RelatedItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            imageView = (ImageView) itemView.findViewById(R.id.image);

            int screen_width = MainActivity.screenWidth;
            float density = MainActivity.screenDensity;

            // width of the cell: half the screen minus 16 dp
            int width = Math.round(screen_width / 2) - 16; // in dp
            if(width > 240) {
                width = 240;    // cap the width
            }
            // Integer arithmetic keeps a 16:10 shape. A 360 dp screen gives 180 - 16 = 164 dp of
            // width and 1640 / 16 = 102 dp of height. A 600 dp screen is capped at 240 by 150.
            int height = Math.round((width * 10) / 16);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            // Converts the dp sizes to pixels with the screen density; at density 2.0 the 164 by
            // 102 dp box becomes 328 by 204 pixels.
            params.height = Math.round(height * density);
            params.width = Math.round(width * density);
            imageView.setLayoutParams(params);

            Log.i("Korea", "Image width: "+width+" density: "+density);
        }

        /**
         * Cancels any Glide request tied to the thumbnail and empties the view.
         */
        public void clearImage() {
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }

    public static class RelatedNewsHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView header = null;

        public RelatedNewsHeaderViewHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * Builds an AdMob view in code and puts it into the adsList container only once an ad has
     * loaded, so whatever the layout holds there stays visible until then.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout = null;
        private AdView adMobView = null;

        public AdsViewHolder(View itemView, final Context context, int type) {
            super(itemView);

            linearLayout = (LinearLayout) itemView.findViewById(R.id.adsList);

            adMobView = new AdView(context);

            // Only ADS_LARGE_TYPE gets the medium rectangle and the MREC unit id from
            // ConfigurationManager; ADS_TYPE and any other value get the large banner and the
            // banner unit id.
            if(type == DetailItem.ADS_LARGE_TYPE) {    // rec type
                adMobView.setAdSize(AdSize.MEDIUM_RECTANGLE);

                adMobView.setAdUnitId(ConfigurationManager.sharedManager().getStringValue("ADMOB_MREC"));
            } else {
                adMobView.setAdSize(AdSize.LARGE_BANNER);

                adMobView.setAdUnitId(ConfigurationManager.sharedManager().getStringValue("ADMOB_BANNER"));

            }

            // Of these overrides, only onAdLoaded does anything beyond the default.
            adMobView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // Clearing the container first removes the placeholder content and any earlier
                    // copy of this view, so addView never receives a view that already has this
                    // parent.
                    linearLayout.removeAllViews();
                    linearLayout.addView(adMobView);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            Log.i("Korea", "load AD #1: "+adMobView.getAdUnitId());

            // The first ad is requested as soon as the holder is built, before any bind.
            adMobView.loadAd(adRequest);
        }

        /**
         * Removes and destroys the ad view and drops the reference. After this, loadAd does
         * nothing and the holder shows no ad.
         */
        public void destroyAd() {

            if(adMobView != null) {
                linearLayout.removeAllViews();
                adMobView.destroyDrawingCache();
                adMobView.destroy();

                adMobView = null;
            }
        }

        /**
         * Detaches the current ad view before requesting a new ad, so the slot stays empty until
         * onAdLoaded puts the view back.
         */
        public void loadAd() {

            if(adMobView != null && adMobView.getParent() != null) {
                linearLayout.removeView(adMobView);
            }

            if(adMobView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                Log.i("Korea", "load AD #2: "+adMobView.getAdUnitId());

                adMobView.loadAd(adRequest);
            }
        }
    }

    /**
     * A movement method for link taps. When a finger lifts, it finds the URLSpan under the touch
     * point and passes its URL to onLinkClick instead of using the default link behaviour.
     */
    public static abstract class TextViewLinkHandler extends LinkMovementMethod
    {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to text-layout coordinates by
                // taking off the padding and adding the current scroll, which is what
                // getLineForVertical and getOffsetForHorizontal expect.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An empty range at the character offset returns the spans covering that
                // character; when several overlap, only the first is used.
                URLSpan[] link = text.getSpans(off, off, URLSpan.class);

                if (link.length != 0)
                {
                    String url = link[0].getURL();
                    onLinkClick(url);
                }
                // Each finger lift is consumed here, link or not, so the superclass never sees
                // ACTION_UP; all other actions still go to LinkMovementMethod.
                return true;
            }

            return super.onTouchEvent(widget, text, event);
        }

        public abstract void onLinkClick(String url);
    }

    /**
     * onCreateViewHolder assigns mContext after construction, and it must be a MainActivity before
     * a link is tapped, because the click handler casts it.
     */
    public static class TextItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        public Context mContext = null;

        public TextItemViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);

            titleView.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url)
                {
                    ((MainActivity)mContext).navigateToWeb(url);
                }
            });
        }
    }

    /**
     * A web-view holder used for both embedded-video rows and raw HTML rows. When a page enters a
     * custom (full-screen) view, the web view is hidden, and it is shown again when the page
     * leaves that view.
     */
    public static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        private WebView webView;

        public VideoItemViewHolder(View itemView) {
            super(itemView);

            webView = (WebView) itemView.findViewById(R.id.webview);

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    webView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onHideCustomView() {
                    webView.setVisibility(View.VISIBLE);
                }
            });

            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setAppCacheEnabled(true);
            // LOAD_NO_CACHE makes the web view load from the network instead of its HTTP cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSaveFormData(true);

            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false; // let the WebView load the URL itself
                }
            });
        }
    }

    /**
     * A native player row: the media controller from the same layout is attached to the video view
     * here, and onBindViewHolder sets the path.
     */
    public static class VideoPlayerItemViewHolder extends RecyclerView.ViewHolder {
        private UniversalVideoView videoView;
        private UniversalMediaController mMediaController;

        public VideoPlayerItemViewHolder(View itemView) {
            super(itemView);

            videoView = (UniversalVideoView) itemView.findViewById(R.id.videoView);
            mMediaController = (UniversalMediaController) itemView.findViewById(R.id.media_controller);
            videoView.setMediaController(mMediaController);
        }
    }

    /**
     * Non-static so the click handler can reach the adapter's mContext and kitem. position is the
     * image's index in kitem.images, set in onBindViewHolder; a value of -1 makes taps do nothing.
     */
    public class ImageItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        private int position = -1;

        public ImageItemViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position >= 0) {
                        ((MainActivity)mContext).navigateFullImageSlider(kitem.images, position);
                    }
                }
            });
        }

        public void clearImage() {
            Glide.with(image.getContext()).clear(image);
        }
    }

    /**
     * Opens the full-screen slider over the slider's image list at the tapped page.
     * ImageSliderAdapter.instantiateItem fills in position and slider right after construction.
     */
    private static class ImageClickListener implements View.OnClickListener {
        private int position;
        private ImageSliderAdapter slider;

        @Override
        public void onClick(View v) {
            ((MainActivity)slider.context).navigateFullImageSlider(slider.images, position);
        }
    }

    /**
     * A pager adapter over a list of KSDImage. In clickable mode it shows plain images that open
     * the full-screen slider when tapped; otherwise it shows zoomable TouchImageViews loaded
     * through ImageSliderZoom.
     */
    public static class ImageSliderAdapter extends PagerAdapter {
        public Context context;
        public List<KSDImage> images;
        public ImageView imgview;
        private LayoutInflater inflater;
        public int selectedPosition;
        private boolean clickable;
        private boolean isOrigin = false;

        private RequestManager glideManager = null;

        public ImageSliderAdapter(Context context, List<KSDImage> images, boolean clickable, boolean isOrigin, RequestManager glideManager) {
            this.context = context;
            this.images = images;
            inflater = LayoutInflater.from(context);
            this.clickable = clickable;
            this.isOrigin = isOrigin;
            this.glideManager = glideManager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key object, so removing it from
            // the container is the only teardown needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Records the last page built, which may be a neighbour being preloaded rather than
            // the page on screen.
            this.selectedPosition = position;

            View layout = null;
            ImageSliderZoom imgSliderZoom = null;

            if (this.clickable) {
                layout = inflater.inflate(R.layout.image_slider_item, view, false);
                imgview = (ImageView) layout;

                view.addView(layout);

                // Loads the display URL into the page. imgview is overwritten by each page built,
                // so it only points at the newest one.
                glideManager.load(images.get(position).url).into(imgview);

                ImageClickListener listener = new ImageClickListener();
                listener.position = position;
                listener.slider = this;

                layout.setOnClickListener(listener);

            } else {
                layout = inflater.inflate(R.layout.image_slider_item_zoom, view, false);

                TouchImageView imgView = (TouchImageView) layout;
                layout.setTag("tag"+position);

                // The full-size origin URL is used only when the adapter was built with isOrigin,
                // the image has an origin and the device runs API 21 or later; otherwise the
                // regular url is loaded.
                if(this.isOrigin && images.get(position).origin != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imgSliderZoom = new ImageSliderZoom(context, images.get(position).origin, glideManager);
                } else {
                    imgSliderZoom = new ImageSliderZoom(context, images.get(position).url, glideManager);
                }
                // touchImage must be set before load(), because onResourceReady and onLoadCleared
                // write the drawable into it.
                imgSliderZoom.touchImage = imgView;

                view.addView(layout);

                imgSliderZoom.load();
            }
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Compares against the key returned by instantiateItem, which is the page view itself.
            return view.equals(object);
        }
    }

    /**
     * A Glide target for one zoomable image that also drives a progress HUD shared by all
     * instances. A load starts the HUD if none is showing. The next result from any instance
     * (success, failure or clear) dismisses it.
     */
    private static class ImageSliderZoom extends CustomTarget<Drawable> {
        /**
         * mutex guards the static hud, so the check-and-create in load and the dismiss-and-null in
         * the callbacks never interleave.
         */
        private static Object mutex = new Object();
        private static KProgressHUD hud = null;

        private TouchImageView touchImage;
        private Context context;
        private String url;

        private RequestManager glideManager = null;

        public ImageSliderZoom(Context context, String url, RequestManager glideManager) {
            this.context = context;
            this.url = url;
            this.glideManager = glideManager;
        }

        public void load() {
            synchronized (mutex) {
                if(hud == null) {
                    hud = KProgressHUD.create(context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .show();
                }
            }
            // The image is fetched with both disk and memory caching turned off, so each time a
            // page is built the image is downloaded again.
            glideManager.load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
            touchImage.setImageDrawable(resource);
            synchronized (mutex) {
                if(hud!=null) {
                    hud.dismiss();
                }
                hud = null;
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failure is handled like a clear: the error drawable, which may be null, is shown
            // and the HUD is dismissed.
            onLoadCleared(errorDrawable);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            touchImage.setImageDrawable(placeholder);
            synchronized (mutex) {
                if(hud!=null) {
                    hud.dismiss();
                }
                hud = null;
            }
        }
    }

    /**
     * Holder for a YouTube row. The player comes from the single static youTubePlayerFragment, so
     * each holder initialises that shared fragment and keeps the player it gets back.
     */
    public static class YoutubeVideoItemViewHolder extends RecyclerView.ViewHolder implements YouTubePlayer.OnInitializedListener {
        private YouTubePlayer youtubePlayer = null;
        private String url = null;

        /**
         * Stores the link and starts initialisation with the configured API key;
         * onInitializationSuccess then cues the video. youTubePlayerFragment must already be set,
         * and onCreateViewHolder sets it for YouTube rows before any bind.
         */
        public void setVideoId(String url) {
            synchronized (this) {
                Log.i("Korea", "setVideoId");
                this.url = url;
                youTubePlayerFragment.initialize(ConfigurationManager.sharedManager().getStringValue("YOUTUBE_API_KEY"), this);
            }
        }

        /**
         * Turns the stored link into an id and cues it without playing. Any exception, including
         * one from a player that is still null, is logged, and the row keeps what the player
         * showed before.
         */
        private void setupVideo(String url) {
            try {
                // The whole link: a watch link keeps its v parameter, and the domain is stripped.
                String videoId = DetailItemAdapter.extractVideoIdFromUrl(url);
                youtubePlayer.cueVideo(videoId);
            } catch (Exception e) {
                Log.i("Korea", "youtube cue failed " + e);
            }
        }

        /**
         * Cues the stored link again on the current player; before setVideoId has run, url is null
         * and nothing happens.
         */
        public void resetVideo() {
            try {
                if(url != null) {
                    setupVideo(url);
                }
            } catch (Exception e) {}
        }

        public YoutubeVideoItemViewHolder(View itemView, Context mContext) {
            super(itemView);

            Log.i("Korea", "youtube view holder");
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            Log.i("Korea", "youtube player initialization failed");
        }

        /**
         * Keeps the player both here and in the static mYoutubePlayer, so the most recently
         * initialised player can be reached without a holder. It also tracks full-screen changes
         * in youtubeIsFullScreen.
         */
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
            synchronized (this) {
                this.youtubePlayer = youTubePlayer;

                mYoutubePlayer = this.youtubePlayer;

                Log.i("Korea", "youtube player initialization success");

                this.youtubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFullScreen) {
                        youtubeIsFullScreen = isFullScreen;
                    }
                });

                // setVideoId stores url before calling initialize, so the link is normally present
                // when this callback runs.
                if (url != null) {
                    setupVideo(url);
                }
            }
        }
    }

    /**
     * Static state shared by all adapter instances: the most recently initialised player, its
     * full-screen flag, and the fragment found in MainActivity's layout.
     */
    public static com.google.android.youtube.player.YouTubePlayer mYoutubePlayer = null;
    public static boolean youtubeIsFullScreen = false;
    public static YouTubePlayerSupportFragmentX youTubePlayerFragment = null;

    private Context mContext = null;
    /**
     * One DetailItem per row; its type is also the RecyclerView view type.
     */
    private List<DetailItem> rowItem = null;

    /**
     * The article being shown. Its images, body, related list, date, category and url feed several
     * row types.
     */
    private KSDStandardItem kitem = null;

    private RequestManager glideManager = null;

    public DetailItemAdapter(Context context, List<DetailItem> rowItem, KSDStandardItem kitem, RequestManager glideManager) {
        this.rowItem = rowItem;
        this.mContext = context;
        this.kitem = kitem;
        this.glideManager = glideManager;
    }

    public KSDStandardItem getKSDItem() {
        return this.kitem;
    }

    public List<DetailItem> getItems() {
        return rowItem;
    }

    /**
     * Replaces the list without notifying RecyclerView, so a notify call is needed afterwards for
     * the change to show.
     */
    public void setItems(List<DetailItem> rowItem) {
        this.rowItem = rowItem;
    }

    /**
     * Holders kept so releaseAllYoutube can release YouTube players and pause web views. YouTube
     * holders are added on creation and on attach and removed on detach; web-view holders are only
     * ever added.
     */
    private ArrayList<YoutubeVideoItemViewHolder> youtubeViewHolders = new ArrayList<YoutubeVideoItemViewHolder>();
    private ArrayList<VideoItemViewHolder> videoItemViewHolders = new ArrayList<VideoItemViewHolder>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch inflates the layout for one DetailItem type; any type not listed here
        // returns null.
        if(viewType == DetailItem.HEADER_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_header, parent, false);

            HeaderItemViewHolder vh = new HeaderItemViewHolder(v);
            return vh;
        } else if(viewType == DetailItem.CATEGORY_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_category, parent, false);

            CategoryItemViewHolder vh = new CategoryItemViewHolder(v);
            return vh;

        } else if(viewType == DetailItem.IMAGE_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_slider, parent, false);

            ImageSliderViewHolder sl = new ImageSliderViewHolder(v, kitem);
            return sl;
        } else if(viewType == DetailItem.CONTENT_IMAGE_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_image, parent, false);

            ImageItemViewHolder vh = new ImageItemViewHolder(v);
            return vh;

        } else if(viewType == DetailItem.CONTENT_VIDEO_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_video, parent, false);

            VideoItemViewHolder vh = new VideoItemViewHolder(v);
            // Kept in videoItemViewHolders so releaseAllYoutube can pause this web view later.
            videoItemViewHolders.add(vh);
            return vh;

        } else if(viewType == DetailItem.CONTENT_YOUTUBE_TYPE) {
            Log.i("Korea", "onCreateViewHolder youtubeItemViewHolder");
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_youtube, parent, false);

            YoutubeVideoItemViewHolder vh = new YoutubeVideoItemViewHolder(v, mContext);
            youtubeViewHolders.add(vh);
            // Looks up the shared YouTube fragment in MainActivity's support fragment manager each
            // time a YouTube holder is created; setVideoId, called from onBindViewHolder, depends
            // on it.
            youTubePlayerFragment = (YouTubePlayerSupportFragmentX)((MainActivity)mContext).
                    getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
            return vh;

        } else if(viewType == DetailItem.CONTENT_VIDEOPLAYER_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_videoplayer, parent, false);

            VideoPlayerItemViewHolder vh = new VideoPlayerItemViewHolder(v);

            return vh;


        } else if(viewType == DetailItem.CONTENT_TEXT_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_text, parent, false);

            TextItemViewHolder vh = new TextItemViewHolder(v);
            vh.mContext = mContext;

            return vh;
        } else if(viewType == DetailItem.RELATED_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_related, parent, false);

            RelatedItemViewHolder vh = new RelatedItemViewHolder(v);
            return vh;
        } else if(viewType == DetailItem.RELATED_HEADER_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.newsheader, parent, false);

            RelatedNewsHeaderViewHolder vh = new RelatedNewsHeaderViewHolder(v);
            return vh;
        } else if(viewType == DetailItem.ADS_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ads_video, parent, false);

            // Both ad types share AdsViewHolder. The view type passed in picks the ad size and
            // unit; this type uses the ads_video layout and the large type uses ads.
            AdsViewHolder vh = new AdsViewHolder(v, mContext, viewType);
            return vh;
        } else if(viewType == DetailItem.ADS_LARGE_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ads, parent, false);

            AdsViewHolder vh = new AdsViewHolder(v, mContext, viewType);
            return vh;
        } else if(viewType == DetailItem.WEBVIEW_TYPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_webview, parent, false);

            // WEBVIEW_TYPE rows reuse the video web-view holder with their own layout.
            VideoItemViewHolder vh = new VideoItemViewHolder(v);
            videoItemViewHolders.add(vh);
            return vh;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return rowItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowItem.get(position).type;
    }

    /**
     * Fills a holder from the row at position and from the shared article. The cast in each branch
     * matches the holder that onCreateViewHolder built for the same type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final DetailItem item = rowItem.get(position);

        if(item.type == DetailItem.HEADER_TYPE) {
            ((HeaderItemViewHolder)holder).titleView.setText(item.value);
        } else if(item.type == DetailItem.CATEGORY_TYPE) {
            CategoryItemViewHolder vh = (CategoryItemViewHolder)holder;

            // When the article or its category is missing, the category row keeps its inflated
            // content untouched.
            if(this.kitem != null && this.kitem.category != null) {
                // Relative time from the article date to now at minute resolution, in abbreviated
                // form; a missing date shows an empty string.
                CharSequence time = kitem.date == null ? "" : DateUtils.getRelativeTimeSpanString(kitem.date.getTime(),
                        new Date().getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);

                // getIdentifier looks for a string resource named exactly like the category and
                // returns 0 when there is none.
                int resId = DalsaLorApp.context.getResources().getIdentifier(kitem.category, "string",
                        DalsaLorApp.context.getPackageName());
                // A category the app has no name for is shown as the site sends it.
                String category = resId != 0 ? DalsaLorApp.context.getString(resId) : kitem.category;

                vh.categoryView.setText(category);
                vh.timeView.setText(time);

                vh.authorView.setText(kitem.author);
            }
        } else if(item.type == DetailItem.IMAGE_TYPE) {
            ImageSliderViewHolder sl = (ImageSliderViewHolder) holder;
            // Each bind builds a new slider adapter in clickable mode with the regular URLs, so
            // taps open the full-screen slider.
            sl.viewPager.setAdapter(new ImageSliderAdapter(mContext, kitem.images,
                    true, false, glideManager));
            sl.updateIndicator();
        } else if(item.type == DetailItem.CONTENT_TEXT_TYPE) {
            TextItemViewHolder vh = (TextItemViewHolder) holder;
            vh.titleView.setText(item.htmlText);

            // Before API 23, setTextAppearance needs a context; both branches apply the style
            // resource from DalsaLorApp.getFontSize.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                vh.titleView.setTextAppearance(mContext, DalsaLorApp.getFontSize(mContext));
            } else {
                vh.titleView.setTextAppearance(DalsaLorApp.getFontSize(mContext));
            }

        } else if(item.type == DetailItem.CONTENT_IMAGE_TYPE) {
            ImageItemViewHolder vh = (ImageItemViewHolder)holder;

            // Finds the image's index in the article's image list by exact URL match, so a tap
            // opens the full slider at that picture; the index stays -1 when no URL matches.
            int currPosition = -1;

            if(kitem != null && kitem.images != null) {
                for(int i=0; i < kitem.images.size(); i++) {
                    if (kitem.images.get(i).url.compareTo(item.url) == 0) {
                        currPosition = i;
                        break;
                    }
                }
            }

            vh.position = currPosition;

            // An image that is not in the article's image list keeps the layout's height.
            if(currPosition >= 0 && kitem.images.get(currPosition).width != null && kitem.images.get(currPosition).height != null) {

                ViewGroup.LayoutParams layoutParams = vh.image.getLayoutParams();
                // Width and height are stored as strings and parsed here, and the view height
                // follows the image's aspect ratio across the full screen width. For example, 800
                // by 600 gives a ratio of 0.75, and a 360 dp screen at density 3 gets 0.75 * 360 *
                // 3 = 810 pixels.
                int width = Integer.valueOf(kitem.images.get(currPosition).width);
                int height = Integer.valueOf(kitem.images.get(currPosition).height);
                double ratio = (1. * height)/width;
                layoutParams.height = (int)(ratio * MainActivity.screenWidth * MainActivity.screenDensity);


                Log.i("Korea", "pos:"+currPosition+" ratio:"+ratio+" width:"+width+" height:"+height);

                vh.image.setLayoutParams(layoutParams);
            }

            // Glide load into the inline image; onViewRecycled clears it when the holder is
            // recycled.
            glideManager.load(item.url).into(vh.image);
        } else if(item.type == DetailItem.CONTENT_VIDEOPLAYER_TYPE) {
            VideoPlayerItemViewHolder vh = (VideoPlayerItemViewHolder)holder;

            // Starts playback, seeks to 1000 ms and pauses, leaving the player paused at the
            // one-second mark.
            vh.videoView.setVideoPath(item.url);
            vh.videoView.start();
            vh.videoView.seekTo(1000);
            vh.videoView.pause();

        } else if(item.type == DetailItem.CONTENT_YOUTUBE_TYPE) {
            Log.i("Korea", "onBindViewHolder youtubeItemVIewHolder");

            YoutubeVideoItemViewHolder vh = (YoutubeVideoItemViewHolder) holder;
            // The link goes to the holder, which initialises the shared fragment and cues the
            // video once the player is ready.
            vh.setVideoId(item.url);

        } else if(item.type == DetailItem.CONTENT_VIDEO_TYPE) {
            VideoItemViewHolder vh = (VideoItemViewHolder)holder;

            // Written into the iframe's scrolling attribute in the general embed branch.
            String scrollingText = "yes";

            // The integer division runs before the multiply, so a 360 dp screen gives 360 / 16 =
            // 22, then 22 * 9 = 198 instead of 202.5.
            int newHeight = Math.round(MainActivity.screenWidth / 16 * 9);

            int newWidth = Math.round(MainActivity.screenWidth / 1);

            // The view height in pixels is the dp height times the density, for example 198 * 2.0
            // = 396; newHeight itself goes into the iframe's height attribute.
            int height = (int)+(newHeight*MainActivity.screenDensity + 0);

            String code = null;

            // Vimeo and youtube.com links get a bare iframe built from the link. Any other URL is
            // looked up in the article body to size its frame.
            if(item.url.contains("vimeo.com") || item.url.contains("youtube.com")) {
                String src = item.url;

                // A youtube.com link with a /v/ path is turned into the /embed/ form. The indexOf
                // > 0 tests also need the searched text to sit after the first character.
                if(src.indexOf("/v/") > 0) {
                    if(src.indexOf("youtube.com") > 0) {
                        src = src.replace("/v/", "/embed/");
                    }
                }

                int pos = src.indexOf("/external/");

                if(pos > 0) {
                    if(src.indexOf("vimeo.com") > 0) {
                        int pos2 = src.indexOf(".", pos);

                        if(pos2 > 0) {
                            src = "https://player.vimeo.com/video/"+src.substring(pos+"/external/".length(), pos2);
                        }
                    }
                }

                // The source is HTML-escaped before it goes into the attribute. This branch
                // produces only the iframe, with no html or body wrapper.
                code = "<iframe allowfullscreen allowfullscreen=\"allowfullscreen\" " +
                        "mozallowfullscreen=\"mozallowfullscreen\" " +
                        "msallowfullscreen=\"msallowfullscreen\" " +
                        "oallowfullscreen=\"oallowfullscreen\" " +
                        "webkitallowfullscreen=\"webkitallowfullscreen\" " +
                        "width=\"100%\" height=\"" + newHeight + "\" src=\"" + TextUtils.htmlEncode(src) + "\" frameborder=\"0\" "
                        + "allowfullscreen></iframe>";
            }
            else {
                // iframe height in CSS pixels; the view height is this times the density
                int iframeHeight = newWidth * 2;
                // This is the default when the body has no matching iframe with usable sizes:
                // twice the screen width, for example 720 for a 360 dp screen, which is then
                // multiplied by the density for the view.
                height = (int) +(iframeHeight * MainActivity.screenDensity + 0);

                // regex to grab iframe from string
                Pattern pattern = Pattern.compile("(<iframe(.*?)iframe>)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

                // regex to get the iframe's height / width
                Pattern heightPattern = Pattern.compile("( height=\"| height='|height:.*?)(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                Pattern widthPattern = Pattern.compile("( width=\"| width='|width:.*?)(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

                // Scans the iframes in the article body for the first one whose markup contains
                // this row's URL, and sizes only from that one.
                Matcher matcher = pattern.matcher(this.kitem.body);
                while (matcher.find()) {

                    // Each match starts with the iframe tag, so a URL found inside it sits at an
                    // index above 0.
                    if (matcher.group(1).indexOf(item.url) > 0) {

                        String iframe = matcher.group(1);

                        Matcher heightMatcher = heightPattern.matcher(iframe);
                        Matcher widthMatcher = widthPattern.matcher(iframe);

                        // The 100% checks cover the double-quoted, single-quoted and CSS forms.
                        // Group 2 of each size pattern is the number after whichever form matched,
                        // for example 315 from height="315".
                        if ((iframe.indexOf("width=\"100%\"") > 0 || iframe.indexOf("width='100%'") > 0 || iframe.indexOf("width:100%") > 0 || iframe.indexOf("width: 100%") > 0) && heightMatcher.find()) {
                            // full-width iframe: keep its declared height
                            iframeHeight = Integer.parseInt(heightMatcher.group(2));
                            height = (int) +(iframeHeight * MainActivity.screenDensity + 0);
                        } else if (heightMatcher.find() && widthMatcher.find()) {
                            float deviceWidth = MainActivity.screenWidth;
                            float itemHeight = Integer.parseInt(heightMatcher.group(2));
                            float itemWidth = Integer.parseInt(widthMatcher.group(2));

                            // A zero in either size leaves the default height, which also avoids
                            // dividing by zero.
                            if (itemWidth > 0 && itemHeight > 0) {
                                // The height is scaled to the screen width: width 560 and height
                                // 315 on a 360 dp screen give 360 * 315 / 560 = 202.5, truncated
                                // to 202.
                                float scaledHeight = deviceWidth * (itemHeight / itemWidth);
                                iframeHeight = (int) scaledHeight;

                                height = (int) +(iframeHeight * MainActivity.screenDensity + 0);

                            }
                        }
                        break;
                    }
                }

                // Wrapped in a full UTF-8 page with zero margins. The iframe's height attribute
                // uses iframeHeight, the same figure the view height was derived from.
                code  = "<!DOCTYPE html>" +
                        "<html>" +
                        "<head>" +
                        "<meta charset=\"UTF-8\">" +
                        "</head>" +
                        "<body style='padding:0;margin:0;'>" +
                        "<iframe allowfullscreen allowfullscreen=\"allowfullscreen\" mozallowfullscreen=\"mozallowfullscreen\"" +
                        " msallowfullscreen=\"msallowfullscreen\" oallowfullscreen=\"oallowfullscreen\" webkitallowfullscreen=\"webkitallowfullscreen\"" +
                        " width=\"100%\" height=\"" + iframeHeight + "\" src=\"" + TextUtils.htmlEncode(item.url) + "\" " +
                        "frameborder=\"0\" scrolling=\""
                        + scrollingText + "\"></iframe>" +
                        "</body>" +
                        "</html>";
            }

            // Sizes the web view to the computed pixel height before loading.
            ViewGroup.LayoutParams layoutParams = vh.webView.getLayoutParams();
            layoutParams.height = height;
            vh.webView.setLayoutParams(layoutParams);

            // Replaces the chrome client set in the holder's constructor, so the
            // hide-on-custom-view handling no longer applies to this row.
            vh.webView.setWebChromeClient(new WebChromeClient());

            vh.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false; // let the WebView load the URL itself
                }
            });
            WebSettings webSetting = vh.webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setPluginState(WebSettings.PluginState.ON);

            // The article URL is the base URL, so relative links and the page origin resolve
            // against it.
            vh.webView.loadDataWithBaseURL(kitem.url, code, "text/html", "utf-8", null);

        } else if(item.type == DetailItem.RELATED_HEADER_TYPE) {
            RelatedNewsHeaderViewHolder vh = (RelatedNewsHeaderViewHolder)holder;

            vh.header.setText(DalsaLorApp.context.getText(R.string.related_news_header));

        } else if(item.type == DetailItem.RELATED_TYPE) {
            RelatedItemViewHolder vh = (RelatedItemViewHolder)holder;

            // relatedIndex points into kitem.related. The row shows that entry's title, relative
            // time, category name and thumbnail, with blank text when the date or category is
            // missing.
            vh.titleView.setText(kitem.related.get(item.relatedIndex).title);

            if(kitem.related.get(item.relatedIndex).date != null) {
                CharSequence time = DateUtils.getRelativeTimeSpanString(kitem.related.get(item.relatedIndex).date.getTime(),
                        new Date().getTime(), DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);
                vh.timeView.setText(time);
            } else {
                vh.timeView.setText("");
            }

            if(kitem.related.get(item.relatedIndex).category != null) {

                int resId = DalsaLorApp.context.getResources().getIdentifier(kitem.related.get(item.relatedIndex).category, "string",
                        DalsaLorApp.context.getPackageName());
                // The same string-resource lookup as the category row, falling back to the raw
                // category text.
                String category = resId != 0 ? DalsaLorApp.context.getString(resId) : kitem.related.get(item.relatedIndex).category;
                vh.categoryView.setText(category);
            } else {
                vh.categoryView.setText("");
            }


            glideManager.load(kitem.related.get(item.relatedIndex).thumbnail).into(vh.imageView);
        } else if(item.type == DetailItem.WEBVIEW_TYPE) {
            // For this type the row's url field holds HTML, which goes into the page body
            // unescaped and is rendered as markup.
            VideoItemViewHolder vh = (VideoItemViewHolder)holder;

            vh.webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false; // let the WebView load the URL itself
                }
            });
            final String mimeType = "text/html";
            final String encoding = "utf-8";

            String html = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta charset=\"UTF-8\">" +
                    "</head>" +
                    "<body>" + item.url + "</body>" +
                    "</html>";

            vh.webView.getSettings().setJavaScriptEnabled(true);
            vh.webView.loadDataWithBaseURL(kitem.url, html, mimeType, encoding, null);
        }
    }

    /**
     * Frees per-row resources when a holder goes back to the pool. Glide loads for inline images
     * and related thumbnails are cleared so a late result does not land in the reused view, and an
     * ad view's drawing cache is dropped.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        Log.i("Korea", "-----> on View Recycled "+holder);
        super.onViewRecycled(holder);

        if(holder instanceof ImageItemViewHolder) {

            ImageItemViewHolder vh = (ImageItemViewHolder)holder;

            ImageView image = vh.image;

            // cancel pending glide loading
            Glide.with(image.getContext()).clear(image);

        } else if(holder instanceof RelatedItemViewHolder) {
            RelatedItemViewHolder vh = (RelatedItemViewHolder)holder;

            ImageView image = vh.imageView;

            // cancel pending glide loading
            Glide.with(image.getContext()).clear(image);
        } else if(holder instanceof AdsViewHolder) {
            AdsViewHolder vh = (AdsViewHolder)holder;

            if(vh.adMobView != null) {
                vh.adMobView.destroyDrawingCache();
            }
        }
    }

    /**
     * Pauses the web view when its row leaves the window, and removes a YouTube holder from the
     * tracked list so releaseAllYoutube skips it.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if(holder instanceof VideoItemViewHolder) {
            VideoItemViewHolder vh = (VideoItemViewHolder)holder;

            vh.webView.onPause();
        } else if(holder instanceof YoutubeVideoItemViewHolder) {
            Log.i("Korea", "-----> on View Detached Youtube "+holder);
            YoutubeVideoItemViewHolder vh = (YoutubeVideoItemViewHolder)holder;

            youtubeViewHolders.remove(vh);
        }
    }

    /**
     * Resumes the web view of a row coming back on screen, and adds a YouTube holder back to the
     * tracked list.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if(holder instanceof VideoItemViewHolder) {
            VideoItemViewHolder vh = (VideoItemViewHolder)holder;

            vh.webView.onResume();
        } else if(holder instanceof YoutubeVideoItemViewHolder) {
            Log.i("Korea", "-----> on View Attached Youtube "+holder);
            YoutubeVideoItemViewHolder vh = (YoutubeVideoItemViewHolder)holder;

            youtubeViewHolders.add(vh);
        }
    }

    /**
     * Releases the player of each tracked YouTube holder and pauses each web-view holder this
     * adapter has created. Exceptions are swallowed, so a holder whose player is still null is
     * simply passed over.
     */
    public void releaseAllYoutube() {
        Log.i("Korea", "-----> Release All Holder "+youtubeViewHolders + " "+videoItemViewHolders);
        for(YoutubeVideoItemViewHolder item : youtubeViewHolders) {
            Log.i("Korea", "-----> Release All Holder "+item +" "+item.youtubePlayer);
            try {
                item.youtubePlayer.release();
            } catch (Exception e){
            }
        }

        for(VideoItemViewHolder video: videoItemViewHolders) {
            try {
                video.webView.onPause();
            } catch (Exception ex) {
            }
        }
    }
}
