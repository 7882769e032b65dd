/*
 * Lets the user pick one city, workplace, school, author or speciality from a searchable list and
 * hands the chosen item back to the activity that started it. The kind of list comes from matching
 * the "title" extra against string resources. getDataFromServer either rebuilds the list from JSON
 * cached in shared preferences (cities and specialities only, when under a day old) or requests it
 * over the network. DataResponseListener turns each response into TBase rows for
 * SearchItemSelectAdapter. Typing re-queries the server for authors, workplaces and schools, but
 * filters the loaded adapter in place for cities and specialities, and setResults returns the
 * tapped item.
 */
package com.vallanex.search.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.user.TCity;
import dtos.user.TInstitute;
import dtos.user.TOrganisation;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChooseSearchItem extends NetworkAppCompatActivity {

    /**
     * Set once in onCreate from the "title" extra; getRequestItemOrdinal re-reads it on every
     * call, so it alone decides which list this screen loads, filters and parses.
     */
    String title = "";
    EditText editText;
    RecyclerView recyclerViewList;
    ArrayList<TCity> cities = new ArrayList<>();
    ArrayList<TBase> specialities = new ArrayList<>();
    ArrayList<TOrganisation> organisations = new ArrayList<>();
    ArrayList<TInstitute> institutes;
    /**
     * Replaced by a new adapter each time a list is loaded, from the cache or from a response;
     * afterTextChanged filters whichever adapter is current.
     */
    SearchItemSelectAdapter multilineAdapter;
    /**
     * Each DataResponseListener increments this when it is constructed and keeps the new value, so
     * only the newest request may update the list. Example: typing "a" then "ab" creates listeners
     * 1 and 2; if listener 1 answers after listener 2 exists, 1 != 2 and its data is dropped.
     */
    int latestRequestId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_item);
        Toolbar mToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The starting intent must carry extras with a "title" string, and that string should
        // equal one of the select_* resources, or getRequestItemOrdinal falls back to 0.
        title = getIntent().getExtras().getString("title");
        getSupportActionBar().setTitle(title);
        initViews();
    }

    /**
     * Starts the shimmer placeholder, loads the initial list with an empty query, wires the search
     * box and then brings up the keyboard.
     */
    public void initViews() {
        recyclerViewList = findViewById(R.id.recycler_view_list);
        // The placeholder stays until stopShimmer runs, on the cache path, in onSuccess, in
        // onFailure or on a parse error.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, this);
        editText = findViewById(R.id.search_box);
        editText.setHint(getString(R.string.search));
        recyclerViewList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityChooseSearchItem.this);
        recyclerViewList.setLayoutManager(layoutManager);
        //fetch data from server or shared preference
        getDataFromServer("");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //TODO : How to reduce repetitive calls from Text Watcher... As it would end up overloading main thread
                try {
                    // getRequestItemOrdinal returns an ordinal, so this indexing holds only while
                    // RequestItem keeps its constant order.
                    switch (ApplicationConstants.RequestItem.values()[getRequestItemOrdinal()]) {
                        case REQUEST_AUTHOR:
                        case REQUEST_EDUCATION:
                        case REQUEST_WORK:
                            // Every keystroke starts a new request for these server-side searches;
                            // latestRequestId makes sure only the last one fills the list.
                            getDataFromServer(s.toString());
                            break;
                        case REQUEST_SPECIALITY:
                        case REQUEST_CITY:
                            // Cities and specialities are loaded in full once, so typing only
                            // narrows the existing adapter and makes no request.
                            multilineAdapter.filter(s.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Waits 200 ms after setup before asking the input method to show the keyboard for the
        // search box; the flag 1 is InputMethodManager.SHOW_IMPLICIT.
        new android.os.Handler().postDelayed(
                () -> {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, 1);
                },
                200);
    }

    /**
     * Compares the title case-insensitively with the localized select_* strings and returns the
     * matching RequestItem ordinal. Callers index RequestItem.values() with the result, so an
     * unmatched title maps to whatever constant comes first in that enum.
     */
    private int getRequestItemOrdinal() {
        if (title.equalsIgnoreCase(getResources().getString(R.string.select_city)))
            return ApplicationConstants.RequestItem.REQUEST_CITY.ordinal();
        else if (title.equalsIgnoreCase(getResources().getString(R.string.select_work)))
            return ApplicationConstants.RequestItem.REQUEST_WORK.ordinal();
        else if (title.equalsIgnoreCase(getResources().getString(R.string.select_school)))
            return ApplicationConstants.RequestItem.REQUEST_EDUCATION.ordinal();
        else if (title.equalsIgnoreCase(getResources().getString(R.string.select_author)))
            return ApplicationConstants.RequestItem.REQUEST_AUTHOR.ordinal();
        else if (title.equalsIgnoreCase(getResources().getString(R.string.select_speciality)))
            return ApplicationConstants.RequestItem.REQUEST_SPECIALITY.ordinal();
        else
            return 0;
    }

    /**
     * Returns the picked item to the caller as the "result" extra with RESULT_OK and closes this
     * screen.
     */
    public void setResults(TBase selectedItem) {
        Intent output = new Intent();
        output.putExtra("result", selectedItem);
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow logs an analytics event and then closes the screen with its
        // shared-element transition, bypassing the default up navigation.
        if (id == android.R.id.home) {
//            Send Event for Back Arrow on Toolbar Clicked
            VallaNex.tracker()
                    .send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("Android-Engagement")
                                    .setAction("Back Arrow Clicked")
                                    .setLabel("Search Choose Item Screen")
                                    .build());
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decides between cache and network. Only cities and specialities read a stored JSON string
     * and save time. Authors, workplaces and schools keep diffDays at -1, so they always go to the
     * network.
     */
    public void getDataFromServer(String query) {
        int diffDays = -1;
        String cachedJson = "";
        try {
            switch (ApplicationConstants.RequestItem.values()[getRequestItemOrdinal()]) {
                case REQUEST_AUTHOR:
                case REQUEST_WORK:
                case REQUEST_EDUCATION:
                    break;
                case REQUEST_CITY:
                    //store shared preferences and reuse data... However record last update date.
                    long longTimeNow = Calendar.getInstance().getTimeInMillis();
                    // If the stored time does not parse, NumberFormatException is caught below
                    // before cachedJson is assigned, so cachedJson stays "" and the network path
                    // is taken.
                    long savedTimeMillis = Long.parseLong(SharedPrefManager.getInstance(ActivityChooseSearchItem.this).getValue("cities_date"));
                    cachedJson = SharedPrefManager.getInstance(getApplicationContext()).getValue("cities_json");
                    // Elapsed milliseconds are divided by 86,400,000 and truncated. For example,
                    // 30 hours gives 1 (refetch), and 23 hours gives 0 (use the cache).
                    diffDays = (int) ((longTimeNow - savedTimeMillis) / (1000 * 60 * 60 * 24));
                    break;
                case REQUEST_SPECIALITY:
                    //store shared preferences and reuse data... However record last update date.
                    longTimeNow = Calendar.getInstance().getTimeInMillis();
                    savedTimeMillis = Long.parseLong(SharedPrefManager.getInstance(ActivityChooseSearchItem.this).getValue("ta_date"));
                    cachedJson = SharedPrefManager.getInstance(getApplicationContext()).getValue("all_ta_json");
                    diffDays = (int) ((longTimeNow - savedTimeMillis) / (1000 * 60 * 60 * 24));
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Fetches when there is no cached JSON, when the cache is one or more whole days old, or
        // when diffDays is -1 or less. That last case is the default for the searched kinds, and
        // also a saved time that lies at least a day in the future.
        if (cachedJson.isEmpty() || diffDays >= 1 || diffDays <= -1) {
            RequestParams params = new RequestParams();
            String url = "";
            Networking networkObj = VallaNex.getNetworkObj();
            // With no network object, nothing is requested and the list stays as it was.
            if (networkObj != null) {
                try {
                    switch (ApplicationConstants.RequestItem.values()[getRequestItemOrdinal()]) {
                        case REQUEST_CITY:
                            url = "https://www.mediforum.example/api/v2/cities";
                            networkObj.getData(url, params, new DataResponseListener());
                            break;
                        case REQUEST_SPECIALITY:
                            url = "https://www.mediforum.example/api/v2/therapeutics";
                            networkObj.getData(url, params, new DataResponseListener());
                            break;
                        case REQUEST_AUTHOR:
                            url = "https://www.mediforum.example/api/v2/search/posts/author-suggestion";
                            // An empty query is sent as "a" so the first search still has a name
                            // to match; limit caps the reply at 100 entries.
                            params.put("name", query.isEmpty() ? "a" : query);
                            params.put("limit", 100);
                            networkObj.getData(url, params, new DataResponseListener());
                            break;
                        case REQUEST_WORK:
                            url = "https://www.mediforum.example/api/v2/organisations";
                            params.put("name", query.isEmpty() ? "a" : query);
                            params.put("limit", 100);
                            networkObj.getData(url, params, new DataResponseListener());
                            break;
                        case REQUEST_EDUCATION:
                            url = "https://www.mediforum.example/api/v2/institutes";
                            params.put("name", query.isEmpty() ? "a" : query);
                            params.put("limit", 100);
                            networkObj.getData(url, params, new DataResponseListener());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //Read From Shared Preference
            try {
                // The cache path is reached only for cities and specialities, and initViews calls
                // with an empty query, so that call shows the list and hides the progress bar.
                if (!query.isEmpty()) {
                    recyclerViewList.setVisibility(View.GONE);
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                } else {
                    recyclerViewList.setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
                // Parsing into a JSONArray first makes malformed cached text throw JSONException;
                // the catch below stops the shimmer and no adapter is set.
                JSONArray jsonArray = new JSONArray(cachedJson);
                switch (ApplicationConstants.RequestItem.values()[getRequestItemOrdinal()]) {
                    case REQUEST_CITY:
                        cities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TCity>>() {
                        }.getType());
                        ArrayList<TBase> baseCities = new ArrayList<>();
                        for (TCity tEntity : cities) {
                            // Joins the name with ", state" and ", country", each only when
                            // non-empty. For example, name "X", state "Y" and country "" gives "X,
                            // Y".
                            String displayText = tEntity.getName().concat((!tEntity.getState().isEmpty() ? (", " + tEntity.getState()) : "")).concat((!tEntity.getCountry().isEmpty() ? (", " + tEntity.getCountry()) : ""));
                            // The city's uuid becomes the TBase id, so the item returned by
                            // setResults can be matched back to the city.
                            baseCities.add(new TBase(tEntity.getUuid(), displayText));
                        }
                        multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, baseCities);
                        recyclerViewList.setAdapter(multilineAdapter);
                        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, ActivityChooseSearchItem.this);
                        break;
                    case REQUEST_SPECIALITY:
                        specialities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TBase>>() {
                        }.getType());
                        multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, specialities);
                        recyclerViewList.setAdapter(multilineAdapter);
                        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, ActivityChooseSearchItem.this);
                        break;
                    case REQUEST_AUTHOR:
                    case REQUEST_EDUCATION:
                    case REQUEST_WORK:
                        break;
                }
            } catch (JSONException e) {
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, ActivityChooseSearchItem.this);
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener is created per request; the stale check compares its captured id with the
     * newest one.
     */
    class DataResponseListener extends OnGetResponse {

        /**
         * The field initializer runs when the listener is constructed, so ids follow the order in
         * which requests were started, not the order of their replies.
         */
        final int requestId = ++latestRequestId;

        @Override
        public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
            // The shimmer stops before the stale check, so any reply ends the placeholder, even
            // one whose data is dropped.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, ActivityChooseSearchItem.this);
            if (requestId != latestRequestId)
                return;
            try {
                String response = new String(responseBody);
                // An empty body leaves the current adapter untouched.
                if (!response.isEmpty()) {
                    // The kind is worked out again from title at response time, not stored with
                    // the request.
                    switch (ApplicationConstants.RequestItem.values()[getRequestItemOrdinal()]) {
                        case REQUEST_CITY:
                            JSONArray jsonArray = new JSONArray(response);
                            // Saves the raw reply and the current time; getDataFromServer then
                            // reuses them until a whole day has passed.
                            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("cities_json", response);
                            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("cities_date", Calendar.getInstance().getTimeInMillis() + "");
                            cities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TCity>>() {
                            }.getType());
                            ArrayList<TBase> baseCities = new ArrayList<>();
                            for (TCity tEntity : cities) {
                                String displayText = tEntity.getName().concat((!tEntity.getState().isEmpty() ? (", " + tEntity.getState()) : "")).concat((!tEntity.getCountry().isEmpty() ? (", " + tEntity.getCountry()) : ""));
                                baseCities.add(new TBase(tEntity.getUuid(), displayText));
                            }
                            multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, baseCities);
                            recyclerViewList.setAdapter(multilineAdapter);
                            break;
                        case REQUEST_SPECIALITY:
                            jsonArray = new JSONArray(response);
                            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("all_ta_json", response);
                            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("ta_date", Calendar.getInstance().getTimeInMillis() + "");
                            specialities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TBase>>() {
                            }.getType());
                            multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, specialities);
                            recyclerViewList.setAdapter(multilineAdapter);
                            break;
                        case REQUEST_WORK:
                            jsonArray = new JSONArray(response);
                            organisations = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TOrganisation>>() {
                            }.getType());
                            ArrayList<TBase> baseOrgs = new ArrayList<>();
                            for (TOrganisation baseOgr : organisations) {
                                // Display text is "Name(City)", with no space before the
                                // parenthesis; a missing city object throws and lands in the catch
                                // below.
                                baseOrgs.add(new TBase(baseOgr.getUuid(), baseOgr.getName().concat("(").concat(baseOgr.getCity().getName()).concat(")")));
                            }
                            multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, baseOrgs);
                            recyclerViewList.setAdapter(multilineAdapter);
                            break;
                        case REQUEST_AUTHOR:
                            // The author reply is an object whose "authorSuggestion" array holds
                            // plain strings, so each row gets an empty id and the name as its
                            // text.
                            JSONObject object = new JSONObject(response);
                            jsonArray = object.getJSONArray("authorSuggestion");
                            ArrayList<TBase> authorList = new ArrayList<>();
                            for (int pos = 0; pos < jsonArray.length(); pos++)
                                authorList.add(new TBase("", jsonArray.getString(pos)));
                            multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, authorList);
                            recyclerViewList.setAdapter(multilineAdapter);
                            break;
                        case REQUEST_EDUCATION:
                            jsonArray = new JSONArray(response);
                            institutes = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TInstitute>>() {
                            }.getType());
                            ArrayList<TBase> baseInstitutes = new ArrayList<>();
                            for (TInstitute institue : institutes) {
                                // Display text is "Name(Abbreviation), City".
                                baseInstitutes.add(new TBase(institue.getUuid(), institue.getName().concat("(").concat(institue.getAbbreviation()).concat(")").concat(", ").concat(institue.getCity().getName())));
                            }
                            multilineAdapter = new SearchItemSelectAdapter(ActivityChooseSearchItem.this, baseInstitutes);
                            recyclerViewList.setAdapter(multilineAdapter);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any parse or field error stops the shimmer and keeps whatever list was shown
                // before.
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, ActivityChooseSearchItem.this);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int responseCode, byte[] responseBody) {
            // A failed request only ends the placeholder; the list keeps its previous contents.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, ActivityChooseSearchItem.this);
        }
    }
}
