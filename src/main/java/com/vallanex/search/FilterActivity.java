/*
 * Shows a list of webinars or infocenter cards, chosen by the "filter" intent extra, with a filter
 * tabs fragment for narrowing it. On create it fetches therapeutic areas for that type and passes
 * them once to the tabs fragment through updateFilters. For webinars it then hides the tabs and
 * loads results straight away; for any other type it shows the tabs so filters are picked first.
 * goBack compares the fragment's current query with the last one sent, kept in filterString, and
 * reloads from offset zero only when a reload is due. Each successful response replaces the
 * adapter and advances postOffset by the number of items received.
 */
package com.vallanex.search;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.InfocenterCardAdapter;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.webinar.CMECardAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.infocenter.TinfocenterCard;
import dtos.post.TPostDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends AppCompatActivity {

    private RecyclerView recyclerViewList;
    private LinearLayoutManager mLayoutManager;
    /**
     * Looked up by id in onCreate rather than created here; getFilterParams and the fab click
     * check it for null before use.
     */
    public FilterTabsFragment filterTabsFragment;
    /**
     * Replaced by a new Gson-built list on each successful webinar load; goBack clears it before a
     * new request.
     */
    public ArrayList<TPostDetail> webinarList;
    private LinearLayout layoutProgressBar;
    public ArrayList<TinfocenterCard> infocenterList;
    /**
     * Makes updateFilters push the therapeutic-area data into the tabs fragment only on its first
     * call for this activity instance.
     */
    private boolean refreshFilters = true;
    /**
     * Paging values appended to every result URL: the offset returns to 0 for a new filter query
     * and grows by each response's item count, while the limit stays 100.
     */
    int postOffset = 0, postLimit = 100;
    /**
     * Query text last sent to the server, appended verbatim after limit and offset. It starts
     * empty, so a first load carries no filter, and goBack compares it with the fragment's current
     * query.
     */
    private String filterString = "";
    /**
     * Set true when a result request starts and false when its response arrives, whether it
     * succeeded or failed.
     */
    private boolean loading;
    private TextView textViewNoRecordFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        layoutProgressBar = findViewById(R.id.layout_progress);
        recyclerViewList = findViewById(R.id.recycler_view_list);
        textViewNoRecordFound = findViewById(R.id.textView_no_record_found);
        filterTabsFragment = (FilterTabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs);
        textViewNoRecordFound.setVisibility(View.GONE);
        recyclerViewList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewList.setLayoutManager(mLayoutManager);
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        setupFabButton();
        // Without the extra no title is set and no request is made; any value other than "webinar"
        // is handled as infocenters.
        if (getIntent().getStringExtra("filter") != null) {
            if (getIntent().getStringExtra("filter").equals("webinar")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.webinars));
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.infocenters));
            }
            // The response goes to TADataResponseListener, which starts the first list load for
            // webinars or shows the filter tabs otherwise.
            callTAapi(getIntent().getStringExtra("filter"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Go to parent screen here
        if (item.getItemId() == android.R.id.home) {
            // Returning true below marks the up button as handled, so the superclass never sees
            // it.
            onBackPressed();
            Tracker t = VallaNex.tracker();
            t.send(new HitBuilders.EventBuilder().setCategory("Android-App-Engagement")
                    .setAction("Back Arrow Clicked").setLabel("Filter Screen").build());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Setup filter fab
     */
    public void setupFabButton() {
        FloatingActionButton fab = findViewById(R.id.fab_ans);
        // Shows the tabs fragment again so the user can change filters; the new query is applied
        // only through goBack.
        fab.setOnClickListener(view -> {
            if (filterTabsFragment != null)
                filterTabsFragment.setVisibility(View.VISIBLE);
            Tracker t = VallaNex.tracker();
            t.send(new HitBuilders.EventBuilder().setCategory("Android-App-Engagement")
                    .setAction("Filter Button Clicked").setLabel("Search Screen").build());
        });
    }

    /**
     * With refreshList true, the title is set and the list reloads only when the fragment's query
     * differs from filterString. For example, if "" is stored and the fragment now returns a
     * non-empty query, the list is cleared, the query stored, postOffset reset to 0 and a request
     * sent; returning the same query again sends nothing. With refreshList false, only non-webinar
     * screens close and webinar screens stay open.
     */
    public void goBack(boolean refreshList) {
        if (refreshList) {
            if (getIntent().getStringExtra("filter").equalsIgnoreCase("webinar")) {
                getSupportActionBar().setTitle(getResources().getString(R.string.webinars));
                if (!filterString.equals(getFilterParams())) {
                    if (webinarList != null) {
                        webinarList.clear();
                    } else {
                        webinarList = new ArrayList<>();
                    }
                    filterString = getFilterParams();
                    postOffset = 0;
                    getFilterResultsFromServer();
                }
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.infocenters));
                // Infocenters also reload whenever the query is empty, so clearing every filter
                // always refetches the unfiltered list.
                if (!filterString.equals(getFilterParams()) || getFilterParams().isEmpty()) {
                    if (infocenterList != null) {
                        infocenterList.clear();
                    } else {
                        infocenterList = new ArrayList<>();
                    }
                    filterString = getFilterParams();
                    postOffset = 0;
                    getFilterResultsFromServer();
                }
            }
        } else if (!getIntent().getStringExtra("filter").equalsIgnoreCase("webinar")) {
            onBackPressed();
        }
    }

    /**
     * Returns "" when there is no tabs fragment, which goBack treats as "no filter".
     */
    public String getFilterParams() {
        String filterQuery = "";
        if (filterTabsFragment != null)
            filterQuery = filterTabsFragment.getWebinarInfocenterFilterParams();
        return filterQuery;
    }

    public void updateFilters(JSONObject filters) {
        if (refreshFilters) {
            filterTabsFragment.updateWebinarInfocenterFilters(filters);
            refreshFilters = false;
        }
    }

    /**
     * Call Therapeutic Area Webservice
     */
    private void callTAapi(String type) {
        layoutProgressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String url = "https://www.medportal.example/api/v2/therapeutics";
        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null) {
            networkObj.getData(url.concat("?type=" + type), params, new TADataResponseListener());
        }
    }

    /**
     * The URL is the base plus "?limit=100&offset=N" plus filterString. For example, the first
     * webinar request uses offset 0, and after a response of 25 items the next one uses offset 25.
     */
    public void getFilterResultsFromServer() {
        try {
            loading = true;
            layoutProgressBar.setVisibility(View.VISIBLE);
            String serviceUrl = "";
            if (getIntent().getStringExtra("filter") != null) {
                if (getIntent().getStringExtra("filter").equalsIgnoreCase("webinar")) {
                    serviceUrl = "https://www.medportal.example/api/v2/all-webinars";
                } else {
                    serviceUrl = "https://www.medportal.example/api/v2/infocenters";
                }
            }
            VallaNex.getNetworkObj().getData(serviceUrl
                            .concat("?limit=" + postLimit + "&offset=" + postOffset)
                            .concat(filterString),
                    new RequestParams(), new FilterResultResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FilterResultResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            loading = false;
            layoutProgressBar.setVisibility(View.GONE);
            // Bytes are decoded with the platform default charset.
            String stringData = new String(responseBody);
            // A body that is exactly "[]" counts as no results, as does a missing extra; any other
            // body goes on to parsing.
            if (getIntent().getStringExtra("filter") != null && !stringData.equals("[]")) {
                textViewNoRecordFound.setVisibility(View.GONE);
                recyclerViewList.setVisibility(View.VISIBLE);
                if (getIntent().getStringExtra("filter").equalsIgnoreCase("webinar")) {
                    try {
                        if (!stringData.isEmpty()) {
                            // org.json parses the body only to count its elements for the offset;
                            // Gson does the typed conversion into cards.
                            JSONArray jsonarray = new JSONArray(stringData);
                            CMECardAdapter adapter = new CMECardAdapter();
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType();
                            webinarList = gson.fromJson(stringData, type);
                            // A new adapter is built per response, so the list shows only the
                            // items from this response.
                            adapter.addCME(webinarList);
                            recyclerViewList.setAdapter(adapter);
                            // For example, 100 items received at offset 0 leave the offset at 100.
                            postOffset = postOffset + jsonarray.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (!stringData.isEmpty()) {
                            JSONArray jsonarray = new JSONArray(stringData);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<TinfocenterCard>>() {
                            }.getType();
                            infocenterList = gson.fromJson(stringData, type);
                            // The adapter gets the application context rather than this activity.
                            InfocenterCardAdapter infocenterCardAdapter = new InfocenterCardAdapter(getApplicationContext(), infocenterList);
                            recyclerViewList.setAdapter(infocenterCardAdapter);
                            postOffset = postOffset + jsonarray.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached for a "[]" body or a missing extra; an empty body instead reaches the
                // parsing branch and changes nothing.
                recyclerViewList.setVisibility(View.GONE);
                textViewNoRecordFound.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // On failure the progress bar is hidden, loading ends and the no-record view is shown.
            loading = false;
            layoutProgressBar.setVisibility(View.GONE);
            recyclerViewList.setVisibility(View.GONE);
            textViewNoRecordFound.setVisibility(View.VISIBLE);
        }
    }

    private class TADataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String result = new String(responseBody);
                // The body must be a JSON array; it is wrapped under the "therapeutics" key for
                // the fragment. If parsing fails, the error is printed and the code below still
                // runs without updating the filters.
                JSONArray objTAs = new JSONArray(result);
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("therapeutics", objTAs);
                updateFilters(jsonobject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Webinars load at once with the tabs hidden; other types wait for the user to choose
            // filters, so the progress bar is hidden here because no request follows.
            if (getIntent().getStringExtra("filter").equals("webinar")) {
                filterTabsFragment.setVisibility(View.GONE);
                getFilterResultsFromServer();
            } else {
                layoutProgressBar.setVisibility(View.GONE);
                filterTabsFragment.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // A failed lookup takes the same split: webinars still load unfiltered and other types
            // still show the tabs.
            layoutProgressBar.setVisibility(View.GONE);
            if ("webinar".equals(getIntent().getStringExtra("filter"))) {
                filterTabsFragment.setVisibility(View.GONE);
                getFilterResultsFromServer();
            } else {
                filterTabsFragment.setVisibility(View.VISIBLE);
            }
        }
    }
}
