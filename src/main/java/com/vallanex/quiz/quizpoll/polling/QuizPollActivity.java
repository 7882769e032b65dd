package com.vallanex.quiz.quizpoll.polling;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants.QuestionStatus;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.polling.PollFetcherCommunicator;
import com.vallanex.quiz.PositionUpdateListener;
import com.vallanex.quiz.QuestionPositionAdapter;
import com.google.android.gms.analytics.HitBuilders;

import dtos.poll.TPoll;
import dtos.poll.TPollOption;
import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers the questions of one quiz, one QuizPollFragment at a time, with a strip of question
 * numbers on top that marks answered questions and lets the user jump to any of them.
 * <p>
 * Extras: "post" (the quiz TPostDetail, required), "position" (question to open first) and
 * "comments" (the quiz's raw comments JSON from QuizDetailActivity; not shown here). The quiz
 * screen reloads the post on resume, so answers given here show up there on return.
 */
public class QuizPollActivity extends NetworkAppCompatActivity implements PollFetcherCommunicator, PositionUpdateListener {

    private TPostDetail post;
    private List<TPoll> pollList = new ArrayList<>();
    private boolean pollDisabled = false;
    private int currentIndex = 0;
    private RecyclerView recyclerViewQuestionPos;
    private QuestionPositionAdapter questionPositionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_poll);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        post = (TPostDetail) getIntent().getSerializableExtra("post");
        if (post != null && post.getPollDetail() != null && post.getPollDetail().getPolls() != null) {
            pollList = post.getPollDetail().getPolls();
            pollDisabled = post.getPollDetail().getPollDisabled() != null && post.getPollDetail().getPollDisabled();
        }
        if (pollList.isEmpty()) {
            Toast.makeText(this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (post.getTitle() != null && !post.getTitle().isEmpty()) {
            getSupportActionBar().setTitle(post.getTitle());
        } else {
            getSupportActionBar().setTitle(getString(R.string.quiz_detail));
        }

        // Keys run 0..size-1, as the adapter looks each position up directly.
        HashMap<Integer, QuestionStatus> questionStatusHashMap = new HashMap<>();
        for (int i = 0; i < pollList.size(); i++) {
            questionStatusHashMap.put(i, pollList.get(i).isAnswered() ? QuestionStatus.ATTEMPTED : QuestionStatus.NOT_ATTEMPTED);
        }
        questionPositionAdapter = new QuestionPositionAdapter(questionStatusHashMap, questionPos -> {
            if (questionPos >= 0 && questionPos != currentIndex) {
                showQuestion(questionPos);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Quiz Question Position Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
        recyclerViewQuestionPos = findViewById(R.id.recycler_view_question_pos);
        recyclerViewQuestionPos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewQuestionPos.setAdapter(questionPositionAdapter);

        int position = getIntent().getIntExtra("position", 0);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("currentIndex", position);
        }
        if (position < 0 || position >= pollList.size()) {
            position = 0;
        }
        showQuestion(position);
    }

    private void showQuestion(int index) {
        currentIndex = index;
        questionPositionAdapter.setCurrentPos(index);
        recyclerViewQuestionPos.scrollToPosition(index);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_poll_container,
                        QuizPollFragment.newInstance(index, pollDisabled, getSelectedOptionUuids(pollList.get(index))))
                .commitAllowingStateLoss();
    }

    /**
     * Comma-separated uuids of the options already chosen for this question, "" when none.
     */
    private String getSelectedOptionUuids(TPoll poll) {
        StringBuilder selected = new StringBuilder();
        if (poll.getOptions() != null) {
            for (TPollOption option : poll.getOptions()) {
                if (option.isSelected()) {
                    if (selected.length() > 0)
                        selected.append(",");
                    selected.append(option.getUuid());
                }
            }
        }
        return selected.toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Quiz Question Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the fragment once the current question has been answered.
     */
    @Override
    public void updatePositionStatus() {
        questionPositionAdapter.markQuestionAttempted(currentIndex);
    }

    @Override
    public TPoll getPoll(int index) {
        if (index >= 0 && index < pollList.size()) {
            return pollList.get(index);
        }
        return null;
    }

    @Override
    public boolean showResults() {
        for (TPoll poll : pollList) {
            if (poll.isShowResults())
                return true;
        }
        return false;
    }

    @Override
    public List<TPoll> getPollList() {
        return pollList;
    }

    @Override
    public void nextPoll() {
        if (currentIndex + 1 < pollList.size()) {
            showQuestion(currentIndex + 1);
        } else {
            EndPoll();
        }
    }

    /**
     * "-1" ends the quiz; an unknown target falls back to the following question.
     */
    @Override
    public void nextPoll(String nextQ) {
        if (nextQ == null || nextQ.isEmpty()) {
            nextPoll();
            return;
        }
        if (nextQ.equals("-1")) {
            EndPoll();
            return;
        }
        for (int i = 0; i < pollList.size(); i++) {
            if (nextQ.equals(pollList.get(i).getUuid())) {
                showQuestion(i);
                return;
            }
        }
        nextPoll();
    }

    @Override
    public void EndPoll() {
        if (!isFinishing()) {
            finish();
        }
    }
}
