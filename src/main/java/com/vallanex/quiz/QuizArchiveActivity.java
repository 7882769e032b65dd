/*
 * Shows the quiz archive as a list of quizzes filtered by a therapeutic-area spinner and a month
 * spinner, loaded from a remote API. The area list comes from a JSON string in shared preferences.
 * Choosing an area stores it back to preferences and requests that area's months; that response
 * fills the month spinner, selects the current month or "All", and loads the quizzes. The quiz
 * request is built from fields the spinner listeners and pull-to-refresh set before callApi runs:
 * selectedTAUuid, allMonth, selectedMonth, selectedYear, postOffset and postLimit. The response
 * refills postQuizDetails, the list the QuizListAdapter was built on, and advances the offset;
 * tapping a row opens the quiz detail screen.
 */
package com.vallanex.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.quiz.TMonths;
import dtos.quiz.TQuizLeaders;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Selection and paging state lives in fields that the spinner listeners, the refresh handler and
 * both network callbacks all read and write.
 */
public class QuizArchiveActivity extends AppCompatActivity {

    /**
     * onResume compares the stored selections with the current ones only while this flag is false.
     */
    private boolean isFirstLoad = true;
    private Spinner spinnerTAList, spinnerMonthYear;
    /**
     * Set from preferences in onCreate and by the area spinner; getArchives sends it as the
     * therapeutics parameter, while getMonthList reads the stored preference instead.
     */
    private String selectedTAUuid = "";

    private RecyclerView recyclerViewList;

    private LeaderBoardAdapter leaderBoardAdapter;
    /**
     * The same instance is handed to LeaderBoardAdapter, and its click handler indexes into it by
     * position.
     */
    private List<TQuizLeaders> leadersList;
    private QuizListAdapter quizListAdapter;
    /**
     * The same instance is handed to QuizListAdapter; the archive response clears and refills this
     * object in place, so reassigning the field would detach it from the adapter.
     */
    private List<TPostDetail> postQuizDetails;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;

    private List<TMonths> monthsList;
    /**
     * Parsed from a month spinner entry of the form "Month - Year"; getArchives reads them only
     * when allMonth is "".
     */
    private String selectedMonth, selectedYear;

    private boolean loading = false;//bool for API call flag
    private int currentPostCount = 0;//currently fetched results count

    /**
     * Reset to 0 on every new selection or refresh and raised by the number of rows each response
     * returns, e.g. 0 then 10 after a 10-row page.
     */
    private int postOffset = 0;//offset for endpoint
    private int postLimit = 10;
    /**
     * Starts at -1, is read from preferences in onCreate, and is replaced in populateMonth by the
     * current month's index or 0.
     */
    private int selectedMonthYearPos = -1;

    /**
     * Holds the "postID" intent extra; it stays "" when the extra is absent.
     */
    String uuid = "";
    boolean firstCall = true;
    String allMonth = "all";//"all" fetches every month, "" fetches only the selected month

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archieve);

        selectedTAUuid = SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid");
        // The position is stored as a float, so the cast truncates it back to an index.
        selectedMonthYearPos = (int) SharedPrefManager.getInstance(this).getFloatValue("user_selected_month_year_pos");

        if (getIntent().getStringExtra("postID") != null) {
            uuid = getIntent().getStringExtra("postID");
        }

        // initUI creates the lists and adapters and starts the months request; the pull-to-refresh
        // handler is attached afterwards.
        initUI();
        setUpSwipeRefresh();
    }

    private void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.leaderboard));
        // The title becomes "area - month" only when both stored names are non-null and non-empty;
        // otherwise the leaderboard string set above stays.
        if (SharedPrefManager.getInstance(this).getValue("user_selected_ta") != null && !SharedPrefManager.getInstance(this).getValue("user_selected_ta").isEmpty() && SharedPrefManager.getInstance(this).getValue("user_selected_month_year") != null && !SharedPrefManager.getInstance(this).getValue("user_selected_month_year").isEmpty()) {
            getSupportActionBar().setTitle(SharedPrefManager.getInstance(this).getValue("user_selected_ta").concat(" - ").concat(String.valueOf(SharedPrefManager.getInstance(this).getValue("user_selected_month_year"))));
        }

        recyclerViewList = (RecyclerView) findViewById(R.id.recycler_view_list);

        ImageView imageViewSpecialty = (ImageView) findViewById(R.id.imageView_specialty);
        ImageView imageViewMonth = (ImageView) findViewById(R.id.imageView_month);

        recyclerViewList.setFocusable(false);

        spinnerTAList = (Spinner) findViewById(R.id.spinner_ta_list);
        spinnerMonthYear = (Spinner) findViewById(R.id.spinner_month_year);

        // Reflection reaches Spinner's private popup field to cap the area dropdown at 600 pixels;
        // if the field is missing, inaccessible or not a ListPopupWindow, the exception is
        // swallowed and the default height stays.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerTAList);

            // Set popupWindow height
            popupWindow.setHeight(600);
        }
        // Silently fail...
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }

        // Both lists must exist before the adapters below are built, because each adapter keeps
        // the reference it is given.
        postQuizDetails = new ArrayList<>();
        leadersList = new ArrayList<TQuizLeaders>();

        imageViewSpecialty.setOnClickListener(view -> {
            spinnerTAList.performClick();
        });

        imageViewMonth.setOnClickListener(view -> {
            spinnerMonthYear.performClick();
        });

        layoutManager = new LinearLayoutManager(this);

        recyclerViewList.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerViewList.getContext(),
                layoutManager.getOrientation());
        recyclerViewList.addItemDecoration(mDividerItemDecoration);

        // Sends a navigation event labelled with the user name and the leader's uuid, then opens
        // UserProfileActivity with that uuid as "uuid".
        leaderBoardAdapter = new LeaderBoardAdapter(leadersList, position -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("LeaderBoard Profile Clicked")
                    .setLabel(VallaNex.getUserName().concat(" - ").concat(leadersList.get(position).getUser().getUuid()))
                    .build());

            Intent intent = new Intent(QuizArchiveActivity.this, UserProfileActivity.class);
            intent.putExtra("uuid", leadersList.get(position).getUser().getUuid());
            startActivity(intent);
        });

        // Sends a navigation event with the quiz uuid, then opens QuizDetailActivity with that
        // uuid as "postID".
        quizListAdapter = new QuizListAdapter(postQuizDetails, position -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Archive List Quiz Clicked")
                    .setLabel(VallaNex.getUserName().concat(" - ").concat(postQuizDetails.get(position).getUuid()))
                    .build());
            Intent intent = new Intent(QuizArchiveActivity.this, QuizDetailActivity.class);
            intent.putExtra("postID", postQuizDetails.get(position).getUuid());
            startActivity(intent);
        });

        recyclerViewList.setAdapter(quizListAdapter);

        // Gson needs the TypeToken to keep the generic element type; a null stored string yields a
        // null list, which populateSpinner tolerates.
        String taLists = SharedPrefManager.getInstance(this).getValue("quiz_ta");

        Type type = new TypeToken<ArrayList<TBase>>() {
        }.getType();
        List<TBase> taList = new Gson().fromJson(taLists, type);
        populateSpinner(taList);
    }

    public void populateSpinner(final List<TBase> taList) {
        if (taList != null && taList.size() > 0) {
            // The loop does not break, so pos ends at the last area whose uuid matches the stored
            // one, or 0 when none matches.
            int pos = 0;
            List<String> therapeutics = new ArrayList<>();
            for (int i = 0; i < taList.size(); i++) {
                therapeutics.add(taList.get(i).getName());
                if (taList.get(i).getUuid().equals(SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"))) {
                    pos = i;
                }
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, therapeutics);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTAList.setAdapter(dataAdapter);
            // The selection is applied before the listener is attached, without animation.
            spinnerTAList.setSelection(pos, false);
            spinnerTAList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner adapter was built in taList order, so the position i indexes
                    // taList directly.
                    selectedTAUuid = taList.get(i).getUuid();

                    postOffset = 0;
                    quizListAdapter.clearList();
                    leaderBoardAdapter.clearList();

                    if (spinnerMonthYear.getSelectedItem() != null) {
                        getSupportActionBar().setTitle(spinnerTAList.getSelectedItem().toString()
                                .concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
                    }

                    // The uuid must be stored before getMonthList runs, because that method reads
                    // it from preferences; in the other order the months of the previous area
                    // would be requested.
                    SharedPrefManager.getInstance(QuizArchiveActivity.this).StorePreference("user_selected_ta_uuid", selectedTAUuid);
                    SharedPrefManager.getInstance(QuizArchiveActivity.this).StorePreference("user_selected_ta", taList.get(i).getName());
                    getMonthList();

                    if (spinnerMonthYear.getSelectedItem() != null) {
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("LeaderBoard Archive List " + spinnerTAList.getSelectedItem().toString()
                                        .concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()))
                                .setLabel(VallaNex.getUserName())
                                .build());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        // Runs even when taList is null or empty, so the months for the stored area are still
        // requested.
        getMonthList();
    }

    private void getMonthList() {
        try {
            String monthsUrl = "https://www.quiz-portal.example/api/v2/quiz-entities?type=months&ta=#therapeutics#";
            // If no uuid is stored, String.replace throws on the null replacement; the catch below
            // swallows it and no request is sent.
            monthsUrl = monthsUrl.replace("#therapeutics#", SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"));
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(monthsUrl, null, new MonthListListner());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateMonth() {
        // Calendar.MONTH is zero-based, hence the +1: a calendar month index of 2 passes 3. This
        // overwrites the position restored in onCreate.
        Calendar calendar = Calendar.getInstance();
        List<String> listmonth = new ArrayList<String>();
        listmonth.add("All");
        // "All" sits at index 0, so each month entry's position is its index in monthListArray
        // plus one.
        for (int i = 0; i < ApplicationConstants.monthListArray.size(); i++) {
            listmonth.add(ApplicationConstants.monthListArray.get(i));
        }

        if (listmonth.contains(Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR))) {
            selectedMonthYearPos = listmonth.indexOf(Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR));
        } else {
            selectedMonthYearPos = 0;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listmonth);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonthYear.setAdapter(dataAdapter);
        spinnerMonthYear.setSelection(selectedMonthYearPos, false);
        spinnerMonthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMonthYearPos = i;

                postOffset = 0;
                quizListAdapter.clearList();
                leaderBoardAdapter.clearList();

                // Each entry after "All" must contain " - " with the year after it, or strings[1]
                // is out of range.
                if (selectedMonthYearPos != 0) {
                    String selectedMonthYear = listmonth.get(selectedMonthYearPos);
                    final String[] strings = selectedMonthYear.split(" - ");
                    selectedMonth = strings[0];
                    selectedYear = strings[1];
                }

                // Position 0 requests every month; any other position limits the request to the
                // parsed month and year.
                if (i == 0) {
                    allMonth = "all";
                    callApi();
                } else {
                    allMonth = "";
                    callApi();
                }
                // With no area selected, getSelectedItem returns null; the catch then leaves only
                // the title unchanged.
                try {
                    getSupportActionBar().setTitle((spinnerTAList.getSelectedItem().toString()).concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (spinnerTAList.getSelectedItem() != null) {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("LeaderBoard Archive List " + spinnerTAList.getSelectedItem().toString()
                                    .concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()))
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // This loads the current selection (its month, or every month for "All") once the month spinner has been filled.
        spinnerMonthYear.getOnItemSelectedListener().onItemSelected(spinnerMonthYear, null, selectedMonthYearPos, selectedMonthYearPos);
    }

    /**
     * loading stays true until a response arrives; the shimmer placeholder shown here is removed
     * at the end of the success handler.
     */
    public void callApi() {
        loading = true;
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_archive_list_shimmer, this);
        getArchives();
    }

    private void getArchives() {

        try {

            // Each #name# placeholder is filled by plain String.replace below.
            String archivesUrl = "https://www.quiz-portal.example/api/v2/quizzes?therapeutics=#therapeutics#&from=#from#&to=#to#&offset=#offset#&limit=#limit#&archive=#archive#";

            archivesUrl = archivesUrl.replace("#therapeutics#", selectedTAUuid);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // allMonth is "" only for a single-month selection.
            if (allMonth.equals("")) {
                // Restrict the query to the first and last day of the selected month of the selected year
                Date mdy = new SimpleDateFormat("MMMM", Locale.US).parse(selectedMonth);
                // Parsing with "MMMM" in the US locale yields a date in that month; only its MONTH
                // field is used.
                Calendar calendarMonth = Calendar.getInstance();
                calendarMonth.setTime(mdy);

                // getActualMinimum for DAY_OF_MONTH is 1, so from is the first of the month.
                calendar.set(Integer.parseInt(selectedYear), calendarMonth.get(Calendar.MONTH), calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                archivesUrl = archivesUrl.replace("#from#", sdf.format(calendar.getTime()));
                // getActualMaximum is evaluated after the first set, so it is the length of the
                // selected month: "February" and "2024" give from 2024-02-01 and to 2024-02-29.
                calendar.set(Integer.parseInt(selectedYear), calendarMonth.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                archivesUrl = archivesUrl.replace("#to#", sdf.format(calendar.getTime()));
            } else {
                // For all months, from and to are sent as empty values.
                archivesUrl = archivesUrl.replace("#from#", "");
                archivesUrl = archivesUrl.replace("#to#", "");
            }

            archivesUrl = archivesUrl.replace("#offset#", postOffset + "");
            archivesUrl = archivesUrl.replace("#limit#", postLimit + "");

            // The archive parameter is dropped from the query entirely.
            archivesUrl = archivesUrl.replace("&archive=#archive#", "");

            Log.d("getArchives", archivesUrl);

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(archivesUrl, null, new ArchiveDataResponseListener());
            }

        } catch (Exception e) {
            // A bad month name, a non-numeric year or a null month ends up here, and no request is
            // sent.
            e.printStackTrace();
        }

    }


    /**
     * pull to refresh with API call
     */
    public void setUpSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout
                .setColorSchemeResources(R.color.blue,
                        R.color.primary_green, R.color.primary_green);
        // A refresh reloads every month from offset 0; the success handler then moves the month
        // spinner back to "All".
        swipeRefreshLayout.setOnRefreshListener(() -> {
            allMonth = "all";
            postOffset = 0;
            callApi();

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad == false) {
            isFirstLoad = false;
            allMonth = "";
            // If the stored month position differs, the spinner is moved to it without animation
            // and the list reloads.
            if (selectedMonthYearPos != (int) SharedPrefManager.getInstance(this).getFloatValue("user_selected_month_year_pos")) {
                selectedMonthYearPos = (int) SharedPrefManager.getInstance(this).getFloatValue("user_selected_month_year_pos");
                spinnerMonthYear.setSelection(selectedMonthYearPos, false);
                callApi();
            } else if (!selectedTAUuid.equals(SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"))) {
                // Otherwise, if the stored area differs, the area spinner is moved to the last
                // matching index (0 if none) and the list reloads.
                selectedTAUuid = SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid");

                String taLists = SharedPrefManager.getInstance(this).getValue("quiz_ta");
                Type type = new TypeToken<ArrayList<TBase>>() {
                }.getType();
                List<TBase> taList = new Gson().fromJson(taLists, type);
                int pos = 0;
                for (int i = 0; i < taList.size(); i++) {
                    if (taList.get(i).getUuid().equals(selectedTAUuid)) {
                        pos = i;
                    }
                }
                spinnerTAList.setSelection(pos, false);
                allMonth = "";
                callApi();
            }
        }
    }

    private class ArchiveDataResponseListener extends OnGetResponse {
        public ArchiveDataResponseListener() {
            super();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // Cleared first so the flag resets even if parsing fails below.
            loading = false;
            try {
                // The body is decoded with the platform default charset.
                String result = new String(responseBody);

                if (!result.isEmpty()) {
                    currentPostCount = 0;
                    JSONArray jsonArray = new JSONArray(result);

                    // An empty page while nothing is listed shows the coming-soon layout instead
                    // of the list.
                    if (jsonArray.length() == 0 && postQuizDetails.size() == 0) {
                        findViewById(R.id.scroll_view).setVisibility(View.GONE);
                        findViewById(R.id.layout_coming_soon).setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);

                    } else {

                        findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_coming_soon).setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);

                        currentPostCount = jsonArray.length();
                        // The list is replaced rather than appended to, while postOffset still
                        // advances: offset 0 plus 10 rows gives 10 for the next request.
                        postQuizDetails.clear();
                        Type type = new TypeToken<ArrayList<TPostDetail>>() {
                        }.getType();
                        List<TPostDetail> postDetails = new Gson().fromJson(jsonArray.toString(), type);
                        postQuizDetails.addAll(postDetails);
                        postOffset = postOffset + jsonArray.length();
                        quizListAdapter.notifyDataSetChanged();
                    }

                } else {
                    currentPostCount = 0;
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after either branch and after a JSON error alike.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
            // After an all-months load (a refresh), the month spinner is moved back to position 0, the "All"
            // entry, when it is not there already (else it fires again and reloads).
            if (allMonth.equals("all") && spinnerMonthYear.getSelectedItemPosition() != 0) {
                spinnerMonthYear.setSelection(0);
            }

            // Removes the placeholder shown by callApi.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_archive_list_shimmer, QuizArchiveActivity.this);
        }


        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Logs the status, clears loading and stops the refresh indicator.
            Log.e("AsyncTask", "status code" + statusCode);
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }


    }

    private class MonthListListner extends OnGetResponse {

        public MonthListListner() {
            super();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            try {
                String result = new String(responseBody);

                // An empty body leaves the month spinner unfilled, so no archive load follows from
                // it.
                if (!result.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(result);
                    Type type = new TypeToken<ArrayList<TMonths>>() {
                    }.getType();
                    // The spinner is built from ApplicationConstants.monthListArray, filled here from this response.
                    monthsList = new Gson().fromJson(jsonArray.toString(), type);
                    // The month constants must be filled before populateMonth reads them to build
                    // the spinner.
                    QuizCenterActivity.fillMonthList(monthsList);
                    populateMonth();
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A failure is ignored, so the month spinner stays as it was.
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The home arrow acts as back; the event is sent after onBackPressed, and any
            // exception falls through to the superclass call.
            if (id == android.R.id.home) {
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("LeaderBoard Archive Back Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            }
        } catch (Exception e) {

        }
        return super.onOptionsItemSelected(item);
    }

}
