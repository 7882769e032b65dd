/*
 * Hosts the search screen: a toolbar SearchView, a ResultsFragment list, a FilterTabsFragment
 * panel and a filter button. Typing four or more characters fills two suggestion rows, and picking
 * one opens SearchActivityViewAll for posts or for users. Submitting three or more characters
 * clears the filters, makes the results fragment search again and opens SearchTabActivity. The
 * fragment reads searchedText and getFilterParams() when it builds a request, and calls
 * updateFilters() with each reply. The refreshFilters flag lets only the first reply after a new
 * term rebuild the filter panel. Collapsing the search field closes the screen.
 */
package com.vallanex.search;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import com.vallanex.search.ui.main.SearchTabActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SearchActivity extends NetworkAppCompatActivity {

	private SimpleCursorAdapter mAdapter;
	private static final String[] SUGGESTIONS = new String[] {
			"Search \"@s\" in Posts", "Search \"@s\" in Users"};
	/**
	 * The helper line shown under the suggestion with the same index.
	 */
	private static final String[] SUGGESTIONS_HELPER = new String[] {
			"Click here to search this term in posts",
            "Click here to search by name in users"};
	private ResultsFragment resultsFragment = null;
	private FilterTabsFragment filterTabsFragment = null;
	private JSONObject filtersJson = null;

	private String searchedText = "";
	private boolean refreshFilters = true;
    private FloatingActionButton fab;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

		String[] from = new String[] { "search", "helper" };
		int[] to = new int[] { R.id.textViewSuggestions,
				R.id.textViewSuggestionsHelper };
		// Starts with no cursor; populateAdapter supplies one, mapping the "search" and "helper"
		// columns to the two text views.
		mAdapter = new SimpleCursorAdapter(this,
				R.layout.search_suggestion_textview, null, from, to,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		if (getIntent().getStringExtra("searchTerm") != null) {
            searchedText = getIntent().getStringExtra("searchTerm");
            setResultsSubtitle(getIntent().getStringExtra("searchTerm"));
		}
        else
        {
            getSupportActionBar().setSubtitle(getString(R.string.search_results));
        }
		// Both fragments come from the layout by id, so they exist only if the layout declares
		// them.
		resultsFragment = (ResultsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_post_list);
		filterTabsFragment = (FilterTabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs);
		setupFabButton();

	}

    @Override
    public void onResume() {
        super.onResume();
        // the filter panel shows only from the filter button
        filterTabsFragment.setVisibility(View.GONE);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search_activity, menu);
		setupSearchView(menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Back Arrow Clicked")
                        .setLabel("Search Screen")
                        .build());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupSearchView(Menu menu)
    {
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)item.getActionView();
        // Looks up the SearchView's internal text field by resource name.
        EditText searchSrcTextView = (EditText) searchView.findViewById(searchView.getContext().getResources()
                .getIdentifier("id/search_src_text", null, searchView.getContext().getPackageName()));
        try {
            // Sets a private TextView field by reflection. Any failure is swallowed, leaving the
            // default cursor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchSrcTextView, R.drawable.cursor_white); //use the white cursor drawable in the search field

        } catch (Exception e) {
        }

        // The field opens at once, prefilled with searchedText; setQuery with false does not
        // submit, and clearFocus takes focus off the field.
        item.expandActionView();
        searchView.setQuery(searchedText, false);
        searchView.clearFocus();
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field ends the activity.
                finish();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Search Button Clicked")
                        .setLabel("Search Screen")
                        .build());
                return true;
            }
        });

        searchView.setSuggestionsAdapter(mAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fill the cursor with the search suggestions.
                populateAdapter(newText);
                // Returning false keeps the SearchView's default handling of text changes.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The trimmed length is checked. Example: " ab " trims to "ab" (2 characters) and
                // shows the error toast instead.
                if(query.trim().length() >= 3) {
                    // load the results in fragment.
                    if (resultsFragment != null) {
                        if (query.length() == 3) {
                            searchedText = query + " ";
                        } else {
                            searchedText = query;
                        }
                        searchedText = query;
                        // refresh the filters
                        refreshFilters = true;
                        if(filterTabsFragment != null) {
                            filterTabsFragment.clearFilter();
                        }
                        // The fragment reads searchedText from this activity when it builds its
                        // request.
                        searchServerRequest();
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("Search Submit Clicked")
                                .setLabel("Search Screen")
                                .build());
                    }
                    // the results of a submitted term open in tabs (this screen's list, which its filter panel filters, shows them too)
                    Intent intent = new Intent(SearchActivity.this, SearchTabActivity.class);
                    // The tab screen receives the trimmed query, while searchedText keeps the
                    // query as typed.
                    intent.putExtra("searchItem", query.trim());
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(SearchActivity.this, getString(R.string.search_error) ,Toast.LENGTH_SHORT).show();
                }

                // Returning false keeps the SearchView's default submit handling in place.
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                System.out.println("in click" + position);
                // Positions follow the SUGGESTIONS order. searchedText holds the typed text that
                // populateAdapter stored.
                if(position == 0)
                {
                    Intent intent = new Intent(SearchActivity.this, SearchActivityViewAll.class);
                    intent.putExtra("searchTerm", searchedText);
                    intent.putExtra("isUsers", false);
                    startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Search Posts Suggestion Clicked")
                            .setLabel("Search Screen")
                            .build());
                }
                else if(position == 1)
                {
                    Intent intent = new Intent(SearchActivity.this, SearchActivityViewAll.class);
                    intent.putExtra("searchTerm", searchedText);
                    intent.putExtra("isUsers", true);
                    startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Search User Suggestion Clicked")
                            .setLabel("Search Screen")
                            .build());
                }
                // Returning false lets the SearchView apply its default handling of the click as
                // well.
                return false;
            }
        });

    }

	private void populateAdapter(String query) {
		final MatrixCursor c = new MatrixCursor(new String[] { BaseColumns._ID,
				"search", "helper" });
		// Example: "cats" (4 characters) produces the rows "Search "cats" in Posts" and "Search
		// "cats" in Users". Shorter text only closes the current cursor.
		if (query.trim().length() >= 4) {
			for (int i = 0; i < SUGGESTIONS.length; i++) {
                // Stores the typed text as the search term so a suggestion click searches for it.
                searchedText = query;
				c.addRow(new Object[] { i,
						SUGGESTIONS[i].replace("@s", query),
						SUGGESTIONS_HELPER[i] });
			}
			// changeCursor swaps in the new rows and closes the previous cursor.
			mAdapter.changeCursor(c);
		} else {
			if (mAdapter.getCursor() != null) {
				mAdapter.getCursor().close();
			}
		}
	}

	/**
	 * The fragment resets paging and fetches the first page, and the subtitle then shows the term.
	 */
	public void searchServerRequest() {
        resultsFragment.searchTerm();
		setResultsSubtitle(searchedText);
	}

    public LinkedHashMap<String, ArrayList<Pair>> getFilterSelection() {
        if(filterTabsFragment != null) {
            return filterTabsFragment.getSelection();
        }
        // Returns null when the layout has no filter fragment.
        return null;
    }

    public void setupFabButton() {
        fab = (FloatingActionButton) findViewById(R.id.fab_ans);
        fab.setOnClickListener(v -> {
            if (filterTabsFragment != null) {
                filterTabsFragment.setVisibility(View.VISIBLE);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Filter Button Clicked")
                    .setLabel("Search Screen")
                    .build());
        });

    }

    /**
     * Without a filter fragment the params pass through unchanged.
     */
    public RequestParams getFilterParams(RequestParams params) {
        if(filterTabsFragment != null) {
            params = filterTabsFragment.getFilterParams(params);
            return params;
        }
        return params;
    }

    public void updateFilters(JSONObject filters) {
        // Example: refreshFilters starts true, so the first reply fills the panel and sets it
        // false; later pages loaded by scrolling leave the panel as it is until the next submit
        // sets it true again.
        if(refreshFilters) {
            filtersJson = filters;
            filterTabsFragment.updateFilters(filtersJson);
            refreshFilters = false;
        }
    }

    public void setResultsSubtitle(String term) {
        String title;
        // A null term leaves the current subtitle unchanged; otherwise the term is formatted into
        // the search_results_for string.
        if (term != null) {
            String resultsFor = getString(R.string.search_results_for);
            title = String.format(resultsFor, term);
            getSupportActionBar().setSubtitle(title);
        }
    }
    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }


}
