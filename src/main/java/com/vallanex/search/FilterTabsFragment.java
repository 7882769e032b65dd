/*
 * Builds a filter panel whose top tabs switch a ViewPager of FilterFragment pages; onCreateView
 * chooses the page set once from the host activity and the "isUsers" intent extra. The host fills
 * the pages by calling updateFilters, updateUserFilter or updateWebinarInfocenterFilters with
 * server metadata. It reads the choices back through getFilterParams (RequestParams),
 * getWebinarInfocenterFilterParams (a query-string suffix) or getSelection. These methods read
 * pages by fixed index, so each must match the layout that was built: four pages for search, one
 * for users, three for the webinar hosts. The back, clear and apply buttons clear selections or
 * hand control back to the host, and the panel is hidden through setVisibility.
 */
package com.vallanex.search;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.vallanex.webinar.AllWebinarFilterActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * adapter and viewPager stay null until onCreateView runs, so the fill and read methods need the
 * view to exist first; getSelection has no catch around its adapter access.
 */
public class FilterTabsFragment extends Fragment {

    /**
     * Captured in onCreateView; the apply handler tests this field for the search hosts, while the
     * other host checks call getActivity() again at click time.
     */
    private Activity activity;
    /**
     * Tab headers; tabHandler resets all four to off_white and whitens the clicked one, so a new
     * tab must be added to that reset as well.
     */
    private LinearLayout layoutSort, layoutCategories, layoutSpecialities, layoutDuration;
    /**
     * When true, the pager holds a single specialities page at index 0, and getFilterParams and
     * updateUserFilter read or fill only that page.
     */
    private boolean load_users;
    /**
     * Assigned by whichever setup method onCreateView picks; the adapter's page order is the index
     * contract used by every populate and read method.
     */
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Kept so setVisibility can hide or show the whole panel; before onCreateView it is null and
     * setVisibility does nothing.
     */
    private View parentView = null;

    /**
     * Empty public constructor, which the fragment framework needs when it recreates the fragment.
     */
    public FilterTabsFragment() {
    }

    /** The webinar hosts (FilterActivity, AllWebinarFilterActivity): no sort page, a three-page pager. */
    private boolean webinarHost() {
        return getActivity() instanceof FilterActivity || getActivity() instanceof AllWebinarFilterActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_search_filter_tabs, container, false);

        activity = getActivity();

        // One listener serves all four tabs; tabHandler tells them apart by view id.
        View.OnClickListener listener = v1 -> {
            tabHandler(v1);
        };

        layoutSort = (LinearLayout) v.findViewById(R.id.layout_sort);
        layoutSort.setOnClickListener(listener);
        layoutCategories = (LinearLayout) v.findViewById(R.id.layout_categories);
        layoutCategories.setOnClickListener(listener);
        layoutSpecialities = (LinearLayout) v.findViewById(R.id.layout_specialities);
        layoutSpecialities.setOnClickListener(listener);
        layoutDuration = (LinearLayout) v.findViewById(R.id.layout_duration);
        layoutDuration.setOnClickListener(listener);

        load_users = getActivity().getIntent().getBooleanExtra("isUsers",false);// true - users search, only the specialities filter is shown

        if(load_users){

            // Only the specialities tab stays visible, matching the one-page pager that
            // setupViewPager builds in this case.
            layoutSort.setVisibility(View.GONE);
            layoutCategories.setVisibility(View.GONE);
            layoutDuration.setVisibility(View.GONE);
        }

        // The webinar hosts (FilterActivity, AllWebinarFilterActivity) hide sort and build a
        // three-page pager. Every other host uses the four-page (or users-only) layout, and the
        // index-based methods below depend on which one was built.
        if(webinarHost()){
            layoutSort.setVisibility(View.GONE);
            // Categories becomes the first visible tab and page 0 is shown first, so it gets the
            // white background that tabHandler gives the active tab.
            layoutCategories.setBackgroundColor(Color.WHITE);
            setupWebinarInfocenterViewPager(v);
        }else {
            setupViewPager(v);
        }

        setupButtons(v);
        parentView = v;

        return v;
    }

    /**
     * Add the filter fragments to the adapter
     * @param v root view
     */
    public void setupViewPager(View v) {
        // Used for every non-webinar host and builds either the one-page users layout or the
        // four-page search layout.
        viewPager = v.findViewById(R.id.ViewPager_content);
        // The adapter is created with the child fragment manager, so these pages belong to this
        // fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The adapter is attached while still empty; pages are added afterwards, and
        // notifyDataSetChanged at the end makes the pager pick up the new count.
        viewPager.setAdapter(adapter);

        /**
         * Swiping is disabled; pages are changed only through the top tabs.
         */
        viewPager.setOnTouchListener((v1, event) -> {
            return true;
        });

        if(load_users){

            // A single page needs no neighbours kept alive; the search layout uses 4 so the other
            // pages' fragments, and their selections, survive tab switches.
            viewPager.setOffscreenPageLimit(1);

            adapter.addFrag(FilterFragment.newInstance(getString(R.string.specialities), true, null), "");

        }else{

            viewPager.setOffscreenPageLimit(4);

            // This order fixes the indices 0 sort, 1 categories, 2 specialities, 3 duration used
            // by getFilterParams, updateFilters and tabHandler. The second argument is true for
            // pages later filled with addMultiSelectItems and false for those filled with
            // addSingleSelectItems.
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.sort), false, null), "");
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.categories), true, null), "");
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.specialities), true, null), "");
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.duration), false, null), "");
        }

        // Tells the pager the page count changed after the adds.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same construction as setupViewPager without the sort page: 0 categories (filled with the
     * type choices), 1 specialities, 2 duration.
     */
    private void setupWebinarInfocenterViewPager(View v) {
        viewPager = v.findViewById(R.id.ViewPager_content);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        /**
         * Swiping is disabled; pages are changed only through the top tabs.
         */
        viewPager.setOnTouchListener((v1, event) -> true);
        // A limit of 3 with three pages covers every other page from any position, so no page's
        // fragment is dropped.
        viewPager.setOffscreenPageLimit(3);

        adapter.addFrag(FilterFragment.newInstance(getString(R.string.categories), true, null), "");
        adapter.addFrag(FilterFragment.newInstance(getString(R.string.specialities), true, null), "");
        adapter.addFrag(FilterFragment.newInstance(getString(R.string.duration), false, null), "");

        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the page fragments in insertion order; getItem returns the stored instance rather than
     * building one, so every page must be added with addFrag before the pager asks for it.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After a state restore, FragmentPagerAdapter can return a fragment that the
            // FragmentManager recreated instead of the one passed to addFrag. Storing it here lets
            // getItem, and so every update and read in the outer class, reach the instance
            // actually on screen.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Titles are kept parallel to the fragments; every caller passes an empty title because
         * the tabs are separate layouts above the pager.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Fills page index with single- or multi-select items. Any exception, such as an index past
     * the pages built or a page that is not a FilterFragment, is only printed, and that page is
     * left as it was.
     */
    private void populateTabContent(int index, Pair[] items, boolean multi_select) {
        try {
            if (adapter.getItem(index) != null) {
                if (multi_select)
                    ((FilterFragment) adapter.getItem(index)).addMultiSelectItems(items);
                else
                    ((FilterFragment) adapter.getItem(index)).addSingleSelectItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set up the back, clear and apply buttons
     *
     * @param v root view
     */
    private void setupButtons(View v) {

        // Back discards the choices: every page is cleared, FilterActivity alone is told to go
        // back with false, and then the panel is hidden.
        ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(v1 -> {
                    clearFilter();
                    if (getActivity() instanceof FilterActivity)
                        ((FilterActivity) getActivity()).goBack(false);
                    setVisibility(View.GONE);

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Search Filter Cross Clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
        );


        // Clear empties the selections but leaves the panel open and tells no host to go back or
        // search.
        TextView textViewClear = (TextView) v.findViewById(R.id.textView_clear);
        textViewClear.setOnClickListener(v1 -> {
                    clearFilter();

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Search Filter Clear Clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
        );


        AppCompatButton buttonApply = (AppCompatButton) v.findViewById(R.id.button_apply);
        buttonApply.setOnClickListener(v1 -> {

                    // Apply keeps the selections; the webinar hosts are told to go back with true,
                    // while the search hosts below are asked to run searchServerRequest.
                    if (getActivity() instanceof FilterActivity) {
                            ((FilterActivity) getActivity()).goBack(true);
                    } else if (getActivity() instanceof AllWebinarFilterActivity) {
                            ((AllWebinarFilterActivity) getActivity()).goBack(true);
                    }

                    setVisibility(View.GONE);

                    // If the fragment is detached when the click arrives, getActivity() returns
                    // null, and the null checks skip the request.
                    if(activity instanceof SearchActivity){

                        SearchActivity searchActivity = (SearchActivity)getActivity();

                        if(searchActivity != null)    searchActivity.searchServerRequest();

                    }else if(activity instanceof SearchActivityViewAll){

                        SearchActivityViewAll searchActivityViewAll = (SearchActivityViewAll)getActivity();

                        if(searchActivityViewAll != null)    searchActivityViewAll.searchServerRequest();
                    }

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Search Filter Apply Clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
        );
    }

    /**
     * Puts each page's non-empty selection into params under a server key and returns the same
     * object; a page with no selection adds nothing. It expects the users or four-page search
     * layout, since it reads indices 0 to 3.
     */
    public RequestParams getFilterParams(RequestParams params) {

        if(load_users){
            try {
                // Specialities
                FilterFragment specialitiesFragment = (FilterFragment) adapter.getItem(0);
                // In the users layout page 0 is specialities, so its ids go under "therapeutics",
                // the same key the search layout uses for page 2.
                if (specialitiesFragment != null) {
                    String commaSpeperatedIds = specialitiesFragment.getSelectionCommaSpeperatedIds();
                    if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty())
                        params.put("therapeutics", commaSpeperatedIds);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{

            try {

                // Sort is filled as single-select by updateFilters, so this is one key such as
                // "relevance".
                FilterFragment sortFragment = (FilterFragment) adapter.getItem(0);
                if (sortFragment != null) {
                    String commaSpeperatedIds = sortFragment.getSelectionCommaSpeperatedIds();
                    if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty())
                        params.put("sortby", commaSpeperatedIds);
                }

                // Categories
                FilterFragment categoriesFragment = (FilterFragment) adapter.getItem(1);
                // Categories are filled from the meta "posttype" array and sent back under that
                // same key.
                if (categoriesFragment != null) {
                    String commaSpeperatedIds = categoriesFragment.getSelectionCommaSpeperatedIds();
                    if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty())
                        params.put("posttype", commaSpeperatedIds);
                }

                // Specialities
                FilterFragment specialitiesFragment = (FilterFragment) adapter.getItem(2);
                if (specialitiesFragment != null) {
                    String commaSpeperatedIds = specialitiesFragment.getSelectionCommaSpeperatedIds();
                    if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty())
                        params.put("therapeutics", commaSpeperatedIds);
                }

                // Duration
                FilterFragment durationFragment = (FilterFragment) adapter.getItem(3);
                if (sortFragment != null) {
                    // Duration keys come from updateFilters: "0", "1" and "2" become a from/to
                    // range ending now, while "3" ("All") matches no case and adds no dates.
                    String commaSpeperatedIds = durationFragment.getSelectionCommaSpeperatedIds();
                    if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty()) {

                        // Day-month-year here, whereas getWebinarInfocenterFilterParams uses
                        // year-month-day; SimpleDateFormat uses the device's default locale.
                        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar cal = Calendar.getInstance();

                        // cal starts at the current time, so case "0" gives from = now minus 7
                        // days and to = today.
                        switch (commaSpeperatedIds) {
                            case "0": { // Last 1 week
                                cal.add(Calendar.DATE, -7);
                                params.put("from", mDateFormat.format(cal.getTime()));
                                params.put("to", mDateFormat.format(new Date()));
                            }
                            break;
                            case "1": { // Last 1 month
                                // Calendar.add on MONTH clamps the day to the end of a shorter
                                // month, so one month back from the 31st lands on the previous
                                // month's last day.
                                cal.add(Calendar.MONTH, -1);
                                params.put("from", mDateFormat.format(cal.getTime()));
                                params.put("to", mDateFormat.format(new Date()));
                            }
                            break;
                            case "2": { // Last 3 months
                                cal.add(Calendar.MONTH, -3);
                                params.put("from", mDateFormat.format(cal.getTime()));
                                params.put("to", mDateFormat.format(new Date()));
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure stops the later keys from being added, but params is still returned
                // with whatever was put before it.
                e.printStackTrace();
            }

        }

        return params;
    }

    /**
     * Reads the three-page webinar layout (0 type, 1 specialities, 2 duration) and returns the
     * pieces joined as one string, or an empty string when no page has a selection.
     */
    public String getWebinarInfocenterFilterParams() {
        // Builds e.g. &therapeutics=<ids>&type=<ids>&from=yyyy-MM-dd
        String filterQuery = "";
        try {
            // Specialities
            FilterFragment specialitiesFragment = (FilterFragment) adapter.getItem(1);
            if (specialitiesFragment != null) {
                String commaSpeperatedIds = specialitiesFragment.getSelectionCommaSpeperatedIds();
                if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty())
                    filterQuery = filterQuery.concat("&therapeutics=").concat(commaSpeperatedIds);
            }

            // Type
            FilterFragment typeFragment = (FilterFragment) adapter.getItem(0);
            if (typeFragment != null) {
                String commaSpeperatedIds = typeFragment.getSelectionCommaSpeperatedIds();
                if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty())
                    filterQuery = filterQuery.concat("&type=").concat(commaSpeperatedIds);
            }

            // Duration
            FilterFragment durationFragment = (FilterFragment) adapter.getItem(2);
            String commaSpeperatedIds = durationFragment.getSelectionCommaSpeperatedIds();
            if (commaSpeperatedIds != null && !commaSpeperatedIds.isEmpty()) {

                // Only a start date is produced here; no end date is appended.
                SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();

                filterQuery = filterQuery.concat("&from=");

                switch (commaSpeperatedIds) {
                    case "0": { // Last 1 week
                        cal.add(Calendar.DATE, -7);
                        filterQuery = filterQuery.concat(mDateFormat.format(cal.getTime()));
                    }
                    break;
                    case "1": { // Last 1 month
                        cal.add(Calendar.MONTH, -1);
                        filterQuery = filterQuery.concat(mDateFormat.format(cal.getTime()));
                    }
                    break;
                    case "2": { // Last 3 months
                        cal.add(Calendar.MONTH, -3);
                        filterQuery = filterQuery.concat(mDateFormat.format(cal.getTime()));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // On failure the pieces already concatenated are kept and returned.
            e.printStackTrace();
        }


        return filterQuery;
    }


    /**
     * Clear All Filters
     */
    void clearFilter() {
        try {
            // Iterates over every page the adapter holds, so it serves all three layouts; both the
            // back and clear buttons call it.
            for (int i = 0; i < adapter.getCount(); i++) {
                FilterFragment frag = (FilterFragment) adapter.getItem(i);
                if (frag != null) {
                    frag.clearSelection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle tab clicks
     * @param v clicked tab
     */
    private void tabHandler(View v) {
        try {
            // All four headers are reset before the clicked one is whitened, so a single tab
            // appears selected at a time.
            layoutSort.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutCategories.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutSpecialities.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutDuration.setBackgroundColor(getResources().getColor(R.color.off_white));
            v.setBackgroundColor(getResources().getColor(R.color.white));

            // Search indices are sort 0, categories 1, specialities 2, duration 3, and the webinar
            // layout shifts each of these down by one. Sort is hidden for the webinar hosts, so
            // its branch has no host check.
            if (v.getId() == R.id.layout_sort) {

                viewPager.setCurrentItem(0);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Search Filter Sort Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else if (v.getId() == R.id.layout_categories) {
                // The webinar hosts have no sort page, so every tab after sort maps to an index one
                // lower than in the search layout.
                if(webinarHost()){
                    viewPager.setCurrentItem(0);
                }else{
                    viewPager.setCurrentItem(1);
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Search Filter Categories Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else if (v.getId() == R.id.layout_specialities) {

                if(webinarHost()){
                    viewPager.setCurrentItem(1);
                }else{
                    viewPager.setCurrentItem(2);
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Search Filter Specialities Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else if (v.getId() == R.id.layout_duration) {

                if(webinarHost()){
                    viewPager.setCurrentItem(2);
                }else{
                    viewPager.setCurrentItem(3);
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Search Filter Duration Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing color resource is caught; other exceptions propagate to the click
            // dispatch.
            e.printStackTrace();
        }
    }

    /**
     * Changes only the root view, leaving the fragment and its pages attached, so the selections
     * survive while the panel is hidden.
     */
    public void setVisibility(int visibility) {
        if (parentView != null)
            parentView.setVisibility(visibility);
    }

    /**
     * Update tab content from the filter metadata
     *
     * @param meta filter metadata
     */
    void updateUserFilter(JSONObject meta) {

        // Acts only in the users layout, where it fills page 0 with multi-select specialities
        // labelled name(count). For example, uuid "u", name "X" and count 12 become key "u" and
        // label "X(12)". meta is dereferenced without a null check.
        if(load_users){

            if (meta.optJSONArray("therapeutics") != null) {
                JSONArray therapeuticsArray = meta.optJSONArray("therapeutics");

                // The array is sized from the JSON, so an element that fails getJSONObject leaves
                // a null slot at its index in what is passed on.
                Pair[] pairs = new Pair[therapeuticsArray.length()];
                for (int i = 0; i < therapeuticsArray.length(); i++) {
                    try {
                        JSONObject therapeuticsObject = therapeuticsArray.getJSONObject(i);
                        if (therapeuticsObject != null) {
                            pairs[i] = new Pair();
                            pairs[i].setKey(therapeuticsObject.optString("uuid"));
                            // optString returns an empty string for a missing key, so an entry
                            // without count is labelled "X()".
                            String tempValue = therapeuticsObject.optString("name") + "(" + therapeuticsObject.optString("count") + ")";
                            pairs[i].setValue(tempValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                populateTabContent(0, pairs, true);
            }
        }

    }

    /**
     * Update tab content from the filter metadata
     *
     * @param meta filter metadata
     */
    void updateFilters(JSONObject meta) {

            // Fills the four-page search layout: fixed sort options at 0, categories and
            // specialities from meta at 1 and 2, and fixed duration options at 3. Sort and
            // duration are refilled even when meta is null, and a missing array leaves its page
            // untouched.
            Pair[] pairs;

            pairs = new Pair[4];
            // These keys are what getFilterParams sends under "sortby".
            pairs[0] = new Pair("relevance", "Most Relevant");
            pairs[1] = new Pair("popular", "Most Popular");
            pairs[2] = new Pair("recent", "Recent");
            pairs[3] = new Pair("old", "Oldest");

            populateTabContent(0, pairs, false);

            if (meta != null) {
                if (meta.optJSONArray("posttype") != null) {
                    JSONArray postTypesArray = meta.optJSONArray("posttype");
                    pairs = new Pair[postTypesArray.length()];
                    for (int i = 0; i < postTypesArray.length(); i++) {
                        try {
                            JSONObject postType = postTypesArray.getJSONObject(i);
                            if (postType != null) {
                                pairs[i] = new Pair();
                                pairs[i].setKey(postType.optString("uuid"));
                                String tempValue = postType.optString("name") + "(" + postType.optString("count") + ")";
                                pairs[i].setValue(tempValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    populateTabContent(1, pairs, true);
                }

                if (meta.optJSONArray("therapeutics") != null) {
                    JSONArray therapeuticsArray = meta.optJSONArray("therapeutics");

                    pairs = new Pair[therapeuticsArray.length()];
                    for (int i = 0; i < therapeuticsArray.length(); i++) {
                        try {
                            JSONObject therapeuticsObject = therapeuticsArray.getJSONObject(i);
                            if (therapeuticsObject != null) {
                                pairs[i] = new Pair();
                                pairs[i].setKey(therapeuticsObject.optString("uuid"));
                                String tempValue = therapeuticsObject.optString("name") + "(" + therapeuticsObject.optString("count") + ")";
                                pairs[i].setValue(tempValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    populateTabContent(2, pairs, true);

                }
            }

            pairs = new Pair[4];
            // getFilterParams switches on these keys; "3" has no case there, so "All" sends no
            // date range.
            pairs[0] = new Pair("0", "Last 1 week");
            pairs[1] = new Pair("1", "Last 1 month");
            pairs[2] = new Pair("2", "Last 3 months");
            pairs[3] = new Pair("3", "All");

            populateTabContent(3, pairs, false);
    }


    /**
     * Update tab content from the filter metadata
     *
     * @param meta filter metadata
     */
    public void updateWebinarInfocenterFilters(JSONObject meta) {

        // Fills the three-page webinar layout: page 0 gets the fixed type choices, page 1 gets
        // specialities from meta, and page 2 gets the same duration choices as the search layout.
        Pair[] pairs;

        pairs = new Pair[2];
        // Type is multi-select, so getWebinarInfocenterFilterParams may send both keys
        // comma-joined after "&type=".
        pairs[0] = new Pair("0", "Brand or Product");
        pairs[1] = new Pair("1", "Cause or Community");

        populateTabContent(0, pairs, true);

        if (meta != null) {

            if (meta.optJSONArray("therapeutics") != null) {
                JSONArray therapeuticsArray = meta.optJSONArray("therapeutics");

                pairs = new Pair[therapeuticsArray.length()];
                for (int i = 0; i < therapeuticsArray.length(); i++) {
                    try {
                        JSONObject therapeuticsObject = therapeuticsArray.getJSONObject(i);
                        if (therapeuticsObject != null) {
                            pairs[i] = new Pair();
                            pairs[i].setKey(therapeuticsObject.optString("uuid"));
                            // Unlike the search layouts, the label is the name alone, without a
                            // count.
                            pairs[i].setValue(therapeuticsObject.optString("name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                populateTabContent(1, pairs, true);

            }
        }

        pairs = new Pair[4];
        pairs[0] = new Pair("0", "Last 1 week");
        pairs[1] = new Pair("1", "Last 1 month");
        pairs[2] = new Pair("2", "Last 3 months");
        pairs[3] = new Pair("3", "All");

        populateTabContent(2, pairs, false);

    }

    /**
     * Maps each page's title from getTitle to its selected pairs.
     */
    public LinkedHashMap<String,ArrayList<Pair>> getSelection() {

        // A LinkedHashMap keeps the entries in page order; two pages with the same title would
        // leave only the later page's list under that key.
        LinkedHashMap<String, ArrayList<Pair>> map = new LinkedHashMap<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            FilterFragment frag = (FilterFragment) adapter.getItem(i);
            if (frag != null) {
                ArrayList<Pair> selectionItems = frag.getSelectionList();
                String titleTab = frag.getTitle();
                map.put(titleTab,selectionItems);
            }
        }

        return map;
    }
}
