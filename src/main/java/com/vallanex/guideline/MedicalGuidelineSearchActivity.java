/*
 * Shows a filterable list of medical guidelines grouped by category, refreshed on every keystroke
 * in the search field. The category-to-guidelines map is read once in onCreate from
 * MedicalGuidelineCategoryListFragment's static getter. Each text change runs
 * updateGuidelineItemAfterSearch, which flattens matching categories into a list of category-name
 * strings, each followed by its guidelines. The list goes to MedicalGuidelineSearchAdapter, and
 * the no-results text is shown or hidden to match. The toolbar's home and done actions send
 * analytics events, and done also hides the keyboard.
 */
package com.vallanex.guideline;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.GuideLinesDTO;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicalGuidelineSearchActivity extends NetworkAppCompatActivity {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MedicalGuidelineSearchAdapter mAdapter;
    private EditText editTextSearch;
    private TextView textViewNoResults;
    /**
     * Stays null when the fragment has no map; the search loop then throws on entrySet and the
     * catch leaves the screen as it was. A TreeMap is iterated in natural key order, so categories
     * appear sorted by case-sensitive String comparison.
     */
    TreeMap<String, ArrayList<GuideLinesDTO>> guideLinesMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_guidelines_search);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MedicalGuidelineSearchAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A "title" extra in the launching intent replaces the default medical_guidelines title.
        if (getIntent().getStringExtra("title") != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        } else {
            getSupportActionBar().setTitle(getString(R.string.medical_guidelines));
        }
        editTextSearch = findViewById(R.id.editText_search);
        editTextSearch.setOnClickListener(view -> VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                .setAction("Medical GUidelines Search input clicked")
                .setLabel(VallaNex.getUserName()).build()));

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs the full filter on every edit, so the list follows each character typed or
                // deleted.
                updateGuidelineItemAfterSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        textViewNoResults = findViewById(R.id.textView_no_results);
        if (MedicalGuidelineCategoryListFragment.getGuideLinesMap() != null) {
            guideLinesMap = MedicalGuidelineCategoryListFragment.getGuideLinesMap();
        }

        // The initial call runs with an empty search string, which every key contains, so each
        // category with a non-null list is shown with all its guidelines.
        editTextSearch.requestFocus();
        updateGuidelineItemAfterSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Guideline Search Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds the result list from scratch on each call. A category whose name contains the query
     * adds its name and its whole list. Otherwise each guideline whose title matches is added,
     * after the category name, which goes in once. Example: map {"Cardiology": [Hypertension,
     * Arrhythmia], "Diabetes": [Insulin]} and query "hyp" gives ["Cardiology", Hypertension];
     * query "card" gives ["Cardiology", Hypertension, Arrhythmia].
     */
    public void updateGuidelineItemAfterSearch() {

        try {
            String searchString = editTextSearch.getText().toString().toLowerCase();
            List<Object> resultList = new ArrayList<>();
            boolean categoryNameAdded;
            for (Map.Entry<String, ArrayList<GuideLinesDTO>> entry : guideLinesMap.entrySet()) {
                // Reset for each category so its header goes in at most once, before its first
                // matching guideline.
                categoryNameAdded = false;
                String key = entry.getKey();
                ArrayList<GuideLinesDTO> guidelineList = entry.getValue();
                if (key.toLowerCase().contains(searchString.toLowerCase()) && guidelineList != null) {
                    resultList.add(key);
                    resultList.addAll(guidelineList);
                } else {
                    for (GuideLinesDTO gDto : guidelineList) {
                        // Guidelines with a null or empty title never match, not even the empty
                        // query.
                        if (gDto.getTitle() != null && !gDto.getTitle().isEmpty() && (gDto.getTitle().toLowerCase().contains(searchString.toLowerCase()))) {
                            if (!categoryNameAdded) {
                                resultList.add(key);
                                categoryNameAdded = true;
                            }
                            resultList.add(gDto);
                        }
                    }
                }
            }
            // Replaces the adapter's list with this new one and triggers a full redraw.
            mAdapter.setGuideLinesDTOList(resultList);

            if (resultList.isEmpty())
                textViewNoResults.setVisibility(View.VISIBLE);
            else
                textViewNoResults.setVisibility(View.GONE);
        } catch (Exception ex) {
            // Any exception is only printed, so the adapter keeps its previous results.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.guideline_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled cases return true to consume the event; other items go to the superclass.
        switch (id) {
            case android.R.id.home:
                // Back navigation happens first; the two analytics events follow it.
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Engagement")
                        .setAction("Arrow Back Clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? "Medical Guideline Search Screen- " + VallaNex.getLocalUser().getAuthorName() : "Medical Guideline Search Screen").build());
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Medical Guideline Search back Clicked")
                        .setLabel(VallaNex.getUserName()).build());
                return true;

            case R.id.action_done:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard using the search field's window token; the list itself is not
                // changed.
                imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Engagement")
                        .setAction("Action Bar Done Clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? "Medical Guideline Search Screen- " + VallaNex.getLocalUser().getAuthorName() : "Medical Guideline Search Screen").build());
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Medical Guideline Search Done Button Clicked")
                        .setLabel(VallaNex.getUserName()).build());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
