/*
 * Fetches and shows webinars in two tabs, upcoming and past, each with its own RecyclerView,
 * adapter and list. The string webinarListMode records the active tab. Tab taps, pull-to-refresh
 * and the fragment becoming visible all read it and call getWebinarFromServer, which builds the
 * query for that mode. The reply listener parses the JSON into TPostDetail items, fills a new
 * adapter and attaches it, then stops the shimmer placeholder and re-enables swiping. onCreateView
 * must run before anything else, because every other method uses views it looks up.
 */
package com.vallanex.webinar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WebinarFragment extends Fragment {

    private View parentLayout;
    private RecyclerView webinarRecyclerView;
    private RecyclerView pastWebinarRecyclerView;
    private ImageView webinarImageView;
    private WebinarRecyclerAdapter webinarRecyclerAdapter;
    private WebinarPastRecyclerAdapter webinarPastRecyclerAdapter;
    private RelativeLayout webinarLayout;
    private LinearLayout upcomingWebinarView, pastWebinarView,upcomingWebinarLayout,pastWebinarLayout;
    /**
     * Each is set once in onCreateView to today's date as a yyyy-MM-dd string; fromDate is the
     * lower bound for upcoming requests and toDate the upper bound for past ones.
     */
    String currentDate,fromDate="",toDate="";

    private SwipeRefreshLayout swipeView;
    /**
     * These stay null until a first successful reply for that mode; setUserVisibleHint treats null
     * or empty as a reason to fetch again.
     */
    private ArrayList<TPostDetail> upcomingWebinarList,pastWebinarList;
    private String upComing="upcoming";
    private String past="past";
    /**
     * Every branch compares this with equals against upComing or past, so it must always hold one
     * of those two strings.
     */
    private String webinarListMode=upComing;
    public NestedScrollView mScrollView;

    public static WebinarFragment newInstance() {
        return new WebinarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        parentLayout = inflater.inflate(R.layout.fragment_webinar, container, false);

        mScrollView = parentLayout.findViewById(R.id.scroll_view);
        webinarRecyclerView = parentLayout.findViewById(R.id.webinarRecyclerView);
        webinarImageView = parentLayout.findViewById(R.id.webinarImageView);
        webinarLayout = parentLayout.findViewById(R.id.webinarLayout);
        pastWebinarLayout = parentLayout.findViewById(R.id.pastWebinarLayout);
        upcomingWebinarLayout = parentLayout.findViewById(R.id.upcomingWebinarLayout);
        pastWebinarView = parentLayout.findViewById(R.id.pastWebinarView);
        upcomingWebinarView = parentLayout.findViewById(R.id.upcomingWebinarView);
        pastWebinarRecyclerView = parentLayout.findViewById(R.id.pastWebinarRecyclerView);

        setUpSwipeRefresh();

        // Opens the full listing screen with a filter extra and logs an engagement event labelled
        // with the current user's name.
        parentLayout.findViewById(R.id.view_all_webinar).setOnClickListener(v -> {
            Intent goToAllWebinar = new Intent(getActivity(), AllWebinarFilterActivity.class);
            // The filter value passed on is the same string held in webinarListMode, so the target
            // screen gets "upcoming" or "past".
            goToAllWebinar.putExtra("filter",upComing);
            startActivity(goToAllWebinar);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("View All Upcoming Webinar Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        parentLayout.findViewById(R.id.view_all_past_webinar).setOnClickListener(v -> {
            Intent goToAllWebinar = new Intent(getActivity(), AllWebinarFilterActivity.class);
            goToAllWebinar.putExtra("filter",past);
            startActivity(goToAllWebinar);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("View All Past Webinar Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String newDate = dateFormat.format(Calendar.getInstance().getTime());
        currentDate = newDate;
        fromDate=newDate;

        // Adding zero days leaves c at the current moment, so toDate ends up the same day as
        // fromDate.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        newDate = dateFormat.format(c.getTime());
        toDate = newDate;
        // Each list gets its own vertical layout manager and an empty adapter up front, so both
        // RecyclerViews are valid before any data arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        webinarRecyclerView.setLayoutManager(layoutManager);
        webinarRecyclerAdapter  = new WebinarRecyclerAdapter();
        webinarRecyclerView.setAdapter(webinarRecyclerAdapter);
        webinarImageView.setImageResource(R.drawable.cme_bg);
        webinarLayout.setBackground(webinarLayout.getContext().getResources().getDrawable(R.drawable.card_gradient_green));


        LinearLayoutManager pastlayoutManager = new LinearLayoutManager(getActivity());
        pastWebinarRecyclerView.setLayoutManager(pastlayoutManager);
        webinarPastRecyclerAdapter  = new WebinarPastRecyclerAdapter();
        pastWebinarRecyclerView.setAdapter(webinarPastRecyclerAdapter);

        // Shows this tab's panel, dims the other tab to 25% opacity and switches the mode. It
        // fetches again on every tap, even when the list is already loaded.
        upcomingWebinarLayout.setOnClickListener((v) -> {
            pastWebinarView.setVisibility(View.GONE);
            upcomingWebinarView.setVisibility(View.VISIBLE);
            upcomingWebinarLayout.setAlpha(1);
            pastWebinarLayout.setAlpha(.25f);
            webinarListMode=upComing;
            getWebinarFromServer();

        });
        pastWebinarLayout.setOnClickListener((v) -> {
            pastWebinarView.setVisibility(View.VISIBLE);
            upcomingWebinarView.setVisibility(View.GONE);
            upcomingWebinarLayout.setAlpha(.25f);
            pastWebinarLayout.setAlpha(1f);
            webinarListMode=past;
            getWebinarFromServer();

        });


        return parentLayout;
    }
    /**
     * Reads parentLayout, so it is called from onCreateView only after the inflate.
     */
    public void setUpSwipeRefresh() {
        swipeView = parentLayout.findViewById(R.id.swipeRefreshLayout_user_list);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(() -> {
            // The list is replaced with a new empty one, so the emptiness check below always
            // passes and a request is sent. The old adapter stays attached and keeps showing old
            // rows until the reply attaches a new one.
            if(webinarListMode.equals(upComing)) {
                if (upcomingWebinarList != null) {
                    upcomingWebinarList.clear();
                }
                upcomingWebinarList = new ArrayList<>();
                webinarRecyclerAdapter = new WebinarRecyclerAdapter();
                if (upcomingWebinarList == null || upcomingWebinarList.isEmpty())
                    getWebinarFromServer();
            }
            else if(webinarListMode.equals(past)) {
                if (pastWebinarList != null) {
                    pastWebinarList.clear();
                }
                pastWebinarList = new ArrayList<>();
                webinarPastRecyclerAdapter = new WebinarPastRecyclerAdapter();
                if (pastWebinarList == null || pastWebinarList.isEmpty())
                    getWebinarFromServer();

            }
            // Swiping is disabled so a second pull cannot start another request; onSuccess with a
            // non-empty body, or onFailure, turns it back on.
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
        });
    }

    /**
     * When the page becomes visible it starts the shimmer first. It then fetches only if the
     * current mode's list has no items; otherwise it stops the shimmer at once and shows the held
     * data.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
            if (webinarListMode.equals(upComing)){
                    if(upcomingWebinarList==null||upcomingWebinarList.isEmpty())
                    getWebinarFromServer();
                    else
                    Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);

            }
            else if(webinarListMode.equals(past)) {
                    if(pastWebinarList==null||pastWebinarList.isEmpty())
                    getWebinarFromServer();
                    else
                    Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);

            }
            // Pauses image loads tagged for the other screens and resumes loads tagged cme_tag, so
            // this page's images are not queued behind theirs.
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("updates_tag");
            VallaNex.getPicassoQueue().pauseTag("covid_tag");
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
            VallaNex.getPicassoQueue().resumeTag("cme_tag");
        }
    }

    /**
     * Always asks for the first page: offset 0, at most 5 items. Upcoming mode sends one status
     * list with from set to today and an empty to; past mode sends another status with an empty
     * from and to set to today.
     */
    private void getWebinarFromServer() {
        try {
            RequestParams params = new RequestParams();
            params.put("offset", "0");
            params.put("limit", "5");
            if(webinarListMode.equals(upComing)){
                params.put("status", "0,1");
                params.put("from", fromDate);
                params.put("to", "");
            }
            else{
                params.put("status", "2");
                params.put("from", "");
                params.put("to", toDate);
            }
            params.put("version", "2");
            params.put("posttypes", "6");
            // With no networking object nothing is sent and no callback runs, so the shimmer and a
            // pull-to-refresh spinner stay as they are.
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData("https://www.webinar-portal.example/api/v2/all-webinars", params, new WebinarsDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new instance is made for each request and writes straight into the fragment's list,
     * adapter and view fields.
     */
    class WebinarsDataResponseListener extends OnGetResponse {
        private final String mode = webinarListMode;
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Decodes the body with the platform default charset; an empty body skips all the work
            // below, leaving the spinner and shimmer running.
            String responseString = new String(response);
            if (!responseString.isEmpty()) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
               // The mode is the one captured when the request was sent, so a tab switch while a
               // request is in flight still routes that reply into its own list.
               if(mode.equals(upComing)) {
                       // Gson builds an ArrayList of TPostDetail from a JSON array. The result
                       // replaces the held list, which later visibility checks read.
                       upcomingWebinarList = new Gson().fromJson(responseString, new TypeToken<ArrayList<TPostDetail>>() {
                       }.getType());
                       // Each reply fills a fresh adapter, so a tab tapped again shows its list once.
                       webinarRecyclerAdapter = new WebinarRecyclerAdapter();
                       for (TPostDetail tPostDetail : upcomingWebinarList) {
                           webinarRecyclerAdapter.addCardItem(tPostDetail);
                       }
                       // The new adapter is handed to the RecyclerView, which has not seen it yet.
                       webinarRecyclerView.setAdapter(webinarRecyclerAdapter);
               }
                else if(mode.equals(past)) {
                   // Same flow as the upcoming branch, but it fills the past list and the past
                   // RecyclerView.
                   pastWebinarList = new Gson().fromJson(responseString, new TypeToken<ArrayList<TPostDetail>>() {
                   }.getType());
                   webinarPastRecyclerAdapter = new WebinarPastRecyclerAdapter();
                   for (TPostDetail tPostDetail : pastWebinarList) {
                        webinarPastRecyclerAdapter.addCardItem(tPostDetail);
                   }
                   pastWebinarRecyclerView.setAdapter(webinarPastRecyclerAdapter);

               }


                // The scroll view is shown once a non-empty reply or a failure arrives, while the
                // shimmer covers loading.
                mScrollView.setVisibility(View.VISIBLE);
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
            }
        }

        /**
         * On failure the lists and adapters are left untouched, so whatever was shown before
         * stays. The loading state is cleared, and an empty list will trigger a new fetch the next
         * time the page becomes visible.
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            mScrollView.setVisibility(View.VISIBLE);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_cme_webinar_shimmer, parentLayout);
        }
    }




}
