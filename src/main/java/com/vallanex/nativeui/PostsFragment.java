/*
 * Shows a paged feed of posts in a RecyclerView and keeps its paging state across refreshes. A
 * load first fetches a list of therapeutic specialities, then asks the url for one page of posts,
 * turns the JSON into TPostDetail objects and appends them, with the specialities, to the adapter.
 * postOffset advances by the posts kept from each page, and the adapter is handed
 * getPostsFromServer as a callback for later pages. Pull to refresh and FeedReloadEvent both go
 * through startFromBeginning, which bumps loadGeneration so callbacks from requests started
 * earlier are dropped. The shimmer starts in onCreateView and stops when a current request
 * finishes.
 */
package com.vallanex.nativeui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.FeedReloadEvent;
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

import dtos.TBase;
import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsFragment extends Fragment implements CommentCardHolder.CommentCardInteractor {

    public RecyclerView mRecyclerView;
    /**
     * Holds only the last page received, not the whole feed; the next page's posts are checked
     * against it for repeated uuids.
     */
    private ArrayList<TPostDetail> mPostList;
    private View parentLayout;
    private PostCardAdapter mAdapter;
    public LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeView;
    private String url = "";
    /**
     * Offset sent with the next page request, equal to the number of posts kept since the last
     * reset.
     */
    private int postOffset = 0;
    /**
     * Page size sent as the "limit" parameter.
     */
    private int postLimit = 10;
    /**
     * Set true while a page request is out and cleared when a current response or failure arrives.
     */
    private boolean loading = false;
    /**
     * Raw length of the last page array, counted before repeats are removed.
     */
    private int currentPostCount = 0;
    private ArrayList<TPostDetail> mTempPostList;
    /**
     * Speciality entries passed to the adapter with every page; replaced on each successful
     * speciality fetch.
     */
    private List<TBase> specialityList = new ArrayList<>();
    /**
     * Incremented on every reset; each listener copies it when created and ignores its callbacks
     * once the two differ.
     */
    private int loadGeneration = 0;



    public static PostsFragment newInstance(String url) {
        PostsFragment fragment = new PostsFragment();
        // url is set on the field rather than in the arguments bundle, so after recreation it
        // comes back only through onSaveInstanceState.
        fragment.url = url;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        loading = false;
        // Resumes image loads tagged "updates_tag" whenever the view is rebuilt.
        VallaNex.getPicassoQueue().resumeTag("updates_tag");

        parentLayout = inflater.inflate(R.layout.fragment_newsfeed, container, false);
        mRecyclerView = parentLayout.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemViewCacheSize(5);
        // The adapter receives getPostsFromServer so it can request the next page with the current
        // offset.
        mAdapter = new PostCardAdapter(getActivity(), this, this::getPostsFromServer);
        mRecyclerView.setAdapter(mAdapter);

        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            postOffset = savedInstanceState.getInt("postOffset");
            postLimit = savedInstanceState.getInt("postLimit");
            ArrayList<TPostDetail> temppostList;
            temppostList = (ArrayList<TPostDetail>) savedInstanceState.getSerializable("postList");

            if (temppostList != null) {
                mAdapter.setPostList(temppostList);
                mAdapter.notifyDataSetChanged();
            } else {
                // With no list found under "postList", the offset goes back to 0 so the reload
                // starts at the first page instead of skipping posts that are no longer shown.
                postOffset = 0;
            }
        } else if (url.isEmpty() && Objects.requireNonNull(getActivity()).getIntent().getStringExtra("url") != null) {
            url = getActivity().getIntent().getStringExtra("url");
        }

        if (getActivity() instanceof MainTabActivity) {
            // The shimmer layout is chosen by host type, and stopRefreshAndShimmer makes the same
            // choice, so the two branches must stay in step.
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_update_page_feed_shimmer, parentLayout);
        } else {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_feed_shimmer, parentLayout);
        }
        // mPostList is null on a new instance, so the speciality and post chain always starts
        // here.
        if (mPostList == null || mPostList.isEmpty()) {
            GetTherapeutics();
        }
        // swipeView is assigned here; stopRefreshAndShimmer dereferences it when a response
        // arrives.
        setUpSwipeRefresh();
        return parentLayout;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the url and paging values are written; the posts themselves are reloaded.
        outState.putString("url", url);
        outState.putInt("postOffset", postOffset);
        outState.putInt("postLimit", postLimit);
    }



    private void GetTherapeutics() {
        try {
            // The listener is built at call time, so it captures the loadGeneration of this
            // request; an exception is only printed and leaves the shimmer running.
            VallaNex.getNetworkObj().getData("https://www.medportal.example/api/v2/speciality-pages-therapeutics?offset=0&banner=true", null, new TAListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any non-empty response leads to getPostsFromServer; an empty body or a failure stops the
     * chain. A failure also stops the shimmer; after an empty body it keeps running.
     */
    private class TAListener extends OnGetResponse {
        /**
         * Copied when GetTherapeutics creates the listener: if a refresh raises loadGeneration
         * from 3 to 4, a reply carrying 3 is ignored.
         */
        private final int generation = loadGeneration;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (generation != loadGeneration) {
                return;
            }
            try {
                String responseString = new String(response);
                if (!responseString.isEmpty()) {
                    JSONArray therapeuticsArray = new JSONArray(responseString);
                    if (therapeuticsArray.length() > 0) {
                        setTA(therapeuticsArray);
                    } else {
                        // An empty array clears specialities left from an earlier load, then loads
                        // posts without them.
                        specialityList.clear();
                        getPostsFromServer();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            if (generation != loadGeneration) {
                return;
            }
            stopRefreshAndShimmer();
        }
    }


    /**
     * Every entry needs "uuid", "name" and "bannerUrl.mobile"; a missing key throws to onSuccess's
     * catch, leaving specialityList partly filled and no posts requested.
     */
    private void setTA(JSONArray therapeuticsArray) throws JSONException {
        specialityList.clear();
        for (int i = 0; i < therapeuticsArray.length(); i++) {
            JSONObject jsonObject = therapeuticsArray.getJSONObject(i);
            TBase speciality = new TBase();
            speciality.setUuid(jsonObject.getString("uuid"));
            speciality.setName(jsonObject.getString("name"));
            speciality.setMobileBanner(jsonObject.getJSONObject("bannerUrl").getString("mobile"));
            specialityList.add(speciality);
        }
        getPostsFromServer();
    }



    private void getPostsFromServer() {
        try {

            Log.e("----", "--offsettracker-" + postOffset);
            loading = true;
            Networking networkObj = VallaNex.getNetworkObj();
            RequestParams params = new RequestParams();
            params.put("offset", postOffset + "");
            params.put("limit", postLimit + "");
            // For example, after pages that kept 10 and then 8 posts, this sends offset 18 and
            // limit 10; the new PostDataResponse captures the current generation.
            networkObj.getData(url, params, new PostDataResponse());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses image loading of the other tabs when this one becomes visible.
     *
     * @param isVisibleToUser true if the fragment is currently actively displayed to the user.
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("covid_tag");
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
            VallaNex.getPicassoQueue().pauseTag("cme_tag");
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // The screen view is sent each time the menu becomes visible, not once per creation.
            VallaNex.tracker().setScreenName("Post Feed Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        }
    }

    class PostDataResponse extends OnGetResponse {
        /**
         * Same generation guard as TAListener, taken when getPostsFromServer creates the response.
         */
        private final int generation = loadGeneration;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (generation != loadGeneration) {
                return;
            }
            // Cleared before parsing, so it is reset even when the body is empty or not valid
            // JSON.
            loading = false;
            try {
                String responseString = new String(response);
                if (!responseString.isEmpty()) {
                    JSONArray postsArray = new JSONArray(responseString);
                    currentPostCount = postsArray.length();

                    // Drop posts that were already in the previous page
                    if (mPostList != null && mPostList.size() > 0 && postsArray.length() > 0) {
                        for (int i = 0; i < mPostList.size(); i++) {
                            String uuid = mPostList.get(i).getUuid();
                            for (int j = 0; j < postsArray.length(); j++) {
                                if (uuid.equals(postsArray.getJSONObject(j).getString("uuid"))) {
                                    postsArray.remove(j);
                                }
                            }
                        }
                    }
                    // Replaces the previous page with only the new posts; these become the
                    // reference for the next page's check.
                    mPostList = new Gson().fromJson(postsArray.toString(), new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType());
                    // Advances by posts kept, not by the limit: offset 10 with 10 returned and 2
                    // repeats becomes 18.
                    postOffset += postsArray.length();

                    mAdapter.addPosts(mPostList, specialityList);

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after any current success, including an empty body or a parse failure.
            stopRefreshAndShimmer();
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            if (generation != loadGeneration) {
                return;
            }
            Log.e("AsyncTask", "status code" + statusCode);
            loading = false;
            stopRefreshAndShimmer();
        }
    }


    /** Ends the refresh spinner and the shimmer of this screen's kind of feed. */
    private void stopRefreshAndShimmer() {
        swipeView.setRefreshing(false);
        swipeView.setEnabled(true);
        if (getActivity() instanceof MainTabActivity) {
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_update_page_feed_shimmer, parentLayout);
        } else {
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_feed_shimmer, parentLayout);
        }
    }

    public void setUpSwipeRefresh() {
        swipeView = parentLayout.findViewById(R.id.swipeRefreshLayout_newsfeed);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        // The reset is issued first; the spinner then shows and swipe stays disabled until
        // stopRefreshAndShimmer enables it again.
        swipeView.setOnRefreshListener(() -> {
            startFromBeginning();
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
        });
    }

    /**
     * Resets paging, the last page and the adapter before reloading, so the next page starts at offset 0.
     */
    private void startFromBeginning() {
        // Makes every listener still in flight stale, so its late reply cannot append to the
        // cleared list or move the reset offset.
        loadGeneration++;
        postOffset = 0;
        mPostList = null; // the first page is new, not a repeat of the last page shown
        // Views and adapter data are both cleared so no post from the old feed stays on screen.
        mRecyclerView.removeAllViewsInLayout();
        mAdapter.clearData();
        GetTherapeutics();
    }


    /**
     * Delivered on the main thread, and only while the fragment is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FeedReloadEvent event) {

        startFromBeginning();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The check keeps repeated resumes from registering twice, which EventBus rejects with
            // an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Unregistering on detach stops reload events reaching a fragment with no host.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommentEditClick(TComment comment) {
        // Editing comments is not supported in the feed
    }

    @Override
    public void onReplyEditClick(TReply reply) {
        // Editing replies is not supported in the feed
    }

    @Override
    public void refreshList(TReply reply) {
    }




}
