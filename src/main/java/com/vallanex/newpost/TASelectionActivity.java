/*
 * Shows a checkbox list of specialities fetched from the server, lets the user filter it by text,
 * and returns the checked entries to the caller as a JSON array. onCreate starts a shimmer
 * placeholder and calls getTAFromServer. The response listener stops the shimmer and passes the
 * parsed array to populateTA, and if the request fails it uses the copy stored in shared
 * preferences under "all_ta_json" instead. populateTA builds heading and row views inside
 * layoutTaList, with each row holding a CheckBox whose tag is its TA, then ticks the rows named in
 * the incoming "selected_ta" extra. The search filter, the Next button and the selection readers
 * all walk the children of layoutTaList rather than the lists, so they depend on that row
 * structure.
 */
package com.vallanex.newpost;

import android.app.Activity;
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

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.TA;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TASelectionActivity extends NetworkAppCompatActivity {

	/**
	 * Holds every heading and row view; its children are the only record of what is shown and what
	 * is checked.
	 */
	private LinearLayout layoutTaList;
	private EditText editTextSearch;
	private Button buttonNext;
	/**
	 * Entries for a separate suggestions heading; populateTA adds that section only when this list
	 * is non-empty.
	 */
	private ArrayList<TA> taSuggestionList = new ArrayList<>();
	/**
	 * Server entries whose lower-cased name is not already in the suggestion list; they are
	 * rendered under the all-specialities heading.
	 */
	private ArrayList<TA> taAllList = new ArrayList<>();
	/**
	 * The results heading inflated in populateTA; it stays null until data arrives, and the search
	 * filter shows it only while the query is non-empty.
	 */
	LinearLayout searchTitleLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ta_selection);

		layoutTaList = (LinearLayout) findViewById(R.id.layout_ta_list);
		buttonNext = (Button) findViewById(R.id.button_next);
		// An empty JSON string means nothing is checked, so a toast asks for at least one and the
		// screen stays open; otherwise the JSON goes back under "selected_ta" with RESULT_OK.
		buttonNext.setOnClickListener(v -> {
			String json = getSelectedTAJSON();
			if (json.isEmpty())
				Toast.makeText(getBaseContext(), getString(R.string.please_select_atleast_1_speciality), Toast.LENGTH_LONG).show();
			else
			{
				Intent resultIntent = new Intent();
				resultIntent.putExtra("selected_ta", json);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.select_speciality);

		editTextSearch = (EditText) findViewById(R.id.editText_search);
		// Tapping the search box only sends an analytics event; filtering happens in the text
		// watcher below.
		editTextSearch.setOnClickListener(v -> VallaNex.tracker().send(new HitBuilders.EventBuilder()
				.setCategory("Android-App-Engagement")
				.setAction("Search Clicked")
				.setLabel("TA Selection Screen Android App")
				.build()));
		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Filters on every keystroke; the rows already exist, so filtering only toggles
				// their visibility.
				updateTaListAfterSearch();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// The placeholder stays until the response listener stops it in onSuccess or onFailure.
		Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer,  this);
		getTAFromServer();

	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED with an empty intent, so no selection is returned.
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VallaNex.tracker().setScreenName("TA Selection Screen");
		VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Case-insensitive substring filter: a row stays visible when its checkbox text contains the
	 * query, so the query "card" keeps "Cardiology". While the query is non-empty, heading rows
	 * are hidden and the results heading is shown instead; clearing the query reverses this.
	 */
	public void updateTaListAfterSearch()
	{
		String text = editTextSearch.getText().toString().toLowerCase();
		for(int i = 0; i < layoutTaList.getChildCount(); i++)
		{
			try {
				// Each child is cast to LinearLayout; an exception for one child is printed and
				// the loop moves on to the next.
				LinearLayout layoutTaRow = (LinearLayout) layoutTaList.getChildAt(i);
				if (layoutTaRow != null && layoutTaRow.getId() == R.id.layout_ta_row) {
					CheckBox checkBox = (CheckBox) layoutTaRow.getChildAt(0);
					String ta = checkBox.getText().toString().toLowerCase();
					if (!ta.contains(text))
						layoutTaRow.setVisibility(View.GONE);
					else
						layoutTaRow.setVisibility(View.VISIBLE);
				} else if (layoutTaRow.getId() == R.id.layout_ta_title) {
					if (text.isEmpty()) {
						layoutTaRow.setVisibility(View.VISIBLE);
						searchTitleLayout.setVisibility(View.GONE);
					} else {
						layoutTaRow.setVisibility(View.GONE);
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
	 * Joins the text of every checked row with ";" in layout order, such as "Cardiology;Oncology";
	 * returns an empty string when nothing is checked.
	 */
	public String getSelectedTA()
	{
		String result = "";
		for(int i = 0; i < layoutTaList.getChildCount(); i++)
		{
			try {
				LinearLayout layoutTaRow = (LinearLayout) layoutTaList.getChildAt(i);
				if (layoutTaRow != null && layoutTaRow.getId() == R.id.layout_ta_row) {
					CheckBox checkBox = (CheckBox) layoutTaRow.getChildAt(0);
					if (checkBox.isChecked()) {
						if (result.equals(""))
							result = checkBox.getText().toString();
						else
							result = result + ";" + checkBox.getText().toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Collects the TA tag of each checked row in layout order and serialises the list with Gson.
	 * It returns "" when nothing is checked, which the Next button treats as no selection, and
	 * returns null only if the outer block throws.
	 */
	public String getSelectedTAJSON()
	{
		try {
			List<TA> result = new ArrayList<>();

			for (int i = 0; i < layoutTaList.getChildCount(); i++) {
				try {
					LinearLayout layoutTaRow = (LinearLayout) layoutTaList.getChildAt(i);
					if (layoutTaRow != null && layoutTaRow.getId() == R.id.layout_ta_row) {
						CheckBox checkBox = (CheckBox) layoutTaRow.getChildAt(0);
						// Rows without a tag are skipped, so only rows built by populateTA can
						// contribute.
						if (checkBox.isChecked() && checkBox.getTag() != null) {
							result.add((TA) checkBox.getTag());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(result.size() > 0)
				return new Gson().toJson(result);
			else
				return "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	public void getTAFromServer()
	{
		try {
			Networking networking = VallaNex.getNetworkObj();
			if (networking != null) {
				String fullPath = "https://www.medboard.example/api/v2/therapeutics";
				// When no networking object is available, no request is sent and neither listener
				// callback runs.
				networking.getData(fullPath, null, new TADataResponseListener());
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks stop the shimmer first, then build the list from either the fresh body or the
	 * cached JSON.
	 */
	class TADataResponseListener extends OnGetResponse
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, TASelectionActivity.this);
			String result = new String(response);
			JSONArray rootArray = null;
			try {
				if(!result.isEmpty()) {
					rootArray = new JSONArray(result);
					populateTA(rootArray);
					// The raw body is cached only after it parses as a JSON array, so a later
					// failed request can rebuild the list from it.
					SharedPrefManager.getInstance(getApplicationContext()).StorePreference("all_ta_json", result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, byte[] errorResponse) {
			Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, TASelectionActivity.this);
			// Falls back to the last stored response; an empty value means none was ever stored,
			// so a communication-error toast is shown instead.
			String result = SharedPrefManager.getInstance(getApplicationContext()).getValue("all_ta_json");
			if(result.isEmpty())
			{
				Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
			}
			else
			{
				JSONArray rootArray = null;
				try {
					rootArray = new JSONArray(result);
					populateTA(rootArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares names case-insensitively against the suggestion list. On a match, a suggestion with
	 * an empty uuid also takes the uuid of the incoming entry, so the suggestion row carries the
	 * server id.
	 */
	public boolean isAlreadyInSugession(TA ta)
	{
		for(TA item: taSuggestionList) {
			if (ta.getName().toLowerCase().equals(item.getName().toLowerCase()))
			{
				if(item.getUuid().isEmpty())
					item.setUuid(ta.getUuid());
				return true;
			}
		}
		return false;
	}

	public void initializeAllTaList(JSONArray array)
	{
		try {
			// A JSONException stops the loop, keeping the entries parsed before the bad element.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TA ta = new TA(obj);
				if(!isAlreadyInSugession(ta))
					taAllList.add(ta);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void initializeSuggestionTaList()
	{
	}

	public void populateTA(JSONArray array)
	{
		String placeHolder = getString(R.string.search_from_specialities_hint);
		// The hint string is a format template filled with the number of entries received; an
		// array of 42 puts 42 into the hint.
		placeHolder = String.format(placeHolder, array.length());
		editTextSearch.setHint(placeHolder);
		initializeSuggestionTaList();
		initializeAllTaList(array);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The results heading is added first and hidden; the search filter shows it while a query
		// is active.
		LinearLayout titleSearchRow = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
		searchTitleLayout = titleSearchRow;
		((TextView) titleSearchRow.getChildAt(0)).setText(getString(R.string.results));
		layoutTaList.addView(titleSearchRow);
		searchTitleLayout.setVisibility(View.GONE);

		if(!taSuggestionList.isEmpty()) {
			LinearLayout titleRow = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
			((TextView) titleRow.getChildAt(0)).setText(getString(R.string.suggestions));
			layoutTaList.addView(titleRow);
			for (TA ta : taSuggestionList) {
				LinearLayout row = (LinearLayout) inflater.inflate(R.layout.ta_row, null);
				layoutTaList.addView(row);
				CheckBox checkBox = (CheckBox) row.getChildAt(0);
				checkBox.setText(ta.getName());
				checkBox.setTag(ta);
			}
		}

		LinearLayout titleRow = (LinearLayout) inflater.inflate(R.layout.ta_title, null);
		((TextView) titleRow.getChildAt(0)).setText(getString(R.string.all_specialities));
		layoutTaList.addView(titleRow);

		// The first child of each row is its CheckBox. Its text is what search and restoring match
		// on, and its tag is what getSelectedTAJSON serialises.
		for(TA ta: taAllList) {
			LinearLayout row = (LinearLayout) inflater.inflate(R.layout.ta_row, null);
			layoutTaList.addView(row);
			CheckBox checkBox = (CheckBox) row.getChildAt(0);
			checkBox.setText(ta.getName());
			checkBox.setTag(ta);
		}

		// check those TAs which are selected previously.
		markPreviouslySelectedTa();
	}

	private void markPreviouslySelectedTa()
	{
		// Restores ticks by exact, case-sensitive name match between each entry in the incoming
		// JSON and each row's checkbox text. The first JSON error stops the remaining matches.
		String json = getIntent().getStringExtra("selected_ta");
		if(json != null && !json.isEmpty()) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					TA ta = new TA(array.optJSONObject(i));
					for (int j = 0; j < layoutTaList.getChildCount(); j++) {
						LinearLayout layoutTaRow = (LinearLayout) layoutTaList.getChildAt(j);
						if (layoutTaRow != null && layoutTaRow.getId() == R.id.layout_ta_row) {
							CheckBox checkBox = (CheckBox) layoutTaRow.getChildAt(0);
							if(checkBox != null && ta.getName().equals(checkBox.getText().toString())) {

								checkBox.setChecked(true);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			// The toolbar up arrow behaves like Back and returns RESULT_CANCELED.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are inflated here.
		return true;
	}

}
