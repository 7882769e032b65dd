/*
 * Shows the home feed as a stack of sections built from one network reply. onCreateView binds the
 * section containers, wires the menu arrows and pull-to-refresh, and starts the shimmer
 * placeholder. A fetch runs when the fragment becomes visible with no feed yet, or on a
 * pull-to-refresh. HomeDataResponseListener parses the first element of the JSON array reply into
 * mTHomeFeed, clears every section, stops the shimmer and calls populateHomeWidget. That method
 * inflates one view per non-empty list and adds it to its container, while the swipe control stays
 * disabled from a refresh until a reply re-enables it.
 */
package com.vallanex.Home;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.TabChangeEvent;
import com.vallanex.common.Utility;
import com.vallanex.guideline.HomeHorizontalMenuAdapter;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.THomeFeed;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Set only by newInstance and not read anywhere in this class.
     */
    public String title;
    public ScrollView mainScrollView;
    private RecyclerView recyclerHorizontalMenuView;
    /**
     * Each container holds at most one inflated section view: removeAllSubViews empties them, and
     * populateHomeWidget clears a container again just before adding its new view.
     */
    private LinearLayout layoutFeatureGuidlinesView,
            layoutFeaturePost,
            layoutCaseStudies,
            layoutLatestPost,
            layoutKolsInterviews,
            layoutEditorialDesk,
            layoutNewsView,
            layoutRecentlyCommented,
            layoutTa;
    private SwipeRefreshLayout swipeView;
    /**
     * Stays null until the first reply parses successfully; setUserVisibleHint fetches only while
     * it is null. A later reply that fails to parse, or is an empty array, leaves the previous
     * feed in place.
     */
    private THomeFeed mTHomeFeed = null;
    private View parentLayout;
    RelativeLayout layoutShimmerContainer;
    LinearLayout layoutContainer;
    ImageView imageViewLeftArrow, imageViewRightArrow;
    FrameLayout frameReadAgainContainer;

    /**
     * Stores the title straight into the public field; no arguments Bundle is used, so the value
     * exists only on this instance.
     */
    public static HomeFragment newInstance(String title) {
        HomeFragment fragment = new HomeFragment();

        fragment.title = title;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every findViewById below reads from parentLayout, and setUpSwipeRefresh also uses it, so
        // the inflate must come first.
        parentLayout = inflater.inflate(R.layout.fragment_home, container, false);
        layoutFeatureGuidlinesView = parentLayout.findViewById(R.id.layout_feature_guidlines);
        layoutShimmerContainer = parentLayout.findViewById(R.id.layout_shimmer_container);
        layoutContainer = parentLayout.findViewById(R.id.layout_container);
        layoutFeaturePost = parentLayout.findViewById(R.id.layout_feature_post);
        layoutCaseStudies = parentLayout.findViewById(R.id.layout_case_studies);
        layoutLatestPost = parentLayout.findViewById(R.id.layout_latestpost);
        recyclerHorizontalMenuView = parentLayout.findViewById(R.id.recycler_horizontal_menu_view_horizontal);
        layoutKolsInterviews = parentLayout.findViewById(R.id.layout_kols_interviews);
        layoutEditorialDesk = parentLayout.findViewById(R.id.layout_editorial_desk);
        mainScrollView = parentLayout.findViewById(R.id.nested_scrollview_main);
        layoutRecentlyCommented = parentLayout.findViewById(R.id.layout_recently_commented);
        layoutNewsView = parentLayout.findViewById(R.id.layout_news);
        layoutTa = parentLayout.findViewById(R.id.layout_ta);
        swipeView = parentLayout.findViewById(R.id.swipeRefreshLayout_home);
        frameReadAgainContainer = parentLayout.findViewById(R.id.frame_read_again_container);
        imageViewLeftArrow = parentLayout.findViewById(R.id.imageView_left_arrow);
        imageViewRightArrow = parentLayout.findViewById(R.id.imageView_right_arrow);

        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            mainScrollView.setNestedScrollingEnabled(true);

        // The left arrow jumps the horizontal menu back to adapter position 0;
        // smoothScrollToPosition scrolls only as far as needed to make that item visible.
        imageViewLeftArrow.setOnClickListener(view -> {
            recyclerHorizontalMenuView.smoothScrollToPosition(0);
        });

        // The right arrow targets adapter position 4, a fixed index that does not depend on how
        // many items the menu adapter holds.
        imageViewRightArrow.setOnClickListener(view -> {
            recyclerHorizontalMenuView.smoothScrollToPosition(4);
        });

        // The placeholder starts here, and only the 200 branch of the response listener stops it.
        setUpSwipeRefresh();
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_home_shimmer, parentLayout);
        return parentLayout;
    }

    /**
     * Looks swipeView up again from parentLayout, so it works as long as onCreateView has already
     * inflated the layout.
     */
    public void setUpSwipeRefresh() {
        swipeView = parentLayout.findViewById(R.id.swipeRefreshLayout_home);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(
                () -> {
                    // On a pull, a TabChangeEvent goes out on the default EventBus first, then the
                    // request starts, then the spinner is forced on and the placeholder restarted.
                    TabChangeEvent event = new TabChangeEvent();
                    EventBus.getDefault().post(event);
                    getHomeDataFromServer();
                    swipeView.setRefreshing(true);
                    // Disabling the swipe prevents a second pull while a request is in flight;
                    // onSuccess with status 200 and onFailure are the only places that enable it
                    // again.
                    swipeView.setEnabled(false);
                    Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_home_shimmer, parentLayout);
                }
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible triggers a fetch only if no feed is held yet, so switching back to this
        // tab reuses the existing data.
        if (isVisibleToUser) {
            if (mTHomeFeed == null)
                getHomeDataFromServer();

            // Calls resumeTag for home_tag and pauseTag for the four other tab tags, so only
            // requests tagged for this tab proceed.
            VallaNex.getPicassoQueue().resumeTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("updates_tag");
            VallaNex.getPicassoQueue().pauseTag("covid_tag");
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
            VallaNex.getPicassoQueue().pauseTag("cme_tag");
        }
    }

    /**
     * Leaves the horizontal menu and the read-again frame untouched; only the nine section
     * containers are emptied.
     */
    void removeAllSubViews() {
        layoutFeaturePost.removeAllViews();
        layoutCaseStudies.removeAllViews();
        layoutLatestPost.removeAllViews();
        layoutKolsInterviews.removeAllViews();
        layoutEditorialDesk.removeAllViews();
        layoutRecentlyCommented.removeAllViews();
        layoutFeatureGuidlinesView.removeAllViews();
        layoutNewsView.removeAllViews();
        layoutTa.removeAllViews();
    }

    /**
     * Fires an asynchronous GET with empty params; the result arrives later in
     * HomeDataResponseListener. If VallaNex.getNetworkObj returns null, no request is sent and
     * nothing else happens, so a refresh spinner stays on.
     */
    public void getHomeDataFromServer() {
        try {
            RequestParams mRequestParams = new RequestParams();
            Networking mNetworking = VallaNex.getNetworkObj();
            if (mNetworking != null)
                mNetworking.getData("https://www.portal.example/api/v2/posts?home=true", mRequestParams, new HomeDataResponseListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while mTHomeFeed is null. Otherwise it handles each list independently: a null
     * or too-short list skips its section and leaves that container as it was, which after
     * removeAllSubViews means empty.
     */
    public void populateHomeWidget() {
        if (mTHomeFeed != null) {
            // One LayoutParams instance is passed to every addView below, with both dimensions
            // MATCH_PARENT.
            LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Featured needs at least two items: a list of exactly one is skipped, while Latest,
            // KOL, editorial, recently commented, guidelines, news and therapeutics need only one.
            if (mTHomeFeed.getFeatured() != null && mTHomeFeed.getFeatured().size() > 1) {
                // Inflated with a null parent, so the view gets its layout params only from
                // sectionParams at addView.
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_latest, null);
                LatestPostView mLatestPostView = new LatestPostView(mainChildView,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                mLatestPostView.populateData(getString(R.string.feature_post), mTHomeFeed.getFeatured()
                        , R.drawable.card_backround_featured_post, R.drawable.card_gradient_blue, null);
                layoutFeaturePost.removeAllViews();
                layoutFeaturePost.addView(mainChildView, sectionParams);
            }

            if (mTHomeFeed.getLatest() != null && mTHomeFeed.getLatest().size() > 0) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_latest, null);
                LatestPostView mLatestPostView = new LatestPostView(mainChildView,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                // Latest and recently commented call hideStatistics before populating; the other
                // LatestPostView sections keep their statistics.
                mLatestPostView.hideStatistics();
                mLatestPostView.populateData(getString(R.string.latest_posts), mTHomeFeed.getLatest()
                        , R.drawable.card_backround_latest_post, R.drawable.card_gradient_red, getString(R.string.view_latest_posts));
                layoutLatestPost.removeAllViews();
                layoutLatestPost.addView(mainChildView, sectionParams);
            }

            // Case studies also need more than one item, the same threshold as Featured.
            if (mTHomeFeed.getCaseStudy() != null && mTHomeFeed.getCaseStudy().size() > 1) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_latest, null);
                LatestPostView mLatestPostView = new LatestPostView(mainChildView,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                mLatestPostView.populateData(getString(R.string.case_studies), mTHomeFeed.getCaseStudy(),
                        R.drawable.card_backround_case_study, R.drawable.card_gradient_green, getString(R.string.view_all));
                layoutCaseStudies.removeAllViews();
                layoutCaseStudies.addView(mainChildView, sectionParams);
            }

            if (mTHomeFeed.getKolInterviews() != null && mTHomeFeed.getKolInterviews().size() > 0) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_latest, null);
                LatestPostView mLatestPostView = new LatestPostView(mainChildView,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                mLatestPostView.populateData(getString(R.string.kol_interviews), mTHomeFeed.getKolInterviews(),
                        R.drawable.card_backround_kol_interview, R.drawable.card_gradient_yellow, getString(R.string.view_all_kol_interviews));
                layoutKolsInterviews.removeAllViews();
                layoutKolsInterviews.addView(mainChildView, sectionParams);
            }

            if (mTHomeFeed.getEditorial() != null && mTHomeFeed.getEditorial().size() > 0) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_latest, null);
                LatestPostView mLatestPostView = new LatestPostView(mainChildView,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                mLatestPostView.populateData(getString(R.string.from_editorial_desk), mTHomeFeed.getEditorial(),
                        R.drawable.card_backround_editorial_desk, R.drawable.card_gradient_blue, getString(R.string.view_all_contributions));
                layoutEditorialDesk.removeAllViews();
                layoutEditorialDesk.addView(mainChildView, sectionParams);
            }

            // The horizontal menu gets a fresh adapter and layout manager on every populate,
            // whatever the feed contains.
            LinearLayoutManager mCLinearLayoutManager = new LinearLayoutManager(getActivity());
            mCLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            HomeHorizontalMenuAdapter mHomeHorizontalMenuAdapter = new HomeHorizontalMenuAdapter(getActivity());
            recyclerHorizontalMenuView.setAdapter(mHomeHorizontalMenuAdapter);
            recyclerHorizontalMenuView.setLayoutManager(mCLinearLayoutManager);

            if (mTHomeFeed.getRecentlyCommented() != null && mTHomeFeed.getRecentlyCommented().size() > 0) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_latest, null);
                LatestPostView mLatestPostView = new LatestPostView(mainChildView,
                        SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                mLatestPostView.hideStatistics();
                mLatestPostView.populateData(getString(R.string.recently_commented), mTHomeFeed.getRecentlyCommented(),
                        R.drawable.card_backround_recently_commented, R.drawable.card_gradient_green, null);
                layoutRecentlyCommented.removeAllViews();
                layoutRecentlyCommented.addView(mainChildView, sectionParams);
            }

            // The pager fragment is added only when no fragment tagged PostViewPagerView is found.
            // Once it exists, later populates skip this block, so the pager is not handed the
            // newer previous-reads list here.
            if (mTHomeFeed.getPreviousReads() != null && mTHomeFeed.getPreviousReads().size() > 0) {
                if (this.getFragmentManager().findFragmentByTag("PostViewPagerView") == null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    PostViewPagerView mPostViewPagerView = new PostViewPagerView();
                    transaction.add(R.id.frame_read_again_container, mPostViewPagerView, "PostViewPagerView");
                    // commitAllowingStateLoss schedules the transaction rather than running it, so
                    // the pager's view is not created at this point.
                    transaction.commitAllowingStateLoss();

                    // The one-second postDelayed gives the scheduled transaction time to run
                    // before populateData is called on the new fragment.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the mTHomeFeed field when the runnable runs, so it uses
                            // whatever feed is current one second later.
                            mPostViewPagerView.populateData(mTHomeFeed.getPreviousReads());
                        }
                    }, 1000);
                }
            }

            // Guidelines and news use the single-block list layout with PostListView, told apart
            // by the card type constant passed in.
            if (mTHomeFeed.getGuidelines() != null && mTHomeFeed.getGuidelines().size() > 0) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_single_block_list, null);
                PostListView postListView = new PostListView(mainChildView, PostCardHomeAdapter.CARD_TYPE_FEATURE_GUIDLINE);
                postListView.populateData(mTHomeFeed.getGuidelines(),
                        R.drawable.card_backround_featured_guidelines, R.drawable.card_gradient_red);
                layoutFeatureGuidlinesView.removeAllViews();
                layoutFeatureGuidlinesView.addView(mainChildView, sectionParams);
            }

            if (mTHomeFeed.getNews() != null && mTHomeFeed.getNews().size() > 0) {
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_single_block_list, null);
                PostListView postListView = new PostListView(mainChildView, PostCardHomeAdapter.CARD_TYPE_NEWS);
                postListView.populateData(mTHomeFeed.getNews(),
                        R.drawable.card_backround_news, R.drawable.card_gradient_green);
                layoutNewsView.removeAllViews();
                layoutNewsView.addView(mainChildView, sectionParams);
            }

            if (mTHomeFeed.getTherapeutics() != null && mTHomeFeed.getTherapeutics().size() > 0) {
                // Therapeutics has its own layout and container class, which also receives the
                // activity.
                View mainChildView = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_ta, null);
                TAPostContainerView mTAPostContainerView = new TAPostContainerView(mainChildView);
                mTAPostContainerView.populateData(mTHomeFeed.getTherapeutics(), getActivity());
                layoutTa.removeAllViews();
                layoutTa.addView(mainChildView, sectionParams);
            }
        }
    }

    /**
     * Inner class, so its callbacks touch the fragment's views and mTHomeFeed directly.
     */
    class HomeDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decodes the body with the platform default charset.
            String responseString = new String(responseBody);
            switch (statusCode) {
                case 200:
                    // Sections are cleared and the swipe re-enabled before parsing. If parsing
                    // then fails, populateHomeWidget rebuilds from the previous feed, or leaves
                    // the sections empty if there never was one.
                    removeAllSubViews();
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(true);
                    try {
                        // An empty body leaves the sections cleared and does not stop the shimmer
                        // or call populateHomeWidget.
                        if (!responseString.isEmpty()) {
                            try {
                                JSONArray jsonArray = new JSONArray(responseString);
                                // Only element 0 of the array is used; for example, a reply of two
                                // objects maps just the first into THomeFeed, and an empty array
                                // changes nothing.
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    mTHomeFeed = new Gson().fromJson(jsonObject.toString(),
                                            new TypeToken<THomeFeed>() {
                                            }.getType());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The shimmer is stopped even when parsing threw, because this runs
                            // after the inner catch.
                            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_home_shimmer, parentLayout);
                            try {
                                populateHomeWidget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Status codes other than 200 match no case, so a successful reply with any
                    // other code leaves the views, the spinner and the disabled swipe as they
                    // were.
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }
}
