/*
 * Feeds a RecyclerView that shows one tag's profile: a cover image, an HTML description with a
 * portrait, a links header, one row for each link the tag has, then a related header followed by
 * related items with an ad in every tenth row. The constructor fixes the leading rows in itemList
 * from which of the tag's fields are non-null. Rows past that list are not stored; getItemCount,
 * getItemViewType and onBindViewHolder each derive related items and ads from the position with
 * the same offset arithmetic, so changing the ad spacing means changing all three together. View
 * types are ItemType ordinals, which onCreateViewHolder maps back to a layout and holder. Ad
 * holders build their own AdMob view and request a new ad on every bind.
 */
package com.dalsalor.controllers;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dalsalor.DalsaLorApp;
import com.dalsalor.MainActivity;
import com.dalsalor.R;
import com.dalsalor.model.KSDStandardItem;
import com.dalsalor.model.KSDTagItem;
import com.dalsalor.util.ConfigurationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Define item type for itemList
    enum ItemType {
        /**
         * Ordinals double as RecyclerView view types, and COVER's 0 is also what getItemViewType
         * returns without a tag. The constants up to RELATED_HDR are the fixed rows in itemList;
         * RELATED_ADS and RELATED are only reached through position arithmetic past itemList.
         */
        COVER,
        CONTENT,
        LINK_HDR,
        LINK_HOME,
        LINK_WIKI,
        LINK_YOUTUBE,
        LINK_FACEBOOK,
        LINK_INSTAGRAM,
        LINK_TWITTER,
        LINK_WEIBO,
        RELATED_HDR,
        RELATED_ADS,
        RELATED;

        private List<NewsItem> items;
    };

    private Context mContext;
    private KSDTagItem tagItem;
    /**
     * Fixed leading rows in display order; related items and ads are not stored here but derived
     * from positions at or past its size. Public and returned by getItems, so callers see the same
     * list the adapter reads.
     */
    public ArrayList<ItemType> itemList = new ArrayList<ItemType>();
    private ProfileDetailFragment profileDetailFragment;

    /**
     * Only replaces the tag read by binding and counting; itemList keeps the rows the constructor
     * chose from the earlier tag.
     */
    public void setItems(KSDTagItem _tagItem) {
        tagItem = _tagItem;
    }

    /**
     * With a null tag no rows are added and getItemCount returns 0. Otherwise COVER, CONTENT and
     * LINK_HDR come first, then one row per non-null link field in a fixed order, then RELATED_HDR
     * only when there is at least one related item. For example, a tag with only wiki and twitter
     * set and three related items gives six fixed rows: COVER, CONTENT, LINK_HDR, LINK_WIKI,
     * LINK_TWITTER, RELATED_HDR.
     */
    public ProfileDetailAdapter(Context aContext, KSDTagItem _tagItem, ProfileDetailFragment frag) {
        mContext = aContext;
        tagItem = _tagItem;
        this.profileDetailFragment = frag;
        if (tagItem != null) {
            itemList.add(ItemType.COVER);
            itemList.add(ItemType.CONTENT);
            itemList.add(ItemType.LINK_HDR);
            if (tagItem.home != null) {
                itemList.add(ItemType.LINK_HOME);
            }
            if (tagItem.wiki != null) {
                itemList.add(ItemType.LINK_WIKI);
            }
            if (tagItem.youtube != null) {
                itemList.add(ItemType.LINK_YOUTUBE);
            }
            if (tagItem.facebook != null) {
                itemList.add(ItemType.LINK_FACEBOOK);
            }
            if (tagItem.instagram != null) {
                itemList.add(ItemType.LINK_INSTAGRAM);
            }
            if (tagItem.twitter != null) {
                itemList.add(ItemType.LINK_TWITTER);
            }
            if (tagItem.weibo != null) {
                itemList.add(ItemType.LINK_WEIBO);
            }
            if (tagItem.related != null && tagItem.related.size() > 0) {
                itemList.add(ItemType.RELATED_HDR);
            }
        }
    }

    public List<ItemType> getItems() {
        return itemList;
    }

    /**
     * viewType is an ItemType ordinal from getItemViewType. All seven link types share the
     * profile_link layout and one holder class, so the icon and label are set in onBindViewHolder;
     * the two headers share a holder class but use different layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == ItemType.COVER.ordinal()) {
            Log.i("Korea", "Covert " + tagItem.coverImage);
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_cover, parent, false);
            vh = new ProfileCoverViewHolder(v);
        } else if (viewType == ItemType.CONTENT.ordinal()) {
            Log.i("Korea", "Descript " + tagItem.profileDescription);
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_text, parent, false);
            vh = new ProfileTextViewHolder(v);

        } else if (viewType == ItemType.LINK_HDR.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsheader, parent, false);
            vh = new ProfileLinkHeaderViewHolder(v);
        } else if (viewType == ItemType.LINK_HOME.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        } else if (viewType == ItemType.LINK_WIKI.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        }
        else if (viewType == ItemType.LINK_YOUTUBE.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        } else if (viewType == ItemType.LINK_FACEBOOK.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        } else if (viewType == ItemType.LINK_INSTAGRAM.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        } else if (viewType == ItemType.LINK_TWITTER.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        } else if (viewType == ItemType.LINK_WEIBO.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_link, parent, false);
            vh = new ProfileLinkViewHolder(v);
        } else if (viewType == ItemType.RELATED_HDR.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_header, parent, false);
            vh = new ProfileLinkHeaderViewHolder(v);
        } else if (viewType == ItemType.RELATED.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_related, parent, false);
            vh = new ProfileRelatedViewHolder(v);
        } else if (viewType == ItemType.RELATED_ADS.ordinal()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads, parent, false);
            // The ad holder is given the adapter's context rather than the parent's to build its
            // AdMob view.
            vh = new ProfileDetailAdapter.AdsViewHolder(v, mContext);
        }
        return vh;
    }

    /**
     * The row type is recomputed from the position, not from the holder's view type, using the
     * same rule as getItemViewType; past itemList it defaults to RELATED.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemType itemType = ItemType.RELATED;
        if (position < itemList.size()) {
            itemType = itemList.get(position);
        } else if ((position-itemList.size()) % 10 == 9) {
            itemType = ItemType.RELATED_ADS;
        }

        if (itemType == ItemType.COVER) {
            ProfileCoverViewHolder coverHolder = (ProfileCoverViewHolder) holder;
            Glide.with(profileDetailFragment).load(tagItem.coverImage).into(coverHolder.image);
        } else if (itemType == ItemType.CONTENT) {
            ProfileTextViewHolder textHolder = (ProfileTextViewHolder) holder;
            // profileDescription must be non-null here. Newlines are turned into <br/> because
            // Html.fromHtml treats a bare newline as ordinary whitespace.
            String top = tagItem.profileDescription.trim();
            Spanned summary = Html.fromHtml(top.replace("\n", "<br/>"));

            textHolder.textView.setText(summary);
            Glide.with(profileDetailFragment).load(tagItem.profileImage).into(textHolder.imageView);
        } else if (itemType == ItemType.LINK_HDR) {
            ProfileLinkHeaderViewHolder linkHeaderHolder = (ProfileLinkHeaderViewHolder) holder;
            linkHeaderHolder.textView.setText(DalsaLorApp.context.getText(R.string.profile_link_header));
        } else if (itemType == ItemType.LINK_HOME) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(profileDetailFragment).load(R.drawable.home).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.home));
        } else if (itemType == ItemType.LINK_WIKI) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(profileDetailFragment).load(R.drawable.wiki).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.image));
        } else if (itemType == ItemType.LINK_YOUTUBE) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(linkHolder.imageView.getContext()).load(R.drawable.youtube).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.youtube));
        } else if (itemType == ItemType.LINK_FACEBOOK) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(linkHolder.imageView.getContext()).load(R.drawable.fb).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.facebook));
        } else if (itemType == ItemType.LINK_INSTAGRAM) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(linkHolder.imageView.getContext()).load(R.drawable.instagram).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.instagram));
        } else if (itemType == ItemType.LINK_TWITTER) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(linkHolder.imageView.getContext()).load(R.drawable.twitter).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.twitter));
        } else if (itemType == ItemType.LINK_WEIBO) {
            ProfileLinkViewHolder linkHolder = (ProfileLinkViewHolder) holder;
            Glide.with(profileDetailFragment).load(R.drawable.weibo).into(linkHolder.imageView);
            linkHolder.textView.setText(DalsaLorApp.context.getText(R.string.weibo));
        } else if (itemType == ItemType.RELATED_HDR) {
            ProfileLinkHeaderViewHolder relatedHeaderHolder = (ProfileLinkHeaderViewHolder) holder;
            relatedHeaderHolder.textView.setText(DalsaLorApp.context.getText(R.string.profile_related_header));
        } else if (itemType == ItemType.RELATED_ADS) {
            ProfileDetailAdapter.AdsViewHolder adsHolder = (ProfileDetailAdapter.AdsViewHolder) holder;
            // Every bind sends a new ad request; the previous ad view is detached until the new
            // one loads.
            adsHolder.loadAd();
            Log.i("Korea", "ProfileDetailAdapter onBindViewHolder related ads");
        } else if (itemType == ItemType.RELATED) {
            Log.i("Korea", "ProfileDetailAdapter onBindViewHolder related");
            // A holder of another class is left unbound.
            if (holder instanceof ProfileRelatedViewHolder) {
                // Converts the row offset to a list index by removing one ad for every ten rows
                // before it: offset 10 gives 10 - 1 = 9 and offset 23 gives 23 - 2 = 21, skipping
                // the ads at offsets 9 and 19.
                int id = position - itemList.size();
                int delta = id / 10;
                id = id - delta;
                ProfileRelatedViewHolder relatedHolder = (ProfileRelatedViewHolder) holder;
                KSDStandardItem item = tagItem.related.get(id);

                relatedHolder.title.setText(item.title);
                // Only the first image is shown; with no images no load is started for this row.
                if (item.images != null && item.images.size() > 0) {
                    Glide.with(profileDetailFragment).load(item.images.get(0).url).into(relatedHolder.imageView);
                }
                if (item.category != null) {
                    // item.category is used as the name of a string resource. getIdentifier
                    // returns 0 when no such name exists, and the category is then shown as sent.
                    int resourceId = DalsaLorApp.context.getResources().getIdentifier(item.category, "string", DalsaLorApp.context.getPackageName());
                    String category = resourceId != 0 ? DalsaLorApp.context.getString(resourceId) : item.category;
                    relatedHolder.categoryView.setText(category);
                }
                // Relative time such as "5 min. ago", measured from now to the nearest minute; none
                // without a date.
                CharSequence date = item.date == null ? "" : DateUtils.getRelativeTimeSpanString(item.date.getTime(),(new Date()).getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                relatedHolder.time.setText(date);
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (tagItem == null) {
            return itemCount;
        }
        // A null related list counts as zero items.
        int relatedCount = tagItem.related !=null?tagItem.related.size():0;
        // Every tenth row is an ad, so each nine related items bring one, and none follows the
        // last item. For example, 10 related items give 11 rows, 19 give 21 and 25 give 27. No
        // ad is added when there are fewer than ten.
        itemCount = relatedCount>0 ? relatedCount+((relatedCount-1)/9) : relatedCount;
        itemCount = itemCount+itemList.size();
        return itemCount;
    }

    /**
     * Must agree with the position rule in onBindViewHolder and the ad count in getItemCount.
     * Without a tag it returns 0, but the count is then also 0, so no row asks.
     */
    @Override
    public int getItemViewType(int position) {
        if (tagItem == null)
            return 0;
        if (position < itemList.size()) {
            return itemList.get(position).ordinal();
        } else if ((position - itemList.size()) % 10 == 9) {
            return ItemType.RELATED_ADS.ordinal();
        } else {
            return ItemType.RELATED.ordinal();
        }
    }

    /**
     * Clearing the Glide target cancels any pending load and empties the image, so a reused
     * related row neither shows the old picture nor receives a late result. For ad holders only
     * the drawing caches are dropped; the ad views stay alive for the next bind.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ProfileDetailAdapter.ProfileRelatedViewHolder) {
            Log.i("Korea", "ProfileDetailAdapter Glide clear image");
            ImageView image = ((ProfileRelatedViewHolder) holder).imageView;
            Glide.with(image.getContext()).clear(image);
        } else if (holder instanceof ProfileDetailAdapter.AdsViewHolder) {
            Log.i("Korea", "ProfileDetailAdapter clear ads");
            ProfileDetailAdapter.AdsViewHolder adHolder = (ProfileDetailAdapter.AdsViewHolder)holder;
            if (adHolder.adView != null) {
                adHolder.adView.destroyDrawingCache();
            }
            if (adHolder.adMobView != null) {
                adHolder.adMobView.destroyDrawingCache();
            }
        }
    }

    /**
     * Holds the description text and profile image from the profile_text layout.
     */
    public static class ProfileTextViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;

        public ProfileTextViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            imageView = v.findViewById(R.id.image);
        }
    }

    public static class ProfileCoverViewHolder extends RecyclerView.ViewHolder {


        private ImageView image;

        /**
         * Sizes the cover at a 63:13 width-to-height ratio across the full screen width. The
         * integer division truncates before Math.round, so a width of 360 gives 4680 / 63 = 74,
         * and at density 3 the view becomes 1080 by 222 pixels.
         */
        public ProfileCoverViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);

            // screenWidth is treated as density-independent units, since both sides are multiplied
            // by screenDensity to get the pixel sizes that LayoutParams take; these static fields
            // must be set before any holder is made.
            int deviceWidth = MainActivity.screenWidth;
            float deviceDensity = MainActivity.screenDensity;

            int height = Math.round((deviceWidth * 13)/63);
            Log.i("Korea", "Image width: " + deviceWidth+" height: "+height);

            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = Math.round(height * deviceDensity);
            params.width = Math.round(deviceWidth * deviceDensity);
            image.setLayoutParams(params);
        }
    }

    public static class ProfileLinkViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;

        public ProfileLinkViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            imageView = v.findViewById(R.id.image);
        }
    }

    public static class ProfileLinkHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public ProfileLinkHeaderViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.header);
        }
    }

    public static class ProfileRelatedViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView title;
        private TextView categoryView;
        private TextView time;

        /**
         * The image takes half the screen width less 16, capped at 240, with a 16:10
         * width-to-height ratio, then is scaled by density. A width of 360 gives 164 by 102 (1640
         * / 16 truncated), or 328 by 204 pixels at density 2; a width of 600 hits the cap and
         * gives 240 by 150.
         */
        public ProfileRelatedViewHolder(View v) {
            super(v);

            int deviceWidth = MainActivity.screenWidth;
            float deviceDensity = MainActivity.screenDensity;

            int width = Math.round(deviceWidth/2) - 16;
            if (width > 240)
                width = 240;
            int height = Math.round((width * 10)/16);

            Log.i("Korea", "Image width: " + width+" density: "+deviceDensity);

            imageView = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            categoryView = v.findViewById(R.id.category);

            time = v.findViewById(R.id.time);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = Math.round(height * deviceDensity);
            params.width = Math.round(width * deviceDensity);
            imageView.setLayoutParams(params);
        }
    }


    /**
     * Shows a single ad inside the adsList layout. Both ad view fields may be null, and each
     * method checks them before use.
     */
    public static class AdsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout = null;
        private PublisherAdView adView = null;
        private com.google.android.gms.ads.AdView adMobView = null;


        /**
         * Builds a medium-rectangle AdMob view whose unit id is the ADMOB_MREC configuration
         * value. The view is not added to the layout here; only the listener's onAdLoaded puts it
         * in, after emptying the layout, so the slot stays empty until a request succeeds.
         */
        public AdsViewHolder(View view, Context context) {
            super(view);
            linearLayout = view.findViewById(R.id.adsList);

            adMobView = new com.google.android.gms.ads.AdView(context);
            adMobView.setAdUnitId(ConfigurationManager.sharedManager().getStringValue("ADMOB_MREC"));
            adMobView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
            adMobView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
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
                    linearLayout.removeAllViews();
                    linearLayout.addView(adMobView);
                }
            });
        }

        /**
         * Detaches any ad view still in the layout, then sends a new request for each view
         * present; the AdMob view returns to the layout only through onAdLoaded. After destroyAd
         * both fields are null and this does nothing.
         */
        public void loadAd() {
            if (adView != null && adView.getParent() != null) {
                linearLayout.removeView(adView);
            }
            if (adMobView != null && adMobView.getParent() != null) {
                linearLayout.removeView(adMobView);
            }
            if (adView != null) {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            if (adMobView != null) {
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                adMobView.loadAd(adRequest);
            }
        }

        /**
         * Empties the layout only when a PublisherAdView is held; holding the AdMob view alone
         * does not trigger it.
         */
        public void removeAd() {
            if (adView != null) {
                linearLayout.removeAllViews();
            }
        }

        /**
         * Empties the layout, destroys each ad view and nulls its field, so later loadAd and
         * removeAd calls do nothing. The holder cannot show ads again afterwards, because the
         * views are only created in the constructor.
         */
        public void destroyAd() {
            if (adView != null) {
                linearLayout.removeAllViews();
                adView.destroyDrawingCache();
                adView.destroy();
                adView = null;
            }
            if (adMobView != null) {
                linearLayout.removeAllViews();
                adMobView.destroyDrawingCache();
                adMobView.destroy();
                adMobView = null;
            }
        }
    }

}
