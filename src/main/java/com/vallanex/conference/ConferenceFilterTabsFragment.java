/*
 * Hosts the conference filter panel: three tab headers switch a non-swipeable ViewPager between
 * three ConferenceFilterFragment pages for location, speciality and duration. populateFilter fills
 * the pages with their choices, and updateLocationFilter can rebuild the location page with an
 * extra chosen location. Apply hides the panel and asks ConferenceListActivity to clear its list
 * and reload. getFilterParams turns each page's checked tag into request params, with a from/to
 * date range for duration. Clear unchecks every page, and getSelection returns each page's title
 * with its checked (tag, label).
 */
package com.vallanex.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class ConferenceFilterTabsFragment extends Fragment {
    private Activity activity;
    private LinearLayout layoutLocations;
    private LinearLayout layoutSpecialities;
    private LinearLayout layoutDuration;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    /**
     * This is set at the end of onCreateView. Before that, setVisibility does nothing and the
     * update and populate methods cannot read resources through it.
     */
    private View parentView = null;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_filter_tabs, container, false);
        activity = getActivity();

        // One method reference serves all three headers; tabHandler tells them apart by view id.
        View.OnClickListener onClickListener = this::tabHandler;

        layoutLocations = view.findViewById(R.id.layout_location);
        layoutLocations.setOnClickListener(onClickListener);

        layoutSpecialities = view.findViewById(R.id.layout_specialities);
        layoutSpecialities.setOnClickListener(onClickListener);

        layoutDuration = view.findViewById(R.id.layout_duration);
        layoutDuration.setOnClickListener(onClickListener);

        setupViewPager(view);
        setupButtons(view);

        parentView = view;
        return view;
    }

    public void setupViewPager(@NonNull View view) {
        viewPager = view.findViewById(R.id.ViewPager_content);
        // Uses this fragment's child fragment manager, so the tab fragments belong to this
        // fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Consuming every touch disables swiping, so pages change only through tabHandler.
        viewPager.setOnTouchListener((v, event) -> {

            return true;
        });

        // Page order matters: index 0 is location, 1 is speciality and 2 is duration, as
        // populateTabContent, getFilterParams and tabHandler assume. The titles become the keys in
        // getSelection. The pages start with null items until populateFilter runs.
        adapter.addFrag(ConferenceFilterFragment.newInstance(getString(R.string.locations), null), "");
        adapter.addFrag(ConferenceFilterFragment.newInstance(getString(R.string.specialities), null), "");
        adapter.addFrag(ConferenceFilterFragment.newInstance(getString(R.string.duration), null), "");

        // All three pages are kept alive so that each one's radio group exists for the getters,
        // even when it is off screen.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        adapter.notifyDataSetChanged();
    }

    /**
     * The items go straight to the page in the adapter list. If that page has no view yet, it
     * stores them for its own onCreateView. Any exception is printed and swallowed, so one failing
     * tab does not stop the others.
     */
    private void populateTabContent(int index, Pair[] defaultItems) {
        try {
            if (adapter.getItem(index) != null) {
                ((ConferenceFilterFragment) adapter.getItem(index)).addSingleSelectItems(defaultItems);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupButtons(@NonNull View view) {
        ImageView imageViewBack = view.findViewById(R.id.imageView_back);
        // The back icon only hides the panel; the selections stay as they are.
        imageViewBack.setOnClickListener(v -> {
            setVisibility(View.GONE);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Conference Filter Cross Clicked").setLabel(VallaNex.getUserName()).build());
        });

        TextView textViewClear = view.findViewById(R.id.textView_clear);
        textViewClear.setOnClickListener(v -> {
            clearFilter();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Conference Filter Clear Clicked").setLabel(VallaNex.getUserName()).build());
        });

        AppCompatButton buttonApply = view.findViewById(R.id.button_apply);
        buttonApply.setOnClickListener(v -> {
            setVisibility(View.GONE);
            // The list is cleared before the reload so that filtered results replace the current
            // entries instead of adding to them.
            if ((ConferenceListActivity) getActivity() != null) {
                ((ConferenceListActivity) getActivity()).clearList();
                ((ConferenceListActivity) getActivity()).getConferenceFromServer("isFilter");
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Conference Filter Apply Clicked").setLabel(VallaNex.getUserName()).build());
        });
    }

    /**
     * Each non-empty tag becomes one param, e.g. a location tag "a,b" gives location=a,b. Empty
     * tags, whether from "Any" or from an unchecked page, add nothing, so any exception leaves
     * only the params added so far.
     */
    public RequestParams getFilterParams() {
        RequestParams filterParams = new RequestParams();

        try {
            ConferenceFilterFragment locationsTab;
            locationsTab = (ConferenceFilterFragment) adapter.getItem(0);
            if (locationsTab != null) {
                String selectedLocationIds = locationsTab.getSelectionCommaSeparatedIds();
                if (selectedLocationIds != null && !selectedLocationIds.isEmpty()) {
                    filterParams.put("location", selectedLocationIds);
                }
            }

           ConferenceFilterFragment specialityTab = (ConferenceFilterFragment) adapter.getItem(1);
            if (specialityTab != null) {
                String selectedTAIds = specialityTab.getSelectionCommaSeparatedIds();
                if (selectedTAIds != null && !selectedTAIds.isEmpty()) {
                    filterParams.put("therapeutics", selectedTAIds);
                }
            }

            ConferenceFilterFragment durationTab = (ConferenceFilterFragment) adapter.getItem(2);
            String selectedDuration = durationTab.getSelectionCommaSeparatedIds();
            if (selectedDuration != null && !selectedDuration.isEmpty()) {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar cal = Calendar.getInstance();

                // The duration tag picks the range end: "01" adds 7 days, "02" one month and "03"
                // three months to the current time. Both dates are formatted dd-MM-yyyy, and
                // "from" is today. Any other tag adds no dates.
                int index = -1;
                switch (selectedDuration) {
                    case "01": index = 0; break;
                    case "02": index = 1; break;
                    case "03": index = 2; break;
                }
                switch (index) {
                    case 0:
                        cal.add(Calendar.DATE, 7);
                        filterParams.put("from", dateFormat.format(new Date()));
                        filterParams.put("to", dateFormat.format(cal.getTime()));
                        break;

                    case 1:
                        cal.add(Calendar.MONTH, 1);
                        filterParams.put("from", dateFormat.format(new Date()));
                        filterParams.put("to", dateFormat.format(cal.getTime()));
                        break;

                    case 2:
                        cal.add(Calendar.MONTH, 3);
                        filterParams.put("from", dateFormat.format(new Date()));
                        filterParams.put("to", dateFormat.format(cal.getTime()));
                        break;

                    default:
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filterParams;
    }

    /**
     * Each page's group is unchecked; the pages keep their items and tags.
     */
    private void clearFilter() {
        try {
            for (int i = 0; i < adapter.getCount(); i++) {
                ConferenceFilterFragment fragment = (ConferenceFilterFragment) adapter.getItem(i);
                if (fragment != null) {
                    fragment.clearSelection();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All three headers are reset to off_white and the clicked one is set to white before the
     * pager moves, so exactly one header is highlighted.
     */
    private void tabHandler(@NonNull View view) {
        try {
            layoutLocations.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutSpecialities.setBackgroundColor(getResources().getColor(R.color.off_white));
            layoutDuration.setBackgroundColor(getResources().getColor(R.color.off_white));
            view.setBackgroundColor(getResources().getColor(R.color.white));

            if (view.getId() == R.id.layout_location) {
                viewPager.setCurrentItem(0);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Conference Filter Location Tab Clicked").setLabel(VallaNex.getUserName()).build());
            } else if (view.getId() == R.id.layout_specialities) {
                viewPager.setCurrentItem(1);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Conference Filter Specialities Tab Clicked").setLabel(VallaNex.getUserName()).build());
            } else if (view.getId() == R.id.layout_duration) {
                viewPager.setCurrentItem(2);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Conference Filter Duration Tab Clicked").setLabel(VallaNex.getUserName()).build());
            }
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        }
    }

    public void setVisibility(int visibility) {
        if (parentView != null) {
            parentView.setVisibility(visibility);
        }
    }

    /**
     * This needs parentView for string resources, so call it only after onCreateView.
     */
    void populateFilter() {
        // Load all filters
        // Tab 1: Locations
        updateLocationFilter("", "");

        // Tab 2: Specialities
        updateSpecialityFilter();

        // Tab 3: Duration
        populateDurationFilter();
    }

    /**
     * An empty value gives three entries: Any, Your and Choose. A value such as key "k" and label
     * "City" is inserted third, giving four entries, and it starts checked when its key is not one
     * of "00" to "03". Choose keeps key "02", so its click still opens the chooser.
     */
    void updateLocationFilter(String key, String value) {
        if (!value.isEmpty()) {
            Pair[] locations = new Pair[4];
            locations[0] = new Pair("00", parentView.getContext().getResources().getString(R.string.any_location));
            locations[1] = new Pair("01", parentView.getContext().getResources().getString(R.string.your_location));

            locations[2] = new Pair(key, value);
            locations[3] = new Pair("02", parentView.getContext().getResources().getString(R.string.choose_location));

            populateTabContent(0, locations);
        } else {
            Pair[] locations = new Pair[3];
            locations[0] = new Pair("00", parentView.getContext().getResources().getString(R.string.any_location));
            locations[1] = new Pair("01", parentView.getContext().getResources().getString(R.string.your_location));
            locations[2] = new Pair("02", parentView.getContext().getResources().getString(R.string.choose_location));

            populateTabContent(0, locations);
        }
    }

    private void updateSpecialityFilter() {
        Pair[] specialities = new Pair[2];
        specialities[0] = new Pair("00", parentView.getContext().getResources().getString(R.string.any_speciality));
        specialities[1] = new Pair("01", parentView.getContext().getResources().getString(R.string.your_specialities));
        populateTabContent(1, specialities);
    }

    /**
     * These labels are plain strings, because the click handler compares them literally to pick
     * the analytics action, and keys "01" to "03" select the date range.
     */
    private void populateDurationFilter() {
        Pair[] durations = new Pair[4];
        durations[0] = new Pair("00", "Any Duration");
        durations[1] = new Pair("01", "Next 1 week");
        durations[2] = new Pair("02", "Next 1 month");
        durations[3] = new Pair("03", "Next 3 months");
        populateTabContent(2, durations);
    }

    /**
     * Maps each tab's title to its selected (tag, label) list in tab order.
     */
    public LinkedHashMap<String, ArrayList<Pair>> getSelection() {
        LinkedHashMap<String, ArrayList<Pair>> selection = new LinkedHashMap<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            ConferenceFilterFragment fragment = (ConferenceFilterFragment) adapter.getItem(i);
            if (fragment != null) {
                selection.put(fragment.getTitle(), fragment.getSelectionList());
            }
        }

        return selection;
    }

    /**
     * Runs tabHandler for the location header, highlighting it and showing page 0.
     */
    public void performClick() {
        layoutLocations.performClick();
    }

    /**
     * Keeps the pages and titles in parallel lists, in the order addFrag was called; positions
     * index into both lists.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After recreation the FragmentManager may return a restored fragment instead of the
            // one added, so the list entry is replaced to keep getItem pointing at the attached
            // page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
