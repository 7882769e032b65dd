/*
 * Shows one list of webinars, upcoming or past, chosen by the "filter" intent extra, and lets the
 * filter panel narrow it. On start it fetches the webinar therapeutic areas, hands them once to
 * the FilterTabsFragment and hides the panel. Only then does it request the webinars, whether the
 * area request succeeded or failed. The webinar request combines a status and date window fixed by
 * the mode with the panel's query string, and applying a changed query through goBack resets the
 * offset and fetches again. Each successful response replaces the RecyclerView's adapter with a
 * new one holding only that response, or shows the no-record text.
 */
package com.vallanex.webinar;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.search.FilterTabsFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllWebinarFilterActivity extends AppCompatActivity {

    /**
     * Looked up once in onCreate; getFilterParams and the floating button check it for null before
     * using it.
     */
    public FilterTabsFragment filterTabsFragment;
    /**
     * Lets only the first updateFilters call reach the panel; nothing sets it back to true, so
     * later area responses in this activity are ignored.
     */
    private boolean refreshFilters = true;
    private RecyclerView recyclerViewList;
    private LinearLayoutManager mLayoutManager;
    private boolean loading;
    /**
     * Sent as the "offset" parameter; goBack resets it to 0 and each parsed response advances it
     * by its item count.
     */
    int postOffset = 0;
    /**
     * Page size sent as "limit" on every webinar request.
     */
    int postLimit = 100;
    /**
     * Panel query last applied, appended as-is to the webinar URL; it starts empty so the first
     * request has no panel filters, and goBack compares against it to skip refetching an unchanged
     * filter.
     */
    private String filterString = "";
    private LinearLayout layoutProgressBar;
    private RelativeLayout webinarLayout;
    /**
     * Each holds the last parsed page for its mode; goBack empties the current mode's list before
     * refetching.
     */
    private ArrayList<TPostDetail> upcomingWebinarList;
    private ArrayList<TPostDetail> pastWebinarList;
    String currentDate;
    private TextView textViewNoRecordFound;
    /**
     * Compared against the "filter" extra; any value other than "upcoming" selects past mode.
     */
    private String upComing = "upcoming";
    private String past = "past";
    /**
     * Stays empty when the activity starts without a "filter" extra, and then nothing is fetched.
     */
    private String webinarListMode = "";
    /**
     * Default date bounds, both fixed in onCreate: fromDate is today for upcoming, toDate is
     * yesterday for past, so an activity left open past midnight keeps the old dates.
     */
    String fromDate="",toDate="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinar_filter);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // SimpleDateFormat uses the default locale and Calendar the default time zone, so "today"
        // is the device's local date.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = dateFormat.format(Calendar.getInstance().getTime());
        fromDate=currentDate;

        // One day back, so the past window's end date is the day before the upcoming window's
        // start date.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -1);
       toDate = dateFormat.format(c.getTime());

        layoutProgressBar = findViewById(R.id.layout_progress);
        recyclerViewList = findViewById(R.id.recycler_view_list);
        textViewNoRecordFound = findViewById(R.id.textView_no_record_found);
        filterTabsFragment = (FilterTabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs);
        webinarLayout = findViewById(R.id.webinarLayout);
        textViewNoRecordFound.setVisibility(View.GONE);

        webinarLayout.setBackground(webinarLayout.getContext().getResources().getDrawable(R.drawable.card_gradient_green));

        // Tells RecyclerView that adapter changes don't resize the view itself, so it can skip a
        // full relayout on each change.
        recyclerViewList.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewList.setLayoutManager(mLayoutManager);


        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        setupFabButton();

        // Without the extra, neither the mode nor the title is set and no request is made.
        if (getIntent().getStringExtra("filter") != null) {
            //if the user has selected upcoming webinar
            if (getIntent().getStringExtra("filter").equals(upComing)) {
                webinarListMode = upComing;
                getSupportActionBar().setTitle(getResources().getString(R.string.upComingWebinar));
            } else {
                webinarListMode = past;//past
                getSupportActionBar().setTitle(getResources().getString(R.string.pastWebinar));
            }

            // Areas load first; their listener starts the webinar request on both success and
            // failure.
            callTAapi();
        }
    }

    //  handle the toolbar back arrow
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back navigation runs first, then the engagement event is recorded; returning true
        // consumes the tap.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            Tracker mTracker = com.vallanex.mobileapp.VallaNex.tracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Android-App-Engagement")
                    .setAction("Back Arrow Clicked")
                    .setLabel("Filter Screen")
                    .build());

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The floating button only reveals the filter panel; the chosen filters take effect later
     * through goBack.
     */
    public void setupFabButton() {
        final FloatingActionButton fabAns = findViewById(R.id.fab_ans);
        fabAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterTabsFragment != null) {
                    filterTabsFragment.setVisibility(View.VISIBLE);
                }
                com.google.android.gms.analytics.Tracker mTracker = com.vallanex.mobileapp.VallaNex.tracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Filter Button Clicked")
                        .setLabel("Search Screen")
                        .build());
            }
        });
    }

    /**
     * With applyFilters false this acts as Back. With true it refetches only when the panel's
     * query differs from filterString, so unchanged selections make no request; on a change it
     * empties the current mode's list, stores the new query and restarts at offset 0.
     */
    public void goBack(boolean applyFilters) {

        if (applyFilters) {

            if (webinarListMode.equals(upComing)) {
                if (!filterString.equals(getFilterParams())) {

                    if (upcomingWebinarList != null)
                        upcomingWebinarList.clear();
                    else
                        upcomingWebinarList = new ArrayList<>();

                    filterString = getFilterParams();
                    // Restarting at 0 makes the new filter begin from the first page instead of
                    // after the old results.
                    postOffset = 0;
                    getWebinarFromServer();

                }
            } else {

                if (!filterString.equals(getFilterParams())) {
                    if (pastWebinarList != null)
                        pastWebinarList.clear();
                    else
                        pastWebinarList = new ArrayList<>();

                    filterString = getFilterParams();
                    postOffset = 0;
                    getWebinarFromServer();

                }
            }

        } else {
            onBackPressed();
        }
    }


    /**
     * Returns the panel's query string, or "" when the fragment is missing, which goBack treats
     * like an empty filter.
     */
    public String getFilterParams() {
        if (filterTabsFragment != null)
            return filterTabsFragment.getWebinarInfocenterFilterParams();
        return "";
    }

    public void updateFilters(JSONObject filtersJson) {
        if (refreshFilters) {
            filterTabsFragment.updateWebinarInfocenterFilters(filtersJson);
            refreshFilters = false;
        }
    }


    /**
     * Loads the webinar therapeutic areas for the filter panel; the progress bar shown here is
     * hidden only by the webinar listener.
     */
    private void callTAapi() {
        layoutProgressBar.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null) {
            String url = "https://www.medportal.example/api/v2/therapeutics";
            // The type filter is written into the URL, so requestParams stays empty.
            url = url.concat("?type=webinar");

            networkObj.getData(url, requestParams, new TADataResponseListener());
        }
    }

    /**
     * Both outcomes end by hiding the panel and starting the webinar fetch, so the list loads even
     * when the areas don't.
     */
    private class TADataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            try {

                // The body must be a bare JSON array; it is wrapped as {"therapeutics": [...]} for
                // the panel, and new String decodes it with the platform default charset.
                String response = new String(responseBody);
                JSONArray array = new JSONArray(response);
                JSONObject jsonObject = new JSONObject();

                // put returns the same object, so the reassignment keeps the same instance.
                jsonObject = jsonObject.put("therapeutics", array);
                updateFilters(jsonObject);
            } catch (Exception ex) {
                // Any parse error is only logged; the panel keeps no areas, but the webinar fetch
                // below still runs.
                ex.printStackTrace();
            }

            // Runs after the try block, whether or not the areas parsed.
            filterTabsFragment.setVisibility(View.GONE);
            getWebinarFromServer();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // The status code and error body are ignored; the panel stays unfilled.
            filterTabsFragment.setVisibility(View.GONE);
            getWebinarFromServer();
        }
    }

    /**
     * Builds the webinar request from mode, paging and filterString. Example: upcoming mode with
     * an empty filterString sends offset=0, limit=100, status=0,1, from=today, an empty to, and
     * posttypes=6.
     */
    private void getWebinarFromServer() {
        try {
            // Raised here and lowered by either outcome of the listener.
            loading = true;
            layoutProgressBar.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("offset", postOffset);
            params.put("limit", postLimit);
            // Upcoming uses statuses "0,1" from today with no end date; past uses status "2" up to
            // yesterday with no start date. A duration applied in the panel brings its own "&from=" date; All brings none.
            boolean panelFrom = filterString.matches(".*&from=\\d.*");
            // matches() must cover the whole string, hence the leading and trailing .*; an
            // "&from=" followed by a non-digit or nothing doesn't count, so the default from is
            // still sent.
            if (webinarListMode.equals(upComing)) {
                params.put("status", "0,1");
                if (!panelFrom) params.put("from", fromDate);
                params.put("to", "");
            } else {
                params.put("status", "2");
                // With a panel duration in past mode, the "&from=" in the URL is the only from
                // value sent.
                if (!panelFrom) params.put("from", "");
                params.put("to", toDate);
            }
            params.put("posttypes","6");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // filterString is appended directly to the query after version=2.
                networkObj.getData("https://www.medportal.example/api/v2/all-webinars?version=2".concat(filterString), params,
                        new WebinarsDataResponseListener());
            }
        } catch (Exception ex) {
            // Any exception while building the request is only logged.
            ex.printStackTrace();
        }

    }

    /**
     * Shows one response page; each success builds a new adapter, so earlier pages are not kept on
     * screen.
     */
    private class WebinarsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            layoutProgressBar.setVisibility(View.GONE);
            String response = new String(responseBody);

            // A missing extra or a body of exactly "[]" shows the no-record text instead of the
            // list.
            if (getIntent().getStringExtra("filter") != null && !response.equals("[]")) {
                textViewNoRecordFound.setVisibility(View.GONE);
                recyclerViewList.setVisibility(View.VISIBLE);
                try {
                    // An empty body skips parsing: the list stays visible with its previous
                    // adapter and postOffset is unchanged.
                    if (!response.isEmpty()) {


                        // Parsed only for its length, and so that malformed JSON raises
                        // JSONException before Gson runs.
                        JSONArray array = new JSONArray(response);

                        if (webinarListMode.equals(upComing)) {
                            WebinarRecyclerAdapter adapter = new WebinarRecyclerAdapter();
                            Gson gson = new Gson();
                            // The list field is replaced by this page's items, not appended to.
                            upcomingWebinarList = gson.fromJson(response, new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType());

                            for (TPostDetail web : upcomingWebinarList) {
                                adapter.addCardItem(web);
                            }

                            recyclerViewList.setAdapter(adapter);
                        } else if (webinarListMode.equals(past)) {
                            WebinarPastRecyclerAdapter adapter = new WebinarPastRecyclerAdapter();
                            Gson gson = new Gson();
                            pastWebinarList = gson.fromJson(response, new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType());

                            for (TPostDetail web : pastWebinarList) {
                                adapter.addCardItem(web);
                            }

                            recyclerViewList.setAdapter(adapter);
                        }

                        // Example: offset 0 with 37 items returned gives offset 37 for the next
                        // request.
                        postOffset = postOffset + array.length();
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the list stays visible and the offset doesn't
                    // move.
                    e.printStackTrace();
                }
            } else {
                recyclerViewList.setVisibility(View.GONE);
                textViewNoRecordFound.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // Any failure status hides the list and shows the no-record text; the error body is
            // ignored.
            loading = false;
            layoutProgressBar.setVisibility(View.GONE);
            recyclerViewList.setVisibility(View.GONE);
            textViewNoRecordFound.setVisibility(View.VISIBLE);
        }
    }
}
