/*
 * Builds up to three ViewPager pages of trending posts for one speciality. Each page shows a
 * thumbnail taken from the post's first multimedia URL, along with the title, short body text,
 * answer and vote counts, and a sponsored tag. It records an impression when created, and a tap
 * sends an analytics event and opens PostDetailActivity. The inflated page view serves as its own
 * key, which isViewFromObject compares by identity and destroyItem removes. getItemPosition is not
 * overridden, so PagerAdapter's default keeps existing pages when notifyDataSetChanged is called.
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

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostCard;

import java.util.List;

public class SpecialityTredingPagerAdapter extends PagerAdapter {

    private List<TPostCard> trendingList;
    LayoutInflater inflater;
    private Context mContext;
    private String specialityName;

    SpecialityTredingPagerAdapter(Context mContext, List<TPostCard> trendingList, String specialityName) {
        this.mContext = mContext;
        this.trendingList = trendingList;
        this.specialityName = specialityName;
    }

    @Override
    public int getCount() {
        // Caps the pages at three: 8 trending posts give 3 pages, 1 post gives 1, and an empty
        // list gives none.
        return trendingList.size() <= 3 ? trendingList.size() : 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {


        // Reassigned from the context's inflater service on every page.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.speciality_trending_item_view, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.specialityImgView);
        TextView trendingTitleTV = (TextView) itemView.findViewById(R.id.trendingTitleTV);
        TextView trendingDesTV = (TextView) itemView.findViewById(R.id.trendingDesTV);
        TextView commentTV = (TextView) itemView.findViewById(R.id.commentTV);
        TextView likeTV = (TextView) itemView.findViewById(R.id.likeTV);
        LinearLayout specialityCardView = (LinearLayout) itemView.findViewById(R.id.specialityCardView);
        TextView mSponsoredTV = (TextView) itemView.findViewById(R.id.sponsoredTV);

        Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), trendingList.get(position).getUuid(), "SpecialityTrendingPost ");


        // The fallbacks differ by case. If the first entry has a null or empty URL,
        // featured_attachment_place_holder is shown, while a missing or empty multimedia list
        // shows share_placeholder.
        if (trendingList.get(position).getMultimedia() != null && trendingList.get(position).getMultimedia().size() > 0) {
            if (trendingList.get(position).getMultimedia().get(0).getUrl() != null && !trendingList.get(position).getMultimedia().get(0).getUrl().isEmpty()) {
                String urlImg = trendingList.get(position).getMultimedia().get(0).getUrl();

                // A URL containing "youtube" has its video id extracted, and the maxresdefault.jpg
                // frame for that id is loaded from img.youtube.com.
                if (urlImg.contains("youtube")) {
                    String youtubeUrl = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(urlImg) + "/maxresdefault.jpg";
                    VallaNex.getPicasso().load(youtubeUrl).placeholder(R.drawable.featured_attachment_place_holder).into(imageView);
                } else if (urlImg.endsWith(".mp4")) {
                    // Swaps the extension to load a JPEG beside the video, e.g. "v/talk.mp4"
                    // becomes "v/talk.jpg".
                    urlImg = urlImg.replace(".mp4", ".jpg");
                    VallaNex.getPicasso().load(urlImg).placeholder(R.drawable.featured_attachment_place_holder).into(imageView);
                } else {
                    VallaNex.getPicasso().load(urlImg).placeholder(R.drawable.featured_attachment_place_holder).into(imageView);
                }

            } else {
                VallaNex.getPicasso().load(R.drawable.featured_attachment_place_holder).into(imageView);
            }
        } else {
            VallaNex.getPicasso().load(R.drawable.share_placeholder).into(imageView);
        }

        trendingTitleTV.setText(trendingList.get(position).getTitle());
        trendingDesTV.setText(trendingList.get(position).getShortBodyText());
        // Concatenating with "" turns the count into text. If the count is an int, passing it
        // straight to setText would be read as a string resource id.
        commentTV.setText(trendingList.get(position).getAnswerCount() + "");
        likeTV.setText(trendingList.get(position).getVoteCount() + "");

        // The lambda captures position and reads the list on tap, so it opens whatever post is at
        // that index at that moment.
        specialityCardView.setOnClickListener(v -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Trending post clicked - " + specialityName + " - Speciality Page").setLabel(VallaNex.getUserName()).build());
            PostDetailActivity.start(mContext, trendingList.get(position).getUuid());
        });

        // Both branches set the visibility, so the tag shows only for sponsored posts, and in
        // upper case.
        if (trendingList.get(position).getSponsored() != null) {
            String sponsoredTag = trendingList.get(position).getSponsored().getTag();

            mSponsoredTV.setVisibility(View.VISIBLE);
            mSponsoredTV.setAllCaps(true);
            mSponsoredTV.setText(sponsoredTag);
        } else {
            mSponsoredTV.setVisibility(View.GONE);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((LinearLayout) object);
    }
}
