/*
 * Shows a post's comments in a RecyclerView, either loading them page by page from the server or
 * showing the replies of one comment passed in the launching Intent. onCreateView reads the post,
 * post id and anchor id from the activity's Intent, builds the adapter when a post is already
 * known, and prepares a repeating timer. onResume resets the paging offset and starts loading.
 * Each page arrives in CommentsResponseListener, which appends it to commentsList and the adapter.
 * When only a post id was given, the first page is held while PostsDataResponseListener fetches
 * the post and builds the adapter. Edits and deletions come back through onActivityResult or the
 * card interactor and either reload or redraw the list.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import utils.CountDownTimer;

/**
 * Registers itself in onAttach as the CommentCommunicator of a hosting CommentsActivity, so
 * comments posted there reach onCommentPost.
 */
public class CommentsFragment extends Fragment implements CommentCommunicator {

    private static final int MAX_LOAD_LIMIT = 500;
    private ProgressBar progressBarNewsFeed = null;
    private TPostDetail post = null;
    /**
     * Starts empty rather than null, so isEmpty() can be called before the Intent is read; it is
     * filled from the "postID" extra in onCreateView.
     */
    private String post_uuid = "";
    /**
     * Id of a comment to scroll to and mark selected once its page arrives; empty means no anchor.
     */
    private String anchor_uuid = "";
    /**
     * Start index of the next page; it advances by commentLimit after each non-empty page and is
     * reset to 0 on resume and after an edit or delete, e.g. two pages of 500 leave it at 1000.
     */
    private int commentOffset = 0;
    /**
     * Page size sent as "limit"; raised to 2000 when only a post id is known, and set to 50 when
     * the list is reloaded after an edit or delete.
     */
    private int commentLimit = 500;
    /**
     * Listener of the most recent comments request; responses that reach any other listener
     * instance are ignored.
     */
    private CommentsResponseListener pendingCommentsListener;
    private CommentCardAdapter mAdapter;
    /**
     * Blocks the scroll listener from requesting another page while one is in flight, or after an
     * empty or failed page.
     */
    private boolean stopLoading = false;
    private CommentCardHolder.CommentCardInteractor commentCardInteractor;
    /**
     * Every comment loaded since the offset was last 0; refreshList marks deletions here and
     * rebuilds the adapter from it.
     */
    private ArrayList<TComment> commentsList;
    /**
     * Bumped each time the timer finishes and handed to the adapter.
     */
    private int counter = 0;
    private CountDownTimer timer;
    private SimpleDateFormat format;
    private LinearLayoutManager mLayoutManager;
    private View parentLayout;
    private RecyclerView mRecyclerView;
    /**
     * Keeps the post only in the field, not in the fragment's arguments; when it is null,
     * onCreateView falls back to the Intent.
     */
    public static CommentsFragment newInstance(TPostDetail post) {
        CommentsFragment fragment = new CommentsFragment();
        fragment.post = post;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");


        // The else branch runs whenever this test fails, including when a post was passed to
        // newInstance, so post_uuid may be set even with a post present; getCommentsFromServer
        // prefers post over post_uuid.
        if (post == null && getActivity().getIntent().getSerializableExtra("post") != null) {
            post = (TPostDetail) getActivity().getIntent().getSerializableExtra("post");

        } else if (post_uuid.isEmpty()) {
            post_uuid = getActivity().getIntent().getStringExtra("postID");

        }

        // The anchor is replaced only by a non-empty extra, otherwise it stays empty.
        if (getActivity().getIntent().getStringExtra("anchor_uuid") != null && !getActivity().getIntent().getStringExtra("anchor_uuid").isEmpty()) {
            anchor_uuid = getActivity().getIntent().getStringExtra("anchor_uuid");
        }

        parentLayout = inflater.inflate(R.layout.fragment_comments, container, false);

        progressBarNewsFeed = (ProgressBar) parentLayout.findViewById(R.id.progressBar_newsfeed);

        mRecyclerView = (RecyclerView) parentLayout.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The placeholder shimmer stays until the first accepted comments response, or the reply
        // list in onResume, stops it.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_comment_shimmer,parentLayout);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        commentCardInteractor = new CommentCardHolder.CommentCardInteractor() {
            @Override
            public void refreshList(TReply comment) {
                // Finds the comment or reply whose uuid matches case-insensitively and marks it
                // deleted with the current time. The break at 107 leaves the outer loop once a
                // top-level comment matches. The break at 115 only ends the scan of that comment's
                // replies, so later comments are still checked.
                if (commentsList != null && commentsList.size() > 0) {
                    for (TComment tComment : commentsList) {
                        if (tComment.getUuid().equalsIgnoreCase(comment.getUuid())) {
                            tComment.setDeleted(true);
                            Calendar cal = Calendar.getInstance();
                            tComment.setDeletedDate(format.format(cal.getTime()));
                            break;
                        }
                        if (tComment.getRepliesCount() > 0) {
                            for (TReply reply : tComment.getReplies()) {
                                if (reply.getUuid().equalsIgnoreCase(comment.getUuid())) {
                                    reply.setDeleted(true);
                                    Calendar cal = Calendar.getInstance();
                                    reply.setDeletedDate(format.format(cal.getTime()));
                                    break;
                                }
                            }
                        }
                    }
                    // The adapter is emptied and refilled from commentsList instead of being
                    // patched, so the marked items are drawn again.
                    mAdapter.clearData();
                    mAdapter.addComments(commentsList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCommentEditClick(TComment comment) {
                // Opens WriteCommentActivity in edit mode with the comment and post id;
                // onActivityResult receives EDIT_OR_UPDATE_COMMENT and reloads the list. Requires
                // post to be set, either before the view was made or by PostsDataResponseListener.
                Intent addCommentIntent = new Intent(CommentsFragment.this.getContext(), WriteCommentActivity.class);
                addCommentIntent.putExtra("type", WriteCommentActivity.TYPE_EDIT);
                addCommentIntent.putExtra("comment", comment);
                addCommentIntent.putExtra("postID",post.getUuid());
                CommentsFragment.this.startActivityForResult(addCommentIntent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);


                // Build and send a Google Analytics ACTION event using the GoogleAnalyticsTracker.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Comment card edit Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

            }


            @Override
            public void onReplyEditClick(TReply reply) {
                // Same flow as a comment edit, with the reply passed under the same "comment" key.
                Intent addCommentIntent = new Intent(CommentsFragment.this.getContext(), WriteCommentActivity.class);
                addCommentIntent.putExtra("type", WriteCommentActivity.TYPE_EDIT);
                addCommentIntent.putExtra("comment", reply);
                addCommentIntent.putExtra("postID",post.getUuid());
                CommentsFragment.this.startActivityForResult(addCommentIntent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);


                // Build and send a Google Analytics ACTION event using the GoogleAnalyticsTracker.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Comment card edit Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

            }
        };

        // Without a post the adapter stays null until PostsDataResponseListener builds it after
        // the first page of comments.
        if (post != null) {
            mAdapter = new CommentCardAdapter(getActivity(), post, commentCardInteractor);
        }

        // A 5-second countdown with 1-second ticks that do nothing. Each onFinish increments
        // counter, passes it to the adapter and starts the timer again, so once started it repeats
        // every 5 s, e.g. 3 after 15 s, until onPause pauses it.
        timer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                ++counter;
                if (mAdapter != null) {
                    mAdapter.setCounterAndObject(counter);
                }
                if (timer != null) {
                    timer.start();
                }


            }

        };

        return parentLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.pause();
        }
    }



    /**
     * Fetches the post details for uuid and hands the already loaded page to the listener, which
     * puts it into the adapter built from the post. Nothing is sent when there is no network
     * object; exceptions while building the request are only printed.
     */
    private void getPostFromServer(String uuid, ArrayList<TComment> comments) {
        try {
            RequestParams parameters = new RequestParams();

            String postUrl = "https://www.medboard.example/api/v2/posts/:uuid".replace(":uuid", uuid);
            Networking networkObj = VallaNex.getNetworkObj();

            if (networkObj != null)
                networkObj.getData(postUrl, parameters, new PostsDataResponseListener(comments));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume refetches from the first page into an emptied adapter, e.g. after returning
        // from WriteCommentActivity.
        commentOffset = 0;

        if (mAdapter != null) {
            mAdapter.clearData();
        }

        // The "comments_list" type pages comments from the server with scroll loading; any other
        // type shows the replies of the comment in the Intent.
        if (getActivity().getIntent().getStringExtra("type") != null && (getActivity().getIntent().getStringExtra("type").equals("comments_list"))) {
            getCommentsFromServer();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    if (!stopLoading) {

                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                        System.out.print("comments past visible" + pastVisibleItems);
                        System.out.print("comments visible" + pastVisibleItems);
                        System.out.print("comments total" + totalItemCount);

                        // Load the next page when the list nears its end
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 2) {
                            getCommentsFromServer();
                            stopLoading = true;
                        }
                    }
                }
            });
        } else {
            TComment comment = (TComment) getActivity().getIntent().getSerializableExtra("comment");
            // mAdapter is used unguarded here, so this path needs a post; the shimmer is stopped
            // only when there are replies.
            if (comment != null && comment.getReplies().size() > 0) {

                mAdapter.setCommentReplyList(comment.getReplies());
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_comment_shimmer,parentLayout);
            }
        }
    }


    /**
     * Shows the progress bar, builds the paged URL and sends the request. Example: offset 500 and
     * limit 500 give "?offset=500&limit=500&mentions=true". Exceptions are printed and hide the
     * progress bar.
     */
    public void getCommentsFromServer() {

        try {
            progressBarNewsFeed.setVisibility(View.VISIBLE);

            String url;
            url = "https://www.medboard.example/api/v2/posts/:uuid/comments";
            if (post != null) {
                url = url.replace(":uuid", post.getUuid());
            } else if (!post_uuid.isEmpty()) {
                url = url.replace(":uuid", post_uuid);
                // With only a post id the page size becomes 2000 and stays so until a reload sets
                // 50.
                commentLimit = 2000;
            }

            url += "?offset=" + commentOffset + "&limit=" + commentLimit + "&mentions=true";
            System.out.print(url);

            Networking networkObj = VallaNex.getNetworkObj();

            if (networkObj != null) {
                // A fresh listener per request makes every earlier listener fail the identity
                // checks in its callbacks.
                pendingCommentsListener = new CommentsResponseListener();
                networkObj.getData(url, null, pendingCommentsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressBarNewsFeed.setVisibility(View.GONE);
        }


    }



    @Override
    public void onCommentPost(TComment comment) {
        // Called when a new comment is posted; appends it to the adapter without reloading.
        mAdapter.addComments(comment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // Sends a screen-view hit each time the fragment is shown.
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof  CommentsActivity) {
            ((CommentsActivity) context).setCommentCommunicator(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // For request 100, only a deletion reloads the list from offset 0 with page size 50.
            if (requestCode == 100) {

                if (data.hasExtra("replyToComment")) {
                    Log.d("onActivityResult", "replyToComment");

                } else {
                    data.getStringExtra("commentText");
                }

                if (data.hasExtra("commentDeleted")) {
                    if (data.getBooleanExtra("commentDeleted", false)) {


                        commentOffset = 0;
                        commentLimit = 50;
                        mAdapter.clearData();
                        getCommentsFromServer();
                    }

                }
            } else if (requestCode == WriteCommentActivity.EDIT_OR_UPDATE_COMMENT) {
                // an edited or a deleted comment: the list is loaded again as the server now has it;
                // only the latest request's reply is shown, so a reload by onResume does not add it twice
                commentOffset = 0;
                commentLimit = 50;
                mAdapter.clearData();
                getCommentsFromServer();
            }
        }


    }


    /**
     * Used when the fragment started with only a post id. Builds the adapter from the fetched
     * post, adds the held page, attaches the adapter and marks the anchor comment. Malformed JSON
     * is caught and printed, leaving the view unchanged.
     */
    class PostsDataResponseListener extends OnGetResponse {

        private final ArrayList<TComment> comments;

        PostsDataResponseListener(ArrayList<TComment> comments) {
            this.comments = comments;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseMessage = new String(responseBody);
            try {

                if (!responseMessage.isEmpty()) {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(responseMessage);

                    post = new Gson().fromJson(jsonElement, TPostDetail.class);

                    if (post != null) {
                        mAdapter = new CommentCardAdapter(getActivity(), post, commentCardInteractor);
                        mAdapter.addComments(comments);

                        // With comments disabled and all answers loaded, a footer goes after the
                        // last answer, e.g. 30 answers with offset 2000 puts it at 30.
                        if(post.getCommentDisabled() && post.getAnswerCount() <= commentOffset)
                            mAdapter.setFooter_position(post.getAnswerCount());

                        mRecyclerView.setAdapter(mAdapter);

                        // Every comment's selected flag is reset, and only the anchor comment is
                        // set and scrolled to.
                        if (comments != null && comments.size() > 0) {
                            for (int i = 0; i < comments.size(); i++) {
                                if(comments.get(i).getUuid().equals(anchor_uuid)){
                                    mRecyclerView.smoothScrollToPosition(i);
                                    comments.get(i).setSelected(true);
                                    mAdapter.notifyDataSetChanged();
                                }else{
                                    comments.get(i).setSelected(false);
                                }
                            }
                        }


                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int error, byte[] errorResponse) {
            Log.e("getUsersFromServer: ", "" + error);
        }
    }


    class CommentsResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Drops responses to superseded requests, so a reload started during another load adds
            // nothing twice.
            if (this != pendingCommentsListener) return;

            progressBarNewsFeed.setVisibility(View.GONE);
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_comment_shimmer,parentLayout);

            try {
                String responseMessage = new String(responseBody);

                if (!responseMessage.isEmpty()) {
                    Gson gson = new Gson();
                    final ArrayList<TComment> response = gson.fromJson(responseMessage, new TypeToken<ArrayList<TComment>>() {
                    }.getType());

                    if (response != null && response.size() > 0) {

                        // A new list at offset 0 makes a reload replace the old comments instead
                        // of appending.
                        if (commentsList == null || commentOffset == 0) commentsList = new ArrayList<>();
                        commentsList.addAll(response);
                        // The offset grows by the requested limit, not by the count received, e.g.
                        // 12 comments for limit 50 still move it by 50.
                        commentOffset += commentLimit;

                        // Allows the scroll listener to ask for the next page again.
                        stopLoading = false;
                        if (mAdapter != null) {

                            mAdapter.addComments(response);

                            // The adapter is attached only once; later pages just add to it.
                            if(mRecyclerView.getAdapter() == null){
                                mRecyclerView.setAdapter(mAdapter);
                            }
                            if (anchor_uuid != null && !anchor_uuid.isEmpty()) {
                                for (int i = 0; i < response.size(); i++) {
                                    if(response.get(i).getUuid().equals(anchor_uuid)){
                                        mRecyclerView.smoothScrollToPosition(i);
                                        response.get(i).setSelected(true);
                                        mAdapter.notifyDataSetChanged();
                                    }else{
                                        response.get(i).setSelected(false);
                                    }
                                }
                            }

                        } else {
                            // Without an adapter the page is held and given to getPostFromServer,
                            // which builds the adapter first.
                            if (post_uuid != null && !post_uuid.isEmpty()) {
                                getPostFromServer(post_uuid, response);
                            }
                        }

                    } else {
                        // An empty page ends scroll loading and leaves the offset unchanged.
                        stopLoading = true;
                    }

                    // Checked after every page, so the footer appears once the loaded offset
                    // reaches the answer count.
                    if(post != null && post.getCommentDisabled() && post.getAnswerCount() <= commentOffset)
                        mAdapter.setFooter_position(post.getAnswerCount());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, byte[] errorResponse) {
            if (this != pendingCommentsListener) return;
            // A failure stops scroll loading, so the same page is not retried by scrolling.
            stopLoading = true;
            progressBarNewsFeed.setVisibility(View.GONE);
            Log.d("getCommentsFromServer: ", "" + error);
        }
    }

}
