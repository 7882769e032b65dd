/*
 * Shows two short lists on one screen, CME posts (post type 13) and webinar posts (post type 6),
 * each filled with the first three posts returned by the posts API. When the fragment becomes
 * visible it starts a loading shimmer and requests each list that is empty and not already being
 * fetched; a pull-to-refresh throws away both lists and adapters and requests both again. One
 * listener class handles both responses, parses the JSON body into TPostDetail items and feeds the
 * matching adapter, while the pending flags keep repeated visibility calls from sending duplicate
 * requests. The refresh, visibility and response code all rely on the views that onCreateView
 * looks up in the inflated layout.
 */
package com.vallanex.webinar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CMEListingActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.search.FilterActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.util.ArrayList;

public class CmeFragment extends Fragment {

    private RecyclerView webinarRecyclerView;
    private RecyclerView cmeRecyclerView;
    /**
     * Hidden content is shown again only by a successful CME response or by any failed request.
     */
    public NestedScrollView mScrollView;
    private RelativeLayout cmeLayout, webinarLayout;
    private ImageView cmeImageView, webinarImageView;
    private View parentLayout;
    private SwipeRefreshLayout swipeView;
    private CMERecyclerAdapter cmeRecyclerAdapter, webinarRecyclerAdapter;
    /**
     * Each flag is cleared when its request is built and set once a non-empty body for that post
     * type has been parsed.
     */
    private boolean postTypeWebinarResponse, postTypeCMEResponse;
    private ArrayList<TPostDetail> webinarList, cmeList;
    /**
     * Set only when a request is actually handed to the network object, and cleared by either
     * callback; setUserVisibleHint checks them, but the refresh listener does not.
     */
    private boolean webinarRequestPending, cmeRequestPending;

    public CmeFragment() {

    }

    public static CmeFragment newInstance() {
        return new CmeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        parentLayout = inflater.inflate(R.layout.fragment_cmewebinar, container, false);
        mScrollView = parentLayout.findViewById(R.id.scroll_view);
        webinarRecyclerView = parentLayout.findViewById(R.id.webinarRecyclerView);
        cmeRecyclerView = parentLayout.findViewById(R.id.cmeRecyclerView);
        cmeLayout = parentLayout.findViewById(R.id.cmeLayout);
        cmeImageView = parentLayout.findViewById(R.id.cmeImageView);
        webinarImageView = parentLayout.findViewById(R.id.webinarImageView);
        webinarLayout = parentLayout.findViewById(R.id.webinarLayout);
        setUpSwipeRefresh();
        // Opens the full CME listing with post type 13, the same type that getCMEFromServer asks
        // for.
        parentLayout.findViewById(R.id.view_all_cme).setOnClickListener(view->{
            Intent intent = new Intent(getActivity(), CMEListingActivity.class);
            intent.putExtra("posttypes", 13);
            startActivity(intent);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("View All CME Clicked").setLabel(VallaNex.getUserName()).build());
        });
        parentLayout.findViewById(R.id.view_all_webinar).setOnClickListener(view->{
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            intent.putExtra("filter", "webinar");
            startActivity(intent);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("View All CME Clicked").setLabel(VallaNex.getUserName()).build());
        });
        // Each RecyclerView gets its own LinearLayoutManager, because one manager cannot be
        // attached to two RecyclerViews at once.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        cmeRecyclerView.setLayoutManager(layoutManager);
        cmeRecyclerAdapter = new CMERecyclerAdapter();
        cmeRecyclerView.setAdapter(cmeRecyclerAdapter);
        webinarRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        webinarRecyclerAdapter = new CMERecyclerAdapter();
        webinarRecyclerView.setAdapter(webinarRecyclerAdapter);
        // Both cards use the same image; only the gradient behind them differs, blue for CME and
        // green for webinars.
        cmeImageView.setImageResource(R.drawable.cme_bg);
        cmeLayout.setBackground(cmeLayout.getContext().getResources().getDrawable(R.drawable.card_gradient_blue));

        webinarImageView.setImageResource(R.drawable.cme_bg);
        webinarLayout.setBackground(webinarLayout.getContext().getResources().getDrawable(R.drawable.card_gradient_green));
        return parentLayout;
    }

    /**
     * Must run after parentLayout is inflated, because it looks the swipe layout up inside it.
     */
    public void setUpSwipeRefresh() {
        swipeView = parentLayout.findViewById(R.id.swipeRefreshLayout_user_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(() -> {
            if (webinarList != null) {
                webinarList.clear();
            }
            // The lists are replaced with empty ones here, so both checks below pass and a refresh
            // always requests both post types.
            webinarList = new ArrayList<>();
            if (cmeList != null) {
                cmeList.clear();
            }
            cmeList = new ArrayList<>();
            // New adapters drop the old cards; each is attached to its list only when its
            // response arrives in onSuccess.
            cmeRecyclerAdapter = new CMERecyclerAdapter();
            webinarRecyclerAdapter = new CMERecyclerAdapter();
            if (webinarList == null || webinarList.isEmpty())
                getWebinarFromServer();
            if (cmeList == null || cmeList.isEmpty())
                getCMEFromServer();
            swipeView.setRefreshing(true);
            // Disabling the layout blocks another pull until a response or a failure enables it
            // again.
            swipeView.setEnabled(false);
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The shimmer starts first and is stopped here only when a list already holds data;
            // otherwise the CME response or a failed request stops it.
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
            // A list that already holds items is not fetched again; it is only requested when
            // empty and with no request of its own outstanding.
            if (webinarList == null || webinarList.isEmpty()) {
                if (!webinarRequestPending) getWebinarFromServer();
            } else
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
            if (cmeList == null || cmeList.isEmpty()) {
                if (!cmeRequestPending) getCMEFromServer();
            } else
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
            // Image loads tagged for the other tabs are paused and those tagged cme_tag resumed,
            // so this tab's images load first.
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("updates_tag");
            VallaNex.getPicassoQueue().pauseTag("covid_tag");
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
            VallaNex.getPicassoQueue().resumeTag("cme_tag");
        }
    }

    /**
     * Asks for offset 0 and limit 3 of post type 6, which is the first three webinar posts. With
     * no network object nothing is sent and the pending flag stays false, so the next visibility
     * call tries again; any exception is printed and swallowed.
     */
    private void getWebinarFromServer() {
        try {
            postTypeWebinarResponse = false;
            RequestParams params = new RequestParams();
            params.put("offset", "0");
            params.put("limit", "3");
            params.put("posttypes", "6");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                webinarRequestPending = true;
                networkObj.getData("https://www.vallanex.com/api/v2/posts", params, new CMEWebinarsDataResponseListener(6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getWebinarFromServer but for post type 13, the first three CME posts.
     */
    private void getCMEFromServer() {
        try {
            postTypeCMEResponse = false;
            RequestParams params = new RequestParams();
            params.put("offset", "0");
            params.put("limit", "3");
            params.put("posttypes", "13");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                cmeRequestPending = true;
                networkObj.getData("https://www.vallanex.com/api/v2/posts", params, new CMEWebinarsDataResponseListener(13));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener class serves both requests; postType decides which list the response fills.
     */
    class CMEWebinarsDataResponseListener extends OnGetResponse {
        /**
         * 13 selects the CME path; any other value, here always 6, takes the webinar path.
         */
        private final int postType;

        CMEWebinarsDataResponseListener(int postType) {
            this.postType = postType;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The pending flag is cleared before the body is checked, so even an empty body allows
            // a new request.
            if (postType == 13) cmeRequestPending = false; else webinarRequestPending = false;
            // Decoded with the platform default charset.
            String responseString = new String(responseBody);
            // An empty body leaves the lists, the refresh indicator and the shimmer unchanged.
            if (!responseString.isEmpty()) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
                if (postType == 13) {
                    postTypeCMEResponse = true;
                    // The body is read as a JSON array of TPostDetail; the anonymous TypeToken
                    // keeps the generic list type for Gson.
                    cmeList = new Gson().fromJson(responseString, new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType());
                    // Items are appended to whichever adapter is current, so after a refresh they
                    // land in the new, empty adapter.
                    for (TPostDetail tPostDetail : cmeList)
                        cmeRecyclerAdapter.addCardItem(tPostDetail);
                    cmeRecyclerView.setAdapter(cmeRecyclerAdapter);
                    if (postTypeCMEResponse) {
                        mScrollView.setVisibility(View.VISIBLE);
                        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
                    }
                } else {
                    // The webinar path neither reveals the scroll view nor stops the shimmer; only
                    // the CME response does that.
                    postTypeWebinarResponse = true;
                    webinarList = new Gson().fromJson(responseString, new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType());
                    for (TPostDetail tPostDetail : webinarList)
                        webinarRecyclerAdapter.addCardItem(tPostDetail);
                    webinarRecyclerView.setAdapter(webinarRecyclerAdapter);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Failure restores swiping, shows the list area and stops the shimmer; the lists stay
            // as they were.
            if (postType == 13) cmeRequestPending = false; else webinarRequestPending = false;
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            mScrollView.setVisibility(View.VISIBLE);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
        }
    }
}
