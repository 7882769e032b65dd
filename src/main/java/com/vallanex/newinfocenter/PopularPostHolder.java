/*
 * A RecyclerView holder for a post card. The constructor finds the views once and attaches a click
 * that opens PostDetailActivity with the post stored by the last populateData call. populateData
 * records an impression, picks a thumbnail from the featured attachment (video frame, YouTube
 * thumbnail, PDF icon or the image itself), loads the author avatar, and fills in the title,
 * author name, reach count and answer count. hideReadingHistoryLabel only hides the
 * reading-history label.
 */
package com.vallanex.newinfocenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;

public class PopularPostHolder extends RecyclerView.ViewHolder {
    private final View viewCommentCountDot;
    private final TextView mTextViewReadingHistory;
    private ImageView imageViewAuthor;
    private TextView textViewName;
    private TextView textViewTitle;
    private TextView textViewComments;
    private ImageView imageViewAttachment;
    private TextView textViewViews;
    /**
     * Set by populateData and read when the card is clicked, so a click before the first bind has
     * no post.
     */
    private TPostDetail post = null;

    public PopularPostHolder(View itemView) {
        super(itemView);
        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.layout_card);
        imageViewAttachment = (ImageView) itemView.findViewById(R.id.imageView_attachment);
        imageViewAuthor = (ImageView) itemView.findViewById(R.id.imageView_author);
        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        textViewName = (TextView) itemView.findViewById(R.id.textView_name);
        textViewViews = (TextView) itemView.findViewById(R.id.textView_views);
        textViewComments = (TextView) itemView.findViewById(R.id.textView_comments);
        viewCommentCountDot = itemView.findViewById(R.id.view_comment_count_dot);
        mTextViewReadingHistory = (TextView) itemView.findViewById(R.id.textView_reading_history);

        // Passes both the post's uuid and the whole post object to the detail screen.
        layout.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
            intent.putExtra("postID", post.getUuid());
            intent.putExtra("post", post);
            view.getContext().startActivity(intent);
            //sending event for google analytics
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Popular post card clicked")
                    .setLabel(com.vallanex.mobileapp.VallaNex.getUserName())
                    .build());
        });
    }

    public void populateData(final TPostDetail post) {
        this.post = post;
        if (post != null) {
            // The impression is tagged "RelatedPost" when the post belongs to an infocenter with a
            // non-empty url uuid, and "PopularPost" otherwise.
            if(post.getInfocenter() != null && post.getInfocenter().getUrlUuid() != null && !post.getInfocenter().getUrlUuid().isEmpty()){
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout),
                        post.getUuid(), "RelatedPost");
            }else{
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout),
                        post.getUuid(), "PopularPost");
            }

            if ((post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty())) {
                // A one-element array so the Picasso callbacks below can change the URL, because
                // anonymous classes can only capture effectively final locals.
                String[] imageURL = new String[1];

                // A video's thumbnail is assumed to sit beside it as a .jpg, so "clip.mp4" loads
                // "clip.jpg". Every ".mp4" in the URL is replaced.
                if (post.getFeaturedAttachmentUrl().endsWith(".mp4"))
                    imageURL[0] = post.getFeaturedAttachmentUrl().replace(".mp4", ".jpg");
                else if (post.getFeaturedAttachmentUrl().contains("youtube")) {
                    String videoId = Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl());
                    imageURL[0] = "http://img.youtube.com/vi/" + videoId + "/maxresdefault.jpg";
                } else if (post.getFeaturedAttachmentUrl().endsWith(".pdf")){
                    imageURL[0] = "";
                    if (VallaNex.getPicasso() != null){
                        VallaNex.getPicasso().load(R.drawable.icon_pdf_file_new_theme)
                                .fit()
                                .centerCrop()
                                .into(imageViewAttachment, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        imageViewAttachment.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                    };
                }else {
                    // Any other attachment URL is treated as an image and loaded directly.
                    imageURL[0] = (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty())
                            ? post.getFeaturedAttachmentUrl() : post.getInfocenter().getMobileBannerUrl();
                }
                // The attachment view is made visible only after an image actually loads.
                if (!imageURL[0].isEmpty()) {
                    if (VallaNex.getPicasso() != null) {
                        VallaNex.getPicasso()
                                    .load(imageURL[0])
                                    .fit()
                                    .centerCrop()
                                    .into(imageViewAttachment, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            imageViewAttachment.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            // Fall back to the lower-resolution YouTube thumbnail
                                            imageURL[0] = imageURL[0].replace("maxresdefault", "mqdefault");
                                            // For URLs without "maxresdefault" the replace changes
                                            // nothing, so the same URL is tried once more, this
                                            // time with a placeholder.
                                            VallaNex.getPicasso().load(imageURL[0]).tag("cme_tag").placeholder(R.drawable.featured_attachment_place_holder)
                                                    .into(imageViewAttachment, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            imageViewAttachment.setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {

                                                        }
                                                    });
                                        }
                                    });
                    }
                }
            } else {
                // With no attachment, any pending load for this recycled view is cancelled so an
                // image from an earlier post cannot arrive late. The old image is then cleared.
                if (VallaNex.getPicasso() != null) {
                    VallaNex.getPicasso().cancelRequest(imageViewAttachment);
                }
                imageViewAttachment.setImageDrawable(null);
            }

            // The avatar is loaded through the queued Picasso instance as a square sized from the
            // dp65 dimension in pixels, with a default avatar as placeholder.
            if ((post.getUser().getThumbnailUrl() != null && !post.getUser().getThumbnailUrl().isEmpty())) {
                if (VallaNex.getPicassoQueue() != null) {
                    int authorImageSize = (int) imageViewAuthor.getResources().getDimension(R.dimen.dp65);
                    VallaNex.getPicassoQueue()
                            .load(post.getUser().getThumbnailUrl())
                            .resize(authorImageSize, authorImageSize)
                            .placeholder(R.drawable.avatar_100x100)
                            .into(imageViewAuthor);
                }
            }

            textViewTitle.setText(post.getTitle());
            textViewName.setText(post.getUser().getAuthorName());

            // Counts of 1000 or more go through Utility.coolFormat and get a "+" appended. Smaller
            // counts are shown exactly, for example 999 shows "999".
            if (post.getReachCount() >= 1000) {
                textViewViews.setText(Utility.coolFormat(post.getReachCount(), 0).concat("+"));
            } else {
                textViewViews.setText(String.valueOf(post.getReachCount()));
            }

            // A zero answer count hides both the number and its separator dot. A non-zero count
            // makes them visible again, so a recycled holder shows them.
            if (post.getAnswerCount() != 0) {
                textViewComments.setVisibility(View.VISIBLE);
                viewCommentCountDot.setVisibility(View.VISIBLE);
                if (post.getAnswerCount() >= 1000) {
                    textViewComments.setText(Utility.coolFormat(post.getAnswerCount(), 0).concat("+"));
                } else {
                    textViewComments.setText(String.valueOf(post.getAnswerCount()));
                }
            } else {
                textViewComments.setVisibility(View.GONE);
                viewCommentCountDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only hides the label. Nothing in this holder shows it again.
     */
    public void hideReadingHistoryLabel(){
        mTextViewReadingHistory.setVisibility(View.GONE);
    }

}
