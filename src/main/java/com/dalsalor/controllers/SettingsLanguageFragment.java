/*
 * Lets the user choose between traditional and simplified Chinese, stored as ZHT or ZHS under
 * LANGUAGE in the private preferences file. Each button click saves its code, then updateLanguage
 * reads the value back and moves the selected icon to the matching button. Only when the saved
 * code differs from the one shown before does it change the locale and restart the host activity.
 * currentLanguage remembers the code shown last, which keeps the first refresh and repeated clicks
 * on the current choice from restarting anything.
 */
package com.dalsalor.controllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dalsalor.DalsaLorApp;
import com.dalsalor.R;

import java.util.Locale;

public class SettingsLanguageFragment extends Fragment {
    private Button traditional = null;
    private Button simplified = null;
    /**
     * Null until the first updateLanguage call; while null, no click can request a reload.
     */
    private String currentLanguage = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View scrollView = inflater
                .inflate(R.layout.settings_language, container, false);

        Toolbar toolbar = (Toolbar) scrollView.findViewById(R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }
        );

        traditional = (Button) scrollView.findViewById(R.id.settings_traditional_chinese);
        simplified = (Button) scrollView.findViewById(R.id.settings_simplified_chinese);

        // Passes false because this only draws the current state; a true value here would restart
        // the activity on every view creation.
        updateLanguage(false);

        traditional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("Korea", 0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("LANGUAGE", "ZHT");
                editor.commit();

                // Example: the screen shows ZHS and the user taps traditional, so ZHS differs from
                // ZHT and reload is true; tapping traditional again gives false.
                boolean reload = (currentLanguage != null) && (currentLanguage.compareTo("ZHT") != 0);
                updateLanguage(reload);
            }
        });

        simplified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("Korea", 0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("LANGUAGE", "ZHS");
                editor.commit();

                boolean reload = (currentLanguage != null) && (currentLanguage.compareTo("ZHS") != 0);
                updateLanguage(reload);
            }
        });

        return scrollView;
    }

    private void updateLanguage(boolean reload) {
        // Reads through the application context with the same name and mode, so it sees the value
        // the click handlers just wrote through the activity.
        SharedPreferences settings = DalsaLorApp.context.getSharedPreferences("Korea", 0);
        // ZHT is the default, so with nothing saved the traditional button is checked.
        String language = settings.getString("LANGUAGE", "ZHT");

        currentLanguage = language;

        Drawable selectedDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_done_black_18dp, null);
        selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());

        Drawable unSelectedDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_done_white_18dp, null);
        unSelectedDrawable.setBounds(0, 0, unSelectedDrawable.getIntrinsicWidth(), unSelectedDrawable.getIntrinsicHeight());

        // Any value other than ZHT checks the simplified button.
        if(language.compareTo("ZHT") == 0) {
            traditional.setCompoundDrawables(selectedDrawable, null, null, null);
            simplified.setCompoundDrawables(unSelectedDrawable, null, null, null);
        } else {
            traditional.setCompoundDrawables(unSelectedDrawable, null, null, null);
            simplified.setCompoundDrawables(selectedDrawable, null, null, null);
        }

        if(reload) {
            String lang = null;
            String country = null;

            // Only ZHS selects the zh/CN pair; every other code takes the else branch.
            if(language.compareTo("ZHS") == 0) {
                lang = "zh";
                country = "CN";
            } else {
                lang = "en";
                country = "US";
            }

            Locale locale = new Locale(lang, country);
            // Changes both the process default Locale and the resources of the activity's base
            // context.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

            // restart the activity so the new locale takes effect
            Intent i = getActivity().getIntent();
            // The intent was read before finish, so the restarted activity gets the same launch
            // intent.
            getActivity().finish();

            getActivity().startActivity(i);
        }
    }
}
