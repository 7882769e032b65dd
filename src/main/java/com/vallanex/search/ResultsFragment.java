/*
 * Shows search results for a term held by its host activity and loads them page by page from the
 * search service. It works under two hosts. Under SearchActivity it uses one mixed results
 * adapter. Under SearchActivityViewAll it uses either a user adapter or a post card adapter,
 * chosen by the "isUsers" flag. searchTerm() resets paging and clears the list, then
 * getSearchResultsFromServer() sends the term, host filters, type, offset and limit, and each
 * reply appends a page and advances postOffset. Scrolling to the end and swipe-to-refresh send
 * further requests, while the loading, lastPage and pendingListener fields stop scrolling from
 * stacking requests and drop replies to superseded ones.
 */
package com.vallanex.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentCardHolder;
import com.vallanex.nativeui.PostCardAdapter;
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
import dtos.user.TUser;
import dtos.user.TUserEngagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsFragment extends Fragment implements CommentCardHolder.CommentCardInteractor {

	/**
	 * Created only for a SearchActivity host; it stays null under SearchActivityViewAll.
	 */
	private SearchResultAdapter searchResultAdapter;
    /**
     * Under SearchActivityViewAll exactly one of these two exists: userAdapter in user mode,
     * postCardAdapter in post mode.
     */
    private SearchUserAdapter userAdapter;
    private PostCardAdapter postCardAdapter;


    private RecyclerView mRecyclerView;
    private TextView textViewNoResults;

	private LinearLayoutManager mLayoutManager;
	private SwipeRefreshLayout swipeView;
	private View parentLayout;
    private Activity activity;
    private ViewPager viewPagerUser;

    private ProgressBar progressBarNewsfeed = null;

    ArrayList<TUserEngagement> userEngagements;
    private String title = "";
    /**
     * postOffset counts the items already received and is sent as "offset"; postLimit is the page
     * size sent as "limit" and is carried across a saved state.
     */
    private int postOffset = 0, postLimit = 10;

    /**
     * True from the start of a request until its current listener replies; while set, the scroll
     * listener starts no further load.
     */
    private boolean loading = false;
    /**
     * Replaced by each new request, so it always refers to the listener of the latest one.
     */
    private SearchResultResponseListener pendingListener;
    private boolean lastPage = false; // an empty page ends paging until the next search or refresh
    private boolean load_posts;
    private boolean load_users;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every view creation; a saved state below may then overwrite postLimit.
        postLimit = 10;
        loading = false;

        activity = getActivity();

        parentLayout = inflater.inflate(R.layout.fragment_search_results,
				container, false);

        //setup the progress bar
        progressBarNewsfeed = (ProgressBar) parentLayout.findViewById(R.id.progressBar_newsfeed);
        //setup the layout
        mRecyclerView = (RecyclerView) parentLayout.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager); //set the layout for the recyclerview to mLayoutManager

        // Only this host gets an adapter attached at this point; the ViewAll adapters are created
        // further down, in the restore branch or the intent branch.
        if(activity instanceof SearchActivity) {
            searchResultAdapter = new SearchResultAdapter(SharedPrefManager.getInstance(getActivity()).isAccountVerified(), getActivity(), this, this);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false); //disable item change animations
            mRecyclerView.setAdapter(searchResultAdapter);
        }
        viewPagerUser = (ViewPager) parentLayout.findViewById(R.id.viewpager);
        textViewNoResults = (TextView) parentLayout.findViewById(R.id.textView_no_results);

        //recover the state of this activity from savedInstanceState, if one exists
        if (savedInstanceState != null) {
            // Restores paging and the list that onSaveInstanceState stored under the same keys.
            postOffset = savedInstanceState.getInt("postOffset");
            postLimit = savedInstanceState.getInt("postLimit");
            ArrayList<TPostDetail> postList = null;
            ArrayList<TUser> userList = null;
            if (activity instanceof SearchActivity) {
                ((SearchActivity) getActivity()).setSearchedText(savedInstanceState.getString("searchTerm"));
                // In SearchActivity mode the saved list is the posts taken from
                // searchResultAdapter.
                postList = (ArrayList<TPostDetail>) savedInstanceState.getSerializable("postList");

            }
            else if(activity instanceof SearchActivityViewAll)
            {
                ((SearchActivityViewAll) getActivity()).setSearchedText(savedInstanceState.getString("searchTerm"));
                // load_users and load_posts are always opposites, and which one is set decides
                // whether userAdapter or postCardAdapter exists. onSaveInstanceState dereferences that
                // adapter with no null check.
                load_users = savedInstanceState.getBoolean("isUsers", false);
                load_posts = !load_users;
                if(!load_users)
                {
                    postCardAdapter = new PostCardAdapter(getContext(), this);
                    mRecyclerView.setAdapter(postCardAdapter);
                    postList = (ArrayList<TPostDetail>) savedInstanceState.getSerializable("postList");
                }
                else
                {
                    userAdapter = new SearchUserAdapter(getContext());
                    mRecyclerView.setAdapter(userAdapter);
                    // In user mode the saved user list shares the "postList" key with posts, so
                    // the isUsers flag decides how it is read.
                    userList = (ArrayList<TUser>) savedInstanceState.getSerializable("postList");
                }
            }

            // searchResultAdapter takes priority over postCardAdapter because SearchActivity mode creates only
            // searchResultAdapter. In ViewAll mode searchResultAdapter stays null.
            if(postList != null)
            {
                if(searchResultAdapter != null) {
                    searchResultAdapter.setPostList(postList);
                    searchResultAdapter.notifyDataSetChanged();
                }
                else
                {
                    if(postCardAdapter!=null){
                        postCardAdapter.setPostList(postList);
                        postCardAdapter.notifyDataSetChanged();
                    }

                }

            }
            // userList is non-null only in ViewAll user mode, the same case in which userAdapter
            // is created.
            if(userList != null && userAdapter != null)
            {
                userAdapter.setUsers(userList);
                userAdapter.notifyDataSetChanged();
            }
        }
        else {
            if(activity instanceof SearchActivity)
            {
                // The term comes from the launching intent and is applied only when the extra is
                // present.
                if(getActivity().getIntent().getStringExtra("searchTerm")!= null) {
                    ((SearchActivity) getActivity()).setSearchedText(getActivity().getIntent().getStringExtra("searchTerm"));
                }
            }
            else if(activity instanceof SearchActivityViewAll)
            {
                if(getActivity().getIntent().getStringExtra("searchTerm")!= null) {
                    ((SearchActivityViewAll) getActivity()).setSearchedText(getActivity().getIntent().getStringExtra("searchTerm"));
                }
                // A missing extra defaults to false, which means post mode.
                load_users = getActivity().getIntent().getBooleanExtra("isUsers", false);
                load_posts = !load_users;
                // The chosen adapter is not attached here; searchTerm() attaches it after clearing
                // it.
                if(load_users)
                {
                    userAdapter = new SearchUserAdapter(getContext());
                }
                else
                {
                    postCardAdapter = new PostCardAdapter(getContext(), this);
                }

            }
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!loading && !lastPage) {
                    //Check to see if we should load more data
                    if (mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition() >= mLayoutManager.getItemCount()) {
                        getSearchResultsFromServer();
                    }
                }
            }
        });

        //refresh if changes take place
		setUpSwipeRefresh();

        // This runs on every view creation, a restore included. It resets postOffset to 0, clears
        // the adapter that was just refilled, and fetches the first page again.
        searchTerm();

		return parentLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("postOffset", postOffset);
        outState.putInt("postLimit", postLimit);

        // The cast and the searchResultAdapter call depend on the host type set up in onCreateView. searchResultAdapter
        // is only non-null for a SearchActivity host.
        if(activity instanceof SearchActivity) {
            outState.putString("searchTerm", ((SearchActivity)getActivity()).getSearchedText());
            // Stores the SearchActivity list, which is taken from searchResultAdapter.
            outState.putSerializable("postList", searchResultAdapter.getPostList());

        }
        else if(activity instanceof SearchActivityViewAll)
        {
            outState.putBoolean("isUsers", load_users);
            outState.putString("searchTerm", ((SearchActivityViewAll)getActivity()).getSearchedText());
            if(!load_users)
            {
                // Post mode saves the post card list; user mode saves the user list under the same
                // key.
                outState.putSerializable("postList", postCardAdapter.getPostList());
            }
            else
                outState.putSerializable("postList", userAdapter.getUsers());
        }
	}

    void searchTerm()
    {
        // A new search starts at offset 0 and re-enables paging.
        postOffset = 0;
        lastPage = false;
        // In ViewAll mode the adapter is cleared and attached here, so the recycler shows it even
        // when onCreateView only created it.
        if(activity instanceof SearchActivityViewAll) {
            if(isUserSearchFromIntent()) {
                userAdapter.clearData();
                mRecyclerView.setAdapter(userAdapter);
            }
            else if(isLoad_posts()) {
                postCardAdapter.clearData();
                mRecyclerView.setAdapter(postCardAdapter);
            }
        }
        else
            searchResultAdapter.clearData();

        // Fetches the first page for the cleared list.
        getSearchResultsFromServer();
    }

    private boolean isLoad_posts() {
        return load_posts;
    }

    /**
     * Sets this fragment's mode flags, then opens SearchActivityViewAll with the current term. The
     * new screen reads its own mode from the "isUsers" extra. The cast requires a SearchActivity
     * host.
     */
    public void openViewAllPosts(boolean load_posts) {
        this.load_posts = load_posts;
        this.load_users = !load_posts;

        Intent intent = new Intent(getActivity(), SearchActivityViewAll.class);
        intent.putExtra("searchTerm", ((SearchActivity)getActivity()).getSearchedText());
        intent.putExtra("isUsers",load_users);
        startActivity(intent);
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Search View All Posts Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * Reads the host's launching intent on every call; a SearchActivity intent without the extra
     * gives false, so that host is treated as post mode.
     */
    private boolean isUserSearchFromIntent() {
        return getActivity().getIntent().getBooleanExtra("isUsers", false);
    }

    /**
     * The mirror of openViewAllPosts: it takes the users flag directly and sends a separate
     * analytics action.
     */
    void openViewAllUsers(boolean load_users)
    {
        this.load_users = load_users;
        this.load_posts = !load_users;

        Intent intent = new Intent(getActivity(), SearchActivityViewAll.class);
        intent.putExtra("searchTerm", ((SearchActivity)getActivity()).getSearchedText());
        intent.putExtra("isUsers",load_users);
        startActivity(intent);
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Search View All Users Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * Each request gets its own instance of this listener, and only the instance stored in
     * pendingListener acts on its reply.
     */
    class SearchResultResponseListener extends OnGetResponse
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A reply for a superseded request (for example one sent before a refresh) is ignored,
            // and it leaves loading and the progress bar alone.
            if (this != pendingListener) return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            String response;
            try {
                // The body is decoded with the platform default charset. The server is expected to
                // return a JSON array whose first element holds a "posts" or "usersList" array.
                response = new String(responseBody);
                // An empty body shows the no-results text and leaves lastPage and postOffset
                // unchanged.
                if (!response.isEmpty()) {
                    // optJSONObject returns null when the array is empty or its first element is
                    // not an object. In that case, and for an empty object, no list or filter is
                    // touched.
                    JSONObject obj = new JSONArray(response).optJSONObject(0);
                    if (obj != null && obj.length() > 0) {
                        // intent to launch tab activity
                        ArrayList<TPostDetail> postList = new ArrayList<TPostDetail>();
                        ArrayList<TUser> userList = new ArrayList<TUser>();
                        // the first reply to a term fills its host's filter panel
                        if (activity instanceof SearchActivity) {
                            ((SearchActivity) activity).updateFilters(obj.optJSONObject("filters"));
                        } else if (activity instanceof SearchActivityViewAll && isUserSearchFromIntent()) {
                            ((SearchActivityViewAll) activity).updateUserFilters(obj.optJSONObject("filters"));
                        } else if (activity instanceof SearchActivityViewAll) {
                            ((SearchActivityViewAll) activity).updateFilters(obj.optJSONObject("filters"));
                        }

                        // A missing or empty "posts" or "usersList" array keeps the empty list
                        // created above, so the size check below sees 0 rather than null.
                        JSONArray jsonArray = obj.optJSONArray("posts");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            postList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType());
                        }
                        jsonArray = obj.optJSONArray("usersList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            userList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<TUser>>() {
                            }.getType());
                        }
                        else
                        {
                            System.out.println("no users found");
                        }

                        // The page is added to the list shown, and the next page starts after it.
                        int received = isUserSearchFromIntent() ? userList.size() : postList.size();
                        lastPage = received == 0;
                        // The no-results text shows only when the first page (offset 0) is empty.
                        // An empty later page keeps the list already shown and hides the text.
                        if (received == 0 && postOffset <= 0) {
                            textViewNoResults.setVisibility(View.VISIBLE);
                        } else {
                            textViewNoResults.setVisibility(View.GONE);
                        }
                        // The adapter checks mirror the ones in onCreateView: searchResultAdapter
                        // exists only under SearchActivity, otherwise the intent flag picks the
                        // users or posts adapter.
                        if (searchResultAdapter != null) {
                            searchResultAdapter.addPosts(postList);
                        } else if (isUserSearchFromIntent()) {
                            // New users are appended straight to the adapter's own list, then the
                            // whole list is redrawn.
                            userAdapter.getUsers().addAll(userList);
                            userAdapter.notifyDataSetChanged();
                        } else {
                            postCardAdapter.addPosts(postList);
                        }
                        // Example: offset 10 plus 10 received gives 20, which the next request
                        // sends as "offset".
                        postOffset += received;
                    }
                } else {
                    parentLayout.findViewById(R.id.textView_no_results).setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parentLayout.findViewById(R.id.textView_no_results).setVisibility(View.VISIBLE);
            }
            // Both paths, success and error, end here so the refresh spinner stops and a new swipe
            // is allowed.
            swipeView.setRefreshing(false); // to disable animation once done
            swipeView.setEnabled(true); // to enable back swipe to refresh
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Stale failures are ignored on the same terms as stale successes.
            if (this != pendingListener) return;
            loading = false;
            progressBarNewsfeed.setVisibility(View.GONE);
            parentLayout.findViewById(R.id.textView_no_results).setVisibility(View.VISIBLE);
            swipeView.setRefreshing(false); // to disable animation once done
            swipeView.setEnabled(true); // to enable back swipe to refresh
        }
    }

    private void getSearchResultsFromServer() {
        try
        {
            // Set before the request is built so the scroll listener cannot start a second load at
            // the same time.
            loading = true;
            progressBarNewsfeed.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            // The host supplies the term and merges its selected filters into params.
            if(activity instanceof SearchActivity) {
                params.put("term", ((SearchActivity) getActivity()).getSearchedText());
                params = ((SearchActivity)getActivity()).getFilterParams(params);
            }
            else if(activity instanceof SearchActivityViewAll)
            {
                params.put("term", ((SearchActivityViewAll) getActivity()).getSearchedText());
                if(load_users)
                    params =((SearchActivityViewAll)getActivity()).getFilterParams(params);
                else
                    params = ((SearchActivityViewAll) getActivity()).getFilterParams(params);
            }
            // The result type follows the launching intent, so a SearchActivity host without the
            // extra asks for posts.
            if(isUserSearchFromIntent())
                params.put("type", "usersList");
            else
                params.put("type", "posts");
            // Offset and limit are sent as strings. Example: the first page sends offset 0 and
            // limit 10.
            params.put("offset", "" + postOffset);
            params.put("limit",""+postLimit);

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // Stored before sending so the reply can match itself against pendingListener.
                pendingListener = new SearchResultResponseListener();
                networkObj.getData("https://app.example/api/v2/search",params, pendingListener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // A screen view is sent each time the fragment's menu becomes visible.
        if(visible) {
            VallaNex.tracker().setScreenName("Search Result Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) parentLayout.findViewById(R.id.swipeRefreshLayout_newsfeed);

        // to display the circle for refresh then setEnabled(false) to get it back
        swipeView
                .setColorSchemeResources(R.color.blue, R.color.primary_green,
                        R.color.primary_green);
        // A refresh restarts paging from offset 0 like a new search.
        swipeView.setOnRefreshListener(() -> {
            // Only one adapter is cleared. userAdapter is checked first because it exists only in
            // user mode, and otherwise exactly one of the others exists.
            postOffset = 0;
            lastPage = false;
            // Only the adapter in use is cleared; userAdapter is checked first because it exists
            // only in user mode.
            if(userAdapter!=null)
            {
                userAdapter.clearData();
            }
            else if(searchResultAdapter!=null)
            {
                searchResultAdapter.clearData();
            }
            else if(postCardAdapter != null)
            {
                postCardAdapter.clearData();
            }
            getSearchResultsFromServer();
            // Swipe stays disabled until onSuccess or onFailure of the current listener turns it
            // back on.
            swipeView.setRefreshing(true);
            swipeView.setEnabled(false); // to handle multiple clicks at a
            // time
        });
    }

    /**
     * Left empty, so edit and refresh events from comment cards do nothing on this screen.
     */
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
