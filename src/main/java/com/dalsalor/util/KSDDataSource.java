/*
 * Fetches news lists, trend lists, single articles, tags, photos, profiles and one video playlist
 * over HTTP, and hands each parsed result to an onFinishListener as a map keyed by the constants
 * below. Most loads build their URL from a ConfigurationManager template, turning each "%@" marker
 * into the language code from currentLanguage and the load's own values. Each load then runs an
 * AsyncTask that fetches through one shared OkHttpClient, which has a disk cache and a
 * header-setting interceptor. Tab loads through loadUrl also store their pages in newsCatalog, and
 * the next, previous, position and total lookups walk that store as trends followed by the list.
 * Two one-shot slots, cachedTabObject and cachedNewsObject, let a result fetched ahead of time be
 * handed once to a later matching call, and this shared state is read and changed under the
 * instance's lock.
 */
package com.dalsalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalsalor.DalsaLorApp;
import com.dalsalor.model.KSDPhoto;
import com.dalsalor.model.KSDProfile;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.model.KSDTagItem;
import com.dalsalor.model.KSDYoutube;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class KSDDataSource {
    public static String BASE_URL = "https://m.news-site.example/";

    /**
     * Shared by every task, so all requests pass through the same response cache and the
     * interceptor below.
     */
    private OkHttpClient client = null;
    private static KSDDataSource dataSrc = null;
    private ArrayList<AsyncTask> taskList = new ArrayList<AsyncTask>();

    /**
     * Private so that sharedManager is the only way to get an instance; DalsaLorApp.context must
     * already be set, because the cache directory here, and later the package and connectivity
     * lookups, all read it.
     */
    private KSDDataSource() {

        // The cache lives in the app's cache directory and holds up to 10 * 1024 * 1024 bytes (10
        // MiB). addInterceptor registers an application interceptor, so the headers it sets are
        // already on the request when the cache sees it.
        client = new OkHttpClient.Builder()
                .cache(new Cache(DalsaLorApp.context.getCacheDir(), 10 * 1024 * 1024))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String versionName = "";
                        // Runs on every request, so the version name is looked up each time; if
                        // the lookup throws, the name stays empty and the agent ends in "KSD/".
                        try {
                            PackageInfo pInfo = DalsaLorApp.context.getPackageManager().getPackageInfo(DalsaLorApp.context.getPackageName(), 0);
                            versionName = pInfo.versionName;
                        } catch(Exception e) {
                        }
                        String ua = "";
                        try {
                            // The agent carries the OS release, device model and build id, then
                            // the app version, so the server sees device and app on each call.
                            ua = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "+Build.MODEL+" Build/"+ Build.ID+") KSD/"+versionName;
                        } catch(Exception e) {}

                        // Online, cached responses up to 900 seconds (15 minutes) old are
                        // accepted. Offline, the request may only be answered from the cache, and
                        // responses up to 60*60*24*7 = 604800 seconds (7 days) stale are still
                        // allowed. When nothing usable is cached offline, OkHttp answers with a
                        // 504, which the tasks handle like any other non-200 status.
                        if (isNetworkAvailable()) {
                            request = request.newBuilder()
                                    .header("Cache-Control", "public, max-age=" + 900).header("User-Agent", ua)
                                    .build();
                        } else {
                            request = request.newBuilder()
                                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 60*60*24*7).header("User-Agent", ua)
                                    .build();
                        }

                        return chain.proceed(request);

                    }

                }).build();
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED. It returns
     * false when the manager or its network list is unavailable or none is connected. The
     * interceptor calls it per request to choose the cache policy.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) DalsaLorApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connManager != null ) {
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i ++)
                    if ( netInfo[i].getState() == NetworkInfo.State.CONNECTED ) {
                        return true;
                    }
            }

        }
        return false;
    }

    /**
     * Callback for every load. identifier echoes the tab name, item id, tag or category of the
     * request (an empty string for video loads), and results is a map keyed by the constants
     * below. The tasks call it from their background thread, not the UI thread; only a consumed
     * cache slot calls it on the caller's thread.
     */
    public interface onFinishListener {
        void completed(String identifier, Map<String, Object> results);
    }

    /**
     * Keys of the result maps: LIST and TREND hold the two lists of a tab page, and each other key
     * holds one load's payload or, for the video keys, its paging data.
     */
    public static final String LIST_CONTENT = "LIST";
    public static final String TAG_CONTENT = "TAGITEM";
    public static final String TREND_CONTENT = "TREND";
    public static final String NEWS_CONTENT = "NEWS";
    public static final String NEWS_DETAIL_CONTENT = "NEWSDETAIL";
    public static final String YOUTUBE_CONTENT = "YOUTUBE";
    public static final String YOUTUBE_NEXTPAGE = "YOUTUBE_NEXTPAGE";
    public static final String YOUTUBE_RESULTS = "YOUTUBE_RESULTS";
    public static final String PROFILES_CONTENT = "PROFILES";
    public static final String PHOTO_CONTENT = "PHOTO";

    /**
     * One-shot slot for a tab page fetched ahead of time. loadUrl with resume creates it with a
     * null result, the matching UrlTask fills result, and the next non-resume loadUrl with the
     * same type, identifier and offset takes it and clears it.
     */
    private class CachedTabObject {
        public String type;
        public String identifier;
        public int offset;
        public Map<String, Object> result;
    }

    // Cached data for tab load
    private CachedTabObject cachedTabObject = null;

    // Cached data for a news detail item
    private class CachedNewsObject {
        public String newsId;
        public Map<String, Object> result;
    }
    /**
     * Set only by a NewsItemTask started with savetoCache, replacing any earlier entry; cleared
     * when a plain loadNewsItem for the same id consumes it.
     */
    private CachedNewsObject cachedNewsObject = null;

    /**
     * Maps identifier to a map from TREND_CONTENT/LIST_CONTENT to List<KSDStandardItem>. Only
     * UrlTask writes it, and the navigation lookups read it. Entries are replaced or extended,
     * never removed.
     */
    private HashMap<String, Object> newsCatalog = new HashMap<String, Object>();

    /**
     * Lazily creates the single instance; synchronized on the class so two first callers cannot
     * build two clients and caches.
     */
    synchronized public static KSDDataSource sharedManager() {
        if ( dataSrc == null ) {
            dataSrc = new KSDDataSource();
        }
        return dataSrc;
    }

    /**
     * Reads LANGUAGE from the "Korea" preferences, defaulting to "ZHT". Exactly "ZHT" gives "tc"
     * and any other stored value gives "sc"; the result fills the first marker of each template
     * that takes a language.
     */
    private String currentLanguage() {
        SharedPreferences settings = DalsaLorApp.context.getSharedPreferences("Korea", Context.MODE_PRIVATE);
        String currentVal = settings.getString("LANGUAGE", "ZHT");
        return ((currentVal.compareTo("ZHT")==0)? "tc": "sc");
    }

    /**
     * Returns the item after the one at url in the identifier's trends-then-list sequence and
     * marks it with the list it came from. Example: trends [A, B], list [C, D]; (B, TREND) returns
     * C marked LIST, (C, LIST) returns D, and (D, LIST) returns null. An unknown identifier gives
     * null.
     */
    synchronized public KSDStandardItem nextNewsContent(String identifier, String url, String type) {
        //  Find the Next Available News in the Cache
        if (newsCatalog.containsKey(identifier)) {
            Map<String, Object> typeToNews = (Map<String, Object>) newsCatalog.get(identifier);
            // Stays set across both lists so the item after the last trend is the first list item
            boolean matchLocation = false;
            if (typeToNews.containsKey(TREND_CONTENT)) {
                List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(TREND_CONTENT);
                for (KSDStandardItem item : items) {
                    if ( matchLocation ) {
                        item.cachedNewsType = TREND_CONTENT;
                        return item;
                    }
                    // The type must agree as well, so a url present in both lists is located in
                    // the list that type names; a match of url alone is skipped.
                    if ( item.url.compareTo(url) == 0 && type.compareTo(TREND_CONTENT) == 0) {
                        matchLocation = true;
                    }
                }
            }
            if ( typeToNews.containsKey(LIST_CONTENT) ) {
                List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(LIST_CONTENT);
                for (KSDStandardItem item : items) {
                    if ( matchLocation ) {
                        item.cachedNewsType = LIST_CONTENT;
                        return item;
                    }
                    if ( item.url.compareTo(url) == 0 && type.compareTo(LIST_CONTENT) == 0) {
                        matchLocation = true;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the item before url, mirroring nextNewsContent. Example: trends [A, B], list [C, D];
     * (A, TREND) gives null, (B, TREND) gives A, (C, LIST) steps back to B marked TREND, and (D,
     * LIST) gives C marked LIST. A url not found, or a type that is neither TREND nor LIST, gives
     * null.
     */
    synchronized public KSDStandardItem prevNewsContent(String identifier, String url, String type) {
        //  Find the Previous Available News in the Cache
        if (newsCatalog.containsKey(identifier)) {
            Map<String, Object> typeToNews = (Map<String, Object>) newsCatalog.get(identifier);

            if ( type.compareTo(TREND_CONTENT) == 0 ) {

                if (typeToNews.containsKey(TREND_CONTENT)) {
                    List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(TREND_CONTENT);
                    KSDStandardItem prevItem = null;
                    for (KSDStandardItem item : items) {
                        if (item.url.compareTo(url) == 0) {
                            if (prevItem != null) {
                                prevItem.cachedNewsType = TREND_CONTENT;
                            }
                            return prevItem;
                        }
                        prevItem = item;
                    }
                }
            } else {

                KSDStandardItem prevItem = null;
                if (typeToNews.containsKey(TREND_CONTENT) ) {
                    List<KSDStandardItem> trendItems = (List<KSDStandardItem>) typeToNews.get(TREND_CONTENT);
                    // Seeds prevItem with the last trend so a match on the first list item returns
                    // it; none when there are no trends.
                    prevItem = trendItems.isEmpty() ? null : trendItems.get(trendItems.size()-1);
                }
                // type is checked again because this else branch also takes types other than TREND
                // and LIST, which fall through to null.
                if ( type.compareTo(LIST_CONTENT) == 0  && typeToNews.containsKey(LIST_CONTENT) ) {
                    List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(LIST_CONTENT);
                    // Counts list items passed before the match; 0 means the match is the first
                    // list item, whose predecessor is the seeded trend.
                    int secondInList = 0;
                    for (KSDStandardItem item : items) {
                        if (item.url.compareTo(url) == 0) {

                            if ( secondInList == 0 ) {
                                if (prevItem != null) {
                                    prevItem.cachedNewsType = TREND_CONTENT;
                                }
                                return prevItem;
                            }
                            // From the second list item on, the loop has set prevItem to the
                            // preceding list item, so it is non-null here.
                            prevItem.cachedNewsType = LIST_CONTENT;
                            return prevItem;
                        }
                        secondInList ++;
                        prevItem = item;
                    }

                }

            }
        }

        return null;
    }

    /**
     * Returns the 0-based index of url in the trends-then-list sequence, counting every trend
     * before any list item, or -1 when the identifier or a matching url and type is absent.
     * Example: trends [A, B], list [C, D]; (C, LIST) passes A and B (currentPos 2), then matches C
     * and returns 2, while (A, TREND) returns 0.
     */
    synchronized public int cachedNewsPosition(String identifier, String url, String type) {
        //  Find the Position of the News in the Cache
        if (newsCatalog.containsKey(identifier)) {
            Map<String, Object> typeToNews = (Map<String, Object>) newsCatalog.get(identifier);
            int currentPos = 0;
            if (typeToNews.containsKey(TREND_CONTENT) ) {
                List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(TREND_CONTENT);
                for (KSDStandardItem item : items) {
                    if ( item.url.compareTo(url) == 0 &&  type.compareTo(TREND_CONTENT) == 0 ) {
                        return currentPos;
                    } else {
                        currentPos ++;
                    }
                }
            }
            if ( typeToNews.containsKey(LIST_CONTENT) ) {
                List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(LIST_CONTENT);
                for (KSDStandardItem item : items) {
                    if (item.url.compareTo(url) == 0 && type.compareTo(LIST_CONTENT) == 0 ) {
                        return currentPos;
                    } else {
                        currentPos ++;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Trend count plus list count, the same sequence cachedNewsPosition indexes; 0 for an unknown
     * identifier. Example: 2 trends and 2 list items give 4.
     */
    synchronized public int cachedNewsTotal(String identifier) {
        int total = 0;
        if (newsCatalog.containsKey(identifier)) {
            Map<String, Object> typeToNews = (Map<String, Object>) newsCatalog.get(identifier);
            if ( typeToNews.containsKey(TREND_CONTENT) ) {
                List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(TREND_CONTENT);
                total += items.size();
            }
            if ( typeToNews.containsKey(LIST_CONTENT) ) {
                List<KSDStandardItem> items = (List<KSDStandardItem>) typeToNews.get(LIST_CONTENT);
                total += items.size();
            }
        }

        return total;
    }

    public void clearTask() {

    }

    /**
     * Builds the article page address from the fixed site root, the current language code and
     * news_id.
     */
    public String getNewsUrl(String news_id) {
        return "https://www.news-site.example/" + currentLanguage() + "/news/" + news_id;
    }

    /**
     * Turns each %@ in the configured FB_COMMENTS_URL template into %s and formats it with url
     * alone. The template must therefore hold a single marker; a second %s would make
     * String.format throw for a missing argument.
     */
    public String getFacebookComment(String url) {
        String commentStr = (String) ConfigurationManager.sharedManager().objectForKey("FB_COMMENTS_URL");
        url = String.format(commentStr.replaceAll("%@", "%s"), url);
        Log.i("Korea", "LISTURL -----> "+url);
        return url;
    }

    /**
     * Fetches one tab page: urls[0] is the list URL and urls[1] the trend URL or null. The parsed
     * lists go into pageResults, which is merged into newsCatalog, used to fill cachedTabObject
     * and passed to the listener.
     */
    private class UrlTask extends AsyncTask<String, Void, Long> {
        private onFinishListener listener = null;
        private String type = null;
        private String identifier = null;
        private String listUrl = null;
        /**
         * 0 marks a first page, which replaces the catalog entry; any other offset appends to it.
         */
        private int offset = 0;

        @Override
        protected Long doInBackground(String... urls) {
            int count = urls.length;

            Map<String, Object> pageResults = new HashMap<String, Object>();
            // Each URL is fetched on its own, so a failed trend fetch still lets the list through.
            // A failed or non-200 fetch just leaves its key out, and the listener may then get an
            // empty map.
            for (int i = 0; i < count; i ++) {
                if( urls[i] != null ) {
                    try {
                        Request request = new Request.Builder()
                                .url(urls[i]).build();

                        Response response = null;

                        // execute() blocks this background thread until the response arrives; the
                        // shared client applies the cache rules.
                        response = client.newCall(request).execute();

                        if ( response.code() == 200 ) {
                            Log.i("KoreaStar", "Url Task Success " + response);

                            // The body is read once as a string. The top-level value must be a
                            // JSON object, or the cast throws and the exception branch logs it.
                            JSONObject jsonObj = (JSONObject) new JSONTokener(response.body().string()).nextValue();
                            List<KSDStandardItem> res = KSDStandardItem.fromJson(jsonObj);
                            // Any URL other than listUrl is stored as the trend result, so the list
                            // URL must be passed as listUrl.
                            if (urls[i].compareTo(listUrl) == 0) {
                                pageResults.put(LIST_CONTENT, res);
                            } else {
                                pageResults.put(TREND_CONTENT, res);
                            }
                        } else {
                            Log.i("KoreaStar", "Url Task Failed " + response);
                            response.close();
                        }

                    } catch (Exception e) {

                        Log.i("KoreaStar", "Url Task Load Exception " + e);
                        e.printStackTrace();

                    }
                }
            }

            // Save to Cache. The lookups read the catalog on the UI thread, so it changes under the
            // data source's lock, and a page is added to a new list, never to one handed out.
            synchronized (KSDDataSource.this) {
                // A later page appends to the stored lists only where both the stored entry and
                // this page have the key. For example, a stored list of 20 items plus a page of 10
                // gives a new list of 30. A later page for an identifier with no entry yet is
                // stored as it is.
                if ( offset != 0 && newsCatalog.containsKey(identifier) ) {
                    HashMap results = (HashMap) newsCatalog.get(identifier);
                    if (pageResults.containsKey(TREND_CONTENT)) {
                        if (results.containsKey(TREND_CONTENT)) {
                            ArrayList<KSDStandardItem> av = new ArrayList<KSDStandardItem>((List<KSDStandardItem>) results.get(TREND_CONTENT));
                            av.addAll((Collection<? extends KSDStandardItem>) pageResults.get(TREND_CONTENT));
                            results.put(TREND_CONTENT, av);
                        }
                    }
                    if (pageResults.containsKey(LIST_CONTENT)) {
                        if (results.containsKey(LIST_CONTENT)) {
                            ArrayList<KSDStandardItem> av = new ArrayList<KSDStandardItem>((List<KSDStandardItem>) results.get(LIST_CONTENT));
                            av.addAll((Collection<? extends KSDStandardItem>) pageResults.get(LIST_CONTENT));
                            results.put(LIST_CONTENT, av);
                        }
                    }
                    // results is already the stored map, so this put keeps the same object under
                    // the identifier.
                    newsCatalog.put(identifier, results);

                } else {
                    // Offset 0, or no entry yet: the page replaces whatever the identifier held,
                    // so a refresh drops the pages loaded before it.
                    newsCatalog.put(identifier, pageResults);
                }
            }

            // Fills the placeholder only if it is still empty and is for this load. The first
            // result after a resume load is the one kept for reuse.
            if ( listener != null ) {
                synchronized (KSDDataSource.this) {
                    if ( cachedTabObject != null ) {
                        // All four fields must match, so a placeholder waiting for another tab or
                        // page is left alone.
                        if ( cachedTabObject.result == null && cachedTabObject.type.compareTo(type) == 0
                                && cachedTabObject.identifier.compareTo(identifier) == 0 && cachedTabObject.offset == offset ) {
                            cachedTabObject.result = pageResults;
                        }
                    }
                }
                // Called on this background thread after the lock is released; for a page that
                // replaced the entry, pageResults is the same map now stored in the catalog.
                listener.completed(identifier, pageResults);
            }
            return 0L;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * Same as loadUrl with resume false: a matching, filled placeholder is used up instead of
     * fetching.
     */
    public void loadUrl(String type, String identifier, int offset, onFinishListener progress) {
        loadUrl(type, identifier, offset, false, progress);
    }

    /**
     * type picks the config keys "<type>_LIST" and "<type>_LIST_RESULTS_PER_PAGE" (e.g. "NEWS"
     * gives "NEWS_LIST"), identifier picks the entry whose NAME matches, and offset is the paging
     * start. With resume true the slot is never read, and if no slot is in use one is opened for
     * this exact load.
     */
    public void loadUrl(String type, String identifier, int offset, boolean resume, onFinishListener progress) {
        Log.i("Korea", "Load Url 0");

        // Use Cached Data if Available
        synchronized(this) {
            // A null progress skips this branch, so the slot is kept and a network load follows.
            if (cachedTabObject != null && !resume) {
                if (cachedTabObject.type.compareTo(type) == 0 && cachedTabObject.identifier.compareTo(identifier) == 0 &&
                        cachedTabObject.offset == offset && cachedTabObject.result != null) {
                    // Read from the cache and send to listener
                    // Read from the cached object only once
                    if (progress != null) {
                        Log.i("KoreaStar","====> Load Cached Data "+type+" "+identifier);
                        Map<String, Object> lastResult = cachedTabObject.result;
                        // Cleared before the callback so the result is delivered once; completed
                        // runs on the caller's thread while the lock is held.
                        cachedTabObject = null;
                        progress.completed(identifier, lastResult);
                        return;
                    }
                }
            }

            // A slot already in use, filled or not, is not replaced here; only a non-resume load
            // with matching fields frees it.
            if (cachedTabObject == null) {
                // Remember this tab load so its result can be cached
                if (resume) {
                    cachedTabObject = new CachedTabObject();
                    cachedTabObject.type = type;
                    cachedTabObject.identifier = identifier;
                    cachedTabObject.offset = offset;
                    cachedTabObject.result = null;
                }
            }
        }

        Log.i("Korea", "Load Url 1");

        ConfigurationManager configMng = ConfigurationManager.sharedManager();
        List<Object> catalogs = ((List<Object>) configMng.objectForKey(String.format("%s_LIST",type)));
        int catalogIndex = -1;
        // Every entry of the list must be a map with a NAME value, or the cast or toString throws.
        for(int i = 0; i < catalogs.size(); ++i ) {
            Map<String,Object> catalog = (Map<String,Object>) catalogs.get(i);
            if ( catalog.get("NAME").toString().compareTo(identifier) == 0 ) {
                catalogIndex = i;
                break;
            }
        }
        // No matching entry: nothing is fetched and progress is never called, and a slot opened
        // above for a resume load stays empty.
        if ( catalogIndex == -1 ) return;

        Map<String,Object> catalog = (Map<String,Object>) catalogs.get(catalogIndex);

        int results_per_page = configMng.getIntegerValue(String.format("%s_LIST_RESULTS_PER_PAGE",type));
        String str = (String) catalog.get("URL");

        // Each %@ becomes %s and is filled in order with language, offset, page size and image
        // size. For example, "tc", offset 20 and 10 per page fill four markers as tc, 20, 10 and
        // 480x. A template with fewer markers ignores the trailing arguments.
        String urlstr = String.format(str.replaceAll("%@", "%s"), currentLanguage(), offset, results_per_page, "480x");

        Log.i("Korea", "api url: " + urlstr);

        String trendUrl = null;
        String trendstr = (String) catalog.get("TREND_URL");
        if (trendstr != null) {
            // Trends are fetched only with the first page, so later pages carry only LIST and
            // UrlTask appends them to the stored list.
            if (offset == 0) {
                trendUrl = String.format(trendstr.replaceAll("%@", "%s"), currentLanguage(), "480x");
            }
        }

        Log.i("Korea", "api url: " + trendUrl);

        // The fields are set before execute starts doInBackground on a worker thread; a null
        // trendUrl is skipped there.
        UrlTask newsTask = new UrlTask();
        newsTask.listener = progress;
        newsTask.type = type;
        newsTask.identifier = identifier;
        newsTask.listUrl = urlstr;
        newsTask.offset = offset;
        newsTask.execute(urlstr, trendUrl);
    }

    /**
     * Fetches one profile list and reports it under PROFILES_CONTENT with the category as
     * identifier. A non-200 status only closes the response, so the listener is not called, while
     * an exception calls it with a null map.
     */
    private class ProfilesAsyncTask extends AsyncTask<String, Void, Long> {
        private onFinishListener listener = null;
        private String category = null;

        @Override
        protected Long doInBackground(String... urls) {
            try {
                Request request = new Request.Builder()
                        .url(urls[0]).build();

                Response response = client.newCall(request).execute();

                if ( response.code() == 200 ) {

                    JSONObject jsonObj = (JSONObject) new JSONTokener(response.body().string()).nextValue();

                    List<KSDProfile> res = KSDStandardItem.fromProfileJson(jsonObj);
                    Map<String, Object> results = new HashMap<String, Object>();
                    results.put(PROFILES_CONTENT, res);
                    if ( listener != null ) {
                        listener.completed(category, results);
                    }
                } else {
                    response.close();
                }

            } catch (Exception e) {
                if ( listener != null ) {
                    listener.completed(category, null);
                }
                e.printStackTrace();
            }
            return null;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        protected void onPostExecute(Long result) {
        }
    }



    /**
     * Finds the STAR_LIST entry whose NAME equals category and formats its URL template with the
     * language code only. A null category or an unknown name returns with no fetch and no
     * callback.
     */
    public void loadProfiles(String category, onFinishListener listener) {
        int catalogIndex = -1;
        String url = null;
        List<Object> catalogs = ((List<Object>) ConfigurationManager.sharedManager().objectForKey("STAR_LIST"));
        for(int i = 0; i < catalogs.size(); ++i ) {
            HashMap<String, Object> catalog = (HashMap<String, Object>) catalogs.get(i);
            if (catalog != null && category != null ) {
                if ( catalog.containsKey("NAME") && catalog.get("NAME").toString() != null && catalog.get("NAME").toString().compareTo(category) == 0 ) {
                    catalogIndex = i;
                    url = (String)catalog.get("URL");
                    break;
                }
            }
        }

        if ( catalogIndex == -1 ) return;

        // Only one argument is supplied, so a template with more than one marker would throw for a
        // missing argument.
        String surl = String.format(url.replaceAll("%@","%s"), currentLanguage());
        Log.i("Korea", "profile category "+category);
        Log.i("Korea", "profile api url "+ surl);
        ProfilesAsyncTask yproTask = new ProfilesAsyncTask();
        yproTask.listener = listener;
        yproTask.category = category;
        yproTask.execute(surl);
    }



    /**
     * Fetches one page of up to 50 items of a fixed playlist from the YouTube Data API
     * playlistItems endpoint; the base URL and API key come from ConfigurationManager.
     */
    private class YoutubeTask extends AsyncTask<String, Void, Long> {
        private String nextPageToken = null;
        private onFinishListener listener = null;
        /**
         * Read when the task is constructed, so a changed key applies from the next load on.
         */
        private String youtubeApiKey = ConfigurationManager.sharedManager().getStringValue("YOUTUBE_API_KEY");

        @Override
        protected Long doInBackground(String... urls) {
            try {
                String pageTokenParameter = "";
                // A null token requests the first page; otherwise the token from an earlier
                // response selects the page to fetch.
                if ( nextPageToken != null ) {
                    pageTokenParameter = "&pageToken=" + nextPageToken;
                }

                String youtubeUrl = ConfigurationManager.sharedManager().getStringValue("YOUTUBE_API_URL") + "playlistItems?part=snippet,contentDetails&maxResults=50&playlistId=UUxQivqChUtaCEeGlA9rcXRQ&key="+youtubeApiKey+pageTokenParameter;
                // Fixed Origin and Referer headers are sent along with the key on every call.
                Request request = new Request.Builder()
                        .url(youtubeUrl).header("Origin", "https://www.news-site.example")
                        .header("Referer", "https://www.news-site.example/tc/video/list").build();

                Response response = client.newCall(request).execute();

                if ( response.code() == 200 ) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(response.body().string()).nextValue();

                    // This local shadows the field: the field holds the token that was requested,
                    // and this one the token the response offers for the following page.
                    String nextPageToken = null;

                    if (jsonObj.has("nextPageToken")) {
                        nextPageToken = jsonObj.getString("nextPageToken");
                    }

                    int resultsPerPage = 0;

                    if (jsonObj.has("pageInfo")) {
                        if (jsonObj.getJSONObject("pageInfo").has("resultsPerPage")) {
                            resultsPerPage = jsonObj.getJSONObject("pageInfo").getInt("resultsPerPage");
                        }
                    }

                    List<KSDYoutube> res = KSDYoutube.fromArray(jsonObj.getJSONArray("items"));

                    Map<String, Object> results = new HashMap<String, Object>();
                    results.put(YOUTUBE_CONTENT, res);
                    // YOUTUBE_NEXTPAGE is left out when the response has no nextPageToken, so its
                    // absence tells the caller this was the last page.
                    if (nextPageToken != null) {
                        results.put(YOUTUBE_NEXTPAGE, nextPageToken);
                    }
                    // resultsPerPage stays 0 when pageInfo or its resultsPerPage is missing.
                    results.put(YOUTUBE_RESULTS, resultsPerPage);
                    if (listener != null) {
                        // The identifier is always the empty string for video loads.
                        listener.completed("", results);
                    }

                } else {
                    // A non-200 status only closes the response and the listener is not called,
                    // unlike the exception path below.
                    response.close();
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString(); // stack trace as a string
                Log.i("Korea","Youtube Task "+sStackTrace);
                e.printStackTrace();
                // The listener learns the load ended, with no list.
                if (listener != null) {
                    listener.completed("", new HashMap<String, Object>());
                }
            }
            return null;
        }

        // The system calls this to perform work in the UI thread and delivers
        // the result from doInBackground()
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * A null nextPageToken starts from the first page; pass the YOUTUBE_NEXTPAGE value from the
     * last result to continue. The task does not read the execute argument.
     */
    public void loadYoutube(String nextPageToken, onFinishListener listener) {
        YoutubeTask yttask = new YoutubeTask();
        yttask.nextPageToken = nextPageToken;
        yttask.listener = listener;

        yttask.execute("");
    }

    /**
     * Fetches one article and reports the list KSDStandardItem.fromJson returns under
     * NEWS_DETAIL_CONTENT. With cached set, it also stores the result in cachedNewsObject before
     * calling the listener.
     */
    private class NewsItemTask extends AsyncTask<String, Void, Long> {
        public onFinishListener listener = null;
        public String itemId = null;
        public boolean cached = false;

        @Override
        protected Long doInBackground(String ...urls) {
            try{

                Request request = new Request.Builder()
                        .url(urls[0]).build();

                Response response = client.newCall(request).execute();

                if ( response.code() == 200 ) {

                    JSONObject jsonObj = (JSONObject) new JSONTokener(response.body().string()).nextValue();
                    List<KSDStandardItem> res = KSDStandardItem.fromJson(jsonObj);

                    Map<String, Object> tmp = new HashMap<String, Object>();
                    tmp.put(NEWS_DETAIL_CONTENT, res);

                    // Save Cached Data if caching is enabled
                    if ( cached ) {
                        synchronized(KSDDataSource.this) {
                            cachedNewsObject = new CachedNewsObject();
                            cachedNewsObject.newsId = itemId;
                            cachedNewsObject.result = tmp;
                        }
                    }

                    if ( listener != null ) {
                        listener.completed(itemId, tmp);
                    }
                } else {
                    response.close();
                }
            } catch (Exception e) {
                // On failure the listener gets null and the slot is left as it was.
                if ( listener != null ) {
                    listener.completed(itemId, null);
                }
                e.printStackTrace();
            }
            return 0L;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * A plain load: uses up a prefetched article with the same id, and otherwise fetches without
     * storing.
     */
    public void loadNewsItem(String itemId, onFinishListener listener) {
        loadNewsItem(itemId, false, listener);
    }

    /**
     * With savetoCache true the slot is never read and the fetch always runs, replacing the slot
     * when it succeeds.
     */
    public void loadNewsItem(String itemId, boolean savetoCache, onFinishListener listener) {


        synchronized(this) {
            // Use the cached news item only once
            if (cachedNewsObject != null && !savetoCache) {
                // A slot for another id stays put. A matching id is consumed even when listener is
                // null, and the result is then not delivered.
                if (cachedNewsObject.newsId.compareTo(itemId) == 0) {
                    CachedNewsObject tmp = cachedNewsObject;
                    cachedNewsObject = null;
                    if (listener != null) {
                        // Delivered on the caller's thread under the lock, with no network work.
                        listener.completed(itemId, tmp.result);
                    }
                    return;
                }
            }
        }

        ConfigurationManager configMng = ConfigurationManager.sharedManager();
        String newsStr = (String) configMng.objectForKey("CONTENT_IMAGES_URL");

        // Fills the CONTENT_IMAGES_URL markers in order with language, item id and image size.
        String urlstr = String.format(newsStr.replaceAll("%@", "%s"), currentLanguage(), itemId, "480x");

        Log.i("Korea", "api url: " + urlstr);

        NewsItemTask newsTask = new NewsItemTask();
        newsTask.listener = listener;
        newsTask.itemId = itemId;
        newsTask.cached = savetoCache;
        newsTask.execute(urlstr);
    }

    /**
     * Fetches a tag page and reports one KSDTagItem under TAG_CONTENT, with the unencoded tag as
     * identifier. A non-200 status gives no callback, and an exception gives null.
     */
    private class TagTask extends AsyncTask<String, Void, Long> {
        private onFinishListener listener = null;
        private String tag = null;

        @Override
        protected Long doInBackground(String... urls) {
            try {
                Request request = new Request.Builder()
                        .url(urls[0]).build();

                Response response = client.newCall(request).execute();

                if ( response.code() == 200 ) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(response.body().string()).nextValue();
                    Log.i("Korea","Tag "+jsonObj);
                    KSDTagItem item = KSDTagItem.fromDict(jsonObj);
                    Map<String, Object> tmp = new HashMap<String, Object>();
                    tmp.put(TAG_CONTENT, item);

                    if ( listener != null ) {
                        listener.completed(tag, tmp);
                    }
                } else {
                    response.close();
                }

            } catch (Exception e) {
                if ( listener != null ) {
                    listener.completed(tag, null);
                }
                e.printStackTrace();
            }
            return 0L;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * Builds the URL from TAG_LIST_URL_SMALL with the language, the tag percent-encoded by
     * Uri.encode so spaces and slashes stay inside one URL part, the offset and a page size of 20.
     * Any exception while building, such as a missing template, is swallowed: no task runs and the
     * listener is never called.
     */
    public void loadTag(String tag, int offset, onFinishListener listener) {

        try {
            ConfigurationManager configMng = ConfigurationManager.sharedManager();
            String profileStr = (String) configMng.objectForKey("TAG_LIST_URL_SMALL");
            String encodedTag = Uri.encode(tag);
            String urlstr = String.format(profileStr.replaceAll("%@", "%s"), currentLanguage(), encodedTag, offset, 20);
            Log.i("Korea", "-----> Profile Final URL " + urlstr);
            TagTask tagTask = new TagTask();
            tagTask.listener = listener;
            tagTask.tag = tag;
            tagTask.execute(urlstr);
        } catch(Exception e) {

        }
    }

    /**
     * Pairs a STAR_LIST NAME (profileKey) with its localized label (profileName).
     */
    public class ProfileCategory {
        public String profileKey;
        public String profileName;
    }

    /**
     * Builds one pair per STAR_LIST entry that is a HashMap with a NAME, in list order. The label
     * is the string resource named by NAME with spaces and hyphens turned into underscores; e.g.
     * "Top Stars-New" looks up the string resource "Top_Stars_New".
     */
    public List<ProfileCategory> subProfileCategories() {

        ArrayList<ProfileCategory> catalog = new ArrayList<ProfileCategory>();

        int identifier = 0;
        List<Object> catalogs = ((List<Object>) ConfigurationManager.sharedManager().objectForKey("STAR_LIST"));

        for(Object obj : catalogs ) {
            if ( !(obj instanceof HashMap) ) continue;

            HashMap<String,String> category = (HashMap<String,String>) obj;
            if ( !category.containsKey("NAME") ) continue;
            ProfileCategory category_pair = new ProfileCategory();
            category_pair.profileKey = category.get("NAME");

            String strIdentifier = category_pair.profileKey.replace(" ", "_");
            strIdentifier = strIdentifier.replace("-","_");
            // getIdentifier returns 0 when no such resource exists and getString(0) then throws,
            // so every NAME needs a matching string resource.
            identifier = DalsaLorApp.context.getResources().getIdentifier(strIdentifier , "string", DalsaLorApp.context.getPackageName());
            category_pair.profileName = DalsaLorApp.context.getString(identifier);

            catalog.add(category_pair);
        }

        return catalog;
    }

    /**
     * Returns a two-element String array {NAME, localized label} for each map in NEWS_LIST, with
     * labels found the same way as in subProfileCategories. Maps are not checked for NAME here, so
     * every map must carry one or toString throws.
     */
    public List<Object> subCategories() {

        List<Object> catalog = new ArrayList<Object>();

        int identifier = 0;
        List<Object> catalogs = ((List<Object>) ConfigurationManager.sharedManager().objectForKey("NEWS_LIST"));

        for(Object obj : catalogs ) {
            if ( !(obj instanceof Map) ) continue;

            Map<String,Object> category = (Map<String,Object>) obj;
            String strIdentifier = category.get("NAME").toString();
            strIdentifier = strIdentifier.replace(" ", "_");
            strIdentifier = strIdentifier.replace("-","_");
            identifier = DalsaLorApp.context.getResources().getIdentifier(strIdentifier , "string", DalsaLorApp.context.getPackageName());
            String val = DalsaLorApp.context.getString(identifier);
            String cat[] = { category.get("NAME").toString(), val };
            catalog.add(cat);
        }

        return catalog;
    }

    /**
     * Fetches one page of photos and reports it under PHOTO_CONTENT with the category as
     * identifier. A non-200 status gives no callback, and an exception gives null.
     */
    private class PhotoAsyncTask extends AsyncTask<String, Void, Long> {
        private onFinishListener listener = null;
        private String tag = null;

        @Override
        protected Long doInBackground(String... urls) {
            try {
                Request request = new Request.Builder()
                        .url(urls[0]).build();

                Response response = client.newCall(request).execute();

                if ( response.code() == 200 ) {
                    JSONObject jsonObj = (JSONObject) new JSONTokener(response.body().string()).nextValue();

                    List<KSDPhoto> res = KSDPhoto.fromJson(jsonObj);

                    Map<String, Object> results = new HashMap<String, Object>();
                    results.put(PHOTO_CONTENT, res);

                    if ( listener != null ) {
                        listener.completed(tag, results);
                    }
                } else {
                    response.close();
                }

            } catch (Exception e) {
                if ( listener != null ) {
                    listener.completed(tag, null);
                }
                e.printStackTrace();
            }
            return null;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * Formats STAR_PHOTOS with language, category, offset and a page size of 48. The category goes
     * into the URL as given, without the encoding that loadTag applies.
     */
    public void loadPhoto(String category, int offset, onFinishListener listener) {
        ConfigurationManager configMng = ConfigurationManager.sharedManager();
        String url = null;
        url = (String) configMng.objectForKey("STAR_PHOTOS");

        String surl = String.format(url.replaceAll("%@", "%s"), currentLanguage(), category, offset, 48);

        PhotoAsyncTask tagTask = new PhotoAsyncTask();
        tagTask.listener = listener;
        tagTask.tag = category;
        tagTask.execute(surl);

    }

    /**
     * Returns the last non-empty segment between slashes. StringTokenizer skips empty tokens, so a
     * trailing slash is ignored: "/tc/news/12345/" gives "12345". A string with no segment gives
     * null, as does a null url, whose NullPointerException lands in the catch.
     */
    public static String extractNewsId(String url) {
        try{
            String newsId = null;
            StringTokenizer st = new StringTokenizer(url, "/");
            while ( st.hasMoreTokens() ) {
                newsId = st.nextToken();
                // The last token is returned as soon as no more follow; the return after the loop
                // is reached only when there were no tokens.
                if ( !st.hasMoreTokens() ) {
                    return newsId;
                }
            }

            return newsId;
        } catch(Exception e) {}
        return null;
    }

}
