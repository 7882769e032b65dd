/*
 * Shows one institute or organisation, chosen by the uuid and type passed in the launching Intent,
 * followed by a paged list of its posts. onCreate binds the views and starts the detail request.
 * AssociationsDataResponseListener parses the reply into associationDetails, and
 * populateAssociation then builds the banner, the introduction and the studied/worked insight rows
 * through showViewersThumbnails, after which the next posts page is requested. Later pages come
 * from the scroll listener, which shares the loading flag and postOffset with getPostsFromServer
 * and PostsDataResponseListener. A status 206 reply replaces the content with a notice panel and
 * schedules runnable206 to return to MainTabActivity.
 */
package com.vallanex.associations;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.TAssociationDetails;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostCardEdgeHolder;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.AddEducationActivity;
import com.vallanex.userprofile.AddExperienceActivity;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dtos.post.TPostDetail;
import dtos.user.TEducation;
import dtos.user.TEmployment;
import dtos.user.TUser;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests go through the shared Networking object from VallaNex.getNetworkObj(); when that
 * returns null the request is skipped and no listener runs.
 */
public class AssociationDetailActivity extends NetworkAppCompatActivity {
    private NestedScrollView scrollView;
    private LinearLayout layoutBanner;
    private LinearLayout layoutPosts;
    private LinearLayout layout_206;
    private ProgressBar progressBarNewsfeed = null;
    /**
     * Set true when either request starts. It is cleared in both onFailure methods, in
     * PostsDataResponseListener.onSuccess and in the 200 branch of the detail listener. While it
     * is true the scroll listener issues no page request, so only one posts request is in flight
     * at a time.
     */
    private boolean loading = false;

    /**
     * Null until a 200 reply parses. The studied and worked click handlers and the thumbnail click
     * handler read its uuid or name.
     */
    private TAssociationDetails associationDetails = null;
    /**
     * A fresh list is made on each populatePosts call, so it holds only the latest page, not every
     * post on screen.
     */
    private ArrayList<TPostDetail> postList = null;

    /**
     * Stored by getAssociationFromServer and reused by getPostsFromServer. "organization" in any
     * letter case selects the organisations endpoints, and any other value selects institutes.
     */
    private String associationType = "";
    private FrameLayout layoutAssociaionDetailsParent;
    private LinearLayout layoutViewersThumbnailsInstitute, layoutViewersThumbnailsOrganization;
    private CardView insightContainer, layoutStudiedHere, layoutWorkedHere;
    /**
     * Static, so it is shared across instances. It is set in onCreate, cleared in onDestroy and
     * read by other classes through the accessors below.
     */
    private static boolean isInstanceCreated = false;
    TextView textViewStatusDesc_206;
    private LinearLayout layoutIntroduction;
    private TextView  textViewrelatedPosts, textViewyoustudied, textViewyouWorked;
    private Button btnStudiedHereClicked, btnWorkedHereClicked, buttonSubmit;
    private SwipeRefreshLayout swipeView;
    /**
     * Count of posts received so far. It is sent as the offset of the next page and advanced by
     * each reply's length, so after replies of 5 and 3 posts it is 8.
     */
    int postOffset = 0;
    /**
     * Empty defaults. onCreate replaces them with the "experience" and "education" extras when
     * present, and they are forwarded to AddExperienceActivity and AddEducationActivity.
     */
    TEmployment mTEmployment = new TEmployment();
    TEducation education = new TEducation();


    public static boolean isInstanceCreated() {
        return isInstanceCreated;
    }

    public static void setIsInstanceCreated(boolean isInstanceCreated) {
        AssociationDetailActivity.isInstanceCreated = isInstanceCreated;
    }

    AppCompatButton buttonSubmitCase;

    /**
     * Views are bound before any listener is attached, because each listener reads them. The
     * detail request is issued last, after the extras have been read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();
        isInstanceCreated = true;
        setContentView(R.layout.activity_association_details);
        Toolbar mToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBarNewsfeed = findViewById(R.id.progressBar_newsfeed);

        scrollView = findViewById(R.id.scroll_view);
        layoutBanner = findViewById(R.id.layout_banner);
        layoutIntroduction = findViewById(R.id.layout_introduction);
        layoutPosts = findViewById(R.id.layout_posts);
        layoutAssociaionDetailsParent = findViewById(R.id.layout_association_detail_parent);
        layout_206 = findViewById(R.id.layout_206);
        textViewStatusDesc_206 = (TextView) findViewById(R.id.textView_status_desc_206);
        layoutViewersThumbnailsInstitute = findViewById(R.id.layout_viewers_thumbnails_institute);
        layoutViewersThumbnailsOrganization = findViewById(R.id.layout_viewers_thumbnails_organization);
        insightContainer = findViewById(R.id.insight_container);
        layoutStudiedHere = findViewById(R.id.layout_studied_here);
        layoutWorkedHere = findViewById(R.id.layout_worked_here);
        btnStudiedHereClicked = findViewById(R.id.btn_study_here_clicked);
        btnWorkedHereClicked = findViewById(R.id.btn_worked_here_clicked);
        textViewyoustudied = findViewById(R.id.text_you_other_doctor_studied);
        textViewyouWorked = findViewById(R.id.text_you_other_doctor_worked);
        textViewrelatedPosts = findViewById(R.id.textView_relatedPosts);

        textViewrelatedPosts.setVisibility(View.GONE);
        layoutStudiedHere.setVisibility(View.GONE);
        layoutWorkedHere.setVisibility(View.GONE);

        // The placeholder stays up until the 200 branch of AssociationsDataResponseListener calls
        // stopShimmer with the same container and layout ids.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_association_details, this);

        setUpSwipeRefresh();

        layoutPosts.removeAllViews();

        // The Intent title is shown at once. populateAssociation replaces it with the association
        // name once details arrive.
        if (getIntent().getStringExtra("title") != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        // A caller editing an existing experience passes it here, and the worked-here button hands
        // it on unchanged.
        if (getIntent().getSerializableExtra("experience") != null) {
            mTEmployment = (TEmployment) getIntent().getSerializableExtra("experience");

        }

        if (getIntent().getSerializableExtra("education") != null) {
            education = (TEducation) getIntent().getSerializableExtra("education");
        }

        // This fires on every scroll change while the content bottom is at or above the visible
        // bottom, unless a request is on its way. The request is paged by postOffset, so each call
        // asks for the page after the last one received.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {

            if (scrollView != null && !loading) {
                // getChildAt(0) is the scrolled content. For example, a content bottom of 2000, a
                // view height of 800 and scrollY 1200 give 2000 <= 2000, so the next page is
                // requested.
                if ((scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY()))) {
                    //scroll view is at bottom
                    Log.d("dddddd", "MyScrollView: " + "Bottom has been reached");

                    // The uuid is read from the Intent each time rather than from
                    // associationDetails, so paging does not wait on the detail reply.
                    getPostsFromServer(getIntent().getStringExtra("uuid"));

                }
            }

        });

        // Opens AddEducationActivity with the local user's uuid, this association's uuid and the
        // education from the Intent. Both this button and the worked-here button use request code
        // 2.
        btnStudiedHereClicked.setOnClickListener(view -> {

            String userUUID = VallaNex.getLocalUser().getUuid();

            // Nothing happens for a local user without a uuid. The analytics event is sent only
            // after the screen has been launched.
            if (userUUID != null && !userUUID.isEmpty()) {
                Intent intent = new Intent(AssociationDetailActivity.this, AddEducationActivity.class);
                intent.putExtra("userUUID", userUUID);
                intent.putExtra("associationuuid", associationDetails.getUuid());
                intent.putExtra("education", education);
                startActivityForResult(intent, 2);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Have you studied here clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

            }
        });

        btnWorkedHereClicked.setOnClickListener(view -> {
            String userUUID = VallaNex.getLocalUser().getUuid();

            if (userUUID != null && !userUUID.isEmpty()) {
                Intent intent = new Intent(AssociationDetailActivity.this, AddExperienceActivity.class);
                intent.putExtra("userUUID", userUUID);
                intent.putExtra("associationuuid", associationDetails.getUuid());
                intent.putExtra("experience", mTEmployment);
                startActivityForResult(intent, 2);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Have you work here clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });

        // Both extras are required. Without either one no detail request is made, and the shimmer
        // started above is never stopped.
        if (getIntent().getStringExtra("uuid") != null && getIntent().getStringExtra("associationType") != null) {
            getAssociationFromServer(getIntent().getStringExtra("uuid"), getIntent().getStringExtra("associationType"));
        }
    }

    /**
     * Repeats onCreate's detail request with the same extras; the swipe-refresh listener calls it.
     */
    public void populateData() {
        if (getIntent().getStringExtra("uuid") != null && getIntent().getStringExtra("associationType") != null) {
            getAssociationFromServer(getIntent().getStringExtra("uuid"), getIntent().getStringExtra("associationType"));
        }
    }

    /**
     * Builds the endpoint from the type and uuid. For example, type "Organization" with uuid "abc"
     * gives the organisations path followed by "/abc", and the reply goes to
     * AssociationsDataResponseListener. loading is set first so the scroll listener cannot start a
     * posts request while details load.
     */
    public void getAssociationFromServer(String uuid, String associationType) {
        try {
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams();
            // Stored before the request so that getPostsFromServer, called from the reply and from
            // scrolling, picks the same endpoint family.
            this.associationType = associationType;

            String url = "https://www.vallanex.com/api/v2/institutes";

            if (associationType.equalsIgnoreCase("organization")) {
                url = "https://www.vallanex.com/api/v2/organisations";
            }

            url += "/" + uuid;

            Networking networkObj = VallaNex.getNetworkObj();

            if (networkObj != null) {
                networkObj.getData(url, params, new AssociationDetailActivity.AssociationsDataResponseListener());
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Does nothing while associationDetails is null. Each section clears its container before
     * adding, so a swipe refresh rebuilds the banner and introduction instead of stacking copies.
     * A null or empty description leaves the introduction container as it was.
     */
    public void populateAssociation() {
        if (associationDetails != null) {

            getSupportActionBar().setTitle(associationDetails.getName());

            // One params object, full width with wrapped height, is shared by the banner and the
            // introduction card.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Inflated without a parent, so the card's size comes from the params given to addView
            // below.
            View bannerView = LayoutInflater.from(this).inflate(R.layout.card_association_banner, null);
            AssociationBannerHolder bannerHolder = new AssociationBannerHolder(bannerView);
            bannerHolder.populateData(associationDetails, associationType, this);
            layoutBanner.removeAllViews();
            layoutBanner.addView(bannerView, layoutParam);

            if (associationDetails.getDescription() != null && associationDetails.getDescription().length() > 0) {
                View introductionView = LayoutInflater.from(this).inflate(R.layout.card_infocenter_introduction, null);
                AssociationIntroductionHolder introductionHolder = new AssociationIntroductionHolder(introductionView);
                introductionHolder.populateData(associationDetails);
                layoutIntroduction.removeAllViews();
                layoutIntroduction.addView(introductionView, layoutParam);
            }

            // A missing "institute" entry yields null, which hides the institute row and also
            // keeps the studied-here card hidden further down.
            Long doctorsCountInstitute = associationDetails.getUserCount().get("institute");
            if (doctorsCountInstitute != null) {

                // Passes the institute row and the studied text view. showViewersThumbnails picks
                // the icon and the wording by comparing the row it receives with
                // layoutViewersThumbnailsInstitute.
                showViewersThumbnails(associationDetails.getAssociatedUsers().get("institute"), doctorsCountInstitute, layoutViewersThumbnailsInstitute, textViewyoustudied);
                textViewyoustudied.setVisibility(View.VISIBLE);
                // insightContainer is made visible here and in the organisation branch and is
                // never hidden in this class.
                insightContainer.setVisibility(View.VISIBLE);

            } else {
                layoutViewersThumbnailsInstitute.setVisibility(View.GONE);
            }

            Long doctorsCountOrganization = associationDetails.getUserCount().get("organisation");
            if (doctorsCountOrganization != null) {
                showViewersThumbnails(associationDetails.getAssociatedUsers().get("organisation"), doctorsCountOrganization, layoutViewersThumbnailsOrganization, textViewyouWorked);
                textViewyouWorked.setVisibility(View.VISIBLE);
                insightContainer.setVisibility(View.VISIBLE);
            } else {
                layoutViewersThumbnailsOrganization.setVisibility(View.GONE);
            }

            // The "have you studied here" card is offered only to users not already linked as
            // students, and only when an institute count exists. The layoutWorkedHere check below
            // applies the same rule for employment.
            if (!associationDetails.getIsMyEducation() && doctorsCountInstitute != null) {
                layoutStudiedHere.setVisibility(View.VISIBLE);
            } else {
                layoutStudiedHere.setVisibility(View.GONE);
            }

            if (!associationDetails.getIsMyEmployment() && doctorsCountOrganization != null) {
                layoutWorkedHere.setVisibility(View.VISIBLE);
            } else {
                layoutWorkedHere.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Requests one page of five posts starting at postOffset, so with postOffset 10 the params are
     * offset=10 and limit=5. The type stored by the last getAssociationFromServer call chooses
     * institute or organisation posts.
     */
    public void getPostsFromServer(String uuid) {
        try {
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);

            RequestParams params = new RequestParams();

            params.put("offset", "" + postOffset);
            params.put("limit", "5");

            String url = "https://www.vallanex.com/api/v2/institutes/" + uuid + "/posts?";

            if (associationType.equalsIgnoreCase("organization")) {
                url = "https://www.vallanex.com/api/v2/organisations/" + uuid + "/posts?";
            }

            Networking networkObj = VallaNex.getNetworkObj();

            if (networkObj != null) {
                networkObj.getData(url, params, new AssociationDetailActivity.PostsDataResponseListener());
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Appends one card per post to layoutPosts without clearing it, so pages accumulate as the
     * user scrolls. Each element is turned back into a string and parsed by Gson into TPostDetail.
     * A JSONException skips only that element, and the loop carries on.
     */
    private void populatePosts(JSONArray posts) {
        if (posts != null && posts.length() > 0) {
            postList = new ArrayList<>();

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, 0, 0, 0);

            for (int i = 0; i < posts.length(); i++) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(posts.getJSONObject(i).toString());
                    Gson gson = new Gson();
                    TPostDetail post = gson.fromJson(jsonElement, TPostDetail.class);

                    postList.add(post);

                    View cardPostEdge = LayoutInflater.from(this).inflate(R.layout.card_post_edge, null);
                    // Each card gets the account-verified flag from SharedPrefManager, and its
                    // suggested-post section is hidden right after it is populated.
                    PostCardEdgeHolder postCardHolder = new PostCardEdgeHolder(this, cardPostEdge, SharedPrefManager.getInstance(this).isAccountVerified(), null, null);
                    postCardHolder.populateData(post);
                    postCardHolder.setSuggestedPostVisibility(false);

                    // Every card gets an 8dp bottom gap. The margins set by
                    // layoutParam.setMargins(0, 0, 0, 0) above are overwritten before the first add.
                    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, layoutPosts.getContext().getResources().getDisplayMetrics());
                    layoutParam.setMargins(0, 0, 0, pixels);
                    layoutPosts.addView(cardPostEdge, layoutParam);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Refresh starts disabled, and both listeners re-enable it when their reply arrives, so it
     * cannot be pulled during the first load. A pull re-requests the details, restores the shimmer
     * and disables the gesture again until the next reply.
     */
    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_user_list);
        swipeView.setEnabled(false);
        swipeView.setColorSchemeResources(R.color.blue,
                R.color.primary_green,
                R.color.primary_green);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                populateData();

                Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_association_details, AssociationDetailActivity.this);

                // The spinner is kept on until a listener calls setRefreshing(false).
                swipeView.setRefreshing(true);

                swipeView.setEnabled(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home pops this screen through onBackPressed. The back event is logged only once details
        // have loaded, because its label includes the association name.
        if (id == android.R.id.home) {
            onBackPressed();

            if (associationDetails != null) {
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Infocenter Details back clicked")
                        .setLabel(VallaNex.getUserName() + " - " + associationDetails.getName())
                        .build());
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * handler stays null unless a 206 reply arrived. Removing runnable206 stops a destroyed screen
     * from opening MainTabActivity later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isInstanceCreated = false;
        if (handler != null) {
            handler.removeCallbacks(runnable206);
        }
        // Video players anywhere inside the scroll view are released when the screen is destroyed.
        // Nested groups are walked by releaseVideoPlayers.
        releaseExo(scrollView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen releases every nested video player. Playback
        // does not resume on return.
        releaseVideoPlayers(scrollView);
    }

    @Override
    protected void onResume() {
        // The screen name is set again on every resume, so returning from the education or
        // experience form is logged as a new view.
        super.onResume();

        // Set screen name.
        VallaNex.tracker().setScreenName("Association Screen");

        // Send a screen view.
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Depth-first walk. A JCVideoPlayerStandard is released and not descended into, and any other
     * ViewGroup is searched recursively. childCount is read once per level, so views added during
     * the walk are not visited.
     */
    private void releaseVideoPlayers(ViewGroup mContainer) {
        final int childCount = mContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = mContainer.getChildAt(i);

            if (child instanceof JCVideoPlayerStandard) {
                ((JCVideoPlayerStandard) child).release();
            } else if (child instanceof ViewGroup) {
                releaseVideoPlayers((ViewGroup) child);
            }
        }
    }

    /**
     * Checks only the container's direct children itself and hands nested groups to
     * releaseVideoPlayers, so it releases the same players that a full releaseVideoPlayers walk
     * would.
     */
    private void releaseExo(ViewGroup mContainer) {
        final int childCount = mContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = mContainer.getChildAt(i);

            if (child instanceof JCVideoPlayerStandard) {
                JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) child;
                jcVideoPlayerStandard.release();
            } else if (child instanceof ViewGroup) {
                releaseVideoPlayers((ViewGroup) child);
            }
        }
    }

    /**
     * Handles the detail reply. onSuccess acts only on status 200 and 206; any other success code
     * leaves loading, the spinner and the shimmer as they were.
     */
    class AssociationsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Decoded with the platform default charset.
            String jsonString = new String(response);

            if (statusCode == 200) {
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);

                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_association_details, AssociationDetailActivity.this);

            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);

            try {
                // An empty body skips parsing, but the posts request below still runs.
                if (!jsonString.isEmpty()) {
                    Gson gson = new Gson();

                    Type detailsType = new TypeToken<TAssociationDetails>() {
                    }.getType();

                    // If parsing throws, the assignment does not happen, so associationDetails
                    // keeps any earlier value and the posts request still follows.
                    associationDetails = gson.fromJson(jsonString, detailsType);

                    populateAssociation();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

                // Requests the page at the current postOffset. After a swipe refresh this
                // continues from the posts already shown rather than starting again at zero.
                getPostsFromServer(getIntent().getStringExtra("uuid"));

            } else if (statusCode == 206) {
                try {
                    JSONObject jObject = new JSONObject(new String(response));

                    String status = jObject.optString("status", "");
                    String message = jObject.optString("message", "");

                    if (message.isEmpty()) {
                        message = getString(R.string.status_206_message);
                    }

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("");
                        getSupportActionBar().setSubtitle("");
                    }

                    populateStatus206(status, message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The redirect timer is created only here. 25000 ms means the user is sent to
                // MainTabActivity 25 seconds later unless the Go To Home button or onDestroy
                // removes it first. Because it sits after the try, the timer starts even when the
                // body was not valid JSON.
                handler = new Handler();
                handler.postDelayed(runnable206, 25000);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);

            Log.d("getUsersFromServer: ", "" + statusCode);

            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    /**
     * Handles a posts page whose body must be a JSON array. Malformed JSON is logged and still
     * re-enables refresh below.
     */
    class PostsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);

            try {
                String jsonString = new String(response);

                if (!jsonString.isEmpty()) {
                    JSONArray posts = new JSONArray(jsonString);

                    populatePosts(posts);
                    // Advances by the number of elements received, including any that
                    // populatePosts skipped. An empty array leaves the offset unchanged, so
                    // reaching the bottom again asks for the same offset.
                    postOffset += posts.length();

                    // The related-posts heading appears with the first non-empty page and is not
                    // hidden again in this class.
                    if (posts.length() > 0) {
                        textViewrelatedPosts.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }


            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);

            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    /**
     * Null until the 206 branch creates it. onDestroy and the Go To Home button use it to cancel
     * runnable206.
     */
    Handler handler;
    /**
     * Opens MainTabActivity from the application context and finishes this screen. It is posted by
     * the 206 branch of the detail listener.
     */
    public Runnable runnable206 = () -> {
        Intent intent = new Intent(getApplication(), MainTabActivity.class);
        startActivity(intent);
        finish();
    };

    /**
     * Hides the whole detail content, shows layout_206 with the message and logs a separate screen
     * name for the notice. The button handler removes runnable206 before navigating, so home is
     * opened once, with no animation, rather than a second time when the timer fires.
     */
    public void populateStatus206(String status, String description) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            // The 206 branch of AssociationsDataResponseListener cleared the subtitle, and this sets
            // it to the app name again before the 206 panel is shown.
            getSupportActionBar().setSubtitle("Vallanex");
        }

        VallaNex.tracker().setScreenName("Content Not Available Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        layoutAssociaionDetailsParent.setVisibility(View.GONE);
        layout_206.setVisibility(View.VISIBLE);

        textViewStatusDesc_206.setText(description);

        AppCompatButton buttonGoToHome = (AppCompatButton) findViewById(R.id.button_go_to_home);

        buttonGoToHome.setOnClickListener(view -> {
            handler.removeCallbacks(runnable206);

            Intent intent = new Intent(AssociationDetailActivity.this, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Infocenter Details Go To Home clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    /**
     * Fills a row with the kind icon, the user avatars and then a count badge. Each avatar and
     * then the icon are inserted at index 0, so the icon ends up leftmost and the avatars appear
     * in reverse list order. The badge is appended last.
     */
    private void showViewersThumbnails(List<TUser> usersList, Long totalUsers, LinearLayout layoutViewersThumbnails, TextView textView) {
        layoutViewersThumbnails.removeAllViews();


        // Thumbnails are squares of the dp30 dimension with a 10 px right margin. The badge keeps
        // that height but can take a wrapped width.
        int size = (int) layoutViewersThumbnails.getResources().getDimension(R.dimen.dp30);
        int badgeHorizontalPadding = Utility.dpToPixel(5.0F);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        LinearLayout.LayoutParams wideBadgeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size);
        layoutParams.setMargins(0, 0, 10, 0);
        wideBadgeParams.setMargins(0, 0, 10, 0);
        ImageView imageViewKindIcon = new ImageView(layoutViewersThumbnails.getContext());
        // Identity comparison with the institute row selects the university icon and the studied
        // wording. Any other row gets the briefcase icon and the worked wording.
        if(layoutViewersThumbnails==layoutViewersThumbnailsInstitute) {
            imageViewKindIcon.setImageResource(R.drawable.icon_university_new_theme);
        }else{
            imageViewKindIcon.setImageResource(R.drawable.icon_briefcase_new_theme);
        }
        imageViewKindIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int counter = 0;

        // counter counts every listed user, even when Picasso is unavailable and no avatar is
        // added.
        for (int i = 0; i < usersList.size(); i++) {
            final TUser user = usersList.get(i);

            if (VallaNex.getPicasso() != null) {
                final CircleImageView userImage = new CircleImageView(layoutViewersThumbnails.getContext());
                userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                userImage.getMeasuredWidth();

                layoutViewersThumbnails.addView(userImage, 0, layoutParams);

                userImage.setOnClickListener(view -> {
                    Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
                    intent.putExtra("uuid", user.getUuid());
                    view.getContext().startActivity(intent);

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Viewers Widget User Image Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + associationDetails.getName())
                            .build());
                });

                // The default avatar is set first so a user with no thumbnail URL still shows an
                // image. Picasso replaces it when the load succeeds.
                userImage.setImageResource(R.drawable.avatar_100x100);

                if (user.getThumbnailUrl() != null && !user.getThumbnailUrl().isEmpty()) {
                    String url = user.getThumbnailUrl();
                    VallaNex.getPicasso().load(url)
                            .placeholder(R.drawable.avatar_100x100)
                            .into(userImage);
                }


            }

            counter++;
        }
       layoutViewersThumbnails.addView(imageViewKindIcon, 0, layoutParams);

        // Users beyond those listed. For example, totalUsers 12 with 3 listed gives 9, shown with
        // a leading plus.
        Long totalOthers = totalUsers - counter;

        if (totalUsers > 0) {
            if(layoutViewersThumbnails==layoutViewersThumbnailsInstitute) {

                // For example, when the user studied here and totalUsers is 4, the text reads "You
                // and 3 Doctors studied here". A total of 0 or less hides the text view instead.
                if (associationDetails.getIsMyEducation()) {
                    if (totalUsers == 1) {
                        textView.setText("You studied here");
                    } else {
                        textView.setText("You and " + (totalUsers - 1) + " Doctors studied here");
                    }
                } else {
                    textView.setText(totalUsers + " Doctors studied here");
                }
            }else{

                if (associationDetails.getIsMyEmployment()) {
                    if (totalUsers == 1) {
                        textView.setText("You worked here");
                    } else {
                        textView.setText("You and " + (totalUsers - 1) + " Doctors worked here");
                    }
                } else {
                    textView.setText(totalUsers + " Doctors worked here");
                }

            }
        } else{
            textView.setVisibility(View.GONE);
        }

        if (totalOthers > 0) {
            TextView textViewOthersCount = new TextView(getApplicationContext());
            textViewOthersCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp10));

            textViewOthersCount.setGravity(Gravity.CENTER);
            textViewOthersCount.setTextColor(getResources().getColor(R.color.black));

            String countLabel = "";
            // The plus sign is added only when at least one user was listed. With none listed, the
            // badge shows only the formatted total.
            if (counter > 0) {
                countLabel = "+";
            }

            countLabel += Utility.coolFormat(totalOthers, 0);

            textViewOthersCount.setBackgroundResource(R.drawable.solid_circle_drawable);

            textViewOthersCount.setText(Html.fromHtml(countLabel));

            textViewOthersCount.setPadding(badgeHorizontalPadding, 0, badgeHorizontalPadding, 0);
            // measure(0, 0) passes unspecified specs and so yields the badge's natural width. When
            // that exceeds the square size, the wrap-content params are used so longer counts keep
            // their full width.
            textViewOthersCount.measure(0, 0);
            if (textViewOthersCount.getMeasuredWidth() > layoutParams.width) {
                layoutViewersThumbnails.addView(textViewOthersCount, wideBadgeParams);
            } else {
                layoutViewersThumbnails.addView(textViewOthersCount, layoutParams);
            }


        }

        // The row is shown even for an empty list, because the kind icon is added in every case.
        layoutViewersThumbnails.setVisibility(View.VISIBLE);
    }

}
