/*
 * Shows a quiz's overview page. onCreate reads the post detail from the fragment arguments, and
 * onViewCreated builds the rest from it: two web views, a horizontal list of leaders, and a "more"
 * link that logs an analytics event and opens the leaders activity for this post. The overview
 * text arrives as a JSON string with short and long HTML parts. Each part loads into its own web
 * view, and that view is hidden when its part is empty. Failures while parsing or reading the quiz
 * are caught and printed, leaving the rest of the views as they were inflated.
 */
package com.vallanex.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.quiz.quizpoll.polling.QuizInfoLeaderAdapter;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostDetail;

import org.json.JSONObject;

public class QuizCenterInfoFragment extends Fragment {
    private TPostDetail postDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments are supplied, yet onViewCreated uses it outside any
            // try, so the "postDetail" argument must be set before the view is created.
            postDetail = (TPostDetail) getArguments().getSerializable("postDetail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_center_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstancesState) {
        super.onViewCreated(view, savedInstancesState);

        WebView webViewShortDescription = view.findViewById(R.id.webView_short_description);
        WebView webViewLongDescription = view.findViewById(R.id.webView_long_description);
        // Both web views get the same settings and link handling; the returned view is not needed
        // here.
        setUptWebView(webViewShortDescription);
        setUptWebView(webViewLongDescription);

        TextView textViewMore = view.findViewById(R.id.textView_more);
        TextView textViewMonthYear= view.findViewById(R.id.textView_month_year);
        RecyclerView recyclerViewPerformer = view.findViewById(R.id.recyclerView_top_performer);
        recyclerViewPerformer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The leaders list is bound before the overview JSON is parsed, so it still shows if
        // parsing later fails.
        recyclerViewPerformer.setAdapter(new QuizInfoLeaderAdapter(getContext(), postDetail.getQuiz().getLeaders()));

        textViewMore.setOnClickListener(v -> {
            // send click event to google analytics
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("QuizLanding Top performers - more button clicked").setLabel(VallaNex.getUserName()).build());
            Intent quiz_leaders = new Intent(view.getContext(), QuizLeaderActivity.class);
            quiz_leaders.putExtra("isLeaders", true);
            // The leaders activity is told which quiz to list through the post's uuid, with
            // "isLeaders" set to true.
            quiz_leaders.putExtra("postID", postDetail.getUuid());
            startActivity(quiz_leaders);
        });

        try {
            // If the overview is not valid JSON, the catch below is reached before anything loads,
            // so both web views stay visible but empty and the month/year text stays unset.
            JSONObject jsonObject = new JSONObject(postDetail.getQuiz().getOverview());

            // optString returns an empty string for a missing key, so the isEmpty test decides;
            // each description is shown or hidden on its own.
            if (jsonObject.optString("shortText") != null && !jsonObject.optString("shortText").isEmpty()) {
                // The HTML is passed through changedHeaderHtml first and loaded with an empty base
                // URL as UTF-8 text.
                webViewShortDescription.loadDataWithBaseURL("", PostDetailActivity.changedHeaderHtml(jsonObject.optString("shortText")), "text/html", "UTF-8", null);
            } else {
                webViewShortDescription.setVisibility(View.GONE);
            }
            if (jsonObject.optString("longText") != null && !jsonObject.optString("longText").isEmpty()) {
                webViewLongDescription.loadDataWithBaseURL("", PostDetailActivity.changedHeaderHtml(jsonObject.optString("longText")), "text/html", "UTF-8", null);
            } else {
                webViewLongDescription.setVisibility(View.GONE);
            }

            // set month and year
            String month = Utility.getMonth(postDetail.getQuiz().getMonth());
            // The label is the month text from Utility.getMonth, one space, then the year number.
            String year = String.valueOf(postDetail.getQuiz().getYear());
            textViewMonthYear.setText(month.concat( " ").concat(year));



        } catch (Exception e) {
            // Only the stack trace is printed; the user sees no error.
            e.printStackTrace();
        }
    }

    /**
     * Enables JavaScript, default cache mode with the app cache in the context's cache directory,
     * and automatic images, and turns off geolocation, initial focus and form saving. getContext()
     * is used here, so the fragment must be attached when this runs.
     */
    private WebView setUptWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings postSettings = webView.getSettings();
        postSettings.setDefaultTextEncodingName("utf-8");
        postSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        postSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        postSettings.setAppCacheEnabled(true);
        postSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        postSettings.setLoadsImagesAutomatically(true);
        postSettings.setGeolocationEnabled(false);
        postSettings.setNeedInitialFocus(false);
        postSettings.setSaveFormData(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links are handed to the app instead of loading inside the web view
                Utility.openURL(url, getActivity(), "Quiz Detail Screen");
                // Returning true stops the web view from navigating itself after Utility.openURL
                // has been given the link.
                return true;
            }
        });

        return webView;
    }

}
