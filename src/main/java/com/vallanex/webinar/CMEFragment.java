/*
 * Shows a paged feed of CME posts in a RecyclerView, fetching pages of postLimit items starting at
 * postOffset. getCMEFromServer sets the loading flag and sends a request. The scroll listener asks
 * for the next page only while loading is false and the last item is in view.
 * CMEDataResponseLIstener clears the flag after a non-empty page and keeps it set after an empty
 * or failed one. Swipe-to-refresh resets the offset and clears the adapter before fetching again.
 * URL, offset, limit and loaded posts are saved across recreation, and visibility changes switch
 * image-load tags and send a screen-view hit.
 */
package com.vallanex.webinar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CMEFragment extends Fragment {

    View parentLayout;
    /**
     * Endpoint for the feed: set by newInstance, restored from saved state, taken from the
     * intent's "url" extra when still empty, or overwritten in getCMEFromServer when a posttypes
     * extra is present.
     */
    private String url = "";
    private ArrayList<TPostDetail> cmeList;

    CMECardAdapter mAdapter;
    public LinearLayoutManager mLayoutManager;
    public RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeView;

    /**
     * Count of posts received so far, sent as the next request's offset and advanced by each
     * page's size.
     */
    int postOffset = 0;
    int postLimit = 10;
    /**
     * True while a request is in flight or after an empty or failed page; while true the scroll
     * listener requests nothing.
     */
    boolean loading = false;
    /**
     * Listener of the most recent request; responses reaching an older listener are dropped, so a
     * refresh discards pages from requests it superseded.
     */
    private CMEDataResponseLIstener pendingListener;

    public CMEFragment() {
    }

    /**
     * url is set as a plain field, not a fragment argument, so after recreation it comes back only
     * through the saved state.
     */
    public static CMEFragment newInstance(String url) {
        CMEFragment frag = new CMEFragment();
        frag.url = url;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loading = false;
        parentLayout = inflater.inflate(R.layout.fragment_cme, container, false);

        mRecyclerView = parentLayout.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CMECardAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!loading) {
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLayoutManager.getChildCount();
                    // Fires once the last item is on screen, e.g. first visible position 6 plus 4
                    // visible children reaches a count of 10.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        getCMEFromServer();
                    }
                }
            }
        });
        // cmeList is not restored here, so the check below still fetches the next page from the
        // restored offset.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            postOffset = savedInstanceState.getInt("postOffset");
            postLimit = savedInstanceState.getInt("postLimit");
            ArrayList<TPostDetail> list = (ArrayList<TPostDetail>) savedInstanceState.getSerializable("postList");
            if (list != null) {
                mAdapter.setCmeList(list);
                mAdapter.notifyDataSetChanged();
            }
        } else if (url.isEmpty() && getActivity().getIntent().getStringExtra("url") != null) {
            url = getActivity().getIntent().getStringExtra("url");
        }

        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_cme_shimmer, parentLayout);

        setUpSwipeRefresh();
        // cmeList holds only the last non-empty page received, so the fetch is skipped only when
        // this instance already got one.
        if (cmeList == null || cmeList.isEmpty()) {
            getCMEFromServer();
        }
        return parentLayout;
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_newsfeed);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        // Refresh restarts at offset zero with an emptied adapter; the swipe stays disabled until
        // a response handler re-enables it.
        swipeView.setOnRefreshListener(() -> {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_cme_shimmer, parentLayout);
            postOffset = 0;
            mAdapter.clearData();
            getCMEFromServer();
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }

    private void getCMEFromServer() {

        try {
            // Set before the request so scrolling cannot queue a second one; it stays true if
            // building the request throws.
            loading = true;
            RequestParams params = new RequestParams();
            params.put("offset", "" + postOffset);
            params.put("limit", "" + postLimit);
            // A nonzero posttypes extra is forwarded and also picks the endpoint: 13 selects the
            // posts API, any other value the all-webinars API.
            if (getActivity().getIntent().getIntExtra("posttypes", 0) != 0) {
                params.put("posttypes", "" + (getActivity().getIntent().getIntExtra("posttypes", 0)));
                if (getActivity().getIntent().getIntExtra("posttypes", 0) == 13) {

                    url = "https://www.vallanex.com/api/v2/posts";
                } else
                    url = "https://www.vallanex.com/api/v2/all-webinars";
            }
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                pendingListener = new CMEDataResponseLIstener();
                networkObj.getData(url, params, pendingListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class CMEDataResponseLIstener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // Ignores responses from requests replaced by a later one.
            if (this != pendingListener) return;

            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_shimmer, parentLayout);

            try {
                String responseStr = new String(bytes);
                // An empty body or empty JSON array ends paging, since loading stays true.
                if (!responseStr.isEmpty() && !responseStr.equals("[]")) {
                    loading = false;

                    // Parsed twice: JSONArray only counts items for the offset, Gson builds the
                    // posts; e.g. offset 10 plus 10 items gives 20.
                    JSONArray responseJSON = new JSONArray(responseStr);

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType();
                    cmeList = gson.fromJson(responseStr, listType);
                    mAdapter.addCME(cmeList);
                    postOffset += responseJSON.length();
                } else {
                    loading = true;
                    mAdapter.hideProgressBar();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached for every handled success, including JSON errors, so the spinner always
            // stops.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            if (this != pendingListener) return;
            // A failed page also leaves loading true, so scrolling makes no request until a
            // refresh.
            loading = true;
            mAdapter.hideProgressBar();
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putInt("postOffset", postOffset);
        outState.putInt("postLimit", postLimit);
        // Saves the adapter's full list so earlier pages can be shown again after recreation.
        outState.putSerializable("postList", mAdapter.getCmeList());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses image loads of the other feeds and resumes those tagged cme_tag.
        if (isVisibleToUser) {
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("updates_tag");
            VallaNex.getPicassoQueue().pauseTag("covid_tag");
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
            VallaNex.getPicassoQueue().resumeTag("cme_tag");
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            VallaNex.tracker().setScreenName("CME Feed Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

}
