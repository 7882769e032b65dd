/*
 * Builds a list of post-search filter options from an array of key/value Pairs, shown as
 * checkboxes when isMultiSelect is set and as one radio group otherwise. Keys that start with "#"
 * mark options that start unchecked; any other key is treated as an id that is already chosen, and
 * its row starts checked. Taps write the chosen sort order, author, duration, date range and post
 * type into SharedPrefManager preferences. Some taps instead start ActivityChooseSearchItem
 * through the hosting activity or open a date range picker that reports to PostsFilterActivity.
 * The host reads the result back through getSelectionList, getSelectionCommaSeparatedIds and the
 * date getters, which walk layoutFilter's children and so need the view to exist first.
 */
package com.vallanex.search.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.google.android.gms.analytics.HitBuilders;

import dtos.TBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This is a fragment with both multi-select and single-select context depending upon isMultiSelect field
 * Check {@link #getSelectionList()} and {@link #isMultiSelect},{@link #getSelectionCommaSeparatedIds()} fields for details
 */
public class SearchFilterPostsFragment extends Fragment {

    /**
     * Only read and written through getTitle and setTitle; the fragment's own view never shows it.
     */
    private String title = "";
    /**
     * Row container found in onCreateView; it stays null before then, so the add methods only
     * store their items.
     */
    private LinearLayout layoutFilter = null;
    /**
     * Last array handed in; onCreateView builds rows from it, so items given before the view
     * exists are not lost.
     */
    private Pair[] items = null;
    /**
     * Chooses checkboxes or a radio group in onCreateView, and tells clearSelection and the
     * getters how to read layoutFilter's children.
     */
    private boolean isMultiSelect = true;
    /**
     * Both are set by the date range picker and stay null until a range is picked.
     */
    private Date fromDate, toDate;

    /**
     * Fields are set directly on the new instance; a null items array gives a view with no rows.
     */
    public static SearchFilterPostsFragment newInstance(String title, boolean isMultiSelect, Pair[] items) {
        SearchFilterPostsFragment fragment = new SearchFilterPostsFragment();
        fragment.title = title;
        fragment.isMultiSelect = isMultiSelect;
        fragment.items = items;

        return fragment;
    }

    /**
     * Each time the fragment's menu becomes visible, a screen-view hit is sent to the analytics
     * tracker.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if(visible){
            VallaNex.tracker().setScreenName("Search Filter Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, as the fragment framework attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_search_filter_posts_items, container, false);
        layoutFilter = rootView.findViewById(R.id.layout_filter);

        // Rows for items given to newInstance, or to an add method before the view existed, are
        // built here.
        if (isMultiSelect)
            addMultiSelectItems(items);
        else
            addSingleSelectItems(items);

        return rootView;
    }

    /**
     * Replaces all rows with one checkbox per item, each followed by a 1-pixel divider, so
     * children alternate CheckBox and View; the getters and clearSelection therefore test
     * instanceof CheckBox.
     */
    public void addMultiSelectItems(Pair[] items) {
        if (items == null)
            return;

        this.items = items;
        if (layoutFilter == null)
            return;
        layoutFilter.removeAllViews();

        for (Pair pair : items) {
            final Pair item = pair;
            final CheckBox cb = new CheckBox(getActivity());
            // Capitalises only the first letter, so "speciality" shows as "Speciality"; this needs
            // a non-empty value, since substring(0, 1) throws on "".
            cb.setText(item.getValue().substring(0, 1).toUpperCase() + item.getValue().substring(1));
            // A key without '#' is a real id, so the box starts checked and carries that id as its
            // tag, which getSelectionCommaSeparatedIds() reads; a restored "your speciality" (key "1")
            // carries the user's specialities, as a live tick does.
            if (!item.getKey().startsWith("#")) {
                cb.setChecked(true);
                cb.setTag(item.getKey().equals("1") ? getUserTA() : item.getKey());
            } else
                cb.setChecked(false);
            cb.setButtonDrawable(R.drawable.checkbox_selector);
            // Adds 10 pixels on each side and 20 above and below, on top of the checkbox's default
            // padding.
            cb.setPadding(cb.getPaddingLeft() + 10, cb.getPaddingTop() + 20, cb.getPaddingRight() + 10, cb.getPaddingBottom() + 20);
            layoutFilter.addView(cb);

            View divider = new View(getActivity());
            divider.setBackgroundColor(getActivity().getResources().getColor(R.color.off_white));
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            layoutFilter.addView(divider);

            // The tag set in this listener is what getSelectionCommaSeparatedIds returns for the
            // box, so each branch keeps it in step with the checked state.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // checkbox status change action
                if (isChecked) {
                    switch (item.getKey()) {
                        case "#1":
                            // The key alone is not enough: the label must also equal the localized
                            // your_speciality string before the tag and flag are set.
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.your_speciality))) {
                                cb.setTag(getUserTA());
                                // Saving the flag lets a later screen know the user's own
                                // specialities were chosen.
                                SharedPrefManager.getInstance(getActivity()).StoreBooleanPreference("filterPostsTASelected", true);
                            }
                            break;
                        case "#2":
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.choose_speciality))) {
                                Intent intent = new Intent(getActivity(), ActivityChooseSearchItem.class);
                                intent.putExtra("title", layoutFilter.getContext().getResources().getString(R.string.select_speciality));
                                // Started from the activity, so the result goes to the activity's
                                // onActivityResult, not to this fragment; the request code is the
                                // enum ordinal. The box's tag is not set here.
                                getActivity().startActivityForResult(intent, ApplicationConstants.RequestItem.REQUEST_SPECIALITY.ordinal());
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // The your_speciality row (key "1" restored, "#1" live) also clears its saved
                    // flag; every other unchecked box has its tag reset to the empty string.
                    if (pair.getKey().replace("#", "").equals("1")) {
                        if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.your_speciality))) {
                            cb.setTag("");
                            SharedPrefManager.getInstance(getActivity()).StoreBooleanPreference("filterPostsTASelected", false);
                        }
                    } else
                        cb.setTag("");
                }

                // Sent on every change, whether the box was checked or unchecked, labelled with
                // the user name.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Search Filter multi select item clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });

        }
    }

    /**
     * Builds one vertical RadioGroup holding every button and divider and adds it as
     * layoutFilter's only child; clearSelection and both getters read child 0 as that group.
     */
    public void addSingleSelectItems(Pair[] items) {
        if (items == null)
            return;

        this.items = items;
        if (layoutFilter == null)
            return;
        layoutFilter.removeAllViews();

        final RadioGroup rg = new RadioGroup(getActivity());
        rg.setOrientation(LinearLayout.VERTICAL);

        for (Pair pair : items) {
            final Pair item = pair;
            final RadioButton rb = new RadioButton(getActivity());
            // The button joins the group before setChecked, so the group keeps at most one
            // checked; if several keys lack "#", the last of them stays checked.
            rg.addView(rb);

            rb.setText(item.getValue().substring(0, 1).toUpperCase() + item.getValue().substring(1));

            if (item.getKey().startsWith("#"))
                rb.setChecked(false);
            else {
                rb.setChecked(true);
                rb.setTag(item.getKey());
            }
            // Every button starts with its raw key, "#" included, as its tag; the click branches
            // below may replace it with a sort word or id.
            rb.setTag(item.getKey());

            // change radio button image with custom drawable
            rb.setButtonDrawable(R.drawable.radio_selector);
            rb.setPadding(rb.getPaddingLeft() + 10, rb.getPaddingTop() + 20, rb.getPaddingRight() + 10, rb.getPaddingBottom() + 20);
            // An onClick handler, not a checked-change one, so tapping an already checked button
            // runs its action again. Key numbers are reused across lists: "#1" means most popular,
            // you, or less than one month. Each branch therefore also matches the label against a
            // localized string.
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getKey()) {
                        case "#0":
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.most_relevant))) {
                                rb.setTag("relevance");
                                // The sort position is stored as a float from 0 to 3 in list
                                // order: relevant, popular, recent, oldest.
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsSortPos", 0f);
                            }
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.any_author)))
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromString", "");
                            // The three fixed-duration branches store the key as the duration and
                            // clear only filterPostsFromDate; filterPostsToDate keeps any earlier
                            // value.
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.any_duration))) {
                                rb.setTag(item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsTimeDuration", item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromDate", "");
                            }
                            break;
                        case "#1":
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.most_popular))) {
                                rb.setTag("popular");
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsSortPos", 1f);
                            }
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.you))) {
                                // The "you" author gets the tag "1" and the localized "you" text
                                // as its stored author string.
                                rb.setTag("1");
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromString", layoutFilter.getContext().getResources().getString(R.string.you));
                            }
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.less_than_one_month))) {
                                rb.setTag(item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsTimeDuration", item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromDate", "");
                            }
                            break;
                        case "#2":
                            // The intent is built on every "#2" tap but is only started for the
                            // choose_author label.
                            Intent intent = new Intent(getActivity(), ActivityChooseSearchItem.class);
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.recent))) {
                                rb.setTag("recent");
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsSortPos", 2f);
                            }
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.choose_author))) {
                                intent.putExtra("title", layoutFilter.getContext().getResources().getString(R.string.select_author));
                                getActivity().startActivityForResult(intent, ApplicationConstants.RequestItem.REQUEST_AUTHOR.ordinal());
                            }
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.less_than_three_month))) {
                                rb.setTag(item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsTimeDuration", item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromDate", "");
                            }
                            break;
                        case "#3":
                            // Any "#3" row other than oldest falls back to its key as tag before
                            // the year check runs.
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.oldest))) {
                                rb.setTag("old");
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsSortPos", 3f);
                            } else
                                rb.setTag(item.getKey());
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.year_2019))) {
                                rb.setTag(item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsTimeDuration", item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromDate", "");
                            }
                            break;
                        case "#4":
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.year_2018))) {
                                rb.setTag(item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsTimeDuration", item.getKey());
                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromDate", "");
                            }
                            break;
                        case "#5":
                        // Both keys open a range picker that starts at today's date.
                        case "6":
                            final Calendar date = Calendar.getInstance();
                            final DatePickerDialog picker = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
                                            Calendar selected = Calendar.getInstance();
                                            // Both dates are built with the picked day and time
                                            // 00:00 in the device's default zone; seconds and
                                            // milliseconds keep the current time's values because
                                            // set(y, m, d, h, min) leaves them unchanged.
                                            selected.set(year, monthOfYear, dayOfMonth, 0, 0);
                                            fromDate = selected.getTime();

                                            selected.set(yearEnd, monthOfYearEnd, dayOfMonthEnd, 0, 0);
                                            toDate = selected.getTime();

                                            // fromDate and toDate were already replaced above, so
                                            // a rejected range still changes what getFromDate and
                                            // getToDate return; only the preferences and the
                                            // activity update are skipped.
                                            if (fromDate.after(toDate)) {
                                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.date_range_error), Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The picker's month is zero-based, so one is added
                                                // for the stored yyyy-MM-dd text: a picked 15 March
                                                // (monthOfYear 2) is stored as "2024-3-15".
                                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsFromDate", year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                                // Requires the host to be a PostsFilterActivity, as
                                                // the cast throws otherwise; the empty third
                                                // argument is passed as shown.
                                                SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsToDate", yearEnd + "-" + (monthOfYearEnd + 1) + "-" + dayOfMonthEnd);
                                                ((PostsFilterActivity) getActivity()).updateDatePostedFilter(fromDate, toDate, "");
                                            }
                                        }
                                    },
                                    date.get(Calendar.YEAR),
                                    date.get(Calendar.MONTH),
                                    date.get(Calendar.DAY_OF_MONTH)
                            );
                            // Shown through the activity's FragmentManager under the tag
                            // "Datepickerdialog".
                            picker.show(getActivity().getFragmentManager(), "Datepickerdialog");
                            break;
                        default:
                            // Keys not listed above, such as "#$" post-type keys, keep their raw
                            // key as tag here.
                            rb.setTag(item.getKey());
                            break;
                    }

                    //filter for type selected
                    //unique id of post type
                    if (item.getKey().startsWith("#$") || item.getValue().equalsIgnoreCase(getActivity().getResources().getString(R.string.any_type))) {
                        rb.setTag(item.getKey().replace("#", ""));
                        SharedPrefManager.getInstance(getActivity()).StorePreference("filterPostsTypeSelected", Long.parseLong(item.getKey().replace("#$", "")));
                    }

                    // One engagement event per tap, labelled with the user name.
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Search Filter single select item clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
            });

            View divider = new View(getActivity());
            divider.setBackgroundColor(getActivity().getResources().getColor(R.color.off_white));
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // Dividers sit inside the group too; they have no checked state and so never affect
            // getCheckedRadioButtonId.
            rg.addView(divider);
        }
        // The group is attached only once every button and divider is in place.
        layoutFilter.addView(rg);
    }

    /**
     * Joins the uuids of the local user's interests with commas: interests a, b and c give
     * "a,b,c". It returns an empty string when there is no local user or no interests.
     */
    private String getUserTA() {
        String ta = "";

        if (VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getInterests() != null)
            for (TBase t : VallaNex.getLocalUser().getInterests())
                ta = ta.concat(ta.isEmpty() ? t.getUuid() : "," + t.getUuid());

        return ta;
    }

    /**
     * Unchecking each box fires its listener, so tags become "", the speciality flag is cleared
     * and events are sent. clearCheck on the radio group raises no click, so the single-select
     * preferences stay as they were.
     */
    public void clearSelection() {
        if (layoutFilter == null || layoutFilter.getChildCount() <= 0)
            return;
        if (isMultiSelect) {
            for (int i = 0; i < layoutFilter.getChildCount(); i++)
                if (layoutFilter.getChildAt(i) instanceof CheckBox) {
                    CheckBox cb = (CheckBox) layoutFilter.getChildAt(i);
                    if (cb != null)
                        cb.setChecked(false);
                }
        } else {
            ((RadioGroup) layoutFilter.getChildAt(0)).clearCheck();
        }
    }

    /**
     * Each Pair holds the view's tag as key and its shown, capitalised text as value, not the
     * original item value. layoutFilter is used without a null check, so this must only be called
     * after onCreateView.
     */
    public ArrayList<Pair> getSelectionList() {
        ArrayList<Pair> selection = new ArrayList<>();
        CheckBox cb;
        RadioButton rb;

        if (isMultiSelect) {
            for (int i = 0; i < layoutFilter.getChildCount(); i++) {
                // dividers sit between the checkboxes
                if (layoutFilter.getChildAt(i) instanceof CheckBox) {
                    cb = (CheckBox) layoutFilter.getChildAt(i);
                    if (cb != null && cb.isChecked()) {
                        selection.add(new Pair((String) cb.getTag(), cb.getText().toString()));
                    }
                }
            }
        } else {
            // The radio group is always child 0, and -1 means no button is checked.
            RadioGroup rg = (RadioGroup) layoutFilter.getChildAt(0);
            if (rg != null && rg.getCheckedRadioButtonId() != -1) {
                rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
                if (rb != null)
                    selection.add(new Pair((String) rb.getTag(), rb.getText().toString()));
            }
        }

        return selection;
    }

    /**
     * Builds the filter id string from the tags of checked rows in view order: checked tags "a,b"
     * and "7" give "a,b,7". A your-speciality tag already holds commas, so its ids join the flat
     * list. The result is empty when there is no view, no row or nothing checked.
     */
    public String getSelectionCommaSeparatedIds() {
        StringBuilder selectedIds = new StringBuilder();

        CheckBox cb;
        RadioButton rb;

        if (layoutFilter == null || layoutFilter.getChildCount() <= 0)    //given an empty list
            return selectedIds.toString();

        if (isMultiSelect) {
            for (int i = 0; i < layoutFilter.getChildCount(); i++) {
                if (layoutFilter.getChildAt(i) instanceof CheckBox) {
                    cb = (CheckBox) layoutFilter.getChildAt(i);
                    if (cb != null && cb.isChecked()) {
                        selectedIds.append(selectedIds.length() == 0 ? (String) cb.getTag() : "," + cb.getTag());
                    }
                }
            }
        } else {
            RadioGroup rg = (RadioGroup) layoutFilter.getChildAt(0);
            if (rg != null && rg.getCheckedRadioButtonId() != -1) {
                //Selected radio button id has nothing to do with the rb.getTag(); so find if the radiogroup is non-null and radio is selected
                rb = (RadioButton) layoutFilter.findViewById(rg.getCheckedRadioButtonId());
                if (rb == null)
                    return selectedIds.toString();

                // Only one button can be checked, so selectedIds is still empty here and the bare tag is
                // appended.
                selectedIds.append(selectedIds.length() == 0 ? (String) rb.getTag() : "," + rb.getTag());
            }
        }

        return selectedIds.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both dates come from the last pick in the range picker, including a rejected one, and are
     * null before any pick.
     */
    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }
}
