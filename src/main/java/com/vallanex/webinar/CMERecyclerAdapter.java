/*
 * Binds CME posts to webinar cards, showing at most the first three items of its list. Each bind
 * fills title, HTML-derived description, speaker names, banner image and sponsored label, reports
 * an impression, and wires the card to open a webinar or course screen by uuid. Banners load under
 * the cme_tag tag and are retried with a lower-resolution URL on error. Each card's maximum
 * elevation is the first observed base elevation times CardAdapter's factor.
 */
package com.vallanex.webinar;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CourseDetailsActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;
import dtos.webinar.TSpeaker;

import java.util.ArrayList;
import java.util.List;

public class CMERecyclerAdapter extends RecyclerView.Adapter<CMERecyclerAdapter.MyHolder> {

    private List<TPostDetail> mData;
    private float mBaseElevation;
    View v;
    /**
     * Shared slot for the chosen banner URL; copied to a final local before loading so each image
     * callback keeps its own bind's URL.
     */
    private String imageURL;

    CMERecyclerAdapter() {

        mData = new ArrayList<>();
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must signal the change.
     */
    void addCardItem(TPostDetail item) {

        mData.add(item);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_webinar_copy, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int pos) {

        // Listeners are set on every bind; the read-more text just forwards to the card's click
        // handler.
        holder.itemView.findViewById(R.id.textView_read_more).setOnClickListener(view -> holder.layoutCard.performClick());
        // pos is captured at bind time, so the click uses the item that held this position then.
        holder.layoutCard.setOnClickListener(view -> {
            // A post with webinar data opens WebinarActivity, any other opens
            // CourseDetailsActivity, both keyed by the post's uuid.
            if (mData.get(pos).getWebinar() != null) {
                Intent intent = new Intent(view.getContext(), WebinarActivity.class);
                intent.putExtra("uuid", mData.get(pos).getUuid());
                view.getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(view.getContext(), CourseDetailsActivity.class);
                intent.putExtra("uuid", mData.get(pos).getUuid());
                view.getContext().startActivity(intent);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("CME Card Info Clicked").setLabel(VallaNex.getUserName()).build());
        });

        // Zero is the not-yet-read marker, so a card whose own elevation is zero causes the read
        // to repeat.
        if (mBaseElevation == 0) {
            mBaseElevation = holder.cardView.getCardElevation();
        }

        // Uses MAX_ELEVATION_FACTOR; the base elevation is read once from the first
        // bound card.
        holder.cardView.setMaxCardElevation(mBaseElevation * CardAdapter.MAX_ELEVATION_FACTOR);
        bind(mData.get(pos), holder);
    }

    private void bind(TPostDetail data, MyHolder viewHolder) {

        if (data != null) {
            Impression.sendImpression((PercentVisibleLayout) viewHolder.itemView.findViewById(R.id.impression_layout), data.getUuid(), "Cme");
            if (data.getTitle() != null && !data.getTitle().isEmpty()) {
                viewHolder.textViewTitle.setText(data.getTitle());
            } else {
                viewHolder.textViewTitle.setVisibility(View.GONE);
            }

            // Wrapping in a paragraph and then trimming drops the trailing line breaks that
            // Html.fromHtml leaves after a block.
            viewHolder.textViewDescription.setText(
                    Utility.trimTrailingWhitespace(Html.fromHtml("<p>" + data.getShortBodyText() + "</p>"))
            );

            if (data.getWebinar() != null) {
                StringBuilder speakers = new StringBuilder();
                List<TSpeaker> speakerList = data.getWebinar().getSpeakers();
                if (speakerList.size() > 0) {
                    // Names are joined with a comma and space, e.g. speakers A and B give "A, B";
                    // an empty list gives an empty name.
                    for (int i = 0; i < speakerList.size(); i++) {
                        speakers.append(speakerList.get(i).getName());
                        if (i < speakerList.size() - 1) {
                            speakers.append(", ");
                        }
                    }
                }
                viewHolder.textViewSpeakers.setText(String.format(viewHolder.textViewSpeakers.getContext().getString(R.string.by_speaker), speakers.toString()));
            } else {
                viewHolder.textViewSpeakers.setVisibility(View.GONE);
            }
            // Banner choice when multimedia exists: an .mp4 attachment becomes the same URL with
            // .jpg, a YouTube link becomes its maxresdefault thumbnail, otherwise the attachment
            // if non-empty, else the infocenter mobile banner.
            if (!data.getMultimedia().isEmpty()) {

                if (data.getFeaturedAttachmentUrl() != null && data.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                    imageURL = data.getFeaturedAttachmentUrl().replace(".mp4", ".jpg");
                } else if (data.getFeaturedAttachmentUrl() != null && data.getFeaturedAttachmentUrl().contains("youtube")) {
                    imageURL = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(data.getFeaturedAttachmentUrl()) + "/maxresdefault.jpg";
                } else {
                    imageURL = data.getFeaturedAttachmentUrl() != null && !data.getFeaturedAttachmentUrl().isEmpty() ? data.getFeaturedAttachmentUrl() : data.getInfocenter().getMobileBannerUrl();
                }
                final String bannerURL = imageURL;
                if (VallaNex.getPicasso() != null) {
                    // Tagging with cme_tag lets the feed pause and resume these loads as a group.
                    VallaNex.getPicassoQueue().load(bannerURL).tag("cme_tag")
                            .placeholder(R.drawable.featured_attachment_place_holder)
                            .into(viewHolder.imageViewBanner, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("PICASSSO_DOWNLOAD", "cme downloading");
                                }

                                @Override
                                public void onError(Exception e) {
                                    // fall back to the lower-resolution thumbnail
                                    String fallbackURL = bannerURL.replace("maxresdefault", "mqdefault");
                                    // URLs without maxresdefault are retried unchanged.
                                    VallaNex.getPicasso().load(fallbackURL).tag("cme_tag").placeholder(R.drawable.featured_attachment_place_holder).into(viewHolder.imageViewBanner);
                                }
                            });
                }

            }

            if (data.getSponsored() != null) {
                String tag = "Sponsored";
                // A missing or empty sponsor tag falls back to "Sponsored", shown upper-cased.
                if (data.getSponsored().getTag() != null && !data.getSponsored().getTag().isEmpty())
                    tag = data.getSponsored().getTag();
                viewHolder.sponsoredTV.setVisibility(View.VISIBLE);
                viewHolder.sponsoredTV.setAllCaps(true);
                viewHolder.sponsoredTV.setText(tag);
            } else {
                viewHolder.sponsoredTV.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {

        // Caps the count at three, e.g. five posts show only the first three.
        if (mData.size() <= 3) {
            return mData.size();
        } else {
            return 3;
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        CardView cardView;

        private LinearLayout layoutCard;
        private ImageView imageViewBanner;
        private TextView textViewTitle, textViewDescription, textViewSpeakers;
        private TextView sponsoredTV;

        /**
         * Looks up each card view once per inflated item so later binds reuse the references.
         */
        MyHolder(View itemView) {

            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView_webinar);
            layoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);
            imageViewBanner = (ImageView) itemView.findViewById(R.id.imageView_banner);
            textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
            textViewDescription = (TextView) itemView.findViewById(R.id.textView_description);
            textViewSpeakers = (TextView) itemView.findViewById(R.id.textView_speakerName);
            sponsoredTV = (TextView) itemView.findViewById(R.id.sponsoredTV);
        }
    }
}
