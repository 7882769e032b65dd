/*
 * Binds one feed post to a recycled card view and routes taps on that card to other screens. A
 * caller passes a post, optionally with an engagement user, to populateData. That fills the
 * author, date, a shortened body, like and comment counts, the first attachment, a type icon and
 * the featured comments, and stores the post in a field that every click handler and the like
 * request read later. Every tap first checks account verification through SharedPrefManager; an
 * unverified user gets a dialog that can open document upload instead. Liking sends a JSON vote,
 * and on success the nested listener redraws the like count one higher.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Impression;
import com.vallanex.common.PercentVisibleLayout;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TComment;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Holds references to the card's attachment container and media players so callers can reach them
 * after binding, and acts as its own click listener for the card's tappable parts.
 */
public class UserUpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by populateData and null until the first bind; the click handlers and likePost
     * dereference it, so they rely on a bind having happened before any tap.
     */
    public TPostCard post = null;
    /**
     * Root of the card; every child view is looked up from it with findViewById on each bind.
     */
    private final View view;
    /**
     * Handed to each CommentCardHolder built for a featured comment.
     */
    private CommentCardHolder.CommentCardInteractor commentCardInteractor;
    /**
     * Fixed at construction; it decides whether the like and comment row is shown and is passed to
     * the YouTube and ExoPlayer wrappers.
     */
    private boolean isUserAuthorized = false;
    /**
     * Captured on each bind so updateLikes can rewrite the count later; updateLikes does nothing
     * while this is still null.
     */
    private TextView textviewLikecount;
    /**
     * Replaced by populateData(detailPost, engagementUser); a non-empty uuid on it shows the
     * suggested banner.
     */
    private TUser engagmentUser = new TUser();
    /**
     * Created when a bind finds a YouTube attachment and exposed through getYouTubeView.
     */
    private YouTubeView mYouTubeView;
    /**
     * Container that populateFirstAttachment sizes, empties and fills on each bind.
     */
    private FrameLayout layoutAttachment;
    /**
     * Created when a bind finds an mp4 attachment; callers can read or replace it through the
     * getter and setter.
     */
    private ExoVideoHolder exoVideoHolder;

    public UserUpdateHolder(View view, boolean isUserAuthorized, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
        super(view);
        this.view = view;
        this.commentCardInteractor = commentCardInteractor;
        this.isUserAuthorized = isUserAuthorized;

        // Looked up once here because every bind reuses the same container.
        layoutAttachment = (FrameLayout) view.findViewById(R.id.layout_attachment);

        // Set once per holder rather than per bind, so unauthorized users never see the like and
        // comment row on any post this holder shows.
        view.findViewById(R.id.llLikeCommentContainer).setVisibility(isUserAuthorized ? View.VISIBLE : View.GONE);

        // set click on user likes button
        view.findViewById(R.id.textview_like_button).setOnClickListener(this);
        // set click on user comment button
        view.findViewById(R.id.textview_comment_button).setOnClickListener(this);

        // The author header and the show-previous link share this listener; onClick tells them
        // apart by view id.
        view.findViewById(R.id.layout_author).setOnClickListener(this);
        view.findViewById(R.id.textview_show_previous).setOnClickListener(this);

        // Tapping anywhere else on the card opens the post detail with the uuid and the cached
        // post object, then logs an engagement event whose label falls back to a fixed string when
        // the user name is empty.
        view.setOnClickListener(v -> {
            // Unverified accounts get a dialog instead: its upload button starts the document
            // upload screen, cancel does nothing, and the return skips both navigation and
            // tracking.
            if( !SharedPrefManager.getInstance(v.getContext()).isAccountVerified()) {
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
            }
            // Reads the post field at tap time, so the card opens whatever post was bound last.
            PostDetailActivity.start(view.getContext(), post.getUuid(), post);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("User Updates Card Clicked")
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "User Updates Card")
                    .build());
        });

        // Runs in the constructor, when engagmentUser is still the fresh TUser from the field
        // initializer, so the sponsored banner reflects only that object; values passed later to
        // populateData(detailPost, engagementUser) decide the banner again.
        if (engagmentUser != null && engagmentUser.getUuid() != null && engagmentUser.getUuid().length() > 0) {
            ((TextView) view.findViewById(R.id.textView_suggested)).setText(view.getContext().getString(R.string.suggested_post));
            view.findViewById(R.id.layout_sponsored).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.layout_sponsored).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; an id with no case does nothing. Each case repeats
        // the same verification gate before acting.
        switch (view.getId()) {
            // The comment button and the comments area both open WriteCommentActivity in
            // new-comment mode for this post's uuid.
            case R.id.textview_comment_button:
            case R.id.layout_comments: {
                if( !SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                    Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                            view.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(view.getContext(), WriteCommentActivity.class);
                intent.putExtra("type", WriteCommentActivity.TYPE_NEW);
                intent.putExtra("postID", post.getUuid());
                view.getContext().startActivity(intent);
                // The analytics event is sent only after the screen has been launched, so gated
                // taps are never counted.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Comments Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;
            }
            // The votes area opens the detail screen, passing both the uuid and the cached post
            // object.
            case R.id.layout_votes: {
                if( !SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                    Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                            view.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
                intent.putExtra("postID", post.getUuid());
                intent.putExtra("post", post);
                view.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Votes Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;
            }
            // Opens the full comment list for the post; this link is only made visible by
            // populateComments when there are more than three answers.
            case R.id.textview_show_previous: {
                if( !SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                    Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                            view.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(view.getContext(), CommentsActivity.class);
                intent.putExtra("postID", post.getUuid());
                intent.putExtra("post", post);
                intent.putExtra("type", "comments_list");
                intent.putExtra("comments", true);
                view.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Show Previous Comments Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "User Update Card")
                        .build());
                break;
            }
            // Opens the author's profile by uuid.
            case R.id.layout_author: {
                if( !SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                    Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                            view.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    return;
                }
                // The profile opens only when the post has a user, but the tracking event below is
                // sent either way.
                if (post.getUser() != null) {
                    Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
                    intent.putExtra("uuid", post.getUser().getUuid());
                    view.getContext().startActivity(intent);
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("User Update Author Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "User Update Card")
                        .build());
                break;
            }
            // Verified users trigger the vote request; the visible count changes only later, in
            // VotePostResponseListener.onSuccess.
            case R.id.textview_like_button: {
                if( !SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                    Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                            view.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    return;
                }
                likePost();
                break;
            }
        }
    }

    /**
     * Stores the engagement user before binding so later steps see it, and decides the sponsored
     * banner from it.
     */
    public void populateData(TPostDetail detailPost, TUser engagementUser) {
        // The caller's user replaces the one from the constructor, so the banner now follows this
        // value; a null user or an empty uuid hides it.
        this.engagmentUser = engagementUser;
        if (engagmentUser != null && engagmentUser.getUuid() != null && engagmentUser.getUuid().length() > 0) {
            ((TextView) view.findViewById(R.id.textView_suggested)).setText(view.getContext().getString(R.string.suggested_post));
            view.findViewById(R.id.layout_sponsored).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.layout_sponsored).setVisibility(View.GONE);
        // The remaining binding is the same as for a post without an engagement user.
        populateData(detailPost);
    }

    /**
     * Binds all card content for one post. Each visible field is set or hidden on every call,
     * because the view may still hold the previous post's values.
     */
    public void populateData(TPostDetail post) {
        // Stored before the null check, so binding null clears the field while leaving the views
        // unchanged.
        this.post = post;

        if (post != null) {

            // The flag lives on the post object, so an impression is sent at most once per post
            // instance even when scrolling rebinds the card.
            if(!post.isImpressionDone()) {
                post.setImpressionDone(true);
                Impression.sendImpression((PercentVisibleLayout) view.findViewById(R.id.impression_layout), post.getUuid(), "FeedPost");
            }

            // Only guideline posts with a non-empty guideline list are skipped; a guideline post
            // with a null or empty list is drawn as a normal card.
            if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline)) && post.getGuidelines() != null && post.getGuidelines().size() > 0) {
                // guideline posts are not rendered by this card
            } else {
                ImageView imageAuthor = (ImageView) view.findViewById(R.id.imageView_author_picture);
                // Resets to the default avatar first so a recycled card never briefly shows the
                // previous author's picture.
                imageAuthor.setImageResource(R.drawable.avatar_100x100);

                if (post.getUser() != null) {

                    if (post.getUser().getAuthorName() != null)
                        ((TextView) view.findViewById(R.id.textView_author_name)).setText(post.getUser().getAuthorName());

                    TextView designationTextView = (TextView) view.findViewById(R.id.textView_designation);
                    // Hidden when null or empty so an empty line takes no space under the name.
                    if (post.getUser().getDesignation() != null && !post.getUser().getDesignation().isEmpty()) {
                        designationTextView.setText(post.getUser().getDesignation());
                        designationTextView.setVisibility(View.VISIBLE);
                    } else {
                        designationTextView.setVisibility(View.GONE);
                    }

                    if (post.getUser().getThumbnailUrl() != null && !post.getUser().getThumbnailUrl().isEmpty() && VallaNex.getPicassoQueue() != null) {
                        try {

                            // If both flags are set, the second setForeground wins and its overlay
                            // replaces the first. A failure in either the lookup or the set is
                            // caught and leaves the picture without an overlay.
                            if (VallaNex.get7ycFlag()) {
                                imageAuthor.setForeground(imageAuthor.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                            }
                            if (VallaNex.indian_flag_overlay) {
                                imageAuthor.setForeground(imageAuthor.getResources().getDrawable(R.drawable.image_overlay));
                            }
                        } catch (Exception e) {

                        }

                        // Square target of the dp40 dimension in pixels; the tag groups these
                        // requests under one name in Picasso.
                        int height = (int) imageAuthor.getResources().getDimension(R.dimen.dp40);
                        VallaNex.getPicassoQueue()
                                .load(post.getUser().getThumbnailUrl())
                                .tag("updates_tag")
                                .resize(height, height)
                                .placeholder(R.drawable.avatar_100x100)
                                .into(imageAuthor);
                    } else {
                        // Cancels any pending load for this ImageView so an earlier request can't
                        // finish into the recycled card, then clears the overlay.
                        VallaNex.getPicassoQueue().cancelRequest(imageAuthor);
                        try {
                            imageAuthor.setForeground(null);
                        } catch (Exception e) {

                        }
                    }
                }

                if (post.getCreationDate() != null) {
                    // The pattern expects a date, a time and one fraction digit; a string that
                    // doesn't parse prints a stack trace and leaves the date text as it was.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                    try {
                        ((TextView) view.findViewById(R.id.textView_date)).setText(Utility.convertDate(sdf.parse(post.getCreationDate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                TextView shortDescription = (TextView) view.findViewById(R.id.textView_short_description);
                if(post.getShortBodyText() != null && !post.getShortBodyText().isEmpty()) {

                    // The 150 test is on the raw HTML, not the rendered text. Raw text of at most
                    // 150 characters is rendered whole. Longer raw text takes the other branch
                    // even when the rendered text is shorter, and then only the suffix is added.
                    if(post.getShortBodyText().length() <= 150) {
                        shortDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(post.getShortBodyText()).toString()));
                    } else {
                        // Example: raw HTML of 400 characters that renders to 180 characters is
                        // cut to its first 150, and " See more..." is appended.
                        String shortBodyText = Html.fromHtml(post.getShortBodyText()).toString();
                        if(shortBodyText.length() > 150) {
                            shortBodyText = shortBodyText.substring(0, 150);
                        }
                        shortDescription.setText(Utility.trimTrailingWhitespace(shortBodyText + " See more..."));
                        // The span starts at shortBodyText.length(), exactly where the appended
                        // suffix begins, and runs to the end. Only " See more..." is coloured
                        // primary blue.
                        Spannable spannable = new SpannableString(shortDescription.getText());
                        spannable.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.primary_blue)),
                                shortBodyText.length(), shortDescription.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        shortDescription.setText(spannable);
                    }


                    // Renders and trims again to decide visibility, so a body made only of markup
                    // or whitespace is hidden even though text was set above.
                    if(Utility.trimTrailingWhitespace(Html.fromHtml(post.getShortBodyText()).toString()).toString().length() == 0) {
                        shortDescription.setVisibility(View.GONE);
                    } else {
                        shortDescription.setVisibility(View.VISIBLE);
                    }
                } else {
                    shortDescription.setVisibility(View.GONE);
                }
                // Made visible first because the recycled view may have been hidden, then hidden
                // again for zero likes.
                textviewLikecount = (TextView) view.findViewById(R.id.textview_likecount);
                textviewLikecount.setVisibility(View.VISIBLE);
                if (post.getVoteCount() == 0) {
                    textviewLikecount.setVisibility(View.GONE);
                }
                // 1000 or more uses Utility.coolFormat followed by "+ " and the plural string.
                // Exactly 1 uses the singular: 1 gives "1 " plus the like string, and 25 gives "25
                // " plus the likes string.
                if (post.getVoteCount() >= 1000) {
                    textviewLikecount.setText(Utility.coolFormat(post.getVoteCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.likes)));
                } else if (post.getVoteCount() == 1) {
                    textviewLikecount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(view.getContext().getString(R.string.like)));
                } else if (post.getVoteCount() > 1) {
                    textviewLikecount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(view.getContext().getString(R.string.likes)));
                }
                // Same visibility and wording rules as the like count, applied to the answer count
                // with the comment strings.
                TextView textViewComments = (TextView) view.findViewById(R.id.textview_comments);
                textViewComments.setVisibility(View.VISIBLE);
                if (post.getAnswerCount() == 0) {
                    textViewComments.setVisibility(View.GONE);
                }
                if (post.getAnswerCount() >= 1000) {
                    textViewComments.setText(Utility.coolFormat(post.getAnswerCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.comments)));
                } else if (post.getAnswerCount() == 1) {
                    textViewComments.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(view.getContext().getString(R.string.comment)));
                } else if (post.getAnswerCount() > 1) {
                    textViewComments.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(view.getContext().getString(R.string.comments)));
                }
                // The statistics row is hidden when there are no likes and no comments, and shown
                // again otherwise, since the view is recycled.
                if (post.getVoteCount() == 0 && post.getAnswerCount() == 0) {
                    view.findViewById(R.id.layout_statistic).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.layout_statistic).setVisibility(View.VISIBLE);
                }

                // Runs only for rendered posts; the attachment, the type icon and the comments are
                // rebuilt from this post on each bind.
                populateFirstAttachment(post);
                populatePostType(post);
                populateComments(post.getFeaturedComments());
            }
        }

    }

    /**
     * Shows the bound vote count plus one without changing the post, so a later bind of the same
     * object shows its stored count again. Example: 0 becomes "1 " with the singular string, and
     * 999 becomes 1000, which switches to coolFormat with "+ ".
     */
    private void updateLikes() {
        if (textviewLikecount == null)
            return;
        long shownVoteCount = post.getVoteCount() + 1;
        // Also shows the statistics row, which populateData hides when the post had neither likes
        // nor comments.
        textviewLikecount.setVisibility(View.VISIBLE); // hidden while the post had no likes
        view.findViewById(R.id.layout_statistic).setVisibility(View.VISIBLE);
        if (shownVoteCount >= 1000) {
            textviewLikecount.setText(Utility.coolFormat(shownVoteCount, 0).concat("+ ").concat(view.getContext().getString(R.string.likes)));
        } else if (shownVoteCount == 1) {
            textviewLikecount.setText(String.valueOf(shownVoteCount).concat(" ").concat(view.getContext().getString(R.string.like)));
        } else {
            textviewLikecount.setText(String.valueOf(shownVoteCount).concat(" ").concat(view.getContext().getString(R.string.likes)));
        }
    }

    /**
     * Picks the icon from the post type constant. A type name matching no constant makes valueOf
     * throw IllegalArgumentException, which is not caught here; constants without a case keep the
     * previous icon.
     */
    private void populatePostType(TPostCard postCard) {
        ImageView imagePostType = (ImageView) view.findViewById(R.id.imageView_post_type);
        switch (ApplicationConstants.PostType.valueOf(postCard.getTypeName())) {
            case question:
                imagePostType.setImageResource(R.drawable.icon_patient_case_new_theme);
                break;
            case answer:
                imagePostType.setImageResource(R.drawable.icon_article_new_theme);
                break;
            case news:
                imagePostType.setImageResource(R.drawable.icon_news_new_theme);
                break;
            case caseStudy:
                imagePostType.setImageResource(R.drawable.icon_awards_new_theme);
                break;
            case guideline:
                imagePostType.setImageResource(R.drawable.icon_guidelines_new_theme);
                break;
            case poll:
                imagePostType.setImageResource(R.drawable.icon_poll_new_theme);
                break;
            case update:
                imagePostType.setImageResource(R.drawable.update_icon_new);
        }
    }

    public TPostCard getPost() {
        return post;
    }

    /**
     * Sends an up-vote with voteType "1", hint "up-vote" and source "Android", after substituting
     * the post uuid for the path placeholder.
     */
    private void likePost() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voteType", "1");
            jsonObject.put("hint", "up-vote");
            jsonObject.put("source", "Android");
            String url = "https://www.medcommunity.example/api/v2/posts/:uuid/voters".replace(":uuid", post.getUuid());

            // With no network object nothing is sent and no toast appears. Exceptions from
            // building the JSON or the entity are swallowed, so the tap then does nothing visible.
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataJson(view.getContext(), url, new StringEntity(jsonObject.toString()), "application/json", new VotePostResponseListener());
        } catch (Exception e) {
        }


    }

    /**
     * Shows the post's featured attachment in layoutAttachment. The branch is chosen by the URL:
     * containing "youtube", then ending in ".mp4", then any other non-empty URL. A URL that
     * matches both of the first two tests goes to the YouTube branch, and a null or empty URL
     * hides the container.
     */
    private void populateFirstAttachment(TPostCard postCard) {
        // Casts the view's context to Activity to read the screen width, so the card must be
        // inflated with an Activity context.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        layoutAttachment.requestLayout();
        // Height of width divided by 1.777, close to 16:9: a width of 1080 px gives 607 px after
        // the int cast of 607.77. The mp4 and image branches then replace the layout params with
        // WRAP_CONTENT, so this height stays only for YouTube and PDF.
        layoutAttachment.getLayoutParams().height = (int) (width / 1.777);
        layoutAttachment.requestLayout();
        // A 5 dp top margin converted for the screen density; at density 2.0 it is 10 px.
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, view.getContext().getResources().getDisplayMetrics());
        if (postCard.getFeaturedAttachmentUrl() != null && postCard.getFeaturedAttachmentUrl().contains("youtube")) {
            layoutAttachment.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inflates a fresh YouTube layout on each bind and gives it the video id extracted
            // from the URL.
            View youtubeView = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_youtube, null);
            mYouTubeView = new YouTubeView(youtubeView, (Activity) view.getContext(), isUserAuthorized);
            mYouTubeView.videoId = Utility.extractYoutubeVideoIdFromUrl(postCard.getFeaturedAttachmentUrl());
            layoutAttachment.addView(youtubeView, layoutParams);
        } else if (postCard.getFeaturedAttachmentUrl() != null && postCard.getFeaturedAttachmentUrl().endsWith(".mp4")) {
            layoutAttachment.removeAllViews();
            layoutAttachment.setVisibility(View.VISIBLE);
            // The holder gets the emptied container itself to build its player in, plus the false
            // flag and the authorization flag.
            exoVideoHolder = new ExoVideoHolder(layoutAttachment, false, isUserAuthorized);
            exoVideoHolder.setURL(postCard.getFeaturedAttachmentUrl());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, marginPx, 0, 0);
            layoutAttachment.setLayoutParams(layoutParams);
        } else if (postCard.getFeaturedAttachmentUrl() != null && !postCard.getFeaturedAttachmentUrl().isEmpty()) {
            layoutAttachment.removeAllViews();
            layoutAttachment.setVisibility(View.VISIBLE);
            WebView webView = new WebView(view.getContext());

            // String.endsWith is case-sensitive, so only a lowercase ".pdf" suffix takes the
            // viewer path.
            if (postCard.getFeaturedAttachmentUrl().endsWith(".pdf")) {
                // Embeds the Google Docs viewer in an iframe. The attachment URL goes through
                // Uri.encode so its own query characters stay inside the viewer's url parameter.
                String pdfViewerHtml = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + Uri.encode(postCard.getFeaturedAttachmentUrl()) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                // Returns true for every event, so the WebView never scrolls or reacts itself.
                // Lifting the finger opens the attachment URL through ACTION_VIEW in another app.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(postCard.getFeaturedAttachmentUrl())));
                        }
                        return true;
                    }
                });
                // The embedded viewer page needs JavaScript to render the document.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(pdfViewerHtml, "text/html", "utf-8");
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutAttachment.addView(webView, layoutParams);
            }
            // any other attachment is shown as an image
            else {
                layoutAttachment.removeAllViews();
                // Any remaining URL is drawn as an image whose size comes from
                // Utility.getImageLayoutParams for this post and container.
                ImageView imageViewAttachment = new ImageView(view.getContext());
                imageViewAttachment.setAdjustViewBounds(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, marginPx, 0, 0);
                layoutAttachment.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams params = Utility.getImageLayoutParams(postCard, layoutAttachment);
                layoutAttachment.addView(imageViewAttachment, params);
                if (postCard.getFeaturedAttachmentUrl() != null)
                {
                    layoutAttachment.setVisibility(View.VISIBLE);
                    if (VallaNex.getPicassoQueue() != null) {
                        imageViewAttachment.setAdjustViewBounds(true);
                        imageViewAttachment.setMaxHeight(layoutAttachment.getWidth());
                        // A resize height of 0 makes Picasso scale the height to keep the aspect
                        // ratio at the screen-width target.
                        VallaNex.getPicassoQueue()
                                .load(postCard.getFeaturedAttachmentUrl())
                                .tag("updates_tag")
                                .resize(Utility.getScreenWidth(layoutAttachment), 0)
                                .placeholder(R.drawable.featured_attachment_place_holder)
                                .into(imageViewAttachment);
                    }
                } else
                    layoutAttachment.setVisibility(View.GONE);
            }


        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Lets callers reach the mp4 player after binding, for example to control playback.
     */
    public ExoVideoHolder getExoVideoHolder() {
        return exoVideoHolder;
    }

    /**
     * Returns the YouTube wrapper created by the latest YouTube bind, or null if there has been
     * none.
     */
    public YouTubeView getYouTubeView() {
        return mYouTubeView;
    }

    /**
     * Lets a caller replace or clear the stored player reference.
     */
    public void setExoVideoHolder(ExoVideoHolder exoVideoHolder) {
        this.exoVideoHolder = exoVideoHolder;
    }

    /**
     * Drops every view from the attachment container, including YouTube layouts that the YouTube
     * branch adds without clearing first.
     */
    public void clearData() {
        layoutAttachment.removeAllViews();
    }

    /**
     * Unregisters this holder from the default EventBus; any exception from unregistering is
     * swallowed.
     */
    public void removeScreenChangeListner() {
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){

        }
    }

    /**
     * Releases the ExoPlayer and pauses the YouTube view when either exists.
     */
    private void stopPlayVideo() {
        if (getExoVideoHolder() != null) {
            getExoVideoHolder().releasePlayer();
        }
        if (mYouTubeView != null) {
            mYouTubeView.pauseYoutubeView();
        }
    }

    /**
     * Redraws the featured comments under the card from the given list.
     */
    private void populateComments(List<TComment> comments) {
        {
            LinearLayout comments_layout = (LinearLayout) view.findViewById(R.id.layout_comment_list);
            // Cleared first so a recycled card doesn't keep the previous post's comments.
            comments_layout.removeAllViews();
            if (comments != null) {
                LayoutInflater mInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < comments.size(); i++) {
                    // Each comment is inflated into its own card with its own CommentCardHolder;
                    // an exception is caught per comment, so a failing comment only skips itself.
                    try {
                        TComment comment = comments.get(i);
                        if (comment != null) {
                            View viewComment = mInflater.inflate(R.layout.card_comment, null);
                            CommentCardHolder commentCardHolder = new CommentCardHolder(viewComment, commentCardInteractor);
                            // The cast holds because post was just assigned from the TPostDetail
                            // passed to populateData.
                            commentCardHolder.populateData(comment, (TPostDetail) post);
                            comments_layout.addView(viewComment);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The list is shown even when no comments were added.
            comments_layout.setVisibility(View.VISIBLE);
            // More than three answers, for example 4, reveals the link to the full list.
            if (post.getAnswerCount() > 3)
                view.findViewById(R.id.textview_show_previous).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the vote response from likePost; its callbacks use the holder's view for context.
     */
    class VotePostResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Confirms the vote with a toast, then shows the count one higher through updateLikes.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
            updateLikes();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Failure (a second like, say) leaves the count unchanged.
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.forbidden_vote), Toast.LENGTH_LONG).show();
        }
    }
}
