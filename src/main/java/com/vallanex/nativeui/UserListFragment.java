/*
 * Shows a paged list of users. Each request asks url for userLimit users starting at userOffset,
 * appends the reply to a UserCardAdapter and advances the offset by the number returned. A scroll
 * listener asks for the next page near the end of the list unless a load is running or maxlimit is
 * reached. Swipe-to-refresh resets the offset, clears the adapter and fetches again.
 * pendingListener ensures only the reply to the latest request is applied, so a late reply to an
 * earlier request is dropped.
 */
package com.vallanex.nativeui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListFragment extends Fragment {

    private View parentLayout;
    private LinearLayoutManager mLayoutManager;
    private UserCardAdapter mAdapter;
    private SwipeRefreshLayout swipeView;
    private ProgressBar progressBarNewsfeed= null;
    /**
     * userOffset counts the users received so far and is sent as the next offset.
     */
    private int userOffset = 0, userLimit = 10;
    private String url = "";
    private boolean loading = false;
    /**
     * -1 means no cap on the number of users.
     */
    private int maxlimit = -1;
    /**
     * The listener of the latest request; replies reaching any other listener are ignored.
     */
    private UsersDataResponseListener pendingListener;

    /**
     * The url is set before the view exists; if it is left empty, onCreateView takes it from the
     * intent.
     */
    public static UserListFragment newInstance(String url) {
        UserListFragment userListFragment = new UserListFragment();
        userListFragment.url = url;
        return userListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(url.isEmpty())
            url = getActivity().getIntent().getStringExtra("url");
        // Intent extras override the defaults. userLimit changes only when the extra is not -1,
        // and maxLimit applies only when it is 0 or more. A maxLimit of 0 stops paging at once,
        // because any item count is at least 0.
        if(getActivity().getIntent().getIntExtra("userLimit",-1) != -1)
            userLimit = getActivity().getIntent().getIntExtra("userLimit",-1);
        if(getActivity().getIntent().getIntExtra("maxLimit",-1) > -1)
            maxlimit = getActivity().getIntent().getIntExtra("maxLimit",-1);
        parentLayout = inflater.inflate(R.layout.fragment_user_list, container, false);
        progressBarNewsfeed = (ProgressBar) parentLayout.findViewById(R.id.progressBar_newsfeed);

        final RecyclerView recyclerView = (RecyclerView) parentLayout.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new UserCardAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Stops paging once the adapter holds at least the intent's maxLimit users.
                if(maxlimit != -1 && mAdapter.getItemCount() >= getActivity().getIntent().getIntExtra("maxLimit",-1))
                    return;
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int visibleThreshold = mLayoutManager.getChildCount();

                // Fetches when the last visible position plus the number of laid-out children
                // reaches the total. With 10 items, 6 children and last visible position 4, 10 <=
                // 10 triggers a load.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    getUsersFromServer();
                }
            }
        });

        // The shimmer shows until the first reply arrives.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, parentLayout);
        setUpSwipeRefresh();
        getUsersFromServer();
        return parentLayout;
    }

    private void getUsersFromServer(){
        try {
            // Set before the request so scroll events during it do not start another one.
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("offset", userOffset + "");
            params.put("limit", userLimit + "");
            Networking networkObj = VallaNex.getNetworkObj();
            if(networkObj != null) {
                // Replacing the pending listener makes any earlier in-flight reply stale.
                pendingListener = new UsersDataResponseListener();
                networkObj.getData(url, params, pendingListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class UsersDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Ignores stale replies so they cannot append users or move the offset.
            if (this != pendingListener) return;
            String response = new String(responseBody);
            // The UI is restored before parsing, so it recovers even when the body is not valid
            // JSON.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, parentLayout);
            progressBarNewsfeed.setVisibility(View.GONE);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            try {
                // An empty body leaves the list and offset unchanged. Otherwise the offset grows
                // by the count returned: offset 10 plus 10 users gives 20. Invalid JSON is logged
                // and changes neither.
                if(!response.isEmpty()) {
                    JSONArray response_users = new JSONArray(response);
                    mAdapter.addUsers(response_users);
                    userOffset += response_users.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared only after appending, so the scroll listener sees the new item count before
            // it can fetch again.
            loading = false;
        }
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // A stale failure is ignored as well, leaving the flag to the current request.
            if (this != pendingListener) return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            Log.d("getUsersFromServer: ", "" + statusCode);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    public void setUpSwipeRefresh(){
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_user_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(() -> {
            // The offset is reset before clearing and fetching. The new request replaces
            // pendingListener, so a reply still on its way for the old offset is discarded.
            userOffset = 0;
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_comman_shimmer, parentLayout);
            mAdapter.clearData();
            System.out.println("in swipe refresh");
            getUsersFromServer();
            // Swipe stays disabled until the reply re-enables it, so a second refresh cannot start
            // meanwhile.
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // Sends a screen view whenever the menu becomes visible. No screen name is set here,
            // so the tracker's current name is used.
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public String getUrl(){
        return url;
    }

    /**
     * Affects only requests made after this call.
     */
    public void setUrl(String url){
        this.url = url;
    }

}
