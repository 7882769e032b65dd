/*
 * Shows the user's post drafts, choosing on every resume between locally stored drafts and server
 * pages by checking connectivity. Offline, populateDrafts copies DraftManager's list into a
 * DraftListAdapter and toggles an empty-state text. Online, getDraftsFromServer sends offset and
 * limit, and DraftsDataResponseListner appends each page to an OnlineDraftAdapter and advances
 * postOffset. Scrolling to the end and pull-to-refresh both request more, with the loading flag
 * holding back scroll-triggered requests while one is outstanding. The adapters call
 * showDeleteMenu and showSelectedCount back to keep the menu in step with selection.
 */
package com.vallanex.draft;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists post drafts in one of two modes, picked on each resume: offline reads local drafts through
 * DraftManager into DraftListAdapter, online pages drafts from the server into OnlineDraftAdapter.
 * Only one of offlineDraftAdapter and onlineDraftAdapter is set by a given resume, and the menu handlers check
 * offlineDraftAdapter first.
 */
public class DraftListActivity extends NetworkAppCompatActivity {


    /**
     * Shared with the scroll listener, which reads child count, item count and first visible
     * position from it to decide when to load more.
     */
    private LinearLayoutManager mLayoutManager;
    private DraftListAdapter offlineDraftAdapter;
    private OnlineDraftAdapter onlineDraftAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout layoutDrafts;
    /**
     * Stored by onCreateOptionsMenu; showDeleteMenu, showSelectedCount and onBackPressed index
     * into it, so they need the menu to have been created first. Items 0 and 1 are the ones
     * toggled for selection mode.
     */
    private Menu menu;
    private DraftManager draftManager;
    private ProgressBar progressBarNewsfeed = null;
    private SwipeRefreshLayout swipeView;
    private TextView textViewNoDrafts;
    /**
     * True from the moment a server request starts until its listener gets a success or failure;
     * the scroll listener requests nothing while it is set.
     */
    boolean loading = false;
    /**
     * Page size, sent as the limit parameter.
     */
    int postLimit = 10;
    /**
     * Number of server drafts already received; sent as the offset parameter and advanced by the
     * size of each page. Reset to 0 on resume, on refresh and in refreshDraftlist so the list
     * restarts from the first page.
     */
    int postOffset = 0;
    /**
     * Listener of the most recent request; responses arriving on any older listener are ignored.
     */
    private DraftsDataResponseListner pendingListener;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_list);
        postLimit = 10;
        loading = false;
        Toolbar actionBarToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(actionBarToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.drafted_posts));

        progressBarNewsfeed = findViewById(R.id.progressBar_newsfeed);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        textViewNoDrafts = findViewById(R.id.textView_no_draft);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter is installed below, so paging has to restart from the first item.
        postOffset = 0;
        VallaNex.tracker().setScreenName("Drafts List Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        // The mode is fixed for this resume: connectivity changes while the screen stays visible
        // do not switch adapters.
        boolean isOnline = Utility.isInternetAvailable(this.getApplicationContext());
        mRecyclerView.clearOnScrollListeners();

        if (!isOnline) {
            progressBarNewsfeed.setVisibility(View.GONE);
            offlineDraftAdapter = new DraftListAdapter(this);
            mRecyclerView.setAdapter(offlineDraftAdapter);
            // Clearing the other adapter matters because the menu, delete and back handlers act on
            // whichever adapter is non-null, checking the offline one first.
            onlineDraftAdapter = null;
            draftManager = DraftManager.getInstance(this);
            populateDrafts();
        } else {

            onlineDraftAdapter = new OnlineDraftAdapter(this);
            mRecyclerView.setAdapter(onlineDraftAdapter);
            offlineDraftAdapter = null;
            textViewNoDrafts.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Earlier scroll listeners are cleared above, so the load-more check runs once per
            // scroll.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // While a request is outstanding, scroll events do nothing, so repeated
                    // scrolling at the bottom sends one request at a time.
                    if (!loading) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                        // Example: 4 rows on screen with the first at position 6 and 10 items
                        // loaded gives 4 + 6 = 10 >= 10, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            getDraftsFromServer();
                        }
                    }
                }
            });
            setUpSwipeRefresh();
            // The shimmer placeholder stays until a successful response stops it in onSuccess.
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, this);
            getDraftsFromServer();

        }
    }

    public void setUpSwipeRefresh() {

        swipeView = findViewById(R.id.swipeRefreshLayout_newsfeed);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);

        // Pull-to-refresh discards the loaded items and refetches from offset 0.
        swipeView.setOnRefreshListener(() -> {
            postOffset = 0;
            onlineDraftAdapter.clearData();
            getDraftsFromServer();
            // The spinner stays on and the gesture is disabled until onSuccess or onFailure turns
            // refreshing off and re-enables it, so a second pull cannot start while a refresh is
            // in flight.
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }

    public void populateDrafts() {
        // Rebuilds the list from storage each time, so the adapter shows exactly what DraftManager
        // currently holds; a null or empty list shows the no-drafts text instead of the list.
        offlineDraftAdapter.clearData();
        List<Draft> draftList = draftManager.getDraftsList();
        if (draftList != null && !draftList.isEmpty()) {
            offlineDraftAdapter.addDrafts(draftList);
            textViewNoDrafts.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            textViewNoDrafts.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeping the reference lets adapter callbacks change menu items after inflation.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_drafts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The analytics label falls back to this screen name when the user name is empty; the same
        // rule repeats in each event below.
        String label = "Draft Screen";
        switch (id) {
            case android.R.id.home:

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft back Button Clicked").setLabel(VallaNex.getUserName().isEmpty() ? label : VallaNex.getUserName()).build());

                // Goes through onBackPressed so the up button also leaves selection mode first
                // instead of closing the screen.
                onBackPressed();
                return true;

            case R.id.action_delete:
                // Deletion only happens when the dialog is confirmed; this just opens it.
                showDeletealert();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Delete Menu Clicked").setLabel(VallaNex.getUserName().isEmpty() ? label : VallaNex.getUserName()).build());

                return true;

            case R.id.action_selectAll:
                if (offlineDraftAdapter != null) {
                    offlineDraftAdapter.selectAll();
                } else if (onlineDraftAdapter != null) {
                    onlineDraftAdapter.selectAll();
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Select All Popup Clickedd").setLabel(VallaNex.getUserName().isEmpty() ? label : VallaNex.getUserName()).build());

                return true;

            case R.id.action_selectNone:
                // Menu items are hidden even when nothing was selected; the toast below only
                // reports that case.
                showDeleteMenu(false);
                if (offlineDraftAdapter != null) {
                    if (offlineDraftAdapter.isInSelectionMode()) {
                        offlineDraftAdapter.clearSelection();
                        offlineDraftAdapter.setInSelectionMode(false);
                    } else {
                        Toast.makeText(this, "No item selected", Toast.LENGTH_SHORT).show();
                    }
                } else if (onlineDraftAdapter != null) {
                    if (onlineDraftAdapter.isInSelectionMode()) {
                        onlineDraftAdapter.clearSelection();
                        onlineDraftAdapter.setInSelectionMode(false);
                    } else {
                        Toast.makeText(this, "No item selected", Toast.LENGTH_SHORT).show();
                    }
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Select NonePopup Clicked").setLabel(VallaNex.getUserName().isEmpty() ? label : VallaNex.getUserName()).build());

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows or hides the first two menu items together: shown when selection starts from the
     * adapter, hidden by select-none and after deletion.
     */
    void showDeleteMenu(boolean visible) {
        if (menu.getItem(0) != null) {
            menu.getItem(0).setVisible(visible);
        }
        if (menu.getItem(1) != null) {
            menu.getItem(1).setVisible(visible);
        }
    }

    /**
     * Writes the number of selected drafts into the first menu item's title, e.g. 3 selected
     * drafts give "3 Selected" and 0 gives an empty title. Uses the offline adapter when set, else
     * the online one, else 0.
     */
    void showSelectedCount() {
        if (menu.getItem(0) != null) {
            int numbers = offlineDraftAdapter != null ? offlineDraftAdapter.getSelectedCount() : onlineDraftAdapter != null ? onlineDraftAdapter.getSelectedCount() : 0;
            if (numbers > 0) {
                menu.getItem(0).setTitle(numbers + " Selected");
            } else {
                menu.getItem(0).setTitle("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only leaves selection mode, hiding the menu items and clearing
        // every selection flag; the activity closes only on a back press outside selection mode.
        if (offlineDraftAdapter != null && offlineDraftAdapter.isInSelectionMode()) {
            if (menu.getItem(0) != null) {
                menu.getItem(0).setVisible(false);
            }
            if (menu.getItem(1) != null) {
                menu.getItem(1).setVisible(false);
            }

            if (offlineDraftAdapter != null) {
                offlineDraftAdapter.setInSelectionMode(false);
                offlineDraftAdapter.clearSelection();
            }

        } else if (onlineDraftAdapter != null && onlineDraftAdapter.isInSelectionMode()) {
            if (menu.getItem(0) != null) {
                menu.getItem(0).setVisible(false);
            }
            if (menu.getItem(1) != null) {
                menu.getItem(1).setVisible(false);
            }

            if (onlineDraftAdapter != null) {
                onlineDraftAdapter.setInSelectionMode(false);
                onlineDraftAdapter.clearSelection();
            }
        } else {
            super.onBackPressed();
        }

    }

    public void getDraftsFromServer() {

        try {
            // Set before the request so scroll events arriving meanwhile do not start another one.
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);
            RequestParams param = new RequestParams();
            // Values are sent as strings, e.g. offset "10" and limit "10" for the second page.
            param.put("offset", "" + postOffset);
            param.put("limit", "" + postLimit);


            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // A new listener per request becomes the only one whose responses are applied.
                pendingListener = new DraftsDataResponseListner();
                networkObj.getDataUncached("https://www.medforum.example/api/v2/drafts", param, pendingListener);
            }

        } catch (Exception aExp) {
            // Exceptions while building or sending the request are printed and swallowed, so the
            // caller is not told.
            aExp.printStackTrace();
        }
    }

    class DraftsDataResponseListner extends OnGetResponse {

        @Override
        public void onSuccess(int aStatusCode, Header[] aHeaders, byte[] aResponseBody) {
            // Responses for a request that a later one replaced, for example after a refresh, are
            // dropped, so a stale page neither appends items nor moves the offset.
            if (this != pendingListener) return;
            JSONArray tPostArray = null;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, DraftListActivity.this);
            ArrayList<TPostDetail> tPostViewList = null;
            try {
                String aResponse = new String(aResponseBody);
                // An empty body leaves the list and offset unchanged but still clears the loading
                // flag and the swipe state.
                if (!aResponse.isEmpty()) {

                    // Parsed as a JSONArray only to count entries for the offset, and again
                    // through Gson into TPostDetail objects for the adapter; a body that is not a
                    // JSON array throws JSONException here, before anything is added.
                    tPostArray = new JSONArray(aResponse);
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType();

                    tPostViewList = gson.fromJson(aResponse, collectionType);
                    onlineDraftAdapter.addDrafts(tPostViewList);

                    System.out.println("post offset" + postOffset);

                    // Example: offset 0 and a page of 10 entries make the next request use offset
                    // 10; a short page of 3 then moves it to 13.
                    postOffset = postOffset + tPostArray.length();
                }
            } catch (JSONException aExp) {
                aExp.printStackTrace();
            }
            // Runs after both the normal and the JSONException path, ending any pull-to-refresh
            // started in setUpSwipeRefresh.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int aErrorCode, byte[] aErrorResponse) {
            if (this != pendingListener) return;
            // Clears loading so a later scroll can retry; items already shown and the offset stay
            // as they were.
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    /**
     * Reloads online drafts from the first page.
     */
    public void refreshDraftlist() {
        postOffset = 0;
        onlineDraftAdapter.clearData();
        getDraftsFromServer();

        // The empty-state text depends on MainTabActivity.draftCount read right away, not on the
        // response just requested.
        if (MainTabActivity.draftCount == 0) {

            textViewNoDrafts.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    public void refreshOfflineDraftlist() {
        // Entry point for the adapter to reload local drafts after deleting one.
        populateDrafts();
    }

    public void showDeletealert() {
        // setCancelable(false) means the dialog closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getString(R.string.delete_drafts)).setCancelable(false)
                .setPositiveButton("Ok", (dialog, id) -> {
                    deleteDrafts();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Draft Delete confirmed").setLabel(VallaNex.getUserName().isEmpty() ? "Draft Screen" : VallaNex.getUserName()).build());

                }).setNegativeButton("Cancel", (dialog, id) -> {
            //  Action for 'NO' Button
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Draft Delete cancelled").setLabel(VallaNex.getUserName().isEmpty() ? "Draft Screen" : VallaNex.getUserName()).build());

            dialog.cancel();
        });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void deleteDrafts() {
        // Removes the selected drafts through DraftManager, leaves selection mode and hides the
        // menu items; the offline list is then rebuilt from storage because the adapter's
        // deleteDrafts does not drop items from its own list.
        if (offlineDraftAdapter != null) {
            offlineDraftAdapter.deleteDrafts(DraftManager.getInstance(this));
            offlineDraftAdapter.setInSelectionMode(false);
            showDeleteMenu(false);
            populateDrafts();
        } else if (onlineDraftAdapter != null) {
            // The online path asks the server for drafts again after the adapter has handled the
            // deletion.
            onlineDraftAdapter.deleteDrafts(DraftManager.getInstance(this));
            onlineDraftAdapter.setInSelectionMode(false);
            showDeleteMenu(false);
            getDraftsFromServer();
        }
    }
}
