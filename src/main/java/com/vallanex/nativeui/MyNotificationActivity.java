/*
 * Lists the user's notifications, loading pages of ten from the server as the user scrolls and
 * reloading from the start on a pull to refresh. Each GET goes through the app's shared network
 * object with a fresh NotificationListener. Only the listener stored in pendingListener may act on
 * a reply, so a superseded request cannot touch the list. The loading flag blocks overlapping
 * scroll loads, and notificationOffset counts the items received so each request starts after
 * them. A menu action asks for confirmation, then posts a request to mark everything seen.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationActivity extends NetworkAppCompatActivity
{
    private TextView textViewNoNotification;
    private LinearLayoutManager mLayoutManager;
    private NotificationCardAdapter mAdapter;
    private SwipeRefreshLayout swipeView;
    /**
     * This is set when a request starts and cleared only when the current listener answers. While
     * it is true, scrolling starts no new load.
     */
    private boolean loading = false;
    /**
     * This holds the number of notifications received so far and is sent as the offset of the next
     * page. It goes back to 0 on refresh; for example, after pages of 10 and 4 it is 14.
     */
    private int notificationOffset = 0;
    private NotificationListener pendingListener;
    private ProgressBar progressBar;
    Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.notifications));

        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, this);
        initUIElements();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }


    /**
     * Sends a JSON body with uuid set to "all". If the shared network object is null the request
     * is skipped, and any error while building the body is only printed.
     */
    private void markNotificationSeen()
    {
        try
        {
            JSONObject postJsonContent = new JSONObject();
            postJsonContent.put("uuid", "all");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
            {
                networkObj.postDataJson(this, "https://www.medforum.example/api/v2/notifications", new StringEntity(postJsonContent.toString()), "application/json", new NotificationSeenAllResponseListener());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The analytics label is the user name, or "Main Screen" when the name is empty.
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Notification back Button Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen").build());
                onBackPressed();
                return true;

            case R.id.action_seen_all:

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Notification Seen All Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen").build());

                // Marking all as seen needs confirmation first: only Yes sends the request, and
                // Cancel just closes the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                alertDialog.setTitle(getResources().getString(R.string.seen_all_confirmation));

                alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) ->
                {
                    markNotificationSeen();
                    dialog.dismiss();
                });

                alertDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

                AlertDialog alert = alertDialog.create();
                alert.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private class NotificationSeenAllResponseListener extends OnGetResponse
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response)
        {
            // Only a 200 reply stores an unread count of zero and calls seenAll on the adapter.
            // Any other success code changes nothing.
            if (statusCode == 200)
            {
                Log.d("Notification Status", "Seen:All");
                SharedPrefManager.getInstance(MyNotificationActivity.this).StorePreference("notification_unread_count", 0.0F);
                mAdapter.seenAll();
            }
        }


        @Override
        public void onFailure(int statusCode, byte[] errorResponse)
        {
            // Failures are only logged, so the list and the stored count stay as they were.
            if (statusCode != 200)
            {
                Log.d("Notification Status", "Fail:");
            }
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // mAdapter is set by the time this runs, because onCreate builds it in initUIElements
        // before the first onResume. Every row is redrawn each time the screen returns.
        mAdapter.notifyDataSetChanged();

        VallaNex.tracker().setScreenName("Notification List");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }


    public void initUIElements()
    {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_notification_list);

        mAdapter = new NotificationCardAdapter(context);
        recyclerView.setAdapter(mAdapter);

        // load the next page when the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Worked example: with 13 items loaded, 5 rows on screen and the first visible at
                // position 6, the sum 5 + 6 = 11 meets 13 − 2. The next page is therefore
                // requested while two items are still below the screen.
                if (!loading)
                {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 2))
                    {
                        getNotificationsFromServer();
                    }
                }
            }
        });

        textViewNoNotification = (TextView) findViewById(R.id.textView_no_notification);
        progressBar = findViewById(R.id.progressBar);
        getNotificationsFromServer();
        setUpSwipeRefresh();
    }


    public void setUpSwipeRefresh()
    {
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);

        swipeView.setOnRefreshListener(() ->
        {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, MyNotificationActivity.this);
            // The offset is reset and the list emptied before the request, so the first page
            // replaces the old listing instead of being appended to it.
            notificationOffset = 0;
            mAdapter.clearData();
            getNotificationsFromServer();
            swipeView.setRefreshing(true);
            // Swiping stays off until the current request's listener answers and turns it back on,
            // which keeps a second refresh from starting during a load.
            swipeView.setEnabled(false);
        });
    }


    public void getNotificationsFromServer()
    {
        try
        {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            // The query carries the running offset and a fixed limit of 10, for example
            // offset=20&limit=10 after two full pages.
            final String url = "https://www.medforum.example/api/v2/notifications?offset=" + notificationOffset + "&limit=10&version=2";
            pendingListener = new NotificationListener();
            VallaNex.getNetworkObj().getData(url, null, pendingListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    class NotificationListener extends OnGetResponse
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response)
        {
            // A reply to a superseded request, such as a page asked for just before a refresh,
            // returns here without touching the list, the flags or the swipe state.
            if (this != pendingListener)
            {
                return;
            }
            loading = false;
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, MyNotificationActivity.this);
            progressBar.setVisibility(View.GONE);
            try
            {
                // The body is read as a JSON array whose first object holds the notifications
                // array and unreadCount. An empty body leaves both the list and the empty message
                // unchanged.
                String strResponse = new String(response);

                if (!strResponse.isEmpty())
                {
                    JSONArray dataArray = new JSONArray(strResponse);

                    if (dataArray.length() > 0)
                    {
                        JSONObject dataJobject = dataArray.optJSONObject(0);
                        JSONArray notificationsArray = dataJobject.optJSONArray("notifications");
                        // The server's unread count is stored with every page, and it becomes 0
                        // when the field is absent.
                        SharedPrefManager.getInstance(MyNotificationActivity.this).StorePreference("notification_unread_count", dataJobject.optInt("unreadCount", 0));
                        if (notificationsArray != null)
                        {
                            mAdapter.addNotifications(notificationsArray);
                            // The offset grows by the number of items that actually came back, so
                            // a short page of 4 moves it from 20 to 24.
                            notificationOffset += notificationsArray.length();
                        }
                    }
                    // Only a zero total shows the empty message; otherwise it is hidden.
                    if (notificationOffset <= 0)
                    {
                        textViewNoNotification.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        textViewNoNotification.setVisibility(View.GONE);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // This runs after parsing even when the JSON is malformed, so the swipe control always
            // returns to idle and usable after a current reply.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }


        @Override
        public void onFailure(int statusCode, byte[] errorResponse)
        {
            if (this != pendingListener)
            {
                return;
            }
            // A failure leaves the list and the offset untouched, so the next scroll near the end
            // asks for the same page again.
            progressBar.setVisibility(View.GONE);
            loading = false;
            Log.d("getCommentsFromServer: ", "" + statusCode);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }
}
