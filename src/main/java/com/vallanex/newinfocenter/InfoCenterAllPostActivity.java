/*
 * Shows a paged list of posts for one info center, chosen by the "uuid" intent extra. onCreate
 * reads the extras, sets up the toolbar, scroll-driven paging, the optional ticker and swipe
 * refresh, and then requests the first page. Each request goes through getPostsFromServer, which
 * stores its response listener in pendingListener. Only that latest listener's callbacks take
 * effect: they parse the JSON array into posts, append them to the current adapter or create a new
 * one, and re-enable swiping. The fields offset, loading and currentPostCount are shared by the
 * scroll listener, the refresh handler and the callbacks, and together they decide whether another
 * page is fetched.
 */
package com.vallanex.newinfocenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class displays all post from the infocenter (Disease center).
 */
public class InfoCenterAllPostActivity extends NetworkAppCompatActivity {
    /**
     * Static, so isInstanceCreated reports whether an instance of this screen has been created and
     * not yet destroyed; it is set in onCreate and cleared in onDestroy.
     */
    private static boolean instanceCreated = false;
    InfocenterAllPostAdapter mAdapter;
    public static ProgressDialog progressDialog;
    public RecyclerView mRecyclerView;
    public LinearLayoutManager mLayoutManager;
    private ConstraintLayout sevenYearTicker;
    /**
     * Stays empty unless the intent carries a "uuid" extra; the value replaces the placeholder in
     * the posts URL.
     */
    private String uuid = "";
    private SwipeRefreshLayout swipeView;
    private ArrayList<TPostDetail> mPostList;
    /**
     * Set by the scroll listener when it asks for the next page, and cleared by either callback of
     * that request.
     */
    private boolean loading = false;
    /**
     * offset is the paging start sent to the server in steps of 10; currentPostCount is the size
     * of the last page, 0 after an empty one.
     */
    private int offset = 0, currentPostCount = 0;
    /**
     * Callbacks from an earlier listener return early, so a response overtaken by a refresh or a
     * newer page cannot change the list or the paging state.
     */
    private PostsDataResponseListener pendingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCreated = true;
        // get Parameters from intent.
        if (getIntent().getStringExtra("uuid") != null)
            uuid = getIntent().getStringExtra("uuid");


        setContentView(R.layout.activity_infocenter_all_post);

        setSupportActionBar((Toolbar) findViewById(R.id.quickreturn_toolbar));
        /** Set Home button enable. **/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        if (getIntent().getStringExtra("title") != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        mRecyclerView = findViewById(R.id.postRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // loading stays true while a page is on its way, so the next page is asked once.
                if (!loading) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The end is reached when the first visible position plus the number of
                    // attached children reaches the item count. For example, with 10 items, first
                    // visible position 4 and 6 children, 10 >= 10, so offset goes from 0 to 10 and
                    // the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // An empty page sets currentPostCount to 0, which ends the paging.
                        if (currentPostCount > 0) {
                            offset = offset + 10;
                            loading = true;
                            getPostsFromServer();
                        }
                    }
                }
            }
        });

        sevenYearTicker = findViewById(R.id.sevenYearTicker);
        try {
            // Any exception thrown while checking the flag or wiring the click is caught and
            // ignored, and setup goes on.
            if(VallaNex.get7ycFlag()) {
                sevenYearTicker.setVisibility(View.VISIBLE);
                sevenYearTcikerClick();
            }
        } catch (Exception e) {}
        /* Swipe To Refresh */
        setUpSwipeRefresh();

        // First page at offset 0; mAdapter is still null here, so the response creates the
        // adapter.
        getPostsFromServer();
    }

    /*Seven year celebration flag*/
    private void sevenYearTcikerClick() {
        sevenYearTicker.setOnClickListener(view -> {
            Intent sevenYearCelIntent = new Intent(this,WebViewActivity.class);
            sevenYearCelIntent.putExtra("url","https://www.medportal.example/#/app/seven-year/join-the-celebrations");
            sevenYearCelIntent.putExtra("title","MedPortal 7 Years Celebration");
            startActivity(sevenYearCelIntent);
        });

    }

    /**
     * This method is used to set up swipe listener. Swipe in the list will reload the posts
     * from the server.
     */
    public void setUpSwipeRefresh() {
        swipeView = findViewById(R.id.swipeRefreshLayout_user_list);
        // Swiping stays disabled until a callback re-enables it, so a refresh cannot start while
        // the first load is running.
        swipeView.setEnabled(false);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        // Refresh starts again from the first page, in a new adapter.
        swipeView.setOnRefreshListener(() -> {
            // Clearing mAdapter makes populatePosts build a new adapter instead of appending to
            // the old list; currentPostCount keeps its last value.
            offset = 0;
            mAdapter = null;
            getPostsFromServer();
            // Disabling again blocks a second refresh until this request's callback turns swiping
            // back on.
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }



    public void getPostsFromServer() {
        try {
            RequestParams params = new RequestParams();
            // Both values are sent as strings; offset moves in steps of 10 to match the limit of
            // 10.
            params.put("offset", offset + "");
            params.put("limit", 10 + "");

            String getAllPostUrl = "https://www.medportal.example/api/v2/infocenters/:uuid/posts";
            getAllPostUrl = getAllPostUrl.replace(":uuid", uuid);
            Networking networkObj = VallaNex.getNetworkObj();
            // Without a network object, no request is sent and no callback runs, so the flags keep
            // their current values.
            if (networkObj != null) {
                // Storing the new listener before the call makes the callbacks of any earlier
                // pending request return early.
                pendingListener = new PostsDataResponseListener();
                networkObj.getData(getAllPostUrl, params, pendingListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PostsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (this != pendingListener) return;
            try {
                String jsonStr = new String(response);
                // An empty body leaves currentPostCount as it was, and malformed JSON is only
                // logged; in every case the flags below are still reset.
                if (!jsonStr.isEmpty()){
                    JSONArray array = new JSONArray(jsonStr);
                    if (array.length() > 0)
                        populatePosts(array);
                    else
                        currentPostCount = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reset after any parse outcome, so the next scroll can ask for a page and the user
            // can swipe again.
            loading = false;
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            if (this != pendingListener) return;
            // When a scroll-triggered page fails (loading is true and offset has advanced), offset
            // steps back by 10 so the next scroll asks for the same page again; for example, 20
            // goes back to 10. A failed first load or refresh has offset 0 and keeps it.
            if (loading && offset > 0)
                offset = offset - 10;
            loading = false;
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    /**
     * This method is used to populate posts on screen.
     *
     * @param response JSONArray response from network.
     */
    private void populatePosts(JSONArray response) {
        if (response != null && response.length() > 0) {
            // Gson maps each array element to a TPostDetail. currentPostCount becomes the page
            // size: 10 for a full page, fewer for the last one.
            mPostList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<TPostDetail>>() {
            }.getType());
            currentPostCount = mPostList.size();
            // Checking the adapter availability.
            if (mRecyclerView != null && mAdapter != null) {
                // Just add more posts to adapter and return.
                mAdapter.addPosts(mPostList);
                return;
            }

            // Runs on the first page and on the first page after a refresh. The scroll listener
            // reads mLayoutManager, which is only assigned here.
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            mAdapter = new InfocenterAllPostAdapter(this, mPostList);
            mRecyclerView.setAdapter(mAdapter);
        }
    }



    public static boolean isInstanceCreated() {
        return instanceCreated;
    }

    @Override
    protected void onDestroy() {
        instanceCreated = false;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
