/*
 * Screen for one info center, identified by the "uuid" extra of the launching intent. onCreate
 * sets up the list and a shared progress dialog, then requests the info center details. When the
 * details arrive, the toolbar title is set and, one second later, a page of posts is requested
 * with the current offset and limit. A successful posts reply loads the banner, and a non-empty
 * one builds an InfoCenterHomeAdapter from the details and the posts array, then advances the
 * offset. The static progressDialog is shared with InfoCenterContactCardHolder, and the static
 * instanceCreated flag lets other code ask whether this screen is alive.
 */
package com.vallanex.infocenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import dtos.infocenter.TInfocenterDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCenterHomeActivity extends NetworkAppCompatActivity {

    //Toolbar Views
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView imageViewToolbarBanner;

    private RecyclerView mRecyclerView;
    private InfoCenterHomeAdapter mAdapter;

    /**
     * Set in onCreate and cleared in onDestroy; because it is static, it follows the lifecycle of
     * the latest instance rather than counting instances.
     */
    private static boolean instanceCreated;

    public static boolean isInstanceCreated() { return instanceCreated; }

    private SwipeRefreshLayout swipeView;

    private final int LOAD_LIMIT = 5;

    private LinearLayoutManager mLayoutManager;

    private ProgressBar progressBarNewsfeed = null;

    /**
     * Stays empty when the intent has no "uuid" extra, which leaves an empty path segment in both
     * request URLs.
     */
    private String uuid = "",title = "";

    /**
     * postOffset advances by postLimit after each non-empty page, so successive pages use offsets
     * 0, 5, 10 and so on.
     */
    private int postOffset = 0, postLimit = 5;
    // True while waiting for a posts request to finish
    private boolean loading = false;

    /**
     * Recreated by each onCreate and used by InfoCenterContactCardHolder to show and hide progress
     * around its message post.
     */
    public static ProgressDialog progressDialog;
    private static int instanceCnt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCreated = true;

        // Get the uuid from the intent
        Intent intent = getIntent();
        if(intent.getStringExtra("uuid") != null)
            uuid = intent.getStringExtra("uuid");

        setContentView(R.layout.activity_infocenter_home);

        imageViewToolbarBanner = findViewById(R.id.imageView_toolbar_banner);
        progressBarNewsfeed = findViewById(R.id.progressBar_newsfeed);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a LinearLayoutManager to place each item in a linear orientation
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The dialog cannot be dismissed by Back or by an outside touch, so it stays up until a
        // request callback hides it.
        progressDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));


        // InfoCenterDataListener uses collapsingToolbar, which is assigned further down, so this
        // relies on the response being delivered after onCreate has finished.
        getInfoCenterDataFromServer();

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

    }

    @Override
    protected void onDestroy() {
        instanceCreated = false;
        super.onDestroy();
    }

    // Get Posts from server api
    public void getPostsFromServer() {
        try {
            // Set before the request is sent, and cleared by either outcome in PostsDataListener.
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);

            // Api to get posts for info center from server
            String requestUrl = "https://www.app-backend.example/api/v2/infocenters/:uuid/posts".replace(":uuid", uuid) + "?offset=" + postOffset + "&limit=" + postLimit ;

            Networking network = VallaNex.getNetworkObj();

            network.getData(requestUrl, null, new PostsDataListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by InfoCenterDataListener. populateBanner and the adapter read it, and both run only
     * from the posts reply, which is requested only after the details have been stored.
     */
    private TInfocenterDetail company = null;

    private void getInfoCenterDataFromServer() {
        try {
            String requestUrl = "https://www.app-backend.example/api/v2/infocenters/:uuid".replace(":uuid", uuid);

            Networking network = VallaNex.getNetworkObj();
            if (null != network)
                network.getData(requestUrl, null, new InfoCenterDataListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateBanner() {
        // Called from PostsDataListener, so company has already been set by the details reply.
        if(!company.getBannerUrl().isEmpty() && VallaNex.getPicasso() != null) {
            VallaNex.getPicasso().load(company.getBannerUrl()).into(imageViewToolbarBanner);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar's up arrow acts like Back.
            case android.R.id.home:
                onBackPressed();
                return  true;

        }

        return super.onOptionsItemSelected(item);
    }

    class InfoCenterDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
            try {
                // The body is first parsed as a JSONObject, so malformed text raises
                // JSONException; Gson then maps the re-serialised text to TInfocenterDetail.
                JSONObject jsonObject = new JSONObject(new String(responseBody));

                company = new Gson().fromJson(jsonObject.toString(), TInfocenterDetail.class);

                collapsingToolbar.setTitle(company.getName());

                Handler handler = new Handler();
                // Posts are requested one second after the details arrive, on the looper of the
                // thread that created the Handler.
                handler.postDelayed(InfoCenterHomeActivity.this::getPostsFromServer, 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int status_code, byte[] responseBody) { }
    }

    class PostsDataListener extends OnGetResponse {

        @Override
        public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
            loading = false;
            // The banner loads on every successful posts reply, even an empty one.
            populateBanner();
            progressBarNewsfeed.setVisibility(View.GONE);

            try {
                String responseText = new String(responseBody);

                if (!responseText.isEmpty()) {
                    JSONArray jArray = new JSONArray(responseText);

                    if (jArray.length() > 0) {
                        // Each non-empty page gets a new adapter instead of appending, so the list
                        // shows only the latest page.
                        mAdapter = new InfoCenterHomeAdapter(InfoCenterHomeActivity.this, SharedPrefManager.getInstance(getApplicationContext()).isAccountVerified(), company, jArray);
                        mRecyclerView.setAdapter(mAdapter);
                        // The offset advances only when a page had items, so after an empty reply
                        // the next request repeats the same offset.
                        postOffset = postOffset + postLimit;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int status_code, byte[] responseBody) {
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            // A failed posts request is only logged with its status code; the offset and the list
            // stay unchanged.
            Log.d("getPostsFromServer: ", status_code + "");

        }
    }
}
