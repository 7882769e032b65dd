/*
 * Runs the search screen. The launching intent supplies the first term and whether users or posts
 * are wanted, and the toolbar SearchView is pre-filled with that term. Typed text of four or more
 * trimmed characters sets searchedText and fills a two-row suggestion cursor. Submitting the term,
 * or picking a suggestion, calls searchServerRequest, which asks the results fragment to search
 * and updates the subtitle. The filter tabs fragment is hidden on each resume and shown by the
 * floating button. After each submit, refreshFilters lets only the first filter JSON through to
 * the tabs.
 */
package com.vallanex.search;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SearchActivityViewAll extends NetworkAppCompatActivity {


	private FloatingActionButton fab;
	private ResultsFragment resultsFragment = null;

	private FilterTabsFragment filterTabsFragment = null;
	private JSONObject filtersJson = null;

	private static final String[] SUGGESTIONS = {
			"Search \"@s\" in Posts",
			"Search \"@s\" in Users"
	};
	private static final String[] SUGGESTIONS_HELPER = {
			"Click here to search this term in posts",
			"Click here to search by name in users"
	};

	private SimpleCursorAdapter mAdapter;
	private String searchedText = "";

	/**
	 * Set as complements in onCreate from the "isUsers" extra.
	 */
	boolean load_posts = true;
	boolean load_users = true;


	/**
	 * True until the first filter JSON is applied; each submit sets it back to true so the next
	 * server response rebuilds the tabs.
	 */
	private boolean refreshFilters = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle("");
		// cursor columns and the suggestion text view IDs they are bound to
		String[] from = new String[]{"search", "helper"};
		int[] to = new int[]{R.id.textViewSuggestions, R.id.textViewSuggestionsHelper};
		// The adapter starts with no cursor; populateAdapter supplies one whose "search" and
		// "helper" columns map onto the two suggestion text views.
		mAdapter = new SimpleCursorAdapter(SearchActivityViewAll.this, R.layout.search_suggestion_textview, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		// The suggestion click handler sets this extra before relaunching, so a relaunch shows the
		// chosen term at once.
		if (getIntent().getStringExtra("searchTerm") != null) {
			searchedText = getIntent().getStringExtra("searchTerm");
			setResultsSubtitle(getIntent().getStringExtra("searchTerm"));
		}
		else{
			getSupportActionBar().setSubtitle(getString(R.string.search_results));
		}

		// A missing extra reads as false, so the default is posts mode.
		load_users = getIntent().getBooleanExtra("isUsers", false);
		load_posts = !load_users;

		resultsFragment = (ResultsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_post_list);
		filterTabsFragment = (FilterTabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs);

		setupFabButton();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the filter panel always reopens closed; only the floating
		// button shows it again.
		filterTabsFragment.setVisibility(View.GONE);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_activity, menu);

		// The menu is built after onCreate, so searchedText already holds any term from the intent
		// when setupSearchView pre-fills the field.
		setupSearchView(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			onBackPressed();

			VallaNex.tracker().send(new HitBuilders.EventBuilder()
					.setCategory("Android-Navigation")
					.setAction("Search back Clicked")
					.setLabel(VallaNex.getUserName())
					.build());

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	private void setupSearchView(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.action_search);
		final SearchView actionView = (SearchView) menuItem.getActionView();

		// Finds the SearchView's inner EditText by its resource name, looked up in the app's
		// package.
		int searchTextId = actionView.getContext().getResources().getIdentifier("id/search_src_text", null, actionView.getContext().getPackageName());
		EditText searchTextView = actionView.findViewById(searchTextId);

		// Reflection writes TextView's private cursor drawable field; any failure is swallowed and
		// the default cursor stays.
		try {
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(searchTextView, R.drawable.cursor_white); //Sets a white cursor drawable on the search text field
		} catch (Exception ignored) {
		}


		// Expanding first shows the search field straight away, and setQuery with false pre-fills
		// it without firing onQueryTextSubmit. clearFocus keeps the keyboard closed.
		menuItem.expandActionView();
		actionView.setQuery(searchedText, false);
		actionView.clearFocus();

		// This listener is attached after the expand above, so that first expand is not tracked.
		// Collapsing finishes the activity, so closing the search leaves the screen.
		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				finish();
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {


				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Engagement")
						.setAction("Search Button Clicked")
						.setLabel(VallaNex.getUserName())
						.build());


				return true; // Return true to expand action view
			}
		});

		actionView.setSuggestionsAdapter(mAdapter);
		// SearchView Listeners
		actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves the SearchView's own handling in place, so the suggestion
				// list keeps updating.
				populateAdapter(newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// The term is trimmed before its length is checked. "java " passes with 4
				// characters, while "ab  " (2) only shows the toast. With no results fragment, a
				// valid term does nothing.
				if(query.trim().length() >= 4){

					if (resultsFragment != null) {
						searchedText = query;
						refreshFilters = true;
						if (filterTabsFragment != null)
							filterTabsFragment.clearFilter();
						searchServerRequest();


						VallaNex.tracker().send(new HitBuilders.EventBuilder()
								.setCategory("Android-App-Engagement")
								.setAction("Search Submit Clicked")
								.setLabel("Search Screen")
								.build());

					}

				}else{
					Toast.makeText(SearchActivityViewAll.this, "Search Term should be minimum 4 characters long", Toast.LENGTH_SHORT).show();
				}


				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}


		});

		actionView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				System.out.println("in click" + position);
				// The launching intent is reused, so the new extras overwrite the old ones.
				// finish() comes before startActivity so the new instance replaces this one.
				// searchedText is the last text of four or more characters typed.
				if (position == 0) {

					Intent intent = getIntent();

					finish();
					intent.putExtra("searchTerm", searchedText);
					intent.putExtra("isUsers", false);
					startActivity(intent);


					VallaNex.tracker().send(new HitBuilders.EventBuilder()
							.setCategory("Android-Engagement")
							.setAction("Search posts Suggestion Clicked")
							.setLabel(VallaNex.getUserName())
							.build());

				} else if (position == 1) {
					Intent intent = getIntent();

					finish();

					intent.putExtra("searchTerm", searchedText);
					intent.putExtra("isUsers", true);
					startActivity(intent);

					VallaNex.tracker().send(new HitBuilders.EventBuilder()
							.setCategory("Android-Engagement")
							.setAction("Search User Suggestion Clicked")
							.setLabel(VallaNex.getUserName())
							.build());

				}


				// Runs on this finishing instance for any position.
				searchServerRequest();
				return false;
			}
		});

	}

	private void populateAdapter(String query) {
		// CursorAdapter needs an "_id" column; the suggestion index fills it.
		final MatrixCursor c = new MatrixCursor(new String[]{"_id", "search", "helper"});

		// For "test" the rows are Search "test" in Posts and Search "test" in Users. Shorter text
		// closes the current cursor and builds no rows.
		if (query.trim().length() >= 4) {


			for (int i = 0; i < SUGGESTIONS.length; i++) {

				// searchedText is updated on every change of four or more characters, not only on
				// submit; suggestion clicks read it.
				searchedText = query;
				c.addRow(new Object[]{i, SUGGESTIONS[i].replace("@s", query), SUGGESTIONS_HELPER[i]});

			}
			// changeCursor closes the cursor it replaces.
			mAdapter.changeCursor(c);
		}
		else{
			if(mAdapter.getCursor()!= null)
				mAdapter.getCursor().close();
		}
	}


	public void searchServerRequest() {


		// Hands the search to the results fragment, then shows searchedText in the subtitle.
		resultsFragment.searchTerm();
		setResultsSubtitle(searchedText);

	}


	/**
	 * Returns null when the layout has no filter tabs fragment.
	 */
	public LinkedHashMap<String, ArrayList<Pair>> getFilterSelection() {
		if (filterTabsFragment != null)
			return filterTabsFragment.getSelection();

		return null;
	}

	public void setupFabButton() {
		fab = (FloatingActionButton) findViewById(R.id.fab_ans);
		fab.setOnClickListener(v -> {
			if (filterTabsFragment != null)
				filterTabsFragment.setVisibility(View.VISIBLE);


			VallaNex.tracker().send(new HitBuilders.EventBuilder()
					.setCategory("Android-Navigation")
					.setAction("Search Filter Button Clicked")
					.setLabel(VallaNex.getUserName())
					.build());


		});
	}


	/**
	 * Without a filter fragment the caller's params come back untouched; otherwise the fragment's
	 * returned params are used.
	 */
	public RequestParams getFilterParams(RequestParams params) {

		RequestParams requestParams = params;

		if (filterTabsFragment != null)
			requestParams = filterTabsFragment.getFilterParams(requestParams);

		return requestParams;
	}


	public void updateUserFilters(JSONObject json) {

		// This method and updateFilters share one flag, so whichever arrives first after a submit
		// is applied. Later calls are ignored until the next submit.
		if (refreshFilters) {
			this.filtersJson = json;
			filterTabsFragment.updateUserFilter(json);
			refreshFilters = false;
		}
	}

	public void updateFilters(JSONObject json) {

		if (refreshFilters) {
			this.filtersJson = json;
			filterTabsFragment.updateFilters(json);
			refreshFilters = false;
		}
	}


	/**
	 * A null term leaves the existing subtitle unchanged.
	 */
	public void setResultsSubtitle(String term) {

		if (term != null) {
			// The term fills the format slot in search_results_for.
			String subtitle = String.format(getString(R.string.search_results_for), term);
			getSupportActionBar().setSubtitle(subtitle);
		}


	}

	public String getSearchedText() {
		return searchedText;
	}

	public void setSearchedText(String searchedText) {
		this.searchedText = searchedText;
	}
}
