/*
 * Shows a post's polls one fragment at a time and hands the list back to the caller. onCreate
 * resolves the post, the poll list, the ended flag, the post uuid and the shared-link options
 * through processData, then shows the poll at currentIndex, which survives recreation through the
 * saved state. Each PollFragment reads its poll through the PollFetcherCommunicator methods and
 * calls nextPoll, nextPoll(String) or EndPoll, which either replace the fragment and move
 * currentIndex or set the result and finish. Back navigation and the end of the series both return
 * this same pollList instance under "pollList", with the post uuid under "uuid".
 */
package com.vallanex.polling;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dtos.poll.TPoll;
import dtos.post.TPostDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps through the polls of one post, one PollFragment at a time.
 * <p>
 * Extras: "pollList" (Serializable List of TPoll), "uuid" (post uuid), "title", and optionally
 * "post" (TPostDetail), "optionUuid" (comma-separated option uuids to pre-check on the first poll,
 * from a shared poll link) and "submit" (read by PollFragment to submit that pre-selection at
 * once). A push opens it with "postJson" (the raw post) plus "push_id" and "push_url".
 * <p>
 * When the series ends the screen finishes with RESULT_OK and the answered list under
 * "pollList".
 */
public class PollActivity extends NetworkAppCompatActivity implements PollFetcherCommunicator {

    /**
     * Replaced wholesale by processData. The fragments and the result read this same instance, so
     * whatever the fragments change on its TPoll objects reaches the caller.
     */
    private List<TPoll> pollList = new ArrayList<>();
    private TPostDetail post;
    private String postUuid;
    /**
     * Stays "" unless the "optionUuid" extra is present, so the first fragment always gets a
     * non-null pre-selection string.
     */
    private String optionUuid = "";
    /**
     * Passed to every PollFragment. It is set only from the post's poll detail, so a caller
     * passing just "pollList" gets false.
     */
    private boolean pollDisabled = false;
    /**
     * Position now shown. It is written only by showPoll and restored from the saved state.
     */
    private int currentIndex = 0;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the title lookup, which falls back to the post's title.
        processData();

        String title = getIntent().getStringExtra("title");
        if ((title == null || title.isEmpty()) && post != null) {
            title = post.getTitle();
        }
        // Title order: the "title" extra, then the post's title, then the generic poll string.
        getSupportActionBar().setTitle(title != null && !title.isEmpty() ? title : getString(R.string.poll));

        // With no polls there is nothing to show. Finishing here sets no result, so the caller
        // sees RESULT_CANCELED.
        if (pollList == null || pollList.isEmpty()) {
            Toast.makeText(this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // After recreation the screen resumes at the saved poll rather than the first, and
        // showPoll replaces whatever fragment the manager restored.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }
        showPoll(currentIndex);
    }

    /**
     * The poll list comes from "pollList", or from the post ("post" or the push's "postJson") when
     * the list extra is missing. The ended flag always comes from the post when there is one.
     */
    @SuppressWarnings("unchecked")
    private void processData() {
        Intent intent = getIntent();
        // When both extras are present, "post" is used and "postJson" is ignored, push
        // acknowledgement included.
        if (intent.getSerializableExtra("post") != null) {
            post = (TPostDetail) intent.getSerializableExtra("post");
        } else if (intent.getStringExtra("postJson") != null) {
            try {
                JsonElement jsonElement = new JsonParser().parse(intent.getStringExtra("postJson"));
                post = new Gson().fromJson(jsonElement, TPostDetail.class);
            } catch (Exception e) {
                // An unreadable postJson leaves post null, so the list then has to come from
                // "pollList" or onCreate finishes.
                e.printStackTrace();
            }
            // The click is acknowledged even when the JSON failed to parse; -1 marks a missing
            // push id.
            if (intent.getIntExtra("push_id", -1) != -1) {
                GCMNotificationJobIntentService.sendPushClickAcknowledgement(this, intent.getIntExtra("push_id", -1), intent.getStringExtra("push_url"));
            }
        }

        // An explicit list wins even when the post carries its own polls.
        if (intent.getSerializableExtra("pollList") != null) {
            pollList = (List<TPoll>) intent.getSerializableExtra("pollList");
        } else if (post != null && post.getPollDetail() != null && post.getPollDetail().getPolls() != null) {
            pollList = post.getPollDetail().getPolls();
        }

        // A null flag leaves pollDisabled false.
        if (post != null && post.getPollDetail() != null && post.getPollDetail().getPollDisabled() != null) {
            pollDisabled = post.getPollDetail().getPollDisabled();
        }

        postUuid = intent.getStringExtra("uuid");
        if (postUuid == null && post != null) {
            postUuid = post.getUuid();
        }
        // The uuid stays null when neither the extra nor a post supplies it, and it is then
        // returned as null in the result.
        if (postUuid != null) {
            Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postUuid);
        }

        if (intent.getStringExtra("optionUuid") != null) {
            optionUuid = intent.getStringExtra("optionUuid");
        }
    }

    /**
     * The shared-link pre-selection belongs to the first poll only, so later polls start empty.
     */
    private void showPoll(int index) {
        // Set before the transaction so that nextPoll and onSaveInstanceState see the new
        // position.
        currentIndex = index;
        // commitAllowingStateLoss lets the swap happen even after the state has been saved, where
        // commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_poll_container,
                        PollFragment.newInstance(index, pollDisabled, index == 0 ? optionUuid : ""))
                .commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a rotation would restart the series at poll 0.
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Poll Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed sets the result and finishes; the analytics event is still sent
            // afterwards.
            onBackPressed();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Poll Back Button Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller would not get
        // the list.
        setPollResult();
        super.onBackPressed();
    }

    private void setPollResult() {
        Intent data = new Intent();
        data.putExtra("uuid", postUuid);
        // The cast requires the list object to be serializable at runtime.
        data.putExtra("pollList", (Serializable) pollList);
        setResult(RESULT_OK, data);
    }

    @Override
    public TPoll getPoll(int index) {
        // A null list or any index outside the list gives null, so a fragment must cope with a
        // missing poll.
        if (pollList != null && index >= 0 && index < pollList.size()) {
            return pollList.get(index);
        }
        return null;
    }

    @Override
    public boolean showResults() {
        if (pollList != null) {
            // One flagged poll is enough for the whole series to show results; a null list gives
            // false.
            for (TPoll poll : pollList) {
                if (poll.isShowResults())
                    return true;
            }
        }
        return false;
    }

    @Override
    public List<TPoll> getPollList() {
        // Returns the live list, not a copy.
        return pollList;
    }

    @Override
    public void nextPoll() {
        // For example, with three polls at index 2, 3 is not below 3, so the series ends instead
        // of showing a fourth poll.
        if (currentIndex + 1 < pollList.size()) {
            showPoll(currentIndex + 1);
        } else {
            EndPoll();
        }
    }

    /**
     * An unknown target falls back to the following poll.
     */
    @Override
    public void nextPoll(String nextQ) {
        if (nextQ == null || nextQ.isEmpty()) {
            nextPoll();
            return;
        }
        // The end marker is tested first. Otherwise the first poll with a matching uuid is shown,
        // and it may lie before the current one, so a series can loop back.
        if (nextQ.equals("-1")) {
            EndPoll();
            return;
        }
        for (int i = 0; i < pollList.size(); i++) {
            if (nextQ.equals(pollList.get(i).getUuid())) {
                showPoll(i);
                return;
            }
        }
        nextPoll();
    }

    @Override
    public void EndPoll() {
        // Keeps a second call, such as two quick answers, from setting the result and finishing
        // again.
        if (isFinishing())
            return;
        setPollResult();
        finish();
    }
}
