/*
 * Binds a list of profiles to rows that each show a title, with a header text above the first row
 * of each group. Groups are formed by initial for the "All Stars", "Male", "Female" and "Group"
 * categories, and by year for any other category. Header positions are worked out lazily in
 * onBindViewHolder and kept in a PStates entry keyed by the category. setItems throws these
 * entries away, so new rows are scanned afresh.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsalor.R;
import com.dalsalor.model.KSDProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<KSDProfile>    rowItem     = null;
    private Context             mContext    = null;
    /**
     * Selects both the field that forms the headers and the key into mStates.
     */
    private String category = null;

    /**
     * Header bookkeeping: the furthest row looked at, and the positions and values of headers
     * already placed.
     */
    private class PStates {

        public int      prevPos = -1;
        public List<Integer>    sepaPos     = new ArrayList<>();
        public List<String>     sepaValue   = new ArrayList<>();
    }

    /**
     * Keyed by category, but an adapter only ever reads and writes the entry for its own category.
     */
    public Map<String, PStates> mStates = new HashMap<>();

    public ProfileListAdapter(Context context, List<KSDProfile> objects, String category) {

        super();
        rowItem     = objects;
        mContext    = context;
        this.category = category;
    }

    public void setItems(List<KSDProfile> items) {
        rowItem = items;
        // Header positions belong to the old rows.
        mStates.clear();
    }


    public List<KSDProfile> getItems() {
        return rowItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view           = LayoutInflater.from(parent.getContext()).inflate(R.layout.profileitem, parent, false);
        ProfileViewHolder   profileViewHolder    = new ProfileViewHolder(view);
        return profileViewHolder;
    }

    @Override
    public int getItemCount() {
        return rowItem.size();
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        private TextView  titleView               = null;
        private TextView  separatorView           = null;
        private View  lineView                    = null;

        public ProfileViewHolder(View view) {
            super(view);
            titleView           = (TextView) view.findViewById(R.id.title);
            separatorView       = (TextView) view.findViewById(R.id.separator);
            lineView            = view.findViewById(R.id.SplitLine_hor1);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The entry is created on the first bind after construction or after setItems.
        PStates pStates =  mStates.get(this.category);
        if (pStates == null) {

            mStates.put(this.category, new PStates());
            pStates =  mStates.get(this.category);
        }

        KSDProfile item     = rowItem.get(position);
        ProfileViewHolder   profileViewHolder   = (ProfileViewHolder)holder;

        profileViewHolder.titleView.setText((item.title != null)?item.title:"");

        // Every row up to this one is looked at in order, whatever order rows are bound in, and
        // the first row of each value gets the header. A value already recorded never gets a
        // second header.
        for (int i = pStates.prevPos + 1; i <= position; i++) {
            // For example, rows with initials A, A, B bound first at position 2 scan rows 0 to 2
            // and record headers at 0 and 2. Binding row 1 later scans nothing and finds no header
            // for it.
            KSDProfile row = rowItem.get(i);
            String separator    = "";

            if (category != null && (category.equals("All Stars") || category.equals("Male") || category.equals("Female") || category.equals("Group"))) {
                // A null initial or year counts as the empty string, so all such rows share one
                // header with empty text, placed at the first of them.
                separator   = (row.initial != null)?row.initial:"";
            } else {
                separator   = (row.year != null)?row.year:"";
            }

            if (pStates.sepaValue.contains(separator) == false) {

                pStates.sepaPos.add(i);
                pStates.sepaValue.add(separator);
            }
        }
        // max stops prevPos from moving back when an earlier row is bound after a later one, so no
        // row is scanned twice.
        pStates.prevPos = Math.max(pStates.prevPos, position);

        // Holders are recycled, so a row without a header clears any text left from an earlier row.
        int header = pStates.sepaPos.indexOf(position);
        profileViewHolder.separatorView.setText((header >= 0)?pStates.sepaValue.get(header):"");
        mStates.put(this.category, pStates);
    }


}
