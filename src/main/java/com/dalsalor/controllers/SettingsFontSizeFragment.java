/*
 * Lets the user pick one of three text sizes and keeps the choice as a string in a private shared
 * preferences file. Each button click writes SMALL, MEDIUM or BIG under FONT_SIZE. updateFontSize
 * then reads the stored value back and puts the selected icon on the matching button and the
 * unselected icon on the other two. Reading back instead of using the clicked value keeps the
 * icons tied to what was actually saved; the same refresh runs once when the view is built.
 */
package com.dalsalor.controllers;

import android.content.SharedPreferences;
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

import com.dalsalor.R;

public class SettingsFontSizeFragment extends Fragment {
    private Button fontSmall = null;
    private Button fontMedium = null;
    private Button fontBig = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View scrollView = inflater
                .inflate(R.layout.settings_fontsize, container, false);

        // The toolbar becomes the activity's action bar, so the host must be an AppCompatActivity;
        // its navigation button behaves like the system back key.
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

        fontSmall = (Button) scrollView.findViewById(R.id.settings_fonts_small);
        fontMedium = (Button) scrollView.findViewById(R.id.settings_fonts_medium);
        fontBig = (Button) scrollView.findViewById(R.id.settings_fonts_big);

        // Runs only after all three buttons are found, since it sets drawables on each of them.
        updateFontSize();

        fontSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFontSize("SMALL");
            }
        });

        fontMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFontSize("MEDIUM");
            }
        });

        fontBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFontSize("BIG");
            }
        });

        return scrollView;
    }

    private void saveFontSize(String fontSize) {
        // Mode 0 is Context.MODE_PRIVATE; the file name and key must match those used wherever the
        // size is read.
        SharedPreferences settings = getActivity().getSharedPreferences("Korea", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("FONT_SIZE", fontSize);
        // commit writes synchronously, so the updateFontSize call below already sees the new
        // value.
        editor.commit();

        updateFontSize();
    }

    private void updateFontSize() {
        SharedPreferences settings = getActivity().getSharedPreferences("Korea", 0);
        // MEDIUM is the default when nothing has been saved yet.
        String fontsize = settings.getString("FONT_SIZE", "MEDIUM");

        Drawable selectedDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_done_black_18dp, null);
        // setCompoundDrawables draws with the drawable's own bounds, so without these calls the
        // icons would have zero size.
        selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());

        Drawable unSelectedDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_done_white_18dp, null);
        unSelectedDrawable.setBounds(0, 0, unSelectedDrawable.getIntrinsicWidth(), unSelectedDrawable.getIntrinsicHeight());

        // Exact string match; a stored value other than the three names leaves every button with
        // the unselected icon.
        fontSmall.setCompoundDrawables(
                (fontsize.compareTo("SMALL") == 0) ? selectedDrawable : unSelectedDrawable,
                null, null, null);

        fontMedium.setCompoundDrawables(
                (fontsize.compareTo("MEDIUM") == 0) ? selectedDrawable : unSelectedDrawable,
                null, null, null);

        fontBig.setCompoundDrawables(
                (fontsize.compareTo("BIG") == 0) ? selectedDrawable : unSelectedDrawable,
                null, null, null);
    }
}
