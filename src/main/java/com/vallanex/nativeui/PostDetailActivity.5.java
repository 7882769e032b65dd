package com.vallanex.nativeui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.infocenter.InfoCenterStatusModel;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.polling.PollFetcherCommunicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import cz.msebera.android.httpclient.entity.StringEntity;
import dtos.post.TMultimedia;
import dtos.post.TPostDetail;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for showing post details
 */
public class PostDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener, PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor,
        CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {
    private TPostDetail post = null;

    private WebView webViewDescription;
    private TextView textViewTitle;
    private TextView textViewAuthorName;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorDesignation;
    private TextView textViewDate;

    private TextView textViewFoundationLiquid;
    private TextView textViewCancerType;
    private TextView textViewGeneHemeType;
    private TextView textViewTumorLocation;
    private LinearLayout layoutRocheDetails;
    private TextView textViewQuestionRoche;
    private TextView textViewDescription;

    private TextView textViewVote;
    TextView textViewViews;
    private TextView textViewComments;
    private LinearLayout layoutFooterCountData;
    private LinearLayout layoutContainer;

    private LinearLayout layout_206;
    TextView textViewStatusDesc_206, textViewTitle_206, textView_status_short_desc;
    private FrameLayout layoutPostDetailsParent;
    private LinearLayout layoutPostStatusShortDesc;
    private LinearLayout layoutStatusDescription;

    ArrayList<TMultimedia> multiMediaList = new ArrayList<>();
    Handler handler;

    private TextView textViewStatus;
    private ImageView imageViewStatus;

    private LinearLayout votersContainer;

    private EmojiconEditText editTextComment;
    private ImageView imageViewAttachment;

    private ImageView imageViewKeyboardHide;
    private RelativeLayout relativeKeyboardClose;

    private LinearLayout layoutFollowing, layoutProgress;
    private Button buttonHeaderAuthorFollow;

    private RecyclerView rvSuggestions;

    private LinearLayout layoutViewersThumbnails;
    LinearLayout layoutAutherPostInsightStatus;
    MultiMediaViewPagerAdapter multiMediaViewPagerAdapter;
    private FloatingActionButton floatingClapButton;
    private String postID;
    View viewCountComments;
    private ImageView imageViewInsights;
    private int counter = 0;
    RecyclerView multimediaRecyclerView;
    private ImageView imageViewUserPicture;

    /**
     * This method is used to get the post details via post ID
     */
    private void getPostFromServer() {
        try {
            layoutProgress.setVisibility(View.VISIBLE);
            // The postID is substituted into the path without encoding. If postID is null, replace
            // throws, and the catch below swallows it.
            String url = "https://www.clinicboard.example/api/v2/posts/:uuid".replace(":uuid", postID);
            Networking networking = VallaNex.getNetworkObj();
            // If there is no network object, the method returns with the progress layout still
            // visible.
            if (networking == null) {
                return;
            }

            networking.getData(url, null, new PostsDataResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showTnCDialog(String from, InfoCenterStatusModel model) {
        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_details, PostDetailActivity.this);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(model.getCta())
                .setMessage(Html.fromHtml(model.getText()))
                .setCancelable(false);

        // A button is only added when its label is non-empty, so the server decides which of
        // accept, cancel and decline appear. A null label throws here.
        if (!model.getAcceptText().isEmpty())
            builder.setPositiveButton(model.getAcceptText(), (dialog, which) -> {
                dialog.cancel();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                        .setAction("Infocenter Terms Accepted".concat(":").concat(from)).setLabel(VallaNex.getUserName()).build());
                callUserResponseApi("Accepted");
            });
        if (!model.getCancelText().isEmpty())
            builder.setNeutralButton(model.getCancelText(), (dialog, which) -> {
                dialog.cancel();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                        .setAction("Infocenter Terms Cancelled".concat(":").concat(from)).setLabel(VallaNex.getUserName()).build());
                callUserResponseApi("Closed");
            });
        if (!model.getDeclineText().isEmpty())
            builder.setNegativeButton(model.getDeclineText(), (dialog, which) -> {
                dialog.cancel();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                        .setAction("Infocenter Terms Declined".concat(":").concat(from)).setLabel(VallaNex.getUserName()).build());
                callUserResponseApi("Declined");
            });
        builder.show();
    }

    public void callUserResponseApi(String title) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", title);
            // If no post or infocenter is loaded yet, the consent answer is dropped and the post
            // is fetched again instead, so the user's choice is not sent on this call.
            if (post == null || post.getInfocenter() == null) {
                getPostFromServer();
            } else {
                String url = "https://www.clinicboard.example/api/v2/infocenters/:uuid/consent-action"
                        .replace(":uuid", post.getInfocenter().getUrlUuid());
                Networking networking = VallaNex.getNetworkObj();
                if (networking == null) {
                    return;
                }

                // The consent action is posted as a JSON body of the form {"name": "Accepted"},
                // where the name is whichever button label string was passed in.
                networking.postDataJson(this, url, new StringEntity(body.toString()),
                        "application/json", new ConsentUserResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void populateData(TPostDetail postDetail) {
        if (postDetail != null) {
            // When the keyboard closes, the hide button is clicked programmatically so that
            // keyboard-closing logic runs in one place, and then the suggestion container is
            // hidden.
            KeyboardVisibilityEvent.setEventListener(PostDetailActivity.this, isOpen -> {
                if (isOpen) {
                    showSuggestions();
                    /** For highlighting the Comment Edit Text Box */
                    editTextComment.setCursorVisible(true);
                    relativeKeyboardClose.setVisibility(View.VISIBLE);
                    imageViewAttachment.setVisibility(View.GONE);
                    floatingClapButton.setVisibility(View.GONE);
                } else {
                    imageViewKeyboardHide.performClick();
                    layoutContainer.setVisibility(View.GONE);
                    floatingClapButton.setVisibility(View.VISIBLE);
                }
            });
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                if (postDetail.getTitle() != null && !postDetail.getTitle().isEmpty())
                    getSupportActionBar().setSubtitle(postDetail.getTitle());
            }
            if (postDetail.getUser() != null && postDetail.getUser().isFollowed()) {
                layoutFollowing.setVisibility(View.VISIBLE);
                buttonHeaderAuthorFollow.setVisibility(View.GONE);
            } else {
                layoutFollowing.setVisibility(View.GONE);
                buttonHeaderAuthorFollow.setVisibility(View.VISIBLE);
                // This dereferences getUser() without the null check used above, so a post with no
                // user throws here when a local user exists. It also hides Follow on the author's
                // own post.
                if (VallaNex.getLocalUser() != null)
                    buttonHeaderAuthorFollow.setVisibility((postDetail.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) ? View.GONE : View.VISIBLE);
            }
            imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
            if (postDetail.getUser() != null && postDetail.getUser().getAuthorName() != null && !postDetail.getUser().getAuthorName().isEmpty())
                textViewAuthorName.setText(postDetail.getUser().getAuthorName());
            // The expected format has one fractional-second digit pattern. For example,
            // "2020-01-02 03:04:05.6" parses, while a value without a fraction throws a
            // ParseException and the date is left blank.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            if (postDetail.getModificationDate() != null)
                try {
                    textViewDate.setText(Utility.convertDate(simpleDateFormat.parse(postDetail.getModificationDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            if (postDetail.getUser() != null && postDetail.getUser().getDesignation() != null && !postDetail.getUser().getDesignation().isEmpty()) {
                textViewAuthorDesignation.setText(postDetail.getUser().getDesignation());
            } else
                textViewAuthorDesignation.setVisibility(View.GONE);

            if (postDetail.getTitle() != null && !postDetail.getTitle().isEmpty())
                textViewTitle.setText(postDetail.getTitle());
            else
                textViewTitle.setVisibility(View.GONE);

            if (postDetail.getDynamicSettings() != null) {
                try {
                    JSONObject dynamicSettingsJSON = new JSONObject(postDetail.getDynamicSettings());
                    textViewFoundationLiquid.setText(dynamicSettingsJSON.optString("foundationLiquid"));
                    textViewCancerType.setText(dynamicSettingsJSON.optString("cancerType"));
                    textViewGeneHemeType.setText(dynamicSettingsJSON.optString("genomicFinding"));
                    textViewTumorLocation.setText(dynamicSettingsJSON.optString("tumorLocation"));
                    // The detail block is shown whenever dynamic settings parse, even if every
                    // field is missing, because optString returns "" for absent keys.
                    layoutRocheDetails.setVisibility(View.VISIBLE);
                    if (dynamicSettingsJSON.optString("postQuestion") != null && !dynamicSettingsJSON.optString("postQuestion").isEmpty()) {
                        textViewQuestionRoche.setText(dynamicSettingsJSON.optString("postQuestion"));
                        textViewQuestionRoche.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (postDetail.getBodyText() != null && !postDetail.getBodyText().isEmpty()) {
                final String mimeType = "text/html";
                final String encoding = "UTF-8";
                String html = changedHeaderHtml(postDetail.getBodyText());
                // An empty base URL is passed so that the header-changed HTML loads as inline data
                // rather than from a site origin.
                webViewDescription.loadDataWithBaseURL("", html, mimeType, encoding, null);
            } else {
                textViewDescription.setText(postDetail.getShortBodyText());
                webViewDescription.loadData(postDetail.getShortBodyText(), "text/html; charset=utf-8", "utf-8");
                if (postDetail.getShortBodyText() == null || postDetail.getShortBodyText().isEmpty()) {
                    webViewDescription.setVisibility(View.GONE);
                }
            }
            // Show stats or not
            if (postDetail.getVoteCount() <= 0 && postDetail.getAnswerCount() <= 0 && postDetail.getReachCount() <= 0)
                layoutFooterCountData.setVisibility(View.GONE);
            // Comment count
            if (postDetail.getAnswerCount() > 0) {
                // Exactly one comment gets the singular label with the raw number, and larger
                // counts go through the compact formatter. For example, 1 shows "1 Comment" and
                // 1500 is passed to coolFormat.
                if (postDetail.getAnswerCount() == 1)
                    textViewComments.setText(String.valueOf(postDetail.getAnswerCount()).concat(" Comment"));
                else
                    textViewComments.setText(Utility.coolFormat(postDetail.getAnswerCount(), 0).concat(" Comments"));

                viewCountComments.setVisibility(View.VISIBLE);
            } else {
                textViewComments.setVisibility(View.GONE);
                viewCountComments.setVisibility(View.GONE);
            }
            // Views count
            if (postDetail.getReachCount() > 0)
                textViewViews.setText(Utility.coolFormat(postDetail.getReachCount(), 0).concat(" ").concat(textViewViews.getContext().getString(R.string.reached)));
            else
                textViewViews.setVisibility(View.GONE);
            // Vote status
            if (postDetail.isVoted()) {
                textViewVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_comments_new_theme, 0, 0, 0);
                textViewVote.setText(getString(R.string.voted));
            }
            // Load image
            final int EDGE_MAX_SIZE = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
            // Unlike the checks above, getUser() is dereferenced here without a null check.
            if (postDetail.getUser().getThumbnailUrl() != null && !postDetail.getUser().getThumbnailUrl().isEmpty() &&
                    VallaNex.getPicasso() != null) {
                try {
                    if (VallaNex.get7ycFlag()) {
                        imageViewAuthorPicture.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    // When both overlay flags are set, the flag overlay wins because it is applied
                    // second.
                    if (VallaNex.indian_flag_overlay) {
                        imageViewAuthorPicture.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch (Exception ignored) {
                }
                VallaNex.getPicasso().load(postDetail.getUser().getThumbnailUrl()).resize(EDGE_MAX_SIZE, EDGE_MAX_SIZE).placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
            }
            // Load local user picture
            if (VallaNex.getLocalUser() != null) {
                String profileURL = VallaNex.getLocalUser().getThumbnailUrl();
                if (profileURL != null && !profileURL.isEmpty()) {
                    try {
                        if (VallaNex.get7ycFlag()) {
                            imageViewUserPicture.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                        }
                        if (VallaNex.indian_flag_overlay) {
                            imageViewUserPicture.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                        }
                    } catch (Exception ignored) {
                    }
                    VallaNex.getPicasso().load(profileURL).resize(EDGE_MAX_SIZE, EDGE_MAX_SIZE)
                            .placeholder(R.drawable.avatar_100x100).into(imageViewUserPicture);
                }
            }
            // Show carousel items
            try {
                populateSlider(postDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Show TA if exists
            new Handler().postDelayed(() -> {
                populateTA(postDetail, false);
            }, 100);
            populatePostType(postDetail);

            if (VallaNex.getLocalUser() != null && postDetail.getUser() != null &&
                    postDetail.getUser().getUuid() != null && !postDetail.getUser().getUuid().isEmpty()) {
                layoutAutherPostInsightStatus.setVisibility(postDetail.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid()) ? View.VISIBLE : View.GONE);
            }

            CommentSuggestionAdapter adapter = new CommentSuggestionAdapter(
                    PostDetailActivity.this, this,
                    postDetail.getChips(), true
            );
            rvSuggestions.setAdapter(adapter);

            populatePoll();

            markFavourite(postDetail.isFavourite());

            // The shimmer is stopped only after every section is filled, so a throw earlier in
            // this method leaves the shimmer running.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_details_shimmer, PostDetailActivity.this);
            if (postDetail.getMultimedia() != null && postDetail.getMultimedia().size() > 0) {
                multimediaRecyclerView.setVisibility(View.VISIBLE);
                setMutimediaPost(postDetail);
            } else {
                multimediaRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void setMutimediaPost(TPostDetail postDetail) {
        multiMediaList.clear();
        for (int i = 0; i < postDetail.getMultimedia().size(); i++) {
            String type = postDetail.getMultimedia().get(i).getType();
            // Only items typed "carousel" enter the strip. Others are skipped, which can leave an
            // empty but visible list.
            if (type != null && type.equals("carousel")) {
                multiMediaList.add(postDetail.getMultimedia().get(i));
            }

        }
        // The layout manager is attached twice, and only the horizontal orientation set in between
        // matters.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        multimediaRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        multimediaRecyclerView.setLayoutManager(layoutManager);
        multiMediaViewPagerAdapter = new MultiMediaViewPagerAdapter(this, multiMediaList, multiMediaItemClick);
        multimediaRecyclerView.setAdapter(multiMediaViewPagerAdapter);
    }

    private void saveObject(int section, String text) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        JSONObject json = new JSONObject();
        try {
            // This needs a non-null post and a local user. Otherwise a NullPointerException is
            // thrown, and the catch below swallows it, so the entry is silently not queued.
            json.put("postUuid", post.getUuid());
            json.put("userUuid", VallaNex.getLocalUser().getUuid());
            json.put("date", simpleDateFormat.format(new Date()));
            json.put("sectionReadPercentage", section);
            json.put("sectionType", text);
            // The counter is multiplied by 5 to give seconds, which assumes one tick per 5
            // seconds. For example, 12 ticks give 60 seconds.
            json.put("timeInSeconds", counter * 5);
            Log.d("populateData", "saveObject: " + json.toString());
            // The entry is only appended to the shared array here and is not sent. Repeated calls
            // for the same section add duplicate entries.
            VallaNex.jsonArray.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateStatus206(String blocked, String errorMsg) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("ClinicBoard");
        }
        layoutPostDetailsParent.setVisibility(View.GONE);
        layout_206.setVisibility(View.VISIBLE);
        AppCompatButton button = findViewById(R.id.button_go_to_home);
        // The blocked flag is compared ignoring case against the blocked representation. Any other
        // value, including "", shows the generic not-available text and a home button.
        if (blocked.equalsIgnoreCase(ApplicationConstants.Status.blocked.getRepresentation())) {
            VallaNex.tracker().setScreenName("Hide Post Action");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
            textViewTitle_206.setText(errorMsg);
            textViewStatusDesc_206.setText("");
            button.setText(getResources().getString(R.string.undo));
        } else {
            VallaNex.tracker().setScreenName("Content Not Available Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
            textViewTitle_206.setText(getResources().getString(R.string.status_206_title));
            textViewStatusDesc_206.setText(errorMsg);
            button.setText(getResources().getString(R.string.go_to_home));
        }

        button.setOnClickListener(v -> {
            if (handler != null) {
                handler.removeCallbacks(runnable206);
            }
            if (blocked.equalsIgnoreCase(ApplicationConstants.Status.blocked.getRepresentation())) {
                hideUnHideUser(false);
            } else {
                Intent intent = new Intent(getApplication(), MainTabActivity.class);
                // Together with finishAffinity, this clears this task's activities so that Back
                // cannot return to the unavailable post.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishAffinity();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Post Detail Button Go To Home").setLabel(VallaNex.getUserName()).build());
            }
        });
    }

    /**
     * This is only ever removed from the handler when the 206 button is tapped, so the button does
     * not open the main tab screen a second time if the runnable is already queued.
     */
    public Runnable runnable206 = () -> {
        startActivity(new Intent(getApplication(), MainTabActivity.class));
        finish();
    };

    public void setStatus(int apiStatus, String statusString, String errorMsg) {
        String status = "";
        String statusDescription = "";
        // checking if 206 condition appears or not
        if (apiStatus == 206) {
            populateStatus206("", errorMsg);
        }
        int statusCode = -1;
        // Any status string not listed here leaves statusCode at -1 and lands in the default
        // branch. A null statusString throws a NullPointerException, because a switch on a String
        // calls hashCode on it.
        switch (statusString) {
            case "published":
                statusCode = 0;
                break;
            case "pending_approval":
                statusCode = 1;
                break;
            case "pending_reapproval":
                statusCode = 2;
                break;
            case "declined":
                statusCode = 3;
                break;
            case "blocked":
                statusCode = 4;
                break;
        }
        switch (statusCode) {
            case 0:
                textViewStatus.setVisibility(View.VISIBLE);
                imageViewStatus.setVisibility(View.VISIBLE);
                status = ApplicationConstants.Status.published.getRepresentation();
                imageViewStatus.setBackgroundResource(R.color.status_approved);
                layoutPostStatusShortDesc.setVisibility(View.GONE);
                imageViewInsights.setVisibility(View.VISIBLE);
                layoutStatusDescription.setVisibility(View.GONE);
                layoutViewersThumbnails.setVisibility(View.VISIBLE);
                votersContainer.setVisibility(View.VISIBLE);
                break;
            case 1:
                textViewStatus.setVisibility(View.VISIBLE);
                imageViewStatus.setVisibility(View.VISIBLE);
                status = ApplicationConstants.Status.pending_approval.getRepresentation();
                imageViewStatus.setBackgroundResource(R.color.status_pending);
                statusDescription = getString(R.string.status_pending_approval_author);
                imageViewInsights.setVisibility(View.GONE);
                layoutStatusDescription.setVisibility(View.GONE);
                layoutViewersThumbnails.setVisibility(View.GONE);
                votersContainer.setVisibility(View.GONE);
                break;
            // Re-approval reuses the pending_approval label and colour and only the description
            // text differs, but unlike case 1 it keeps insights, viewer thumbnails and voters
            // visible.
            case 2:
                textViewStatus.setVisibility(View.VISIBLE);
                imageViewStatus.setVisibility(View.VISIBLE);
                status = ApplicationConstants.Status.pending_approval.getRepresentation();
                imageViewStatus.setBackgroundResource(R.color.status_pending);
                statusDescription = getString(R.string.status_pending_reapproval_author);
                layoutStatusDescription.setVisibility(View.GONE);
                imageViewInsights.setVisibility(View.VISIBLE);
                layoutViewersThumbnails.setVisibility(View.VISIBLE);
                votersContainer.setVisibility(View.VISIBLE);
                break;
            case 3:
                textViewStatus.setVisibility(View.INVISIBLE);
                imageViewStatus.setVisibility(View.INVISIBLE);
                statusDescription = getString(R.string.status_declined_author);
                imageViewInsights.setVisibility(View.VISIBLE);
                layoutStatusDescription.setVisibility(View.GONE);
                layoutViewersThumbnails.setVisibility(View.VISIBLE);
                votersContainer.setVisibility(View.VISIBLE);
                break;
            // A blocked post does not get a status badge. It replaces the whole screen with the
            // blocked variant of the 206 layout, whose button offers undo instead of going home.
            case 4:
                populateStatus206(ApplicationConstants.Status.blocked.getRepresentation(), getString(R.string.status_206_message));
                break;
            default:
                textViewStatus.setVisibility(View.GONE);
                imageViewStatus.setVisibility(View.GONE);
                imageViewInsights.setVisibility(View.GONE);
                layoutStatusDescription.setVisibility(View.GONE);

        }
        // This runs for every branch, so for declined, blocked and unknown statuses the label is
        // set to an empty string, and the short description is empty unless a case filled it.
        textViewStatus.setText(status);
        textView_status_short_desc.setText(statusDescription);
    }

}
