/*
 * Shows a paged feed of posts for one fixed therapeutic id, along with a collapsible web view of
 * live updates under a blinking label. onCreateView wires the list, swipe-to-refresh and an
 * endless-scroll listener, then asks for the first page. getPostsFromServer sends offset, limit
 * and filter, and stores a fresh PostDataResponse as pendingListener, so only the newest reply is
 * applied. The shared loading flag keeps the scroll listener from requesting again while a request
 * is outstanding. A swipe resets the offset and clears the adapter before fetching page one again.
 */
package com.vallanex.Home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentCardHolder;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;

import java.util.ArrayList;

public class Covid19_Fragment extends Fragment implements CommentCardHolder.CommentCardInteractor {
    public static Covid19_Fragment newInstance() {
        return new Covid19_Fragment();
    }

    private Covid19Adapter mAdapter;
    public RecyclerView mRecyclerView;
    private View parentLayout;
    LinearLayout layoutTaList;
    private SwipeRefreshLayout swipeView;
    /**
     * Static, so it is shared by all instances. It goes up in onCreateView and down in onDestroy,
     * and onResume reads it.
     */
    public static int numOfInstances = 0;
    /**
     * Static. When true and the counter is positive, onResume finishes the hosting activity.
     */
    public static boolean isClosingActivities = false;
    public String title;
    private ProgressBar progressBarNewsfeed = null;
    public LinearLayoutManager mLayoutManager;
    private TextView textViewShowingPost;
    private String url = "";
    /**
     * postOffset advances by 10 per page, matching postLimit, and a swipe refresh resets it to 0.
     */
    int postOffset = 0, postLimit = 10;
    /**
     * Set when a request starts and cleared on success or failure. It gates both the scroll
     * listener and populateData.
     */
    boolean loading = false;
    /**
     * Holds only the newest listener. Replies to older requests fail the identity check and are
     * dropped.
     */
    private PostDataResponse pendingListener;
    /**
     * Holds only the last page parsed, not the whole feed. populateData fetches only while it is
     * empty.
     */
    ArrayList<TPostDetail> mPostList = new ArrayList<>();
    private String uuidFilter, uuidName, taUuid, taName;
    private WebView covid19LiveWebview;
    private TextView liveText;
    private FrameLayout covid19_liveUpdateLayout;
    private static int instanceCnt=0;
    boolean isLiveUpdateCollapsed=true;


    public Covid19_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentLayout = inflater.inflate(R.layout.covid19_fragment_view, container, false);
        // These are reset on every view creation because a fragment's view can be rebuilt while
        // the instance lives on.
        postLimit = 10;
        loading = false;
        layoutTaList = (LinearLayout) parentLayout.findViewById(R.id.layout_ta_list);
        textViewShowingPost = (TextView) parentLayout.findViewById(R.id.textView_showing_post);
        progressBarNewsfeed = (ProgressBar) parentLayout.findViewById(R.id.progressBar_newsfeed);
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_newsfeed);
        mRecyclerView = parentLayout.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new Covid19Adapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!loading) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Loads the next page when the visible rows reach within two of the end.
                    // Example: 5 visible rows, first visible at 13, 20 total gives 18 >= 18, so
                    // offset 0 becomes 10 and a request is sent.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2) {
                        postOffset = postOffset + 10;
                        getPostsFromServer(uuidFilter);
                    }
                }
            }
        });

        url = "https://www.app.example/api/v2/posts";
        taUuid = "1001";
        taName = "COVID-19";
        setUpSwipeRefresh();
        // Runs before uuidFilter is assigned below, which is why populateData passes taUuid
        // itself.
        populateData();
        // Later scroll and swipe requests read this filter, which here equals taUuid.
        uuidFilter = taUuid;
        uuidName = taName;
        numOfInstances++;
        covid19LiveWebview=parentLayout.findViewById(R.id.covid19LiveWebview);
        covid19_liveUpdateLayout=parentLayout.findViewById(R.id.covid19_liveUpdateLayout);
        liveText=parentLayout.findViewById(R.id.liveText);
        // Each tap on the live-update header toggles the web view between visible and gone. isLiveUpdateCollapsed
        // starts true, so the first tap shows it.
        covid19_liveUpdateLayout.setOnClickListener(view->{

            if(isLiveUpdateCollapsed){
                isLiveUpdateCollapsed=false;
                covid19LiveWebview.setVisibility(View.VISIBLE);
            }else {
                isLiveUpdateCollapsed=true;
                covid19LiveWebview.setVisibility(View.GONE);
            }
        });
        WebSettings settings = covid19LiveWebview.getSettings();
        // JavaScript is enabled so the live page can run, and its app cache is kept in the
        // activity's cache directory.
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);
        covid19LiveWebview.loadUrl("https://qsights.com/covid-19/index_02.php");
        // Fades the label's alpha from 0 to 1 and back, repeating without end, which makes the
        // label blink.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        liveText.startAnimation(anim);

        return parentLayout;
    }


    /**
     * Fetches only when no request is running and no page is held. This lets the visibility
     * callback call it repeatedly without duplicating the first load.
     */
    public void populateData() {
        if (!loading && (mPostList == null || mPostList.isEmpty())) {
            getPostsFromServer(taUuid);
        }
    }

    public void setUpSwipeRefresh() {
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(() -> {
            // The offset is reset before the adapter is cleared and page one is requested.
            // Disabling the swipe blocks a second refresh until the reply handler re-enables it.
            postOffset = 0;
            mAdapter.clearData();
            getPostsFromServer(uuidFilter);
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false);
            mRecyclerView.scrollToPosition(0);
        });
    }

    public void getPostsFromServer(String therapeuticsUuid) {
        try {
            // Set before sending so the scroll listener cannot start a second request meanwhile.
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);
            Networking networkObj = VallaNex.getNetworkObj();
            RequestParams params = new RequestParams();
            // All values are sent as strings. The offset is the number of posts to skip.
            params.put("offset", "" + postOffset);
            params.put("limit", "" + postLimit);
            params.put("therapeutics", "" + therapeuticsUuid);
            // Replacing the pending listener makes any reply to an earlier request a no-op.
            pendingListener = new Covid19_Fragment.PostDataResponse();
            networkObj.getData(url, params, pendingListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PostDataResponse extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Ignores replies from superseded requests, so a swipe refresh is not mixed with an
            // older page.
            if (this != pendingListener) return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            try {
                // Decodes the body with the platform default charset and parses it as a JSON array
                // of TPostDetail.
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    mPostList = new Gson().fromJson(response, new TypeToken<ArrayList<TPostDetail>>() {
                    }.getType());
                    // An empty page leaves the adapter unchanged, though mPostList is still
                    // replaced.
                    if (mPostList != null && mPostList.size() > 0) {
                        mAdapter.addPosts(mPostList);
                    }
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached even when parsing throws, so the swipe control always becomes usable again
            // after a current reply.
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Stale failures are ignored too. A current failure clears loading, so the same page
            // can be requested again by scrolling.
            if (this != pendingListener) return;
            Log.e("AsyncTask", "status code" + statusCode);
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Finishes the hosting activity with its shared-element transition when closing is flagged
        // and an instance is counted.
        if (isClosingActivities && numOfInstances > 0) {
            getActivity().supportFinishAfterTransition();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, it loads data if needed and resumes only covid_tag image requests
        // in the shared Picasso queue. The other four tags are paused.
        if (isVisibleToUser) {
            populateData();
            VallaNex.getPicassoQueue().pauseTag("home_tag");
            VallaNex.getPicassoQueue().pauseTag("updates_tag");
            VallaNex.getPicassoQueue().resumeTag("covid_tag");
            VallaNex.getPicassoQueue().pauseTag("infocenter_tag");
            VallaNex.getPicassoQueue().pauseTag("cme_tag");
        }
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Sends an analytics screen-view hit each time this fragment's menu becomes visible.
        if (menuVisible){
            VallaNex.tracker().setScreenName("Covid Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the increment done in onCreateView.
        numOfInstances--;
    }

    @Override
    public void onCommentEditClick(TComment comment) {

    }

    @Override
    public void onReplyEditClick(TReply reply) {

    }

    @Override
    public void refreshList(TReply reply) {

    }

}
