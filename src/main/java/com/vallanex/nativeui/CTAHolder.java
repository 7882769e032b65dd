/*
 * Binds a post to the call-to-action card shown under it: a panel asking whether the post helped,
 * a share panel offered after voting, and optional action buttons described by a JSON settings
 * string on the post. The constructor finds and wires the views. populateData picks which panel to
 * show and, when settings exist, customizeCTA builds styled buttons that populateButtons wraps
 * into rows once the container has a width. Vote and button clicks end in votePost, which sends a
 * JSON vote to the server, and VotePostResponseListener marks the post voted and shows toasts. The
 * held post and parsed settings are shared by the click handlers, so populateData must run before
 * any click.
 */
package com.vallanex.nativeui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.FileDownLoadasync;
import com.vallanex.common.Utility;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.ControllerActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.cta.Action;
import dtos.cta.BodySettings;
import dtos.post.TPostDetail;

import org.json.JSONObject;

/**
 * View holder for the post call-to-action widget
 */
public class CTAHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Host screen, used for resources, inflating, toasts, starting screens and as the request
     * context for votes; comment and permission actions only work when it is a PostDetailActivity
     * or GuidelineDetailsActivity.
     */
    Activity activity;
    private FrameLayout layoutShareVoteContainer;
    private LinearLayout layoutHelpfulPost;
    private LinearLayout layoutSharePost;
    private LinearLayout layoutActions;
    /**
     * Post bound by the last populateData call; every click handler and the vote response listener
     * read it.
     */
    TPostDetail post;
    private AppCompatButton buttonHelpfulNegative;
    private AppCompatButton buttonHelpfulPositive;
    private TextView textViewHelpfulPostSubtitle;
    private TextView textViewCtaText;
    private ImageView imageViewShareSMS;
    private LinearLayout layoutShareEmail;
    private LinearLayout layoutShareWhatsapp;
    /**
     * Settings parsed by populateData from the post's settings string; stays null until a post
     * with a non-empty string is bound, and onClick reads it to choose how the helpful button
     * votes.
     */
    private BodySettings bodySettings = null;

    public CTAHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        layoutShareVoteContainer = (FrameLayout) itemView.findViewById(R.id.layout_share_vote_container);
        // Hidden until populateData decides whether the card appears at all.
        layoutShareVoteContainer.setVisibility(View.GONE);
        setupVoteWidget(itemView);

        setupShareWidget(itemView);
    }

    public void populateData(final TPostDetail post) {
        this.post = post;
        // A non-empty settings string selects the customised card; otherwise the default card
        // built from string resources is used.
        if (this.post.getBodySettings() != null && !this.post.getBodySettings().equals("")) {
            Gson gson = new Gson();
            // Gson maps the JSON onto BodySettings; malformed JSON makes fromJson throw.
            bodySettings = gson.fromJson(this.post.getBodySettings(), BodySettings.class);
            // Settings whose show flag is false hide the whole card.
            if (bodySettings != null && bodySettings.isShow()) {

                // A post already voted on shows the share panel instead of the vote panel only
                // when the settings enable the share widget; otherwise the vote panel with its
                // action buttons stays.
                if (this.post.isVoted()) {
                    if (bodySettings != null && bodySettings.getShowShareWidget()) {
                        layoutHelpfulPost.setVisibility(View.GONE);

                        // Posts of this info center do not show the share option
                        if (this.post.getInfocenter() != null && this.post.getInfocenter().getUrlUuid().equalsIgnoreCase("078IL")) {
                            layoutSharePost.setVisibility(View.GONE);
                        } else {
                            layoutSharePost.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutHelpfulPost.setVisibility(View.VISIBLE);
                        layoutSharePost.setVisibility(View.GONE);
                    }
                } else {
                    layoutHelpfulPost.setVisibility(View.VISIBLE);
                    layoutSharePost.setVisibility(View.GONE);
                }
                // Helper text starts as the pre text; with a vote count of 5, showVoteCount on and
                // post text "found this useful" it becomes "5 found this useful", with
                // showVoteCount off only the post text is shown, and with no votes the pre text
                // stays.
                if (bodySettings.getHelperText().isShow()) {
                    String text = bodySettings.getHelperText().getPreText();
                    if (post.getVoteCount() > 0) {
                        if (bodySettings.getHelperText().isShowVoteCount()) {
                            text = post.getVoteCount() + " " + bodySettings.getHelperText().getPostText();
                        } else {
                            text = bodySettings.getHelperText().getPostText();
                        }

                    }
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, so fgColor must be a valid color such as #RRGGBB.
                    textViewHelpfulPostSubtitle.setTextColor(Color.parseColor(bodySettings.getFgColor()));
                    textViewHelpfulPostSubtitle.setText(text);
                } else {
                    textViewHelpfulPostSubtitle.setVisibility(View.GONE);
                }


                // Builds the action buttons and makes the card visible.
                customizeCTA(bodySettings);
            } else {
                // Settings with the show flag off keep the card hidden.
                layoutShareVoteContainer.setVisibility(View.GONE);
            }

        } else {
            // Default card: the same voted-or-not choice between share and vote panels, without
            // the share widget setting.
            if (this.post.isVoted()) {
                layoutHelpfulPost.setVisibility(View.GONE);

                // Posts of this info center do not show the share option
                if (this.post.getInfocenter() != null && this.post.getInfocenter().getUrlUuid().equalsIgnoreCase("078IL")) {
                    layoutSharePost.setVisibility(View.GONE);
                } else {
                    layoutSharePost.setVisibility(View.VISIBLE);
                }
            } else {
                layoutHelpfulPost.setVisibility(View.VISIBLE);
                layoutSharePost.setVisibility(View.GONE);
            }

            // Nobody has voted yet gives the plain resource text; a count above zero is passed as
            // the argument of the formatted subtitle, e.g. 3 fills its placeholder with 3.
            String text = activity.getString(R.string.helpful_post_subtitle2);
            if (post.getVoteCount() > 0) {
                text = String.format(activity.getString(R.string.helpful_post_subtitle1), post.getVoteCount());
            }

            textViewHelpfulPostSubtitle.setText(text);
            String postTypeLabel = "";
            // The label for the message comes from a resource for the question, article and news
            // types; the type name must be non-empty for the fallback below, since substring(0, 1)
            // throws on an empty string.
            if (this.post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.question))) {
                postTypeLabel = activity.getString(R.string.question);
            } else if (this.post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.article))) {
                postTypeLabel = activity.getString(R.string.article);
            } else if (this.post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.news))) {
                postTypeLabel = activity.getString(R.string.news);
            } else {
                // Capitalises the first letter, e.g. "survey" becomes "Survey"; the message below
                // lowercases the label again, so it reads "survey".
                postTypeLabel = post.getTypeName().substring(0, 1).toUpperCase() + post.getTypeName().substring(1);
            }
            String ctaMessage = String.format(activity.getString(R.string.helpful_post_message), postTypeLabel.toLowerCase());
            textViewCtaText.setText(ctaMessage);
            // Only this default branch shows the container here; the settings branch relies on
            // customizeCTA to do it.
            layoutShareVoteContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Finds the vote panel views and routes both vote buttons to onClick; the action container is
     * looked up inside the vote panel, so it hides and slides with that panel.
     */
    private void setupVoteWidget(View itemView) {
        layoutHelpfulPost = (LinearLayout) itemView.findViewById(R.id.layout_helpful_post);
        layoutActions = (LinearLayout) layoutHelpfulPost.findViewById(R.id.layout_actions);
        textViewHelpfulPostSubtitle = (TextView) itemView.findViewById(R.id.textView_helfulPostSubtitle);
        textViewCtaText = (TextView) itemView.findViewById(R.id.textView_cta_text);
        // Starts empty; populateData fills it from the settings text or the message resource.
        textViewCtaText.setText("");
        buttonHelpfulPositive = (AppCompatButton) itemView.findViewById(R.id.button_helpful);
        buttonHelpfulPositive.setOnClickListener(this);
        buttonHelpfulNegative = (AppCompatButton) itemView.findViewById(R.id.button_notHelpful);
        buttonHelpfulNegative.setOnClickListener(this);
    }

    /**
     * Applies the settings' colors and text to the vote panel and builds one button per configured
     * action. Buttons are only created here; populateButtons places them later, because wrapping
     * them into rows needs the measured width of the action container.
     */
    private void customizeCTA(BodySettings bodySettings) {

        layoutHelpfulPost.setBackgroundColor(Color.parseColor(bodySettings.getBgColor()));
        textViewCtaText.setText(bodySettings.getText());
        textViewCtaText.setTextColor(Color.parseColor(bodySettings.getFgColor()));
        if (bodySettings.getActions() != null && bodySettings.getActions().size() > 0) {
            // Wrappers are kept in an array captured by the pre-draw listener, which adds them
            // once layout has run.
            final LinearLayout[] buttonWrappers = new LinearLayout[bodySettings.getActions().size()];

            for (int k = 0; k < bodySettings.getActions().size(); k++) {
                final Action action = bodySettings.getActions().get(k);
                // 30 dp converted to pixels for the current screen, e.g. 60 px at a density of
                // 2.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                // Inflated without a parent, so the wrapper has no layout params until
                // populateButtons adds it to a row.
                buttonWrappers[k] = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.cta_button, null);
                LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                Button button = (Button) buttonWrappers[k].findViewById(R.id.button);
                // Each button gets its own rounded rectangle background with a 3 px corner radius;
                // an action without bgColor leaves the drawable unfilled.
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadius(3.0f);

                if (action.getBgColor() != null) {
                    gd.setColor(Color.parseColor(action.getBgColor()));
                }

                button.setText(action.getText());
                // Unlike bgColor, fgColor is parsed without a null check, so every action needs a
                // readable foreground color.
                button.setTextColor(Color.parseColor(action.getFgColor()));
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                button.setBackground(gd);
                button.setGravity(Gravity.CENTER);
                // The action is stored on the view so the click lambda can read which action it
                // belongs to.
                button.setTag(action);
                button.setLayoutParams(LLParams);
                button.setPadding(10, 10, 10, 10);
                // Dispatches on the action's event name; each event that leaves the screen or
                // records engagement calls votePost with its own numeric type code, and unknown
                // events do nothing. After the switch every click is sent to the analytics
                // tracker, e.g. event "pay" becomes action "Post Detail CTApay clicked".
                button.setOnClickListener(view -> {
                    if (view.getTag() != null) {
                        Action a = (Action) view.getTag();
                        if (a != null) {
                            switch (a.getEvent()) {
                                // Vote events click the panel's own buttons so they go through
                                // onClick's animation and vote path.
                                case "vote-up":
                                    buttonHelpfulPositive.performClick();
                                    break;
                                case "vote-down":
                                    buttonHelpfulNegative.performClick();
                                    break;
                                // Only the two known host screens can open their comment input;
                                // any other host ignores this event.
                                case "click-to-comment":
                                    if (this.activity instanceof PostDetailActivity) {
                                        ((PostDetailActivity) this.activity).getTextWriteViewComments().performClick();
                                    }
                                    if (this.activity instanceof GuidelineDetailsActivity) {
                                        ((GuidelineDetailsActivity) this.activity).getTextWriteViewComments().performClick();
                                    }
                                    break;
                                // Both create events open the post composer, passing the post type
                                // as the "postType" extra.
                                case "create-question":
                                    Intent i = new Intent(activity, ControllerActivity.class);
                                    i.putExtra("postType", 1);
                                    activity.startActivity(i);
                                    break;
                                case "create-article":
                                    Intent i1 = new Intent(activity, ControllerActivity.class);
                                    i1.putExtra("postType", ControllerActivity.POST_TYPE_ARTICLE);
                                    activity.startActivity(i1);
                                    break;
                                case "register":
                                    Utility.openURL(a.getUrl(), activity, "Post Detail Screen");
                                    votePost(10, a.getEvent());
                                    break;
                                case "pay":
                                    Utility.openURL(a.getUrl(), activity, "Post Detail Screen");
                                    votePost(13, a.getEvent());
                                    break;
                                // Download records its vote first, then starts the download, which
                                // may instead ask for storage permission.
                                case "download":
                                    votePost(11, a.getEvent());
                                    startDownLoad(activity, a.getUrl());
                                    break;
                                case "open-url":
                                    votePost(15, a.getEvent());
                                    Utility.openURL(a.getUrl(), activity, "Post Detail Screen");
                                    break;
                                case "enroll"://12
                                    votePost(12, a.getEvent());
                                    Utility.openURL(a.getUrl(), activity, "Post Detail Screen");
                                    break;
                                // Custom actions send their customEvent name as the vote hint
                                // instead of the event name.
                                case "custom":
                                    votePost(14, a.getCustomEvent());
                                    Utility.openURL(a.getUrl(), activity, "Post Detail Screen");
                                    break;
                                default:
                                    break;
                            }
                            // Track CTA click
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Engagement")
                                    .setAction("Post Detail CTA" + a.getEvent() + " clicked")
                                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                    .build());
                        }

                    }


                });

            }

            // Vertical so each row built by populateButtons stacks under the previous one.
            layoutActions.setOrientation(LinearLayout.VERTICAL);

            // Waits for the first pre-draw pass, when layoutActions has been measured and getWidth
            // returns its real width.
            layoutActions.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // Drops any views already in the container so only the rebuilt rows
                            // remain.
                            layoutActions.removeAllViews();
                            populateButtons(layoutActions, buttonWrappers, layoutActions.getContext());

                            // Removed after the first pass so the rows are built once and not on
                            // every frame.
                            layoutActions.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            // Returning true lets the current frame draw.
                            return true;
                        }
                    });
        }


        // Shown whether or not any actions were configured.
        layoutShareVoteContainer.setVisibility(View.VISIBLE);
    }

    /**
     * On Android 6.0 (API 23) and later storage access is a runtime permission, so the download
     * runs only when it is granted; otherwise the host screen, if it is one of the two known
     * types, is asked to request it and receives the url. Older versions grant it at install and
     * download at once.
     */
    private void startDownLoad(Activity activity, String url) {
        //check runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    ) {
                FileDownLoadasync download = new FileDownLoadasync(activity, url);
                download.execute();
            } else {
                if (activity instanceof PostDetailActivity) {
                    ((PostDetailActivity) activity).requestWritePermission(url);
                }
                if (activity instanceof GuidelineDetailsActivity) {
                    ((GuidelineDetailsActivity) activity).requestWritePermission(url);
                }
            }

        } else {
            FileDownLoadasync download = new FileDownLoadasync(activity, url);
            download.execute();
        }

    }

    /**
     * Finds the share panel and routes its three share targets to onClick.
     */
    private void setupShareWidget(View itemView) {
        layoutSharePost = (LinearLayout) itemView.findViewById(R.id.layout_share_post);
        layoutShareWhatsapp = (LinearLayout) itemView.findViewById(R.id.layout_whatsapp);
        layoutShareWhatsapp.setOnClickListener(this);
        layoutShareEmail = (LinearLayout) itemView.findViewById(R.id.layout_email);
        layoutShareEmail.setOnClickListener(this);
        imageViewShareSMS = (ImageView) itemView.findViewById(R.id.imageView_sms);
        imageViewShareSMS.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Handles the two vote buttons and the three share targets wired in the setup methods.
        switch (view.getId()) {
            // Without settings, or with the share widget enabled, a positive vote animates over to
            // the share panel; settings that disable the share widget send vote type 1 directly,
            // with no animation and no already-voted check here.
            case R.id.button_helpful:
                if (bodySettings != null) {
                    if (bodySettings.getShowShareWidget()) {
                        submitPositiveVote();
                    } else {
                        votePost(1, "vote-up");
                    }
                } else {
                    submitPositiveVote();
                }
                break;
            case R.id.layout_whatsapp:
                // Static flag on PostDetailActivity set before opening the share screen; the email
                // target sets its own flag and SMS sets neither.
                PostDetailActivity.ONLY_WHATSAPP = true;
                sharePost();
                // Track share whatsapp click
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("WhatsApp Share Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
                break;
            case R.id.layout_email:
                PostDetailActivity.ONLY_EMAIL = true;
                sharePost();
                // Track share Email click
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Email Share Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
                break;
            case R.id.imageView_sms:
                sharePost();
                // Track share sms click
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("SMS Share Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
                break;
            case R.id.button_notHelpful:
                // Slides the vote panel right by its own width; the rest runs only when the slide
                // ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(layoutHelpfulPost, "translationX", layoutHelpfulPost.getWidth());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the whole card, share panel included, after a negative vote.
                        layoutShareVoteContainer.setVisibility(View.GONE);
                        // If voted user can not vote twice.
                        if (post.isVoted()) {
                            Toast.makeText(activity, activity.getString(R.string.already_voted), Toast.LENGTH_LONG).show();
                        } else {
                            // Vote type 8 with hint vote-down; the response listener treats 8 like
                            // 1.
                            votePost(8, "vote-down");
                        }
                        // Track vote-down click
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("Post Detail CTA vote-down clicked")
                                .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                .build());
                    }
                });
                animator.start();
                break;
        }
    }

    /**
     * Opens SharePostActivity with the bound post as the "post" extra, started from the share
     * panel's context.
     */
    private void sharePost() {
        Intent sharePostIntent = new Intent(layoutSharePost.getContext(), SharePostActivity.class);
        sharePostIntent.putExtra("post", post);
        layoutSharePost.getContext().startActivity(sharePostIntent);
    }

    /**
     * Slides the vote panel out and, when that ends, hides it and slides the share panel in from
     * the left (from minus its width to 0) unless the post belongs to the excluded info center,
     * then votes unless already voted and tracks the click.
     */
    private void submitPositiveVote() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutHelpfulPost, "translationX", layoutHelpfulPost.getWidth());
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                layoutHelpfulPost.setVisibility(View.GONE);
                // Posts of this info center do not show the share option
                if (post.getInfocenter() != null && post.getInfocenter().getUrlUuid().equalsIgnoreCase("078IL")) {
                    layoutSharePost.setVisibility(View.GONE);
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(layoutSharePost, "translationX", -layoutSharePost.getWidth(), 0);
                    animator.start();
                    layoutSharePost.setVisibility(View.VISIBLE);
                }

                // If voted user can not vote twice.
                if (post.isVoted()) {
                    Toast.makeText(activity, activity.getString(R.string.already_voted), Toast.LENGTH_LONG).show();
                } else {
                    votePost(1, "vote-up");
                }
                // Track vote-up click
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail CTA vote-up clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
                // The card's layout params are replaced with wrap-content LinearLayout params
                // after the vote.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutShareVoteContainer.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * Sends {voteType, hint, source} as JSON to the post's voters endpoint, with the post uuid
     * substituted into the path. Nothing is sent when no networking object exists, and any
     * exception while building or sending is swallowed, so the caller never sees an error.
     */
    private void votePost(int type, String event) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("voteType", type);
            obj.put("hint", event);
            obj.put("source", "Android");
            String url = "https://www.medportal.example/api/v2/posts/:uuid/voters";
            url = url.replace(":uuid", post.getUuid());
            Networking network = VallaNex.getNetworkObj();
            if (network != null) {
                StringEntity entity = new StringEntity(obj.toString());
                // The listener keeps the vote type so the reply handling can tell votes from
                // action events.
                network.postDataJson(activity, url, entity, "application/json", new VotePostResponseListener(type));

            }
        } catch (Exception ex) {
            // Errors while sending the vote are ignored
        }
    }

    /**
     * Handles the server reply for one votePost call.
     */
    class VotePostResponseListener extends OnGetResponse {
        int voteType;

        VotePostResponseListener(int type) {
            this.voteType = type;
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] result) {

            // Only types 1 and 8 (sent with the vote-up and vote-down hints) mark the post voted
            // and show a toast; action events succeed silently. Once marked, later vote clicks
            // show the already-voted toast instead of voting.
            if (voteType == 1 || voteType == 8) {
                post.setVoted(true);
                Toast.makeText(activity, activity.getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
            }
        }


        public void onFailure(int statusCode, byte[] errorResponse) {

            // 403 shows the forbidden-vote message for any type; other failures show already-voted
            // only for types 1 and 8 and nothing otherwise.
            if (statusCode == 403) {
                Toast.makeText(activity, activity.getString(R.string.forbidden_vote), Toast.LENGTH_LONG).show();
            } else {
                if (voteType == 1 || voteType == 8) {
                    Toast.makeText(activity, activity.getString(R.string.already_voted), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Lays the prepared action buttons out left to right and starts a new row once the running
     * width of the buttons reaches the width of actionsLayout. The width is read here, during a
     * pre-draw pass, so the container has already been measured and the width is not zero. For
     * example, in a 300 px container, buttons 120, 120 and 90 px wide give running widths of 120,
     * 240 and 330, so the third button opens a second row.
     */
    private void populateButtons(LinearLayout actionsLayout, View[] buttonWrappers, Context context) {
        // Clears the container again without requesting a layout, then reads its width, which the
        // pre-draw caller has already measured.
        actionsLayout.removeAllViewsInLayout();
        actionsLayout.invalidate();
        int width = actionsLayout.getWidth();
        LinearLayout rowLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayout.setLayoutParams(params);
        rowLayout.setGravity(Gravity.START);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        int currentWidth = 0;
        for (int i = 0; i < buttonWrappers.length; i++) {
            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            subLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the wrapper's
            // natural width.
            buttonWrappers[i].measure(0, 0);
            LinearLayout.LayoutParams componentViewLayoutParams = new LinearLayout.LayoutParams(buttonWrappers[i].getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first button has no left margin and later ones get 16 px; all get 10 px on the
            // right and 5 px above and below.
            componentViewLayoutParams.setMargins(0, 5, 10, 5);
            if (i > 0) {
                componentViewLayoutParams.setMargins(16, 5, 10, 5);
            }
            subLayout.addView(buttonWrappers[i], componentViewLayoutParams);
            subLayout.measure(0, 0);
            // The running width adds only wrapper widths, not margins.
            currentWidth += buttonWrappers[i].getMeasuredWidth();
            // Start a new row when the buttons no longer fit the available width
            if (currentWidth >= width) {
                // On overflow the current row is closed without this button, and the button opens
                // a new row.
                actionsLayout.addView(rowLayout);
                rowLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLayout.setLayoutParams(layoutParams2);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.START);
                LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(subLayout.getMeasuredWidth(), subLayout.getMeasuredHeight());
                ((LinearLayout.LayoutParams) rowLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                rowLayout.addView(subLayout, subLayoutParams);
                // The new row's running width restarts at the sublayout width, which includes the
                // button's margins; e.g. a 90 px button with 16 + 10 px side margins restarts it
                // at 116.
                currentWidth = subLayout.getMeasuredWidth();
            } else {
                rowLayout.addView(subLayout);
            }
        }
        // The last open row is always added, so buttons that never overflow all end up in this one
        // row.
        actionsLayout.addView(rowLayout);
        actionsLayout.invalidate();
    }
}
