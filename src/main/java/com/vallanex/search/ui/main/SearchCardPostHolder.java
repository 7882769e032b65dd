/*
 * Binds one post card in the search results and decides where a tap on it leads. The constructor
 * attaches one shared click listener to the card, its description and its attachment image. That
 * listener reads the post field set by populateData, checks that the account is verified, and then
 * picks the target activity from the post's type and engagement. populateData fills in the author,
 * sponsorship label, date, title, body, counters and featured attachment. It also installs a
 * listener that opens a popup with the created and modified dates, which displayPopupWindow
 * inflates through the Activity held in mContext. Attachment thumbnails load asynchronously
 * through the shared Picasso instance, and YouTube links fall back to a lower-resolution image.
 */
package com.vallanex.search.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Impression;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.TabChangeEvent;
import com.vallanex.common.Utility;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentsActivity;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.vallanex.webinar.WebinarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostCard;
import dtos.post.TPostDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;

public class SearchCardPostHolder extends RecyclerView.ViewHolder {

    /**
     * Set by populateData and read later by the click listener and the date popup. It is null
     * until the first bind.
     */
    public TPostCard post = null;
    private final View view;
    Activity mContext;

    public SearchCardPostHolder(View view, Activity mContext) {
        super(view);

        this.view = view;
        this.mContext = mContext;

        // A single listener instance, so a tap on the card, its description or its attachment
        // follows the same route.
        View.OnClickListener onClickListener = v -> {

            Log.d("Vallanex", "card clicked");

            // For an unverified account, the only outcome is a dialog offering document upload.
            // The return skips the event bus post, navigation and the analytics event.
            if (!SharedPrefManager.getInstance(v.getContext()).isAccountVerified()) {
                Utility.showUserNotVerifiedYet(v.getContext(),new UserNotVerifiedDialog.UserNotificationDialogListener(){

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
            }
            // Every tap from a verified account posts a TabChangeEvent on the default EventBus
            // before navigating, whatever the destination.
            EventBus.getDefault().post(new TabChangeEvent());
            // Type names are compared, ignoring case, with the enum constant names. For a
            // non-guideline post, a webinar opens WebinarActivity. Otherwise, engagement type 1, 2
            // or 4 together with a comment opens CommentsActivity anchored on that comment, and
            // any other post opens PostDetailActivity. For example, engagement 2 with a comment
            // leads to the comments list, while engagement 3 leads to the post detail. A guideline
            // post that has sections opens nothing, but it still posts the event and sends
            // analytics.
            if (!post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.webinar))) {
                    Intent intent = new Intent(v.getContext(), WebinarActivity.class);
                    intent.putExtra("uuid", post.getUuid());
                    v.getContext().startActivity(intent);
                } else if (post.getEngagementType() != 0 && post.getComment() != null && (post.getEngagementType() == 1 || post.getEngagementType() == 4 || post.getEngagementType() == 2)) {
                    Intent intent = new Intent(v.getContext(), CommentsActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    intent.putExtra("anchor_uuid", post.getComment().getUuid());
                    intent.putExtra("type", "comments_list");
                    v.getContext().startActivity(intent);

                } else {
                    Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    // The post object itself travels as an extra, so for this overload to compile
                    // TPostCard must be Serializable or Parcelable.
                    intent.putExtra("post", post);
                    v.getContext().startActivity(intent);
                }
            } else {
                // Only open the guideline details when the post has no guideline sections
                if (post.getGuidelines() == null || post.getGuidelines().size() == 0) {
                    Intent intent = new Intent(v.getContext(), GuidelineDetailsActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    v.getContext().startActivity(intent);
                }
            }
            // GA tracking
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Card Clicked")
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                    .build());
        };

        // All three views share the listener created above.
        this.view.findViewById(R.id.cardView_post).setOnClickListener(onClickListener);
        this.view.findViewById(R.id.textView_description).setOnClickListener(onClickListener);
        this.view.findViewById(R.id.imageView_attachment).setOnClickListener(onClickListener);
    }

    /**
     * A null post leaves the previous content in place, but the date popup listener is still
     * installed.
     */
    public void populateData(TPostDetail post) {
        this.post = post;


        if (post != null) {

            // The flag toggles on each bind. The first bind sends the impression and sets the
            // flag, the next bind only logs and clears it, and the bind after that sends again. So
            // binds 1, 2 and 3 of the same object give sent, skipped, sent.
            if (!post.isImpressionDone()) {
                Impression.sendData(post.getUuid(), "SearchPost");
                post.setImpressionDone(true);
            } else {
                Log.d("ImpressionCheck", "Impression not called :" + post.getUuid());
                post.setImpressionDone(false);
            }

            // These sections are made visible again on every bind, because the holder is reused
            // for other posts.
            this.view.findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
            this.view.findViewById(R.id.layout_footer_divider).setVisibility(View.VISIBLE);

            // The author name is set only when it is non-null, so a null name keeps the text left
            // by the post this holder showed before. The designation gets a " - " separator when
            // it is present and is hidden when it is empty.
            if (post.getUser() != null) {
                if (post.getUser().getAuthorName() != null) {
                    ((TextView) this.view.findViewById(R.id.textView_author_name)).setText(post.getUser().getAuthorName());
                }

                TextView textViewDesignation = (TextView) this.view.findViewById(R.id.textView_designation);
                if (!post.getUser().getDesignation().isEmpty()) {
                    textViewDesignation.setText(" - " + post.getUser().getDesignation());
                    textViewDesignation.setVisibility(View.VISIBLE);
                } else {
                    textViewDesignation.setVisibility(View.GONE);
                }
            }

            // Populate sponsored/flag
            if (post.getSponsored() != null || post.isAdvertisment()) {
                TextView textViewSponsored = (TextView) this.view.findViewById(R.id.textView_sponsored);
                if(post.getSponsored() != null){
                    textViewSponsored.setText(post.getSponsored().getTag());
                }
                textViewSponsored.setVisibility(View.VISIBLE);
                this.view.findViewById(R.id.view_sponsored).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.view_sponsored).setVisibility(View.GONE);
                this.view.findViewById(R.id.textView_sponsored).setVisibility(View.GONE);
            }

            // Populate date
            if (post.getModificationDate() != null) {
                // The modification date string must match this pattern. A parse failure prints the
                // stack trace and leaves the date text unchanged, and so does a null modification
                // date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                try {
                    ((TextView) this.view.findViewById(R.id.textView_date)).setText(Utility.convertDate(dateFormat.parse(post.getModificationDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // WordUtils.capitalize uppercases the first letter of each word separated by
            // whitespace, so "acute chest pain" becomes "Acute Chest Pain".
            TextView textViewTitle= this.view.findViewById(R.id.textView_title);
            try {
                // Any failure while decoding, trimming or capitalising the title hides the title
                // view. The success path makes it visible again.
                String title = WordUtils.capitalize(Utility.trimTrailingWhitespace(Html.fromHtml(post.getTitle())).toString());
                textViewTitle.setText(title);
                textViewTitle.setVisibility(View.VISIBLE);
            }catch (Exception e){
                textViewTitle.setVisibility(View.GONE);
            }


            TextView textViewDescription = (TextView) this.view.findViewById(R.id.textView_description);
            // The body HTML is rendered as styled text, and the view then caps it at ten visible
            // lines.
            Spanned spanned = Html.fromHtml(post.getBodyText());
            textViewDescription.setText(spanned);

            textViewDescription.setMaxLines(10);

            // Both dividers start hidden and are shown below only when a counter is visible to
            // their left. Together with the counter rules, this means a divider appears only
            // between two visible counters.
            view.findViewById(R.id.view_comment).setVisibility(View.GONE);
            view.findViewById(R.id.view_like).setVisibility(View.GONE);

            TextView textViewViewCount = this.view.findViewById(R.id.textview_view_count);

            // Populate view count
            if (post.getReachCount() > 0) {
                textViewViewCount.setVisibility(View.VISIBLE);

                // A count of 1000 or more is shortened by Utility.coolFormat and given a "+ "
                // suffix before the reach string. Smaller counts print in full followed by a
                // space, so 250 becomes "250 " plus the reach string.
                if (post.getReachCount() >= 1000) {
                    String formattedCount = Utility.coolFormat(post.getReachCount(), 0) + "+ ";
                    textViewViewCount.setText(formattedCount.concat(this.view.getContext().getString(R.string.reach)));
                } else {
                    if (post.getReachCount() == 1) {
                        textViewViewCount.setText(String.valueOf(post.getReachCount()).concat(" ").concat(this.view.getContext().getString(R.string.reach)));
                    } else {
                        textViewViewCount.setText(String.valueOf(post.getReachCount()).concat(" ").concat(this.view.getContext().getString(R.string.reach)));
                    }
                }
            } else {
                textViewViewCount.setVisibility(View.GONE);
            }

            // Populate likes count
            TextView textViewLikeCount = (TextView) this.view.findViewById(R.id.textview_like_count);
            // The like divider needs a visible reach counter before it, which is why it depends on
            // reach being above zero.
            if (post.getVoteCount() > 0) {
                if (post.getReachCount() > 0) {
                    view.findViewById(R.id.view_like).setVisibility(View.VISIBLE);
                }

                textViewLikeCount.setVisibility(View.VISIBLE);
                if (post.getVoteCount() >= 1000) {
                    String formattedCount = Utility.coolFormat(post.getVoteCount(), 0) + "+ ";
                    textViewLikeCount.setText(formattedCount.concat(this.view.getContext().getString(R.string.likes)));
                } else {
                    // Exactly one vote takes the singular like string, and any other count below
                    // 1000 takes the plural, so 1 gets R.string.like and 12 gets R.string.likes.
                    if (post.getVoteCount() == 1) {
                        textViewLikeCount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(this.view.getContext().getString(R.string.like)));
                    } else {
                        textViewLikeCount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(this.view.getContext().getString(R.string.likes)));
                    }
                }
            } else {
                textViewLikeCount.setVisibility(View.GONE);
            }

            TextView textViewCommentCount = (TextView) this.view.findViewById(R.id.textview_comment_count);
            if (post.getAnswerCount() > 0) {
                textViewCommentCount.setVisibility(View.VISIBLE);

                // The comment divider shows when either the likes or the reach counter is visible
                // before it.
                if (post.getVoteCount() > 0 || post.getReachCount() > 0) {
                    view.findViewById(R.id.view_comment).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.view_comment).setVisibility(View.GONE);
                }

                if (post.getAnswerCount() >= 1000) {
                    String formattedCount = Utility.coolFormat(post.getAnswerCount(), 0) + "+ ";
                    textViewCommentCount.setText(formattedCount.concat(this.view.getContext().getString(R.string.comments)));
                } else {
                    // Same singular and plural rule as likes: 1 takes R.string.comment, and other
                    // counts take R.string.comments.
                    if (post.getAnswerCount() == 1) {
                        textViewCommentCount.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(this.view.getContext().getString(R.string.comment)));
                    } else {
                        textViewCommentCount.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(this.view.getContext().getString(R.string.comments)));
                    }
                }
            } else {
                textViewCommentCount.setVisibility(View.GONE);
            }


            populateFirstAttachment(post);
        }

        ((LinearLayout) this.view.findViewById(R.id.popUpDateLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopupWindow(v);
            }
        });

    }

    /**
     * Builds a new popup on each tap and shows it under the tapped view. A failure to parse the
     * creation date skips the modified-date line as well, because both share one try block.
     */
    private void displayPopupWindow(View anchorView) {
        // The card view passed to the constructor as content is replaced by the inflated layout
        // just below.
        PopupWindow popup = new PopupWindow(view);

        // Inflating needs an Activity for its layout inflater. The null parent is used because the
        // layout goes into the popup, not into any view group.
        View layout = mContext.getLayoutInflater().inflate(R.layout.popup_date_content, null);
        popup.setContentView(layout);

        TextView creationDateTv = (TextView) layout.findViewById(R.id.creationDateTV);
        TextView modifyDateTV = (TextView) layout.findViewById(R.id.modifyDateTV);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        try {
            creationDateTv.setText(view.getResources().getString((R.string.created_date)) + " " + Utility.convertDateToFullFormate(dateFormat.parse(post.getCreationDate())));
            if (post.getModificationDate() != null) {
                modifyDateTV.setText("Last modified on: " + Utility.convertDateToFullFormate(dateFormat.parse(post.getModificationDate())));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Setting outside touch, focus and a background together lets the popup take focus and
        // close when the user touches outside it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(anchorView);
    }

    /**
     * Chooses how to show the attachment from its URL. The progress bar is hidden and the image
     * shown only once a load succeeds, so after a failed load the progress bar stays visible.
     */
    private void populateFirstAttachment(TPostCard post) {
        FrameLayout frameLayoutAttachment = view.findViewById(R.id.layout_attachment);
        ImageView imageViewAttachment = view.findViewById(R.id.imageView_attachment);
        ProgressBar progressBarAttachment = view.findViewById(R.id.progress_bar_attachment);


        // Populate first attachment
        if (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {

            // The YouTube check runs first, so a YouTube URL that ends in .mp4 still takes the
            // YouTube path.
            if (post.getFeaturedAttachmentUrl().contains("youtube")) {
                loadYoutubeThumb(imageViewAttachment, Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl()));
            } else if (post.getFeaturedAttachmentUrl().endsWith(".mp4")) {

                if (VallaNex.getPicasso() != null) {
                    // The video's preview image is expected at the same URL with .jpg in place of
                    // .mp4, so "clip.mp4" loads "clip.jpg".
                    VallaNex.getPicasso().load(post.getFeaturedAttachmentUrl().replace(".mp4", ".jpg")).into(imageViewAttachment, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBarAttachment.setVisibility(View.GONE);
                            imageViewAttachment.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            } else if (post.getFeaturedAttachmentUrl().endsWith(".pdf")) {
                // A PDF uses a local drawable with no network load, so the progress bar is hidden
                // at once.
                progressBarAttachment.setVisibility(View.GONE);
                imageViewAttachment.setVisibility(View.VISIBLE);
                imageViewAttachment.setImageDrawable(imageViewAttachment.getContext().getResources().getDrawable(R.drawable.ap_resize));
            } else if (VallaNex.getPicasso() != null) {

                VallaNex.getPicasso().load(post.getFeaturedAttachmentUrl()).into(imageViewAttachment, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBarAttachment.setVisibility(View.GONE);
                        imageViewAttachment.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
            // The frame is shown for any non-empty URL, even when no Picasso instance exists and
            // nothing is loaded into it.
            frameLayoutAttachment.setVisibility(View.VISIBLE);
        } else {
            frameLayoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * The URL lives in a one-element array so the anonymous callback can change it, since captured
     * locals must be effectively final. The maxresdefault image is tried first.
     */
    private void loadYoutubeThumb(ImageView imageView, String youtubeId) {
        final String[] thumbnailUrl = {"http://img.youtube.com/vi/" + youtubeId + "/maxresdefault.jpg"};

        if (VallaNex.getPicasso() != null) {
            VallaNex.getPicasso().load(thumbnailUrl[0]).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The progress bar is looked up from the card view, because only the ImageView
                    // is passed in.
                    view.findViewById(R.id.progress_bar_attachment).setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    // Fall back to the medium-quality thumbnail
                    thumbnailUrl[0] = thumbnailUrl[0].replace("maxresdefault", "mqdefault");

                    // The retry adds a placeholder and the "cme_tag" tag, under which Picasso
                    // groups requests for pausing or cancelling.
                    VallaNex.getPicasso().load(thumbnailUrl[0])
                            .tag("cme_tag")
                            .placeholder(R.drawable.featured_attachment_place_holder)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    view.findViewById(R.id.progress_bar_attachment).setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                }
            });
        }
    }

    public TPostCard getPost() {
        return post;
    }

    /**
     * Shows or hides the progress bar at the card's edge. The adapter calls one of these two on
     * every bind, so a recycled card never keeps a stale state.
     */
    public void hideProgressBar() {
        view.findViewById(R.id.progress_bar_post_edge_card).setVisibility(View.GONE);
    }

    public void showProgressBar() {
        view.findViewById(R.id.progress_bar_post_edge_card).setVisibility(View.VISIBLE);
    }
}
