/*
 * Shows a paged list of posts fetched from a URL and filtered by a comma-joined list of uuids,
 * with a wrapping row of tappable chips for choosing that filter. onCreate takes the URL and the
 * first filter from the saved state or the launch intent, starts the first fetch and defers
 * building the chips until the first pre-draw. Scrolling near the end, pulling to refresh and
 * tapping a chip all call getPostsFromServer. Tapping a chip also changes the uuidName and
 * uuidFilter pair before clearing the list and refetching. The loading flag, postOffset and
 * requestSeq are shared by these paths and the response callback, and static counters let onResume
 * close instances on request.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;
import dtos.user.TPersonalUserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PostsFilterActivity extends NetworkAppCompatActivity implements CommentCardHolder.CommentCardInteractor {
    /**
     * Incremented in each onCreate and decremented in each onDestroy, so it counts live instances
     * across the process; onResume checks it together with isClosingActivities.
     */
    public static int numOfInstances;
    public static boolean isClosingActivities;
    LinearLayout layoutTaList;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PostCardAdapter mAdapter;
    private View parentLayout;
    private ProgressBar progressBarNewsfeed = null;
    private SwipeRefreshLayout swipeView;
    private TextView textViewShowingPost;
    private String taName;
    private String taUuid;
    private String url = "";
    /**
     * Comma-joined uuids of the selected chips, sent as the therapeutics parameter; kept in the
     * same order as uuidName so the two lists line up entry for entry.
     */
    private String uuidFilter;
    private String uuidName;
    /**
     * Count of posts appended so far, sent as the offset of the next page; reset to 0 whenever the
     * list is cleared.
     */
    int postOffset = 0;
    int postLimit = 10;
    /**
     * True while a request is in flight, or after an empty page; the scroll listener does nothing
     * while it is set.
     */
    boolean loading = false;
    /**
     * Raised by each new PostDataResponse; a callback acts only if its own number still equals
     * this one.
     */
    private int requestSeq = 0;
    private static int instanceCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_filter);
        postLimit = 10;
        loading = false;

        layoutTaList = findViewById(R.id.layout_ta_list);
        textViewShowingPost = findViewById(R.id.textView_showing_post);
        progressBarNewsfeed = findViewById(R.id.progressBar_newsfeed);

        //recyclerview
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new PostCardAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
        // Loads the next page once the last visible row is within two rows of the end, e.g. 3
        // visible rows from position 5 of 10 gives 8 >= 8.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!loading) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2)
                        getPostsFromServer(uuidFilter);
                }
            }
        });

        // On restore the "uuid" and "name" keys hold the saved selection (uuidFilter and
        // uuidName), so the chosen filter, not the launch intent's, becomes taUuid and taName.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            postOffset = savedInstanceState.getInt("postOffset");
            postLimit = savedInstanceState.getInt("postLimit");
            taUuid = savedInstanceState.getString("uuid");
            taName = savedInstanceState.getString("name");
            ArrayList<TPostDetail> postList = (ArrayList<TPostDetail>) savedInstanceState.getSerializable("postList");
            if (postList != null) {
                mAdapter.setPostList(postList);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            instanceCnt++;
            // url is always empty here on a fresh start, so the intent extras are read only when a
            // "url" extra exists; otherwise url, taUuid and taName keep their defaults.
            if (url.isEmpty()) {
                if (getIntent().getStringExtra("url") != null) {
                    url = getIntent().getStringExtra("url");
                    taUuid = getIntent().getStringExtra("uuid");
                    taName = getIntent().getStringExtra("name");
                }
            }
        }

        ViewTreeObserver vto = layoutTaList.getViewTreeObserver();
        // The chip rows are built in a pre-draw pass because layoutChipsInRows needs the measured width
        // of layoutTaList, which is zero before layout. The listener removes itself so the rows
        // are built only once.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                layoutTaList.removeAllViews();
                populateTA();
                ViewTreeObserver obs = layoutTaList.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);
                return true;
            }
        });

        setUpSwipeRefresh();

        // The first request passes taUuid directly, because uuidFilter is assigned only on the
        // next lines.
        getPostsFromServer(taUuid);
        mRecyclerView.smoothScrollBy(0, 0);
        uuidFilter = taUuid;
        uuidName = taName;

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.vallanex));

        numOfInstances++;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("uuid", uuidFilter);
        outState.putString("name", uuidName);
        outState.putInt("postOffset", 0);
        outState.putInt("postLimit", postLimit);
        // The loaded posts are not kept in the saved state, so after a restore paging restarts
        // from the first page.
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_newsfeed);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        // Starts again from offset 0 with an empty list and the current filter; the gesture stays
        // disabled until the response callback turns it back on.
        swipeView.setOnRefreshListener(() -> {
            postOffset = 0;
            mAdapter.clearData();
            getPostsFromServer(uuidFilter);
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
            mRecyclerView.scrollToPosition(0);
        });
    }

    /**
     * Toggles a chip in the selection. Example: with uuidName "A" and uuidFilter "u1", tapping
     * chip "B" tagged "u2" gives "A,B" and "u1,u2"; tapping "B" again rebuilds both lists without
     * it, back to "A" and "u1". uuidName and uuidFilter must be non-null here.
     */
    public void handelTextViewClick(final TextView clickedTxtView) {
        // Membership is tested against the individual joined names. Add and remove keep names and
        // uuids in the same comma-joined order.
        if (!Arrays.asList(uuidName.split(",")).contains(clickedTxtView.getText().toString())) {
            uuidName =
                    uuidName + (uuidName.isEmpty() ? clickedTxtView.getText().toString() : "," + clickedTxtView.getText().toString());
            uuidFilter =
                    uuidFilter + (uuidFilter.isEmpty() ? clickedTxtView.getTag().toString() : "," + clickedTxtView.getTag().toString());
        } else {
            // With no comma, the selection holds a single name, and it is the clicked one, so both
            // lists become empty.
            if (uuidName.contains(",")) {
                String[] uuidNames = uuidName.split(",");
                String[] uuidFltrs = uuidFilter.split(",");
                String nameNew = "";
                String fltrNew = "";
                for (String s : uuidNames) {
                    if (!s.equalsIgnoreCase(clickedTxtView.getText().toString())) {
                        nameNew = nameNew + (nameNew.isEmpty() ? s : "," + s);
                    }
                }
                for (String flt : uuidFltrs) {
                    if (!flt.equalsIgnoreCase(clickedTxtView.getTag().toString())) {
                        fltrNew = fltrNew + (fltrNew.isEmpty() ? flt : "," + flt);
                    }
                }

                uuidName = nameNew;
                uuidFilter = fltrNew;
            } else {
                uuidName = "";
                uuidFilter = "";
            }
        }

        // Chips are rebuilt so their highlight follows the new selection; the post list then
        // restarts from the first page with the new filter.
        populateTA();
        mAdapter.clearData();
        postOffset = 0;
        getPostsFromServer(uuidFilter);
        swipeView.setRefreshing(true);
        swipeView.setEnabled(false);
        mRecyclerView.scrollToPosition(0);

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
        switch (id) {
            // The toolbar's up arrow behaves like the back key, including its analytics event.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCommentEditClick(TComment tComment) {

    }
    @Override
    public void onReplyEditClick(TReply tReply) {

    }

    @Override
    public void refreshList(TReply tReply) {
    }

    /**
     * Collects the user's interest names into a comma list and a name-to-uuid map, then adds the
     * entry filter if its names are not all among them. Example: interests "Cardio,Onco" and
     * taName "Derm" give "Cardio,Onco,Derm" with "Derm" mapped to taUuid. It needs a local user
     * and a non-null taName.
     */
    public void populateTA() {
        TPersonalUserProfile tPersonalUserProfile = VallaNex.getLocalUser();

        HashMap<String, String> taMap = new HashMap<>();
        String ta = "";
        List<TBase> tInterests = tPersonalUserProfile.getInterests();
        if (tInterests != null && tInterests.size() > 0) {
            layoutTaList.setVisibility(View.VISIBLE);
            for (TBase tBase : tPersonalUserProfile.getInterests()) {
                ta = ta + (ta.isEmpty() ? tBase.getName() : "," + tBase.getName());
                taMap.put(tBase.getName(), tBase.getUuid());
            }
        }

        //show selected TA
        if (!Arrays.asList(ta.split(",")).containsAll(Arrays.asList(taName.split(",")))) {
            ta = ta + (ta.isEmpty() ? taName : "," + taName);
            taMap.put(taName, taUuid);
        }
        // Nothing is drawn when there are no interests and taName is empty.
        if (!ta.isEmpty())
            populateSelectedTA(ta, taMap);

    }

    /**
     * Builds one chip per name. Each chip's tag is that name's uuid from taMap, which
     * handelTextViewClick later adds to or removes from uuidFilter.
     */
    private void populateSelectedTA(String taNames, final HashMap<String, String> taMap) {

        String[] textStrings;
        try {
            // No chips are built for a null or empty name list; any exception while building is
            // caught and reported with a toast.
            if (taNames == null || taNames.isEmpty())
                return;

            textStrings = taNames.split(",");
            if (textStrings.length <= 0)
                return;
            TextView[] taChips = new TextView[textStrings.length];
            for (int i = 0; i < taChips.length; i++) {
                taChips[i] = new TextView(layoutTaList.getContext());
                if (taMap != null && taMap.size() > 0) {
                    // A name missing from the map gets a null tag.
                    taChips[i].setTag(taMap.get(textStrings[i]));
                }
                taChips[i].setTextSize(10);
                taChips[i].setText(textStrings[i]);
                taChips[i].setTextColor(layoutTaList.getResources().getColor(R.color.grey));
                taChips[i].setTypeface(null, Typeface.BOLD);
                taChips[i].setBackgroundResource(R.drawable.ta_background_deselected);

                LinearLayout.LayoutParams pTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                taChips[i].setPadding(10, 5, 10, 5);
                // The chip is highlighted when its name is one of the current selection's names,
                // using the same test as the click handler.
                if (Arrays.asList(uuidName.split(",")).contains(textStrings[i])) {
                    taChips[i].setTextColor(layoutTaList.getResources().getColor(R.color.white));
                    taChips[i].setBackgroundResource(R.drawable.ta_background_selected);
                } else {
                    taChips[i].setTextColor(layoutTaList.getResources().getColor(R.color.grey));
                    taChips[i].setBackgroundResource(R.drawable.ta_background_deselected);
                }

                // Taps do nothing when the map is empty; otherwise an analytics event is sent
                // before the selection changes.
                taChips[i].setOnClickListener(v -> {
                    if (taMap.size() > 0) {
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("TA Filter TA selected ")
                                .setLabel(VallaNex.getUserName())
                                .build());
                        handelTextViewClick((TextView) v);
                    }
                });
            }
            layoutChipsInRows(layoutTaList, taChips, layoutTaList.getContext());

        } catch (Exception e) {
            Toast.makeText(layoutTaList.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Lays chips out greedily into horizontal rows no wider than the container. Each chip is
     * wrapped and measured unconstrained, and its width is added to a running row width. Example:
     * width 300 and chips of 120 give rows of two chips, since 120 + 120 = 240 fits and the third
     * makes 360.
     */
    private void layoutChipsInRows(LinearLayout layoutTaList, View[] taValues, Context context) {
        layoutTaList.removeAllViewsInLayout();
        layoutTaList.invalidate();
        // This width is zero before layout, and then every chip would start its own row.
        int layoutWidth = layoutTaList.getWidth();
        int rowWidth = 0;

        LinearLayout parentLenearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams wholeLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLenearLayout.setLayoutParams(wholeLayoutParms);
        parentLenearLayout.setGravity(Gravity.LEFT);
        parentLenearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < taValues.length; i++) {
            LinearLayout chipWrapper = new LinearLayout(context);
            chipWrapper.setOrientation(LinearLayout.HORIZONTAL);
            chipWrapper.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            chipWrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            taValues[i].measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            LinearLayout.LayoutParams innerLayoutParms = new LinearLayout.LayoutParams(taValues[i].getMeasuredWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            innerLayoutParms.setMargins(0, 0, 10, 0);
            chipWrapper.addView(taValues[i], innerLayoutParms);
            chipWrapper.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            rowWidth += chipWrapper.getMeasuredWidth();
            // When the total reaches the width, the filled row is committed and the current chip
            // opens the next row, so the running width restarts at that chip's width. If the first
            // chip alone is wider than the container, an empty row is committed before it.
            if (rowWidth >= layoutWidth) {
                // current row is full, start a new row
                layoutTaList.addView(parentLenearLayout);
                parentLenearLayout = new LinearLayout(context);
                wholeLayoutParms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parentLenearLayout.setLayoutParams(wholeLayoutParms);
                parentLenearLayout.setOrientation(LinearLayout.HORIZONTAL);
                parentLenearLayout.setGravity(Gravity.LEFT);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(chipWrapper.getMeasuredWidth(),
                        chipWrapper.getMeasuredHeight());
                LinearLayout.LayoutParams parentParms = (LinearLayout.LayoutParams)
                        parentLenearLayout.getLayoutParams();
                // Rows after the first get a 10 pixel top margin, separating them from the row
                // above.
                parentParms.setMargins(0, 10, 0, 0);
                parentLenearLayout.addView(chipWrapper, p);
                rowWidth = chipWrapper.getMeasuredWidth();
            } else {
                parentLenearLayout.addView(chipWrapper);
            }
        }
        // The last row is never committed inside the loop, so it is added here.
        layoutTaList.addView(parentLenearLayout);
        layoutTaList.invalidate();

    }

    /**
     * Sets loading before sending so the scroll listener cannot start a second request for the
     * same page. The uuid is joined as text, so a null uuid is sent as the text "null". Each call
     * makes a new PostDataResponse, which supersedes any request still pending.
     */
    public void getPostsFromServer(String therapeuticUuid) {
        try {
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);
            Networking networkObj = VallaNex.getNetworkObj();
            RequestParams params = new RequestParams();
            params.put("offset", "" + postOffset);
            params.put("limit", "" + postLimit);
            params.put("therapeutics", "" + therapeuticUuid);
            networkObj.getData(url, params, new PostDataResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("TA Filter back Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * Inner class so its callbacks can update the activity's list, paging state and refresh
     * indicator directly.
     */
    class PostDataResponse extends OnGetResponse {
        /**
         * Numbered when the callback is created, that is, once per request. Example: a page
         * request gets 1, a chip tap then sends request 2, and the late reply to request 1 is
         * dropped because 1 != 2.
         */
        private final int seq = ++requestSeq;

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            if (seq != requestSeq)
                return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            try {
                // The body is expected to be a JSON array of posts. Each page is appended, and the
                // offset advances by its size, e.g. from 0 to 10 after ten posts.
                String response = new String(bytes);
                if (!response.isEmpty()) {
                    ArrayList<TPostDetail> list = new Gson().fromJson(response, new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType());
                    if (list != null) {
                        mAdapter.addPosts(list);
                        postOffset += list.size();
                        // the end: no more pages (the layout after an empty page would ask again, without end)
                        loading = list.isEmpty();
                    }
                } else {
                    // An empty body adds nothing and leaves loading false, so the next scroll can
                    // ask again.
                    Log.e("AsyncTask", "empty response" + i);
                }
            } catch (Exception e) {
                // A parse failure is only printed; loading stays false and the refresh control is
                // still re-enabled below.
                e.printStackTrace();
            }
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int i, byte[] bytes) {
            // Stale failures are ignored for the same reason as stale successes; a current failure
            // clears loading so scrolling can retry.
            if (seq != requestSeq)
                return;
            Log.e("AsyncTask", "status code" + i);
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen when another part of the app has set the static closing flag and at
        // least one instance is alive.
        if (isClosingActivities && numOfInstances > 0)
            supportFinishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the increment in onCreate.
        numOfInstances--;
    }
}
