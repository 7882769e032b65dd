/*
 * Shows a webinar post's viewer strip in a RecyclerView row: a line of up to six viewer avatars
 * and a text line for live or reach status. populateData picks what to show from the webinar
 * status. For a live webinar it starts a repeating timer that asks the server for viewers on the
 * UI thread. ViewersDataResponseListener hands any non-empty result to showViewersThumbnails,
 * which rebuilds the strip. The timer is stored on the hosting WebinarActivity, not on the holder,
 * so one runs per activity until stopTimer or destroyView cancels it.
 */
package com.vallanex.webinar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.UserListActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import static com.vallanex.webinar.WebinarActivity.STATUS_LIVE;
import static com.vallanex.webinar.WebinarActivity.STATUS_POST_LIVE;
import static com.vallanex.webinar.WebinarActivity.STATUS_PRE_LIVE;

class ViewersHolder extends RecyclerView.ViewHolder {

    /**
     * Poll period in milliseconds, used as the timer's repeat interval after a first run with
     * delay 0.
     */
    private static int VIEWERS_TIMER = 30000; // 30 seconds

    private LinearLayout layoutViewersThumbnails;
    private TextView textViewLiveViewers;
    private LinearLayout layoutCard;
    /**
     * Last post passed to populateData. The timer callback and both click listeners read its
     * status, uuid, reach count and title, so populateData must run before any of them.
     */
    private TPostDetail post = null;

    private Context context;

    /**
     * Caches the context and two views. The context is later cast to Activity and WebinarActivity
     * to post work to the UI thread and to reach the shared timer.
     */
    ViewersHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        layoutViewersThumbnails = (LinearLayout) itemView.findViewById(R.id.layout_viewers);
        textViewLiveViewers = (TextView) itemView.findViewById(R.id.textView_viewers);
    }

    /**
     * Branches on the webinar status string. A literal "published" hides only the text. Live
     * clears the text and starts polling. Post-live shows the reach line when the count is
     * positive. Pre-live hides both views. Any other value hides only the avatar strip. Only the
     * live case makes a request.
     */
    public void populateData(TPostDetail post) {

        this.post = post;
        if(post.getWebinar().getStatus().equals("published")) {
            this.textViewLiveViewers.setVisibility(View.GONE);
        }
        else if(post.getWebinar().getStatus().equals(STATUS_LIVE)) {
            this.textViewLiveViewers.setText("");
            startViewersThread();
        }
        else if(post.getWebinar().getStatus().equals(STATUS_POST_LIVE)){
            if(post.getReachCount() > 0) {
                // Example: a reach count of 42 gives the reach string followed by " (42)", with a
                // people icon at the start.
                textViewLiveViewers.setText(textViewLiveViewers.getContext().getString(R.string.reach) + " (" + post.getReachCount() + ")");
                textViewLiveViewers.setCompoundDrawablePadding(10);
                textViewLiveViewers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_people_black_18dp, 0, 0, 0);
                textViewLiveViewers.setVisibility(View.VISIBLE);
            }
            else{
                textViewLiveViewers.setVisibility(View.GONE);
            }
        }
        else if(post.getWebinar().getStatus().equals(STATUS_PRE_LIVE)){
            this.post = post;
            this.layoutViewersThumbnails.setVisibility(View.GONE);
            this.textViewLiveViewers.setVisibility(View.GONE);
        }
        else {
            this.layoutViewersThumbnails.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the polling timer only when the host is a WebinarActivity with no timer yet, so
     * rebinding the row does not stack timers. The cast requires the row to be inflated with an
     * Activity context.
     */
    private void startViewersThread() {
        android.app.Activity owner = (android.app.Activity) this.context;
        if (owner instanceof WebinarActivity) {
            WebinarActivity activity = (WebinarActivity) owner;
            if(activity.viewersTimer == null) {
                activity.viewersTimer = new Timer();
                activity.viewersTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            ((android.app.Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getViewersFromServer();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //0 for immediate schedule
                }, 0, VIEWERS_TIMER);
            }
        }
    }

    /**
     * Requests the first six viewers of the current post; the reply arrives later in
     * ViewersDataResponseListener. When the network object is null, nothing is sent and the row
     * keeps its state.
     */
    void getViewersFromServer() {
        try {
            String api = "https://www.webapp.example/api/v2/posts/:uuid/viewers".replace(":uuid", post.getUuid()) + "?offset=0&limit=6";
            Networking networks = VallaNex.getNetworkObj();
            if (networks != null) {
                networks.getData(api, null, new ViewersDataResponseListener());
            }

            // Once the post is post-live, this is the last request: the timer is cancelled after
            // it is sent, so the reach display gets one final refresh.
            if(post.getWebinar().getStatus().equals(STATUS_POST_LIVE)){
                stopTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the avatar strip from scratch: removeAllViews runs first, so each poll replaces the
     * strip rather than appending to it. Entries that fail to parse are skipped with a stack
     * trace. The loop stops after six indices even if the array is longer.
     */
    private void showViewersThumbnails(JSONArray viewers) {

        int size = (int) layoutViewersThumbnails.getResources().getDimension(R.dimen.dp30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(0, 0, 10, 0);

        layoutViewersThumbnails.removeAllViews();
        int count = 0;
        for(int i = 0; i < viewers.length() && i < 6; i++) {
            try {
                // For a JSON object element, getString returns its text form, which Gson then maps
                // onto TUser.
                TUser user = new Gson().fromJson(viewers.getString(i), TUser.class);
                if(user != null) {
                    CircleImageView imageView = new CircleImageView(layoutViewersThumbnails.getContext());
                    layoutViewersThumbnails.addView(imageView, layoutParams);

                    // The default avatar is set first, so a user without a usable thumbnail still
                    // shows a circle.
                    imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.avatar_100x100));
                    if(VallaNex.getPicasso() != null && user.getThumbnailUrl() != null) {
                        // count tallies only avatars that got a profile click and a thumbnail URL,
                        // so it can be lower than the number of circles shown.
                        count += 1;
                        imageView.setOnClickListener(v -> {
                            Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                            intent.putExtra("uuid", user.getUuid());
                            v.getContext().startActivity(intent);

                            // Track this event...
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Webinar Detail User Image Viewers Widget Clicked")
                                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                    .build());
                        });

                        // An empty URL keeps the default avatar, but the circle stays clickable
                        // and counted.
                        if (!user.getThumbnailUrl().isEmpty()) {
                            VallaNex.getPicasso()
                                    .load(user.getThumbnailUrl())
                                    .placeholder(R.drawable.avatar_100x100)
                                    .into(imageView);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int padding = Utility.dpToPixel(5);

        LinearLayout.LayoutParams wideBubbleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, size);

        // The extra count bubble appears only after the webinar has ended and when reach exceeds
        // five, that is, at six or more.
        if(post.getWebinar().getStatus().equals(STATUS_POST_LIVE) && (post.getReachCount() - 5) > 0) {

            TextView moreCountTextView = new TextView(textViewLiveViewers.getContext());
            moreCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textViewLiveViewers.getContext().getResources().getDimension(R.dimen.dp10));
            moreCountTextView.setGravity(android.view.Gravity.CENTER);
            moreCountTextView.setTextColor(textViewLiveViewers.getContext().getResources().getColor(R.color.black));
            // Example: reach 20 with six counted avatars gives "+14"; reach 8 with no counted
            // avatars gives "8" without a plus.
            String editedCount = (count > 0 ? "+" : "") + (post.getReachCount() - count);

            moreCountTextView.setBackgroundResource(R.drawable.solid_circle_drawable);
            moreCountTextView.setText(Html.fromHtml(editedCount));
            moreCountTextView.setPadding(padding, 0, padding, 0);
            // measure(0, 0) uses unspecified specs and so gives the text's natural width. A label
            // wider than the square avatar size, such as a four-digit count, gets a wrap-content
            // width at the same height.
            moreCountTextView.measure(0, 0);
            if(moreCountTextView.getMeasuredWidth() > layoutParams.width) {
                layoutViewersThumbnails.addView(moreCountTextView, wideBubbleParams);
            }
            else {
                layoutViewersThumbnails.addView(moreCountTextView, layoutParams);
            }

            // The whole strip is the click target, and this listener is attached only in the
            // post-live branch.
            layoutViewersThumbnails.setOnClickListener(v -> {

                if(post.getReachCount() > 0) {
                    Intent intent = new Intent(v.getContext(), UserListActivity.class);
                    intent.putExtra("url", "https://www.webapp.example/api/v2/posts/:uuid/viewers".replace(":uuid", post.getUuid()));
                    intent.putExtra("title", post.getReachCount() + " " + v.getContext().getString(R.string.viewers_list_title));
                    v.getContext().startActivity(intent);

                    // Track this event...
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Webinar Detail Viewers Widget User Count Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.no_viewers), Toast.LENGTH_LONG).show();
                }
            });
        }

        layoutViewersThumbnails.setVisibility(View.VISIBLE);

        // Reapplies populateData's live and post-live visibility rules, because the response
        // listener hid the text line just before calling here.
        if(post.getWebinar().getStatus().equals(STATUS_LIVE)) {
            textViewLiveViewers.setVisibility(View.GONE);
        }
        else if (post.getWebinar().getStatus().equals(STATUS_POST_LIVE)) {
            // Check for Reach...
            if(post.getReachCount() > 0) {
                textViewLiveViewers.setText(textViewLiveViewers.getContext().getString(R.string.reach) + " (" + post.getReachCount() + ")");
                textViewLiveViewers.setCompoundDrawablePadding(10);
                textViewLiveViewers.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_people_black_18dp, 0, 0, 0);
                textViewLiveViewers.setVisibility(View.VISIBLE);
            }
            else{
                textViewLiveViewers.setVisibility(View.GONE);
            }
        }
        else {
            textViewLiveViewers.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for the row's owner when the row goes away; without this call the activity's
     * timer keeps polling.
     */
    public void destroyView() {
        stopTimer();
    }

    /**
     * Cancels and clears the activity's shared timer so a later startViewersThread can create a
     * fresh one. Does nothing for other hosts or when no timer is set.
     */
    void stopTimer() {
        if (context instanceof WebinarActivity && ((WebinarActivity) context).viewersTimer != null) {
            ((WebinarActivity) context).viewersTimer.cancel();
            ((WebinarActivity) context).viewersTimer = null;
        }
    }

    /**
     * Handles the viewers reply. An empty body or empty array leaves the row unchanged, while a
     * non-empty array hides the text line and redraws the avatars. Malformed JSON is only printed.
     */
    class ViewersDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray viewersData = new JSONArray(response);

                    if(viewersData.length() > 0) {
                        textViewLiveViewers.setVisibility(View.GONE);
                        showViewersThumbnails(viewersData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // On failure the text line is hidden and the avatar strip is left as it was.
            Log.d("getViewersFromServer: ", statusCode+"");
            textViewLiveViewers.setVisibility(View.GONE);
        }
    }
}
