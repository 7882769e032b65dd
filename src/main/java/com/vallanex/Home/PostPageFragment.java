/*
 * Shows one post as a card with the author's avatar and name, a capitalized title, a short
 * description, view, vote and comment counts, and a featured attachment area. newInstance stores
 * the post, and onCreateView binds the views and passes it to populateData, which fills the text
 * at once but builds the attachment in a one-time pre-draw listener so the attachment frame has a
 * measured width. The attachment type follows the URL: a PDF shown in an embedded Google Docs
 * viewer WebView, a YouTube view, an mp4 through ExoVideoHolder, an image loaded with Picasso, or
 * a placeholder when there is no URL. Taps open a guideline, webinar, post-detail or profile
 * screen and send an analytics event, and while attached the fragment listens on EventBus so a
 * TabChangeEvent stops playback.
 */
package com.vallanex.Home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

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
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.post.TPostDetail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostPageFragment extends Fragment implements View.OnClickListener {
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName, textViewViews, textViewTitle, textViewVotes, textViewComments, textViewDate, textViewShortDescription;
    TextView textViewMessage;
    private FrameLayout layoutAttachment;
    private LinearLayout layoutAuthor, layoutViews, layoutVotes, layoutComments, layoutCard;
    private ImageView imageAttachment, imageViewPostType;
    private LinearLayout layoutTaList;
    private LinearLayout layoutPostFooter;
    public LinearLayout layoutSearchFirstElementHeader;
    private Button buttonViewAll;
    View parentLayout;
    public CardView cardview;
    int messageID, imageID, count;
    ImageView imageViewScreenshot;
    /**
     * Set by newInstance and read once by onCreateView, which passes it to populateData.
     */
    TPostDetail mTPostDetail;
    /**
     * The post last passed to populateData, and null before that; onClick and stopPlayVideo read
     * it.
     */
    private TPostDetail post = null;
    /**
     * Created only for an attachment URL ending in ".mp4"; stopPlayVideo releases its player.
     */
    private ExoVideoHolder exoVideoHolder;

    /**
     * Stores the post in a field, not in the arguments Bundle; rendering waits until onCreateView.
     */
    public static PostPageFragment newInstance(TPostDetail mTPostDetail) {
        PostPageFragment m = new PostPageFragment();
        m.mTPostDetail = mTPostDetail;
        return m;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentLayout = inflater.inflate(R.layout.fragment_post_page, container, false);

        cardview = (CardView)parentLayout.findViewById(R.id.cardView_post);
        layoutCard = (LinearLayout)parentLayout.findViewById(R.id.layout_card);
        layoutAuthor = (LinearLayout) parentLayout.findViewById(R.id.layout_author);
        imageViewAuthorPicture = (ImageView) parentLayout.findViewById(R.id.imageView_author_picture);
        layoutAttachment = (FrameLayout) parentLayout.findViewById(R.id.layout_attachments);
        imageAttachment = (ImageView) parentLayout.findViewById(R.id.imageView_attachment);
        textViewAuthorName = (TextView) parentLayout.findViewById(R.id.textView_author_name);
        textViewTitle = (TextView) parentLayout.findViewById(R.id.textView_title);
        textViewViews = (TextView) parentLayout.findViewById(R.id.textView_views);
        layoutViews = (LinearLayout) parentLayout.findViewById(R.id.layout_views);
        textViewVotes = (TextView) parentLayout.findViewById(R.id.button_votes);
        layoutVotes = (LinearLayout) parentLayout.findViewById(R.id.layout_votes);
        textViewComments = (TextView) parentLayout.findViewById(R.id.button_comments);
        layoutComments = (LinearLayout) parentLayout.findViewById(R.id.layout_comments);
        layoutTaList = (LinearLayout) parentLayout.findViewById(R.id.layout_ta_list);
        textViewShortDescription = (TextView) parentLayout.findViewById(R.id.textView_short_description);

        layoutPostFooter = (LinearLayout) parentLayout.findViewById(R.id.layout_post_footer);
        buttonViewAll = (Button) parentLayout.findViewById(R.id.button_view_all);

        // Runs after every view field is bound, since populateData writes to them; parentLayout is
        // already set here, so the impression can be sent.
        populateData(mTPostDetail);

        return parentLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Views must already be bound by onCreateView, because layoutPostFooter and the other views
     * are used without null checks. A null dto still resets the avatar and hides the footer, but
     * it leaves the texts and the attachment untouched.
     */
    public void populateData(TPostDetail dto) {
        this.post = dto;
        // An impression tagged "HomePreviousReadPost" is sent only when the view exists and the
        // post has a uuid.
        if (parentLayout != null) {
            if (dto != null && dto.getUuid() != null) {
                PercentVisibleLayout impression_layout = parentLayout.findViewById(R.id.impression_layout);
                Impression.sendImpression(impression_layout, dto.getUuid(),"HomePreviousReadPost");
            }
        }
        layoutPostFooter.setVisibility(View.GONE);

        // Resets to the default avatar first, so a post with no author, name or thumbnail, or a
        // failed load, shows the placeholder.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        if (dto != null) {
            if (dto.getUser() != null) {
                if (dto.getUser().getAuthorName() != null) {
                    textViewAuthorName.setText(dto.getUser().getAuthorName());

                    if (dto.getUser().getThumbnailUrl() != null && !dto.getUser().getThumbnailUrl().isEmpty()) {
                        if (VallaNex.getPicassoQueue() != null) {
                            try {
                                // If both flags are set, the second setForeground call wins, so
                                // the Indian flag overlay replaces the seven-years one; any
                                // exception while setting an overlay is swallowed so the image
                                // still loads.
                                if(VallaNex.get7ycFlag()){
                                    imageViewAuthorPicture.setForeground(((imageViewAuthorPicture.getResources()).getDrawable(R.drawable.seven_years_image_overlay)));
                                }
                                if(VallaNex.indian_flag_overlay){
                                    imageViewAuthorPicture.setForeground(((imageViewAuthorPicture.getResources()).getDrawable(R.drawable.image_overlay)));
                                }
                            }catch (Exception ex){}
                            // The dp40 dimension is resolved to pixels, and the thumbnail is
                            // resized to that square; the "home_tag" tag groups these requests in
                            // Picasso.
                            int size = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
                            VallaNex.getPicassoQueue().load(dto.getUser().getThumbnailUrl())
                                    .tag("home_tag")
                                    .resize(size, size)
                                    .placeholder(R.drawable.avatar_100x100)
                                    .into(imageViewAuthorPicture, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // The fade-in plays only after a successful load; on
                                            // error the placeholder stays.
                                            Animation myFadeInAnimation = AnimationUtils.loadAnimation(imageViewAuthorPicture.getContext(), R.anim.alpha_animation);
                                            imageViewAuthorPicture.startAnimation(myFadeInAnimation);

                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                        }
                    }
                }
            }
        }

        if (post != null) {
            try {
                // Capitalize the first letter of every word of the title
                String[] strArray = Utility.trimTrailingWhitespace(Html.fromHtml(post.getTitle())).toString().split(" ");
                StringBuilder builder = new StringBuilder();
                for (String s : strArray) {
                    String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
                    builder.append(cap + " ");
                }
                System.out.println("builder string"+builder.toString());
                textViewTitle.setText(builder.toString());

            } catch (Exception e) {
                textViewTitle.setVisibility(View.GONE);
            }

            try {
                // "..." is appended before HTML parsing. If anything here throws, the description
                // view is hidden instead.
                textViewShortDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml((post.getShortBodyText()) + "...")));
            } catch (Exception e) {
                textViewShortDescription.setVisibility(View.GONE);
            }

            // Counts of 1000 or more go through Utility.coolFormat with 0 and get "+ " appended,
            // while 999 shows as plain "999"; votes and comments below follow the same rule.
            if (post.getReachCount() >= 1000) {
                textViewViews.setText(Utility.coolFormat(post.getReachCount(), 0) + "+ ");
            } else {
                textViewViews.setText("" + post.getReachCount());
            }
            if (post.getVoteCount() >= 1000) {
                textViewVotes.setText(Utility.coolFormat(post.getVoteCount(), 0) + "+ ");
            } else {
                textViewVotes.setText("" + post.getVoteCount());
            }
            if (post.getAnswerCount() >= 1000) {
                textViewComments.setText(Utility.coolFormat(post.getAnswerCount(), 0) + "+ ");
            } else {
                textViewComments.setText("" + post.getAnswerCount());
            }

            // A final copy is needed for the anonymous listener to capture.
            final TPostDetail finalPost = post;
            // Builds the attachment just before the next draw, when layoutAttachment has its
            // measured width. The listener removes itself so it runs once per populateData call,
            // and it returns true so the draw goes ahead.
            layoutTaList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    layoutTaList.removeAllViews();
                    layoutTaList.getViewTreeObserver().removeOnPreDrawListener(this);
                    populateFirstAttachment(finalPost);
                    return true;
                }
            });
            // Click listeners are set only when a post exists, so onClick can dereference post.
            buttonViewAll.setOnClickListener(this);
            layoutAuthor.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        String name= "Post Card";
        switch (view.getId()) {
            case R.id.button_view_all:
                // Playback is stopped before another screen is opened.
                stopPlayVideo();

                // The type name is compared, ignoring case, with the enum constant's name. A
                // guideline post opens its details only when it carries no guideline list;
                // otherwise nothing opens, but the event below is still sent.
                if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                    if (post.getGuidelines() == null || post.getGuidelines().size() == 0) {
                        Intent intent = new Intent(view.getContext(), GuidelineDetailsActivity.class);
                        intent.putExtra("postID", post.getUuid());
                        view.getContext().startActivity(intent);
                    }
                } else if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.webinar))) {
                    Intent intent = new Intent(view.getContext(), WebinarActivity.class);
                    intent.putExtra("type", "");
                    intent.putExtra("uuid", post.getUuid());
                    view.getContext().startActivity(intent);
                } else {
                    // Any type other than guideline or webinar opens the generic detail screen
                    // with both the uuid and the whole post object.
                    Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    intent.putExtra("post", post);
                    view.getContext().startActivity(intent);
                }
                // The label is the user name, or "Post Card" when the name is empty.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Read Again Post Card Clicked")
                        .setLabel(VallaNex.getUserName().isEmpty() ? name : VallaNex.getUserName())
                        .build());
                break;

            case R.id.layout_author:
                // The profile opens only when the post has a user, but the analytics event is sent
                // either way.
                if (post.getUser() != null) {
                    Intent in = new Intent(view.getContext(), UserProfileActivity.class);
                    in.putExtra("uuid", post.getUser().getUuid());
                    view.getContext().startActivity(in);
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Post Author Clicked")
                        .setLabel(VallaNex.getUserName().isEmpty() ? name : VallaNex.getUserName())
                        .build());
                break;
        }
    }


/**
 * Called from the pre-draw listener, so getWidth returns the laid-out width. It first sizes the
 * frame to 16:9, then swaps in a view for the URL type, and most branches replace the layout
 * params again.
 */
private void populateFirstAttachment(final TPostDetail dto) {
    ViewGroup.LayoutParams layoutParams;

    int attachmentWidth = layoutAttachment.getWidth();
    layoutAttachment.requestLayout();
    // A 16:9 height. Example: width 1080 / 1.777 = 607.7, which truncates to 607 px.
    int attachmentHeight = (int) (attachmentWidth / 1.777);
    layoutAttachment.getLayoutParams().height = attachmentHeight;
    layoutAttachment.requestLayout();

    // 8 dp converted to pixels, so at density 2.0 each margin is 16 px.
    int marginleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  8, layoutAttachment.getContext().getResources().getDisplayMetrics());
    int margintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  8, layoutAttachment.getContext().getResources().getDisplayMetrics());
    int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  8, layoutAttachment.getContext().getResources().getDisplayMetrics());

    // LinearLayout params are used because the frame sits inside a LinearLayout.
    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, attachmentHeight);
    ((LinearLayout.LayoutParams) layoutParams).setMargins(marginleft, margintop, marginleft, marginBottom);
    layoutAttachment.setLayoutParams(layoutParams);

    // Branch order matters: a ".pdf" ending is checked first, then "youtube" anywhere in the URL,
    // then a ".mp4" ending; anything else is loaded as an image.
    if (dto.getFeaturedAttachmentUrl() != null && !dto.getFeaturedAttachmentUrl().isEmpty()) {
        layoutAttachment.removeAllViews();
        final WebView web = new WebView(layoutAttachment.getContext());
        if (dto.getFeaturedAttachmentUrl().endsWith(".pdf")) {

            // Wraps the URL-encoded file address in a full-size iframe pointing at the Google Docs
            // viewer.
            String pdf = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + Uri.encode(dto.getFeaturedAttachmentUrl()) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
            // Returning true consumes every touch, so the embedded viewer cannot be scrolled.
            // Lifting the finger hands the raw PDF URL to whatever app handles ACTION_VIEW.
            web.setOnTouchListener((new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        layoutAttachment.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(dto.getFeaturedAttachmentUrl())));
                    }
                    return true;
                }
            }));
            // JavaScript is needed for the embedded viewer page to render.
            web.getSettings().setJavaScriptEnabled(true);
            web.loadData(pdf, "text/html", "utf-8");

            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutAttachment.addView(web, layoutParams);
        } else if (dto.getFeaturedAttachmentUrl().contains("youtube")) {
            LinearLayout.LayoutParams youtubeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View youtubeView =   LayoutInflater.from(getActivity()).inflate(R.layout.fragment_youtube, null);
            // The account-verified flag from shared preferences is passed to the YouTube view; the
            // video id is taken from the URL on the next line.
            YouTubeView youTubeView = new YouTubeView(youtubeView, getActivity(), SharedPrefManager.getInstance(getActivity()).isAccountVerified());
            youTubeView.videoId = com.vallanex.common.Utility.extractYoutubeVideoIdFromUrl(dto.getFeaturedAttachmentUrl());
            layoutAttachment.addView(youtubeView, youtubeParams);
        } else if(dto.getFeaturedAttachmentUrl().endsWith(".mp4")){
            // The holder is kept in a field so stopPlayVideo and a TabChangeEvent can release it
            // later.
            layoutAttachment.removeAllViews();
            exoVideoHolder = new ExoVideoHolder(layoutAttachment, false,SharedPrefManager.getInstance(getActivity()).isAccountVerified());
            exoVideoHolder.setURL(dto.getFeaturedAttachmentUrl());
            // Wrap-content height replaces the fixed 16:9 height and keeps the 8 dp margins.
            LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoParams.setMargins(marginleft,margintop,marginleft,marginBottom);
            layoutAttachment.setLayoutParams(videoParams);
        }
        else {
            layoutAttachment.removeAllViews();
            // Images get a fixed 184 dp height instead of the 16:9 height.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 184, layoutAttachment.getContext().getResources().getDisplayMetrics());
            LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

            View youtubeView = LayoutInflater.from(layoutAttachment.getContext()).inflate(R.layout.layout_youtube_thumbnail, null);
            final ImageView imageViewAttachment = (ImageView) youtubeView.findViewById(R.id.imageview_thumbnail);
            ImageView imageviewPlay = (ImageView) youtubeView.findViewById(R.id.imageview_play);
            // The play icon is hidden because this thumbnail layout shows a still image.
            imageviewPlay.setVisibility(View.GONE);
            imageViewAttachment.setAdjustViewBounds(true);
            LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // No bottom margin here, unlike the other branches.
            videoParams.setMargins(marginleft,margintop,marginleft,0);
            layoutAttachment.setLayoutParams(videoParams);
            layoutAttachment.addView(youtubeView, thumbnailParams);

            if (dto.getFeaturedAttachmentUrl() != null) {
                if (VallaNex.getPicassoQueue() != null) {
                    VallaNex.getPicassoQueue().load(dto.getFeaturedAttachmentUrl())
                            .tag("home_tag")
                            .fit().centerCrop()
                            .into(imageViewAttachment, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // After the fade-in, Utility.resizeImageBitMap is applied to
                                    // the loaded view.
                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(imageAttachment.getContext(), R.anim.alpha_animation);
                                    imageViewAttachment.startAnimation(myFadeInAnimation);
                                    Utility.resizeImageBitMap(imageViewAttachment);
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            }
        }
        // The frame is shown for every non-empty URL branch.
        layoutAttachment.setVisibility(View.VISIBLE);
    } else {
        // With no attachment URL, a center-inside placeholder image fills a 16:9 frame.
        layoutAttachment.removeAllViews();
        ImageView imageViewAttachment = new ImageView(layoutAttachment.getContext());
        imageViewAttachment.setAdjustViewBounds(true);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, attachmentHeight);
        ViewGroup.LayoutParams imageViewAttachmentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutAttachment.setLayoutParams(layoutParams);
        layoutAttachment.addView(imageViewAttachment, imageViewAttachmentLayoutParams);
        layoutAttachment.setVisibility(View.VISIBLE);
        imageViewAttachment.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageViewAttachment.setImageResource(R.drawable.featured_attachment_place_holder);

    }
}




    /**
     * Delivered on the main thread, so the player and WebViews can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabChangeEvent event) {
        stopPlayVideo();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters on detach, pairing with the registration in onAttach.
        removeScreenChangeListner();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerScreenChangeListner();
    }
    void registerScreenChangeListner(){
        try {
            // Checks first because EventBus throws when an already-registered subscriber registers
            // again; any other exception is swallowed.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }catch (Exception ex){}
    }
    void removeScreenChangeListner(){
        try {
            // Exceptions from unregistering are swallowed.
            EventBus.getDefault().unregister(this);
        }catch (Exception ex){}
    }
    /**
     * Releases the mp4 player if one exists. When a post with an attachment URL is set, it also
     * calls onPause and then onResume on each WebView child of the attachment frame.
     */
    private void stopPlayVideo(){
        if (getExoVideoHolder() != null){
            getExoVideoHolder().releasePlayer();
        }
        if (post != null && post.getFeaturedAttachmentUrl() != null) {
            for (int i = 0; i < layoutAttachment.getChildCount(); i++) {
                View childAt = layoutAttachment.getChildAt(i);
                if (childAt instanceof WebView) {
                    ((WebView) childAt).onPause();
                    ((WebView) childAt).onResume();
                }
            }
        }
    }

    public ExoVideoHolder getExoVideoHolder() {
        return exoVideoHolder;
    }

    /**
     * Lets outside code replace the holder that stopPlayVideo releases.
     */
    public void setExoVideoHolder(ExoVideoHolder exoVideoHolder) {
        this.exoVideoHolder = exoVideoHolder;
    }
}
