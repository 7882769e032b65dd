/*
 * Shows a post's reach, vote and comment counts and its therapeutic-area chips from the post
 * passed in the launching intent, then fills an insights panel from a network call. onCreate binds
 * the views, reads the "post" extra and renders it through populateData, and only then requests
 * insights, because getPostInsights needs the post's uuid and returns early without it. The
 * insights reply arrives in InsightsDataResponseListener, which parses the JSON with Gson and
 * hands it to populateInsights. Chips are built later, on the first pre-draw of their container,
 * so row wrapping can use its measured width. Pull-to-refresh relaunches the activity with the
 * same intent.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Insights;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.post.TPostDetail;

import java.util.List;

public class PostInsightsActivity extends NetworkAppCompatActivity {

    /**
     * These views are bound once in initUIElement, and every later method assumes they are
     * non-null, so initUIElement must run before populateData or populateInsights.
     */
    private TextView textViewVotes, textViewViews, textViewComments, textViewTitle, textViewAudienceInsight, textViewSpecialityInsight, textViewCollcectionInsight;
    private LinearLayout layoutVotes, layoutViews, layoutComments, layoutTaList, layoutInsights;
    /**
     * Stays null when the "post" extra is absent; then no counts are shown and no insights are
     * requested.
     */
    private TPostDetail post = null;
    private SwipeRefreshLayout swipeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_post_insights);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUIElement();

        if (getIntent().getSerializableExtra("post") != null) {
            post = (TPostDetail) getIntent().getSerializableExtra("post");
            // populateData runs before the request, so the counts appear without waiting for the
            // network.
            populateData(post);
        }

        // Returns at once when no post was passed, so no request is made in that case.
        getPostInsights();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view on every resume, so returning from a voter, viewer or comment list
        // counts again.
        VallaNex.tracker().setScreenName("Post Insight Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void initUIElement() {
        textViewViews = (TextView) findViewById(R.id.textView_views);
        layoutViews = (LinearLayout) findViewById(R.id.layout_views);

        textViewVotes = (TextView) findViewById(R.id.button_votes);
        layoutVotes = (LinearLayout) findViewById(R.id.layout_votes);

        textViewComments = (TextView) findViewById(R.id.button_comments);
        layoutComments = (LinearLayout) findViewById(R.id.layout_comments);

        layoutTaList = (LinearLayout) findViewById(R.id.layout_ta_list);

        textViewTitle = (TextView) findViewById(R.id.textView_title);

        // insights
        layoutInsights = (LinearLayout) findViewById(R.id.layout_insights);
        textViewAudienceInsight = (TextView) findViewById(R.id.textView_audience_insight);
        textViewSpecialityInsight = (TextView) findViewById(R.id.textView_speciality_insight);
        textViewCollcectionInsight = (TextView) findViewById(R.id.textView_collcection_insight);

        setUpSwipeRefresh();
    }

    public void setUpSwipeRefresh() {
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeView.setColorSchemeResources(R.color.blue,
                R.color.primary_green,
                R.color.primary_green);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does not update views in place; it relaunches the screen through
                // restart.
                restart();
            }
        });
    }

    public void restart() {
        Intent intent = getIntent();
        // The same intent is reused, so the new instance re-reads the same "post" extra: the
        // counts come from that extra again and only the insights are fetched anew.
        finish();
        startActivity(intent);
        // Zero for both animations hides the close-and-reopen, so it looks like an in-place
        // reload.
        overridePendingTransition(0, 0);
    }

    public void getPostInsights() {
        if (post == null) return;
        String url = "https://www.medforum.example/api/v2/posts/:uuid/insights";
        // The ":uuid" placeholder is replaced by the post's uuid, so a uuid "abc" gives a path
        // ending in /posts/abc/insights.
        url = url.replace(":uuid", post.getUuid());
        Networking networkObj = VallaNex.getNetworkObj();
        // Without the shared Networking object no request is sent; otherwise the reply is
        // delivered to an InsightsDataResponseListener.
        if (networkObj != null) networkObj.getData(url, null, new InsightsDataResponseListener());
    }

    /**
     * Fills the title, the three count labels and the chips from the post and wires each counter
     * to open its list; a null post leaves the views untouched.
     */
    public void populateData(TPostDetail post) {


        if (post != null) {

            if (getSupportActionBar() != null) {
                // The title is blanked and the post title is shown as the subtitle instead.
                getSupportActionBar().setTitle("");
                getSupportActionBar().setSubtitle(post.getTitle());
            }
            textViewTitle.setText(post.getTitle());

            // Counts of 1000 and above go through Utility.coolFormat and get a "+" suffix, while
            // smaller counts are printed as they are, so a reach of 999 reads "999 " followed by
            // the reach string. Votes and comments below use the same threshold.
            if (post.getReachCount() >= 1000) {
                textViewViews.setText(Utility.coolFormat(post.getReachCount(), 0) + "+ " + textViewViews.getContext().getString(R.string.reach));
            } else {
                textViewViews.setText(post.getReachCount() + " " + textViewViews.getContext().getString(R.string.reach));
            }
            if (post.getVoteCount() >= 1000) {
                textViewVotes.setText(Utility.coolFormat(post.getVoteCount(), 0) + "+ " + textViewViews.getContext().getString(R.string.votes));
            } else {
                textViewVotes.setText(post.getVoteCount() + " " + textViewViews.getContext().getString(R.string.votes));
            }
            if (post.getAnswerCount() >= 1000) {
                textViewComments.setText(Utility.coolFormat(post.getAnswerCount(), 0) + "+ " + textViewViews.getContext().getString(R.string.comments));
            } else {
                textViewComments.setText(post.getAnswerCount() + " " + textViewViews.getContext().getString(R.string.comments));
            }

            // The chips are built in a pre-draw callback because layoutChipsInRows wraps rows against
            // layoutTaList.getWidth(), which is still 0 before the first layout pass. The listener
            // removes itself so the chips are built only once. The removeAllViews call stops a
            // second set of rows from being stacked under the first.
            layoutTaList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    layoutTaList.removeAllViews();
                    populateTA(post);
                    layoutTaList.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning true lets the current draw pass go ahead with the new chips.
                    return true;
                }
            });

            layoutVotes.setOnClickListener(v -> {
                // With no votes a toast is shown instead of opening an empty list; views and
                // comments follow the same pattern.
                if (post.getVoteCount() > 0) {

                    Intent userListActivity = new Intent(v.getContext(), UserListActivity.class);
                    String voterUrl = "https://www.medforum.example/api/v2/posts/:uuid/voters";
                    voterUrl = voterUrl.replace(":uuid", post.getUuid());
                    userListActivity.putExtra("url", voterUrl);
                    // The list screen gets its endpoint and a title made of the count plus a
                    // resource string, for example "12 " followed by the voters title.
                    userListActivity.putExtra("title", post.getVoteCount() + " " + v.getContext().getString(R.string.voters_list_title));
                    v.getContext().startActivity(userListActivity);

                } else {

                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_voters), Toast.LENGTH_LONG).show();

                }
            });

            layoutViews.setOnClickListener(v -> {
                if (post.getReachCount() > 0) {
                    Intent userListActivity = new Intent(v.getContext(), UserListActivity.class);
                    String viewerUrl = "https://www.medforum.example/api/v2/posts/:uuid/viewers";
                    viewerUrl = viewerUrl.replace(":uuid", post.getUuid());
                    userListActivity.putExtra("url", viewerUrl);
                    userListActivity.putExtra("title", post.getReachCount() + " " + v.getContext().getString(R.string.viewers_list_title));
                    // Only the viewers list is given a maxLimit of 100; how it is applied is up to
                    // UserListActivity.
                    userListActivity.putExtra("maxLimit", 100);
                    v.getContext().startActivity(userListActivity);

                } else {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_viewers), Toast.LENGTH_LONG).show();

                }
            });
            layoutComments.setOnClickListener(v -> {
                if (post.getAnswerCount() > 0) {

                    Intent commentsListIntent = new Intent(v.getContext(), CommentsActivity.class);
                    // CommentsActivity receives the uuid, the whole serialized post, a
                    // "comments_list" type and the post's comment-disabled flag under the
                    // "comments" key.
                    commentsListIntent.putExtra("postID", post.getUuid());
                    commentsListIntent.putExtra("post", post);
                    commentsListIntent.putExtra("type", "comments_list");
                    commentsListIntent.putExtra("comments", post.getCommentDisabled());
                    v.getContext().startActivity(commentsListIntent);
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_comments), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds the chips from the post's therapeutic names. layoutChipsInRows needs the container to have
     * its real width, so this runs only after layout.
     */
    private void populateTA(TPostDetail postDetail) {
        // Joins the therapeutic names into one comma-separated string, so names A and B give
        // "A,B"; populateSelectedTA splits it back into one chip per name.
        String ta = "";
        List<TBase> therapeuticList = postDetail.getTherapeutics();
        if (therapeuticList != null) {
            for (TBase obj : postDetail.getTherapeutics()) {
                ta += ta.isEmpty() ? obj.getName() : "," + obj.getName();
            }
        }

        // A null or empty therapeutics list leaves ta empty, so no chips and no rows are added.
        if (!ta.isEmpty()) {
            populateSelectedTA(ta);
        }
    }

    /**
     * Creates one styled TextView per comma-separated name and passes them all to
     * layoutChipsInRows; any exception is caught, printed and reported with a toast rather than
     * ending the screen.
     */
    private void populateSelectedTA(String taNames) {
        try {
            if (taNames != null && !taNames.isEmpty()) {
                String[] taArr = taNames.split(",");
                if (taArr.length > 0) {

                    TextView[] tvArray = new TextView[taArr.length];
                    for (int i = 0; i < tvArray.length; i++) {

                        tvArray[i] = new TextView(layoutTaList.getContext());
                        // Text size 10 is in scaled pixels, the TextView default unit, while the
                        // padding values below are raw pixels.
                        tvArray[i].setTextSize(10);
                        tvArray[i].setText(taArr[i]);
                        tvArray[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
                        tvArray[i].setTypeface(null, Typeface.BOLD);
                        tvArray[i].setBackgroundResource(R.drawable.ta_background);
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int pxLeft = 10;
                        int pxTop = 5;
                        int pxRight = 10;
                        int pxBottom = 5;
                        tvArray[i].setPadding(pxLeft, pxTop, pxRight, pxBottom);

                    }
                    // The chips have no parent yet; layoutChipsInRows wraps them and adds them to
                    // the container.
                    layoutChipsInRows(layoutTaList, tvArray, layoutTaList.getContext());
                }
            }
        } catch (Exception e) {
            Toast.makeText(layoutTaList.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Each chip is wrapped in its own horizontal LinearLayout and appended to the current row
     * until the running width reaches the container width; then that row is attached to layout and
     * a new one is started.
     */
    private void layoutChipsInRows(LinearLayout layout, View[] tvArray, Context c) {
        // Lays the views out in horizontal rows, starting a new row once the
        // accumulated width reaches the width of the container

        int layoutWidth = layout.getWidth();

        // The first row is attached to layout only when it fills up, or after the loop.
        LinearLayout llHorizontal = new LinearLayout(c);
        llHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llHorizontal.setGravity(Gravity.LEFT);
        llHorizontal.setOrientation(LinearLayout.HORIZONTAL);

        int totalViewWidth = 0;


        for (View tv : tvArray) {

            LinearLayout linearLayout = new LinearLayout(c);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            // A measure spec of 0 is UNSPECIFIED, so each chip reports its natural width whatever
            // the container size.
            tv.measure(0, 0);
            // The chip's width is fixed to that measured width, with a 10 px right margin as the
            // gap to the next chip.
            LinearLayout.LayoutParams llTv = new LinearLayout.LayoutParams(tv.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            llTv.setMargins(0, 0, 10, 0);
            linearLayout.addView(tv, llTv);

            linearLayout.measure(0, 0);
            // Only the chip's own width is added to the running total; its 10 px margin is not
            // counted here.
            totalViewWidth += tv.getMeasuredWidth();

            // Trace with a container 300 px wide and chips of 120, 120 and 100 px: the totals 120
            // and 240 stay below 300, so the first two share a row; the third brings the total to
            // 340, so the row is attached and the third chip starts the next row.
            if (totalViewWidth >= layoutWidth) {

                // The row is attached holding only the chips added before this one; the chip that
                // crossed the width goes into the new row.
                layout.addView(llHorizontal);

                llHorizontal = new LinearLayout(c);
                llHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                llHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                llHorizontal.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams linearLayout_inner = new LinearLayout.LayoutParams(linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());

                LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) llHorizontal.getLayoutParams();
                // Rows after the first get a 10 px top margin to separate them vertically.
                mlp.setMargins(0, 10, 0, 0);
                llHorizontal.addView(linearLayout, linearLayout_inner);
                // The running width restarts at the wrapper's measured width, which includes the
                // chip's right margin, e.g. 110 for a 100 px chip.
                totalViewWidth = linearLayout.getMeasuredWidth();
            } else {
                llHorizontal.addView(linearLayout);
            }

        }

        // The last, partly filled row is attached after the loop.
        layout.addView(llHorizontal);

        layout.invalidate();
    }

    /**
     * Shows the insights panel and fills its three lines from format resources: the city for
     * audience, the therapeutic for speciality, and following then followers, in that order, for
     * connections.
     */
    public void populateInsights(Insights insight) {
        layoutInsights.setVisibility(View.VISIBLE);
        String audienceText = String.format(getString(R.string.text_audience), insight.getCity());
        String specialityText = String.format(getString(R.string.text_speciality), insight.getTherapeutic());
        String connectionsText = String.format(getString(R.string.text_connections), insight.getFollowing(), insight.getFollowers());

        textViewAudienceInsight.setText(audienceText);
        textViewSpecialityInsight.setText(specialityText);
        textViewCollcectionInsight.setText(connectionsText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Sends a navigation event labelled with the user name and the post title before going
            // back.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Insite Back Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                    .build());
            // Up is handled like the back button, so this screen finishes instead of navigating to
            // a parent activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the reply to the insights GET; both callbacks run against the views of the enclosing
     * activity.
     */
    class InsightsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // The body is decoded with the platform default charset; an empty body skips parsing
            // and leaves the panel as it was.
            String responseStr = new String(response);
            if (!responseStr.isEmpty()) {
                // Gson maps the JSON onto the fields of Insights and ignores any JSON field that
                // has no match.
                Insights insight = new Gson().fromJson(responseStr, Insights.class);
                populateInsights(insight);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
        }
    }

}
