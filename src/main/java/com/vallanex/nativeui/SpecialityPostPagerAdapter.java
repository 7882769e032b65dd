/*
 * Builds ViewPager pages for at most three speciality post cards that all share one post type. For
 * each page, instantiateItem inflates a card and uses postType to pick the title tint and the
 * impression label. It then loads a thumbnail chosen from the post's first multimedia URL, fills
 * the title and sponsored tag, and sets a click that sends an analytics event and opens
 * PostDetailActivity. Each page's key object is its own inflated view, so isViewFromObject
 * compares by identity and destroyItem removes that same view. Returning POSITION_NONE from
 * getItemPosition makes notifyDataSetChanged rebuild every page.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostCard;

import java.util.List;

public class SpecialityPostPagerAdapter extends PagerAdapter {

    /**
     * Held by reference from the constructor, so getCount and each bind read whatever the list
     * holds at that moment.
     */
    private List<TPostCard> specialityPostList;
    /**
     * Reassigned from the context's inflater service on every instantiateItem call.
     */
    LayoutInflater inflater;
    private Context mContext;
    /**
     * Drives the tint, impression label and analytics action. A value that matches none of the
     * four cases leaves the title untinted and sends no impression or event, but a tap still opens
     * the post.
     */
    private String postType;
    private String specialityName;


    SpecialityPostPagerAdapter(Context mContext, List<TPostCard> specialityPostList, String postType, String specialityName) {
        this.mContext = mContext;
        this.specialityPostList = specialityPostList;
        this.postType = postType;
        this.specialityName = specialityName;
    }

    @Override
    public int getCount() {
        // Caps the pages at three: a list of 5 posts gives 3 pages, a list of 2 gives 2, and an
        // empty list gives none.
        return specialityPostList.size() <= 3 ? specialityPostList.size() : 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the inflated page view itself as the key object.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes ViewPager destroy and re-instantiate all pages on
        // notifyDataSetChanged, so changes to the list reach pages that are already built.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.speciality_post_item_view, container, false);


        LinearLayout specialityCardView = (LinearLayout) itemView.findViewById(R.id.specialityCardView);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.specialityPostImgView);
        TextView title = (TextView) itemView.findViewById(R.id.specialityPostTitleTV);
        TextView mSponsoredTV = (TextView) itemView.findViewById(R.id.sponsoredTV);

        // A switch on a String dereferences it, so a null postType would throw
        // NullPointerException here.
        switch (postType) {

            case "SpecialityPollPost":
                title.setBackgroundColor(mContext.getResources().getColor(R.color.primary_blue_alpha10));
                // Ties the impression to the card's impression_layout and the post's uuid, with
                // the post kind as its label.
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), specialityPostList.get(position).getUuid(), "SpecialityPollPost");
                break;
            case "SpecialityQuizPost":
                title.setBackgroundColor(mContext.getResources().getColor(R.color.primary_dark_cyan_alpha10));
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), specialityPostList.get(position).getUuid(), "SpecialityQuizPost");
                break;
            case "SpecialityWebinarPost":
                title.setBackgroundColor(mContext.getResources().getColor(R.color.primary_green_alpha10));
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), specialityPostList.get(position).getUuid(), "SpecialityWebinarPost");
                break;
            case "SpecialityConferencePost":
                title.setBackgroundColor(mContext.getResources().getColor(R.color.primary_red_alpha10));
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), specialityPostList.get(position).getUuid(), "SpecialityConferencePost");
                break;
        }


        // Only the first multimedia entry is used. If the multimedia list is null or empty, or its
        // first URL is null or empty, the share_placeholder drawable is shown instead.
        if (specialityPostList.get(position).getMultimedia() != null && specialityPostList.get(position).getMultimedia().size() > 0) {
            if (specialityPostList.get(position).getMultimedia().get(0).getUrl() != null && !specialityPostList.get(position).getMultimedia().get(0).getUrl().isEmpty()) {
                String urlImg = specialityPostList.get(position).getMultimedia().get(0).getUrl();

                // A URL containing "youtube" is not loaded directly; the video id is extracted
                // from it, and the maxresdefault.jpg frame for that id is loaded from
                // img.youtube.com.
                if (urlImg.contains("youtube")) {
                    String youtubeUrl = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(urlImg) + "/maxresdefault.jpg";
                    VallaNex.getPicasso().load(youtubeUrl).placeholder(R.drawable.featured_attachment_place_holder).into(imageView);
                } else if (urlImg.endsWith(".mp4")) {
                    // Loads a JPEG at the video's path by swapping the extension, e.g.
                    // "media/clip.mp4" becomes "media/clip.jpg". replace swaps every ".mp4" in the
                    // string, not just the ending.
                    urlImg = urlImg.replace(".mp4", ".jpg");
                    VallaNex.getPicasso().load(urlImg).placeholder(R.drawable.featured_attachment_place_holder).into(imageView);
                } else {
                    VallaNex.getPicasso().load(urlImg).placeholder(R.drawable.featured_attachment_place_holder).into(imageView);
                }
            } else {
                VallaNex.getPicasso().load(R.drawable.share_placeholder).into(imageView);
            }
        } else {
            VallaNex.getPicasso().load(R.drawable.share_placeholder).into(imageView);
        }


        title.setText(specialityPostList.get(position).getTitle());

        // The listener captures position and reads the list only when tapped, so it opens
        // whichever post sits at that index at tap time.
        specialityCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event action names the post kind and specialityName, and the label is the
                // current user name. An unmatched postType skips the event, but the post still
                // opens below.
                switch (postType) {
                    case "SpecialityPollPost":
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Poll post clicked - " + specialityName + " - Speciality Page").setLabel(VallaNex.getUserName()).build());
                        break;
                    case "SpecialityQuizPost":
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Quiz post clicked - " + specialityName + " - Speciality Page").setLabel(VallaNex.getUserName()).build());
                        break;
                    case "SpecialityWebinarPost":
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Webinar post clicked - " + specialityName + " - Speciality Page").setLabel(VallaNex.getUserName()).build());
                        break;
                    case "SpecialityConferencePost":
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Conference post clicked - " + specialityName + " - Speciality Page").setLabel(VallaNex.getUserName()).build());
                        break;
                }
                PostDetailActivity.start(mContext, specialityPostList.get(position).getUuid());
            }
        });

        // The visibility is set in both branches so a missing sponsor hides the tag. When a
        // sponsor exists, its tag is shown upper-cased through setAllCaps.
        if (specialityPostList.get(position).getSponsored() != null) {
            String sponsoredTag = specialityPostList.get(position).getSponsored().getTag();

            mSponsoredTV.setVisibility(View.VISIBLE);
            mSponsoredTV.setAllCaps(true);
            mSponsoredTV.setText(sponsoredTag);
        } else {
            mSponsoredTV.setVisibility(View.GONE);
        }


        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
