/*
 * Shows a paged list of post cards loaded from a URL, fetching postLimit items at a time by
 * offset. onCreateView binds the views, restores any saved page state, starts a shimmer and sends
 * the first request. The scroll listener asks for the next page near the end of the list, and
 * pull-to-refresh or a FeedReloadEvent clears everything through startFromBeginning. Each
 * PostDataResponse appends its page, advances postOffset, stops the shimmer and the refresh
 * spinner, and updates the empty-state views. The loading flag keeps the scroll listener from
 * requesting while a page is in flight, and requestGeneration drops replies to requests sent
 * before a reload.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.EndlessRecyclerOnScrollListener;
import com.vallanex.common.FeedReloadEvent;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentCardHolder;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostCardAdapter;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.ReviewActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;

import dtos.post.TComment;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;
import dtos.post.TReply;
import dtos.user.TUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class EngagmentListFragment extends Fragment implements CommentCardHolder.CommentCardInteractor {
    /**
     * Static, so every instance shares it; incremented in onCreateView only when no saved state is
     * restored.
     */
    private static int instanceCnt = 0;
    private ProgressBar progressBarNewsfeed = null;

    private RecyclerView mRecyclerView;
    private PostCardAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private TUser engagmentUser = new TUser();
    private View parentLayout;

    /**
     * Endpoint that getPostsFromServer queries; set by newInstance, otherwise taken from the
     * activity intent's "url" extra or from saved state.
     */
    private String url = "", title = "";
    /**
     * Number of posts received since the last reset and sent as the next offset; 0 means nothing
     * has loaded, which showNoData uses for the empty state.
     */
    private int postOffset = 0;
    /**
     * Page size sent as limit; the scroll listener compares it with currentPostCount to tell
     * whether the last page was full.
     */
    private int postLimit = 10;

    private TextView noDataTextView;
    private ImageView noDataImageView;
    private SwipeRefreshLayout swipeView;

    EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Set when a request is sent and cleared when its current-generation reply arrives; while set,
     * the scroll listener requests nothing.
     */
    boolean loading = false;

    /**
     * Bumped by startFromBeginning; each PostDataResponse copies it when created and ignores its
     * reply if the value has changed since.
     */
    int requestGeneration = 0;

    String guidelinesJsonString = "";

    /**
     * Size of the latest non-empty page; a value below postLimit stops further scroll requests.
     */
    int currentPostCount = 0;
    TPostCard tPostCard;

    /**
     * Fields are assigned directly rather than through arguments, so after the system recreates
     * the fragment only the values stored in onSaveInstanceState come back.
     */
    public static final EngagmentListFragment newInstance(String title, String url, TUser tUser) {
        EngagmentListFragment f = new EngagmentListFragment();
        f.url = url;
        f.title = title;
        f.engagmentUser = tUser;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        postLimit = 10;
        Boolean fromNewsfeed = false;
        loading = false;

        // Images tagged "updates_tag" stay paused until setUserVisibleHint resumes them when this
        // fragment becomes visible.
        VallaNex.getPicassoQueue().pauseTag("updates_tag");

        /* Bind UI*/
        parentLayout = inflater.inflate(R.layout.fragment_timeline, container, false);
        progressBarNewsfeed = parentLayout.findViewById(R.id.progressBar_newsfeed);
        noDataImageView = parentLayout.findViewById(R.id.imageview_no_data);
        noDataTextView = parentLayout.findViewById(R.id.textview_no_data);

        mRecyclerView = parentLayout.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Passing false hides the empty-state views here, because no request has completed yet.
        showNoData(fromNewsfeed);
        mRecyclerView.setItemViewCacheSize(5);

        mAdapter = new PostCardAdapter(getActivity(), engagmentUser, this);
        mAdapter.fromPostFeed = fromNewsfeed;
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(!loading){
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Example: 10 items, first visible position 5 and 4 visible gives 9 >= 8, so
                    // the next page loads, but only if the last page held at least postLimit
                    // posts.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2 && currentPostCount >= postLimit) {
                        getPostsFromServer();
                    }
                }
            }
        });


        // The saved offset is kept, so the request at the end of this method fetches the page
        // after the restored posts instead of starting again from 0.
        if (savedInstanceState != null) {
            this.url = savedInstanceState.getString("url");
            this.postOffset = savedInstanceState.getInt("postOffset");
            this.postLimit = savedInstanceState.getInt("postLimit");

            ArrayList<TPostDetail> savedPostList = (ArrayList<TPostDetail>) savedInstanceState.getSerializable("postList");
            if (savedPostList != null) {
                mAdapter.setPostList(savedPostList);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            instanceCnt++;

            if (url.isEmpty() && getActivity().getIntent().getStringExtra("url") != null) {
                this.url = getActivity().getIntent().getStringExtra("url");
            }
        }


        // The shimmer layout chosen here must match the one passed to stopShimmer in
        // PostDataResponse, so both sides use the same activity test.
        if (getActivity() instanceof MainTabActivity) {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_update_page_feed_shimmer, parentLayout);
        } else {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_feed_shimmer, parentLayout);
        }

        // Must run before the first request, because both response callbacks use swipeView without
        // a null check.
        setUpSwipeRefresh();

        getPostsFromServer();
        return parentLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", this.url);
        outState.putInt("postOffset", this.postOffset);
        outState.putInt("postLimit", this.postLimit);
        outState.putSerializable("postList", mAdapter.getPostList());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The reply arrives in a new PostDataResponse. An exception while building or sending is only
     * printed, and loading stays true, so scrolling cannot request again until a refresh.
     */
    public void getPostsFromServer() {
        try {
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);
            Networking networkObj = VallaNex.getNetworkObj();
            RequestParams params = new RequestParams();
            params.put("offset", "" + postOffset);
            params.put("limit", "" + postLimit);
            networkObj.getData(this.url, params, new EngagmentListFragment.PostDataResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PostDataResponse extends OnGetResponse {
        /**
         * Captured when getPostsFromServer constructs this object, that is, when the request is
         * sent.
         */
        private final int generation = requestGeneration;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // A reply to a request sent before the last reset is dropped, so it neither appends
            // stale posts nor clears loading.
            if (generation != requestGeneration) return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            try {
                // Decoded with the platform default charset. An empty JSON array adds nothing and
                // leaves currentPostCount and postOffset unchanged.
                String jsonString = new String(response);
                if (!jsonString.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    if (jsonArray.length() > 0) {
                        currentPostCount = jsonArray.length();
                        ArrayList<TPostDetail> postList = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<ArrayList<TPostDetail>>() {}.getType());

                        // Example: offset 10 plus a 10-item page gives 20 for the next request.
                        postOffset = postOffset + jsonArray.length();
                        mAdapter.addPosts(postList);
                    }
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);


            if (getActivity() instanceof MainTabActivity) {
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_update_page_feed_shimmer, parentLayout);
            } else {
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_feed_shimmer, parentLayout);
            }

            // With true, the empty-state views appear only while postOffset is still 0, that is,
            // when no page has delivered posts since the last reset.
            showNoData(true);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Log.e("AsyncTask", "status code" + statusCode);
            if (generation != requestGeneration) return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
            if (getActivity() instanceof MainTabActivity) {
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_update_page_feed_shimmer, parentLayout);
            } else {
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_feed_shimmer, parentLayout);
            }
            showNoData(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Resumes this feed's image tag and pauses the other named tags.
        if (isVisibleToUser) {
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().resumeTag("updates_tag");

            //pausing covid tag
            VallaNex.getPicassoQueue().pauseTag("covid_tag");

            //pausing infocenter tag
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");

            //pausing cme tag
            VallaNex.getPicassoQueue().pauseTag("cme_tag");
        }
    }


    /**
     * Beyond visibility, a url containing "contribution-activity" gets the contributions message
     * and image, and any other url gets the activity ones.
     */
    private void showNoData(Boolean fromNewsfeed) {
        if (fromNewsfeed && postOffset == 0) {
            noDataImageView.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataImageView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.GONE);
        }

        if(this.url!=null && this.url.contains("contribution-activity")) {
            noDataTextView.setText(
                    noDataTextView.getContext().getString(R.string.no_contributions_message));

            // The image load is skipped when the shared Picasso instance is null, and both
            // callbacks ignore the outcome.
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicasso()
                        .load("https://cdn.example/assets/images/feed/contributions-placeholder.png")
                        .placeholder(R.drawable.featured_attachment_place_holder)
                        .into(noDataImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception ex) {
                            }
                        });
            }
        }else{
            noDataTextView.setText(
                    noDataTextView.getContext().getString(R.string.no_activity_message));
            if (VallaNex.getPicasso() != null)
                VallaNex.getPicasso().load("https://cdn.example/assets/images/feed/activities-placeholder.png").placeholder(R.drawable.featured_attachment_place_holder).into(noDataImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
        }
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Sends one screen-view hit each time the menu becomes visible.
        if (visible) {
            //Analytics Listeners----------------------------------------
            VallaNex.tracker().setScreenName("Post Feed Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    /**
     * Swipe is re-enabled only by a current-generation reply, so the gesture cannot start a second
     * reset while one is loading.
     */
    public void setUpSwipeRefresh() {
        swipeView = parentLayout.findViewById(R.id.swipeRefreshLayout_newsfeed);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startFromBeginning();
                swipeView.setRefreshing(true);
                swipeView.setEnabled(false);
            }
        });
    }

    void startFromBeginning() {
        // Incremented before the new request so that replies to earlier requests are ignored; the
        // adapter is then emptied and loading restarts from offset 0.
        requestGeneration++;
        postOffset = 0;
        mRecyclerView.removeAllViewsInLayout();
        mAdapter.clearData();
        getPostsFromServer();
    }

    public static int getInstanceCnt() {
        return instanceCnt;
    }

    public static void setInstanceCnt(int instanceCnt) {
        EngagmentListFragment.instanceCnt = instanceCnt;
    }


    /**
     * The comment and reply callbacks that CommentCardHolder.CommentCardInteractor requires do
     * nothing in this list.
     */
    @Override
    public void onCommentEditClick(TComment comment) {

    }

    @Override
    public void onReplyEditClick(TReply reply) {

    }

    public void launchEditPostActivity(String postUrl) {
        // Drops the last path segment and takes the one before it as the id, e.g.
        // ".../post/123/some-title" gives "123". A URL without "/" makes substring throw
        // StringIndexOutOfBoundsException.
        String urlWithoutSlug = postUrl.substring(0, postUrl.lastIndexOf("/"));
        String postId = urlWithoutSlug.substring(urlWithoutSlug.lastIndexOf("/") + 1);

        Intent in = new Intent(getActivity(), ReviewActivity.class);
        in.putExtra("post_id", postId);
        startActivity(in);
    }


    @Override
    public void refreshList(TReply reply) {

    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(1);
        }
    }

    /**
     * Delivered on the main thread, so the reset can touch views directly; events arrive only
     * while registered, from onResume until onDetach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FeedReloadEvent event) {
        startFromBeginning();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The isRegistered check avoids EventBus's exception on a second register when
            // onResume runs again; registration persists through onPause.
            if (!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        } catch (Exception t) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Any exception from unregistering is ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception t) {
        }
    }

}
