package com.vallanex.newinfocenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.quiz.quizpoll.polling.QuizPollActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import dtos.poll.TPoll;
import dtos.post.TPostDetail;

import java.util.List;

/**
 * A quiz published in an infocenter. Extra "postID" (from a feed card) or "quizUUID" (from a
 * shared link), both the quiz post's uuid. Loads GET /api/v2/posts/:uuid and shows the title,
 * description, progress and the list of questions; a question opens QuizPollActivity at that
 * position. The post is loaded again on return so answered questions are marked.
 */
public class InfocenterQuizDetailActivity extends NetworkAppCompatActivity {

    private String postID = "";
    private TPostDetail post;

    private ProgressBar progressBar;
    private TextView textViewTitle, textViewProgress;
    private WebView webViewDescription;
    private LinearLayout layoutQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocenter_quiz_detail);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.quiz));

        if (getIntent().getStringExtra("postID") != null) {
            postID = getIntent().getStringExtra("postID");
        } else if (getIntent().getStringExtra("quizUUID") != null) {
            postID = getIntent().getStringExtra("quizUUID");
        }

        progressBar = findViewById(R.id.progressBar_newsfeed);
        textViewTitle = findViewById(R.id.textView_title);
        textViewProgress = findViewById(R.id.textView_progress);
        webViewDescription = findViewById(R.id.webView_description);
        layoutQuestions = findViewById(R.id.layout_questions);
        webViewDescription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utility.openURL(url, InfocenterQuizDetailActivity.this, "Infocenter Quiz Detail Screen");
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPostFromServer();
        VallaNex.tracker().setScreenName("Infocenter Quiz Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void getPostFromServer() {
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null || postID.isEmpty()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        networking.getData("https://www.infohub.example/api/v2/posts/:uuid".replace(":uuid", postID), null, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressBar.setVisibility(View.GONE);
                try {
                    TPostDetail result = new Gson().fromJson(new String(response), TPostDetail.class);
                    if (result != null) {
                        post = result;
                        populateData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void populateData() {
        textViewTitle.setText(post.getTitle() == null ? "" : post.getTitle());
        webViewDescription.loadDataWithBaseURL(null, post.getBodyText() == null ? "" : post.getBodyText(), "text/html", "utf-8", null);

        layoutQuestions.removeAllViews();
        List<TPoll> polls = post.getPollDetail() != null ? post.getPollDetail().getPolls() : null;
        if (polls == null) {
            textViewProgress.setVisibility(View.GONE);
            return;
        }
        int answered = 0;
        for (int i = 0; i < polls.size(); i++) {
            TPoll poll = polls.get(i);
            if (poll.isAnswered()) {
                answered++;
            }
            View row = LayoutInflater.from(this).inflate(R.layout.item_quiz_question, layoutQuestions, false);
            ((TextView) row.findViewById(R.id.textView_number)).setText(String.valueOf(i + 1));
            ((TextView) row.findViewById(R.id.textView_title)).setText(poll.getTitle());
            TextView textViewStatus = row.findViewById(R.id.textView_status);
            textViewStatus.setText(poll.isAnswered() ? getString(R.string.answered) : "");
            final int position = i;
            row.setOnClickListener(v -> {
                Intent intent = new Intent(this, QuizPollActivity.class);
                intent.putExtra("post", post);
                intent.putExtra("position", position);
                startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Infocenter Quiz Question Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });
            layoutQuestions.addView(row);
        }
        textViewProgress.setVisibility(View.VISIBLE);
        textViewProgress.setText(answered + "/" + polls.size() + " " + getString(R.string.questions));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
