/*
 * Hosts a filter panel in which a strip of up to four clickable tab layouts drives a non-swipeable
 * ViewPager of FilterFragment pages, and turns the selections on those pages into search
 * parameters. onCreateView builds one of three page sets. Inside FilterActivity it builds three
 * pages: categories, specialities and duration. Otherwise it builds a single specialities page
 * when the intent extra isUsers is true, or four pages (sort, categories, specialities, duration).
 * The host fills the pages through updateFilters, updateUserFilter or
 * updateWebinarInfocenterFilters and reads them back through getFilterParams,
 * getWebinarInfocenterFilterParams or getSelection. All of these address pages by fixed index, so
 * the fill and read methods used must match the page set that was built.
 */
package com.vallanex.webinar;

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
import com.vallanex.search.FilterActivity;
import com.vallanex.search.FilterFragment;
import com.vallanex.search.SearchActivity;
import com.vallanex.search.SearchActivityViewAll;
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

public class WebinarFilterTabsFragment extends Fragment {

    /**
     * Tab strip entries. tabHandler recolours all four on every click, so each one is used even
     * when it is hidden.
     */
    private LinearLayout layoutSort, layoutCategories, layoutSpecialities, layoutDuration;
    /**
     * Set by either setup method. Its touch listener swallows swipes, so pages change only through
     * setCurrentItem in tabHandler.
     */
    private ViewPager viewPager;
    /**
     * Holds the FilterFragment pages in tab order. Every fill and read method indexes into it by
     * position, so it exists only after onCreateView has run.
     */
    private ViewPagerAdapter adapter;
    /**
     * Host captured in onCreateView. The apply button uses it for the instanceof checks that
     * choose which search to rerun.
     */
    private Activity activity;
    /**
     * Stays null until onCreateView finishes, and setVisibility guards against that.
     */
    private View parentView = null;
    /**
     * Copied from the host intent extra isUsers, which is false when absent. Outside
     * FilterActivity it selects the one-page layout, and it makes getFilterParams and
     * updateUserFilter use the specialities page at index 0.
     */
    private boolean load_users;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_filter_tabs, container, false);
        activity = getActivity();

        View.OnClickListener listener = this::tabHandler;

        layoutSort = rootView.findViewById(R.id.layout_sort);
        layoutSort.setOnClickListener(listener);

        layoutCategories = rootView.findViewById(R.id.layout_categories);
        layoutCategories.setOnClickListener(listener);

        layoutSpecialities = rootView.findViewById(R.id.layout_specialities);
        layoutSpecialities.setOnClickListener(listener);

        layoutDuration = rootView.findViewById(R.id.layout_duration);
        layoutDuration.setOnClickListener(listener);

        // Read before the branches below, because both the tab visibility and the page set in
        // setupViewPager depend on it.
        load_users = getActivity().getIntent().getBooleanExtra("isUsers", false);

        // Only the specialities tab stays visible, matching the single page that setupViewPager
        // adds in this mode.
        if (load_users) {
            layoutSort.setVisibility(View.GONE);
            layoutCategories.setVisibility(View.GONE);
            layoutDuration.setVisibility(View.GONE);
        }

        // FilterActivity gets three pages and no sort page, so its page indices are one lower than
        // in the default layout. Categories becomes the first tab and is given the selected white
        // background.
        if (getActivity() instanceof FilterActivity) {
            layoutSort.setVisibility(View.GONE);
            layoutCategories.setBackgroundColor(Color.WHITE);
            setupWebinarInfocenterViewPager(rootView);
        } else {
            setupViewPager(rootView);
        }

        setupButtons(rootView);

        // Stored last. setVisibility has no effect before this point.
        parentView = rootView;

        return rootView;
    }

    /**
     * Builds the default page set: one page when load_users is set, four otherwise. The pages are
     * added in the order that the fixed indices in getFilterParams, updateFilters and tabHandler
     * assume.
     */
    public void setupViewPager(View rootView) {
        viewPager = rootView.findViewById(R.id.ViewPager_content);
        // The adapter uses the child fragment manager, so the tab fragments belong to this
        // fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Returning true consumes every touch, so the user cannot swipe between pages.
        viewPager.setOnTouchListener((v, event) -> true);

        if (load_users) {
            // The offscreen limit is at least the number of other pages, so every page stays
            // within the offscreen range while tabs are switched.
            viewPager.setOffscreenPageLimit(1);
            // Titles are empty because the tab labels come from the inflated layouts. getSelection
            // keys its result by each fragment's getTitle() instead.
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.specialities), true, null), "");
        } else {
            viewPager.setOffscreenPageLimit(4);
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.sort), false, null), "");
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.categories), true, null), "");
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.specialities), true, null), "");
            adapter.addFrag(FilterFragment.newInstance(getString(R.string.duration), false, null), "");
        }
        // Pages are added after setAdapter, so the adapter must be told that its count changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Three-page set for FilterActivity: categories at 0, specialities at 1 and duration at 2, the
     * order that updateWebinarInfocenterFilters and getWebinarInfocenterFilterParams rely on.
     */
    private void setupWebinarInfocenterViewPager(View rootView) {
        viewPager = rootView.findViewById(R.id.ViewPager_content);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnTouchListener((v, event) -> true);
        viewPager.setOffscreenPageLimit(3);
        adapter.addFrag(FilterFragment.newInstance(getString(R.string.categories), true, null), "");
        adapter.addFrag(FilterFragment.newInstance(getString(R.string.specialities), true, null), "");
        adapter.addFrag(FilterFragment.newInstance(getString(R.string.duration), false, null), "");
        adapter.notifyDataSetChanged();
    }


    /**
     * Hands items to the page at index i as multi-select or single-select. An index past the page
     * count makes getItem throw, which is caught and printed, so filling a tab that the current
     * layout lacks changes nothing. objects may hold null slots where a JSON element failed to
     * parse.
     */
    private void populateTabContent(int i, Pair[] objects, boolean multiSelect) {
        try {
            if (adapter.getItem(i) != null) {
                if (multiSelect)
                    ((FilterFragment) adapter.getItem(i)).addMultiSelectItems(objects);
                else
                    ((FilterFragment) adapter.getItem(i)).addSingleSelectItems(objects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps pages in two parallel lists that get one entry each per addFrag call, so positions
     * line up across getItem, getCount and getPageTitle.
     */
    static
    class ViewPagerAdapter extends FragmentPagerAdapter {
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
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the view is recreated, the fragment manager can return a fragment it already
            // holds for this position instead of calling getItem. Storing it back keeps getItem,
            // and so every index-based read in the outer class, pointed at the fragment actually
            // shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupButtons(View rootView) {
        ImageView ivBack = rootView.findViewById(R.id.imageView_back);
        // Back discards the selection. It clears every page first, then calls goBack(false) on
        // FilterActivity, hides the panel and logs the event with the user name as label.
        ivBack.setOnClickListener(v -> {

            clearFilter();

            if (getActivity() instanceof FilterActivity)
                ((FilterActivity) getActivity()).goBack(false);

            setVisibility(View.GONE);

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Search Filter Cross Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        TextView tvClear = rootView.findViewById(R.id.textView_clear);
        // Clear resets every page but leaves the panel open and does not rerun any search.
        tvClear.setOnClickListener(v -> {
            clearFilter();

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Search Filter Clear Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        AppCompatButton bApply = rootView.findViewById(R.id.button_apply);
        // Apply keeps the selection. FilterActivity gets goBack(true), the panel is hidden, and a
        // SearchActivity or SearchActivityViewAll host reruns its server request.
        bApply.setOnClickListener(v -> {
            if (getActivity() instanceof FilterActivity)
                ((FilterActivity) getActivity()).goBack(true);

            setVisibility(View.GONE);

            if (activity instanceof SearchActivity) {
                // The activity field decides the branch, but getActivity() supplies the instance,
                // which is null once the fragment is detached; hence the null checks.
                SearchActivity searchActivity = (SearchActivity) getActivity();
                if (searchActivity != null) searchActivity.searchServerRequest();

            } else if (activity instanceof SearchActivityViewAll) {
                SearchActivityViewAll searchActivityViewAll = (SearchActivityViewAll) getActivity();
                if (searchActivityViewAll != null) searchActivityViewAll.searchServerRequest();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Search Filter Apply Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    /**
     * Adds the selected ids of each page to params under server keys and returns the same object.
     * In user mode only page 0 is read, as therapeutics. Otherwise pages 0 to 3 map to sortby,
     * posttype, therapeutics and a from/to date range. A page with no selection adds nothing, and
     * any exception stops the remaining pages and is only printed.
     */
    public RequestParams getFilterParams(RequestParams params) {
        if (load_users) {
            try {
                FilterFragment specialitiesTab = (FilterFragment) adapter.getItem(0);

                if (specialitiesTab != null) {
                    String selectedIds = specialitiesTab.getSelectionCommaSpeperatedIds();
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        params.put("therapeutics", selectedIds);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                FilterFragment sortTab = (FilterFragment) adapter.getItem(0);

                if (sortTab != null) {
                    String selectedIds = sortTab.getSelectionCommaSpeperatedIds();
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        params.put("sortby", selectedIds);
                    }
                }

                FilterFragment categoriesTab = (FilterFragment) adapter.getItem(1);

                if (categoriesTab != null) {
                    String selectedIds = categoriesTab.getSelectionCommaSpeperatedIds();
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        params.put("posttype", selectedIds);
                    }
                }

                FilterFragment specialitiesTab = (FilterFragment) adapter.getItem(2);

                if (specialitiesTab != null) {
                    String selectedIds = specialitiesTab.getSelectionCommaSpeperatedIds();
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        params.put("therapeutics", selectedIds);
                    }
                }

                // The duration fragment is read from index 3, but the guard below tests the sort
                // fragment from index 0, so durationTab is never null-checked itself.
                FilterFragment durationTab = (FilterFragment) adapter.getItem(3);

                if (sortTab != null) {
                    String selectedIds = durationTab.getSelectionCommaSpeperatedIds();
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        // Duration ids map to dates ending today, in dd-MM-yyyy: 0 starts seven
                        // days back, 1 one month back and 2 three months back. Id 3 (All), or any
                        // string matching no case, adds neither from nor to. For example, choosing
                        // 2 sets from to the calendar day three months before now.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar c = Calendar.getInstance();

                        switch (selectedIds) {
                            case "0":
                                c.add(Calendar.DATE, -7);
                                params.put("from", df.format(c.getTime()));
                                params.put("to", df.format(new Date()));
                                break;
                            case "1":
                                c.add(Calendar.MONTH, -1);
                                params.put("from", df.format(c.getTime()));
                                params.put("to", df.format(new Date()));
                                break;
                            case "2":
                                c.add(Calendar.MONTH, -3);
                                params.put("from", df.format(c.getTime()));
                                params.put("to", df.format(new Date()));
                                break;
                            case "3":
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Builds a query-string fragment for the three-page FilterActivity layout, with each part
     * starting with '&' so it can be appended to a URL. Specialities (page 1) come first as
     * therapeutics, then categories (page 0) as type. If the selection strings are "a" and "1" and
     * no duration is chosen, the result is "&therapeutics=a&type=1"; with nothing selected it is
     * the empty string.
     */
    public String getWebinarInfocenterFilterParams() {
        String filterString = "";

        try {
            FilterFragment specialitiesTab = (FilterFragment) adapter.getItem(1);

            if (specialitiesTab != null) {
                String selectedIds = specialitiesTab.getSelectionCommaSpeperatedIds();
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    filterString = filterString.concat("&therapeutics=").concat(selectedIds);
                }
            }

            FilterFragment categoriesTab = (FilterFragment) adapter.getItem(0);

            if (categoriesTab != null) {
                String selectedIds = categoriesTab.getSelectionCommaSpeperatedIds();
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    filterString = filterString.concat("&type=").concat(selectedIds);
                }
            }

            // Only a from value is built here, in yyyy-MM-dd rather than the dd-MM-yyyy used by
            // getFilterParams, and no to value is added.
            String selectedIds = ((FilterFragment) adapter.getItem(2)).getSelectionCommaSpeperatedIds();
            if (selectedIds != null && !selectedIds.isEmpty()) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                filterString = filterString.concat("&from=");
                switch (selectedIds) {
                    case "0":
                        c.add(Calendar.DATE, -7);
                        filterString = filterString.concat(df.format(c.getTime()));
                        break;
                    case "1":
                        c.add(Calendar.MONTH, -1);
                        filterString = filterString.concat(df.format(c.getTime()));
                        break;
                    case "2":
                        c.add(Calendar.MONTH, -3);
                        filterString = filterString.concat(df.format(c.getTime()));
                        break;
                    case "3":
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterString;
    }

    /**
     * Calls clearSelection on each page in order. An exception from one page ends the loop, so
     * later pages keep their selection.
     */
    void clearFilter() {
        try {
            for (int i = 0; i < adapter.getCount(); i++) {
                FilterFragment frag = (FilterFragment) adapter.getItem(i);
                if (frag != null)
                    frag.clearSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all four tabs to off_white and sets the clicked one white, then moves the pager and
     * logs which tab was clicked. In FilterActivity there is no sort page, so categories,
     * specialities and duration go to pages 0, 1 and 2 instead of 1, 2 and 3. In user mode the
     * lone specialities tab asks for page 2, which ViewPager clamps to its last page, 0.
     */
    private void tabHandler(View view) {
        try {
            layoutSort.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutCategories.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutSpecialities.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutDuration.setBackgroundColor(getResources().getColor(R.color.off_white));
            view.setBackgroundColor(getResources().getColor(R.color.white));

            if (view.getId() == R.id.layout_sort) {
                viewPager.setCurrentItem(0);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Search Filter Sort Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else if (view.getId() == R.id.layout_categories) {
                if (getActivity() instanceof FilterActivity)
                    viewPager.setCurrentItem(0);
                else
                    viewPager.setCurrentItem(1);

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Search Filter Categories Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

            } else if (view.getId() == R.id.layout_specialities) {
                if (getActivity() instanceof FilterActivity)
                    viewPager.setCurrentItem(1);
                else
                    viewPager.setCurrentItem(2);

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Search Filter Specialities Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

            } else if (view.getId() == R.id.layout_duration) {
                if (getActivity() instanceof FilterActivity)
                    viewPager.setCurrentItem(2);
                else
                    viewPager.setCurrentItem(3);

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                        .setAction("Search Filter Duration Tab Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides or shows the whole inflated panel; does nothing before onCreateView.
     */
    public void setVisibility(int visibility) {
        if (parentView != null) {
            parentView.setVisibility(visibility);
        }
    }

    /**
     * Works in user mode only. It builds one item per therapeutics element, keyed by uuid and
     * labelled with the name followed by the count in brackets; for example, name Cardiology with
     * count 4 becomes "Cardiology(4)". The items fill page 0 as multi-select. jsonObject is
     * expected to be non-null, and without a therapeutics array nothing changes.
     */
    void updateUserFilter(JSONObject jsonObject) {
        if (load_users) {

            if (jsonObject.optJSONArray("therapeutics") != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("therapeutics");
                // The array is sized to the JSON length up front, so an element that fails to
                // parse leaves a null slot instead of shortening the array.
                Pair[] insightsObjects = new Pair[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            insightsObjects[i] = new Pair();
                            insightsObjects[i].setKey(object.optString("uuid"));
                            insightsObjects[i].setValue(object.optString("name") + "(" + object.optString("count") + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                populateTabContent(0, insightsObjects, true);
            }
        }
    }

    /**
     * Fills the four default pages: fixed single-select sort keys at 0, posttype items at 1 and
     * therapeutics items at 2 from the JSON, and fixed single-select duration keys at 3. The two
     * fixed pages are filled even when jsonObject is null.
     */
    void updateFilters(JSONObject jsonObject) {
        // These keys are what getFilterParams sends as sortby.
        populateTabContent(0, new Pair[]{new Pair("relevance", "Most Relevant"), new Pair("popular", "Most Popular"), new Pair("recent", "Recent"), new Pair("old", "Oldest")}, false);

        if (jsonObject != null) {
            if (jsonObject.optJSONArray("posttype") != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("posttype");
                Pair[] insightsObjects = new Pair[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            insightsObjects[i] = new Pair();
                            insightsObjects[i].setKey(object.optString("uuid"));
                            insightsObjects[i].setValue(object.optString("name") + "(" + object.optString("count") + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                populateTabContent(1, insightsObjects, true);
            }

            if (jsonObject.optJSONArray("therapeutics") != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("therapeutics");
                Pair[] insightsObjects = new Pair[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            insightsObjects[i] = new Pair();
                            insightsObjects[i].setKey(object.optString("uuid"));
                            insightsObjects[i].setValue(object.optString("name") + "(" + object.optString("count") + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                populateTabContent(2, insightsObjects, true);
            }
        }

        // Keys 0 to 3 are the ids that the duration switch in getFilterParams turns into a date
        // range.
        populateTabContent(3, new Pair[]{new Pair("0", "Last 1 week"), new Pair("1", "Last 1 month"), new Pair("2", "Last 3 months"), new Pair("3", "All")}, false);


    }

    /**
     * FilterActivity counterpart of updateFilters. Page 0 gets two fixed multi-select category
     * keys, sent as type. Page 1 gets therapeutics labelled by name alone, without a count. Page 2
     * gets the same duration keys, read by getWebinarInfocenterFilterParams.
     */
    public void updateWebinarInfocenterFilters(JSONObject jsonObject) {
        populateTabContent(0, new Pair[]{new Pair("0", "Brand or Product"), new Pair("1", "Cause or Community")}, true);

        if (jsonObject != null) {

            if (jsonObject.optJSONArray("therapeutics") != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("therapeutics");
                Pair[] insightsObjects = new Pair[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            insightsObjects[i] = new Pair();
                            insightsObjects[i].setKey(object.optString("uuid"));
                            insightsObjects[i].setValue(object.optString("name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                populateTabContent(1, insightsObjects, true);
            }
        }

        populateTabContent(2, new Pair[]{new Pair("0", "Last 1 week"), new Pair("1", "Last 1 month"), new Pair("2", "Last 3 months"), new Pair("3", "All")}, false);
    }

    /**
     * Returns each page's selection list keyed by its getTitle(). The linked map keeps page order,
     * pages sharing a title keep only the later list, and a null page is left out.
     */
    public LinkedHashMap<String, ArrayList<Pair>> getSelection() {
        LinkedHashMap<String, ArrayList<Pair>> selection = new LinkedHashMap<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            FilterFragment frag = (FilterFragment) adapter.getItem(i);

            if (frag != null) {
                selection.put(frag.getTitle(), frag.getSelectionList());
            }
        }

        return selection;
    }
}
