package com.vallanex.nativeui;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.hybridui.CustomNestedScrollView;
import com.vallanex.hybridui.MaxHeightRecyclerView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.polling.PollFetcherCommunicator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import dtos.post.TPostDetail;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import utils.CountDownTimer;

public class PostDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener,
        PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor,
        CommentSuggestionAdapter.CommentSuggestionAdapterDelegate{

    private ImageView imageViewAuthorPicture, imageViewAttachment, imageViewAttachment1, imageViewUserPicture, imageViewAttached, imageViewRemoveImage
            , imageViewEmoji, imageViewKeyboardHide, imageViewStatus, imageViewInsights, imageViewMention, imageViewSuggestion, imageViewPostType;
    private TextView textViewDate, textViewTitle, textViewDescription, textViewStatus, textViewRecommended, textViewPost , textViewWriteComment
            , textViewFoundationLiquid, textViewCancerType, textViewGeneHemeType, textViewTumorLocation, textViewFoundationLiquidLabel, textViewCancerTypeLabel
            , textViewGeneHemeTypeLabel, textViewTumorLocationLabel, textViewVote, textViewComments, textViewQuestionRoche, textViewCommentsLabel;
    TextView textViewViews;
    TextView textViewTitle_206, textViewStatusDesc_206, textView_status_short_desc;
    private LinearLayout layoutTaList, layoutEmoji, layoutFollowing, layoutVote, layoutShare, layoutContainer, layoutComments, layoutCommentContainer
            , layoutFooter, layoutFooterCountData, layoutNoFurtherComments, layoutProgress, layoutAuthor, layoutViewersThumbnails, votersContainer
            , layout_206, layoutPostStatusShortDesc, layoutStatusDescription, layoutRocheDetails, layoutComment, dateLayout;
    LinearLayout layoutCta;
    RecyclerView  multimediaRecyclerView;
    private RelativeLayout commentLayout;
    private FrameLayout layoutAttachment, layoutImagePreview, layoutPostDetailsParent;
    Button button;
    private FloatingActionButton floatingClapButton;
    private LinearLayout layoutRecommendation;
    private CardView cardRecommendation;
    private WebView webViewDescription;
    private CustomNestedScrollView scrollView_detail;
    LinearLayout layoutAutherPostInsightStatus;
    private EmojiconEditText editTextComment;
    private Button buttonHeaderAuthorFollow;
    private TPostDetail post = null;
    private TextView textViewAuthorName;
    private TextView textViewAuthorDesignation;
    private AppCompatButton viewMoreButton;
    private TextView textviewCommentFilter, textViewNoMoreComments;
    private ProgressBar progressbarComment;
    private RelativeLayout relativeKeyboardClose, layoutShareWhatsapp;
    private RecyclerView rvSuggestions;
    private LinearLayout commentSuggestionLayout;
    private LinearLayout layoutPoll;
    private MaxHeightRecyclerView rvList;
    View viewCountComments;
    WebViewClient mWebViewClient;
    private ConstraintLayout sevenYearTicker;
    private CountDownTimer timer;
    private UserMentionsAdapter userMentionsAdapter;
    private int sectionPercentage;
    private ArrayList<Integer> summationCommentHeightView;
    private int counter = 0;
    int[] summationHeightView = new int[8];
    int[] heightViews = new int[8];
    private String section = "";

    private void initUiElements(){
        multimediaRecyclerView = findViewById(R.id.mediaRecyclerView);
        commentSuggestionLayout = findViewById(R.id.commentSuggestionLayout);

        layoutProgress = findViewById(R.id.layout_progress);
        scrollView_detail = findViewById(R.id.scrollView_detail);
        imageViewAuthorPicture = findViewById(R.id.imageView_author_picture);
        layoutAuthor = findViewById(R.id.layout_author);
        textViewAuthorName = findViewById(R.id.textView_author_name);
        textViewAuthorDesignation = findViewById(R.id.textView_designation);
        buttonHeaderAuthorFollow = findViewById(R.id.button_header_author_follow);
        layoutAutherPostInsightStatus = findViewById(R.id.layout_auther_post_insight_status);
        imageViewStatus = findViewById(R.id.imageView_status);
        textViewStatus = findViewById(R.id.textView_status);
        imageViewInsights = findViewById(R.id.imageView_insight);
        layoutFollowing = findViewById(R.id.layout_following);
        layoutAttachment = findViewById(R.id.layout_attachment);
        textViewTitle = findViewById(R.id.textView_title);
        textViewDescription = findViewById(R.id.textView_short_description);
        webViewDescription = findViewById(R.id.webView_description);
        imageViewPostType = findViewById(R.id.imageView_post_type);
        textViewDate = findViewById(R.id.textView_date);
        layoutTaList = findViewById(R.id.layout_ta_list);
        button = findViewById(com.facebook.R.id.button);
        layoutRocheDetails = findViewById(R.id.layout_roche_details);
        textViewFoundationLiquid = findViewById(R.id.textView_foundationLiquid);
        textViewCancerType = findViewById(R.id.textView_cancerType);
        textViewGeneHemeType = findViewById(R.id.textView_geneHemeType);
        textViewTumorLocation = findViewById(R.id.textView_tumorLocation);
        textViewFoundationLiquidLabel = findViewById(R.id.textView_foundation_label);
        textViewCancerTypeLabel = findViewById(R.id.textView_cancerType_label);
        textViewGeneHemeTypeLabel = findViewById(R.id.textView_geneHemeType_label);
        textViewTumorLocationLabel = findViewById(R.id.textView_tumorLocation_label);
        textViewQuestionRoche = findViewById(R.id.textView_question_roche);
        votersContainer = findViewById(R.id.voters_container);
        layoutViewersThumbnails = findViewById(R.id.layout_viewers_thumbnails);
        // The viewer thumbnails, the voters and the recommendation card start hidden.
        layoutViewersThumbnails.setVisibility(View.GONE);
        votersContainer.setVisibility(View.GONE);
        textViewViews = findViewById(R.id.textview_views);
        textViewVote = findViewById(R.id.textView_vote);
        textViewComments = findViewById(R.id.textView_comments);
        layoutComment = findViewById(R.id.layout_comments);
        layoutVote = findViewById(R.id.layout_vote);
        layoutShare = findViewById(R.id.layout_share);
        viewCountComments = findViewById(R.id.view_comment_count_dot);
        layoutComments = findViewById(R.id.layout_comments);
        layoutCommentContainer = findViewById(R.id.layout_comment_container);
        textviewCommentFilter = findViewById(R.id.textview_comment_filter);
        progressbarComment = findViewById(R.id.progressbar_comment);
        layoutNoFurtherComments = findViewById(R.id.layout_no_further_comments);
        layoutFooter = findViewById(R.id.layout_footer);
        layoutFooterCountData = findViewById(R.id.layout_footer_count_data);
        textViewNoMoreComments = findViewById(R.id.textViewNoMoreComments);
        viewMoreButton = findViewById(R.id.button_view_more);
        floatingClapButton = findViewById(R.id.floatingClapButton);
        // Recommendation layout
        layoutRecommendation = findViewById(R.id.layout_recommendation);
        cardRecommendation = findViewById(R.id.card_recommendation);
        cardRecommendation.setVisibility(View.GONE);
        //container for poll
        layoutPoll = findViewById(R.id.layout_poll_container);
        // layout for post details
        layoutPostDetailsParent = findViewById(R.id.layout_post_detail_parent);

        //206 Screen
        layout_206 = findViewById(R.id.layout_206);
        layoutPostStatusShortDesc = findViewById(R.id.layout_post_status_short_desc);
        layoutStatusDescription = findViewById(R.id.layout_status_description);
        textView_status_short_desc = findViewById(R.id.textView_status_short_desc);
        textViewTitle_206 = findViewById(R.id.textView_title_206);
        textViewStatusDesc_206 = findViewById(R.id.textView_status_desc_206);
        layoutShareWhatsapp = findViewById(R.id.layout_whatsapp);
        textViewCommentsLabel = findViewById(R.id.textView_comments_label);
        editTextComment = findViewById(R.id.editText_comment);
        imageViewAttachment = findViewById(R.id.imageView_attachment);
        relativeKeyboardClose = findViewById(R.id.relative_keyboard_close);
        imageViewKeyboardHide = findViewById(R.id.imageView_keyboard_hide);
        imageViewAttachment1 = findViewById(R.id.imageView_attachment1);
        imageViewEmoji = findViewById(R.id.imageView_emoji);
        imageViewMention = findViewById(R.id.imageView_mention);
        imageViewSuggestion = findViewById(R.id.imageView_suggestion);
        imageViewAttached = findViewById(R.id.imageView_attached);
        textViewPost = findViewById(R.id.textView_post);
        imageViewUserPicture = findViewById(R.id.imageView_user_picture);
        textViewWriteComment = findViewById(R.id.textView_writeComment);
        imageViewRemoveImage = findViewById(R.id.imageView_remove_image);
        layoutImagePreview = findViewById(R.id.layout_image_preview);
        layoutContainer = findViewById(R.id.layout_container);
        layoutEmoji = findViewById(R.id.layout_emoji);
        rvList = findViewById(R.id.rvList);
        commentLayout = findViewById(R.id.comment_layout);
        rvSuggestions = findViewById(R.id.rv_suggestion_comments);
        textViewRecommended = findViewById(R.id.textView_recommended);

        // A colon is appended to each localized label in code, so the string resources themselves
        // have none.
        textViewFoundationLiquidLabel.setText(getResources().getString(R.string.foundation_medicine_profile).concat(":"));
        textViewCancerTypeLabel.setText(getResources().getString(R.string.cancer_type).concat(":"));
        textViewGeneHemeTypeLabel.setText(getResources().getString(R.string.gene_type).concat(":"));
        textViewTumorLocationLabel.setText(getResources().getString(R.string.origin_of_tumor).concat(":"));
        userMentionsAdapter = new UserMentionsAdapter(this);

        editTextComment.setEmojiconSize(30);

        // Both the mention list and the comment suggestions scroll horizontally.
        rvList.setLayoutManager(new LinearLayoutManager(PostDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvSuggestions.setLayoutManager(new LinearLayoutManager(PostDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));

        dateLayout = findViewById(R.id.dateLayout);
        dateLayout.setOnClickListener(v -> displayPopupWindow(v));

        // Saves the current reading progress every five seconds
        timer = new CountDownTimer( 5000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // onFinish restarts the timer, so progress is saved every five seconds until timer
                // is set to null. onTick does nothing, and only the five-second period matters.
                ++counter;
                saveObject(sectionPercentage,section);

                if (timer != null)
                    timer.start();
            }
        };

        // Scroll-stop detection is started only when the finger lifts. Returning false keeps the
        // touch flowing to the scroll view so it still scrolls normally.
        scrollView_detail.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                scrollView_detail.startScrollerTask();
            }

            return false;
        });
        scrollView_detail.setOnScrollStoppedListener(newPosition -> {
            Log.i("populateData", "newPosition:" + newPosition);
            // The view's height is added so that the position tested is the bottom of the visible
            // area, not its top.
            int scrollPosition = newPosition;
            scrollPosition += scrollView_detail.getHeight();

            try {
                // summationHeightView holds cumulative bottom edges, so section i spans
                // [summation[i-1], summation[i]]. Index 0 is only a lower bound and is never
                // matched as a section itself.
                for (int i = 1; i < summationHeightView.length; i++) {
                    if (scrollPosition <= summationHeightView[i]
                            && scrollPosition >= summationHeightView[i-1])
                    {
                        // Index i of summationHeightView is mapped to a section through the enum's
                        // declaration order, so the enum constants and the eight cumulative
                        // heights must stay in the same order.
                        switch (ApplicationConstants.sectionType.values()[i]) {
                            case BODY_TEXT:
                            case RELATED_POST: {
                                // Percentage of the current section scrolled past, measured from
                                // the section's bottom edge. Example: a section with heightViews
                                // 400 ending at summation 1000, with scrollPosition 900, gives 100
                                // - (100*100/400) = 75. A zero heightViews entry throws, and the
                                // catch below swallows it.
                                sectionPercentage = (100 -(int) ((float)(((summationHeightView[i] - scrollPosition)*100)) / heightViews[i]));
                                section = ApplicationConstants.sectionType.values()[i].getType();
                                saveObject(sectionPercentage,section);
                                break;
                            }
                            case COMMENT: {
                                // Find the comment currently visible to the user
                                for (int j = 1; j < summationCommentHeightView.size(); j++) {
                                    if (scrollPosition < summationCommentHeightView.get(j)
                                            && scrollPosition > summationCommentHeightView.get(j-1)) {
                                        // Comment progress is the index j of the visible comment
                                        // as a share of all answers, rounded up. Example: j = 3 of
                                        // 8 answers gives ceil(300/8) = 38. If answerCount is 0
                                        // this yields an infinite double cast to int, not an
                                        // exception.
                                        int commentDepth = j*100;
                                        sectionPercentage = (int) Math.ceil( (double) commentDepth / post.getAnswerCount() );
                                        section = ApplicationConstants.sectionType.COMMENT.getType();
                                        saveObject(sectionPercentage,section);
                                        // This break only leaves the comment loop. The case then
                                        // falls to the end of the switch, because COMMENT is the
                                        // last case shown.
                                        break;
                                    }
                                }


                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The post action is enabled and fully opaque only when the field has text.
                // Otherwise it is dimmed to half opacity.
                textViewPost.setClickable(s.length() > 0);
                textViewPost.setAlpha(s.length() > 0 ? 1.0f : 0.5f);
                // A deletion (fewer characters inserted than removed) with a collapsed cursor
                // resting inside a coloured span removes that whole span's text. This is how a
                // mention is erased in one backspace. Only the first span found is removed.
                if(before - count > 0)//handling mention backspace
                {
                    Editable editable = editTextComment.getText();
                    int end = Selection.getSelectionEnd(editable);
                    int start1 = Selection.getSelectionStart(editable);
                    if(start1 == end)
                    {
                        ForegroundColorSpan[] spans = editable.getSpans(start1, end, ForegroundColorSpan.class);
                        if(spans.length > 0)
                        {
                            editable.replace(editable.getSpanStart(spans[0]), editable.getSpanEnd(spans[0]), "");
                            editable.removeSpan(spans[0]);
                        }
                    }
                }
                else if (userMentionsAdapter.getItemCount() > 0)
                    userMentionsAdapter.clearData();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String commentText = editable.toString();
                String newText = StringEscapeUtils.escapeJava(commentText);
                // The character count and line count are both passed so the editor can decide on
                // full-screen from either limit.
                changeToFullScreen(editTextComment.getText().toString().length(), editTextComment.getText().toString().split("\\n").length);
                Log.e("---", "---" +newText);

                if (!commentText.trim().equals("")) {
                    // A lookup needs at least four characters overall and a valid cursor. Only the
                    // text before the cursor is searched for the nearest preceding "@".
                    if  (commentText.length() >= 4 && editTextComment.getSelectionStart() != -1) {
                        String s = commentText.substring(0, editTextComment.getSelectionStart());

                        if (s.contains("@")) {
                            int lastIndexOfAtSign = s.lastIndexOf("@");
                            String newString = s.substring(lastIndexOfAtSign, editTextComment.getSelectionStart());
                            System.out.println("new substring" + newString + " last index of @" + lastIndexOfAtSign);
                            // The token taken from "@" up to the cursor includes the "@" itself,
                            // so "@abc" (four characters) is the shortest token that triggers a
                            // server lookup. A space ends the mention.
                            if (newString.length() >= 4 && !newString.contains(" ")) {
                                getUserMentionsFromServer(newString);
                            }
                        }
                    }
                }

                // Emptying the field also drops the mention list's adapter and hides its
                // container.
                if (commentText.length() == 0) {
                    rvList.setAdapter(null);
                    layoutContainer.setVisibility(View.GONE);
                }
            }
        });


        webViewDescription.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webViewDescription.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        mWebViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the description is handed to Utility.openURL and is also
                // loaded in this WebView. Returning true means the WebView does not load it again
                // by itself.
                Utility.openURL(url, PostDetailActivity.this, "Post Detail Screen");
                // The last three characters decide the zoom setting. Math.max keeps substring
                // valid for URLs shorter than three characters. Only lowercase "jpg" and "png"
                // match.
                String type = url.substring(Math.max(0, url.length() - 3));
                if (type.equals("jpg") || type.equals("png")) {
                    webViewDescription.getSettings().setBuiltInZoomControls(true);
                } else {
                    webViewDescription.getSettings().setBuiltInZoomControls(false);
                }
                view.loadUrl(url);
                return true;
            }

        };
        webViewDescription.setWebViewClient(mWebViewClient);
        // Zoom is on by default. After that, each link navigation sets it according to the link's
        // extension.
        webViewDescription.getSettings().setBuiltInZoomControls(true);

        // initialize the button events
        addClickListeners();

        layoutCta = findViewById(R.id.layout_cta);
        // The call-to-action layout is inflated without a parent and then added to layoutCta.
        // ctaHolder keeps a reference to it.
        View ctaView = LayoutInflater.from(this).inflate(R.layout.cta_holder, null);
        ctaHolder = new CTAHolder(ctaView, this);
        layoutCta.addView(ctaView);

        sevenYearTicker = findViewById(R.id.sevenYearTicker);
        // The ticker appears, and gets its click handler, only when the flag is set. Any exception
        // from reading the flag leaves it in its layout default state.
        try {
            if (VallaNex.get7ycFlag()) {
                sevenYearTicker.setVisibility(View.VISIBLE);
                sevenYearTcikerClick();
            }
        } catch (Exception e){

        }
    }

    CTAHolder ctaHolder;
    private void sevenYearTcikerClick() {
        sevenYearTicker.setOnClickListener(v -> {
            Intent intent = new Intent(PostDetailActivity.this, WebViewActivity.class);
            intent.putExtra("url", "https://www.medcircle.example/#/app/seven-year/join-the-celebrations");
            intent.putExtra("title", "Medcircle 7 Years Celebration");
            startActivity(intent);
        });
    }

}
