/*
 * Lets the user pick one name from a list fetched from the URL in the launching intent, and
 * returns the choice to the caller as an activity result. onCreate titles the toolbar from the
 * "title" extra, wires the views, starts a shimmer placeholder and requests the data. The response
 * listener stops the shimmer and turns a JSON array of objects into the names shown by a
 * ProfileMultilineAdapter. Typing in the search box filters that adapter after a 300 ms pause,
 * using a timer that each keystroke cancels and replaces. A pick comes back through setResults
 * with RESULT_OK; back presses and load failures return RESULT_CANCELED.
 */
package com.vallanex.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.Adapters.ProfileMultilineAdapter;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleSelectionActivity  extends NetworkAppCompatActivity {

	RecyclerView recyclerViewList;
	EditText editText;
	private LinearLayoutManager mLayoutManager;
	ArrayList<String> myListString = new ArrayList<>();;
	String title = "";
	ProfileMultilineAdapter multilineAdapter;
	Button buttonDone;

	/**
	 * Holds the pending search-filter task. It is replaced on each text change, so only the last
	 * edit in a quick burst reaches the adapter.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_profile_details);

		Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		title = getIntent().getStringExtra("title");
		getSupportActionBar().setTitle(title);
		initViews();

		Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, this);

		getDataFromServer();
	}

	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		// Callers get RESULT_CANCELED with no "result" extra whenever the screen closes this way,
		// including after a failed load.
		setResult(Activity.RESULT_CANCELED, result);
		finish();
	}

	/**
	 * Method which calls the API and gets the list of data for selected item
	 */
	public void getDataFromServer(){
		try {
			String url = getIntent().getStringExtra("url");
			Networking networkObj = VallaNex.getNetworkObj();
			if (networkObj != null) {
				// A request is sent only when a network object exists; otherwise no list is
				// loaded.
				networkObj.getData(url, null, new DataResponseListener());
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}
	class DataResponseListener extends OnGetResponse {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Stopping shimmer container
			Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, SingleSelectionActivity.this);

			String response = new String(responseBody);
			try {
				// An empty body leaves the list unbuilt; multilineAdapter stays null, so typing in
				// the search box then filters nothing.
				if (!response.isEmpty()) {
					// The body must be a JSON array at the top level. Anything else throws, and
					// the exception is only logged.
					JSONArray jsonArray = new JSONArray(response);
					populateData(jsonArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_ta_shimmer, SingleSelectionActivity.this);

			Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
			// Reuses the back handling, so the caller receives RESULT_CANCELED.
			onBackPressed();
		}
	}

	/**
	 * Populate recyclerview data.
	 * @param jsonArray
	 */
	public void populateData(JSONArray jsonArray){
		// Clears earlier entries so that a repeated call replaces the list instead of appending to
		// it.
		myListString.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each element needs a string "name". If element 3 lacks one, the names from
				// elements 0 to 2 are kept and the loop stops there.
				String name = jsonObject.getString("name");

				myListString.add(name);
			}

		}
		catch (JSONException ex){
			ex.printStackTrace();
		}
		// The adapter is created even when parsing stopped early, so the list shows whatever names
		// were collected.
		multilineAdapter = new ProfileMultilineAdapter(this, myListString);
		recyclerViewList.setAdapter(multilineAdapter);

		// setting the search hint for edit text
		editText.setHint(getString(R.string.search));
	}

	/***
	 * Init views of search results, edit text and layout manager for the recycler view.
	 */
	public void initViews(){
		recyclerViewList = findViewById(R.id.recycler_view_list);
		editText = findViewById(R.id.search_box);

		recyclerViewList.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		recyclerViewList.setLayoutManager(mLayoutManager);

		buttonDone = (AppCompatButton) findViewById(R.id.button_done);
		// The shared layout's done button is hidden, because the choice is returned through
		// setResults rather than confirmed with it.
		buttonDone.setVisibility(View.GONE);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence query, int start, int before, int count) {
				//cancel the pending filter while the user is typing
				if(timer !=null)
					timer.cancel();
			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// Each edit gets a new timer, since the previous one was cancelled in
				// onTextChanged. With edits at 0, 100 and 250 ms, only the last one filters, at
				// 550 ms.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override public void run() {
						// Copied into a local so the null check and the call use the same
						// reference. The task runs on the timer's own thread.
						ProfileMultilineAdapter adapter = multilineAdapter;
						if (adapter != null)
							adapter.filter(editable.toString());
					}
				}, 300);
			}
		});
	}

	/**
	 * Method which is called when the user selects a single item
	 * @param name
	 */
	public void setResults(String name){
		// Capturing the single selection analytics
		VallaNex.tracker().send(new HitBuilders.EventBuilder()
				.setCategory("Android-User-Data")
				.setAction("Single selection selected")
				.setLabel(VallaNex.getUserName())
				.build());

		// The chosen name goes back under the "result" key with RESULT_OK.
		Intent result = new Intent();
		result.putExtra("result",name);
		setResult(Activity.RESULT_OK, result);
		finish();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			// The up arrow finishes the screen without putting a "result" extra.
			supportFinishAfterTransition();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
