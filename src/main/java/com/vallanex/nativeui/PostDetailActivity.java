package com.vallanex.nativeui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.hybridui.CustomNestedScrollView;
import com.vallanex.hybridui.MaxHeightRecyclerView;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.polling.PollFetcherCommunicator;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import dtos.infocenter.TInfocenterDetail;
import dtos.post.TMultimedia;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;

import utils.CountDownTimer;

public class PostDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener, PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {
    private static final int MENTION_HINT_ID = 999;
    /**
     * These flags are static, so their values are shared by every instance of this screen and
     * persist between launches in the same process.
     */
    public static boolean ONLY_EMAIL = false;
    public static boolean ONLY_WHATSAPP = false;
    public static boolean isClosingActivities = false;
    private static int REQUEST_EDIT_POST;
    /**
     * Request codes for onActivityResult. REQUEST_EDIT_POST is never assigned, so it keeps its
     * default value of 0.
     */
    private static int REQUEST_LOAD_POLL = 2;
    private static int REQUEST_WRITE_COMMENT = 1;
    /**
     * The counter is static and counts created logged-in instances across the whole process, not
     * just this screen object.
     */
    public static int numOfInstances = 0;
    private int CAMERA_PERMISSION_CODE = 101;
    AttachmentPagerFragment attachmentPagerFragment;
    Button button;
    CTAHolder ctaHolder;

    Handler handler;
    private Menu menu;
    MultiMediaViewPagerAdapter multiMediaViewPagerAdapter;
    RecyclerView multimediaRecyclerView;
    private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 102;
    private int RESULT_LOAD_IMAGE = 103;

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
    private ArrayList<Integer> summationCommentHeightView;
    //Follow Btn
    private LinearLayout layoutFollowing;
    private boolean isMatchParentOn = false;
    private int sectionPercentage;
    private boolean isMarkedInapropriate = false;
    private LinearLayout layoutNoFurtherComments;
    private CustomNestedScrollView scrollView_detail;
    private int WRITE_PERMISSION_CODE = 3;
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
    private CountDownTimer timer;
    LinearLayout layoutCta;
    LinearLayout layoutAutherPostInsightStatus;
    View viewCountComments;

    TextView textViewViews;

    private FrameLayout layoutPostDetailsParent;
    private ConstraintLayout sevenYearTicker;

    /**
     * Opens the screen with only a post id, so the post itself has to be loaded afterwards.
     */
    public static void start(Context context, String postID) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("postID", postID);
        context.startActivity(intent);
    }


    /**
     * Also passes the card under "post". processData reads that extra back as a TPostDetail.
     */
    public static void start(Context context, String postID, TPostCard post) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("postID", postID);
        intent.putExtra("post", post);
        context.startActivity(intent);

    }

    private TPostDetail post = null;
    private TInfocenterDetail infocenterDetail = null;
    private String postID;

    //Progress Bar
    private ProgressDialog progressDialog;

    String downloadCTAURL = "";

    private ImageView imageViewSuggestion;

    /**
     * Used together with counter to map keys to positions while the sections are built.
     */
    private HashMap<String, String> indexes = new HashMap<>();
    private int counter = 0;
    /**
     * The summed and per-view height arrays are fixed at 8 slots, so at most 8 measured sections
     * fit without an index overflow.
     */
    int[] summationHeightView = new int[8];
    int[] heightViews = new int[8];
    private String section = "";

    JSONArray arrChips = new JSONArray();

    ArrayList<TMultimedia> multiMediaList = new ArrayList<>();
    /**
     * Each multimedia view must carry its Integer index as its tag. The cast unboxes that tag, so
     * a null or non-Integer tag throws here.
     */
    View.OnClickListener multiMediaItemClick = v -> {
        int position = (int) v.getTag();
        Log.e("Position ::", String.valueOf(v.getTag()));
        Intent intent = new Intent(this, FullScreenMultiMediaImageActivity.class);
        Bundle bundle = new Bundle();
        // The whole list is handed over as a Serializable together with the tapped index, so the
        // full-screen viewer can page through every item.
        bundle.putSerializable("multiMediaList", multiMediaList);
        // The index is sent as a String, so the receiving screen has to parse it back into a
        // number.
        bundle.putString("position", String.valueOf(position));
        intent.putExtras(bundle);
        startActivity(intent);
    };

    // Returns to the main tabs and closes this screen
    public Runnable runnable206 = () -> {
        startActivity(new Intent(getApplication(), MainTabActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // The shimmer starts before the login check, so it is shown briefly even when the screen
        // immediately redirects to login.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_details_shimmer, this);
        // The "urltk" preference holding "logged_out" sends the user to login with a cleared task,
        // and finishAffinity closes this and any stacked screens. None of the setup in the else
        // branch runs on this path, so views, data and the instance counter stay untouched.
        if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
        } else {

            Toolbar myToolbar = findViewById(R.id.quickreturn_toolbar);
            setSupportActionBar(myToolbar);
            // setSupportActionBar must run first; otherwise getSupportActionBar returns null here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Views must be bound before the swipe refresh is configured and before processData,
            // because the later steps rely on these fields.
            initUiElements();
            setUpSwipeRefresh();
            processData();

            // The counter is only incremented on the logged-in path, after the UI has been built
            // and data processing has started.
            numOfInstances++;
            AppRater.initRatePopupLogic(this);//Rate Popup Logic
        }
    }

    private void processData() {
        // The intent sources are tried in a fixed order: a serialized "post" object, then a bare
        // "postID", then a "postJson" string. Only the first one present is used, even if several
        // extras are set.
        if (getIntent().getSerializableExtra("post") != null) {
            // Any exception while reading the serialized extra is swallowed, which leaves post and
            // postID as they were. Loading then continues with whatever postID holds.
            try {
                post = (TPostDetail) getIntent().getSerializableExtra("post");
                postID = post.getUuid();
                Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
            } catch (Exception ignored) {
            }

        } else if (getIntent().getStringExtra("postID") != null) {

            postID = getIntent().getStringExtra("postID");
            Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
            // -1 is the default returned when "push_id" is absent. The acknowledgement is only
            // sent for a real push click, and it also forwards "push_url", which may be null.
            if (getIntent().getIntExtra("push_id",-1) != -1)//no push id means no push click to acknowledge
                GCMNotificationJobIntentService.sendPushClickAcknowledgement(PostDetailActivity.this, getIntent().getIntExtra("push_id",-1),getIntent().getStringExtra("push_url"));

        } else if (getIntent().getStringExtra("postJson") != null) {
            // The JSON is parsed with Gson straight into TPostDetail. Malformed JSON or a missing
            // uuid is only logged, and the method still goes on to the user-response call.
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



        // This runs on every path, including when no extra matched or parsing failed. In those
        // cases postID may still be null.
        callUserResponseApi(ApplicationConstants.InfocenterAccessStatus.SHOWN.getStatus());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timer is only created after data loads, so it can still be null when the screen
        // pauses early.
        if (timer != null)
            timer.pause();
    }

}
