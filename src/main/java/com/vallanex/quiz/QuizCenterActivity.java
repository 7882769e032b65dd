/*
 * Drives a chain of three requests, each started from the previous one's reply: therapeutic areas,
 * then months for the chosen area, then quiz centres for the chosen month. Every reply goes
 * through ListListener, which passes a non-empty list to the next step and otherwise shows the
 * coming-soon view. The chosen area and month reach the next request only through
 * SharedPrefManager, so each step must store its choice before calling the next. A logged-out user
 * is sent to LoginActivity before any of this starts, and the shimmer runs until the pager or the
 * coming-soon view replaces it.
 */
package com.vallanex.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.quiz.TMonths;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Quiz centre landing screen with two tabs: the overview of the current quiz centre
 * (QuizCenterInfoFragment) and all quizzes of the month (AllQuizFragment).
 * <p>
 * On start it loads the quiz therapeutic areas and stores them under "quiz_ta", keeps the user's
 * earlier TA choice ("user_selected_ta_uuid" / "user_selected_ta") or picks the first one, then
 * loads that TA's quiz months, picks the current month (else the latest), stores it under
 * "user_selected_month_year" / "user_selected_month_year_pos", and shows the first quiz centre of
 * that month. The leader, archive and detail screens read those preferences.
 * <p>
 * Deep links pass the quiz link as "url"; it is only recorded as the visit reference.
 */
public class QuizCenterActivity extends NetworkAppCompatActivity {

    private QuizCenterViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Shown only when no quiz centre could be loaded.
     */
    private View layoutComingSoon;
    /**
     * Set once the tabs are built. It blocks a second build and keeps showComingSoon from hiding
     * tabs already shown.
     */
    private boolean isPagerSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_center);
        // The value "logged_out" under "urltk" marks a signed-out user. The login screen starts in
        // a cleared task so back cannot return here, and the return skips the toolbar and all
        // requests.
        if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
            return;
        }

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.quiz_center));

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        layoutComingSoon = findViewById(R.id.layout_coming_soon);
        // Hidden until a load fails, so the shimmer is the only thing visible while loading.
        layoutComingSoon.setVisibility(View.GONE);

        if (getIntent().getStringExtra("url") != null) {
            // The url is only recorded; it does not choose the area, month or quiz.
            Utility.saveCrashlytics(true, Utility.REFERENCE, "quizUrl", getIntent().getStringExtra("url"));
        }

        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, this);
        // Starts the request chain; getMonthList and getQuizCenter follow from the replies.
        getTAList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Quiz Center Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed finishes the screen, and the event is still sent afterwards.
            onBackPressed();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Quiz Center Back Button Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getTAList() {
        try {
            String url = "https://www.medquiz.example/api/v2/therapeutics?type=quiz";
            Networking networkObj = VallaNex.getNetworkObj();
            // Without a network object no request goes out and no listener runs.
            if (networkObj != null) {
                // The anonymous TypeToken subclass keeps the element type at runtime, so Gson
                // builds TBase objects rather than maps.
                networkObj.getData(url, null, new ListListener<TBase>(new TypeToken<ArrayList<TBase>>() {
                }.getType(), this::populateTA, "QuizCenter TA list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the list and keeps the saved TA when it is still offered, else selects the first.
     */
    private void populateTA(List<TBase> taList) {
        SharedPrefManager prefManager = SharedPrefManager.getInstance(this);
        // The whole list is stored as JSON under "quiz_ta" for the other quiz screens.
        prefManager.StorePreference("quiz_ta", new Gson().toJson(taList));

        String selectedUuid = prefManager.getValue("user_selected_ta_uuid");
        // ListListener only passes non-empty lists, so get(0) always exists. It is the fallback
        // when the saved uuid is missing or no longer offered.
        TBase selected = taList.get(0);
        for (TBase ta : taList) {
            // An area without a uuid is never matched.
            if (ta.getUuid() != null && ta.getUuid().equals(selectedUuid)) {
                selected = ta;
                break;
            }
        }
        // Written back even when unchanged, so getMonthList below always reads the area just
        // chosen.
        prefManager.StorePreference("user_selected_ta_uuid", selected.getUuid());
        prefManager.StorePreference("user_selected_ta", selected.getName());
        getMonthList();
    }

    private void getMonthList() {
        try {
            String url = "https://www.medquiz.example/api/v2/quiz-entities?type=months&ta=#therapeutics#"
                    .replace("#therapeutics#", SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"));
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new ListListener<TMonths>(new TypeToken<ArrayList<TMonths>>() {
                }.getType(), this::populateMonth, "QuizCenter months"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared "Month - Year" list the same way the quiz detail screen does, and selects
     * the current month when offered, else the last entry.
     */
    private void populateMonth(List<TMonths> monthsList) {
        // Replaces the shared list before any position is computed, so the stored position indexes
        // this month list.
        fillMonthList(monthsList);

        Calendar calendar = Calendar.getInstance();
        String currentMonthYear = Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR);
        // Found only when Utility.getMonth's text matches the Months name that fillMonthList
        // writes.
        int selectedPos = ApplicationConstants.monthListArray.indexOf(currentMonthYear);
        if (selectedPos < 0) {
            // When the current month is not offered, the last entry is taken. For example, five
            // months without the current one select position 4.
            selectedPos = ApplicationConstants.monthListArray.size() - 1;
        }

        SharedPrefManager prefManager = SharedPrefManager.getInstance(this);
        prefManager.StorePreference("user_selected_month_year_pos", selectedPos);
        prefManager.StorePreference("user_selected_month_year", ApplicationConstants.monthListArray.get(selectedPos));

        // Splits the entry back into month name and year; getQuizCenter then parses the name as an
        // English month.
        String[] monthYear = ApplicationConstants.monthListArray.get(selectedPos).split(" - ");
        getQuizCenter(monthYear[0], monthYear[1]);
    }

    /**
     * Fills the shared "Month - Year" list (ApplicationConstants.monthListArray) from the server's months.
     */
    static void fillMonthList(List<TMonths> monthsList) {
        // Cleared first, so entries from an earlier area do not remain.
        ApplicationConstants.monthListArray.clear();
        for (TMonths month : monthsList) {
            // getMonth is used directly as an index into Months.values(). A value outside that
            // range throws, and ListListener.onSuccess catches it and shows the coming-soon view.
            String monthName = ApplicationConstants.Months.values()[month.getMonth()].name();
            ApplicationConstants.monthListArray.add(monthName + " - " + month.getYear());
        }
    }

    /**
     * Asks for the quiz centres of the whole given month, e.g. "February", "2024" gives
     * from=2024-02-01 and to=2024-02-29.
     */
    private void getQuizCenter(String monthName, String year) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing with Locale.US accepts only English month names. The parsed date's year is
            // ignored and only its month is used.
            Date monthDate = new SimpleDateFormat("MMMM", Locale.US).parse(monthName);
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTime(monthDate);

            Calendar calendar = Calendar.getInstance();
            // Sets day 1 of the month. The time of day stays as now, and the date-only format
            // drops it.
            calendar.set(Integer.parseInt(year), monthCalendar.get(Calendar.MONTH), 1);
            String from = sdf.format(calendar.getTime());
            // getActualMaximum gives the month's real length, e.g. 30 for April, so "to" is the
            // last day.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            String to = sdf.format(calendar.getTime());

            String url = "https://www.medquiz.example/api/v2/quiz-centers?from=#from#&to=#to#&therapeutics=#therapeutics#"
                    .replace("#from#", from)
                    .replace("#to#", to)
                    .replace("#therapeutics#", SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"));
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // only the first quiz centre of the month is shown
                networkObj.getData(url, null, new ListListener<TPostDetail>(new TypeToken<ArrayList<TPostDetail>>() {
                }.getType(), posts -> {
                    // posts holds at least one entry here. A centre without a quiz shows the
                    // coming-soon view instead of empty tabs.
                    if (posts.get(0).getQuiz() != null) {
                        setUpViewPager(posts.get(0));
                    } else {
                        showComingSoon();
                    }
                }, "QuizCenter quiz centre"));
            }
        } catch (Exception e) {
            // A month name or year that cannot be parsed lands here and shows the coming-soon
            // view.
            e.printStackTrace();
            showComingSoon();
        }
    }

    private void setUpViewPager(TPostDetail post) {
        // Stopped on every call, even a repeated one that the guard then turns away.
        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, this);
        if (isPagerSet)
            return;
        isPagerSet = true;

        QuizCenterPagerAdapter adapter = new QuizCenterPagerAdapter(getSupportFragmentManager(), this);
        QuizCenterInfoFragment infoFragment = new QuizCenterInfoFragment();
        Bundle args = new Bundle();
        // The info fragment gets the post through its arguments, which the fragment manager keeps
        // across recreation.
        args.putSerializable("postDetail", post);
        infoFragment.setArguments(args);
        adapter.addFrag(infoFragment, getString(R.string.overview));
        // Tab order is overview first, all quizzes second.
        adapter.addFrag(new AllQuizFragment(), getString(R.string.all_quizzes));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        layoutComingSoon.setVisibility(View.GONE);
    }

    private void showComingSoon() {
        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, this);
        // Once the tabs are shown, a later failed reply only stops the shimmer and leaves them
        // visible.
        if (!isPagerSet) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            layoutComingSoon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads a JSON array reply as a list and hands a non-empty one on; an empty, unreadable or
     * failed reply shows the "coming soon" view.
     */
    private class ListListener<T> extends OnGetResponse {
        private final Type type;
        private final Consumer<List<T>> onList;
        private final String tag;

        ListListener(Type type, Consumer<List<T>> onList, String tag) {
            this.type = type;
            this.onList = onList;
            this.tag = tag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                // An empty body is treated like an empty list, and malformed JSON throws into the
                // catch below.
                List<T> list = response.isEmpty() ? null : new Gson().fromJson(response, type);
                if (list != null && !list.isEmpty()) {
                    // The consumer runs inside this try, so exceptions from the next step also end
                    // in the coming-soon view.
                    onList.accept(list);
                } else {
                    showComingSoon();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showComingSoon();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Only the status code is logged, under the step's tag.
            Log.d(tag, statusCode + "");
            showComingSoon();
        }
    }
}
