/*
 * Builds the settings menu and routes its rows to screens owned by the host activity. The language
 * and font size rows open their own settings pages, and the about row opens a web page. Every
 * click handler casts the host to MainActivity, so these rows work only inside that activity. The
 * screen also shows the app version.
 */
package com.dalsalor.controllers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsalor.DalsaLorApp;
import com.dalsalor.MainActivity;
import com.dalsalor.R;

public class SettingsFragment extends Fragment {
    private boolean isTabSelected = false;

    private TextView versionView = null;

    public void setTabSelected(boolean selected) {
        isTabSelected = selected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View scrollView = inflater
                .inflate(R.layout.settings, container, false);

        // The host activity performs the navigation; this fragment only forwards the click.
        scrollView.findViewById(R.id.language_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Korea", "Langage Clicked");
                ((MainActivity)getActivity()).navigateToLanguageSettings();
            }
        });

        scrollView.findViewById(R.id.fonts_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Korea", "Fonts Clicked");
                ((MainActivity)getActivity()).navigateToFontSizeSettings();
            }
        });

        versionView = (TextView) scrollView.findViewById(R.id.version);
        // The prefix comes from R.string.version resolved through DalsaLorApp.context. The
        // number after it is a literal and must be edited here.
        versionView.setText((DalsaLorApp.context.getText(R.string.version) + " 2.2.9"));

        // Hands a fixed address to the host activity's web navigation.
        scrollView.findViewById(R.id.aboutus_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).navigateToWeb("https://about.newsportal.example");
            }
        });

        return scrollView;
    }
}
