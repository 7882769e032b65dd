/*
 * Binds one TPostDetail into a webinar card and opens its detail screen on tap. An item carrying
 * CME data gets a course card with course id, enrollment count and language. Any other item is
 * treated as a webinar, with speakers, reach and discussion counts. The tap follows the same
 * split, opening CourseDetailsActivity or WebinarActivity with the item's uuid. populateData
 * stores the item in tCme for the click listener and loads the banner through Picasso, retrying
 * once with a smaller YouTube thumbnail on error.
 */
package com.vallanex.webinar;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;
import dtos.webinar.TSpeaker;

import java.util.ArrayList;

public class CMECardHolder extends RecyclerView.ViewHolder {

    private final TextView textViewTitle, textViewDescription, textViewSpeakers;
    private final LinearLayout layoutCard;
    private final LinearLayout layoutEngagement;
    private final LinearLayout layoutCMEDetails;
    private final TextView textViewEnroll, textViewLanguage;
    private final ProgressBar progressBarWebinar;

    /**
     * Shared with the Picasso error callback, which reads it when the first load fails.
     */
    private String imageURL;
    private final ImageView imageViewBanner;
    private TextView textViewViews;
    private LinearLayout layoutViews;
    private LinearLayout layoutVotes;
    private LinearLayout layoutSeperator;
    private TextView textViewComments;
    private LinearLayout layoutComments;
    /**
     * Public so the adapter can clear its animation when it is detached.
     */
    public CardView cardview;
    /**
     * The item last bound; null until populateData runs, and the click listener reads it.
     */
    private TPostDetail tCme = null;
    private TextView sponsoredTV;

    CMECardHolder(View itemView) {
        super(itemView);
        cardview = itemView.findViewById(R.id.cardView_webinar);
        layoutCard = itemView.findViewById(R.id.layout_card);
        imageViewBanner = itemView.findViewById(R.id.imageView_banner);
        textViewTitle = itemView.findViewById(R.id.textView_title);
        textViewDescription = itemView.findViewById(R.id.textView_description);
        textViewSpeakers = itemView.findViewById(R.id.textView_speakerName);
        layoutEngagement = itemView.findViewById(R.id.layout_engagement);
        layoutCMEDetails = itemView.findViewById(R.id.layout_details);
        textViewEnroll = itemView.findViewById(R.id.textView_enroll);
        textViewLanguage = itemView.findViewById(R.id.textView_language);

        textViewViews = itemView.findViewById(R.id.textView_views);
        layoutViews = itemView.findViewById(R.id.layout_views);
        layoutVotes = itemView.findViewById(R.id.layout_votes);

        layoutSeperator = itemView.findViewById(R.id.layoutSeperator);
        textViewComments = itemView.findViewById(R.id.button_comments);
        layoutComments = itemView.findViewById(R.id.layout_comments);
        progressBarWebinar = itemView.findViewById(R.id.progress_bar_webinar);
        sponsoredTV = itemView.findViewById(R.id.sponsoredTV);
        // Read more forwards to the card's click handler, so both open the same screen.
        itemView.findViewById(R.id.textView_read_more).setOnClickListener(v -> layoutCard.performClick());


        // Requires populateData to have run first, since tCme is used without a null check.
        layoutCard.setOnClickListener(v -> {

            // The presence of CME data picks the target: course details, otherwise the webinar
            // screen with an empty type extra.
            if (null != tCme.getCme()) {
                Intent intent = new Intent(v.getContext(), CourseDetailsActivity.class);
                intent.putExtra("uuid", tCme.getUuid());
                v.getContext().startActivity(intent);

                Tracker tracker = VallaNex.tracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("CME Card Info Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                Intent intent = new Intent(v.getContext(), WebinarActivity.class);
                intent.putExtra("type", "");
                intent.putExtra("uuid", tCme.getUuid());
                v.getContext().startActivity(intent);
                Tracker tracker = VallaNex.tracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Webinar Card Info Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
    }


    void showProgressBar() {
        this.progressBarWebinar.setVisibility(View.VISIBLE);
    }

    void hideProgressBar() {
        this.progressBarWebinar.setVisibility(View.GONE);
    }

    /**
     * Called on every bind; a null item changes no view, so the card keeps the previous item's
     * content while tCme becomes null.
     */
    public void populateData(TPostDetail cme) {
        this.tCme = cme;
        if (null != cme) {
            //Analytics
            Impression.sendImpression(
                    (PercentVisibleLayout) itemView.findViewById(R.id.impression_layout),
                    cme.getUuid(),
                    "Cme");

            // A missing title hides the view, and a present title makes it visible again.
            if (cme.getTitle() != null && !cme.getTitle().isEmpty()) {
                this.textViewTitle.setVisibility(View.VISIBLE);
                this.textViewTitle.setText(cme.getTitle());
            } else
                this.textViewTitle.setVisibility(View.GONE);

            // Wrapping in <p> makes Html.fromHtml treat the body as a paragraph; the trailing
            // whitespace it leaves is trimmed so the text has no blank tail.
            this.textViewDescription
                    .setText(Utility.trimTrailingWhitespace(Html
                            .fromHtml("<p>" + cme.getShortBodyText() + "</p>")));

            // Webinar branch: getWebinar() is expected to be non-null whenever getCme() is null.
            if (cme.getCme() == null) {
                StringBuilder speakerNames = new StringBuilder();
                // The cast below requires the speakers list to be an ArrayList at runtime.
                if (cme.getWebinar().getSpeakers() != null && cme.getWebinar().getSpeakers().size() > 0) {
                    ArrayList<TSpeaker> speakers = (ArrayList<TSpeaker>) cme.getWebinar().getSpeakers();
                    // Joins names with ", " except after the last; for example, speakers A, B and
                    // C give "A, B, C".
                    for (int i = 0; i < speakers.size(); i++) {
                        speakerNames.append(speakers.get(i).getName());
                        if (i < speakers.size() - 1)
                            speakerNames.append(", ");
                    }
                    textViewSpeakers.setText(String.format(textViewSpeakers.getContext().getString(R.string.by_speaker), speakerNames.toString()));
                } else {
                    // Clearing matters because a recycled holder may still show another item's
                    // speakers.
                    textViewSpeakers.setText("");
                }

                layoutCMEDetails.setVisibility(View.GONE);
                layoutEngagement.setVisibility(View.VISIBLE);
                // Before the webinar is live, votes are shown instead of reach; the separator is
                // hidden either way.
                if (cme.getWebinar().getStatus().equals(WebinarActivity.STATUS_PRE_LIVE)) {
                    layoutViews.setVisibility(View.GONE);
                    layoutVotes.setVisibility(View.VISIBLE);
                    layoutSeperator.setVisibility(View.GONE);
                } else {
                    layoutVotes.setVisibility(View.GONE);
                    layoutViews.setVisibility(View.VISIBLE);
                    layoutSeperator.setVisibility(View.GONE);
                }

                // Zero reach hides the reach block even when the status branch above showed it.
                if (cme.getReachCount() == 0) {
                    layoutViews.setVisibility(View.GONE);
                }

                // Example: 999 shows "999 " plus the reach label, while 1000 or more goes through
                // Utility.coolFormat with a "+" suffix.
                if (cme.getReachCount() >= 1000) {
                    this.textViewViews.setText(Utility.coolFormat(cme.getReachCount(), 0) + "+ " + textViewViews.getContext().getString(R.string.reach));
                } else {
                    this.textViewViews.setText(cme.getReachCount()
                            + " " + textViewViews.getContext().getString(R.string.reach));
                }

                // The comments block is hidden at zero and shown otherwise.
                if (cme.getAnswerCount() == 0) {
                    layoutComments.setVisibility(View.GONE);
                } else {
                    layoutComments.setVisibility(View.VISIBLE);
                }

                // Same 1000 threshold as reach; for example, 12 answers show "12 " plus the
                // discussions label.
                if (cme.getAnswerCount() >= 1000) {
                    this.textViewComments.setText(Utility.coolFormat(cme.getAnswerCount(), 0) + "+ " + textViewViews.getContext().getString(R.string.discussions));
                } else {
                    this.textViewComments.setText(cme.getAnswerCount()
                            + " " + textViewViews.getContext().getString(R.string.discussions));
                }
            } else {
                // No speaker for CMEs
                this.textViewSpeakers.setText(cme.getCme().getCourseId());

                // Course cards swap the engagement row for the details row.
                layoutCMEDetails.setVisibility(View.VISIBLE);
                layoutEngagement.setVisibility(View.GONE);

                // Example: 12 enrollments show "12 + " followed by the enrolled label.
                this.textViewEnroll.setText(String.valueOf(cme.getCme().getEnrollmentCount()).concat(" + ").concat(textViewEnroll.getContext().getString(R.string.enrolled)));
                this.textViewLanguage.setText(cme.getCme().getLanguage());
            }

            // Zero answers and zero reach hide both rows, overriding either branch, so a course
            // with no engagement also loses its enrollment and language row.
            if (cme.getAnswerCount() == 0 && cme.getReachCount() == 0) {
                layoutEngagement.setVisibility(View.GONE);
                layoutCMEDetails.setVisibility(View.GONE);
            }

            // The banner URL is chosen only when multimedia is present; otherwise the banner
            // is reset to the placeholder.
            if (!cme.getMultimedia().isEmpty()) {
                // An .mp4 video uses the .jpg of the same name as its thumbnail; replace swaps
                // every ".mp4" in the URL, not only the suffix.
                if (cme.getFeaturedAttachmentUrl() != null && cme.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                    imageURL = cme.getFeaturedAttachmentUrl().replace(".mp4", ".jpg");
                } else if (cme.getFeaturedAttachmentUrl() != null && cme.getFeaturedAttachmentUrl().contains("youtube")) {
                    // YouTube links try the highest-resolution thumbnail first; the error callback
                    // falls back to mqdefault.
                    imageURL = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(cme.getFeaturedAttachmentUrl()) + "/maxresdefault.jpg";
                } else {
                    // Otherwise a non-empty featured URL is used, else the infocenter's mobile
                    // banner.
                    imageURL = (cme.getFeaturedAttachmentUrl() != null && !cme.getFeaturedAttachmentUrl()
                            .isEmpty()) ?
                            cme.getFeaturedAttachmentUrl() : cme.getInfocenter().getMobileBannerUrl();
                }

                if (VallaNex.getPicasso() != null) {
                    // Tagged "cme_tag" so these loads can be handled as a group; the placeholder
                    // shows until the image arrives.
                    VallaNex.getPicassoQueue().load(imageURL)
                            .tag("cme_tag")
                            .placeholder(R.drawable.featured_attachment_place_holder)
                            .into(imageViewBanner,new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("PICASSSO_DOWNLOAD", "cme downloading");
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Retries once through getPicasso() with maxresdefault swapped
                                    // for mqdefault. A URL without maxresdefault is retried
                                    // unchanged, and this second load has no callback, so it never
                                    // retries again.
                                    imageURL = imageURL.replace("maxresdefault", "mqdefault");
                                    VallaNex.getPicasso().load(imageURL)
                                            .tag("cme_tag")
                                            .placeholder(R.drawable.featured_attachment_place_holder)
                                            .into(imageViewBanner);
                                }
                            });
                }
            } else {
                if (VallaNex.getPicasso() != null) {
                    // Cancels any load still pending for this recycled view, so a late image from
                    // an earlier item can't overwrite the placeholder.
                    VallaNex.getPicassoQueue().cancelRequest(imageViewBanner);
                }
                imageViewBanner.setImageResource(R.drawable.featured_attachment_place_holder);
            }

            // A sponsored item shows its tag in capitals, or "Sponsored" when the tag is null or
            // empty.
            if (cme.getSponsored() != null) {
                String sponsoredLabel = "Sponsored";
                if (cme.getSponsored().getTag() != null && !cme.getSponsored().getTag().isEmpty()) {
                    sponsoredLabel = cme.getSponsored().getTag();
                }
                sponsoredTV.setVisibility(View.VISIBLE);
                sponsoredTV.setAllCaps(true);
                sponsoredTV.setText(sponsoredLabel);
            } else {
                // Hidden explicitly so a recycled holder doesn't keep another item's label.
                sponsoredTV.setVisibility(View.GONE);
            }
        }
    }
}
