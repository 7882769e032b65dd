/*
 * Shows a server-fetched list as checkbox rows, lets the user filter them by search text, and
 * returns the checked items to the caller as a JSON array string. onCreate wires the views, starts
 * a shimmer placeholder and calls getDataFromServer, whose DataResponseListener parses the body
 * and hands it to populateData. populateData builds the rows and then runs
 * markPreviouslySelectedTa to re-check items named in the launch intent. Every other method walks
 * the children of layoutList and relies on two things: rows are told apart by their root view id,
 * and each row's checkbox is child 0.
 */
package com.vallanex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MultipleSelectionActivity extends NetworkAppCompatActivity {

    /**
     * View elements
     */
    private EditText editTextSearch;
    private Button buttonNext;
    /**
     * Filled by populateData in a fixed order: the search-results header, then the all-items
     * header, then one row per item.
     */
    private LinearLayout layoutList;

    /**
     * View group for search results title
     */
    LinearLayout searchTitleLayout;

    /**
     * Hold the master list of TA.
     */
    private ArrayList<TBase> taAllList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_selection);

        layoutList = findViewById(R.id.layout_ta_list);

        buttonNext = findViewById(R.id.button_next);
        // getSelectedJSON returns an empty string when nothing is checked, and that case is used
        // to block leaving the screen.
        buttonNext.setOnClickListener(v -> {

            // Get selected codes
            String selectedList = getSelectedJSON();
            // With no checked rows, the toast is shown and the activity stays open.
            if (selectedList.isEmpty()) {
                // No selection, throw error.
                Toast.makeText(getBaseContext(), getString(R.string.please_select_atleast_1), Toast.LENGTH_LONG).show();
            } else {
                // Return result
                Intent returnIntent = new Intent();
                // This is the same extra key that markPreviouslySelectedTa reads from the launch
                // intent.
                returnIntent.putExtra("selected_list", selectedList);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_from_list);

        // Listen to search text changes.
        editTextSearch = findViewById(R.id.editText_search);

        // The analytics event fires on taps on the search box, not on typing.
        editTextSearch.setOnClickListener(v -> VallaNex.tracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Search Clicked")
                        .setLabel("Selection Screen Android App")
                        .build()));

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Search string updated, relayout list.
                updateTaListAfterSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Start shimmer animation
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, this);

        // Contact server to get the data;
        getDataFromServer();
    }

    @Override
    public void onBackPressed() {
        // Go back
        Intent returnIntent = new Intent();
        // The cancelled result carries no "selected_list" extra.
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only on first creation.
        VallaNex.tracker().setScreenName("Selection Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * For showing only matching results
     */
    public void updateTaListAfterSearch() {
        // Both the query and the row text are lower-cased, so the match ignores case: "abc"
        // matches "xAbCy". An empty query matches every row, because any string contains "".
        String text = editTextSearch.getText().toString().toLowerCase();

        // Loop through all children
        int count = layoutList.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // A child that is not a LinearLayout throws ClassCastException, which the catch
                // below absorbs so the remaining children are still processed.
                LinearLayout taRow = (LinearLayout) layoutList.getChildAt(i);
                if (taRow != null) {
                    if (taRow.getId() == R.id.layout_ta_row) {
                        CheckBox checkBox = (CheckBox) taRow.getChildAt(0);
                        String taString = checkBox.getText().toString().toLowerCase();

                        if (taString.contains(text)) {
                            // Show it
                            taRow.setVisibility(View.VISIBLE);
                        } else {
                            // Hide it, Based on search criteria (none || found not)
                            taRow.setVisibility(View.GONE);
                        }
                    } else if (taRow.getId() == R.id.layout_ta_title) {

                        // Both headers are inflated from the same layout, so the search header
                        // also reaches this branch. Setting searchTitleLayout after taRow leaves
                        // the result correct: with an empty query only the all-items header shows,
                        // otherwise only the results header.
                        if (text.isEmpty()) {
                            // Show it
                            taRow.setVisibility(View.VISIBLE);
                            searchTitleLayout.setVisibility(View.GONE);
                        } else {
                            // Hide it, Based on search criteria
                            taRow.setVisibility(View.GONE);
                            searchTitleLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        layoutList.invalidate();
    }

    /**
     * Utility function to return selected ta as string
     */
    public String getSelected() {
        // Joins the checked rows' texts with ";" in display order. For example, checked "A" and
        // "B" give "A;B". It returns "" when nothing is checked.
        String selectedList = "";

        // Loop through all children
        int count = layoutList.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                LinearLayout taRow = (LinearLayout) layoutList.getChildAt(i);
                if (taRow != null && taRow.getId() == R.id.layout_ta_row) {
                    CheckBox checkBox = (CheckBox) taRow.getChildAt(0);
                    if (checkBox.isChecked()) {
                        if (selectedList.equals("")) {
                            selectedList = checkBox.getText().toString();
                        } else {
                            selectedList = selectedList + ";" + checkBox.getText().toString();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedList;
    }


    /**
     * Get selected ta as JSONArray string
     */
    public String getSelectedJSON() {
        // The outer catch returns null, which is separate from the "" returned when nothing is
        // selected.
        try {

            List<TBase> selectedList = new ArrayList<>();

            // Loop through all children
            int count = layoutList.getChildCount();
            for (int i = 0; i < count; i++) {
                try {
                    LinearLayout taRow = (LinearLayout) layoutList.getChildAt(i);
                    if (taRow != null && taRow.getId() == R.id.layout_ta_row) {
                        CheckBox checkBox = (CheckBox) taRow.getChildAt(0);
                        // Checked rows without a tag are skipped. populateData tags every row it
                        // creates.
                        if (checkBox.isChecked() && checkBox.getTag() != null) {
                            // Add object
                            selectedList.add((TBase) checkBox.getTag());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Convert to string
            if (selectedList.size() > 0) {
                // Gson serialises the tagged TBase objects into a JSON array string.
                return new Gson().toJson(selectedList);
            } else {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get data from server
     */
    public void getDataFromServer() {

        try {
            // The request URL comes from the launching intent's "url" extra.
            String url = getIntent().getStringExtra("url");
            Networking networkObj = VallaNex.getNetworkObj();
            // If there is no network object, no request is made and neither listener callback
            // runs.
            if (networkObj != null) {
                networkObj.getData(url, null, new DataResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            // Stop shimmer
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, MultipleSelectionActivity.this);

            // The body is decoded with the platform default charset.
            String strResponse = new String(response);
            try {
                // An empty body leaves the list unpopulated, and malformed JSON is only logged; in
                // both cases the shimmer has already stopped.
                if (!strResponse.isEmpty()) {

                    JSONArray dataArray = new JSONArray(strResponse);

                    // Populate screen
                    populateData(dataArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {

            // Stop shimmer
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, MultipleSelectionActivity.this);

            // After the error toast, onBackPressed closes the screen with RESULT_CANCELED.
            Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }


    /**
     * Populate data to controls
     */
    public void populateData(JSONArray dataArray) {

        // Reset the master list.
        taAllList.clear();

        try {
            // Add all elements.
            for (int i = 0; i < dataArray.length(); i++) {
                // Each element needs "uuid" and "name". A JSONException ends the loop but keeps
                // the items already added, and rows are still built from that partial list.
                taAllList.add(new TBase(dataArray.getJSONObject(i).getString("uuid"), dataArray.getJSONObject(i).getString("name")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**
         * Lets populate to user
         */

        // Set hint to search editbox
        editTextSearch.setHint(getString(R.string.search));

        // Reuse this inflater
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Now lets add header 1 and result row.
        searchTitleLayout = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
        ((TextView) searchTitleLayout.getChildAt(0)).setText(getString(R.string.results));
        // The search-results header is added first and stays hidden until the search text is
        // non-empty.
        layoutList.addView(searchTitleLayout);
        searchTitleLayout.setVisibility(View.GONE);

        // Now lets add header 2 and all list results.
        LinearLayout allTitleLayout = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
        ((TextView) allTitleLayout.getChildAt(0)).setText(getString(R.string.all_types));
        // The all-items header stays visible only while the search text is empty.
        layoutList.addView(allTitleLayout);

        // Populate each code
        for (TBase obj : taAllList) {

            // Inflate row
            LinearLayout taRow = (LinearLayout) inflater.inflate(R.layout.ta_row, null);

            // Add to layout
            layoutList.addView(taRow);

            // Set ta name
            CheckBox checkBox = (CheckBox) taRow.getChildAt(0);
            // This text is what both the search filter and markPreviouslySelectedTa compare
            // against.
            checkBox.setText(obj.getName());
            // The tag holds the item object, which getSelectedJSON collects when the row is
            // checked.
            checkBox.setTag(obj);
        }

        // Now mark selected codes checked using passed object
        markPreviouslySelectedTa();
    }

    /**
     * Utility function to mark previously passed codes checked
     */
    private void markPreviouslySelectedTa() {
        // Expected to be a JSON array of objects with "uuid" and "name"; null or empty means
        // nothing is pre-checked.
        String passedTA = getIntent().getStringExtra("selected_list");

        // Show selected ones
        if (passedTA != null && !passedTA.isEmpty()) {
            try {

                // A parse error on any entry stops marking at that point, so later entries stay
                // unchecked.
                JSONArray jsonArray = new JSONArray(passedTA);

                // Loop through all the passed
                for (int i = 0; i < jsonArray.length(); i++) {

                    TBase obj = new TBase(jsonArray.getJSONObject(i).getString("uuid"),
                            jsonArray.getJSONObject(i).getString("name"));

                    // Loop through all children
                    int count = layoutList.getChildCount();
                    for (int j = 0; j < count; j++) {
                        LinearLayout taRow = (LinearLayout) layoutList.getChildAt(j);
                        if (taRow != null && taRow.getId() == R.id.layout_ta_row) {
                            CheckBox checkBox = (CheckBox) taRow.getChildAt(0);
                            if (checkBox != null) {
                                // Matching uses the displayed name, not the uuid, so every row
                                // with the same name is checked. Each passed entry scans all rows.
                                if (obj.getName().equals(checkBox.getText().toString())) {
                                    checkBox.setChecked(true);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No action bar menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no menu inflated leaves the toolbar without option items.
        return true;
    }

    /**
     * Detect click on back navigation icon
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves exactly like the back key and returns a cancelled result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
