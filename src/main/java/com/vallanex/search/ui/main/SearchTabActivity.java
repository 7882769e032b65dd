package com.vallanex.search.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results in three tabs: all (a few users and posts), posts and doctors. Opened with the
 * term ("searchItem"), whose first pages it fetches from GET /api/v2/search (type=posts, then
 * type=usersList), or with lists already found ("posts", "doctors"). The tabs page further
 * results themselves through getSearchItem() and getFilterParams(). The filter button opens the
 * search PostsFilterActivity; its "filtersPosts" are sent with every request, and
 * buttonClearFilters clears them. A new term typed in the box opens a fresh result screen.
 */
public class SearchTabActivity extends NetworkAppCompatActivity implements AllResultFragment.OnSeeAllListener {

    private static final int REQUEST_FILTER = 1;
    private static final int MIN_SEARCH_LENGTH = 3;
    private static final String SEARCH_URL = "https://www.search-service.example/api/v2/search";

    /** Clears the post filters and searches again; also pressed by the result tabs. */
    public AppCompatButton buttonClearFilters;

    private String searchItem = "";
    private String filtersPosts = "";
    private ArrayList<TPostDetail> postDetailsList = new ArrayList<>();
    private ArrayList<TUser> userProfilesList = new ArrayList<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private EditText editTextSearch;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tab);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.search_results));

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.progressBar);
        editTextSearch = findViewById(R.id.editText_search);
        buttonClearFilters = findViewById(R.id.button_clear_filters);

        if (getIntent().getStringExtra("searchItem") != null) {
            searchItem = getIntent().getStringExtra("searchItem");
        }
        if (getIntent().getStringExtra("filtersPosts") != null) {
            filtersPosts = getIntent().getStringExtra("filtersPosts");
        }
        editTextSearch.setText(searchItem);
        editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                newSearch(v.getText().toString().trim(), filtersPosts);
                return true;
            }
            return false;
        });

        buttonClearFilters.setVisibility(filtersPosts.isEmpty() ? View.GONE : View.VISIBLE);
        buttonClearFilters.setOnClickListener(v -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Clear Filter Clicked")
                    .setLabel("Search Tab Screen")
                    .build());
            newSearch(searchItem, "");
        });
        findViewById(R.id.button_filter).setOnClickListener(v -> {
            Intent intent = new Intent(this, PostsFilterActivity.class);
            intent.putExtra("filtersPosts", filtersPosts);
            startActivityForResult(intent, REQUEST_FILTER);
        });

        ArrayList<TPostDetail> posts = (ArrayList<TPostDetail>) getIntent().getSerializableExtra("posts");
        ArrayList<TUser> doctors = (ArrayList<TUser>) getIntent().getSerializableExtra("doctors");
        if (posts != null || doctors != null) {
            postDetailsList = posts == null ? new ArrayList<>() : posts;
            userProfilesList = doctors == null ? new ArrayList<>() : doctors;
            setupTabs();
        } else {
            searchPosts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Search Tab Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public String getSearchItem() {
        return searchItem;
    }

    public ArrayList<TPostDetail> getPostDetailsList() {
        return postDetailsList;
    }

    public ArrayList<TUser> getUserProfilesList() {
        return userProfilesList;
    }

    /**
     * A new parameter set holding the applied post filters ("key=value&…" as PostsFilterActivity
     * returns them); the callers add the term, type and paging keys.
     */
    public RequestParams getFilterParams() {
        RequestParams params = new RequestParams();
        if (filtersPosts != null && !filtersPosts.isEmpty()) {
            for (String pair : filtersPosts.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    params.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        return params;
    }

    @Override
    public void onSeeAllClicked(boolean seeAllPosts) {
        viewPager.setCurrentItem(seeAllPosts ? 1 : 2);
    }

    /**
     * Opens a fresh result screen for the term and filters, so the tabs start from the first page.
     */
    private void newSearch(String term, String filters) {
        if (term.length() < MIN_SEARCH_LENGTH) {
            Toast.makeText(this, getString(R.string.search_min_characters), Toast.LENGTH_SHORT).show();
            return;
        }
        hideSoftKeyboard();
        Intent intent = new Intent(this, SearchTabActivity.class);
        intent.putExtra("searchItem", term);
        intent.putExtra("filtersPosts", filters);
        startActivity(intent);
        finish();
    }

    private void search(String type, OnGetResponse listener) {
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null) {
            return;
        }
        RequestParams params = getFilterParams();
        params.put("term", searchItem);
        params.put("type", type);
        params.put("limit", 10);
        params.put("offset", 0);
        progressBar.setVisibility(View.VISIBLE);
        networking.getData(SEARCH_URL, params, listener);
    }

    private void searchPosts() {
        search("posts", new SearchResponseListener(true));
    }

    private void searchUsers() {
        search("usersList", new SearchResponseListener(false));
    }

    /**
     * The reply is an array whose first object holds "posts" or "usersList". Posts are asked for
     * first, then users; the tabs are built after both.
     */
    class SearchResponseListener extends OnGetResponse {
        private final boolean isPosts;

        SearchResponseListener(boolean isPosts) {
            this.isPosts = isPosts;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                JSONObject object = new JSONArray(new String(response)).optJSONObject(0);
                if (object != null) {
                    if (isPosts) {
                        JSONArray posts = object.optJSONArray("posts");
                        if (posts != null) {
                            postDetailsList = new Gson().fromJson(posts.toString(), new TypeToken<ArrayList<TPostDetail>>() {
                            }.getType());
                        }
                    } else {
                        JSONArray users = object.optJSONArray("usersList");
                        if (users != null) {
                            userProfilesList = new Gson().fromJson(users.toString(), new TypeToken<ArrayList<TUser>>() {
                            }.getType());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            next();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            next();
        }

        private void next() {
            if (isPosts) {
                searchUsers();
            } else {
                progressBar.setVisibility(View.GONE);
                setupTabs();
            }
        }
    }

    private void setupTabs() {
        progressBar.setVisibility(View.GONE);
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addFrag(AllResultFragment.newInstance(this, searchItem), getString(R.string.all));
        adapter.addFrag(DoctorPostsResultFragment.newInstance(1, searchItem), getString(R.string.posts));
        adapter.addFrag(DoctorPostsResultFragment.newInstance(2, searchItem), getString(R.string.doctors));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
            String filters = data.getStringExtra("filtersPosts");
            newSearch(searchItem, filters == null ? "" : filters);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFrag(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
