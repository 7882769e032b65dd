package com.vallanex.nativeui;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfocenterCreatePostActivity;
import com.vallanex.newinfocenter.PopularPostHolder;
import com.vallanex.newpost.ReviewActivity;
import com.vallanex.polling.PollActivity;
import com.vallanex.polling.PollFetcherCommunicator;
import com.vallanex.polling.PollFragment;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;
import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.user.TUser;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener,
        PollFetcherCommunicator, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate, CommentCardHolder.CommentCardInteractor {

    /**
     * Left without an initializer, so it holds 0. onActivityResult matches edit results against 0,
     * which stays distinct from the comment (1), poll (2) and image (103) codes.
     */
    private static int REQUEST_EDIT_POST;
    private static int REQUEST_WRITE_COMMENT = 1;
    private static int REQUEST_LOAD_POLL = 2;
    Button button;
    private LayoutInflater inflater;
    private TPostDetail post = null;
    private LinearLayout layoutPoll, layoutComments;
    private LinearLayout layoutCommentContainer, layoutViewersThumbnails;
    private TextView textViewCommentsLabel, textviewCommentFilter;
    private AppCompatButton viewMoreButton;
    private LinearLayout layoutRecommendation;
    private CardView cardRecommendation;

    // Lays the views out in rows, starting a new row once the available width is used up.
    private void populateText(LinearLayout layoutElements, final View[] textViews, final Context cntx) {
        layoutElements.removeAllViewsInLayout();
        layoutElements.invalidate();
        int layoutElementsWidth = layoutElements.getWidth();
        int totalTextViewWidth = 0;

        LinearLayout llHorizontal = new LinearLayout(cntx);
        llHorizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llHorizontal.setGravity(Gravity.START);
        llHorizontal.setOrientation(LinearLayout.HORIZONTAL);

        for (View textView : textViews) {
            LinearLayout.LayoutParams layoutParams;
            LinearLayout llHorizontalChild = new LinearLayout(cntx);
            llHorizontalChild.setOrientation(LinearLayout.HORIZONTAL);
            llHorizontalChild.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            llHorizontalChild.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A measure spec of 0 is UNSPECIFIED, so each view reports its natural width. That
            // width then fixes the wrapper's width.
            textView.measure(0, 0);

            layoutParams = new LinearLayout.LayoutParams(textView.getMeasuredWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            layoutParams.setMargins(0, 0, 10, 0);
            llHorizontalChild.addView(textView, layoutParams);
            llHorizontalChild.measure(0, 0);

            // The running total includes the 10px right margin of every child. Example: with a
            // 300px container and children 120, 120 and 120, the total reaches 360 on the third
            // child, so only the first two stay on row one.
            totalTextViewWidth += llHorizontalChild.getMeasuredWidth();

            // On overflow, the current row is flushed and the overflowing child opens the next
            // row. The total then restarts at that child's width, 120 in the example above.
            if (totalTextViewWidth >= layoutElementsWidth) {
                layoutElements.addView(llHorizontal);

                llHorizontal = new LinearLayout(cntx);
                llHorizontal.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                llHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                llHorizontal.setGravity(Gravity.START);
                layoutParams = new LinearLayout.LayoutParams(llHorizontalChild.getMeasuredWidth(), llHorizontalChild.getMeasuredHeight());
                ((LinearLayout.LayoutParams) llHorizontal.getLayoutParams()).setMargins(0, 10, 0, 0);
                llHorizontal.addView(llHorizontalChild, layoutParams);
                totalTextViewWidth = llHorizontalChild.getMeasuredWidth();
            } else {
                llHorizontal.addView(llHorizontalChild);
            }
        }
        // The last row is never flushed inside the loop, so it is added here. It is added even
        // when textViews is empty, which leaves one empty row.
        layoutElements.addView(llHorizontal);
        layoutElements.invalidate();
    }


    /**
     * Shows a single poll inline. For several polls, it shows the first inline and sets the button
     * to open the full list. The CTA layout appears only when the post has no poll data at all.
     */
    public void populatePoll() {

        // This early return also guarantees that getPollDetail() and getPolls() are non-null in
        // every branch below.
        if (null == post.getPollDetail() || null == post.getPollDetail().getPolls()) {
            layoutCta.setVisibility(View.VISIBLE);
            layoutPoll.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            return;
        }
        else{
            layoutCta.setVisibility(View.GONE);
        }

        if (post.getTypeName().equalsIgnoreCase(ApplicationConstants.PostType.poll.toString())) {


            // An empty poll list matches neither size branch, so the poll area's visibility is
            // left unchanged.
            if (null != post.getPollDetail().getPolls() && post.getPollDetail().getPolls().size() == 1) {
                layoutPoll.removeAllViews();
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                final Fragment pollFragment = new PollFragment();
                final Bundle args = new Bundle();
                args.putSerializable("poll", post.getPollDetail().getPolls().get(0));
                pollFragment.setArguments(args);
                // Fragments are added with add(), not replace(), under the same tag each time.
                // layoutPoll.removeAllViews() runs first to clear the container's old views.
                fragmentTransaction.add(R.id.layout_poll_container, pollFragment, "myFragmentTag");
                fragmentTransaction.commit();
                layoutPoll.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            } else if (null != post.getPollDetail().getPolls() && post.getPollDetail().getPolls().size() > 1) {
                layoutPoll.removeAllViews();

                try {
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    fm.add(R.id.layout_poll_container, PollFragment.newInstance(0, post.getPollDetail().getPollDisabled(), ""), "myFragmentTag");
                    fm.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                button.setOnClickListener(v -> {
                    Intent intent = new Intent(v.getContext(), PollActivity.class);
                    // The list is cast to Serializable because putExtra needs that type. The
                    // concrete list from getPolls() must therefore be serializable.
                    intent.putExtra("pollList", (Serializable) post.getPollDetail().getPolls());
                    intent.putExtra("uuid", post.getUuid());
                    intent.putExtra("title", post.getTitle());
                    startActivityForResult(intent, REQUEST_LOAD_POLL);
                });
                layoutPoll.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != post.getPollDetail() && null != post.getPollDetail().getPolls()) {
                if (post.getPollDetail().getPolls().size() == 1) {

                    layoutPoll.removeAllViews();

                    final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Unlike the poll-type branch above, this one builds the fragment with
                    // newInstance and then overrides its arguments with the single poll.
                    final Fragment pollFragment = PollFragment.newInstance(0, post.getPollDetail().getPollDisabled(), "");
                    final Bundle args = new Bundle();
                    args.putSerializable("poll", post.getPollDetail().getPolls().get(0));
                    pollFragment.setArguments(args);
                    fragmentTransaction.add(R.id.layout_poll_container, pollFragment, "myFragmentTag");
                    fragmentTransaction.commit();
                    layoutPoll.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                } else if (post.getPollDetail().getPolls().size() > 1) {
                    layoutPoll.removeAllViews();

                    try {
                        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                        fm.add(R.id.layout_poll_container, PollFragment.newInstance(0, post.getPollDetail().getPollDisabled(), ""), "myFragmentTag");
                        fm.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    button.setOnClickListener(v -> {
                        Intent intent = new Intent(v.getContext(), PollActivity.class);
                        intent.putExtra("pollList", (Serializable) post.getPollDetail().getPolls());
                        intent.putExtra("uuid", post.getUuid());
                        intent.putExtra("title", post.getTitle());
                        startActivityForResult(intent, REQUEST_LOAD_POLL);
                    });
                    layoutPoll.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                }
            } else {
                layoutPoll.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always fetches the first 10 comments. populateComments relies on this page size when it
     * counts the remaining comments. Passing latest adds the latest=true flag to the query.
     */
    public void getCommentsFromServer(boolean latest) {
        try {
            String url = "https://www.medboard.example/api/v2/posts/:uuid/comments";
            // The post must already be loaded. post.getUuid() is substituted into the path
            // placeholder.
            url = url.replace(":uuid", post.getUuid());
            url += "?offset=0&limit=10&mentions=true";
            if (latest) {
                url += "&latest=true";
            }

            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                final OnGetResponse responseHandler = new CommentsDataResponseListener();
                // When no network object is available, nothing is requested and no callback runs.
                networkObj.getData(url, null, responseHandler);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all comment cards. A failure in one comment is logged and skipped, so the rest
     * still render. Null entries are skipped.
     */
    public void populateComments(final ArrayList<TComment> comments) {
        layoutComments.removeAllViews();
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < comments.size(); i++) {
            try {
                final TComment comment = comments.get(i);
                if (comment != null) {
                    addCommentInView(comment, false);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        layoutCommentContainer.setVisibility(View.VISIBLE);
        textviewCommentFilter.setVisibility(View.VISIBLE);
        // The first page holds 10, so the button offers the rest. Example: 13 answers gives 3 and
        // uses the plural string. 11 answers gives 1 and uses the singular string.
        if (post.getAnswerCount() > 10) {
            String str;
            if (post.getAnswerCount() - 10 == 1) {
                str = String.format(getString(R.string.view_more_comment), post.getAnswerCount() - 10);
            } else {
                str = String.format(getString(R.string.view_more_comments), post.getAnswerCount() - 10);
            }

            viewMoreButton.setText(str);
            viewMoreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any added comment hides the "comments" label. addToBeginning puts the new card at the top
     * instead of the bottom.
     */
    private void addCommentInView(final TComment comment, final boolean addToBeginning) {
        if (inflater == null) {
            inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        if (textViewCommentsLabel.getVisibility() == View.VISIBLE) {
            textViewCommentsLabel.setVisibility(View.GONE);
        }
        View convertView = inflater.inflate(R.layout.card_comment, null);
        new CommentCardHolder(convertView, this).populateData(comment, post);
        if (addToBeginning) {
            layoutComments.addView(convertView, 0);
        } else {
            layoutComments.addView(convertView);
        }
    }

    /**
     * Asks for at most 100 voters. The thumbnail strip uses only the first few of them.
     */
    public void getVotesFromServer() {
        try {
            String url = "https://www.medboard.example/api/v2/posts/:uuid/voters";
            url = url.replace(":uuid", post.getUuid());
            url += "?offset=0&limit=100";

            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                final OnGetResponse responseHandler = new VotersResponseListener();
                networkObj.getData(url, null, responseHandler);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    class VotersResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte responseBody[]) {
            try {
                final String result = new String(responseBody);
                // An empty body is logged with its status code. A body that is not a JSON array
                // ends in the JSONException handler.
                if (!result.isEmpty()) {
                    final JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        showViewersThumbnails(jsonArray);
                    }

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(final int statusCode, final byte[] errorResponse) {
            Log.e("getVotesFromServer: ", statusCode + "");
        }
    }

    /**
     * Shows up to 5 voter avatars, skips the post's author, and then adds a count bubble for
     * everyone not shown. Any earlier thumbnails are cleared first.
     */
    private void showViewersThumbnails(final JSONArray voterDetails) {
        layoutViewersThumbnails.removeAllViews();
        final int THUMBNAIL_SIDE_LENGTH = (int) layoutViewersThumbnails.getResources().getDimension(R.dimen.dp40);
        final int paddingBetweenImages = Utility.dpToPixel(8);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(THUMBNAIL_SIDE_LENGTH, THUMBNAIL_SIDE_LENGTH);
        LinearLayout.LayoutParams additionalUserLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, THUMBNAIL_SIDE_LENGTH);
        additionalUserLayoutParams.setMargins(0, 0, 10, 0);
        int numberOfViewers = 0;
        // The loop runs over the post's vote count, not over voterDetails.length(). An index past
        // the array's end throws JSONException, which is logged before the loop moves to the next
        // index.
        for (int i = 0; i < post.getVoteCount(); i++) {
            try {
                final TUser voter = new Gson().fromJson(voterDetails.getJSONObject(i).toString(), TUser.class);
                if (null != voter && false == post.getUser().getUuid().equals(voter.getUuid())) {
                    // The cap is checked before adding, so at most 5 avatars appear. The author is
                    // never counted toward it.
                    if (numberOfViewers >= 5) {
                        break;
                    }
                    if (null != VallaNex.getPicasso()) {
                        final CircleImageView imageViewer = new CircleImageView(layoutViewersThumbnails.getContext());
                        imageViewer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layoutParams.setMargins(0, 0, 20, 0);
                        // Each avatar is inserted at index 0, so the strip shows voters in reverse
                        // order of the response.
                        layoutViewersThumbnails.addView(imageViewer, 0, layoutParams);
                        imageViewer.setOnClickListener(v -> {
                            final Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                            intent.putExtra("uuid", voter.getUuid());
                            v.getContext().startActivity(intent);
                            Tracker tracker = VallaNex.tracker();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Post Detail Viewers Widget User Image Clicked")
                                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                    .build());
                        });

                        // The default avatar is set first, so voters without a thumbnail URL still
                        // show an image.
                        imageViewer.setImageResource(R.drawable.avatar_100x100);
                        if (voter.getThumbnailUrl() != null && voter.getThumbnailUrl().isEmpty() == false) {
                            try {
                                // If both overlay flags are set, the second overlay replaces the
                                // first. Any failure while setting an overlay is swallowed so the
                                // photo still loads.
                                if (VallaNex.get7ycFlag()) {
                                    imageViewer.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                                }
                                if (VallaNex.indian_flag_overlay) {
                                    imageViewer.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                                }
                            } catch (Exception e) {

                            }

                            VallaNex.getPicasso().load(voter.getThumbnailUrl())
                                    .placeholder(R.drawable.avatar_100x100).into(imageViewer);
                        }
                    }
                    // The counter advances even when Picasso is unavailable and no avatar was
                    // added. Those voters still count as shown in the bubble below.
                    numberOfViewers++;
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        if (post.getVoteCount() >= numberOfViewers) {
            if (post.getVoteCount() > numberOfViewers) {
                final TextView textViewOtherVoters = new TextView(getApplicationContext());
                textViewOtherVoters.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp10));
                textViewOtherVoters.setGravity(Gravity.CENTER);
                textViewOtherVoters.setTextColor(getResources().getColor(R.color.black));
                // The "+" prefix appears only when some avatars were drawn. Example: 12 votes with
                // 5 shown gives "+7". 3 votes with none shown gives "3".
                String additionUserCountText = numberOfViewers > 0 ? "+" : "";
                additionUserCountText = additionUserCountText +
                        Utility.coolFormat(post.getVoteCount() - numberOfViewers, 0);


                textViewOtherVoters.setBackgroundResource(R.drawable.solid_circle_drawable);
                textViewOtherVoters.setText(Html.fromHtml(additionUserCountText));
                textViewOtherVoters.setPadding(paddingBetweenImages, 0, paddingBetweenImages, 0);
                textViewOtherVoters.measure(0, 0);
                // A count text wider than the square thumbnail switches to wrap-content width, so
                // text such as "+1.2k" is not clipped.
                if (textViewOtherVoters.getMeasuredWidth() > layoutParams.width) {
                    layoutViewersThumbnails.addView(textViewOtherVoters, additionalUserLayoutParams);
                } else {
                    layoutViewersThumbnails.addView(textViewOtherVoters, layoutParams);
                }
            }
            // Tapping the strip opens the full voter list, capped at 100. With zero votes it shows
            // a toast instead.
            layoutViewersThumbnails.setOnClickListener(v -> {
                if (post.getVoteCount() > 0) {
                    final Intent intent = new Intent(v.getContext(), UserListActivity.class);
                    intent.putExtra("url", "https://www.medboard.example/api/v2/posts/:uuid/voters".replace(":uuid", post.getUuid()));
                    intent.putExtra("title", post.getVoteCount() + " " + v.getContext().getString(R.string.voters_list_title));
                    intent.putExtra("maxLimit", 100);
                    v.getContext().startActivity(intent);
                    Tracker tracker = VallaNex.tracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Viewers Widget User Count Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_viewers), Toast.LENGTH_LONG).show();
                }
            });
        }
        layoutViewersThumbnails.setVisibility(View.VISIBLE);
    }

    public void getRecommendedPostsFromServer() {
        try {
            RequestParams params = new RequestParams();
            String url;
            // Posts that belong to an infocenter with a non-empty URL uuid get up to 5 related
            // posts. All other posts get up to 3 popular posts.
            if (null != post.getInfocenter() && null != post.getInfocenter().getUrlUuid() && !post.getInfocenter().getUrlUuid().isEmpty()) {
                url = "https://www.medboard.example/api/v2/recommendations?response=posts&type=related&offset=0&limit=5&source=posts&uuid=" + post.getUuid();
            } else {
                url = "https://www.medboard.example/api/v2/new-recommendations?limit=3&offset=0&response=posts&type=PopularPost&uuid=" + post.getUuid();
            }

            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                final OnGetResponse responseHandler = new RecomndedPostsDataListener();
                networkObj.getData(url, params, responseHandler);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    class RecomndedPostsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte responseBody[]) {
            JSONArray postsJsonArray = null;

            try {
                final String result = new String(responseBody);
                if (!result.isEmpty()) {
                    postsJsonArray = new JSONArray(result);
                    populateRecommendedPosts(postsJsonArray);

                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(final int statusCode, final byte[] errorResponse) {
        }
    }

    private void populateRecommendedPosts(final JSONArray postList) {
        // Returns early on a null or empty list, so the recommendation card stays hidden.
        if (null == postList || postList.length() <= 0) {
            return;
        }
        cardRecommendation.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams fullWidthLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutRecommendation.removeAllViews();
        for (int i = 0; i < postList.length(); i++) {
            try {
                // Each element is parsed on its own. A bad element is logged and skipped without
                // stopping the rest.
                TPostDetail postDetail = new Gson().fromJson(postList.getString(i), new TypeToken<TPostDetail>() {
                }.getType());
                final View recommendedPostRow = LayoutInflater.from(this).inflate(R.layout.card_popular_post, null);
                new PopularPostHolder(recommendedPostRow).populateData(postDetail);
                layoutRecommendation.addView(recommendedPostRow, fullWidthLayoutParams);

                // Divider between rows, none after the last one
                if (i != postList.length() - 1) {
                    final View v1 = new View(this);
                    // The divider is half a dp, truncated to whole pixels. At density 3.0 this
                    // gives 1px, and at density 1.0 it gives 0px, so no line shows.
                    final int pixel_width = (int) (getResources().getDisplayMetrics().density * 0.5);
                    v1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixel_width));
                    v1.setBackgroundColor(getResources().getColor(R.color.off_white));
                    layoutRecommendation.addView(v1);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Up and down votes go to the same voters endpoint as a JSON body. Only the voteType and hint
     * values differ.
     */
    private void votePost(final boolean upVote) {
        try {
            JSONObject params = new JSONObject();
            // The vote type is sent as a string, not a number.
            params.put("voteType", upVote ? "1" : "8");
            params.put("hint", upVote ? "up-vote" : "down-vote");
            params.put("source", "Android");
            String url = "https://www.medboard.example/api/v2/posts/:uuid/voters";
            url = url.replace(":uuid", post.getUuid());
            final Networking networkObj = VallaNex.getNetworkObj();
            if (null != networkObj) {
                final OnGetResponse responseHandler = new VotePostResponseListener();
                networkObj.postDataJson(this, url, new StringEntity(params.toString()), "application/json", responseHandler);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with an infocenter open the infocenter editor. All others open the review screen. Both
     * report back under REQUEST_EDIT_POST.
     */
    public void launchEditPostActivity(final String postId) {
        if (post.getInfocenter() != null) {
            final Intent intent = new Intent(getApplicationContext(), InfocenterCreatePostActivity.class);
            intent.putExtra("post_id", postId);
            startActivityForResult(intent, REQUEST_EDIT_POST);
        } else {

            final Intent intent = new Intent(getApplicationContext(), ReviewActivity.class);
            intent.putExtra("post_id", postId);
            startActivityForResult(intent, REQUEST_EDIT_POST);
        }
    }

    LinearLayout layoutCta;

    /**
     * The URL is stored before the request, because the permission result arrives later through a
     * separate callback and needs it then.
     */
    public void requestWritePermission(String ctaURL) {
        downloadCTAURL = ctaURL;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CODE);
    }

    private int WRITE_PERMISSION_CODE = 3;
    String downloadCTAURL = "";
    private int RESULT_LOAD_IMAGE = 103;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code. This means data is
        // non-null only in the handled paths.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_POST) {
                // After an edit, the whole post is refetched, not patched locally.
                getPostFromServer();
            } else if (requestCode == REQUEST_WRITE_COMMENT) {
                // The new comment is appended to the cached post before restart() so that the
                // rebuilt screen shows it.
                final TComment comment = (TComment) data.getSerializableExtra("comment");
                // The answer count is raised only from zero, which lets the comment section treat
                // the post as having answers.
                if (post.getAnswerCount() == 0)
                    post.setAnswerCount(post.getAnswerCount() + 1);
                if (null != comment) {
                    if (null == post.getFeaturedComments()) {
                        post.setFeaturedComments(new ArrayList<>());
                    }
                    post.getFeaturedComments().add(comment);
                }
                PostDetailActivity.this.restart();
            } else if (requestCode == RESULT_LOAD_IMAGE) {
                processReceivedImageFromIntent(data);
            }
        }
    }
}
