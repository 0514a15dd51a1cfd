/*
 * Fragment that shows a web page, with a spinner until the page finishes loading and a toolbar
 * whose back arrow calls the activity's back handling. Callers set newsId or url before the view
 * is created, since the page is picked once, in onCreateView.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalsalor.R;
import com.dalsalor.util.KSDDataSource;

public class FacebookCommentFragment extends Fragment {
    private KProgressHUD hud = null;

    private WebView webView;
    public String newsId;
    public String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.facebook_comment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();

        // Replaces the client set above; its onPageFinished closes the non-cancellable spinner,
        // which otherwise stays up.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hud.dismiss();
            }
        });

        // newsId takes precedence and the data source turns it into the page address; url is used
        // only when newsId is null.
        if (newsId != null) {
            String comment = KSDDataSource.sharedManager().getFacebookComment(newsId);
            webView.loadUrl(comment);
        } else {
            webView.loadUrl(url);
        }

        return view;
    }
}
