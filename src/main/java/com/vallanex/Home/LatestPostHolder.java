/*
 * Binds one post to a home-screen card inside a RecyclerView list, and turns taps on that card
 * into navigation and analytics events. The adapter builds the holder, then calls populateData for
 * each bind. populateData fills the author, title and counters, and records an impression. It then
 * waits for the first pre-draw pass, when the attachment frame has a measured width, and only then
 * builds the attachment view. Any video player created there is stopped by stopPlayVideo, either
 * when the card is tapped or when a tab change arrives through EventBus while the holder is
 * registered.
 */
package com.vallanex.Home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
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
import com.vallanex.common.TabChangeEvent;
import com.vallanex.common.Utility;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles both the whole-card tap, through a lambda set in the constructor, and the author-row
 * tap, through onClick. The card's look also depends on viewType: list items (TYPE_ITEM) show only
 * thumbnails, while other rows embed players.
 */
public class LatestPostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Section label, compared case-insensitively with string resources to pick the analytics
     * action and the impression name; a value that matches none of them leads to an empty action
     * and no impression.
     */
    public String postCardTypeValue;
    public CardView cardview;
    public LinearLayout layoutSearchFirstElementHeader;
    public LinearLayout layoutPostFooter;
    /**
     * Set only when a YouTube attachment is embedded in a non-TYPE_ITEM row; otherwise it stays
     * null or keeps an earlier value.
     */
    YouTubeView mYouTubeView;
    public WebView webView;
    /**
     * Created only for .mp4 attachments in non-TYPE_ITEM rows, and released by stopPlayVideo.
     */
    private ExoVideoHolder exoVideoHolder;
    /**
     * Holds the post from the latest populateData call; both click handlers read it when the tap
     * happens, not when the listener is set up.
     */
    private TPostDetail post = null;
    /**
     * Compared with LatestPostsAdapter.TYPE_ITEM and TYPE_HEADER to choose between thumbnail-only
     * rendering and embedded players or a fixed 16:9 height.
     */
    private int viewType;
    private LinearLayout layoutCard;
    private LinearLayout layoutAuthor;
    private ImageView imageViewAuthorPicture;
    private FrameLayout layoutAttachment;
    private ImageView imageViewPostType;
    private ImageView imageAttachment;
    private TextView textViewAuthorName;
    private final TextView textViewSponsored;
    private final View viewSponsoredDot;
    private TextView textViewTitle;
    private TextView textViewViews;
    private LinearLayout layoutViews;
    private TextView textViewVotes;
    private LinearLayout layoutVotes;
    private final LinearLayout viewVotes;
    private TextView textViewComments;
    private LinearLayout layoutComments;
    private final LinearLayout viewComments;
    private TextView textViewDate;
    private TextView sponsoredTV;
    /**
     * Passed on to the embedded YouTube and video players. The card-tap check reads verification
     * from SharedPrefManager instead of this field.
     */
    private boolean isUserVerified;

    /**
     * Looks up every child view once, so later binds reuse the references instead of searching the
     * view tree again.
     */
    public LatestPostHolder(View itemView, int viewType,String postCardTypeValue,boolean isUserVerified) {
        super(itemView);

        this.isUserVerified=isUserVerified;
        this.viewType = viewType;
        this.postCardTypeValue=postCardTypeValue;
        this.cardview = (CardView) itemView.findViewById(R.id.cardView_post);
        this.layoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);
        this.layoutAuthor = (LinearLayout) itemView.findViewById(R.id.layout_author);
        this.imageViewAuthorPicture = (ImageView) itemView.findViewById(R.id.imageView_author_picture);
        this.layoutAttachment = (FrameLayout) itemView.findViewById(R.id.layout_attachment);
        this.imageAttachment = (ImageView) itemView.findViewById(R.id.imageView_attachment);
        this.textViewAuthorName = (TextView) itemView.findViewById(R.id.textView_author_name);
        this.textViewSponsored = (TextView) itemView.findViewById(R.id.textView_sponsored);
        this.viewSponsoredDot = itemView.findViewById(R.id.view_sponsored_dot);
        this.textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        this.textViewViews = (TextView) itemView.findViewById(R.id.textView_views);
        this.layoutViews = (LinearLayout) itemView.findViewById(R.id.layout_views);
        this.textViewVotes = (TextView) itemView.findViewById(R.id.button_votes);
        this.layoutVotes = (LinearLayout) itemView.findViewById(R.id.layout_votes);
        this.viewVotes = (LinearLayout) itemView.findViewById(R.id.view_votes);
        this.textViewComments = (TextView) itemView.findViewById(R.id.button_comments);
        this.layoutComments = (LinearLayout) itemView.findViewById(R.id.layout_comments);
        this.viewComments = (LinearLayout) itemView.findViewById(R.id.view_comments);
        this.layoutPostFooter = (LinearLayout) itemView.findViewById(R.id.layout_post_footer);
        sponsoredTV = (TextView) itemView.findViewById(R.id.sponsoredTV);


        // Card tap: stops any playing video, blocks unverified accounts, routes by post type, then
        // logs a navigation event.
        itemView.setOnClickListener(view1 -> {
            Log.d("Vallanex", "card clicked");
            stopPlayVideo();

            // An unverified account gets the verification dialog, and the return skips both
            // navigation and analytics. Choosing upload opens the document-upload screen, and
            // cancel does nothing.
            if (!SharedPrefManager.getInstance(view1.getContext()).isAccountVerified()) {
                Utility.showUserNotVerifiedYet(view1.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(view1.getContext(), UserVerficationDocumentUpload.class);
                        view1.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
                return;
            }

            // Guideline posts open the details screen by uuid only when the post carries no
            // embedded guidelines list (null or empty). With a non-empty list nothing opens, but
            // the analytics event below is still sent.
            if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                if (post.getGuidelines() == null || post.getGuidelines().size() == 0) {
                    Intent intent = new Intent(view1.getContext(), GuidelineDetailsActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    view1.getContext().startActivity(intent);
                }
            } else if (post.getTypeName().equalsIgnoreCase(ApplicationConstants.PostType.webinar.toString())) {
                Intent intent = new Intent(view1.getContext(), WebinarActivity.class);
                intent.putExtra("uuid", post.getUuid());
                view1.getContext().startActivity(intent);

            } else {
                // Any type other than guideline or webinar opens the generic detail screen, which
                // gets both the uuid and the whole post object.
                Intent intent = new Intent(view1.getContext(), PostDetailActivity.class);
                intent.putExtra("postID", post.getUuid());
                intent.putExtra("post", post);
                view1.getContext().startActivity(intent);
            }

            // Stays empty when the section label matches none of the six resource strings, and the
            // event is then sent with an empty action.
            String action = "";

            if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.feature_post))) {
                action = "Feature Post Card Clicked";
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.case_studies))) {
                action = "Case Studies Post Card Clicked";
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.latest_posts))) {
                action = "Latest Posts Post Card Clicked";
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.kol_interviews))) {
                action = "KOL interviews Post Card Clicked";
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.from_editorial_desk))) {
                action = "Editorial Desk Post Card Clicked";
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.recently_commented))) {
                action = "Recently Commented Post Card Clicked";
            }

            // The label is the user name when it is not empty, and otherwise the fixed text "Post
            // Card".
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction(action)
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                    .build());
        });

        // Only the author row is routed to onClick. The card itself has its own lambda, so a tap
        // on the author row goes to onClick and not to the card handler.
        this.layoutAuthor.setOnClickListener(this);
    }
    /**
     * Releases the inline video player and pauses the embedded YouTube view, if either exists; a
     * holder with neither does nothing.
     */
    public void stopPlayVideo() {
        if (getExoVideoHolder() != null) {
            getExoVideoHolder().releasePlayer();
        }
        if (mYouTubeView != null) {
            mYouTubeView.pauseYoutubeView();
        }
    }

    /**
     * Opens the author's profile only when the post has a user. The analytics event is sent even
     * when it has none.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_author) {
            if (post.getUser() != null) {
                Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                intent.putExtra("uuid", post.getUser().getUuid());
                v.getContext().startActivity(intent);
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Card Post Author Clicked")
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                    .build());
        }
    }

    /**
     * Rebinds this recycled holder to a post. Text and counters are set at once; the attachment is
     * deferred to a one-shot pre-draw listener because it needs the frame's measured width.
     */
    public void populateData(TPostDetail post) {
        this.post = post;
        // Reset to the default avatar first, so a recycled holder never shows the previous post's
        // author while the new image loads, or when the new post has no picture.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);

        // The impression and the author details need both the post and its user. The title,
        // counters and attachment below need only a non-null post.
        if (this.post != null && this.post.getUser() != null) {

            // Picks the impression name from the section label. A label that matches none of the
            // six strings sends no impression.
            if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.feature_post))) {
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeFeaturedPost");
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.case_studies))) {
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeCaseStudyPost");
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.latest_posts))) {
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeLatestPost");
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.kol_interviews))) {
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeKolInterviewPost");
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.from_editorial_desk))) {
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeEditorialPost");
            }
            else if (postCardTypeValue.equalsIgnoreCase(textViewTitle.getContext().getString(R.string.recently_commented))) {
                Impression.sendImpression((PercentVisibleLayout) itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeRecentlyCommentedPost");
            }

            if (this.post.getUser() != null) {
                if (this.post.getUser().getAuthorName() != null) {
                    this.textViewAuthorName.setText(this.post.getUser().getAuthorName());
                }
            }

            // Loads the author thumbnail only when a URL is present and the shared Picasso
            // instance exists; otherwise the default avatar set above stays.
            if (this.post.getUser().getThumbnailUrl() != null && !this.post.getUser().getThumbnailUrl().isEmpty()
                    && VallaNex.getPicassoQueue() != null) {
                try {
                    if (VallaNex.get7ycFlag()) {
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));

                    }
                    // When both flags are set, this overlay replaces the one set just before it,
                    // because setForeground keeps only the last drawable. Exceptions from either
                    // call are swallowed, so the image still loads.
                    if (VallaNex.indian_flag_overlay) {
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));

                    }
                } catch (Exception e) {


                }
                // The image is resized to a square of the dp40 dimension. The "home_tag" tag
                // groups these requests with the attachment loads, so Picasso can pause or cancel
                // them together.
                int size = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicassoQueue().load(this.post.getUser().getThumbnailUrl()).tag("home_tag").resize(size, size).placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture, new Callback() {
                    @Override
                    public void onSuccess() {
                        Animation animation = AnimationUtils.loadAnimation(LatestPostHolder.this.imageViewAuthorPicture.getContext(), R.anim.alpha_animation);
                        LatestPostHolder.this.imageViewAuthorPicture.startAnimation(animation);
                        Log.e("PICASSSO_DOWNLOAD", "Home downloading");
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        // A null post gets only the avatar reset above, and the rest of the card keeps its earlier
        // content.
        if (this.post == null) {
            return;
        }

        // Title case is built by splitting on single spaces and upper-casing each word's first
        // character. For example, "new trial data" becomes "New Trial Data " with a trailing
        // space. Any exception while doing this hides the title view instead of failing the bind.
        try {
            String txt = Utility.trimTrailingWhitespace(Html.fromHtml(this.post.getTitle())).toString();
            String[] arr = txt.split(" ");
            StringBuilder builder = new StringBuilder();

            // capitalise the first letter of each word
            for (String s : arr) {
                String capitalizedWord = s.substring(0, 1).toUpperCase() + s.substring(1);
                builder.append(capitalizedWord + ' ');
            }
            this.textViewTitle.setVisibility(View.VISIBLE);
            this.textViewTitle.setText(builder.toString());
        } catch (Exception ex) {
            this.textViewTitle.setVisibility(View.GONE);
        }

        // Counts of 1000 or more go through Utility.coolFormat with a "+ " suffix. Smaller counts
        // are shown as they are, so 999 shows as "999".
        if (this.post.getReachCount() >= 1000) {
            this.textViewViews.setText(Utility.coolFormat(this.post.getReachCount(), 0) + "+ ");

        } else {
            this.textViewViews.setText(this.post.getReachCount() + "");
        }

        // A zero vote count hides both the votes layout and its separator view. A non-zero count
        // shows them and uses the same 1000 threshold as views.
        if (this.post.getVoteCount() != 0) {
            this.layoutVotes.setVisibility(View.VISIBLE);
            this.viewVotes.setVisibility(View.VISIBLE);
            if (this.post.getVoteCount() >= 1000) {
                this.textViewVotes.setText(Utility.coolFormat(this.post.getVoteCount(), 0) + "+ ");

            } else {
                this.textViewVotes.setText(this.post.getVoteCount() + "");
            }
        } else {
            this.layoutVotes.setVisibility(View.GONE);
            this.viewVotes.setVisibility(View.GONE);
        }

        // Comments follow the same rule as votes: a zero count hides the layout and separator, and
        // 1000 or more is shortened with a "+ " suffix.
        if (this.post.getAnswerCount() != 0) {
            this.layoutComments.setVisibility(View.VISIBLE);
            this.viewComments.setVisibility(View.VISIBLE);
            if (this.post.getAnswerCount() >= 1000) {
                this.textViewComments.setText(Utility.coolFormat(this.post.getAnswerCount(), 0) + "+ ");
            } else {

                this.textViewComments.setText(this.post.getAnswerCount() + "");
            }
        } else {
            this.layoutComments.setVisibility(View.GONE);
            this.viewComments.setVisibility(View.GONE);
        }

        // The listener removes itself on its first call, so the attachment is built once per bind.
        // It runs after layout, when layoutAttachment.getWidth() returns the real width.
        this.layoutAttachment.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                LatestPostHolder.this.layoutAttachment.getViewTreeObserver().removeOnPreDrawListener(this);
                populateFirstAttachment(post);

                // Returning false cancels this frame, so the next frame draws with the new height
                // and attachment views in place.
                return false;
            }
        });
    }

    /**
     * Sizes the frame to 16:9 of its width, then fills it according to the URL. A URL containing
     * "youtube" is checked first, then the endings .mp4 and .pdf, and any other non-empty URL is
     * treated as an image; an empty or null URL gets a placeholder.
     */
    private void populateFirstAttachment(TPostDetail post) {
        int lWidth = this.layoutAttachment.getWidth();
        this.layoutAttachment.requestLayout();

        // Height is width divided by 1.777, about 16:9. For example, a 1080 px width gives 1080 /
        // 1.777 = 607.76, which becomes 607 px. A frame not yet measured (width 0) gets height 0.
        int height = (int) (lWidth / 1.777);// 16:9
        layoutAttachment.getLayoutParams().height = height;
        layoutAttachment.requestLayout();
        // Converts dp to pixels with the screen density. At density 2.0, the values 8, 5 and 3 dp
        // become 16, 10 and 6 px.
        int mPaddingLeftRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                this.layoutAttachment.getContext().getResources().getDisplayMetrics());

        int mPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                this.layoutAttachment.getContext().getResources().getDisplayMetrics());

        int normalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                this.layoutAttachment.getContext().getResources().getDisplayMetrics());
        // Every branch below clears the frame's children first, so a recycled holder never keeps
        // the views from a previous post's attachment.
        if (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {
            this.layoutAttachment.removeAllViews();

            // A new WebView is created for every non-empty URL and kept in the field, but only the
            // PDF branch adds it to the frame.
            webView = new WebView(layoutAttachment.getContext());

            // The "youtube" check runs before the extension checks, so a YouTube URL ending in
            // .mp4 is still handled as YouTube.
            if (post.getFeaturedAttachmentUrl() != null && post.getFeaturedAttachmentUrl().contains("youtube")) {

                // List items get only a thumbnail. Other rows inflate a YouTube player view with
                // the video id taken from the URL, and this cast needs the frame's context to be
                // an Activity.
                if (viewType == LatestPostsAdapter.TYPE_ITEM) {
                    Utility.loadYoutubeThumbNailImage(this.layoutAttachment, post.getFeaturedAttachmentUrl(), "home_tag");
                } else {
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    View view = LayoutInflater.from(layoutAttachment.getContext()).inflate(R.layout.fragment_youtube, null);

                    mYouTubeView = new YouTubeView(view, (Activity) layoutAttachment.getContext(), isUserVerified);
                    mYouTubeView.videoId = Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl());


                    this.layoutAttachment.addView(view, parms);

                }
            } else if (post.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                // List items show a thumbnail. Other rows replace the frame's layout params with
                // wrap-content height, which overrides the 16:9 height set above, and then hand
                // the frame to an inline video player.
                if (viewType == LatestPostsAdapter.TYPE_ITEM) {
                    Utility.loadThumbNailImage(this.layoutAttachment, post.getFeaturedAttachmentUrl(), "home_tag");
                } else {
                    this.layoutAttachment.removeAllViews();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.layoutAttachment.setLayoutParams(lp);
                    this.exoVideoHolder = new ExoVideoHolder(this.layoutAttachment, false, isUserVerified);
                    this.exoVideoHolder.setURL(post.getFeaturedAttachmentUrl());
                }
            } else if (post.getFeaturedAttachmentUrl().endsWith(".pdf")) {
                // The PDF is shown through the Google Docs viewer in an iframe, with its URL
                // encoded so its own query characters do not break the viewer URL.
                String page = "<html><body style='margin:0px;'>" +
                        "<iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" +
                        Uri.encode(post.getFeaturedAttachmentUrl()) +
                        "&embedded=true\" frameborder=\"0\" allowfullscreen>" +
                        "</iframe>" +
                        "</body></html>";
                // Returning true consumes every touch, so the preview never scrolls. A finger lift
                // opens the PDF URL with an ACTION_VIEW intent instead.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getFeaturedAttachmentUrl()));
                            layoutAttachment.getContext().startActivity(intent);
                        }
                        return true;
                    }
                });
                // JavaScript is enabled so the embedded viewer page can render.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadData(page, "text/html", "utf-8");
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.layoutAttachment.addView(webView, params);

            } else {
                // Any other URL is treated as an image. The frame gets wrap-content height with
                // margins, which replaces the 16:9 height.
                this.layoutAttachment.removeAllViews();

                ImageView featured_image_view = new ImageView(layoutAttachment.getContext());
                featured_image_view.setAdjustViewBounds(true);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The side and bottom margins come from the dp conversions above. The top margin
                // of 16 is in raw pixels.
                lp.setMargins(mPaddingLeftRight, 16, mPaddingLeftRight, mPadding);
                layoutAttachment.setLayoutParams(lp);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.layoutAttachment.addView(featured_image_view, params);
                this.layoutAttachment.setVisibility(View.VISIBLE);
                featured_image_view.setAdjustViewBounds(true);
                if (post.getFeaturedAttachmentUrl() != null && VallaNex.getPicassoQueue() != null) {
                    featured_image_view.setAdjustViewBounds(true);
                    // The image height is capped at the frame width, so a tall image is never
                    // taller than it is wide.
                    featured_image_view.setMaxHeight(layoutAttachment.getWidth());

                    VallaNex.getPicassoQueue().load(post.getFeaturedAttachmentUrl()).tag("home_tag").fit().placeholder(R.drawable.featured_attachment_place_holder)
                            .into(featured_image_view, new Callback() {
                                @Override
                                public void onSuccess() {


                                    Log.e("PICASSSO_DOWNLOAD", "Home downloading");

                                    Animation animation = AnimationUtils.loadAnimation(imageAttachment.getContext(), R.anim.alpha_animation);
                                    featured_image_view.startAnimation(animation);
                                    // On success, list items are cropped to fill the view, while
                                    // other rows keep the default scaling and are only redrawn;
                                    // both then go through Utility.resizeImageBitMap.
                                    if (viewType == LatestPostsAdapter.TYPE_ITEM) {
                                        featured_image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);


                                    } else {
                                        featured_image_view.invalidate();

                                    }

                                    Utility.resizeImageBitMap(featured_image_view);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed load falls back to the same placeholder used while
                                    // loading.
                                    featured_image_view.setImageResource(R.drawable.featured_attachment_place_holder);

                                }
                            });
                }
            }
            this.layoutAttachment.setVisibility(View.VISIBLE);
        } else {
            // With no attachment URL, a placeholder image is centered without scaling up. List
            // items use wrap-content height, and other rows keep the computed 16:9 height.
            this.layoutAttachment.removeAllViews();

            ImageView featured_image_view = new ImageView(layoutAttachment.getContext());
            featured_image_view.setAdjustViewBounds(true);
            LinearLayout.LayoutParams lp = ( viewType==LatestPostsAdapter.TYPE_ITEM) ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);


            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutAttachment.setLayoutParams(lp);
            this.layoutAttachment.addView(featured_image_view, params);
            this.layoutAttachment.setVisibility(View.VISIBLE);
            featured_image_view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            featured_image_view.setImageResource(R.drawable.featured_attachment_place_holder);

        }
        // A sponsored post uses its own tag text when that is non-empty, and the sponsored string
        // resource otherwise.
        if (post.getSponsored() != null) {
            String tagTowrite;
            if (post.getSponsored().getTag() != null  && !post.getSponsored().getTag().isEmpty()) {
                tagTowrite =  post.getSponsored().getTag();
            } else {
                tagTowrite = this.layoutAttachment.getContext().getResources().getString(R.string.sponsored);
            }
            // Header rows and the featured and latest sections show only the semi-transparent
            // overlay label at 75% opacity. Other sections show the tag text with its dot.
            if (viewType == LatestPostsAdapter.TYPE_HEADER  || postCardTypeValue.equalsIgnoreCase(this.layoutAttachment.getContext().getString(R.string.feature_post)) || postCardTypeValue.equalsIgnoreCase(this.layoutAttachment.getContext().getString(R.string.latest_posts))) {
                sponsoredTV.setAlpha(0.75f);
                sponsoredTV.setVisibility(View.VISIBLE);
            } else if (!tagTowrite.isEmpty()) {

                this.textViewSponsored.setVisibility(View.VISIBLE);
                this.viewSponsoredDot.setVisibility(View.VISIBLE);
                this.textViewSponsored.setText(tagTowrite);
            }
        } else {
            // A non-sponsored post hides all three sponsored views, which clears them on a
            // recycled holder.
            sponsoredTV.setVisibility(View.GONE);
            this.textViewSponsored.setVisibility(View.GONE);
            this.viewSponsoredDot.setVisibility(View.GONE);
        }


    }


    public TPostDetail getPost() {
        return post;
    }

    public ExoVideoHolder getExoVideoHolder() {
        return exoVideoHolder;
    }

    public YouTubeView getYouTubeView() {
        return mYouTubeView;
    }

    public WebView getWebView() {
        return webView;
    }


    public void setExoVideoHolder(ExoVideoHolder exoVideoHolder) {
        this.exoVideoHolder = exoVideoHolder;
    }

    /**
     * Stops any animation still running on the card before the holder is reused.
     */
    public void clearData() {
        cardview.clearAnimation();
    }


    /**
     * Delivered on the main thread whenever a TabChangeEvent is posted while this holder is
     * registered. It stops playback so a video does not keep playing on a tab that is not shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabChangeEvent event) {
        stopPlayVideo();
    }

    /**
     * The isRegistered check avoids registering twice, which EventBus rejects with an exception.
     * Any other exception is ignored.
     */
    void registerScreenChangeListner() {
         try {
             if (!EventBus.getDefault().isRegistered(this))
                 EventBus.getDefault().register(this);


         } catch(Exception e) {

         }

    }

    /**
     * Unregisters this holder so tab changes no longer reach it. Exceptions, for example for a
     * holder that was never registered, are swallowed.
     */
    void removeScreenChangeListner() {
        try {

            EventBus.getDefault().unregister(this);

        } catch(Exception e) {

        }

    }


}
