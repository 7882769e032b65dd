/*
 * Shows a paged feed of infocenter cards. getInfocentersFromServer asks for ten cards starting at
 * offset; the response listener parses the JSON array with Gson, moves offset on by the number
 * received, and populateInfocenters either appends the page to the adapter or, for the first page,
 * creates the layout manager and adapter. The shared fields coordinate the paging: loading blocks
 * overlapping requests, a currentPostCount of zero stops further pages, and pendingListener lets
 * only the latest request's reply take effect. Pull-to-refresh and onDestroyView both reset paging
 * to the first page, and setUserVisibleHint starts the first load.
 */
package com.vallanex.newinfocenter;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.InfocenterCardAdapter;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.infocenter.TinfocenterCard;
import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InfocentersFragment extends Fragment {
    public ScrollView scrollView;
    private View parentLayout;
    public RecyclerView mRecyclerView;
    public LinearLayoutManager mLayoutManager;

    /**
     * Holds only the latest page once a reply has arrived, not the whole feed; the adapter
     * accumulates the pages through addPosts.
     */
    private List<TinfocenterCard> infocenterList = null;
    /**
     * Only ever cleared and replaced on refresh.
     */
    private List<TPostDetail> doctorsReadList = null;
    private InfocenterCardAdapter mAdapter;

    private SwipeRefreshLayout swipeView;
    /**
     * True from the moment a request is started until its reply, success or failure, is handled.
     */
    private boolean loading = false;
    /**
     * Index of the next card to request; it grows by each page's size.
     */
    private int offset = 0;
    /**
     * Size of the last page received; zero means the end of the feed was reached.
     */
    private int currentPostCount = 0;
    /**
     * The listener of the most recent request; replies arriving on any other listener are ignored.
     */
    private InfocentersDataResponseListener pendingListener;

    public static InfocentersFragment newInstance() {
        return new InfocentersFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view starts with no request counted as in flight.
        loading = false;
        parentLayout = inflater.inflate(R.layout.fragment_infocenter_list, container, false);

        scrollView = (ScrollView) parentLayout.findViewById(R.id.scroll_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            scrollView.setNestedScrollingEnabled(true);
        mRecyclerView = (RecyclerView) parentLayout.findViewById(R.id.recycler_view_infocenter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(5);
        // Near the end of the list, the next page is requested: for example 4 visible rows
        // starting at index 6 of 10 items gives 4 + 6 >= 10.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!loading) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (currentPostCount > 0) {
                            try {
                                // Waits 500 ms before requesting the next page.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The offset has grown by the received page size in onSuccess.
                            getInfocentersFromServer();
                        }
                    }
                }
            }
        });

        setUpSwipeRefresh();
        // Shows the shimmer placeholder until the first reply arrives.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_shimmer, parentLayout);
        return parentLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view's RecyclerView has no adapter, so populateData fetches again from the
        // first page, and a reply still on its way is dropped.
        offset = 0;
        mAdapter = null;
        infocenterList = null;
        loading = false;
        pendingListener = null;
    }

    public void populateData() {

        // Only fetches when nothing has been loaded yet and no request is in flight, so making the
        // fragment visible again does not reload it.
        if (!loading && (infocenterList == null || infocenterList.isEmpty())) {
            getInfocentersFromServer();
        }
    }

    private void getInfocentersFromServer() {
        try {
            // Set before the request is made so scroll events cannot start a second one.
            loading = true;
            RequestParams params = new RequestParams();
            // Sent as strings, for example offset "10" and limit "10" for the second page.
            params.put("offset", offset + "");
            params.put("limit", "10");
            String requestUrl = "https://www.medinfohub.example/api/v2/infocenters";
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // Replacing the pending listener makes any reply still coming for an earlier
                // request be ignored.
                pendingListener = new InfocentersDataResponseListener();
                networkObj.getData(requestUrl, params, pendingListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class InfocentersDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // After onDestroyView pendingListener is null, so replies to requests from the old
            // view change nothing.
            if (this != pendingListener) return;
            loading = false;
            // An empty body leaves the list unchanged; an empty JSON array adds nothing and sets
            // currentPostCount to zero, so no further page is asked for.
            String responseString = new String(response);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_shimmer, parentLayout);
            try {
                if (!responseString.isEmpty()) {
                    JSONArray array = new JSONArray(responseString);
                    Log.e("Infocenter length ::", String.valueOf(array.length()));
                    // Recorded before the size check, so an empty page stops paging without
                    // touching the list.
                    currentPostCount = array.length();
                    if (array.length() > 0) {
                        Gson gson = new Gson();
                        infocenterList = gson.fromJson(responseString, new TypeToken<ArrayList<TinfocenterCard>>() {
                        }.getType());
                        // For example, offset 0 and a page of 10 cards give offset 10 for the next
                        // request.
                        offset = offset + infocenterList.size();
                        populateInfocenters();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // Offset is unchanged on failure, so the next end-of-list scroll asks for the same
            // page again.
            if (this != pendingListener) return;
            loading = false;
            Log.d("getUsersFromServer: ", "" + statusCode);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_shimmer, parentLayout);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    /**
     * A non-null adapter means this is a later page and it is appended; otherwise, after the first
     * fetch, a refresh or a recreated view, a new adapter is built from this page. That branch
     * also adds a second scroll listener with the same end-of-list check but without the delay.
     */
    private void populateInfocenters() {
        if (mRecyclerView != null && mAdapter != null) {
            mAdapter.addPosts(infocenterList);
        } else {
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            mAdapter = new InfocenterCardAdapter(getActivity(), infocenterList);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!loading) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            if (currentPostCount > 0) {
                                getInfocentersFromServer();
                            }
                        }
                    }
                }
            });
        }
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_user_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        // setup refresh listener which triggers new data loading
        swipeView.setOnRefreshListener(() -> {
            // Dropping the adapter makes the next reply build a fresh one instead of appending to
            // the old feed.
            offset = 0;
            mAdapter = null;
            if (infocenterList != null) {
                infocenterList.clear();
            }
            infocenterList = new ArrayList<>();
            if (doctorsReadList != null) {
                doctorsReadList.clear();
            }
            doctorsReadList = new ArrayList<>();

            getInfocentersFromServer();
            // Disabling the swipe prevents another pull until the reply re-enables it.
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_infocenter_shimmer, parentLayout);
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // fragment is visible
            populateData();
            // Only the infocenter image tag is resumed while this feed is visible; the other
            // feeds' image loads are paused.
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("updates_tag");
            VallaNex.getPicassoQueue().pauseTag("covid_tag");
            VallaNex.getPicassoQueue().resumeTag("infocenter_tag");
            VallaNex.getPicassoQueue().pauseTag("cme_tag");
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // fragment is visible
            VallaNex.tracker().setScreenName("Infocenter Feed Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        }
    }
}
