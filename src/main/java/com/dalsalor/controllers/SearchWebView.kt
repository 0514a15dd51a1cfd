/*
 * Shows a search box above a WebView, and loads the mobile site's search results for each
 * submitted query. The search results page opens inside the WebView, but any link on the main site
 * is intercepted: its last path segment is passed to MainActivity.navigateToDetails. Other links
 * load in the WebView as usual. `onCreateView` must run before `onResume` or `doSearch`, because
 * both rely on the `lateinit` views it assigns. Every resume empties the query and blanks the
 * page.
 */
package com.dalsalor.controllers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.dalsalor.MainActivity
import com.dalsalor.R

class SearchWebView : Fragment() {

    private lateinit var webView: WebView
    private var searchText: TextView? = null
    private lateinit var searchView: SearchView
    var queryString = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.search_view, container, false)
        webView = rootView.findViewById(R.id.searchWebView)

        // Cache and history are wiped each time the view is created, so pressing back inside the
        // WebView never reaches pages from an earlier visit.
        webView.clearCache(true)
        webView.clearHistory()

        val wSet = webView.settings
        val cachePath = activity?.applicationContext?.cacheDir?.absolutePath + "/webcache"

        wSet.javaScriptEnabled = true
        wSet.setSupportZoom(true)
        wSet.builtInZoomControls = true
        wSet.displayZoomControls = true
        wSet.setAppCachePath(cachePath)
        wSet.setAppCacheEnabled(false)
        wSet.domStorageEnabled = true
        wSet.useWideViewPort = true
        wSet.blockNetworkImage = false
        wSet.loadsImagesAutomatically = true

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                Log.i("WebViewKSD", "WebView Client on Page Started $url")
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.i("WebViewKSD", "WebView Client on Page Finished $url")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("WebViewKSD", "Short Override Loading $url")

                // With no URL there is nothing to match, so the WebView is left to handle it.
                if (url == null) return false;
                // Article links of the main site open in the app's detail screen
                if (url.startsWith("https://www.dalsalor.com/")) {

                    Log.i("WebViewKSD", "Ignore Loading $url")
                    val slashStart = url.lastIndexOf("/")
                    if (slashStart > 0) {
                        val shortNews = url.substring(slashStart + 1)
                        Log.i("WebViewKSD", "Ignore Loading $shortNews")
                        (activity as MainActivity).navigateToDetails(shortNews, null, null, true)
                    }

                    // Returning true stops the WebView from loading the main-site page itself, so
                    // only the detail screen shows it.
                    return true
                }

                // Otherwise let the WebView load it
                return false
            }
        }


        val toolbar = rootView.findViewById(R.id.action_bar) as Toolbar
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setTitle(R.string.search)
        toolbar.setTitleTextColor(resources.getColor(R.color.colorWhite))
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The `!!` throws if the fragment is no longer attached to an activity.
                activity!!.onBackPressed()
            }
        })


        searchView = rootView.findViewById(R.id.search)

        searchView.setQueryHint(getString(R.string.searchHint));
        searchView.setFocusable(true)
        // Expanding the search box at once lets the user type without first tapping the search
        // icon.
        searchView.setIconified(false)
        searchView.requestFocusFromTouch()

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves the SearchView's own submit handling in place after the
                // page load starts.
                doSearch(searchView.query.toString())
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })


        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Passing false clears the text without submitting it, so no empty search is sent; the
        // blank page drops any earlier results.
        searchView.setQuery("", false)
        webView.loadUrl("about:blank")
    }

    fun doSearch(query: String) {
        // Stored so that `loadUrl` builds the address from the latest submitted query.
        queryString = query
        loadUrl()
    }

    private fun loadUrl() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (imm != null)
            // If nothing has focus, a new unattached View is used to get a window token for hiding
            // the keyboard.
            imm.hideSoftInputFromWindow((activity?.currentFocus
                ?: View(activity as Context)).getWindowToken(), 0)
        // `appendQueryParameter` percent-encodes the query, so `a b` is sent as `keyword=a%20b`.
        val builder = Uri.parse("https://m.dalsalor.com/tc/search").buildUpon()
            .appendQueryParameter("keyword", queryString)
        Log.i("KSD", "On Text Change ${builder.build().toString()}")

        webView.loadUrl(builder.build().toString())
    }
}
