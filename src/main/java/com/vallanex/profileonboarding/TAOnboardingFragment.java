/*
 * Lets the user choose therapeutic areas from a server list shown as checkbox rows under title
 * rows, then stores the choices on the shared profile and advances the pager. A fetch starts when
 * the view is built. On success the list is drawn and its JSON cached; on failure the cached JSON
 * is drawn, or an error toast shows when there is none. Each checkbox carries its TA object as a
 * tag, and both the search filter and the selection read the rows back from the layout instead of
 * from the lists.
 */
package com.vallanex.profileonboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.TA;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAOnboardingFragment extends Fragment {
    private ProfileOnboardingActivity mProfileOnboardingActivity;
    private ViewPager mViewPager;
    private View parentLayout;
    private LinearLayout layoutTaList;
    private LinearLayout searchTitleLayout;

    private EditText editTextSearch;

    /**
     * Entries here are drawn under their own heading and are kept out of taAllList by name.
     */
    private ArrayList<TA> taSuggestionList = new ArrayList<>();
    /**
     * Server entries not matched to a suggestion; grows with each populateTA call.
     */
    private ArrayList<TA> taAllList = new ArrayList<>();


    public static TAOnboardingFragment newInstance(ViewPager viewPager, ProfileOnboardingActivity pActivity) {
        TAOnboardingFragment fragment = new TAOnboardingFragment();
        fragment.mViewPager = viewPager;
        fragment.mProfileOnboardingActivity = pActivity;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        parentLayout = inflater.inflate(R.layout.fragment_ta_onboarding, container, false);
        // A page rebuilt by the pager has no values from newInstance, so the pager and host are
        // taken again here.
        if (container instanceof ViewPager)
            mViewPager = (ViewPager) container;
        if (getActivity() instanceof ProfileOnboardingActivity)
            mProfileOnboardingActivity = (ProfileOnboardingActivity) getActivity();
        layoutTaList = (LinearLayout)parentLayout.findViewById(R.id.layout_ta_list);

        Button buttonNext = parentLayout.findViewById(R.id.button_next);

        buttonNext.setOnClickListener((view) -> {
            // next tab
            if(Objects.requireNonNull(getSelectedTAList()).size() == 0){
                // Toast
                Toast.makeText(mProfileOnboardingActivity, getString(R.string.please_select_atleast_1_speciality), Toast.LENGTH_LONG).show();
            } else{
                // Stores uuid and name pairs in layout order, suggestions first.
                ProfileOnboardingActivity.registeredUser.setTherapeutics(getSelectedTAList());
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }

            // Report Analytics
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("TA Filter TA selected")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // Editing search edit text
        editTextSearch = (EditText) parentLayout.findViewById(R.id.editText_search);
        editTextSearch.setOnClickListener(view -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-App-Engagement")
                    .setAction("Search Clicked")
                    .setLabel("TA Selection Screen Android App")
                    .build());
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every change, so each keystroke refilters the rows.
                updateTaListAfterSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // get ta list from server
        getTAFromServer();


        return parentLayout;
    }


    /**
     * Walks every child of the list. Rows show when their checkbox text contains the search text,
     * ignoring case. An empty search matches every row, so all rows show.
     */
    private void updateTaListAfterSearch() {
        // get search text
        String searchText = editTextSearch.getText().toString().toLowerCase();


        // Loop through each ta layout and set visibility
        for (int i = 0; i < layoutTaList.getChildCount(); i ++) {
            try {
                LinearLayout taLayoutRow = (LinearLayout) layoutTaList.getChildAt(i);

                if (taLayoutRow != null && (taLayoutRow.getId() == R.id.layout_ta_row)) {
                    CheckBox checkBoxTaName = (CheckBox) taLayoutRow.getChildAt(0);
                    String taName = checkBoxTaName.getText().toString();

                    // For example "card" matches a row named "Cardiology", since both sides are
                    // lowercased.
                    if (!taName.toLowerCase().contains(searchText)) {
                        taLayoutRow.setVisibility(View.GONE);
                    } else {
                        taLayoutRow.setVisibility(View.VISIBLE);
                    }
                } else if (taLayoutRow.getId() == R.id.layout_ta_title) {
                    // Search title
                    if (searchText.isEmpty()) {
                        taLayoutRow.setVisibility(View.VISIBLE);
                        searchTitleLayout.setVisibility(View.GONE);
                    } else {
                        taLayoutRow.setVisibility(View.GONE);
                        searchTitleLayout.setVisibility(View.VISIBLE);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        layoutTaList.invalidate();
    }

    /**
     * Reads checked rows straight from the layout, so rows hidden by the search still count if
     * they are checked.
     */
    private List<TBase> getSelectedTAList() {
        try {

            List<TBase> tBaseArrayList = new ArrayList<>();
            for (int i = 0; i < layoutTaList.getChildCount(); i++) {
                try {
                    LinearLayout taLayoutRow = (LinearLayout) layoutTaList.getChildAt(i);
                    if (taLayoutRow != null && (taLayoutRow.getId() == R.id.layout_ta_row)) {
                        CheckBox checkBoxTaName = (CheckBox) taLayoutRow.getChildAt(0);

                        // Rows that are unchecked or have no TA tag are skipped.
                        if ((!checkBoxTaName.isChecked()) || (checkBoxTaName.getTag() == null)) {
                            continue;
                        }

                        // Only the uuid and name are copied into a new TBase.
                        TA ta = (TA) checkBoxTaName.getTag();
                        TBase tBase = new TBase();
                        tBase.setUuid(ta.getUuid());
                        tBase.setName(ta.getName());

                        tBaseArrayList.add(tBase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int selectedSize  = tBaseArrayList.size();


            return tBaseArrayList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the outer try throws.
        return null;
    }

    /**
     * getTAFromServer
     * <p>
     * Get from server
     */
    private void getTAFromServer() {
        try {

            Networking networkObj = VallaNex.getNetworkObj();

            if (networkObj != null) {
                // Sends no request parameters.
                networkObj.getData("https://www.app.example/api/v2/therapeutics", null, new TADataResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches by name, ignoring case. When the matching suggestion has an empty uuid, the server's
     * uuid is copied into it, so later selection sends the server's uuid.
     */
    private boolean isAlreadyInSugession(TA ta) {
        for (TA taSuggestion : taSuggestionList) {
            if (ta.getName().toLowerCase().equals(taSuggestion.getName().toLowerCase())) {
                // Match name
                if (taSuggestion.getUuid().isEmpty()) {
                    // Assign UUID
                    taSuggestion.setUuid(ta.getUuid());
                }
                return true;
            }
        }
        return false;
    }

    private void initializeAllTaList(JSONArray allTAArray) {
        try {
            for (int i = 0; i < allTAArray.length(); i++) {
                JSONObject jsonObject = allTAArray.getJSONObject(i);

                TA ta = new TA(jsonObject);

                // A server entry whose name matches a suggestion goes only under suggestions, so
                // it never appears in both sections.
                if (!isAlreadyInSugession(ta)) {
                    // Not in Suggestion
                    taAllList.add(ta);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the sections in order: the hidden results heading, then the suggestions heading and
     * rows when suggestions exist, then the all-specialities heading and rows. Rows are appended
     * to the layout, so each call adds to what earlier calls drew.
     */
    public void populateTA(JSONArray allTAArray) {
        int hint_id = R.string.search_from_specialities_hint;
        // The hint shows how many entries the server sent, counting entries later placed under
        // suggestions.
        String hint =  String.format(getActivity().getResources().getString(hint_id), allTAArray.length());
        editTextSearch.setHint(hint);
        LinearLayout layoutTARow = null;
        LinearLayout layoutTATitle = null;
        CheckBox checkBoxTA;

        initializeAllTaList(allTAArray);

        // Layout Inflater to create dynamic layouts
        LayoutInflater inflater = null;
        // Uses the host passed to newInstance or rebound in onCreateView, falling back to
        // getActivity.
        if (mProfileOnboardingActivity != null) {
            inflater = (LayoutInflater) mProfileOnboardingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Added first and hidden, so updateTaListAfterSearch can show it above all rows during a
        // search.
        searchTitleLayout = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
        ((TextView) (searchTitleLayout.getChildAt(0))).setText(getString(R.string.results));
        layoutTaList.addView(searchTitleLayout);
        searchTitleLayout.setVisibility(View.GONE);

        // Add suggestions
        if (!taSuggestionList.isEmpty()) {

            layoutTATitle = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
            ((TextView) (layoutTATitle.getChildAt(0))).setText(getString(R.string.suggestions));
            layoutTaList.addView(layoutTATitle);

            for (TA ta : taSuggestionList) {

                layoutTARow = (LinearLayout) inflater.inflate(R.layout.ta_row, null);
                layoutTaList.addView(layoutTARow);
                checkBoxTA = (CheckBox) layoutTARow.getChildAt(0);
                checkBoxTA.setText(ta.getName());
                // The tag is what getSelectedTAList reads to build the selection.
                checkBoxTA.setTag(ta);

            }
        }

        // Also add all list

        layoutTATitle = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
        ((TextView) (layoutTATitle.getChildAt(0))).setText(getString(R.string.all_specialities));
        layoutTaList.addView(layoutTATitle);

        for (TA ta : taAllList) {

            layoutTARow = (LinearLayout) inflater.inflate(R.layout.ta_row, null);
            layoutTaList.addView(layoutTARow);
            checkBoxTA = (CheckBox) layoutTARow.getChildAt(0);
            checkBoxTA.setText(ta.getName());
            checkBoxTA.setTag(ta);
        }



    }

    /**
     * Handles the list response on the main flow of this page; both callbacks can draw the list.
     */
    class TADataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseObject) {

            String response = new String(responseObject);
            try {
                // An empty body is neither drawn nor cached.
                if (!response.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(response);

                    // A page the user has left has no screen to fill.
                    if (jsonArray.length() > 0 && isAdded()) {

                        populateTA(jsonArray);
                    }

                    // Caches any parsed array, including an empty one or one that arrived while
                    // detached, so later failures fall back to it.
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("all_ta_json", response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // Returns before touching views or showing a toast once the page is detached.
            if (!isAdded()) return;
            // Check if stored in shared pref
            String jsonString = SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("all_ta_json");

            // With no cached list the user sees only the error toast and an empty list.
            if (jsonString.isEmpty()) {
                Toast.makeText(mProfileOnboardingActivity, getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    // Draws the last cached server list as if it had just arrived.
                    populateTA(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
