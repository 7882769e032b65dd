/*
 * Shows a paged leaderboard for a chosen TA and month, with the current user's own rank in a
 * header. onCreate restores the stored TA uuid and month position. initUI builds the views, and
 * its populateSpinner call fills the TA spinner and requests the month list. When the months
 * arrive, populateMonth fills the month spinner, picks a month and calls callApi, which loads
 * leaders only when the launching intent set isLeaders. LeaderDataResponseListener appends each
 * page, advances postOffset and sets currentPostCount, which the scroll listener checks before
 * asking for more. Both spinners, swipe refresh and onResume share postOffset, the selected TA,
 * month and year, and the preferences store; each selection change resets postOffset to 0 and
 * clears the adapters before loading.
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
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub activity to show list of Archived posts for Quiz and Leaders view.
 */

public class QuizLeaderActivity extends AppCompatActivity {
    /**
     * Holds the leaderboard list; LeaderDataResponseListener attaches leaderBoardAdapter to it
     * again on every non-empty page.
     */
    private RecyclerView recyclerViewList;
    private Spinner spinnerTAList, spinnerMonthYear;
    /**
     * Lets onResume skip its re-sync on the first resume, which directly follows onCreate.
     */
    private boolean isFirstLoad = true;
    /**
     * Latest months parsed by MonthListListner; populateMonth turns them into spinner labels.
     */
    private List<TMonths> monthsList;
    /**
     * Backing list of quizListAdapter; the adapter's click handler reads the clicked entry's uuid
     * from it by position.
     */
    private List<TPostDetail> postQuizDetails;
    /**
     * Every leader page loaded so far, in server order; leaderBoardAdapter wraps this same
     * instance, and swipe refresh clears it. The listener checks its size to decide whether an
     * empty page means nothing to show.
     */
    private List<TQuizLeaders> leadersList;
    /**
     * selectedMonth holds an English month name and selectedYear a year string, both split from a
     * "Name - year" label by populateMonth or the month listener; getLeaders parses both, so they
     * must be set before a leader request. selectedTAUuid fills the therapeutics query parameter.
     */
    private String selectedMonth, selectedYear, selectedTAUuid = "";
    private LeaderBoardAdapter leaderBoardAdapter;
    private QuizListAdapter quizListAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * True from callApi until a leader response or failure arrives; while true the scroll listener
     * asks for nothing.
     */
    private boolean loading = false;
    /**
     * currentPostCount is the size of the last non-empty page; postOffset counts leaders loaded so
     * far and is sent as the offset; postLimit is the page size; selectedMonthYearPos indexes
     * ApplicationConstants.monthListArray.
     */
    private int currentPostCount = 0, postOffset = 0, postLimit = 10, selectedMonthYearPos = -1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout goToQuizView;
    /**
     * Set by populateMonth so the month listener can ignore the callback for the month it just
     * preselected.
     */
    private boolean skipInitialMonthSelection = false;
    /**
     * Last page parsed by LeaderDataResponseListener; onResume re-syncs only once it holds at
     * least one leader.
     */
    List<TQuizLeaders> quizLeadersList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_archieve);
        
        // The stored TA uuid feeds getLeaders before any spinner callback sets it. The month
        // position is read as a float and truncated to an int.
        selectedTAUuid = SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid");
        selectedMonthYearPos = (int) SharedPrefManager.getInstance(this).getFloatValue("user_selected_month_year_pos");
        initUI();
        // Assigns swipeRefreshLayout, which the leader listener and refresh handler use; initUI
        // has already sent the month request by the time this runs.
        setUpSwipeRefresh();
    }
    
    /**
     * Initialize UI component and set the properties.
     */
    private void initUI() {
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.leaderboard));
        // The shimmer placeholder stays until LeaderDataResponseListener.onSuccess stops it after
        // a response.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_leaderboard_list_shimmer, this);
        
        // The title is replaced only when both the stored TA name and the stored month label are
        // non-empty; otherwise the leaderboard string stays until populateMonth sets the title.
        if (SharedPrefManager.getInstance(this).getValue("user_selected_ta") != null && !SharedPrefManager.getInstance(this).getValue("user_selected_ta").isEmpty() && SharedPrefManager.getInstance(this).getValue("user_selected_month_year") != null && !SharedPrefManager.getInstance(this).getValue("user_selected_month_year").isEmpty()) {
            getSupportActionBar().setTitle(SharedPrefManager.getInstance(this).getValue("user_selected_ta").concat(" - ").concat(String.valueOf(SharedPrefManager.getInstance(this).getValue("user_selected_month_year"))));
        }
        
        ImageView imgUser = findViewById(R.id.imageView_user);
        TextView textViewName = findViewById(R.id.textView_name);
        RelativeLayout layoutHeader = findViewById(R.id.layout_header);
        
        recyclerViewList = findViewById(R.id.recycler_view_list);
        ImageView imgTASpecialty = findViewById(R.id.imageView_specialty);
        ImageView imgMonthList = findViewById(R.id.imageView_month);
        
        recyclerViewList.setFocusable(false); //This will stop auto focus on recycler view item
        layoutHeader.requestFocus(); //Request focus on the header instead
        
        spinnerTAList = findViewById(R.id.spinner_ta_list);
        spinnerMonthYear = findViewById(R.id.spinner_month_year);
        
        //Custom Spinner height fix
        try {
            // Reads the Spinner's private popup through reflection, and only for the TA spinner. A
            // dropdown-mode spinner holds a ListPopupWindow; anything else throws
            // ClassCastException, which is caught, and the default height stays.
            Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            
            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popupField.get(spinnerTAList);
            // Set popupWindow height to 600px
            popupWindow.setHeight(600);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        
        // Both lists are created before the adapters that wrap them, and later code appends to
        // these same instances, so they must not be reassigned.
        postQuizDetails = new ArrayList<>();
        leadersList = new ArrayList<>();
        
        // Both icons just open their spinner's dropdown.
        imgTASpecialty.setOnClickListener(view -> {
            spinnerTAList.performClick();
        });
        
        imgMonthList.setOnClickListener(view -> {
            spinnerMonthYear.performClick();
        });
        
        // The scroll listener reads child count, item count and first visible position from this
        // manager.
        layoutManager = new LinearLayoutManager(this);
        recyclerViewList.setLayoutManager(layoutManager);
        
        //Add divider between cards
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewList.getContext(), layoutManager.getOrientation());
        recyclerViewList.addItemDecoration(dividerItemDecoration);
        
        //Pagination Scroll Listener
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!loading) {
                    // Example: 10 leaders loaded, 6 children on screen, first visible position 4
                    // gives 6 + 4 = 10, which is at least 10, so the next page is requested.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (currentPostCount > 0) { //This will stop further API calls if post count is 0
                            callApi();
                        }
                    }
                }
            }
        });
        
        // The TA list JSON stored under quiz_ta; Gson returns null for a null or empty string, and
        // populateSpinner accepts a null list.
        String taListString = SharedPrefManager.getInstance(this).getValue("quiz_ta");
        List<TBase> taList = new Gson().fromJson(taListString, new TypeToken<ArrayList<TBase>>() {
        }.getType());
        
        // populateSpinner also calls getMonthList, which starts the chain leading to the first
        // leader load.
        populateSpinner(taList);
        
        //User Info
        if (VallaNex.getLocalUser() != null) {
            // The thumbnail loads through Picasso with the avatar placeholder; without Picasso or
            // a thumbnail URL the avatar is shown directly.
            if (VallaNex.getPicasso() != null && !VallaNex.getLocalUser().getThumbnailUrl().isEmpty()) {
                VallaNex.getPicasso().load(VallaNex.getLocalUser().getThumbnailUrl()).placeholder(R.drawable.avatar_100x100).into(imgUser);
            } else {
                imgUser.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.avatar_100x100));
            }
            
            textViewName.setText(VallaNex.getLocalUser().getAuthorName());
        }
        
        // The position indexes leadersList, the same list the adapter shows, so the uuid read here
        // is the clicked leader's.
        leaderBoardAdapter = new LeaderBoardAdapter(leadersList, position -> {
            // Log profile click event.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("LeaderBoard Profile Clicked")
                    .setLabel(VallaNex.getUserName().concat(" - ").concat(leadersList.get(position).getUser().getUuid()))
                    .build());
            
            Intent intent = new Intent(QuizLeaderActivity.this, UserProfileActivity.class);
            intent.putExtra("uuid", leadersList.get(position).getUser().getUuid());
            startActivity(intent);
        });
        
        //Quiz list
        quizListAdapter = new QuizListAdapter(postQuizDetails, position -> {
            // Log quiz click event.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Archive List Quiz Clicked")
                    .setLabel(VallaNex.getUserName().concat(" - ").concat(postQuizDetails.get(position).getUuid()))
                    .build());
            
            Intent intent = new Intent(QuizLeaderActivity.this, QuizDetailActivity.class);
            intent.putExtra("postID", postQuizDetails.get(position).getUuid());
            startActivity(intent);
        });
        
        // Without isLeaders set to true the rank header is hidden, and callApi never requests
        // leaders.
        if (!getIntent().getBooleanExtra("isLeaders", false)) {
            findViewById(R.id.layout_rank).setVisibility(View.GONE);
            findViewById(R.id.textView_winner).setVisibility(View.GONE);
            findViewById(R.id.textView_user_relative_position).setVisibility(View.GONE);
        }
        
        goToQuizView = (LinearLayout) findViewById(R.id.goToQuizView);
        
        // Opens QuizDetailActivity with no postID extra.
        goToQuizView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuizLeaderActivity.this, QuizDetailActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * This is a generic method to call api and get post data.
     */
    public void callApi() {
        // Marks a request in flight for the scroll listener before any request is made; leaders
        // are fetched only when the launching intent carries isLeaders as true.
        loading = true;
        if (getIntent().getBooleanExtra("isLeaders", false)) {
            getLeaders();
        }
    }
    
    /**
     * This method calls the leaders api and get data.
     */
    private void getLeaders() {
        String url = "";
        
        try {
            // Each #name# placeholder in the template is replaced in turn; quizUuid is left empty.
            url = "https://www.app-host.example/api/v2/quiz-leaders?quizUuid=#quizUuid#&therapeutics=#therapeutics#&from=#from#&to=#to#&offset=#offset#&limit=#limit#&userUuid=#userUuid#";
            
            url = url.replace("#quizUuid#", "");
            url = url.replace("#therapeutics#", selectedTAUuid);
            
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing a US month name with MMMM gives a date whose only used part is its month,
            // read back from cal. Example: "February" with year Y yields month index 1, a from
            // date on the 1st, and a to date on the 28th or 29th depending on Y.
            Date date = new SimpleDateFormat("MMMM", Locale.US).parse(selectedMonth);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The from date is the first day of the chosen month and year. This call also moves
            // calendar into that month, which the getActualMaximum call for the to date relies on.
            calendar.set(Integer.parseInt(selectedYear), cal.get(Calendar.MONTH), calendar.getActualMinimum(Calendar.DATE));
            url = url.replace("#from#", sdf.format(calendar.getTime()));
            
            // getActualMaximum is read after the from date's calendar.set has moved calendar into the
            // chosen month, so it gives that month's own last day, such as 28 or 29 for February or
            // 31 for January. Keep this after that calendar.set.
            calendar.set(Integer.parseInt(selectedYear), cal.get(Calendar.MONTH), calendar.getActualMaximum(Calendar.DATE));
            url = url.replace("#to#", sdf.format(calendar.getTime()));
            
            // Example: after two full pages of 10, offset is 20 and limit is 10.
            url = url.replace("#offset#", "" + postOffset);
            url = url.replace("#limit#", "" + postLimit);
            // The local user's uuid is sent so the server can place that user's own entry; a null
            // local user throws here and is caught below.
            url = url.replace("#userUuid#", VallaNex.getLocalUser().getUuid());
            
            Log.d("getLeaders", url);
            
            // With no network object no request is sent.
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new LeaderDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Handles one leader page: fills the user's rank header on the first page, appends the page,
     * advances postOffset and stops swipe refresh and shimmer.
     */
    private class LeaderDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Cleared first, so the scroll listener can ask again even if parsing below fails.
            loading = false;
            
            try {
                // Decoded with the platform default charset; an empty body stops paging without
                // touching the list.
                String responseString = new String(response);
                if (!responseString.isEmpty()) {
                    JSONArray result = new JSONArray(responseString);
                    if (result.length() > 0) {
                        
                        // The JSONArray is serialised again and read by Gson into TQuizLeaders
                        // objects.
                        quizLeadersList = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<TQuizLeaders>>() {
                        }.getType());
                        
                        /**
                         * Setting user's own rank details.
                         */
                        if (postOffset == 0) {
                            if (quizLeadersList.get(0).getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) {
                                // The raw JSON object is passed and parsed again in
                                // populateUserRank.
                                populateUserRank(result.getJSONObject(0));
                            } else {
                                ((TextView) findViewById(R.id.textView_rank)).setText("N/A");
                                findViewById(R.id.textView_user_relative_position).setVisibility(View.GONE);
                                findViewById(R.id.textView_winner).setVisibility(View.GONE);
                            }
                        }
                        
                        findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_coming_soon).setVisibility(View.GONE);
                        
                        //Stop Swipe Refresh After Response
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(true);
                        
                        // A non-zero count lets the scroll listener ask for the next page. The
                        // empty-list and empty-response branches below set it to 0, which stops paging.
                        currentPostCount = result.length();
                        // Example: a page of 10 at offset 10 makes leadersList hold 20 and the
                        // next offset 20.
                        leadersList.addAll(quizLeadersList);
                        
                        postOffset = postOffset + result.length();
                        
                        recyclerViewList.setAdapter(leaderBoardAdapter);
                        leaderBoardAdapter.notifyDataSetChanged();
                    } else if (leadersList.size() == 0) {
                        findViewById(R.id.scroll_view).setVisibility(View.GONE);
                        findViewById(R.id.layout_coming_soon).setVisibility(View.VISIBLE);
                        //Stop Swipe Refresh After Response
                        currentPostCount = 0; //This will stop further API calls if post count is 0
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                    
                } else {
                    currentPostCount = 0; //This will stop further API calls if post count is 0
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            //Stop Swipe Refresh After Response
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
            
            // The shimmer started in initUI or by a refresh is removed here.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_leaderboard_list_shimmer, QuizLeaderActivity.this);
        }
        
        @Override
        public void onFailure(int statusCode, byte[] error) {
            Log.e("AsyncTask", "status code" + statusCode);
            // Clearing loading lets a later scroll retry the same offset, since postOffset was not
            // advanced.
            loading = false;
            //Stop Swipe Refresh After Response
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }
    
    /**
     * This method calls the month list api and get data.
     */
    private void getMonthList() {
        String url = "";
        
        try {
            // The TA uuid is read from preferences rather than selectedTAUuid; the TA listener
            // stores the preference before calling this, so both hold the same value.
            url = "https://www.app-host.example/api/v2/quiz-entities?type=months&ta=#therapeutics#";
            url = url.replace("#therapeutics#", SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"));
            
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // MonthListListner fills the month spinner, and populateMonth then starts the
                // leader load.
                networkObj.getData(url, null, new MonthListListner());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //Api listener for month response
    private class MonthListListner extends OnGetResponse {
        /**
         * A non-array body throws JSONException, which is printed and leaves the month spinner as
         * it was.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String responseString;
            try {
                responseString = new String(response);
                if (!responseString.isEmpty()) {
                    JSONArray result = new JSONArray(responseString);
                    
                    monthsList = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<TMonths>>() {
                    }.getType());
                    populateMonth(monthsList);
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onFailure(int statusCode, byte[] error) {
        }
    }
    
    /**
     * This method populates the current user rank details.
     *
     * @param userRank JSON of the current user's leaderboard entry
     */
    private void populateUserRank(JSONObject userRank) {
        TextView points = findViewById(R.id.textView_points);
        TextView rank = findViewById(R.id.textView_rank);
        TextView relativePosition = findViewById(R.id.textView_user_relative_position);
        
        // Parses the user's own entry again into TQuizLeaders to read its score, rank and relative
        // position.
        TQuizLeaders tQuizLeaders = new Gson().fromJson(userRank.toString(), new TypeToken<TQuizLeaders>() {
        }.getType());
        
        if (tQuizLeaders != null) {
            // Example: a score of 40 shows as "40" followed by a space and the points string.
            points.setText(String.valueOf(tQuizLeaders.getScore()).concat(" ").concat(getResources().getString(R.string.points)));
            rank.setText(String.valueOf(tQuizLeaders.getRank()));
            
            // The relative position line appears only for values above 0; its string's #pos#
            // placeholder takes the number.
            if (tQuizLeaders.getRelativePosition() > 0) {
                relativePosition.setText(getResources().getString(R.string.relative_position).replace("#pos#", String.valueOf(tQuizLeaders.getRelativePosition())));
            } else {
                relativePosition.setVisibility(View.GONE);
            }
        } else {
            rank.setText("N/A");
            relativePosition.setVisibility(View.GONE);
            findViewById(R.id.textView_winner).setVisibility(View.GONE);
        }
    }
    
    /**
     * This method will populate the spinner for TA list.
     */
    public void populateSpinner(List<TBase> taList) {
        // A null or empty TA list leaves the spinner unfilled, but the months are still requested
        // by the getMonthList() call at the end of this method.
        if (taList != null && taList.size() > 0) {
            // Labels are added in taList order, so a spinner position equals a taList index, which
            // onItemSelected relies on.
            List<String> listSpecialty = new ArrayList<>();
            int selectedIdx = 0;
            for (int idx = 0; idx < taList.size(); idx++) {
                listSpecialty.add(taList.get(idx).getName());
                
                // Picks the entry whose uuid matches the stored one, the last match if several do;
                // with no match the first entry is selected.
                if (taList.get(idx).getUuid().equals(SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"))) {
                    selectedIdx = idx;
                }
            }
            
            ArrayAdapter<String> taAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listSpecialty);
            taAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            spinnerTAList.setAdapter(taAdapter);
            spinnerTAList.setSelection(selectedIdx, false);
            spinnerTAList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Resets paging and clears both adapters so the next load starts from offset 0
                    // for the new TA.
                    selectedTAUuid = taList.get(position).getUuid();
                    postOffset = 0;
                    quizListAdapter.clearList();
                    leaderBoardAdapter.clearList();
                    
                    // Before the month list has arrived the month spinner has no item, and
                    // populateMonth sets the title.
                    if (spinnerMonthYear.getSelectedItem() != null)
                        getSupportActionBar().setTitle(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
                    
                    // The stored uuid is read by getMonthList just below, and by onResume and
                    // onCreate later.
                    SharedPrefManager.getInstance(QuizLeaderActivity.this).StorePreference("user_selected_ta_uuid", selectedTAUuid);
                    SharedPrefManager.getInstance(QuizLeaderActivity.this).StorePreference("user_selected_ta", taList.get(position).getName());
                    
                    // Leaders for the new TA load only through this month request, whose listener
                    // calls populateMonth and then callApi.
                    getMonthList();
                    
                    // Log
                    if (spinnerMonthYear.getSelectedItem() != null)
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("LeaderBoard Archive List ".concat(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString())))
                                .setLabel(VallaNex.getUserName())
                                .build());
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Months are requested even when the TA list is null or empty.
        getMonthList();
    }
    
    /**
     * This method will populate the spinner for month list.
     *
     * @param monthList months available for the selected TA
     */
    private void populateMonth(List<TMonths> monthList) {
        if (monthList != null && monthList.size() > 0) {
            // ApplicationConstants.monthListArray is a shared static list; it is cleared and
            // refilled, and the month adapter wraps it directly.
            ApplicationConstants.monthListArray.clear();
            
            for (TMonths m : monthList) {
                // The month number is used as an index into the Months enum's values, so it must
                // lie from 0 to one less than the constant count.
                String month = ApplicationConstants.Months.values()[m.getMonth()].name();
                int year = m.getYear();
                
                // Entries take the form "Name - year". The split(" - ") calls below, for the
                // preselected entry and in the month listener, depend on this exact separator.
                ApplicationConstants.monthListArray.add(month + " - " + year);
            }
            
            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0, hence the plus one before Utility.getMonth. The current
            // month is chosen if its label is present, otherwise the last entry; with three
            // entries and no match the position is 2.
            if (ApplicationConstants.monthListArray.contains(Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR))) {
                selectedMonthYearPos = ApplicationConstants.monthListArray.indexOf(Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR));
            } else {
                if (ApplicationConstants.monthListArray.size() > 0) {
                    selectedMonthYearPos = ApplicationConstants.monthListArray.size() - 1;
                } else {
                    selectedMonthYearPos = 0;
                }
            }
            
            if (ApplicationConstants.monthListArray.size() > 0) {
                // Splitting "Name - year" on " - " gives the month name at index 0 and the year at
                // index 1.
                String[] monthYear = ApplicationConstants.monthListArray.get(selectedMonthYearPos).split(" - ");
                selectedMonth = monthYear[0];
                selectedYear = monthYear[1];
            }
            
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ApplicationConstants.monthListArray);
            monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMonthYear.setAdapter(monthAdapter);
            // Selecting without animation and then setting the skip flag lets the listener ignore
            // the callback for this preselected position, which the callApi at the end of this
            // method already loads.
            spinnerMonthYear.setSelection(selectedMonthYearPos, false);
            skipInitialMonthSelection = true;
            spinnerMonthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first callback for the preselected month is skipped, because populateMonth
                    // already starts that load.
                    if (skipInitialMonthSelection && position == selectedMonthYearPos) {
                        skipInitialMonthSelection = false;
                        return;
                    }
                    // Any other position also clears the flag, so only one callback can ever be
                    // skipped.
                    skipInitialMonthSelection = false;
                    selectedMonthYearPos = position;
                    postOffset = 0;
                    quizListAdapter.clearList();
                    leaderBoardAdapter.clearList();
                    String[] monthYear = ApplicationConstants.monthListArray.get(selectedMonthYearPos).split(" - ");
                    selectedMonth = monthYear[0];
                    selectedYear = monthYear[1];
                    
                    // Offset and adapters were reset just above, so this loads the first page of
                    // the newly chosen month.
                    callApi();
                    try {
                        getSupportActionBar().setTitle(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // The position is stored here and read back as a float in onCreate and
                    // onResume.
                    SharedPrefManager.getInstance(QuizLeaderActivity.this).StorePreference("user_selected_month_year_pos", selectedMonthYearPos);
                    SharedPrefManager.getInstance(QuizLeaderActivity.this).StorePreference("user_selected_month_year", ApplicationConstants.monthListArray.get(position));
                    
                    // Log
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("LeaderBoard Archive List ".concat(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString())))
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            
            // Sets the title from both spinners' current labels.
            getSupportActionBar().setTitle(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
            
            // Starts the first leader load for the month just chosen.
            callApi();
        }
    }
    
    /**
     * Sets up the swipe refresh layout with a circular spinner and its refresh listener.
     */
    public void setUpSwipeRefresh() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging at offset 0, empties leadersList, shows the shimmer
                // again and requests the first page.
                postOffset = 0;
                
                leadersList.clear();
                leaderBoardAdapter.notifyDataSetChanged();
                Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_leaderboard_list_shimmer, QuizLeaderActivity.this);
                
                callApi();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // This block re-syncs the spinners when the stored TA or month selection differs from the
        // current one, from the second resume on and only after leaders have been loaded.
        if (isFirstLoad) {
            isFirstLoad = false;
        } else if (quizLeadersList != null && quizLeadersList.size() > 0) {
            
            // Re-syncs only when the stored month position or TA uuid differs from this instance's
            // selection; the spinner listeners store these values, so another instance changing
            // its selection while this one is paused makes them differ.
            if (selectedMonthYearPos != (int) SharedPrefManager.getInstance(QuizLeaderActivity.this).getFloatValue("user_selected_month_year_pos") || !selectedTAUuid.equals(SharedPrefManager.getInstance(QuizLeaderActivity.this).getValue("user_selected_ta_uuid"))) {
                
                selectedMonthYearPos = (int) SharedPrefManager.getInstance(QuizLeaderActivity.this).getFloatValue("user_selected_month_year_pos");
                // The month spinner is moved first; populateSpinner below leads to populateMonth,
                // which sets selectedMonthYearPos again from the current date.
                spinnerMonthYear.setSelection(selectedMonthYearPos, false);
                selectedTAUuid = SharedPrefManager.getInstance(QuizLeaderActivity.this).getValue("user_selected_ta_uuid");
                
                String taListString = SharedPrefManager.getInstance(this).getValue("quiz_ta");
                List<TBase> taList = new Gson().fromJson(taListString, new TypeToken<ArrayList<TBase>>() {
                }.getType());
                
                // Same search as in populateSpinner: the last matching uuid wins, defaulting to
                // index 0.
                int selectedIdx = 0;
                for (int idx = 0; idx < taList.size(); idx++) {
                    if (taList.get(idx).getUuid().equals(selectedTAUuid)) {
                        selectedIdx = idx;
                    }
                }
                
                spinnerTAList.setSelection(selectedIdx, false);
                // Rebuilds the TA spinner and requests the months for the stored TA, which in turn
                // reloads the leaders.
                populateSpinner(taList);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar home arrow acts as back, and the event is logged after onBackPressed;
            // any exception is swallowed and handling falls through to the superclass.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                // Log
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
