/*
 * Binds a single news post card and handles taps on it. populateData stores the post, reports an
 * impression and fills the title, reach count, date and featured image. The tap handler later uses
 * the stored post to pick a destination screen. The image URL comes from the post's featured
 * attachment, with special handling for YouTube, video and PDF attachments. Images are loaded
 * through the app's Picasso instances, and each successful load resumes several shared request
 * tags.
 */
package com.vallanex.Home;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.vallanex.webinar.WebinarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsPostHolder extends RecyclerView.ViewHolder {

    public LinearLayout layoutPostFooter;
    private LinearLayout layoutCard;
    public LinearLayout layoutDivider;
    private TextView textViewTitle;
    private TextView textViewViews;
    private TextView textViewDate;
    private FrameLayout layoutAttachment;
    private ImageView imageAttachmentImageView;
    /**
     * Set by populateData; the tap handler dereferences it, so a post must be bound before the
     * card can be tapped.
     */
    private TPostDetail post = null;
    public CardView cardview;

    public NewsPostHolder(View view) {
        super(view);

        cardview = view.findViewById(R.id.cardView_post);
        layoutCard =  view.findViewById(R.id.layout_card);
        layoutAttachment = view.findViewById(R.id.layout_attachment);
        textViewTitle =  view.findViewById(R.id.textView_title);
        textViewViews =  view.findViewById(R.id.textView_views);
        textViewDate = view.findViewById(R.id.textView_date);
        layoutDivider = view.findViewById(R.id.layout_divider);
        imageAttachmentImageView = view.findViewById(R.id.imageView_attachment);

        // The whole card is clickable, and every navigation choice comes from the post stored by
        // the latest populateData call.
        view.setOnClickListener(v -> {
            Log.d("Vallanex", "card clicked");

            // Unverified accounts see the verification dialog and return early, so no analytics
            // event is sent for that tap.
            if (!SharedPrefManager.getInstance(v.getContext()).isAccountVerified()) {
                Utility.showUserNotVerifiedYet(v.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                        v.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelButtonClick() {


                    }
                });
                return;
            } else {
                // getTypeName is compared case-insensitively with the PostType constant names, so
                // "Webinar" and "webinar" both count as webinar.
                if (!post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                    if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.webinar))) {
                        Intent intent = new Intent(v.getContext(), WebinarActivity.class);
                        intent.putExtra("uuid", post.getUuid());
                        v.getContext().startActivity(intent);
                    } else {

                        Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                        // The detail screen receives both the uuid and the whole post as extras,
                        // while the webinar screen receives only the uuid.
                        intent.putExtra("postID", post.getUuid());
                        intent.putExtra("post", post);
                        v.getContext().startActivity(intent);
                    }

                } else {
                    // A guideline that already carries a guidelines list opens nothing, but the
                    // analytics event below is still sent.
                    if (post.getGuidelines() == null || post.getGuidelines().size() == 0) {
                        Intent intent = new Intent(v.getContext(), GuidelineDetailsActivity.class);
                        intent.putExtra("postID", post.getUuid());
                        v.getContext().startActivity(intent);
                    }

                }
            }

            // Sent for every verified tap, whichever branch was taken.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("News Post Card Clicked")
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                    .build());
        });
    }

    /**
     * Hides this card's divider; nothing in this holder shows it again.
     */
    public void hideDivider(){
        layoutDivider.setVisibility(View.GONE);
    }

    /**
     * A null post is stored and nothing else changes, so the views keep whatever an earlier bind
     * showed.
     */
    public void populateData(TPostDetail post) {

        this.post = post;

        if (post != null) {
            // Reports an impression for this post's uuid under the "HomeNewsPost" label, using the
            // card's visibility-tracking layout.
            PercentVisibleLayout layoutVisibility = (PercentVisibleLayout) itemView.findViewById(R.id.impression_layout);
            Impression.sendImpression(layoutVisibility, post.getUuid(),"HomeNewsPost");
            if (post.getTitle() != null){
                try {
                    // The title is HTML-decoded, trimmed at the end, split on single spaces and
                    // given a capital first letter per word. For example, "new <b>drug</b> trial"
                    // becomes "New Drug Trial " with one trailing space.
                    CharSequence charSequence = Html.fromHtml(post.getTitle());
                    CharSequence trimmedTitle = Utility.trimTrailingWhitespace(charSequence);

                    String[] words = trimmedTitle.toString().split(" ");

                    StringBuilder stringBuilder = new StringBuilder();
                    for (String word : words) {
                        String newWord = word.substring(0, 1).toUpperCase() + word.substring(1);
                        stringBuilder.append(newWord + " ");
                    }
                    System.out.println("builder string" + stringBuilder.toString());
                    textViewTitle.setVisibility(View.VISIBLE);
                    textViewTitle.setText(stringBuilder.toString());
                }catch (Exception  e) {
                    // Any exception while decoding or capitalising hides the title. A null title
                    // skips this block and leaves the earlier text in place.
                    textViewTitle.setVisibility(View.GONE);
                }
            }

            populateFirstAttachment(post);

            // From 1000 upward, the count is shortened by Utility.coolFormat and gets a "+"; for
            // example, 999 shows as "999 Reach".
            if (post.getReachCount() >= 1000)
                textViewViews.setText(Utility.coolFormat(post.getReachCount(), 0) + "+ Reach");
            else
                textViewViews.setText(post.getReachCount() + " Reach");

            if (post.getCreationDate() != null) {
                // Expects timestamps like "2020-01-31 14:05:09.0". A string that fails to parse
                // only prints a stack trace and leaves the date text from an earlier bind.
                SimpleDateFormat sdfGiven = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                try {
                    Date given = sdfGiven.parse(post.getCreationDate());
                    textViewDate.setText(Utility.convertDate(given));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Picks a thumbnail URL for the featured attachment, loads it into the image view and clears
     * the view when there is no attachment.
     */
    private void populateFirstAttachment(TPostDetail post) {

        // A one-element array, so the anonymous Picasso callbacks can reassign the URL; a plain
        // local used in them must be effectively final.
        final String[] attachemntUrl = {""};

        if (post.getFeaturedAttachmentUrl() != null && post.getFeaturedAttachmentUrl().contains("youtube")) {
            // For YouTube links, the video id is extracted and the image URL points to that
            // video's maxresdefault thumbnail.
            attachemntUrl[0] = "http://img.youtube.com/vi/" + Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl()) + "/maxresdefault.jpg";
        } else if (post.getFeaturedAttachmentUrl() != null && (!post.getFeaturedAttachmentUrl().contains("youtube")) && !post.getFeaturedAttachmentUrl().endsWith(".pdf")) {
            // Replaces every "mp4" in the URL, so ".../clip.mp4" becomes ".../clip.jpg".
            attachemntUrl[0] = (post.getFeaturedAttachmentUrl().replace("mp4", "jpg"));
        } else if (post.getFeaturedAttachmentUrl() != null && post.getFeaturedAttachmentUrl().endsWith(".pdf")) {
            // PDFs show a bundled icon through the queue instance, tagged home_tag. The URL stays
            // empty, so the general load below is skipped.
            attachemntUrl[0] = "";
            if (VallaNex.getPicassoQueue() != null) {
                VallaNex.getPicassoQueue().load(R.drawable.icon_pdf_file_new_theme).tag("home_tag").fit().centerCrop().placeholder(R.drawable.article_placeholder)
                        .into(imageAttachmentImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.e("PICASSSO_DOWNLOAD", "Home downloading");
                                Utility.resizeImageBitMap(imageAttachmentImageView);
                                // resumeTag restarts Picasso requests paused under these tags; it
                                // has no effect on tags that are not paused.
                                VallaNex.getPicassoQueue().resumeTag("updates_tag");
                                VallaNex.getPicassoQueue().resumeTag("covid_tag");
                                VallaNex.getPicassoQueue().resumeTag("infocenter_tag");
                                VallaNex.getPicassoQueue().resumeTag("cme_tag");

                            }

                            @Override
                            public void onError(Exception e) {
                                attachemntUrl[0] = attachemntUrl[0].replace("maxresdefault", "mqdefault");
                            VallaNex.getPicasso().load(attachemntUrl[0]).tag("cme_tag").placeholder(R.drawable.featured_attachment_place_holder).into(imageAttachmentImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.e("PICASSSO_DOWNLOAD", "Home downloading");
                                    Utility.resizeImageBitMap(imageAttachmentImageView);
                                    VallaNex.getPicassoQueue().resumeTag("updates_tag");
                                    VallaNex.getPicassoQueue().resumeTag("covid_tag");
                                    VallaNex.getPicassoQueue().resumeTag("infocenter_tag");
                                    VallaNex.getPicassoQueue().resumeTag("cme_tag");

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                            }
                        });
            }
        }else if (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {
            attachemntUrl[0] = post.getFeaturedAttachmentUrl();
        }
        Log.e("PICASSSO_DOWNLOAD", "Home downloading");
        // Nothing is loaded when the URL is empty or Picasso is not initialised. Without an
        // attachment URL the image view is cleared.
        if (attachemntUrl[0] != null && attachemntUrl[0].length() > 0 && VallaNex.getPicasso() != null) {
            // The main load uses getPicasso, not the queue instance, while the tags are still
            // resumed on getPicassoQueue after a success.
            VallaNex.getPicasso().load(attachemntUrl[0]).placeholder(R.drawable.article_placeholder).into(imageAttachmentImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e("PICASSSO_DOWNLOAD", "Home downloading");
                    Utility.resizeImageBitMap(imageAttachmentImageView);
                    VallaNex.getPicassoQueue().resumeTag("updates_tag");
                    VallaNex.getPicassoQueue().resumeTag("covid_tag");
                    VallaNex.getPicassoQueue().resumeTag("infocenter_tag");
                    VallaNex.getPicassoQueue().resumeTag("cme_tag");

                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (post.getFeaturedAttachmentUrl() == null || post.getFeaturedAttachmentUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                // Cancelling first stops a pending load from an earlier bind of this recycled view
                // from landing after the image is cleared. When the URL is non-empty but Picasso
                // is null, neither branch runs and the old image stays.
                VallaNex.getPicasso().cancelRequest(imageAttachmentImageView);
            }
            imageAttachmentImageView.setImageDrawable(null);
        }
    }

    /**
     * Returns the post from the last populateData call, or null before any bind.
     */
    public TPostDetail getPost() {
        return post;
    }


    /**
     * Only clears the card's animation; the bound post and views are left unchanged.
     */
    public void clearData() {
        cardview.clearAnimation();
    }
}
