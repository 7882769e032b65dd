/*
 * Fetches one post and everything attached to it, then keeps the screen in step with what the user
 * does. onCreate sends a logged-out user to login. Otherwise initUiElements binds views and
 * listeners, and processData takes the post or its id from the intent and calls
 * callUserResponseApi. That call either posts an infocenter consent action, answered by
 * ConsentUserResponseListener, or goes straight to getPostFromServer. PostsDataResponseListener
 * stores the result in the shared post field, rebuilds the menu and starts the comment, voter and
 * recommendation requests, each with a listener that fills its own section, before populateData
 * fills the rest; most handlers read post without a null check, so they assume a load has
 * finished. Votes, favourites, blocks and comments send requests whose listeners update post and
 * the views, while a repeating timer and the scroll listener queue reading-progress records built
 * from shared height arrays.
 */
package com.vallanex.nativeui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.EmojiConstants;
import com.vallanex.common.EmojiView;
import com.vallanex.common.FileDownLoadasync;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.hybridui.CustomNestedScrollView;
import com.vallanex.hybridui.MaxHeightRecyclerView;
import com.vallanex.infocenter.InfoCenterStatusModel;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfoCenterContactHolder;
import com.vallanex.newinfocenter.InfoCenterContentListHolder;
import com.vallanex.newinfocenter.InfoCenterEventHolder;
import com.vallanex.newinfocenter.InfoCenterLinkListHolder;
import com.vallanex.newinfocenter.InfocenterCreatePostActivity;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.newinfocenter.InfocenterSetting;
import com.vallanex.newinfocenter.InfocenterSliderHolder;
import com.vallanex.newinfocenter.InfocenterSpecialContentHolder;
import com.vallanex.newinfocenter.PopularPostHolder;
import com.vallanex.newinfocenter.SpecialContent;
import com.vallanex.newpost.ReviewActivity;
import com.vallanex.polling.PollActivity;
import com.vallanex.polling.PollFetcherCommunicator;
import com.vallanex.polling.PollFragment;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import de.hdodenhof.circleimageview.CircleImageView;
import dtos.TBase;
import dtos.infocenter.TInfocenterDL;
import dtos.infocenter.TInfocenterDetail;
import dtos.infocenter.TInfocenterEvent;
import dtos.poll.TPoll;
import dtos.post.TComment;
import dtos.post.TMultimedia;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;
import dtos.post.TReply;
import dtos.user.TUser;
import dtos.widgets.TBaseWidget;
import dtos.widgets.TDynamicContentList;
import dtos.widgets.TDynamicCustomWidget;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CountDownTimer;

/**
 * This class is for showing post details
 *
 * This screen shows a single post and handles all of its click targets through onClick. It also
 * lets the user write a comment with @-mentions, emojis, suggestions and an image attachment.
 */
public class PostDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener, PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {
    /**
     * Fixed view id given to the mention hint TextView that showUserMentions adds to
     * layoutContainer. populateUserMentions, showSuggestions and onEmojiOpenClick look the hint up
     * by this id to remove it, so the id must not match any id already inside layoutContainer's
     * layout, or those lookups would find, cast and remove the wrong view.
     */
    private static final int MENTION_HINT_ID = 999;
    /**
     * Static share-mode flags, so a value set by one instance is seen by every instance for the
     * life of the process until some code resets it. In this class only ONLY_WHATSAPP is ever
     * assigned, to true, right before sharePost opens SharePostActivity from the WhatsApp row.
     */
    public static boolean ONLY_EMAIL = false;
    public static boolean ONLY_WHATSAPP = false;
    /**
     * Static signal shared by every open instance. onBackPressed sets it when this screen is the
     * root of its task, each instance finishes itself in onResume while it is set and
     * numOfInstances is above zero, and onDestroy clears it once the count drops to zero and the
     * user is not logged out.
     */
    public static boolean isClosingActivities = false;
    /**
     * Request codes that onActivityResult tests in a fixed if-else order. REQUEST_EDIT_POST has no
     * initializer, so it is 0, while the other two are 2 and 1. They must stay distinct from each
     * other, from RESULT_LOAD_IMAGE and from WriteCommentActivity.EDIT_OR_UPDATE_COMMENT, or a
     * result would be routed to the first branch that matches.
     */
    private static int REQUEST_EDIT_POST;
    private static int REQUEST_LOAD_POLL = 2;
    private static int REQUEST_WRITE_COMMENT = 1;
    /**
     * Count of live instances. It is raised at the end of the logged-in branch of onCreate and
     * lowered in every onDestroy; onResume and onDestroy read it to run and then end the closing
     * cascade driven by isClosingActivities.
     */
    public static int numOfInstances = 0;
    /**
     * Permission request codes matched in onRequestPermissionsResult: 101 leads on to the camera,
     * 102 to the gallery and WRITE_PERMISSION_CODE (3) to a CTA download. RESULT_LOAD_IMAGE is an
     * activity request code shared by camera and gallery results.
     */
    private final int CAMERA_PERMISSION_CODE = 101;
    AttachmentPagerFragment attachmentPagerFragment;
    Button buttonAllPolls;
    CTAHolder ctaHolder;

    /**
     * Created only when the post request answers 206, to run runnable206 after 25 seconds. It
     * stays null otherwise, which is why each removeCallbacks call checks it first.
     */
    Handler handler;
    /**
     * Set in onCreateOptionsMenu. markFavourite and onCreateOptionsMenu address items by position,
     * from 0 to 6, so reordering the post_detail menu resource changes which item each of those
     * calls touches.
     */
    private Menu menu;
    MultiMediaViewPagerAdapter multiMediaViewPagerAdapter;
    RecyclerView multimediaRecyclerView;
    private final int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 102;
    private final int RESULT_LOAD_IMAGE = 103;

    private TextView textviewCommentFilter;
    private TextView textViewWriteComment;
    private TextView textViewComments;
    private TextView textViewCommentsLabel;

    private AppCompatButton viewMoreButton;
    private CardView cardRecommendation;
    WebViewClient mWebViewClient;
    private WebView webViewDescription;
    private Uri fileUri;
    private RelativeLayout commentLayout;
    private LinearLayout dateLayout;
    private MaxHeightRecyclerView rvList;
    private RelativeLayout relativeKeyboardClose;
    private ImageView imageViewEmoji;
    private ImageView imageViewKeyboardHide;
    private EmojiconEditText editTextComment;
    private LinearLayout layoutEmoji;
    private RecyclerView rvSuggestions;
    private FrameLayout layoutImagePreview;
    private FrameLayout layoutAttachment;
    private ImageView imageViewAttached;
    private ImageView imageViewAttachment;
    private ImageView imageViewMention;
    private ImageView imageViewRemoveImage;
    private UserMentionsAdapter userMentionsAdapter;
    private LinearLayout commentSuggestionLayout;
    private ProgressBar progressbarComment;
    private ImageView imageViewAttachment1;

    private LinearLayout layoutContainer;

    private ImageView imageViewPostType;

    private LinearLayout layoutVote;
    private ImageView imageViewStatus;
    private TextView textViewStatus;
    private LinearLayout layoutShare;
    private LinearLayout layoutProgress;

    //Footer Comment Data
    private LinearLayout layoutFooter;
    private LinearLayout layoutFooterCountData;
    private TextView textViewVote;
    //Comments
    private LinearLayout layoutComment;
    private LinearLayout layoutCommentContainer;
    private LinearLayout layoutComments;
    /**
     * Top offsets of each comment card inside the scroll content, filled five seconds after a
     * successful post load: entry i is summationHeightView[4] plus the heights of the cards before
     * it. The scroll-stopped listener uses it to find the comment at the bottom of the viewport;
     * it is null until that measurement runs.
     */
    private ArrayList<Integer> summationCommentHeightView;
    //Follow Btn
    private LinearLayout layoutFollowing;
    /**
     * Remembers whether the full-screen editor button is showing, which gives changeToFullScreen
     * its two thresholds: the button appears above 200 characters and goes away again only below
     * 100.
     */
    private boolean isFullScreenButtonShown = false;
    /**
     * Last reading position worked out by the scroll listener or by the first delayed measurement
     * after loading. The timer's onFinish saves these values again every cycle, so a reader who
     * stops scrolling keeps reporting the same section and percentage with a growing time.
     */
    private int sectionPercentage;
    /**
     * Set just before votePost(false) for an inappropriate mark, so that the shared
     * VotePostResponseListener knows which message to show; that listener resets it.
     */
    private boolean isMarkedInapropriate = false;
    private LinearLayout layoutNoFurtherComments;
    private CustomNestedScrollView scrollView_detail;
    private int WRITE_PERMISSION_CODE = 3;
    /**
     * Obtained lazily by populateComments or addCommentInView, whichever runs first, and then
     * reused for every comment card.
     */
    private LayoutInflater inflater;

    //Social Media Shares
    private RelativeLayout layoutShareWhatsapp;
    private LinearLayout layoutTaList;
    private FloatingActionButton floatingClapButton;
    private SwipeRefreshLayout swipeView;
    //Poll
    private LinearLayout layoutPoll;
    private LinearLayout votersContainer;
    //Recommended Posts
    private LinearLayout layoutRecommendation;

    private LinearLayout layoutStatusDescription;
    private ImageView imageViewInsights;

    private TextView textViewAuthorDesignation;
    private LinearLayout layoutAuthor;
    private Button buttonHeaderAuthorFollow;
    private LinearLayout layoutViewersThumbnails;
    private ImageView imageViewAuthorPicture;
    //header
    private TextView textViewDate;
    private TextView textViewPost;
    private TextView textViewAuthorName;
    private ImageView imageViewUserPicture;
    //Post Data
    private TextView textViewTitle;
    private LinearLayout layout_206;
    TextView textViewTitle_206;
    TextView textViewStatusDesc_206;
    private LinearLayout layoutPostStatusShortDesc;
    TextView textView_status_short_desc;
    private TextView textViewDescription;
    private TextView textViewCancerType;
    private TextView textViewCancerTypeLabel;
    private TextView textViewFoundationLiquid;
    private TextView textViewFoundationLiquidLabel;
    private TextView textViewTumorLocation;
    private TextView textViewTumorLocationLabel;
    private TextView textViewRecommended;

    private TextView textViewGeneHemeType;
    private TextView textViewGeneHemeTypeLabel;
    private TextView textViewQuestionRoche;

    private TextView textViewNoMoreComments;
    private LinearLayout layoutRocheDetails;
    /**
     * Reading timer from the utils package: a 5000 ms countdown that ticks every 1000 ms. It is
     * paused in onPause, resumed in onResume and restarts itself from onFinish.
     */
    private CountDownTimer timer;
    LinearLayout layoutCta;
    LinearLayout layoutAutherPostInsightStatus;
    View viewCountComments;

    TextView textViewViews;

    private FrameLayout layoutPostDetailsParent;
    private ConstraintLayout sevenYearTicker;

    /**
     * Opens the screen with only an id. processData then has no post object, so
     * callUserResponseApi goes straight to getPostFromServer.
     */
    public static void start(Context context, String postID) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("postID", postID);
        context.startActivity(intent);
    }


    /**
     * Sends both the card and its id. processData casts the card to TPostDetail; a card that is
     * not a TPostDetail fails the cast and the id extra is used instead, so the id passed here
     * must match the card.
     */
    public static void start(Context context, String postID, TPostCard post) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("postID", postID);
        intent.putExtra("post", post);
        context.startActivity(intent);

    }

    /**
     * The post being shown. It is null until an intent extra supplies it or
     * PostsDataResponseListener parses it, and each successful load replaces it. Most click
     * handlers, menu actions and response listeners read it without a null check; in onClick and
     * onOptionsItemSelected the resulting exception is caught and the tap has no further effect.
     */
    private TPostDetail post = null;
    /**
     * Copied from post.getInfocenter() when a load returns one. populateInfocenter reads only this
     * field, and the 451 failure report uses its id when it is set.
     */
    private TInfocenterDetail infocenterDetail = null;
    private String postID;

    //Progress Bar
    private ProgressDialog progressDialog;

    /**
     * URL handed to requestWritePermission and kept until the permission result arrives, when a
     * non-empty value is downloaded with FileDownLoadasync.
     */
    String downloadCTAURL = "";

    private ImageView imageViewSuggestion;

    /**
     * Maps display name to user uuid for each mention picked from the list. Names are the keys, so
     * two users with the same name keep only the later uuid. addUserToComment highlights every key
     * found in the text, the TextWatcher uses the keys to tell a whole mention from a broken one,
     * and onOpenFullScreenScreen and postCommentToServer turn each key into mention markup.
     */
    private HashMap<String, String> mentionUuidsByName = new HashMap<>();
    /**
     * Completed five-second timer cycles on this screen. saveObject reports counter * 5 as
     * timeInSeconds, for example 15 after the third cycle.
     */
    private int counter = 0;
    /**
     * Per-section layout data indexed by ApplicationConstants.sectionType ordinal. The scroll
     * listener treats section i as running from summationHeightView[i - 1] to
     * summationHeightView[i] in scroll content coordinates, with heightViews[i] as its height;
     * index 4 is also the base offset for the comment cards.
     */
    int[] summationHeightView = new int[8];
    int[] heightViews = new int[8];
    private String section = "";

    /**
     * Suggestion chips tapped since the last successful comment, held as JSON objects. Every tap
     * appends, so a chip tapped twice is listed twice. PostCommentResponseListener replaces the
     * array with an empty one on success.
     */
    JSONArray arrChips = new JSONArray();

    /**
     * Holds only the items whose type is "carousel", refilled by setMutimediaPost. The click
     * handler below passes the whole list and the tapped position to the full-screen viewer.
     */
    ArrayList<TMultimedia> multiMediaList = new ArrayList<>();
    View.OnClickListener multiMediaItemClick = v -> {
        // The adapter is expected to tag each item view with its Integer position; any other tag
        // makes this cast throw. The position is sent to the viewer as a String.
        int position = (int) v.getTag();
        Log.e("Position ::", String.valueOf(v.getTag()));
        Intent intent = new Intent(this, FullScreenMultiMediaImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("multiMediaList", multiMediaList);
        bundle.putString("position", String.valueOf(position));
        intent.putExtras(bundle);
        startActivity(intent);
    };

    // Returns to the main tabs and closes this screen
    // returns to the main tabs after a partial-content (206) response
    /**
     * Used as a delayed navigation back to the main tab screen; onBackPressed removes it from
     * handler so a pending run cannot start a second main screen after the task is already
     * closing.
     *
     * It is also removed when the 206 button is tapped, so the button does not open the main tab
     * screen a second time if the runnable is already queued, and when this screen is destroyed.
     */
    public Runnable runnable206 = () -> {
        // Posted on handler 25000 ms after a 206 response. finish() closes only this screen, while
        // the home button on the 206 layout uses finishAffinity.
        startActivity(new Intent(getApplication(), MainTabActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shimmer placeholder starts before the login check; populateData, or showTnCDialog
        // for a consent prompt, stops it once there is something to show.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_details_shimmer, this);
        // A stored login state of "logged_out" sends the user to LoginActivity in a new, cleared
        // task, and finishAffinity closes this screen together with the activities below it in the
        // task. None of the setup below runs in that case.
        if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
        } else {

            Toolbar myToolbar = findViewById(R.id.quickreturn_toolbar);
            setSupportActionBar(myToolbar);
            // setSupportActionBar has just installed the toolbar, so the action bar is not null
            // here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Views and listeners are set up before processData, because processData starts the
            // requests whose listeners fill those views.
            initUiElements();
            setUpSwipeRefresh();
            processData();

            // Counted only on this branch, while onDestroy decrements for every instance.
            numOfInstances++;
            AppRater.initRatePopupLogic(this);//Rate Popup Logic
        }
    }

    /**
     * Takes the post from the intent in this order: a serialised "post", a "postID" string, then a
     * "postJson" string parsed with Gson. A push click is acknowledged only on the last two paths,
     * and only when a push_id other than the -1 default is present. In every case
     * callUserResponseApi then chooses between a consent request and a plain post fetch.
     */
    private void processData() {
        // The "post" extra wins even when "postID" is also present, as it is when the
        // three-argument start method is used.
        if (getIntent().getSerializableExtra("post") != null) {
            // When the extra is not a TPostDetail (a web link hands on a TBase), the post is
            // loaded by the postID extra.
            try {
                post = (TPostDetail) getIntent().getSerializableExtra("post");
                postID = post.getUuid();
                Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
            } catch (Exception ignored) {
                postID = getIntent().getStringExtra("postID");
            }

        } else if (getIntent().getStringExtra("postID") != null) {

            postID = getIntent().getStringExtra("postID");
            Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
            if (getIntent().getIntExtra("push_id",-1) != -1)//no push id means no push click to acknowledge
                GCMNotificationJobIntentService.sendPushClickAcknowledgement(PostDetailActivity.this, getIntent().getIntExtra("push_id",-1),getIntent().getStringExtra("push_url"));

        } else if (getIntent().getStringExtra("postJson") != null) {
            // A malformed postJson leaves post and postID as they were; the exception is printed
            // and callUserResponseApi still runs below.
            try {
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(getIntent().getStringExtra("postJson"));
                Gson gson = new Gson();
                post = gson.fromJson(jsonElement, TPostDetail.class);
                postID = post.getUuid();
                Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
                if (getIntent().getIntExtra("push_id",-1) != -1)//no push id means no push click to acknowledge
                    GCMNotificationJobIntentService.sendPushClickAcknowledgement(PostDetailActivity.this, getIntent().getIntExtra("push_id",-1),getIntent().getStringExtra("push_url"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        // For a post that arrived with an infocenter this posts the SHOWN consent action. For an
        // id-only start, or for a post without an infocenter, callUserResponseApi fetches the post
        // directly.
        callUserResponseApi(ApplicationConstants.InfocenterAccessStatus.SHOWN.getStatus());
    }

    @Override
    protected void onPause() {
        // The reading timer is paused here and resumed in onResume, so its cycles follow the time
        // the screen is in front.
        super.onPause();

        if (timer != null)
            timer.pause();
    }

    /**
     * Binds every view field and installs the listeners: field labels, list managers, the date
     * popup, the reading timer, scroll tracking, the comment TextWatcher, the body WebView, the
     * click listeners, the CTA card and the ticker. onCreate calls it once, before any request is
     * made.
     */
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
        buttonAllPolls = findViewById(R.id.button);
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
        // Viewer thumbnails and the voters block start hidden. setStatus shows them for published,
        // re-approval and declined posts, and showViewersThumbnails shows the thumbnails once
        // voters load.
        layoutViewersThumbnails.setVisibility(View.GONE);
        votersContainer.setVisibility(View.GONE);
        textViewViews = findViewById(R.id.textview_views);
        textViewVote = findViewById(R.id.textView_vote);
        textViewComments = findViewById(R.id.textView_comments);
        // layoutComment and layoutComments below are both bound to R.id.layout_comments, so they
        // are one view. Tapping the comment list itself reaches the layout_comments case in
        // onClick and opens CommentsActivity.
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
        // Hidden until populateRecommendedPosts receives at least one post.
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

        // Each field label is its string resource followed by a colon.
        textViewFoundationLiquidLabel.setText(getResources().getString(R.string.foundation_medicine_profile).concat(":"));
        textViewCancerTypeLabel.setText(getResources().getString(R.string.cancer_type).concat(":"));
        textViewGeneHemeTypeLabel.setText(getResources().getString(R.string.gene_type).concat(":"));
        textViewTumorLocationLabel.setText(getResources().getString(R.string.origin_of_tumor).concat(":"));
        userMentionsAdapter = new UserMentionsAdapter(this);

        editTextComment.setEmojiconSize(30);

        // Both lists start horizontal. populateUserMentions later gives rvList a vertical manager
        // for the mention list, and showSuggestions sets a horizontal one again for chips.
        rvList.setLayoutManager(new LinearLayoutManager(PostDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rvSuggestions.setLayoutManager(new LinearLayoutManager(PostDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));

        dateLayout = findViewById(R.id.dateLayout);
        // Tapping the date row shows the creation and modification dates in a popup anchored under
        // it.
        dateLayout.setOnClickListener(v -> displayPopupWindow(v));

        // Saves the current reading progress every five seconds
        timer = new CountDownTimer( 5000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // counter counts finished cycles and saveObject turns it into seconds, so after
                // the fourth cycle timeInSeconds is 20.
                ++counter;
                saveObject(sectionPercentage,section);

                // Restarting from onFinish queues a record every five seconds with the last
                // sectionPercentage and section, even when the reader has not scrolled since.
                if (timer != null)
                    timer.start();
            }
        };

        // On finger-up the custom scroll view's scroller task is started. Returning false leaves
        // the touch unconsumed, so normal scrolling still happens.
        scrollView_detail.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                scrollView_detail.startScrollerTask();
            }

            return false;
        });
        // Finds the section under the bottom edge of the viewport once scrolling stops.
        // newPosition is the scroll offset of the top edge, so adding the view height gives the
        // bottom edge: with a height of 1000 and newPosition 300 the bottom is 1300, which falls
        // in section 2 if summationHeightView starts 0, 800, 1500. Index 0 is never chosen,
        // because the loop starts at 1.
        scrollView_detail.setOnScrollStoppedListener(newPosition -> {
            Log.i("populateData", "newPosition:" + newPosition);
            int scrollPosition = newPosition;
            scrollPosition += scrollView_detail.getHeight();

            try {
                for (int i = 1; i < summationHeightView.length; i++) {
                    if (scrollPosition <= summationHeightView[i]
                            && scrollPosition >= summationHeightView[i-1])
                    {
                        // The section type is the enum constant whose ordinal is i, so the order
                        // of ApplicationConstants.sectionType must match the order of the height
                        // arrays.
                        switch (ApplicationConstants.sectionType.values()[i]) {
                            case BODY_TEXT:
                            case RELATED_POST: {
                                // Share of the section scrolled past: a section ending at 2000 and
                                // 2000 pixels tall, with the bottom edge at 1500, gives 100 - (500
                                // * 100 / 2000) = 75.
                                sectionPercentage = (100 -(int) ((float)(((summationHeightView[i] - scrollPosition)*100)) / heightViews[i]));
                                section = ApplicationConstants.sectionType.values()[i].getType();
                                saveObject(sectionPercentage,section);
                                break;
                            }
                            // Here the percentage measures how far through the comment list the
                            // reader is. The bottom edge lies strictly between the offsets of
                            // comments j - 1 and j, and j * 100 is divided by the post's comment
                            // count and rounded up, so comment 3 of 10 gives 30. Until the delayed
                            // measurement after the post load fills summationCommentHeightView it
                            // is null, and the catch below absorbs the exception.
                            case COMMENT: {
                                // Find the comment currently visible to the user
                                for (int j = 1; j < summationCommentHeightView.size(); j++) {
                                    if (scrollPosition < summationCommentHeightView.get(j)
                                            && scrollPosition > summationCommentHeightView.get(j-1)) {
                                        int commentDepth = j*100;
                                        sectionPercentage = (int) Math.ceil( (double) commentDepth / post.getAnswerCount() );
                                        section = ApplicationConstants.sectionType.COMMENT.getType();
                                        saveObject(sectionPercentage,section);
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
                // The post button is clickable and fully opaque only while the field has text; at
                // 0 characters it cannot be tapped and is drawn at half opacity.
                textViewPost.setClickable(s.length() > 0);
                textViewPost.setAlpha(s.length() > 0 ? 1.0f : 0.5f);
                // A deletion (fewer characters inserted than removed) with a collapsed cursor
                // resting inside a coloured span removes that whole span's text. This is how a
                // mention is erased in one backspace. Only the first span that no longer holds a
                // whole name is removed.
                if(before - count > 0)//handling mention backspace
                {
                    Editable editable = editTextComment.getText();
                    int end = Selection.getSelectionEnd(editable);
                    int start1 = Selection.getSelectionStart(editable);
                    if(start1 == end)
                    {
                        ForegroundColorSpan[] spans = editable.getSpans(start1, end, ForegroundColorSpan.class);
                        for (ForegroundColorSpan span : spans)
                        {
                            int spanStart = editable.getSpanStart(span);
                            int spanEnd = editable.getSpanEnd(span);
                            // A span that still holds a whole name only touches the cursor.
                            if (spanStart >= 0 && !mentionUuidsByName.containsKey(editable.subSequence(spanStart, spanEnd).toString()))
                            {
                                editable.replace(spanStart, spanEnd, "");
                                editable.removeSpan(span);
                                break;
                            }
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
                // newText is used only for the log line below.
                String newText = StringEscapeUtils.escapeJava(commentText);
                // split drops trailing empty strings, so one word followed by two line breaks
                // counts as one line, and an empty field counts as one line as well.
                changeToFullScreen(editTextComment.getText().toString().length(), editTextComment.getText().toString().split("\\n").length);
                Log.e("---", "---" +newText);

                // A lookup needs non-blank text of at least four characters and a valid cursor.
                // The query runs from the last "@" before the cursor up to the cursor and must be
                // at least four characters with no space: typing "Hi @ann" sends "@ann", while
                // "@an" or "@ann lee" sends nothing.
                if (!commentText.trim().equals("")) {
                    if  (commentText.length() >= 4 && editTextComment.getSelectionStart() != -1) {
                        String s = commentText.substring(0, editTextComment.getSelectionStart());

                        if (s.contains("@")) {
                            int lastIndexOfAtSign = s.lastIndexOf("@");
                            String newString = s.substring(lastIndexOfAtSign, editTextComment.getSelectionStart());
                            System.out.println("new substring" + newString + " last index of @" + lastIndexOfAtSign);
                            if (newString.length() >= 4 && !newString.contains(" ")) {
                                getUserMentionsFromServer(newString);
                            }
                        }
                    }
                }

                // Emptying the field also detaches whatever adapter rvList had and hides the
                // panel.
                if (commentText.length() == 0) {
                    rvList.setAdapter(null);
                    layoutContainer.setVisibility(View.GONE);
                }
            }
        });


        // The post body is HTML shown in this WebView with JavaScript on. These settings make
        // UTF-8 the default encoding, point the app cache at the cache directory, load images
        // automatically and turn off geolocation, initial focus and form-data saving.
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
        // Every link tapped in the body goes two ways: Utility.openURL receives it, and the
        // WebView also loads it. Returning true tells the WebView the app has handled the
        // navigation, so the explicit loadUrl is what loads it.
        mWebViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utility.openURL(url, PostDetailActivity.this, "Post Detail Screen");
                // The last three characters decide zoom: a URL ending in jpg or png turns zoom
                // controls on and anything else turns them off. Math.max stops a URL shorter than
                // three characters from making substring throw.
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
        // Zoom controls are on for the first body; the link handling above changes this per URL.
        webViewDescription.getSettings().setBuiltInZoomControls(true);

        // initialize the button events
        addClickListeners();

        // The CTA card is inflated once and kept. PostsDataResponseListener fills it after each
        // load, and populatePoll shows layoutCta only when the post has no polls.
        layoutCta = findViewById(R.id.layout_cta);
        View ctaView = LayoutInflater.from(this).inflate(R.layout.cta_holder, null);
        ctaHolder = new CTAHolder(ctaView, this);
        layoutCta.addView(ctaView);

        sevenYearTicker = findViewById(R.id.sevenYearTicker);
        // The ticker is shown only when VallaNex.get7ycFlag() is true; if reading the flag throws,
        // the ticker keeps the visibility its layout gives it.
        try {
            if (VallaNex.get7ycFlag()) {
                sevenYearTicker.setVisibility(View.VISIBLE);
                sevenYearTcikerClick();
            }
        } catch (Exception e){

        }
    }

    /**
     * Opens WebViewActivity on a fixed page with a fixed title. It is attached only when the
     * ticker was made visible.
     */
    private void sevenYearTcikerClick() {
        sevenYearTicker.setOnClickListener(v -> {
            Intent intent = new Intent(PostDetailActivity.this, WebViewActivity.class);
            intent.putExtra("url", "https://www.medcircle.example/#/app/seven-year/join-the-celebrations");
            intent.putExtra("title", "Medcircle 7 Years Celebration");
            startActivity(intent);
        });
    }

    /**
     * Call this method to display the Popup window with the post's creation and modification dates
     */
    private void displayPopupWindow(View anchorView) {

        PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_date_content, null);
        TextView createddate = layout.findViewById(R.id.creationDateTV);
        TextView modifieddate = layout.findViewById(R.id.modifyDateTV);


        // Both dates must match this pattern. If the creation date fails to parse, the
        // modification date is not tried either and the popup still opens with whatever text it
        // already holds. The modification line is set only when that date is not null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        Date date;


        try {
            date = dateFormat.parse(post.getCreationDate());
            createddate.setText(getResources().getString(R.string.created_date) + " " + Utility.convertDateToFullFormate(date));


            if (post.getModificationDate() != null) {
                date = dateFormat.parse(post.getModificationDate());
                modifieddate.setText("Last modified on: " + Utility.convertDateToFullFormate(date));
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        popup.setContentView(layout);
        // Set width / height of the pop up
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Outside-touchable and focusable, so a tap outside the popup or the back key dismisses
        // it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Display the popup below the anchor view.
        popup.showAsDropDown(anchorView);

    }


    public void getUserMentionsFromServer(String str) {
        try {
            String url;

            url = "https://www.medcircle.example/api/v2/posts/:uuid/mentions";
            url = url.replace(":uuid", postID);
            url = url + "?offset=0&limit=10&tag=" + str.replace("@", "");
            Networking obj = VallaNex.getNetworkObj();
            if (obj != null) {
                obj.getData(url, null, new UserMentionsDataListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fills the mention list from a JSON array response. An empty body or an empty array leaves
     * the list as it is, unparsable JSON is printed and ignored, and a failure is only logged with
     * its status code.
     */
    class UserMentionsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            JSONArray jsonArrayResponse;
            try {
                String responseString = new String(response);
                if (!responseString.isEmpty()) {
                    jsonArrayResponse = new JSONArray(responseString);
                    if (jsonArrayResponse.length() > 0) {
                        System.out.println("mentions response" + responseString);

                        populateUserMentions(jsonArrayResponse);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Log.d("UserMentionsDataListnr:", "" + statusCode);
        }
    }


    /**
     * Turns each array element into a TUser and replaces the adapter's list with the result; an
     * element that is not an object is skipped. Showing the list also removes any emoji panel, so
     * mentions and emojis are not shown together.
     */
    public void populateUserMentions(JSONArray jsonArrayResponse) {

        TUser tUser;
        ArrayList<TUser> userMentionsList = new ArrayList<>();
        for (int i = 0; i < jsonArrayResponse.length(); i++) {
            try {
                tUser = new Gson().fromJson(jsonArrayResponse.getJSONObject(i).toString(), TUser.class);
                if (tUser != null) {
                    userMentionsList.add(tUser);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        userMentionsAdapter.setUserMentionList(userMentionsList);
        // The mention list is vertical, unlike the horizontal chip list that also uses rvList.
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(userMentionsAdapter);
        rvList.setVisibility(View.VISIBLE);
        layoutContainer.setVisibility(View.VISIBLE);
        layoutEmoji.removeAllViews();
        // The view with id MENTION_HINT_ID is the mention hint that showUserMentions adds. It is
        // removed once real suggestions arrive, so the hint and the list are never shown together.
        if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            TextView textView = (TextView) layoutContainer.findViewById(MENTION_HINT_ID);
            LinearLayout parent = (LinearLayout) textView.getParent();
            parent.removeView(textView);
        }


    }


    public void addUserToComment(TUser tUser) {


        mentionUuidsByName.put(tUser.getAuthorName(), tUser.getUuid());
        String t = editTextComment.getText().toString();
        StringBuilder builder = new StringBuilder(t);
        // Only the text before the cursor is searched, so the "@" replaced is the last one typed
        // before the caret, not one later in the comment. If no "@" precedes the caret, the name
        // is still recorded in mentionUuidsByName but the text is left unchanged.
        t = t.substring(0, editTextComment.getSelectionStart());
        if (t.contains("@")) {
            int at = t.lastIndexOf("@");
            builder.replace(at, editTextComment.getSelectionStart(), tUser.getAuthorName());
        }

        String finaltext = builder.toString();

        Spannable WordtoSpan = new SpannableString(finaltext);


        // Highlight every mentioned name in the comment text.
        for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
            String key_String = entry.getKey().toString();
            int nameLength = key_String.length();
            int start = 0;
            // matchStart moves in step with matcher.find(): both scan the same literal from left
            // to right, so each span covers one occurrence. In "Ann met Ann" the name Ann gets
            // spans from 0 to 3 and from 8 to 11.
            int matchStart = finaltext.indexOf(key_String, start);


            try {
                // The name is matched literally.
                Pattern pattern = Pattern.compile(Pattern.quote(key_String));

                Matcher matcher = pattern.matcher(finaltext);

                while (matcher.find()) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                            getResources().getColor(R.color.primary_blue));
                    Log.e("occurences", key_String + "index" + matchStart + "length" + matchStart + nameLength);
                    WordtoSpan.setSpan(foregroundColorSpan, matchStart, matchStart + nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    matchStart = finaltext.indexOf(key_String, matchStart + nameLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // setText with the spanned text fires the TextWatcher, and the cursor then moves to the
        // end. After that the mention list is emptied and the panel closed, whatever the watcher
        // did.
        editTextComment.setText(WordtoSpan);
        editTextComment.setSelection(editTextComment.getText().length());
        userMentionsAdapter.clearData();
        rvList.setVisibility(View.GONE);
        layoutContainer.setVisibility(View.GONE);
    }


    private void changeToFullScreen(int characterCount, int lineCount) {
        // "&&" binds tighter than "||". So any text of more than 3 lines shows the button,
        // even when characterCount is small. There is a gap between 100 and 200, so the state does not flicker
        // around one threshold.
        if (characterCount > 200 && isFullScreenButtonShown == false || lineCount > 3) {
            isFullScreenButtonShown = true;
            findViewById(R.id.imageView_fullScreen).setVisibility(View.VISIBLE);
        } else if (characterCount < 100 && isFullScreenButtonShown == true) {
            isFullScreenButtonShown = false;
            findViewById(R.id.imageView_fullScreen).setVisibility(View.GONE);
        }

    }

    public void onOpenFullScreenScreen() {
        String text;
        text = this.editTextComment.getText().toString();

        Iterator<Map.Entry<String, String>> itr = mentionUuidsByName.entrySet().iterator();

        // Replace each mentioned name with its mention markup before opening the full-screen editor.
        while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            // Each name becomes $*u(uuid)*$, because the escaped replacement yields those literal
            // characters: Ann Lee mapped to u1 becomes $*u(u1)*$. The name is used as a regular
            // expression, and the map itself is also handed to the editor.
            text = text.replaceAll(entry.getKey(), "\\$\\*u\\(" + entry.getValue() + "\\)\\*\\$");
        }


        // The loaded post is used. If none has loaded yet, the "webinar" extra is tried, and if
        // that is absent too, no editor is opened.
        if (post != null) {
            WriteCommentActivity.start(this, postID, text, mentionUuidsByName, post.getChips());
        } else if (getIntent().getSerializableExtra("webinar") != null) {

            TPostDetail post = (TPostDetail) getIntent().getSerializableExtra("webinar");
            WriteCommentActivity.start(this, postID, text, mentionUuidsByName, post.getChips());

        }
    }


    /**
     * Routes taps on all these views to onClick, which dispatches by view id. A view added here
     * also needs a case there, or its taps do nothing.
     */
    public void addClickListeners() {

        viewMoreButton.setOnClickListener(this);
        textViewComments.setOnClickListener(this);
        layoutAuthor.setOnClickListener(this);
        layoutVote.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        imageViewInsights.setOnClickListener(this);
        textviewCommentFilter.setOnClickListener(this);
        buttonHeaderAuthorFollow.setOnClickListener(this);
        layoutShareWhatsapp.setOnClickListener(this);
        floatingClapButton.setOnClickListener(this);
        textViewPost.setOnClickListener(this);
        imageViewKeyboardHide.setOnClickListener(this);
        textViewWriteComment.setOnClickListener(this);
        imageViewRemoveImage.setOnClickListener(this);
        imageViewAttachment.setOnClickListener(this);
        imageViewAttachment1.setOnClickListener(this);
        imageViewEmoji.setOnClickListener(this);
        imageViewMention.setOnClickListener(this);
        imageViewSuggestion.setOnClickListener(this);
        commentLayout.setOnClickListener(this);


    }

    /**
     * Opens SharePostActivity with the current post. The WhatsApp row sets ONLY_WHATSAPP before
     * calling this.
     */
    private void sharePost() {

        Intent intent = new Intent(layoutShare.getContext(), SharePostActivity.class);
        intent.putExtra("post", post);
        layoutShare.getContext().startActivity(intent);
    }


    /**
     * Dispatches every registered tap by view id. The whole switch runs inside one try, so an
     * exception, such as a null post before the first load, is printed and the tap has no further
     * effect. Most cases also send an analytics event labelled with the user name and the post
     * title.
     */
    @Override
    public void onClick(View view) {

        try {

            switch (view.getId()) {
                // Following calls followUser on the author with the follow button and the
                // following layout to update, and sends one analytics event. The author-favourite
                // event below is sent even when the post has no user.
                case R.id.button_header_author_follow:
                    if (post.getUser() != null) {
                        post.getUser().followUser(buttonHeaderAuthorFollow, layoutFollowing);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("User card Follow Button Clicked")
                                .setLabel(VallaNex.getUserName())
                                .build());
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Author Favourite Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                // Reuses the comments label: performClick runs the textView_comments case, which
                // opens the full list or shows the no-comments toast.
                case R.id.button_view_more:
                    textViewComments.performClick();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail View More Comments Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                // Opens CommentsActivity for a result. When it returns RESULT_OK, onActivityResult
                // adds the returned comment to the post and restarts this screen.
                case R.id.button_write_comment:
                case R.id.layout_comments:
                    Intent intent = new Intent(view.getContext(), CommentsActivity.class);
                    intent.putExtra("type", "comments_list");

                    intent.putExtra("postID", post.getUuid());
                    intent.putExtra("post", post);
                    startActivityForResult(intent, REQUEST_WRITE_COMMENT);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Type Comment Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.comment_layout:
                    showSoftKeyboard(commentLayout);
                    break;

                // The clap button only plays its animation, shortened to 200 ms; no request is
                // sent.
                case R.id.floatingClapButton:
                    Animation anim = AnimationUtils.loadAnimation(floatingClapButton.getContext(), R.anim.clap_animation);
                    anim.setDuration(200);
                    floatingClapButton.startAnimation(anim);
                    break;

                case R.id.imageView_attachment:
                case R.id.imageView_attachment1:
                    selectImage();
                    break;
                // Clearing fileUri is what stops PostCommentResponseListener from uploading an
                // attachment with the next comment. The post button is also disabled until the
                // text changes again.
                case R.id.imageView_remove_image:
                    layoutImagePreview.setVisibility(View.GONE);
                    textViewPost.setClickable(false);
                    textViewPost.setAlpha(0.5f);
                    fileUri = null;
                    break;
                // A vote is sent only if the post is not voted yet; otherwise the already-voted
                // message is shown. The analytics event is sent in both cases.
                case R.id.layout_vote:
                    if (post.isVoted() == false) {
                        votePost(true);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.already_voted), Toast.LENGTH_LONG).show();
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Vote Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.layout_share:
                    sharePost();

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_shareTop:
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                // ONLY_WHATSAPP is static and set before sharePost, so SharePostActivity starts
                // with the flag already on.
                case R.id.layout_whatsapp:
                    ONLY_WHATSAPP = true;
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                // Post insights open with both the uuid and the post object as extras.
                case R.id.imageView_insight:
                    Intent insightIntent = new Intent(view.getContext(), PostInsightsActivity.class);
                    insightIntent.putExtra("postID", post.getUuid());
                    insightIntent.putExtra("post", post);
                    view.getContext().startActivity(insightIntent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Post Insight Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.textview_comment_filter:
                    this.showCommentFilterMenu();

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Comment Sort Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_edit:
                    launchEditPostActivity(post.getUuid());
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Edit post clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                // Shows the keyboard and focuses the field. When the keyboard opens, the listener
                // registered in populateData also opens the suggestion panel.
                case R.id.textView_writeComment:
                    showSoftKeyboard(textViewWriteComment);
                    editTextComment.requestFocus();
                    editTextComment.setCursorVisible(true);
                    break;
                // The author's profile opens only when the post has a user; the analytics event is
                // sent either way.
                case R.id.layout_author:
                    if (post.getUser() != null) {
                        Intent intent1 = new Intent(view.getContext(), UserProfileActivity.class);
                        intent1.putExtra("uuid", post.getUser().getUuid());
                        view.getContext().startActivity(intent1);
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Author Info Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_mention:
                    showUserMentions();
                    break;
                case R.id.imageView_emoji:
                    onEmojiOpenClick();
                    break;
                case R.id.imageView_suggestion:
                    showSuggestions();
                    break;
                // Hides the keyboard and brings back the attachment icon. Several paths reach this
                // through performClick: onCommentSuccess, both outcomes of posting a comment, and
                // the keyboard-closed listener.
                case R.id.imageView_keyboard_hide:
                    hideSoftKeyboard();
                    editTextComment.setCursorVisible(false);
                    relativeKeyboardClose.setVisibility(View.GONE);
                    imageViewAttachment.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageView_fullScreen:
                    onOpenFullScreenScreen();
                    break;
                case R.id.imageView_favourite:
                    handleFavouriteClick();
                    break;
                // Posting needs a connection and non-empty text, and the tapped chips in arrChips
                // are sent with it. A photo with an empty field is not sent.
                case R.id.textView_post:
                    if (Utility.isInternetAvailable(textViewPost.getContext()) == false) {
                        Utility.launchNoInternetActivity(textViewPost.getContext());
                    } else {
                        if (editTextComment.getText().toString().length() > 0) {
                            postCommentToServer(editTextComment.getText().toString(), arrChips);
                        }

                    }
                    break;
                // Unlike the layout_comments case, this opens CommentsActivity without asking for
                // a result, so nothing here changes when it returns.
                case R.id.textView_comments:
                    if (post.getAnswerCount() > 0) {
                        intent = new Intent(view.getContext(), CommentsActivity.class);
                        intent.putExtra("postID", post.getUuid());
                        intent.putExtra("post", post);
                        intent.putExtra("type", "comments_list");
                        view.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.no_comments), Toast.LENGTH_LONG).show();
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Comment List Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                // The voters list title is the vote count followed by the voters-list label.
                case R.id.textView_votes:
                    if (post.getVoteCount() > 0) {
                        intent = new Intent(view.getContext(), UserListActivity.class);
                        intent.putExtra("url", "https://www.medcircle.example/api/v2/posts/:uuid/voters".replace(":uuid", post.getUuid()));
                        intent.putExtra("title", post.getVoteCount() + " " + view.getContext().getString(R.string.voters_list_title));
                        view.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.no_voters), Toast.LENGTH_LONG).show();
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Vote List Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the mention helper. It opens when the panel is closed or shows emojis or any list,
     * and closes otherwise. Opening appends " @" and moves the cursor to the end, so "Hi" becomes
     * "Hi @", which is too short to start a lookup. When only the hint is showing, a second tap
     * takes the else branch and hides the panel with the hint still inside.
     */
    private void showUserMentions() {
        if (layoutContainer.getVisibility() == View.GONE || (layoutEmoji.getChildCount() > 0) || rvList.getAdapter() != null) {
            rvList.setAdapter(null);
            layoutEmoji.removeAllViews();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("User Mention clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
            // Setting the text from a plain String replaces the field's content, so the
            // TextWatcher runs again for it.
            editTextComment.setText(editTextComment.getText().toString().concat(" @"));
            editTextComment.setSelection(editTextComment.getText().length());
            // The hint is added only once. Its fixed id MENTION_HINT_ID lets populateUserMentions find
            // and remove it.
            if (layoutContainer.findViewById(MENTION_HINT_ID) == null) {
                TextView tv = new TextView(this);
                tv.setText(getResources().getString(R.string.mention_hint));
                tv.setId(MENTION_HINT_ID);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin_ = (int) getResources().getDimension(R.dimen.dp5);
                params.setMargins(margin_, margin_, margin_, margin_);
                tv.setLayoutParams(params);
                tv.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                tv.setTextColor(getResources().getColor(R.color.grey));
                layoutEmoji.removeAllViews();
                rvList.setAdapter(null);
                layoutContainer.addView(tv);
            }
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    private void showSuggestions() {
        // Acts as a toggle shared with the emoji panel. If the container is closed, or it
        // currently shows emojis or the view with id MENTION_HINT_ID, it is switched to the
        // suggestion list; otherwise the open suggestion list is closed. The view with id
        // MENTION_HINT_ID is removed first so it does not stay above the chips.
        if (layoutContainer.getVisibility() == View.GONE || layoutEmoji.getChildCount() > 0 || layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
                TextView textView = layoutContainer.findViewById(MENTION_HINT_ID);
                LinearLayout parent = (LinearLayout) textView.getParent();
                parent.removeView(textView);
            }

            layoutEmoji.removeAllViews();
            // The filled bubble icon marks the suggestion list as open, and the outline icon in
            // the else branch marks it as closed.
            imageViewSuggestion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_bubble_grey_24dp));
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Suggestion list clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

            // The panel adapter gets the post's chips with false, while populateData builds the
            // inline row with true. onSuggestionClick indexes the same post chip list, falling
            // back to the comments string array when the post has none.
            CommentSuggestionAdapter suggestionAdapter = new CommentSuggestionAdapter(this, this, post.getChips(), false);
            rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvList.setAdapter(suggestionAdapter);
            rvList.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            imageViewSuggestion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_bubble_outline_grey_24dp));
            layoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle pattern as showSuggestions, with the emoji grid as the content: it opens when
     * the panel is closed, holds a list or holds the hint, and closes otherwise. Each opening
     * builds a fresh EmojiView bound to the comment field.
     */
    public void onEmojiOpenClick() {
        if (layoutContainer.getVisibility() == View.GONE || rvList.getAdapter() != null || layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
                TextView textView = layoutContainer.findViewById(MENTION_HINT_ID);
                LinearLayout parent = (LinearLayout) textView.getParent();
                parent.removeView(textView);
            }

            rvList.setAdapter(null);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Comment list open emoji clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

            layoutEmoji.removeAllViews();
            View parent = LayoutInflater.from(this).inflate(R.layout.view_emoji, null);
            new EmojiView(parent, this, editTextComment);
            layoutEmoji.addView(parent);
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user choose camera or gallery. The chosen row is matched by its label, so the
     * labels and the checks must change together. From Android M (API 23) on, a missing permission
     * is requested first and onRequestPermissionsResult finishes the action; on older versions the
     * intent opens directly.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PostDetailActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Camera asks for both camera and storage access, but
                        // onRequestPermissionsResult looks only at the first result, the camera's.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CAMERA_PERMISSION_CODE);
                    } else {
                        openCameraIntent();
                    }
                } else {
                    openCameraIntent();
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Camera Button Clicked")
                        .setLabel("Attachment Screen Android App").build());
            } else if (items[item].equals("Choose from Gallery")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
                    } else {
                        openGalleryIntent();
                    }
                } else {
                    openGalleryIntent();
                }
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Prepares a uniquely named jpg in a fixed folder on external storage and asks the camera to
     * write there. From API 24 on, the file is shared through FileProvider, whose authority must
     * match the package name plus ".provider", since the platform rejects a plain file uri passed
     * to another app there. fileUri keeps the target for processReceivedImageFromIntent.
     */
    private void openCameraIntent() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "ClinicNet" + File.separator);
        file.mkdirs();

        String fileName = UUID.randomUUID().toString() + ".jpg";
        File photo = new File(file, fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", photo);
        } else {
            fileUri = Uri.fromFile(photo);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, RESULT_LOAD_IMAGE);
    }

    /**
     * Camera and gallery share the RESULT_LOAD_IMAGE request code; processReceivedImageFromIntent
     * tells them apart by the returned data.
     */
    private void openGalleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
    }

    /**
     * Lets the user sort comments by top or latest. Picking either shows the spinner and hides the
     * list and the view-more button until CommentsDataResponseListener answers. The chosen label
     * stays in textviewCommentFilter, and onActivityResult and refreshList compare it with the
     * latest label to reload in the same order.
     */
    public void showCommentFilterMenu() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setTitle("Title...");

        String[] items = {getResources().getString(R.string.top_comments), getResources().getString(R.string.latest_comment)};

        ListView list = (ListView) dialog.findViewById(R.id.List);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, items);

        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            progressbarComment.setVisibility(View.VISIBLE);
            layoutComments.setVisibility(View.GONE);
            viewMoreButton.setVisibility(View.GONE);

            if (position == 0) {
                textviewCommentFilter.setText(getResources().getString(R.string.top_comments));
                getCommentsFromServer(false);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Comment Top Posts Sort Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
            } else if (position == 1) {
                textviewCommentFilter.setText(getResources().getString(R.string.latest_comment));
                getCommentsFromServer(true);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Comment Latest Posts Sort Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
            }
        });

        dialog.show();
    }

    /**
     * A pull restarts the whole screen with its original intent rather than fetching again in
     * place.
     */
    public void setUpSwipeRefresh() {
        // Pull down to refresh control
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(this::restart);
    }

    /**
     * Runs when the menu is first created and again after invalidateOptionsMenu. Before the post
     * loads, post is null and the menu keeps its resource defaults. Items are addressed by
     * position: 2 is the favourite item, and 3, 4, 5 and 6 swap visibility when the local user is
     * the author.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.post_detail, menu);
        if (VallaNex.getLocalUser() != null && post != null) {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Post Detail Options Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
            // the menu is rebuilt after the post loads (invalidateOptionsMenu), so its favourite item is set again here
            markFavourite(post.isFavourite());

            if (post.getUser() != null && post.getUser().getUuid() != null && !post.getUser().getUuid().isEmpty() && this.menu != null && post.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) {
                this.menu.getItem(3).setVisible(false);
                this.menu.getItem(4).setVisible(false);
                this.menu.getItem(5).setVisible(true);
                this.menu.getItem(6).setVisible(true);
            }

            // An infocenter flag list without "share" hides menu items 0 and 1 and the WhatsApp
            // row; one without "comment" hides the comment composer and the footer. Matching
            // ignores case. A null flag list hides nothing, but an empty list hides both, and a
            // list holding only SHARE keeps sharing and hides commenting.
            if (post.getInfocenter() != null && post.getInfocenter().getFlags() != null) {
                boolean share = false;
                boolean comment = false;
                for (String i : post.getInfocenter().getFlags()) {
                    if (i.equalsIgnoreCase("share")) {
                        share = true;
                    }
                    if (i.equalsIgnoreCase("comment")) {
                        comment = true;
                    }
                }

                if (!share) {
                    this.menu.getItem(0).setVisible(false);
                    this.menu.getItem(1).setVisible(false);
                    layoutShareWhatsapp.setVisibility(View.GONE);
                }
                if (!comment) {
                    commentSuggestionLayout.setVisibility(View.GONE);
                    layoutFooter.setVisibility(View.GONE);
                }
            }
        }
        return true;
    }

    /**
     * When this screen is the root of its task, going back opens MainTabActivity instead of
     * leaving the app. The closing flag is set so other instances finish when they resume, the
     * pending 206 runnable is removed, and finishAffinity closes this task's activities.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {

            isClosingActivities = true;
            if (handler != null)
                handler.removeCallbacks(runnable206);

            Intent nextScreen = new Intent(getApplication(), MainTabActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextScreen);
            finishAffinity();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each action runs before its analytics event. An exception, such as one from a null post,
     * skips the rest of the case and falls through to the default handling below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Back Button Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_share:
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_copy_link:
                    getShareLink("sms");
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Copy link Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_edit:
                    launchEditPostActivity(post.getUuid());
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Option Menu Edit Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_delete:
                    alertConfirmationDelete();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Delete Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_favourite:
                    handleFavouriteClick();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Favourite Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                // The flag is set before the request so the shared VotePostResponseListener shows
                // the inappropriate-mark message instead of treating the reply as a vote.
                case R.id.action_inappropriate:
                    isMarkedInapropriate = true;
                    votePost(false);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Flag Inappropriate Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                // Blocks the author. On success HideUserPostResponseListener switches to the 206
                // layout in blocked mode with an undo button.
                case R.id.action_block:
                    hideUnHideUser(true);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Card Option Menu Hide Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
            }
        } catch (Exception e) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for a share link for the given channel; copy link passes "sms".
     * ShareLinkResponseListener copies the returned link to the clipboard, or a fixed web link
     * built from the post uuid if the request fails.
     */
    public void getShareLink(String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenType", "Post");
            jsonObject.put("tokenTypeUuid", post.getUuid());
            jsonObject.put("channel", type);
            jsonObject.put("linkOnly", true);
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.postDataJson(this, "https://www.clinicnet.example/api/v2/tokens",
                        new StringEntity(jsonObject.toString()), "application/json", new ShareLinkResponseListener(type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a chip tap from either suggestion list. position indexes the post's chips, or the
     * comments string array when the post has none, which must be the same list the adapter
     * showed. The chip is appended to arrChips on every tap.
     */
    @Override
    public void onSuggestionClick(int position) {
        List<TBase> chipsList = new ArrayList<>();
        if (post != null && post.getChips() != null && post.getChips().size() > 0) {
            chipsList = post.getChips();
        } else {
            String[] commentArray = getResources().getStringArray(R.array.comments);
            for (String s : commentArray) {
                // Fallback chips carry an empty uuid and the string as their name.
                chipsList.add(new TBase("", s));
            }
        }
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Suggestion Chip Clicked - " + chipsList.get(position).getName())
                .setLabel(VallaNex.getUserName()).build());

        try {
            JSONObject chipObject = new JSONObject(new Gson().toJson(chipsList.get(position)));
            arrChips.put(chipObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With the composer panel open, the chip name plus a space replaces the current selection
        // or is inserted at the cursor; Math.max turns a missing selection (-1) into position 0.
        // With the panel closed, as for a tap on the inline row, the chip alone is posted as the
        // whole comment.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            int start = Math.max(editTextComment.getSelectionStart(), 0);
            int end = Math.max(editTextComment.getSelectionEnd(), 0);
            editTextComment.getText().replace(Math.min(start, end), Math.max(start, end),
                    chipsList.get(position).getName() + " ", 0, chipsList.get(position).getName().length() + 1);

            editTextComment.setSelection(editTextComment.getText().length());
            return;
        }

        postCommentToServer(chipsList.get(position).getName(), arrChips);
    }

    /**
     * Posts a comment for postID. Each mentioned name is replaced by its markup, the text is
     * Java-escaped and passed through EmojiConstants, and the body also carries the source and the
     * chips. The progress dialog is shown first and PostCommentResponseListener hides it.
     */
    protected void postCommentToServer(String comment, JSONArray chipsArray) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...\nPosting comment");
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();

            if (mentionUuidsByName != null && mentionUuidsByName.size() > 0) {
                for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
                    // Uses the same markup as onOpenFullScreenScreen: "thanks Ann Lee", with Ann
                    // Lee mapped to u1, is sent as "thanks $*u(u1)*$".
                    comment = comment.replaceAll(entry.getKey().toString(),
                            "\\$\\*u\\(" + entry.getValue() + "\\)\\*\\$");
                }
            }

            // escapeJava turns control characters, double quotes and backslashes into escape
            // sequences and characters above 0x7f into backslash-u sequences, so a line break is
            // sent as a backslash followed by n.
            String escapedJava = StringEscapeUtils.escapeJava(comment);
            jsonObject.put("comment", new EmojiConstants().getHtmlElementFromutf16(escapedJava));
            jsonObject.put("source", "Android");
            jsonObject.put("chips", chipsArray);

            String url = "https://www.clinicnet.example/api/v2/posts/:uuid/comments";
            url = url.replace(":uuid", postID);
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.postDataJson(this, url,
                        new StringEntity(jsonObject.toString(), "UTF-8"), "application/json", new PostCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a posted comment: the card goes to the top of the list, and the field is emptied,
     * which fires the TextWatcher and hides the panel. Any attachment preview is cleared, and the
     * keyboard-hide path restores the composer.
     */
    private void onCommentSuccess(TComment comment) {
        addCommentInView(comment, true);
        editTextComment.setText("");

        if (fileUri != null) {
            fileUri = null;
            layoutImagePreview.setVisibility(View.GONE);
        }

        imageViewKeyboardHide.performClick();
    }

    /**
     * A successful block swaps in the 206 layout in blocked mode, whose button then offers undo.
     */
    private class HideUserPostResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            populateStatus206(ApplicationConstants.Status.blocked.getRepresentation(), getResources().getString(R.string.post_block));
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.block_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After an undo the detail layout comes back and setStatus runs again as a 200 with the post's
     * current status.
     */
    private class UnHideUserPostResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            layoutPostDetailsParent.setVisibility(View.VISIBLE);
            layout_206.setVisibility(View.GONE);
            setStatus(200, post.getStatus(), "");
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.unblock_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blocks or unblocks the post's author, choosing the endpoint and listener by isToBlock. Both
     * requests send the author uuid and the POST_DETAIL source page ordinal.
     */
    private void hideUnHideUser(boolean isToBlock) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", post.getUser().getUuid());
            jsonObject.put("sourcePage", ApplicationConstants.SourcePage.POST_DETAIL.ordinal());

            String url;

            if (isToBlock) {
                url = "https://www.clinicnet.example/api/v2/block-user";
            } else {
                url = "https://www.clinicnet.example/api/v2/unblock-user";
            }

            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.postDataJson(getApplicationContext(), url,
                        new StringEntity(jsonObject.toString()),
                        "application/json", isToBlock ? new HideUserPostResponseListener() : new UnHideUserPostResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to get the post details via post ID
     */
    private void getPostFromServer() {
        // Shows the progress overlay and fetches the post by postID. PostsDataResponseListener
        // hides the overlay in its onSuccess.
        try {
            layoutProgress.setVisibility(View.VISIBLE);
            String url = "https://www.clinicboard.example/api/v2/posts/:uuid".replace(":uuid", postID);
            Networking networking = VallaNex.getNetworkObj();
            if (networking == null) {
                return;
            }

            networking.getData(url, null, new PostsDataResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the infocenter's consent text. The dialog cannot be cancelled, so the user must press
     * a button. Each button is added only if its text is not empty and posts its action, Accepted,
     * Closed or Declined, through callUserResponseApi, whose listener decides again. from is the
     * infocenter uuid and only labels the analytics action.
     */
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

    /**
     * Sends a consent action for the post's infocenter. When no post or no infocenter is known
     * yet, there is nothing to consent to, so the post is fetched directly and consentAction is
     * not sent.
     */
    public void callUserResponseApi(String consentAction) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", consentAction);
            if (post == null || post.getInfocenter() == null) {
                getPostFromServer();
            } else {
                String url = "https://www.clinicboard.example/api/v2/infocenters/:uuid/consent-action"
                        .replace(":uuid", post.getInfocenter().getUrlUuid());
                Networking networking = VallaNex.getNetworkObj();
                if (networking == null) {
                    return;
                }

                networking.postDataJson(this, url, new StringEntity(body.toString()),
                        "application/json", new ConsentUserResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the detail views from a loaded post; null does nothing. Sections are set in order and
     * each one guards its own missing data, but a post type name with no
     * ApplicationConstants.PostType constant makes populatePostType throw, and the calls after it
     * are skipped.
     */
    public void populateData(TPostDetail postDetail) {
        if (postDetail != null) {
            // The keyboard listener opens the suggestion panel whenever the keyboard appears and
            // runs the keyboard-hide path when it closes. The clap button is hidden while the
            // keyboard is open.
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
            // A followed author shows the following label. Otherwise the follow button shows,
            // except on the user's own post.
            if (postDetail.getUser() != null && postDetail.getUser().isFollowed()) {
                layoutFollowing.setVisibility(View.VISIBLE);
                buttonHeaderAuthorFollow.setVisibility(View.GONE);
            } else {
                layoutFollowing.setVisibility(View.GONE);
                buttonHeaderAuthorFollow.setVisibility(View.VISIBLE);
                // This hides Follow on the author's own post.
                if (VallaNex.getLocalUser() != null && postDetail.getUser() != null)
                    buttonHeaderAuthorFollow.setVisibility((postDetail.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) ? View.GONE : View.VISIBLE);
            }
            imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
            if (postDetail.getUser() != null && postDetail.getUser().getAuthorName() != null && !postDetail.getUser().getAuthorName().isEmpty())
                textViewAuthorName.setText(postDetail.getUser().getAuthorName());
            // Only the modification date is shown in the header; a null or unparsable date leaves
            // the text as it was.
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

            // dynamicSettings is a JSON string, and optString gives "" for a missing key, so a
            // missing field shows an empty value under its label. The question line appears only
            // when it is not empty.
            if (postDetail.getDynamicSettings() != null) {
                try {
                    JSONObject dynamicSettingsJSON = new JSONObject(postDetail.getDynamicSettings());
                    textViewFoundationLiquid.setText(dynamicSettingsJSON.optString("foundationLiquid"));
                    textViewCancerType.setText(dynamicSettingsJSON.optString("cancerType"));
                    textViewGeneHemeType.setText(dynamicSettingsJSON.optString("genomicFinding"));
                    textViewTumorLocation.setText(dynamicSettingsJSON.optString("tumorLocation"));
                    layoutRocheDetails.setVisibility(View.VISIBLE);
                    if (dynamicSettingsJSON.optString("postQuestion") != null && !dynamicSettingsJSON.optString("postQuestion").isEmpty()) {
                        textViewQuestionRoche.setText(dynamicSettingsJSON.optString("postQuestion"));
                        textViewQuestionRoche.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A full body is wrapped by changedHeaderHtml and loaded with an empty base URL.
            // Otherwise the short text fills both the TextView and the WebView, and the WebView is
            // hidden when the short text is empty too.
            if (postDetail.getBodyText() != null && !postDetail.getBodyText().isEmpty()) {
                final String mimeType = "text/html";
                final String encoding = "UTF-8";
                String html = changedHeaderHtml(postDetail.getBodyText());
                webViewDescription.loadDataWithBaseURL("", html, mimeType, encoding, null);
            } else {
                textViewDescription.setText(postDetail.getShortBodyText());
                webViewDescription.loadDataWithBaseURL(null, postDetail.getShortBodyText(), "text/html", "utf-8", null);
                if (postDetail.getShortBodyText() == null || postDetail.getShortBodyText().isEmpty()) {
                    webViewDescription.setVisibility(View.GONE);
                }
            }
            // Show stats or not
            if (postDetail.getVoteCount() <= 0 && postDetail.getAnswerCount() <= 0 && postDetail.getReachCount() <= 0)
                layoutFooterCountData.setVisibility(View.GONE);
            // Comment count
            if (postDetail.getAnswerCount() > 0) {
                // Exactly one comment reads "1 Comment"; other counts go through
                // Utility.coolFormat with the plural word.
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
            // As in the checks above, a post without a user is skipped here.
            if (postDetail.getUser() != null && postDetail.getUser().getThumbnailUrl() != null && !postDetail.getUser().getThumbnailUrl().isEmpty() &&
                    VallaNex.getPicasso() != null) {
                try {
                    // indian_flag_overlay is checked after get7ycFlag, so when both are on, the
                    // later overlay replaces the earlier one.
                    if (VallaNex.get7ycFlag()) {
                        imageViewAuthorPicture.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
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
                // layoutChipsInRows reads layoutTaList.getWidth(), which is 0 before layout has
                // run; running 100 ms later gives layout time to measure the row first.
                populateTA(postDetail, false);
            }, 100);
            populatePostType(postDetail);

            if (VallaNex.getLocalUser() != null && postDetail.getUser() != null &&
                    postDetail.getUser().getUuid() != null && !postDetail.getUser().getUuid().isEmpty()) {
                // The insight and status row is shown only to the post's author.
                layoutAutherPostInsightStatus.setVisibility(postDetail.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid()) ? View.VISIBLE : View.GONE);
            }

            // The inline suggestion row gets true and the panel list in showSuggestions gets
            // false; both report taps to onSuggestionClick.
            CommentSuggestionAdapter adapter = new CommentSuggestionAdapter(
                    PostDetailActivity.this, this,
                    postDetail.getChips(), true
            );
            rvSuggestions.setAdapter(adapter);

            populatePoll();

            // This updates the menu only if it exists; onCreateOptionsMenu applies the favourite
            // state again after the menu is rebuilt.
            markFavourite(postDetail.isFavourite());

            // The post-details shimmer stops here, after every section above is filled.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_details_shimmer, PostDetailActivity.this);
            if (postDetail.getMultimedia() != null && postDetail.getMultimedia().size() > 0) {
                multimediaRecyclerView.setVisibility(View.VISIBLE);
                setMutimediaPost(postDetail);
            } else {
                multimediaRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the carousel items in the horizontal list. populateSlider gives every other item
     * to the attachment pager, so each item appears in only one place.
     */
    private void setMutimediaPost(TPostDetail postDetail) {
        multiMediaList.clear();
        for (int i = 0; i < postDetail.getMultimedia().size(); i++) {
            String type = postDetail.getMultimedia().get(i).getType();
            if (type != null && type.equals("carousel")) {
                multiMediaList.add(postDetail.getMultimedia().get(i));
            }

        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        multimediaRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        multimediaRecyclerView.setLayoutManager(layoutManager);
        multiMediaViewPagerAdapter = new MultiMediaViewPagerAdapter(this, multiMediaList, multiMediaItemClick);
        multimediaRecyclerView.setAdapter(multiMediaViewPagerAdapter);
    }

    /**
     * Queues one reading record on VallaNex.pendingReadDurations: the post and local user uuids,
     * the current time in the shared date format, the section and its percentage, and counter * 5
     * seconds. A null post or local user throws inside the try, and nothing is queued.
     */
    private void saveObject(int readPercentage, String sectionTypeName) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        JSONObject json = new JSONObject();
        try {
            json.put("postUuid", post.getUuid());
            json.put("userUuid", VallaNex.getLocalUser().getUuid());
            json.put("date", simpleDateFormat.format(new Date()));
            json.put("sectionReadPercentage", readPercentage);
            json.put("sectionType", sectionTypeName);
            json.put("timeInSeconds", counter * 5);
            Log.d("populateData", "saveObject: " + json.toString());
            VallaNex.pendingReadDurations.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the detail view with the 206 layout. Blocked status shows errorMsg as the title and
     * an undo button that unblocks the author. Any other status shows the generic title, errorMsg
     * as the description and a home button. Either button first cancels the pending runnable206.
     */
    public void populateStatus206(String postStatus, String errorMsg) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("ClinicBoard");
        }
        layoutPostDetailsParent.setVisibility(View.GONE);
        layout_206.setVisibility(View.VISIBLE);
        AppCompatButton button = findViewById(R.id.button_go_to_home);
        // The post status is compared ignoring case against the blocked representation. Any other
        // value, including "", shows the generic not-available text and a home button.
        if (postStatus.equalsIgnoreCase(ApplicationConstants.Status.blocked.getRepresentation())) {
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

        // The listener captures postStatus, so a later call with another status installs a new
        // listener that replaces this one.
        button.setOnClickListener(v -> {
            if (handler != null) {
                handler.removeCallbacks(runnable206);
            }
            if (postStatus.equalsIgnoreCase(ApplicationConstants.Status.blocked.getRepresentation())) {
                hideUnHideUser(false);
            } else {
                // Going home clears the activities above MainTabActivity and finishes this task's
                // activities, as back does from a task root.
                Intent intent = new Intent(getApplication(), MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishAffinity();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Post Detail Button Go To Home").setLabel(VallaNex.getUserName()).build());
            }
        });
    }

    /**
     * Maps the post's status string onto the author status row. A 206 first shows the 206 layout
     * in its generic mode and then still runs the switch, so a 206 whose status is "blocked" ends
     * in blocked mode, with the second populateStatus206 call replacing the text and the button.
     * Unknown strings, including "", take the default branch and hide the status widgets.
     */
    public void setStatus(int apiStatus, String statusString, String errorMsg) {
        String status = "";
        String statusDescription = "";
        // checking if 206 condition appears or not
        if (apiStatus == 206) {
            populateStatus206("", errorMsg);
        }
        int statusCode = -1;
        // A switch on a String throws on null, so callers pass "" or check for null first, as
        // PostsDataResponseListener does.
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
            // Re-approval uses the same pending label and colour as pending approval but, unlike
            // it, keeps insights and voters visible.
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
            // Declined keeps the label's space (INVISIBLE) but leaves status empty, so only the
            // description text changes.
            case 3:
                textViewStatus.setVisibility(View.INVISIBLE);
                imageViewStatus.setVisibility(View.INVISIBLE);
                statusDescription = getString(R.string.status_declined_author);
                imageViewInsights.setVisibility(View.VISIBLE);
                layoutStatusDescription.setVisibility(View.GONE);
                layoutViewersThumbnails.setVisibility(View.VISIBLE);
                votersContainer.setVisibility(View.VISIBLE);
                break;
            case 4:
                populateStatus206(ApplicationConstants.Status.blocked.getRepresentation(), getString(R.string.status_206_message));
                break;
            default:
                textViewStatus.setVisibility(View.GONE);
                imageViewStatus.setVisibility(View.GONE);
                imageViewInsights.setVisibility(View.GONE);
                layoutStatusDescription.setVisibility(View.GONE);

        }
        textViewStatus.setText(status);
        textView_status_short_desc.setText(statusDescription);
    }

    /**
     * Sets the type icon. valueOf throws for a name with no matching constant, and a type with no
     * case keeps the current icon.
     */
    private void populatePostType(TPostDetail post) {
        switch (ApplicationConstants.PostType.valueOf(post.getTypeName())) {
            case question:
                imageViewPostType.setImageResource(R.drawable.icon_patient_case_new_theme);
                imageViewPostType.setImageResource(R.drawable.icon_patient_case_new_theme);
                break;
            case article:
                imageViewPostType.setImageResource(R.drawable.icon_article_new_theme);
                break;
            case news:
                imageViewPostType.setImageResource(R.drawable.icon_news_new_theme);
                break;
            case caseStudy:
                imageViewPostType.setImageResource(R.drawable.icon_awards_new_theme);
                break;
            case guideline:
                imageViewPostType.setImageResource(R.drawable.icon_guidelines_new_theme);
                break;
            case poll:
                imageViewPostType.setImageResource(R.drawable.icon_poll_new_theme);
                break;
        }
    }

    /**
     * Builds the infocenter block under the post: banner with name and logo, product and
     * related-video sliders, events, contact card, then the ordered custom widgets and the
     * recommended-posts title. It reads infocenterDetail and post, and InfocenterSetting decides
     * which widgets are enabled and how their titles look.
     */
    private void populateInfocenter() {

        if (infocenterDetail != null) {
            final InfocenterSetting setting = new InfocenterSetting(infocenterDetail.getSettings());
            findViewById(R.id.layout_infocenter).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout layoutBanner = (LinearLayout) findViewById(R.id.layout_banner1);


            TextView textViewTitle = ((TextView) findViewById(R.id.textView_banner_title));
            if (textViewTitle != null && infocenterDetail.getName() != null) {
                textViewTitle.setText(infocenterDetail.getName());
            }
            ImageView imageView = (ImageView) findViewById(R.id.imageView_banner1);
            AppCompatButton buttonGoToInfocenter = (AppCompatButton) findViewById(R.id.button_go_to_infocenter);
            if (buttonGoToInfocenter != null) {
                buttonGoToInfocenter.setOnClickListener(v -> {

                    // When an infocenter screen already exists, this screen finishes instead of
                    // opening another one.
                    if (InfocenterDetailActivity.isInstanceCreated()) {
                        finish();
                    } else {
                        //Go to the Infocenter
                        if (infocenterDetail != null) {
                            Intent i = new Intent(v.getContext(), InfocenterDetailActivity.class);
                            i.putExtra("uuid", infocenterDetail.getUrlUuid());
                            v.getContext().startActivity(i);
                        }
                    }
                });
                // GA Code
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Detail Go To Article List Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                    .build());
            }
            if (infocenterDetail.getLogoUrl() != null && !infocenterDetail.getLogoUrl().isEmpty()) {
                if (VallaNex.getPicasso() != null) {
                    VallaNex.getPicasso().load(infocenterDetail.getLogoUrl()).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                    layoutBanner.setVisibility(View.VISIBLE);
                }

            } else {
                layoutBanner.setVisibility(View.GONE);
            }
            // Downloads are grouped by type; only the product and sidebar-video groups feed the
            // sliders below, and a type with no case is ignored.
            if (infocenterDetail.getDownloads() != null) {
                //We may need to separate lists:
                ArrayList<TInfocenterDL> bodyVideosList = new ArrayList<>();
                ArrayList<TInfocenterDL> bodyPptList = new ArrayList<>();
                ArrayList<TInfocenterDL> sldProductsList = new ArrayList<>();
                ArrayList<TInfocenterDL> sideBarVideosList = new ArrayList<>();
                ArrayList<TInfocenterDL> linkList = new ArrayList<>();

                //Distribute the DLs based on types:
                for (TInfocenterDL infocenterDL : infocenterDetail.getDownloads()) {
                    switch (infocenterDL.getType()) {
                        case "body_video":
                            bodyVideosList.add(infocenterDL);
                            break;
                        case "body_ppt":
                            bodyPptList.add(infocenterDL);
                            break;
                        case "sidebar_product":
                            sldProductsList.add(infocenterDL);
                            break;
                        case "sidebar_video":
                            sideBarVideosList.add(infocenterDL);
                            break;
                    }
                }

                //Populate with the content
                LinearLayout layoutProductsContainer = findViewById(R.id.layout_products);

                // The products slider needs at least one product and the products widget enabled,
                // and it replaces any earlier views in its container.
                if (!sldProductsList.isEmpty() && setting.isWidgetAvailable("widgets", "products")) {
                    View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_slider, null);
                    InfocenterSliderHolder holder = new InfocenterSliderHolder(this,view);
                    holder.populateData(infocenterDetail.getUrlUuid(),sldProductsList, getString(R.string.products_gallery),"products");


                    layoutProductsContainer.removeAllViews();
                    layoutProductsContainer.addView(view, params);
                    layoutProductsContainer.setVisibility(View.VISIBLE);

                    if (setting.isSliderTitleGone("widgets", "products")) {
                        holder.setTitleVisibility(View.GONE);
                    }
                    if (!setting.getSliderTitle("widgets", "products").isEmpty()){
                        holder.setTitle(setting.getSliderTitle("widgets","products"));
                    }
                    holder.setSliderTitleVisibility(View.GONE);
                    holder.addDescription(setting.getProductDescription());
                } else {
                    layoutProductsContainer.setVisibility(View.GONE);
                }

                LinearLayout layoutRelatedVideos = findViewById(R.id.layout_related_videos);

                // Sidebar videos fill the related-videos slider under the linksCarousel widget
                // settings.
                if (!sideBarVideosList.isEmpty() && setting.isWidgetAvailable("widgets","linksCarousel")) {

                    View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_slider, null);
                    InfocenterSliderHolder holder = new InfocenterSliderHolder(this,view);
                    holder.populateData(infocenterDetail.getUrlUuid(),sideBarVideosList, getString(R.string.related_videos),
                        "linksCarousel");
                    layoutRelatedVideos.removeAllViews();
                    layoutRelatedVideos.addView(view, params);
                    layoutRelatedVideos.setVisibility(View.VISIBLE);
                    if (setting.isSliderTitleGone("widgets","linksCarousel")){
                        holder.setTitleVisibility(View.GONE);
                    }
                    if (!setting.getSliderTitle("widgets","linksCarousel").isEmpty()){
                        holder.setTitle(setting.getSliderTitle("widgets","linksCarousel"));
                    }
                } else {
                    layoutRelatedVideos.setVisibility(View.GONE);
                }

                //Now populating events
                CardView cardViewEvents = findViewById(R.id.cardView_events);
                // Each event gets its own card in the events container, and the card is hidden
                // when there are no events or the widget is disabled. The event title's visibility
                // follows the linksCarousel title setting.
                if (infocenterDetail.getEvents() != null && !infocenterDetail.getEvents().isEmpty()
                        && setting.isWidgetAvailable("widgets","events")) {

                    cardViewEvents.setVisibility(View.VISIBLE);
                    LinearLayout layoutEvents = findViewById(R.id.layout_events_container);
                    layoutEvents.removeAllViews();

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 10);

                    //Iterate evens and populate
                    for (TInfocenterEvent event : infocenterDetail.getEvents()) {
                        View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_event, null);
                        InfoCenterEventHolder infoCenterEventHolder = new InfoCenterEventHolder(view);
                        infoCenterEventHolder.populateData(event);

                        layoutEvents.addView(view, params1);
                    }

                    cardViewEvents.setVisibility(View.VISIBLE);
                    TextView textViewEventTitle = (TextView) findViewById(R.id.textView_event_title);
                    if (textViewEventTitle != null) {

                        if (setting.isSliderTitleGone("widgets","linksCarousel")){
                            textViewEventTitle.setVisibility(View.GONE);
                        }
                        if (!setting.getEventTitle().isEmpty()) {
                            textViewEventTitle.setText(setting.getEventTitle());
                        }
                    }
                } else {
                    cardViewEvents.setVisibility(View.GONE);
                }

                // Show contact details and populate it
                LinearLayout layoutInfocenterEditContainer = (LinearLayout) findViewById(R.id.layout_contact);
                // The contact card is always built and is then hidden when the setting says so.
                View view = LayoutInflater.from(this).inflate(R.layout.card_infocenter_contact, null);
                InfoCenterContactHolder infoCenterContactHolder = new InfoCenterContactHolder(view);
                infoCenterContactHolder.populateData(infocenterDetail,post.getUuid(),"contactBox");
                layoutInfocenterEditContainer.removeAllViews();
                layoutInfocenterEditContainer.addView(view, params);
                if (setting.isContactGone()){
                    layoutInfocenterEditContainer.setVisibility(View.GONE);
                }

                // CUSTOM LAYOUT
                LinearLayout layoutSpecialContainer = (LinearLayout) findViewById(R.id.layout_special_content);
                layoutSpecialContainer.removeAllViewsInLayout();

                // Flattens the widget settings into one list of JSON objects that each have a key
                // and an order. Ordinary keys become one TBaseWidget each, while
                // "dynamicLinkWidgets" and keys starting with "customWidgets" are expanded into
                // one entry per contentList item, keyed "contentList". An item without its own
                // order takes the widget's order, or 0 when the widget has none.
                JSONArray jsonArray = new JSONArray();
                Iterator<String> objectKeys = setting.jsonObjectWidget.keys();

                while (objectKeys.hasNext()) {
                    String key = objectKeys.next();
                    try {
                        if (!key.equalsIgnoreCase("dynamicLinkWidgets") && !key.startsWith("customWidgets")) {
                            TBaseWidget widget = new Gson().fromJson(new JsonParser().parse(
                                setting.jsonObjectWidget.get(key).toString()), TBaseWidget.class);
                            widget.setKey(key);

                            jsonArray.put(new JSONObject(new Gson().toJson(widget)));
                        }else {
                            if (new JSONObject(setting.jsonObjectWidget.get(key).toString()).has("contentList")){
                                JSONObject jsonObject = new JSONObject(setting.jsonObjectWidget.get(key).toString());
                                JSONArray jsonArrayContentLists = jsonObject.getJSONArray("contentList");
                                for (int i=0;i<jsonArrayContentLists.length();i++){
                                    JSONObject jsonObjectContent = jsonArrayContentLists.getJSONObject(i);
                                    if (key.startsWith("customWidgets")){
                                            SpecialContent specialContent = new Gson().fromJson(new JsonParser().parse(jsonObjectContent.toString()), SpecialContent.class);
                                            specialContent.setKey("contentList");
                                            if (!jsonObjectContent.has("order")) {
                                                if (new JSONObject(setting.jsonObjectWidget.get(key).toString()).has("order")) {
                                                    specialContent.setOrder(new JSONObject(setting.jsonObjectWidget.get(key).toString()).optInt("order"));
                                                } else {
                                                    specialContent.setOrder(0);
                                                }
                                            }
                                            jsonArray.put(new JSONObject(new Gson().toJson(specialContent)));

                                    }else  {
                                        TDynamicContentList tDynamicContentList= new Gson().fromJson(new JsonParser().parse(jsonObjectContent.toString()), TDynamicContentList.class);
                                        tDynamicContentList.setKey("contentList");

                                        if (!jsonObjectContent.has("order")) {
                                            if (new JSONObject(setting.jsonObjectWidget.get(key).toString()).has("order")) {
                                                tDynamicContentList.setOrder(new JSONObject(setting.jsonObjectWidget.get(key).toString()).optInt("order"));

                                            } else {
                                                tDynamicContentList.setOrder(0);
                                            }
                                        }
                                        jsonArray.put(new JSONObject(new Gson().toJson(tDynamicContentList)));

                                    }

                                }

                            }
                        }
                    } catch (JSONException e) {
                            e.printStackTrace();
                       }

                    }

                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        list.add(jsonArray.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sorts by the numeric "order" value, lowest first, so orders 3, 1 and 2 are drawn
                // as 1, 2, 3. A pair where either order cannot be read is treated as equal.
                Collections.sort(list, (JSONObject object1, JSONObject object2) -> {
                    try {
                        return Integer.parseInt(object1.getString("order")) < Integer.parseInt(object2.getString("order"))?-1:1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                // Draws the sorted entries: dynamic link widgets whose lists are meant for post
                // pages, special content cards unless hidden, and the links list when there are
                // links. Other widget keys are not drawn here.
                for (JSONObject widget: list){
                    try {
                        if (widget.getString("key").equalsIgnoreCase("dynamicLinkWidgets")) {
                            TDynamicCustomWidget tCustomWidget = new Gson().fromJson(new JsonParser().parse(widget.toString()), TDynamicCustomWidget.class);
                            if (tCustomWidget.getContentLists().size() > 0) {
                                for (TDynamicContentList tDynamicContentList1 : tCustomWidget.getContentLists()) {
                                    if (tDynamicContentList1.getShow()) {
                                        // A list is drawn only when it is marked to show and its
                                        // showOnPage is "both" or "post", ignoring case.
                                        if(tDynamicContentList1.getShowOnPage().equalsIgnoreCase("both") || tDynamicContentList1.getShowOnPage().equalsIgnoreCase("post")) {
                                            View view1 = LayoutInflater.from(this).inflate(R.layout.card_infocenter_dynamic_widget, null);
                                            InfoCenterContentListHolder infoCenterContentListHolder = new InfoCenterContentListHolder(view1);
                                            infoCenterContentListHolder.infocenterUUID = infocenterDetail.getUrlUuid();
                                            infoCenterContentListHolder.postUUID = postID;
                                            infoCenterContentListHolder.populateData(tDynamicContentList1,"dynamicLinkWidgets");
                                            layoutSpecialContainer.addView(view1, params);
                                            layoutSpecialContainer.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                            }
                        } else {
                            if (widget.getString("key").equalsIgnoreCase("contentList")) {
                                SpecialContent specialContent = new Gson().fromJson(new JsonParser().parse(widget.toString()), SpecialContent.class);
                                if (!specialContent.getHideWidget()) {
                                    params.setMargins(0, 0, 0, 0);

                                    View view1 = LayoutInflater.from(this).inflate(R.layout.card_infocenter_special_content, null);
                                    InfocenterSpecialContentHolder infocenterSpecialContentHolder = new InfocenterSpecialContentHolder(view1);
                                    infocenterSpecialContentHolder.setmInfocenterDetail(infocenterDetail);
                                    infocenterSpecialContentHolder.populateData(specialContent, infocenterDetail.getUrlUuid(),"contentList",0);
                                    layoutSpecialContainer.addView(view1, params);
                                }

                            }else {
                                TBaseWidget tBaseWidget = new Gson().fromJson(new JsonParser().parse(widget.toString()), TBaseWidget.class);
                                if (tBaseWidget != null && (tBaseWidget.isHide() == null || !tBaseWidget.isHide())) {
                                    if ("linksList".equals(tBaseWidget.getKey())) {
                                        if (!linkList.isEmpty()) {
                                            View customWidget = LayoutInflater.from(this).inflate(R.layout.card_custom_widget, null);
                                            LinearLayout layoutCustomWidgetContainer = (LinearLayout) customWidget.findViewById(R.id.layout_widget_container);
                                            TextView textViewTitleSpecialWidget = (TextView) customWidget.findViewById(R.id.textView_widget_title);
                                            for (TInfocenterDL infocenterDL : linkList) {
                                                View view2 = LayoutInflater.from(this).inflate(R.layout.card_infocenter_link_list, null);
                                                InfoCenterLinkListHolder infoCenterLinkListHolder = new InfoCenterLinkListHolder(view2);
                                                infoCenterLinkListHolder.infocenterUUID = infocenterDetail.getUrlUuid();
                                                infoCenterLinkListHolder.populateData(infocenterDL,"linksList");
                                                layoutCustomWidgetContainer.addView(view2, params);

                                            }

                                            if (setting.isSliderTitleGone("widgets","linksList")){
                                                textViewTitleSpecialWidget.setVisibility(View.GONE);;
                                            }
                                            if (!setting.getSliderTitle("widgets","linksList").isEmpty()){
                                                textViewTitleSpecialWidget.setText(setting.getSliderTitle("widgets","linksList"));
                                            }
                                            layoutSpecialContainer.addView(customWidget,params);
                                            layoutSpecialContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Show the recommended posts. Hide the pop-posts
                if (post.getInfocenter() != null && !post.getInfocenter().getUrlUuid().isEmpty()
                        && setting.isWidgetAvailable("widgets","recommendedPosts")) {
                    findViewById(R.id.imageView_popular).setVisibility(View.GONE);
                    textViewRecommended.setVisibility(View.VISIBLE);
                    if (!setting.getRecommededTitle().isEmpty()){
                        textViewRecommended.setText(setting.getRecommededTitle());
                    }else {
                        textViewRecommended.setText(getResources().getString(R.string.recommended_read_for_you));
                    }
                } else {
                    textViewRecommended.setVisibility(View.GONE);
                    findViewById(R.id.imageView_popular).setVisibility(View.VISIBLE);
                }
            }
        }
    }




    /**
     * Builds the TA chip text. Collapsed (popUp false) it keeps two names and adds a count, so A,
     * B, C, D, E becomes "A,B,+ 3 more"; expanded it lists every name. Names map to uuids so that
     * chips can open their pages.
     */
    private void populateTA(TPostCard cardPost, boolean popUp) {
        //Populate TAs
        StringBuilder taList = new StringBuilder();
        HashMap<String, String> taMap = new HashMap<>();
        if (cardPost.getTherapeutics() != null) {
            int counter = 0;
            for (TBase base : cardPost.getTherapeutics()) {
                if (!popUp) {
                    counter++;
                    if (counter > 2) {
                        // At the third name, size - (counter - 1) is the number not shown: with 5
                        // names that is 5 - 2 = 3.
                        taList.append(",+ ").append(cardPost.getTherapeutics().size() - (counter - 1)).append(" more");
                        break;
                    }
                }
                taList.append(taList.length() == 0 ? base.getName() : "," + base.getName());
                taMap.put(base.getName(), base.getUuid());
            }
        }
        if (taList.length() > 0) {
            populateSelectedTA(taList.toString(), taMap);
        }
    }

    /**
     * Turns the comma-separated text into chips. A chip's tag is its uuid from taMap; the "+ N
     * more" chip has none, so tapping it expands the list with populateTA(post, true), while a
     * named chip asks whether its TA page is active. Any exception shows an error toast.
     */
    private void populateSelectedTA(String taList, HashMap<String, String> taMap) {
        try {
            if (taList != null && !taList.isEmpty()) {
                String[] taArray = taList.split(",");
                if (taArray.length > 0) {
                    TextView textViewTa[] = new TextView[taArray.length];
                    for (int i = 0; i < textViewTa.length; i++) {
                        textViewTa[i] = new TextView(layoutTaList.getContext());
                        if (taMap != null && taMap.size() > 0)
                            textViewTa[i].setTag(taMap.get(taArray[i]));
                        textViewTa[i].setTextSize(12);
                        textViewTa[i].setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                        textViewTa[i].setText(taArray[i]);
                        textViewTa[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
                        textViewTa[i].setBackgroundResource(R.drawable.ta_background);
                        textViewTa[i].setPadding(10,11,10,12);
                        textViewTa[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getTag() != null) {
                                    String name = ((TextView) view).getText().toString();
                                    getSpecialityActive(view.getTag().toString(),name);
                                } else if (((TextView) view).getText().toString().contains(" more")) {
                                    populateTA(post, true);
                                }
                                // GA code for TA text clicked
                                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Android-Navigation")
                                        .setAction("Post Detail TA Text Clicked")
                                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                        .build());
                            }
                        });
                    }
                    layoutChipsInRows(layoutTaList, textViewTa, layoutTaList.getContext());
                }
            }
        } catch (Exception e){
            Toast.makeText(layoutTaList.getContext(),"Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Asks whether the TA's page is active; ActiveSpecialityListner opens that page on 200 or a
     * filtered post list on 404.
     */
    private void getSpecialityActive(String taUUID, String name){
        try {
            RequestParams requestParams = new RequestParams();
            String URL = "https://www.clinicnet.example/api/v2/speciality-pages/:uuid/active";

            URL = URL.replace(":uuid", taUUID);
            Networking network = VallaNex.getNetworkObj();
            if (network != null) {
                network.getData(URL, null, new ActiveSpecialityListner(taUUID, name));
            }
        }catch (Exception e){

        }
    }

    // Lays the views out in rows, starting a new row once the available width is used up.
    private void layoutChipsInRows(LinearLayout layoutElements, final View[] textViews, final Context cntx) {
        // Chips are measured without constraints and wrapped with a 10 px right margin. With a 500
        // px container and chips 200, 200 and 150 wide, the running total reaches 550 at the third
        // chip, so the first row holds two chips and the third starts a new row with a 10 px top
        // margin. A container width of 0 puts every chip on a row of its own.
        layoutElements.removeAllViewsInLayout();
        layoutElements.invalidate();
        int layoutElementsWidth = layoutElements.getWidth();
        int totalTextViewWidth = 0;

        LinearLayout llHorizontal = new LinearLayout(cntx);
        llHorizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llHorizontal.setGravity(Gravity.START);
        llHorizontal.setOrientation(LinearLayout.HORIZONTAL);

        for (View textView : textViews) {
            LinearLayout.LayoutParams layoutParams;
            LinearLayout llHorizontalChild = new LinearLayout(cntx);
            llHorizontalChild.setOrientation(LinearLayout.HORIZONTAL);
            llHorizontalChild.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            llHorizontalChild.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.measure(0, 0);

            layoutParams = new LinearLayout.LayoutParams(textView.getMeasuredWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            layoutParams.setMargins(0, 0, 10, 0);
            llHorizontalChild.addView(textView, layoutParams);
            llHorizontalChild.measure(0, 0);

            totalTextViewWidth += llHorizontalChild.getMeasuredWidth();

            if (totalTextViewWidth >= layoutElementsWidth) {
                layoutElements.addView(llHorizontal);

                llHorizontal = new LinearLayout(cntx);
                llHorizontal.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                llHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                llHorizontal.setGravity(Gravity.START);
                layoutParams = new LinearLayout.LayoutParams(llHorizontalChild.getMeasuredWidth(), llHorizontalChild.getMeasuredHeight());
                ((LinearLayout.LayoutParams) llHorizontal.getLayoutParams()).setMargins(0, 10, 0, 0);
                llHorizontal.addView(llHorizontalChild, layoutParams);
                totalTextViewWidth = llHorizontalChild.getMeasuredWidth();
            } else {
                llHorizontal.addView(llHorizontalChild);
            }
        }
        layoutElements.addView(llHorizontal);
        layoutElements.invalidate();
    }


    /**
     * Shows the post's polls, and shows the CTA card instead when there are none. A poll post with
     * one poll gets a PollFragment carrying that poll; with more than one it gets
     * PollFragment.newInstance plus the all-polls button, which opens PollActivity for a result.
     * Other post types follow the same two cases. An empty poll list only hides the CTA.
     */
    public void populatePoll() {

        if (null == post.getPollDetail() || null == post.getPollDetail().getPolls()) {
            layoutCta.setVisibility(View.VISIBLE);
            layoutPoll.setVisibility(View.GONE);
            buttonAllPolls.setVisibility(View.GONE);
            return;
        }
        else{
            layoutCta.setVisibility(View.GONE);
        }

        if (post.getTypeName().equalsIgnoreCase(ApplicationConstants.PostType.poll.toString())) {


            if (null != post.getPollDetail().getPolls() && post.getPollDetail().getPolls().size() == 1) {
                layoutPoll.removeAllViews();
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                final Fragment pollFragment = new PollFragment();
                final Bundle args = new Bundle();
                args.putSerializable("poll", post.getPollDetail().getPolls().get(0));
                pollFragment.setArguments(args);
                // replace() swaps out a poll fragment added earlier, so one fragment holds the tag.
                // layoutPoll.removeAllViews() runs first to clear the container's old views.
                fragmentTransaction.replace(R.id.layout_poll_container, pollFragment, "myFragmentTag");
                fragmentTransaction.commit();
                layoutPoll.setVisibility(View.VISIBLE);
                buttonAllPolls.setVisibility(View.GONE);
            } else if (null != post.getPollDetail().getPolls() && post.getPollDetail().getPolls().size() > 1) {
                layoutPoll.removeAllViews();

                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.layout_poll_container, PollFragment.newInstance(0, post.getPollDetail().getPollDisabled(), ""), "myFragmentTag");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buttonAllPolls.setOnClickListener(v -> {
                    Intent intent = new Intent(v.getContext(), PollActivity.class);
                    intent.putExtra("pollList", (Serializable) post.getPollDetail().getPolls());
                    intent.putExtra("uuid", post.getUuid());
                    intent.putExtra("title", post.getTitle());
                    startActivityForResult(intent, REQUEST_LOAD_POLL);
                });
                layoutPoll.setVisibility(View.VISIBLE);
                buttonAllPolls.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != post.getPollDetail() && null != post.getPollDetail().getPolls()) {
                if (post.getPollDetail().getPolls().size() == 1) {

                    layoutPoll.removeAllViews();

                    final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    final Fragment pollFragment = PollFragment.newInstance(0, post.getPollDetail().getPollDisabled(), "");
                    final Bundle args = new Bundle();
                    args.putSerializable("poll", post.getPollDetail().getPolls().get(0));
                    pollFragment.setArguments(args);
                    fragmentTransaction.replace(R.id.layout_poll_container, pollFragment, "myFragmentTag");
                    fragmentTransaction.commit();
                    layoutPoll.setVisibility(View.VISIBLE);
                    buttonAllPolls.setVisibility(View.GONE);
                } else if (post.getPollDetail().getPolls().size() > 1) {
                    layoutPoll.removeAllViews();

                    try {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.layout_poll_container, PollFragment.newInstance(0, post.getPollDetail().getPollDisabled(), ""), "myFragmentTag");
                        transaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    buttonAllPolls.setOnClickListener(v -> {
                        Intent intent = new Intent(v.getContext(), PollActivity.class);
                        intent.putExtra("pollList", (Serializable) post.getPollDetail().getPolls());
                        intent.putExtra("uuid", post.getUuid());
                        intent.putExtra("title", post.getTitle());
                        startActivityForResult(intent, REQUEST_LOAD_POLL);
                    });
                    layoutPoll.setVisibility(View.VISIBLE);
                    buttonAllPolls.setVisibility(View.VISIBLE);
                }
            } else {
                layoutPoll.setVisibility(View.GONE);
                buttonAllPolls.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the first 10 comments with mentions; latest adds the latest flag, giving
     * offset=0&limit=10&mentions=true&latest=true. CommentsDataResponseListener fills the list.
     */
    public void getCommentsFromServer(boolean latest) {
        try {
            String url = "https://www.medboard.example/api/v2/posts/:uuid/comments";
            url = url.replace(":uuid", post.getUuid());
            url += "?offset=0&limit=10&mentions=true";
            if (latest) {
                url += "&latest=true";
            }

            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.getData(url, null, new CommentsDataResponseListener());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shown comments with this page. When the post has more than 10 comments, the
     * view-more button shows how many remain: 11 uses the singular string with 1, and 14 the
     * plural with 4.
     */
    public void populateComments(final ArrayList<TComment> comments) {
        layoutComments.removeAllViews();
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < comments.size(); i++) {
            try {
                final TComment comment = comments.get(i);
                if (comment != null) {
                    addCommentInView(comment, false);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        layoutCommentContainer.setVisibility(View.VISIBLE);
        textviewCommentFilter.setVisibility(View.VISIBLE);
        if (post.getAnswerCount() > 10) {
            String str;
            if (post.getAnswerCount() - 10 == 1) {
                str = String.format(getString(R.string.view_more_comment), post.getAnswerCount() - 10);
            } else {
                str = String.format(getString(R.string.view_more_comments), post.getAnswerCount() - 10);
            }

            viewMoreButton.setText(str);
            viewMoreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one comment card: at the top for a comment just posted, at the end when listing. The
     * first card hides the "be the first to comment" label.
     */
    private void addCommentInView(final TComment comment, final boolean addToBeginning) {
        if (inflater == null) {
            inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        if (textViewCommentsLabel.getVisibility() == View.VISIBLE) {
            textViewCommentsLabel.setVisibility(View.GONE);
        }
        View convertView = inflater.inflate(R.layout.card_comment, null);
        new CommentCardHolder(convertView, this).populateData(comment, post);
        if (addToBeginning) {
            layoutComments.addView(convertView, 0);
        } else {
            layoutComments.addView(convertView);
        }
    }

    /**
     * Fetches up to 100 voters for the thumbnails.
     */
    public void getVotesFromServer() {
        try {
            String url = "https://www.medboard.example/api/v2/posts/:uuid/voters";
            url = url.replace(":uuid", post.getUuid());
            url += "?offset=0&limit=100";

            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.getData(url, null, new VotersResponseListener());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the thumbnails from a non-empty JSON array; empty responses and parse errors are only
     * logged.
     */
    class VotersResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte responseBody[]) {
            try {
                final String result = new String(responseBody);
                if (!result.isEmpty()) {
                    final JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        showViewersThumbnails(jsonArray);
                    }

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(final int statusCode, final byte[] errorResponse) {
            Log.e("getVotesFromServer: ", statusCode + "");
        }
    }

    /**
     * Shows up to five voter avatars and a count of the rest. The loop runs to
     * post.getVoteCount(), not to the array length, and an index past the end of the array throws
     * JSONException, which is caught for that index. The author's own vote is skipped, and each
     * avatar is inserted at index 0, so later voters appear to the left.
     */
    private void showViewersThumbnails(final JSONArray voterDetails) {
        layoutViewersThumbnails.removeAllViews();
        final int THUMBNAIL_SIDE_LENGTH = (int) layoutViewersThumbnails.getResources().getDimension(R.dimen.dp40);
        final int paddingBetweenImages = Utility.dpToPixel(8);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(THUMBNAIL_SIDE_LENGTH, THUMBNAIL_SIDE_LENGTH);
        LinearLayout.LayoutParams additionalUserLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, THUMBNAIL_SIDE_LENGTH);
        additionalUserLayoutParams.setMargins(0, 0, 10, 0);
        int numberOfViewers = 0;
        for (int i = 0; i < post.getVoteCount(); i++) {
            try {
                final TUser voter = new Gson().fromJson(voterDetails.getJSONObject(i).toString(), TUser.class);
                if (null != voter && false == post.getUser().getUuid().equals(voter.getUuid())) {
                    // Reaching five shown voters does not stop the loop by itself; the next
                    // eligible voter does.
                    if (numberOfViewers >= 5) {
                        break;
                    }
                    if (null != VallaNex.getPicasso()) {
                        final CircleImageView imageViewer = new CircleImageView(layoutViewersThumbnails.getContext());
                        imageViewer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layoutParams.setMargins(0, 0, 20, 0);
                        layoutViewersThumbnails.addView(imageViewer, 0, layoutParams);
                        imageViewer.setOnClickListener(v -> {
                            final Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                            intent.putExtra("uuid", voter.getUuid());
                            v.getContext().startActivity(intent);
                            Tracker tracker = VallaNex.tracker();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Post Detail Viewers Widget User Image Clicked")
                                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                    .build());
                        });

                        imageViewer.setImageResource(R.drawable.avatar_100x100);
                        if (voter.getThumbnailUrl() != null && voter.getThumbnailUrl().isEmpty() == false) {
                            try {
                                if (VallaNex.get7ycFlag()) {
                                    imageViewer.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                                }
                                if (VallaNex.indian_flag_overlay) {
                                    imageViewer.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                                }
                            } catch (Exception e) {

                            }

                            VallaNex.getPicasso().load(voter.getThumbnailUrl())
                                    .placeholder(R.drawable.avatar_100x100).into(imageViewer);
                        }
                    }
                    // Counted even when Picasso is missing and no image was added.
                    numberOfViewers++;
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        // The rest count is the vote count minus the avatars shown: 12 votes with 5 shown reads
        // "+7", and with none shown it is just the count. A label wider than a thumbnail uses
        // wrap-content width.
        if (post.getVoteCount() >= numberOfViewers) {
            if (post.getVoteCount() > numberOfViewers) {
                final TextView textViewOtherVoters = new TextView(getApplicationContext());
                textViewOtherVoters.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp10));
                textViewOtherVoters.setGravity(Gravity.CENTER);
                textViewOtherVoters.setTextColor(getResources().getColor(R.color.black));
                String additionUserCountText = numberOfViewers > 0 ? "+" : "";
                additionUserCountText = additionUserCountText +
                        Utility.coolFormat(post.getVoteCount() - numberOfViewers, 0);


                textViewOtherVoters.setBackgroundResource(R.drawable.solid_circle_drawable);
                textViewOtherVoters.setText(Html.fromHtml(additionUserCountText));
                textViewOtherVoters.setPadding(paddingBetweenImages, 0, paddingBetweenImages, 0);
                textViewOtherVoters.measure(0, 0);
                if (textViewOtherVoters.getMeasuredWidth() > layoutParams.width) {
                    layoutViewersThumbnails.addView(textViewOtherVoters, additionalUserLayoutParams);
                } else {
                    layoutViewersThumbnails.addView(textViewOtherVoters, layoutParams);
                }
            }
            layoutViewersThumbnails.setOnClickListener(v -> {
                if (post.getVoteCount() > 0) {
                    final Intent intent = new Intent(v.getContext(), UserListActivity.class);
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts/:uuid/voters".replace(":uuid", post.getUuid()));
                    intent.putExtra("title", post.getVoteCount() + " " + v.getContext().getString(R.string.voters_list_title));
                    intent.putExtra("maxLimit", 100);
                    v.getContext().startActivity(intent);
                    Tracker tracker = VallaNex.tracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Viewers Widget User Count Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_viewers), Toast.LENGTH_LONG).show();
                }
            });
        }
        layoutViewersThumbnails.setVisibility(View.VISIBLE);
    }

    /**
     * Infocenter posts ask for up to 5 related posts; other posts ask for up to 3 popular posts.
     */
    public void getRecommendedPostsFromServer() {
        try {
            RequestParams params = new RequestParams();
            String url;
            if (null != post.getInfocenter() && null != post.getInfocenter().getUrlUuid() && !post.getInfocenter().getUrlUuid().isEmpty()) {
                url = "https://www.medboard.example/api/v2/recommendations?response=posts&type=related&offset=0&limit=5&source=posts&uuid=" + post.getUuid();
            } else {
                url = "https://www.medboard.example/api/v2/new-recommendations?limit=3&offset=0&response=posts&type=PopularPost&uuid=" + post.getUuid();
            }

            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.getData(url, params, new RecomndedPostsDataListener());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the body as a JSON array and hands it to populateRecommendedPosts; failures are
     * ignored.
     */
    class RecomndedPostsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte responseBody[]) {
            JSONArray postsJsonArray = null;

            try {
                final String result = new String(responseBody);
                if (!result.isEmpty()) {
                    postsJsonArray = new JSONArray(result);
                    populateRecommendedPosts(postsJsonArray);

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(final int statusCode, final byte[] errorResponse) {
        }
    }

    /**
     * Shows the card only when at least one post arrives, and rebuilds its rows each time.
     */
    private void populateRecommendedPosts(final JSONArray postList) {
        if (null == postList || postList.length() <= 0) {
            return;
        }
        cardRecommendation.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams fullWidthLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutRecommendation.removeAllViews();
        for (int i = 0; i < postList.length(); i++) {
            try {
                TPostDetail postDetail = new Gson().fromJson(postList.getString(i), new TypeToken<TPostDetail>() {
                }.getType());
                final View recommendedPostRow = LayoutInflater.from(this).inflate(R.layout.card_popular_post, null);
                new PopularPostHolder(recommendedPostRow).populateData(postDetail);
                layoutRecommendation.addView(recommendedPostRow, fullWidthLayoutParams);

                // Divider between rows, none after the last one
                if (i != postList.length() - 1) {
                    final View divider = new View(this);
                    // Half a dp in pixels, truncated: 1 px at density 3.0, and 0 px at density
                    // 1.0.
                    final int dividerHeightPx = (int) (getResources().getDisplayMetrics().density * 0.5);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeightPx));
                    divider.setBackgroundColor(getResources().getColor(R.color.off_white));
                    layoutRecommendation.addView(divider);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a vote to the post's voters endpoint: true sends an up-vote, false the down-vote used
     * for an inappropriate mark. VotePostResponseListener handles both.
     */
    private void votePost(final boolean upVote) {
        try {
            JSONObject params = new JSONObject();
            params.put("voteType", upVote ? "1" : "8");
            params.put("hint", upVote ? "up-vote" : "down-vote");
            params.put("source", "Android");
            String url = "https://www.medboard.example/api/v2/posts/:uuid/voters";
            url = url.replace(":uuid", post.getUuid());
            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                networkObj.postDataJson(this, url, new StringEntity(params.toString()), "application/json", new VotePostResponseListener());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Infocenter posts open in InfocenterCreatePostActivity and others in ReviewActivity; a
     * RESULT_OK for REQUEST_EDIT_POST reloads the post.
     */
    public void launchEditPostActivity(final String postId) {
        if (post.getInfocenter() != null) {
            final Intent intent = new Intent(getApplicationContext(), InfocenterCreatePostActivity.class);
            intent.putExtra("post_id", postId);
            startActivityForResult(intent, REQUEST_EDIT_POST);
        } else {

            final Intent intent = new Intent(getApplicationContext(), ReviewActivity.class);
            intent.putExtra("post_id", postId);
            startActivityForResult(intent, REQUEST_EDIT_POST);
        }
    }

    /**
     * Stores the CTA URL, then asks for storage write access; onRequestPermissionsResult downloads
     * it when access is granted.
     */
    public void requestWritePermission(String ctaURL) {
        downloadCTAURL = ctaURL;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results are ignored, except that a cancelled image pick drops a camera uri that
        // no preview shows. Data is read only in the RESULT_OK paths.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_POST) {
                getPostFromServer();
            } else if (requestCode == REQUEST_WRITE_COMMENT) {
                final TComment comment = (TComment) data.getSerializableExtra("comment");
                // The count rises only from 0 to 1, enough for the comments section to appear; a
                // non-zero count is left as it is. restart() then relaunches with the original
                // intent.
                if (post.getAnswerCount() == 0)
                    post.setAnswerCount(post.getAnswerCount() + 1);
                if (null != comment) {
                    if (null == post.getFeaturedComments()) {
                        post.setFeaturedComments(new ArrayList<>());
                    }
                    post.getFeaturedComments().add(comment);
                }
                PostDetailActivity.this.restart();
            } else if (requestCode == RESULT_LOAD_IMAGE) {
                processReceivedImageFromIntent(data);
            } else if (requestCode == WriteCommentActivity.EDIT_OR_UPDATE_COMMENT) {
                // an edited or a deleted comment: the comments are loaded again, in the order shown, as the server now has them
                getCommentsFromServer(getString(R.string.latest_comment).equals(textviewCommentFilter.getText().toString()));
            }
        } else if (requestCode == RESULT_LOAD_IMAGE && layoutImagePreview.getVisibility() != View.VISIBLE) {
            // a cancelled capture leaves no photo at the uri that openCameraIntent prepared
            fileUri = null;
        }
    }

    private void processReceivedImageFromIntent(Intent data) {

        try {

            /***
             *  Get the result for picture being picked from either camera or gallery. (Note: If data is null
             *  it means the update is coming from Camera otherwise from gallery picker)
             */
            boolean isFromCamera = false;
            // A result without a picked uri, or one returning the capture uri itself, is treated
            // as a camera capture; a picked gallery uri is always read as a gallery result.
            if (data == null || data.getData() == null || data.getData().equals(fileUri)) {
                isFromCamera = true;
            } else {
                if ((data.getAction() != null) && (data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
                    isFromCamera = true;
                }
            }

            String imagePath = null;
            if (isFromCamera) {
                if (fileUri != null) {
                    // Only the last path segment of fileUri is kept; the file is then looked up
                    // under the ClinicNet folder on external storage, where openCameraIntent had
                    // the capture written under the same name.
                    imagePath = fileUri.toString().substring(fileUri.toString().lastIndexOf("/") + 1);
                    String filePath = Environment.getExternalStorageDirectory() + File.separator +
                            "ClinicNet" + File.separator + imagePath;

                    File f = new File(filePath);
                    // the upload reads the photo through fileUri.getPath(), which a provider uri lacks
                    fileUri = Uri.fromFile(f);
                    addItemToAttachments(f.getAbsolutePath());
                }
            } else {
                if (data.getData() != null) {
                    String mediaPath = Utility.getPath(this, data.getData());
                    // If Utility.getPath returns null, Uri.fromFile(null) throws, and the catch
                    // below shows the image-selection error.
                    fileUri = Uri.fromFile((mediaPath != null) ? new File(mediaPath) : null);
                    if (fileUri != null) {
                        addItemToAttachments(mediaPath);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows the preview and the keyboard-close row, hides the attachment icon, and loads the file
     * into the preview with a placeholder; a load error is only printed.
     */
    public void addItemToAttachments(String path) {
        {
            layoutImagePreview.setVisibility(View.VISIBLE);
            relativeKeyboardClose.setVisibility(View.VISIBLE);
            imageViewAttachment.setVisibility(View.GONE);

            VallaNex.getPicasso().load(new File(path))
                    .placeholder(R.drawable.timeline_placeholder)
                    .into(imageViewAttached, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Builds the upload URL by putting the comment's UUID in place of ":uuid". fileUri must be set
     * already, or the NullPointerException is caught and only printed. Nothing is sent if
     * VallaNex has no network object.
     */
    private void uploadAttachment(TComment comment) {

        if (comment != null) {
            try {
                String accessURL = "https://www.medforum.example" + "/api/v2/comments/:uuid/images";
                String url = accessURL.replace(":uuid", comment.getUuid());
                Toast.makeText(getBaseContext(), getString(R.string.uploading_picture), Toast.LENGTH_LONG).show();
                RequestParams params = new RequestParams();
                // The multipart field is "attachment-1", and the file is read from
                // fileUri.getPath().
                params.put("attachment-1", new File(fileUri.getPath()));
                Networking networkObj = VallaNex.getNetworkObj();
                if (networkObj != null)
                    networkObj.postDataRequestParams(url, params, new PostCommentAttachmentResponseListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes a comment that has a photo: the upload response is the comment, which
     * onCommentSuccess adds to the list. On failure the comment text stays in the field and a
     * failure toast is shown.
     */
    class PostCommentAttachmentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.hide();
            if (responseBody != null) {

                String responseString = new String(responseBody);
                Gson gson = new Gson();
                TComment comment = gson.fromJson(responseString, TComment.class);
                Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
                onCommentSuccess(comment);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }

    //Requested Permission Grant Results
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // If download CTA then download Attachment
        if (requestCode == WRITE_PERMISSION_CODE) {

            // Each branch checks only the first result; an empty array, as when the request is
            // interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (downloadCTAURL != null && !downloadCTAURL.isEmpty()) {
                    // FileDownLoadasync receives the stored CTA URL, and execute is called with no
                    // arguments.
                    FileDownLoadasync fileDownLoadAsync = new FileDownLoadasync(this, downloadCTAURL);
                    fileDownLoadAsync.execute(new String[0]);
                }

            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }

        // If Camera CTA then Open Camera
        if (requestCode == CAMERA_PERMISSION_CODE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Relaunches this screen with its own intent and no transition, so everything, including the
     * reading counter, starts again on a new instance.
     */
    public void restart() {

        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Sizes the attachment area and adds the pager once. The area first gets width / 1.777 as its
     * height, so 1080 px wide gives 607. When there are non-carousel items it then takes 600 px
     * for a URL containing youtube or ending in mp4 or pdf, or Utility.getImageLayoutParam
     * otherwise. The pager fragment is added only while attachmentPagerFragment is null, with
     * commitNow so it is attached at once.
     */
    public void populateSlider(TPostDetail postDetail) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        layoutAttachment.requestLayout();
        layoutAttachment.getLayoutParams().height = (int) (screenWidth / 1.777);
        layoutAttachment.requestLayout();

        LinearLayout.LayoutParams params = null;
        if (postDetail.getFeaturedAttachmentUrl().contains("youtube") || postDetail.getFeaturedAttachmentUrl().endsWith(".mp4") || postDetail.getFeaturedAttachmentUrl().endsWith(".pdf")) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600);
        } else {
            params = Utility.getImageLayoutParam(postDetail, layoutAttachment);
        }

        // Carousel items are not shown in the attachment pager
        ArrayList<TMultimedia> updatedList = new ArrayList<>();
        // getMultimedia() must not be null here; populateData catches what this method throws.
        for (TMultimedia multimedia : postDetail.getMultimedia()) {
            if (!TextUtils.isEmpty(multimedia.getType()) && multimedia.getType().equals("carousel")) {
            } else {
                updatedList.add(multimedia);
            }
        }
        int mediaSize = updatedList.size();

        if (mediaSize > 0) {
            if (attachmentPagerFragment == null) {
                if (postDetail.getMultimedia() != null && postDetail.getMultimedia().size() > 0) {
                    layoutAttachment.setLayoutParams(params);
                    attachmentPagerFragment = AttachmentPagerFragment.newInstance(postDetail);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.layout_attachment, attachmentPagerFragment);
                    fragmentTransaction.commitNow();
                    layoutAttachment.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the favourite item, index 2, and the post's flag together, but only once the menu
     * exists; before that the flag is left alone.
     */
    private void markFavourite(boolean markFav) {
        if (menu != null) {
            if (markFav) {
                menu.getItem(2).setTitle(getString(R.string.remove_from_favourite));
                menu.getItem(2).setIcon(R.drawable.ic_star_grey_18dp);
                post.setFavourite(true);
            } else {
                menu.getItem(2).setTitle(getString(R.string.mark_as_favourite));
                menu.getItem(2).setIcon(R.drawable.ic_star_border_grey_18dp);
                post.setFavourite(false);
            }
        }
    }

    /**
     * The current flag decides between adding and removing. The flag and the menu change only when
     * the server answers, in MarkedFavResponseListener or MarkedUnFavResponseListener.
     */
    private void handleFavouriteClick() {
        if (post != null) {

            if (post.isFavourite()) {
                markUnFavouriteOnServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Unfavourite Clicked")
                        .setLabel("Post Detail Screen")
                        .build());

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Unfavourite Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());

            } else {
                markFavouriteOnServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Favourite Clicked")
                        .setLabel("Post Detail Screen")
                        .build());

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Favourite Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
            }
        }
    }

    /**
     * Adding and removing use the same favourites URL: POST here and DELETE in
     * markUnFavouriteOnServer.
     */
    public void markFavouriteOnServer() {
        try {
            RequestParams params = new RequestParams();
            String accessURL = "https://www.medforum.example" + "/api/v2/posts/:uuid/favourites";
            accessURL = accessURL.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataRequestParams(accessURL, params, new MarkedFavResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markUnFavouriteOnServer() {
        try {
            RequestParams params = new RequestParams();
            String accessURL = "https://www.medforum.example" + "/api/v2/posts/:uuid/favourites";
            accessURL = accessURL.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.delete(accessURL, params, new MarkedUnFavResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each favourite listener updates the menu only for a non-null body; a failure shows the
     * communication error and leaves the state as it was.
     */
    class MarkedUnFavResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.unfavourite_success), Toast.LENGTH_LONG).show();
                markFavourite(false);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    class MarkedFavResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (responseBody != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.favourite_success), Toast.LENGTH_LONG).show();

                markFavourite(true);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resumes the reading timer, then finishes this instance while the closing cascade started by
     * onBackPressed is running.
     */
    @Override protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Post Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        if (timer != null) {
            timer.resume();
        }

        if (PostDetailActivity.isClosingActivities && PostDetailActivity.numOfInstances > 0) {
            this.supportFinishAfterTransition();
        }
    }

    /**
     * Cancels a pending 206 navigation, then lowers the instance count. When the last instance
     * goes and the user is still logged in, the closing flag is cleared so that new instances stay
     * open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(runnable206);
        PostDetailActivity.numOfInstances--;
        try {
            String loginState = SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk");
            if (!loginState.equals("logged_out")) {
                if (PostDetailActivity.numOfInstances <= 0) {
                    PostDetailActivity.isClosingActivities = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the app-indexing view action started in onStart; getIndexApiAction builds the same
     * action both times.
     */
    @Override protected void onStop() {
        super.onStop();
        FirebaseUserActions.getInstance().end(getIndexApiAction());
    }

    /**
     * Puts a head in front of the body, with four stylesheet links each followed by the app launch
     * time and a viewport meta that allows zoom, then appends closing body and html tags. It only
     * concatenates strings, so the input's own markup is left unchanged.
     */
    public static String changedHeaderHtml(String html) {
        String headHtml = "<head>" +
                "<link rel=\"stylesheet\""
                + " type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/app.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/font.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/core.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/vendor.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>";
        html = headHtml + html;
        html += "</body></html>";
        return html;
    }

    /**
     * Confirming deletes the post through deletePostRequest; cancelling just dismisses the dialog.
     */
    public void alertConfirmationDelete() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(PostDetailActivity.this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setMessage(R.string.delete_confirmation_message);
        alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            deletePostRequest();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Detail Delete confirmed")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                    .build());
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    /**
     * Sends DELETE for the post. Success only shows a request-submitted toast, and the screen
     * stays open.
     */
    public void deletePostRequest() {
        try {
            RequestParams params = new RequestParams();
            String accessURL = "https://www.medforum.example" + "/api/v2/posts/:uuid";
            accessURL = accessURL.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.delete(accessURL, params, new DeletePostRequestResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DeletePostRequestResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.delete_request_submitted), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    public TPostDetail getPost() {
        return post;
    }

    /**
     * Replaces the field only; nothing on screen is redrawn.
     */
    public void setPost(TPostDetail post) {
        this.post = post;
    }

    public LinearLayout getTextWriteViewComments() {
        return layoutComment;
    }

    /**
     * index must be within getPollList(). An empty list gives null, and an out-of-range index
     * throws.
     */
    @Override public TPoll getPoll(int index) {
        List<TPoll> polls = getPollList();
        if (polls != null && polls.size() > 0) {
            return getPollList().get(index);
        } else
            return null;
    }

    /**
     * Returns true when any poll asks to show its results.
     */
    @Override public boolean showResults() {
        List<TPoll> polls = getPollList();
        if (polls != null && !polls.isEmpty()) {
            for (TPoll tPoll : polls) {
                if (tPoll.isShowResults())
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns a new empty list when the post has no poll detail or polls, so callers get a list
     * back even then; a null post throws.
     */
    @Override public List<TPoll> getPollList() {
        if (post.getPollDetail() != null && post.getPollDetail().getPolls() != null) {
            return post.getPollDetail().getPolls();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Opens WriteCommentActivity in edit mode for this comment; a RESULT_OK reloads the comments
     * in the order currently selected.
     */
    @Override public void onCommentEditClick(TComment comment) {
        Intent editCommentIntent = new Intent(this, WriteCommentActivity.class);
            editCommentIntent.putExtra("type", WriteCommentActivity.TYPE_EDIT);

        editCommentIntent.putExtra("comment", comment);
        editCommentIntent.putExtra("postID", post.getUuid());
        startActivityForResult(editCommentIntent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);

        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Comment card edit Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * Same as onCommentEditClick, with the reply passed under the "comment" key.
     */
    @Override public void onReplyEditClick(TReply reply) {
        Intent editCommentIntent = new Intent(this, WriteCommentActivity.class);
            editCommentIntent.putExtra("type", WriteCommentActivity.TYPE_EDIT);

        editCommentIntent.putExtra("comment", reply);
        editCommentIntent.putExtra("postID", post.getUuid());
        startActivityForResult(editCommentIntent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);

        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Comment card edit Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    public Action getIndexApiAction() {
        return Actions.newView("PostDetail Page", String.valueOf(Uri.parse("http://[ENTER-YOUR-URL-HERE]")));
    }

    /**
     * Registers this page with app indexing and starts the view action that onStop ends.
     */
    @Override
    public void onStart() {
        super.onStart();
        Indexable indexable = new Indexable.Builder()
                .setName("PostDetail Page")
                .setUrl("http://[ENTER-YOUR-URL-HERE]")
                .build();

        FirebaseAppIndex.getInstance().update(indexable);
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    public void EndPoll() {

    }

    @Override
    public void nextPoll() {

    }

    @Override
    public void refreshList(TReply tReply) {
        // a deleted comment or reply: the comments are loaded again, in the order shown, as the server now has them
        getCommentsFromServer(getString(R.string.latest_comment).equals(textviewCommentFilter.getText().toString()));
    }

    @Override
    public void nextPoll(String recyclerId) {

    }

    // Response listeners for loading and posting a post's details, votes, comments, mentions,
    // recommendations and sharing. The members below are declared elsewhere in the class
    // and are used by the code here:
    //   public void populateUserMentions(JSONArray array)
    //   private void onCommentSuccess(TComment comment)
    //   private void getPostFromServer()
    //   private void showTnCDialog(String s, InfoCenterStatusModel model)
    //   public void populateData(TPostDetail detail)
    //   private void saveObject(int i, String s)
    //   public void setStatus(int i, String s, String s1)
    //   private void populateInfocenter()
    //   public void getCommentsFromServer(boolean z)
    //   public void populateComments(ArrayList<TComment> list)
    //   public void getVotesFromServer()
    //   private void showViewersThumbnails(JSONArray array)
    //   public void getRecommendedPostsFromServer()
    //   private void populateRecommendedPosts(JSONArray array)
    //   private void uploadAttachment(TComment comment)


    private class PostCommentResponseListener extends OnGetResponse {
        /**
         * Finishes posting. The chips are reset and the keyboard-hide path runs before anything
         * else, then the dialog is hidden. With fileUri set, the photo is uploaded and the
         * attachment listener completes the comment; otherwise the comment completes at once. An
         * empty body is only logged, and the field keeps its text.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                arrChips = new JSONArray();
                imageViewKeyboardHide.performClick();

                progressDialog.hide();
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    Gson gson = new Gson();
                    Type commentType = new TypeToken<TComment>() {
                    }.getType();
                    TComment comment = gson.fromJson(response, commentType);
                    if (fileUri != null) {
                        uploadAttachment(comment);
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
                        onCommentSuccess(comment);
                    }
                } else {
                    Log.e("Async Task", "empty response" + statusCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // On failure the text and arrChips are kept, so tapping post again resends the same
            // comment and chips.
            imageViewKeyboardHide.performClick();

            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Holds the TA uuid and name for whichever page it opens.
     */
    class ActiveSpecialityListner extends OnGetResponse {
        String taUUID;
        String taName;

        public ActiveSpecialityListner(String uuid, String name) {
            this.taUUID = uuid;
            this.taName = name;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only 200 opens the TA page; other success codes do nothing.
            if (statusCode == 200) {
                Intent intObj = new Intent(PostDetailActivity.this, SpecialityActivity.class);
                intObj.putExtra("uuid", taUUID);
                startActivity(intObj);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            if (statusCode == 404) {
                // A 404 opens the filtered posts list for the TA with FLAG_ACTIVITY_NEW_TASK;
                // other failures show a communication error.
                Intent intObj = new Intent(PostDetailActivity.this, PostsFilterActivity.class);
                intObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intObj.putExtra("url", "https://www.medportal.example/api/v2/posts");
                intObj.putExtra("uuid", taUUID);
                intObj.putExtra("name", taName);
                startActivity(intObj);


            } else {
                Toast.makeText(PostDetailActivity.this, getString(R.string.communication_error), Toast.LENGTH_LONG).show();

            }
        }
    }

    class ShareLinkResponseListener extends OnGetResponse {
        String shareMedia;
        ShareLinkResponseListener(final String shareMedia) {
            this.shareMedia = shareMedia;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Copies the "url" field of the response, or an empty string when it is missing, and
            // confirms with a toast.
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("link", jsonObject.optString("url", ""));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(PostDetailActivity.this, PostDetailActivity.this.getResources().getString(R.string.link_copied), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Without a link from the server, a fixed web link with the post uuid is copied
            // instead.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("link", "https://www.medportal.example/#/app/posts/##uuid##".replace("##uuid##", post.getUuid()));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(PostDetailActivity.this, PostDetailActivity.this.getResources().getString(R.string.link_copied), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Handles the post request. A 200 replaces post and drives the rest of the screen, a 206 shows
     * the not-available layout with the server's status and message, and any other success code
     * only hides the progress overlay.
     */
    class PostsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (statusCode == 200) {
                try {
                    String response = new String(responseBody);
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(response);
                    Gson gson = new Gson();
                    post = gson.fromJson(jsonElement, TPostDetail.class);
                    // Rebuilding the menu lets onCreateOptionsMenu apply the favourite, author and
                    // flag rules to the loaded post.
                    invalidateOptionsMenu();

                    if (post.getStatus() != null) {
                        setStatus(200, post.getStatus(), "");
                    }

                    if (post.getInfocenter() != null) {
                        infocenterDetail = post.getInfocenter();
                        populateInfocenter();
                    }

                    // Comments are fetched only when there are some. A post with comments turned
                    // off still fetches them but hides the container, the filter and the footer.
                    // Without comments, a post with comments turned off shows "no further
                    // comments" and hides the footer; otherwise the "be the first" label is shown.
                    if (post.getAnswerCount() > 0) {
                        getCommentsFromServer(false);
                        if(post.getCommentDisabled()) {
                            layoutCommentContainer.setVisibility(View.GONE);
                            textviewCommentFilter.setVisibility(View.GONE);
                            layoutFooter.setVisibility(View.GONE);
                        }
                    } else if (post.getCommentDisabled()) {
                        layoutNoFurtherComments.setVisibility(View.VISIBLE);
                        textViewNoMoreComments.setText(getString(R.string.no_further_comment));
                        layoutFooter.setVisibility(View.GONE);
                    } else {
                        textViewCommentsLabel.setVisibility(View.VISIBLE);
                        textviewCommentFilter.setVisibility(View.GONE);
                    }

                    if (post.getVoteCount() != 0) {
                        getVotesFromServer();
                    } else {
                        layoutViewersThumbnails.setVisibility(View.GONE);
                        votersContainer.setVisibility(View.GONE);
                    }
                    getRecommendedPostsFromServer();
                    ctaHolder.populateData(post);

                    // populateData runs after the status, infocenter and comment decisions, so its
                    // own visibility choices are applied last.
                    populateData(post);
                    // measure how much of the body text is visible once the layout has settled
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LinearLayout view = (LinearLayout) scrollView_detail.getChildAt(0);
                            for (int height : summationHeightView) {
                            }
                            if (scrollView_detail.getHeight() < summationHeightView[1]) {

                                // With a 1200 px viewport and a body ending at 2000 and 1800 tall,
                                // this is 100 - 80000 / 1800, which truncates to 100 - 44 = 56; a
                                // body that ends inside the viewport counts as 100.
                                sectionPercentage = 100 - ((int) ((float) ((summationHeightView[1] - scrollView_detail.getHeight()) * 100) / (heightViews[1])));
                                section = ApplicationConstants.sectionType.BODY_TEXT.getType();

                                saveObject(sectionPercentage, section);
                            } else {
                                sectionPercentage = 100;
                                section = ApplicationConstants.sectionType.BODY_TEXT.getType();
                                saveObject(sectionPercentage, section);
                            }
                             summationCommentHeightView = new ArrayList<Integer>();
                            // Entry i starts at summationHeightView[4] and adds the heights of
                            // cards 0 to i - 1, so three cards with the first two 300 and 200 tall
                            // give S, S + 300 and S + 500.
                            for(int i=0; i< layoutComments.getChildCount();i++) {
                                summationCommentHeightView.add(i, summationHeightView[4]);
                                for(int j=0;j< i;j++) {

                                    summationCommentHeightView.set(i, summationCommentHeightView.get(i) + layoutComments.getChildAt(j).getHeight());
                                }

                            }
                        }
                    }, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (statusCode == 206) {
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    // Missing fields read as "", and an empty message falls back to the default
                    // 206 text.
                    String status = jsonObject.optString("status", "");
                    String message = jsonObject.optString("message", "");
                    if (message.isEmpty()) {
                        message = getString(R.string.status_206_message);
                    }
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("");
                        getSupportActionBar().setSubtitle("");
                    }
                    setStatus(206, status, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // runnable206 is scheduled even when the body failed to parse.
                handler = new Handler();
                handler.postDelayed(runnable206, 25000L);
            }

            layoutProgress.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            System.out.println(statusCode);
            //Block Analytics
            if (statusCode == 451) {
                // A 451 status is reported to analytics with the infocenter identifier and user
                // name as the label. infocenterDetail is set only from an earlier successful post
                // load, so the identifier is left empty when none has loaded.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Error-Report")
                        .setAction("Partner Access Blocked")
                        .setLabel((infocenterDetail != null ? infocenterDetail.getUrlUuid() : "") + " - " + VallaNex.getUserName())
                        .build());
            }
        }
    }

    class VotePostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // The same listener handles both votes and inappropriate marks. The flag picks the
            // message, and only a vote marks the post voted; it is then cleared, so the next call
            // defaults to a vote.
            if(!isMarkedInapropriate){
                post.setVoted(true);
                // The count rises only from 0 to 1; a non-zero count is left unchanged.
                if (post.getVoteCount() == 0)
                    post.setVoteCount(1);
                textViewVote.setText(getString(R.string.voted));
                textViewVote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_dark_new_theme, 0, 0, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), getString(R.string.mark_inaprpriate_sucess), Toast.LENGTH_LONG).show();
            }
            isMarkedInapropriate = false;



        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

            // A 403 shows the forbidden-vote message; other failures show the inappropriate-mark
            // error text and reset the flag.
            if (statusCode == 403) {
                Toast.makeText(getApplicationContext(), getString(R.string.forbidden_vote), Toast.LENGTH_LONG).show();
            } else {
                if(!isMarkedInapropriate){
                    Toast.makeText(getApplicationContext(), getString(R.string.mark_inaprpriate_error), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.mark_inaprpriate_error), Toast.LENGTH_LONG).show();
                }

                isMarkedInapropriate = false;
            }
        }
    }

    class CommentsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The spinner is hidden and the list is shown whether the body is empty,
                // unparsable or valid. An empty list empties the comments shown and, as the first
                // load of a post without comments does, shows "Be the first to comment".
                progressbarComment.setVisibility(View.GONE);
                layoutComments.setVisibility(View.VISIBLE);
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    Gson gson = new Gson();
                    // TypeToken keeps the generic element type for Gson, so the array parses to a
                    // list of TComment.
                    Type collectionType = new TypeToken<ArrayList<TComment>>() {}.getType();
                    ArrayList<TComment> comments = gson.fromJson(response, collectionType);
                    if (comments != null && comments.size() > 0) {
                        populateComments(comments);
                    } else if (comments != null) {
                        layoutComments.removeAllViews();
                        textViewCommentsLabel.setVisibility(View.VISIBLE);
                        textviewCommentFilter.setVisibility(View.GONE);
                    }

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.e("getCommentsFromServer: ", "" + statusCode);
            progressbarComment.setVisibility(View.GONE);
            layoutComments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts on the consent status in a 200 response. ACCEPTED or NOT_APPLICABLE sets a static
     * access flag on Utility to "true" only for one fixed infocenter id and to "false" otherwise,
     * then loads the post. DECLINED shows a not-authorised toast and closes the screen. Any other
     * status shows the consent dialog, whose answer comes back here. Failures only log the body.
     */
    public class ConsentUserResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String response = new String(responseBody);


            if (statusCode == 200) {
                try {
                    if (!response.isEmpty()) {
                        Gson gson = new Gson();
                        Type statusModelType = new TypeToken<InfoCenterStatusModel>() {
                        }.getType();
                        InfoCenterStatusModel infoCenterStatusModel = gson.fromJson(response, statusModelType);

                        // checking consent status
                        if (ApplicationConstants.InfocenterAccessStatus.ACCEPTED.getStatus().equals(infoCenterStatusModel.getStatus()) || ApplicationConstants.InfocenterAccessStatus.NOT_APPLICABLE.getStatus().equals(infoCenterStatusModel.getStatus())) {


                            if (post != null && post.getInfocenter() != null && post.getInfocenter().getUrlUuid() != null && post.getInfocenter().getUrlUuid().equalsIgnoreCase("078IL")) {
                                Utility.ROCHE_INFO_ACCESS = "true";

                            } else {
                                Utility.ROCHE_INFO_ACCESS = "false";
                            }
                            getPostFromServer();
                        } else if (ApplicationConstants.InfocenterAccessStatus.DECLINED.getStatus().equals(infoCenterStatusModel.getStatus())) {

                            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.not_authorised_content), Toast.LENGTH_SHORT).show();
                            Utility.ROCHE_INFO_ACCESS = "false";
                            PostDetailActivity.this.finish();


                        } else {
                            // The infocenter uuid labels the dialog's analytics. post is not null
                            // here, because consent is only requested for a post that has an
                            // infocenter.
                            showTnCDialog(post.getInfocenter().getUrlUuid(), infoCenterStatusModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

            if (responseBody != null) {
                String response = new String(responseBody);
                Log.e("UserResponse", response);
            }

        }

    }

}
