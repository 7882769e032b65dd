/*
 * Hosts a five-tab filter screen for post search, where a side menu of layouts switches a
 * ViewPager between SearchFilterPostsFragment pages for sort, author, post type, date and
 * speciality. On creation it requests post tags from the server. When the reply arrives, each tab
 * is filled with key/label Pair lists built from that reply and from values kept in
 * SharedPrefManager, and filters passed in the launching intent are restored. Author and
 * speciality picks come back through onActivityResult and rebuild their tabs. Apply turns each
 * tab's selected ids into RequestParams and returns their string form under the "filtersPosts"
 * extra, while Clear returns an empty string under the same key.
 */
package com.vallanex.search.ui.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab indexes 0 to 4 are fixed by the order in which setupViewPager adds fragments, and
 * populateTabContent callers, getFilterParams and tabHandler all rely on that same order.
 */
public class PostsFilterActivity extends AppCompatActivity {

    /**
     * Side-menu entries that tabHandler repaints on every click, so all five must be found in the
     * layout during onCreate.
     */
    private LinearLayout layoutSort;
    private LinearLayout layoutPostsFrom;
    private LinearLayout layoutPostTypes;
    private LinearLayout layoutDatePosted;
    private LinearLayout layoutSpeciality;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Last author and speciality results received in onActivityResult; their names and uuids are
     * also written to SharedPrefManager, which is what later reads use.
     */
    private TBase authorTBase;
    private TBase taTBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_filter);

        // One shared listener routes all five side-menu clicks to tabHandler, which tells them
        // apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                tabHandler(v);
            }
        };

        layoutSort = (LinearLayout) findViewById(R.id.layout_sort);
        layoutSort.setOnClickListener(listener);
        layoutPostsFrom = (LinearLayout) findViewById(R.id.layout_posts_from);
        layoutPostsFrom.setOnClickListener(listener);
        layoutPostTypes = (LinearLayout) findViewById(R.id.layout_post_types);
        layoutPostTypes.setOnClickListener(listener);
        layoutDatePosted = (LinearLayout) findViewById(R.id.layout_date_posted);
        layoutDatePosted.setOnClickListener(listener);
        layoutSpeciality = (LinearLayout) findViewById(R.id.layout_speciality);
        layoutSpeciality.setOnClickListener(listener);

        // The adapter must exist before callPostTagsFilter, because the response listener fills
        // the tabs through adapter.getItem.
        setupViewPager();
        setupButtons();
        callPostTagsFilter();
    }

    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.ViewPager_content);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // swiping is disabled; tabs are switched only through the side menu
        viewPager.setOnTouchListener((v, event) -> true);

        // Pages are added in the fixed order sort, posts from, post types, date posted,
        // speciality; only the speciality page is created with multi-selection set to true, and
        // every adapter title is empty.
        adapter.addFrag(SearchFilterPostsFragment.newInstance(getString(R.string.sort), false, null), "");
        adapter.addFrag(SearchFilterPostsFragment.newInstance(getString(R.string.posts_from), false, null), "");
        adapter.addFrag(SearchFilterPostsFragment.newInstance(getString(R.string.post_types), false, null), "");
        adapter.addFrag(SearchFilterPostsFragment.newInstance(getString(R.string.date_posted), false, null), "");
        adapter.addFrag(SearchFilterPostsFragment.newInstance(getString(R.string.speciality), true, null), "");
        // A limit equal to the page count (5) keeps every page alive while another is shown, so
        // getFilterParams and clearFilter can reach all five fragments.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        adapter.notifyDataSetChanged();
    }

    /**
     * Pushes a Pair list into the page at index, in multi- or single-selection mode; an
     * out-of-range index or a page of another type throws, and the catch only logs it.
     */
    public void populateTabContent(int index, Pair[] items, boolean multiSelection) {
        try {
            if (adapter.getItem(index) != null) {
                if (multiSelection) {
                    ((SearchFilterPostsFragment) adapter.getItem(index)).addMultiSelectItems(items);
                } else {
                    ((SearchFilterPostsFragment) adapter.getItem(index)).addSingleSelectItems(items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupButtons() {
        ImageView imageViewCross = findViewById(R.id.imageView_back);
        // Closing with the cross sets no result, so the caller gets the Activity default of
        // RESULT_CANCELED; finish() does not end this handler, so the analytics event is still
        // sent.
        imageViewCross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PostsFilterActivity.this.finish();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Cross Clicked").setLabel(VallaNex.getUserName()).build());
            }
        });

        TextView textViewClear = findViewById(R.id.textView_clear);
        // Clear resets each tab, then returns RESULT_OK with an empty "filtersPosts" string, the
        // same extra key the response listener checks on the launching intent, where an empty
        // value skips restoring.
        textViewClear.setOnClickListener((v) -> {
            clearFilter();
            Intent intent = new Intent();
            intent.putExtra("filtersPosts", "");
            setResult(RESULT_OK, intent);
            finish();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Clear Clicked").setLabel(VallaNex.getUserName()).build());
        });

        AppCompatButton buttonApply = findViewById(R.id.button_apply);
        buttonApply.setOnClickListener((v) -> {
            RequestParams newParams = getFilterParams();
            // type=posts is always added, so the returned string is never empty even when no tab
            // contributes a parameter; the response listener later searches this string for
            // parameter names such as sortby.
            newParams.put("type", "posts");
            Intent intent = new Intent();
            intent.putExtra("filtersPosts", newParams.toString());
            setResult(RESULT_OK, intent);
            finish();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Search Filter Apply Clicked").setLabel(VallaNex.getUserName()).build());
        });
    }

    /**
     * Builds request parameters from each tab's comma-separated selected ids, and a tab adds
     * nothing when its ids are empty or "0". An exception stops the remaining tabs, but the params
     * gathered so far are still returned.
     */
    public RequestParams getFilterParams() {
        RequestParams params = new RequestParams();
        try {

            // sort by
            SearchFilterPostsFragment sortBy = (SearchFilterPostsFragment) adapter.getItem(0);
            if (sortBy != null) {
                String sortedBy = sortBy.getSelectionCommaSeparatedIds();
                if (sortedBy != null && !sortedBy.isEmpty() && !sortedBy.equals("0")) {
                    params.put("sortby", sortedBy);
                }
            }

            // post from
            SearchFilterPostsFragment postFrom = (SearchFilterPostsFragment) adapter.getItem(1);
            if (postFrom != null) {
                String postFromId = postFrom.getSelectionCommaSeparatedIds();
                // After "#" is removed, the "*99" key that onActivityResult gives a chosen author
                // maps to postFrom=3 plus the stored author name. Any other non-empty id except
                // "0" is sent as is, for example "1" for You gives postFrom=1.
                postFromId = postFromId.replaceAll("#", "");
                if (postFromId.equalsIgnoreCase("*99")) { // a chosen author
                    params.put("postFrom", "3");
                    params.put("authorname", SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsFromString"));
                } else if (postFromId != null && !postFromId.isEmpty() && !postFromId.equals("0")) {
                    params.put("postFrom", postFromId);
                }
            }

            // post type
            SearchFilterPostsFragment postType = (SearchFilterPostsFragment) adapter.getItem(2);
            if (postType != null) {
                String postTypeIds = postType.getSelectionCommaSeparatedIds();
                // String.replace strips every "$" character, so the key "#$12" from
                // updatePostTypeFilter becomes "#12", while a bare "12" stays "12".
                postTypeIds = postTypeIds.replace("$", "");
                if (postTypeIds != null && !postTypeIds.isEmpty() && !postTypeIds.equals("0")) {
                    params.put("posttype", postTypeIds);
                }
            }

            // date posted
            SearchFilterPostsFragment datePosted = (SearchFilterPostsFragment) adapter.getItem(3);
            if (datePosted != null) {
                // The raw selected id is matched, and both the bare key from
                // updateDatePostedFilter ("1") and the "#" form ("#1") give the same range; "0",
                // "#0", "5" and "#5" produce no date parameters.
                String datePostedId = datePosted.getSelectionCommaSeparatedIds();
                if (datePostedId != null && !datePostedId.isEmpty()) {
                    // Server dates use yyyy-MM-dd, while updateDatePostedFilter labels use
                    // dd-MMM-yyyy.
                    SimpleDateFormat  dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();

                    switch (datePostedId){
                        case "#0": // all
                            break;
                        case "1": // restored
                        case "#1": // less than a month

                            // Calendar.add clamps the day when the earlier month is shorter, so
                            // from a 31st day one month back lands on that month's last day; the
                            // range ends today.
                            calendar.add(Calendar.MONTH, -1); // adding -1 month
                            params.put("from", dateFormat.format(calendar.getTime()));

                            params.put("to", dateFormat.format(new Date()));
                            break;
                        case "2": // restored
                        case "#2": // less than 3 months
                            calendar.add(Calendar.MONTH, -3); // adding -3 months
                            params.put("from", dateFormat.format(calendar.getTime()));

                            params.put("to", dateFormat.format(new Date()));
                            break;
                        case "3": // restored
                        case "#3": // 2019
                            // MONTH is zero-based, so 0 with day 1 and 11 with day 31 give January
                            // 1 to December 31 of the fixed year; the time of day carried over
                            // from now is dropped by the date-only format.
                            calendar.set(Calendar.YEAR, 2019);
                            calendar.set(Calendar.MONTH, 0);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            Date fromDate2019 = calendar.getTime();
                            calendar.set(Calendar.YEAR, 2019);
                            calendar.set(Calendar.MONTH, 11);
                            calendar.set(Calendar.DAY_OF_MONTH, 31);
                            Date toDate2019 = calendar.getTime();
                            params.put("from", dateFormat.format(fromDate2019));
                            params.put("to", dateFormat.format(toDate2019));
                            break;
                        case "4": // restored
                        case "#4": //2018
                            // Same fixed calendar-year range as the case above, for the other
                            // year.
                            calendar.set(Calendar.YEAR, 2018);
                            calendar.set(Calendar.MONTH, 0);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            Date fromDate2018 = calendar.getTime();
                            calendar.set(Calendar.YEAR, 2018);
                            calendar.set(Calendar.MONTH, 11);
                            calendar.set(Calendar.DAY_OF_MONTH, 31);
                            Date toDate2018 = calendar.getTime();
                            params.put("from", dateFormat.format(fromDate2018));
                            params.put("to", dateFormat.format(toDate2018));
                            break;
                        // The custom range comes from the dates held by the date fragment; this
                        // case falls through into default, which only breaks.
                        case "6": // custom
                            String from = dateFormat.format(datePosted.getFromDate());
                            String to = dateFormat.format(datePosted.getToDate());
                            params.put("from", from);
                            params.put("to", to);
                        default:
                            break;
                    }
                }
            }

            // Therapeutics
            SearchFilterPostsFragment therapeutics = (SearchFilterPostsFragment) adapter.getItem(4);
            if (therapeutics != null) {
                // Speciality is multi-select, so this string may hold several comma-separated ids,
                // sent together as one value.
                String therapeuticsId = therapeutics.getSelectionCommaSeparatedIds();
                if (therapeuticsId != null && !therapeuticsId.isEmpty() && !therapeuticsId.equals("0")) {
                    params.put("therapeutics", therapeuticsId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Only each page's selection is cleared; the SharedPrefManager values that populatePostFilters
     * reads are left as they are.
     */
    public void clearFilter() {

        try {
            for (int pos = 0; pos < adapter.getCount(); pos++) {
                SearchFilterPostsFragment searchFilterFragment = (SearchFilterPostsFragment) adapter.getItem(pos);
                if (searchFilterFragment != null) {
                    searchFilterFragment.clearSelection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repaints all five entries off_white before marking the clicked one white, so exactly one
     * stays highlighted; each id maps to the page index given by the order in setupViewPager.
     */
    public void tabHandler(View v) {
        try {
            layoutSort.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutPostsFrom.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutPostTypes.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutDatePosted.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutSpeciality.setBackgroundColor(getResources().getColor(R.color.off_white));
            v.setBackgroundColor(getResources().getColor(R.color.white));

            if (v.getId() == R.id.layout_sort) {
                viewPager.setCurrentItem(0);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Sort Tab Clicked").setLabel(VallaNex.getUserName()).build());
            } else if (v.getId() == R.id.layout_posts_from) {
                viewPager.setCurrentItem(1);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Posts From Tab Clicked").setLabel(VallaNex.getUserName()).build());
            } else if (v.getId() == R.id.layout_post_types) {
                viewPager.setCurrentItem(2);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Specialities Tab Clicked").setLabel(VallaNex.getUserName()).build());
            } else if (v.getId() == R.id.layout_date_posted) {
                viewPager.setCurrentItem(3);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Date Posted Tab Clicked").setLabel(VallaNex.getUserName()).build());
            } else if (v.getId() == R.id.layout_speciality) {
                viewPager.setCurrentItem(4);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Search Filter Speciality Tab Clicked").setLabel(VallaNex.getUserName()).build());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every tab with defaults from stored values: the sort position, kept as a float and
     * truncated to int, and the stored duration id. Author and speciality start without a picked
     * entry.
     */
    public void populatePostFilters(JSONObject data) {
        updateSortFilter((int) SharedPrefManager.getInstance(PostsFilterActivity.this).getFloatValue("filterPostsSortPos"));
        updatePostFromFilter("", "");
        updatePostTypeFilter(data);
        updateDatePostedFilter(null, null, SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsTimeDuration"));
        updateTherapeuticsFilters("", "");
    }

    /**
     * The entry whose index equals selectedSortPos gets a bare word key, so position 2 gives
     * "recent", while the rest keep "#n". A position outside 0 to 3 leaves every key prefixed.
     */
    public void updateSortFilter(int selectedSortPos) {
        ArrayList<Pair> sort = new ArrayList<>();

        sort.add(new Pair("#0".replace("#0", (selectedSortPos == 0 ? "relevance" : "#0")), getResources().getString(R.string.most_relevant)));
        sort.add(new Pair("#1".replace("#1", (selectedSortPos == 1 ? "popular" : "#1")), getResources().getString(R.string.most_popular)));
        sort.add(new Pair("#2".replace("#2", (selectedSortPos == 2 ? "recent" : "#2")), getResources().getString(R.string.recent)));
        sort.add(new Pair("#3".replace("#3", (selectedSortPos == 3 ? "old" : "#3")), getResources().getString(R.string.oldest)));

        populateTabContent(0, sort.toArray(new Pair[sort.size()]), false);
    }

    /**
     * An empty name gives a bare "0" on Any author, and a name equal to the localized You string
     * gives a bare "1" on You. Any other name is inserted as a third entry keyed by authorId, such
     * as "*99" from onActivityResult, ahead of Choose author.
     */
    public void updatePostFromFilter(String authorId, String authorName) {
        if (authorName.isEmpty()) {
            Pair[] postFrom = {
                    new Pair("0", getResources().getString(R.string.any_author)),
                    new Pair("#1", getResources().getString(R.string.you)),
                    new Pair("#2", getResources().getString(R.string.choose_author))};
            populateTabContent(1, postFrom, false);
        } else if (authorName.equals(getResources().getString(R.string.you))) {
            Pair[] postFrom = {
                    new Pair("#0", getResources().getString(R.string.any_author)),
                    new Pair("1", getResources().getString(R.string.you)),
                    new Pair("#2", getResources().getString(R.string.choose_author))};
            populateTabContent(1, postFrom, false);
        } else {
            Pair[] postFrom = {
                    new Pair("#0", getResources().getString(R.string.any_author)),
                    new Pair("#1", getResources().getString(R.string.you)),
                    new Pair(authorId, authorName),
                    new Pair("#2", getResources().getString(R.string.choose_author))};
            populateTabContent(1, postFrom, false);
        }
    }

    /**
     * Builds one entry per tag in postTagsForSearchFilter; if that array is missing, the tab is
     * left untouched.
     */
    public void updatePostTypeFilter(JSONObject data) {
        if (data.optJSONArray("postTagsForSearchFilter") != null) {
            JSONArray postTagsArray = data.optJSONArray("postTagsForSearchFilter");
            JSONObject item;
            Pair[] postType = new Pair[postTagsArray.length()];
            for (int i = 0; i < postTagsArray.length(); i++) {
                try {
                    item = postTagsArray.getJSONObject(i);

                    if (item != null) {
                        postType[i] = new Pair();
                        // The stored float is compared with the parsed uuid after the int widens
                        // to float, and a matching tag gets its bare uuid. A uuid that isn't an
                        // integer makes parseInt throw, and the catch leaves that slot as a Pair
                        // with no key or value set.
                        if (SharedPrefManager.getInstance(this).getFloatValue("filterPostsTypeSelected") == Integer.parseInt(item.optString("uuid"))) {
                            postType[i].setKey(item.optString("uuid"));
                        } else {
                            // Non-matching tags get "#$" before the uuid, except index 0, which
                            // always gets a bare key; for example, tags 5 and 7 with none stored
                            // give "5" and "#$7".
                            postType[i].setKey((i == 0 ? "" : "#$") + item.optString("uuid"));
                        }
                        postType[i].setValue(item.optString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            populateTabContent(2, postType, false);
        }
    }

    /**
     * When both dates are given, the list ends in a custom entry keyed "6" and labelled from–to in
     * dd-MMM-yyyy, and every preset stays prefixed with "#".
     */
    public void updateDatePostedFilter(Date from, Date to, String dateRangeId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Pair[] datePosted;
        if (from != null && to != null) {
            datePosted = new Pair[]{
                    new Pair("#0", getResources().getString(R.string.any_duration)),
                    new Pair("#1", getResources().getString(R.string.less_than_one_month)),
                    new Pair("#2", getResources().getString(R.string.less_than_three_month)),
                    new Pair("#3", getResources().getString(R.string.year_2019)),
                    new Pair("#4", getResources().getString(R.string.year_2018)),
                    new Pair("6", dateFormat.format(from) + " - " + dateFormat.format(to))};
        } else {

            // The preset equal to dateRangeId is made bare: "#2" makes the third key "2", which
            // getFilterParams maps to the last three months, and an empty id or "#0" makes the
            // first key "0".
            datePosted = new Pair[]{
                    new Pair(("#0".equals(dateRangeId) || dateRangeId.isEmpty()) ? "0" : "#0", getResources().getString(R.string.any_duration)),
                    new Pair("#1".equals(dateRangeId) ? "1" : "#1", getResources().getString(R.string.less_than_one_month)),
                    new Pair("#2".equals(dateRangeId) ? "2" : "#2", getResources().getString(R.string.less_than_three_month)),
                    new Pair("#3".equals(dateRangeId) ? "3" : "#3", getResources().getString(R.string.year_2019)),
                    new Pair("#4".equals(dateRangeId) ? "4" : "#4", getResources().getString(R.string.year_2018)),
                    new Pair("#5".equals(dateRangeId) ? "5" : "#5", getResources().getString(R.string.choose_date))};
        }
        populateTabContent(3, datePosted, false);
    }

    /**
     * Your speciality gets a bare "1" when the stored boolean is set. A picked speciality is
     * inserted by uuid before Choose speciality only when specId is non-empty, and this is the
     * only tab filled in multi-selection mode.
     */
    public void updateTherapeuticsFilters(String specId, String specName) {
        ArrayList<Pair> therapeutics = new ArrayList<>();
        if (SharedPrefManager.getInstance(this).getBooleanValue("filterPostsTASelected")) {
            therapeutics.add(new Pair("1", getResources().getString(R.string.your_speciality)));
        } else {
            therapeutics.add(new Pair("#1", getResources().getString(R.string.your_speciality)));
        }
        if (!specId.isEmpty()) {
            therapeutics.add(new Pair(specId, specName));
        }
        therapeutics.add(new Pair("#2", getResources().getString(R.string.choose_speciality)));
        populateTabContent(4, therapeutics.toArray(new Pair[therapeutics.size()]), true);
    }

    /**
     * Maps each page's title to its selection list; LinkedHashMap keeps tab order, and a repeated
     * title would replace the earlier entry.
     */
    public LinkedHashMap<String, ArrayList<Pair>> getSelection() {
        LinkedHashMap<String, ArrayList<Pair>> selectionMap = new LinkedHashMap<>();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            SearchFilterPostsFragment searchFilterFragment = (SearchFilterPostsFragment) adapter.getItem(pos);
            if (searchFilterFragment != null) {
                selectionMap.put(searchFilterFragment.getTitle(), searchFilterFragment.getSelectionList());
            }
        }
        return selectionMap;
    }

    /**
     * Starts the post-tags request; if no network object is available, nothing is sent and no
     * filter list is populated.
     */
    public void callPostTagsFilter() {
        try {
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData("https://www.medforum.example/api/v2/search-post-tags", null, new PostTagsDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK is handled. An author result rebuilds the posts-from tab with the "*99" key
     * that getFilterParams turns into postFrom=3, and a speciality result rebuilds that tab keyed
     * by the picked uuid. Both store the name and uuid, which are read back when filters are
     * restored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ApplicationConstants.RequestItem.REQUEST_AUTHOR.ordinal()) {
                authorTBase = (TBase) data.getSerializableExtra("result");
                updatePostFromFilter("*99", authorTBase.getName());
                SharedPrefManager.getInstance(this).StorePreference("filterPostsFromString", authorTBase.getName());
                SharedPrefManager.getInstance(this).StorePreference("filterPostsFromId", authorTBase.getUuid());
            } else if (requestCode == ApplicationConstants.RequestItem.REQUEST_SPECIALITY.ordinal()) {
                taTBase = (TBase) data.getSerializableExtra("result");
                updateTherapeuticsFilters(taTBase.getUuid(), taTBase.getName());
                SharedPrefManager.getInstance(this).StorePreference("filterPostsTAString", taTBase.getName());
                SharedPrefManager.getInstance(this).StorePreference("filterPostsTAId", taTBase.getUuid());
            }
        }
    }

    /**
     * Turns the tags reply into tab contents; the failure callback does nothing, so the tabs stay
     * as they were created.
     */
    private class PostTagsDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, byte[] responseBody) {

            // Bytes are decoded with the platform default charset.
            String response = new String(responseBody);

            if (!response.isEmpty()) {
                try {
                    JSONObject data = new JSONObject(response);

                    //put posts filters in correct format
                    populatePostFilters(data);

                    // Defaults are already filled at this point. When the launching intent carries
                    // a non-empty "filtersPosts" string, each builder whose parameter name appears
                    // in it runs again from stored values; for example, "therapeutics" re-adds the
                    // stored speciality by uuid and name.
                    if (PostsFilterActivity.this.getIntent().getStringExtra("filtersPosts") != null && !PostsFilterActivity.this.getIntent().getStringExtra("filtersPosts").isEmpty()) {
                        String prevParams = PostsFilterActivity.this.getIntent().getStringExtra("filtersPosts");

                        if (prevParams.contains("sortby")) {
                            updateSortFilter((int) SharedPrefManager.getInstance(PostsFilterActivity.this).getFloatValue("filterPostsSortPos"));
                        }
                        if (prevParams.contains("postFrom")) {
                            // The author is restored with the "*99" key and the stored name; an
                            // empty stored name falls back to the default list, and a name equal
                            // to You selects You.
                            updatePostFromFilter("*99", SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsFromString"));
                        }
                        if (prevParams.contains("posttype")) {
                            updatePostTypeFilter(data);
                        }
                        if (prevParams.contains("therapeutics")) {
                            updateTherapeuticsFilters(SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsTAId"), SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsTAString"));
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // A "from" parameter means a date range was applied, so the stored dates
                        // are parsed with yyyy-MM-dd and shown as a custom entry; if parsing
                        // fails, the default list is kept.
                        if (prevParams.contains("from")) {
                            try {
                                updateDatePostedFilter(dateFormat.parse(SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsFromDate")), dateFormat.parse(SharedPrefManager.getInstance(PostsFilterActivity.this).getValue("filterPostsToDate")), "");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                // An empty body leaves the tabs unfilled; only the status code is logged.
                Log.e("Async Task", "empty response" + statusCode);
            }

        }

        @Override
        public void onFailure(final int statusCode, byte[] responseBody) {
        }
    }

    /**
     * Keeps its own fragment list, so getItem returns the stored instance instead of creating a
     * new one.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager can return an existing fragment instead of the
            // one added here; writing it back keeps getItem pointing at the attached instance that
            // holds the selection.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            // Fragments and titles are added in pairs, so one index refers to the same page in
            // both lists.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
