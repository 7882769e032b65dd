/*
 * Renders one filter group as check boxes or as a radio group built from key/value pairs, and
 * reads back what the user selected. newInstance stores title, mode and items in fields, and
 * onCreateView draws the rows from them; the add methods can also be called later to replace the
 * rows, but they draw only once the view exists. Each option keeps its key as the view tag and
 * shows its value with the first letter capitalized. Multi-select rows are direct children of
 * layoutFilter, alternating with separators; single-select rows sit inside one RadioGroup at index
 * 0.
 */
package com.vallanex.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FilterFragment extends Fragment {

    private String title = "";
    private LinearLayout layoutFilter = null;
    /**
     * Last pairs given to the fragment, kept so that onCreateView can draw items supplied before
     * the view was created.
     */
    private Pair[] items = null;
    /**
     * Decides between check boxes and radio buttons; clearSelection and both getters read the
     * layout according to this flag.
     */
    private boolean isMultiSelect = true;

    public FilterFragment() {
    }

    public static FilterFragment newInstance(String title, boolean isMultiSelect, Pair[] items) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.title = title;
        filterFragment.isMultiSelect = isMultiSelect;
        filterFragment.items = items;
        return filterFragment;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            VallaNex.tracker().setScreenName("Search Filter Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_filter_items, container, false);
        layoutFilter = v.findViewById(R.id.layout_filter);

        // A null items array leaves the layout empty.
        if (isMultiSelect)
            addMultiSelectItems(items);
        else
            addSingleSelectItems(items);

        return v;
    }

    /**
     * Removes any existing rows, then adds one check box and a 1-pixel separator per pair. Each
     * value must be non-empty, because substring(0, 1) throws on "", and "cardiology" becomes
     * "Cardiology". Padding adds 10 pixels left and right and 20 top and bottom to the defaults.
     */
    public void addMultiSelectItems(Pair[] menuItems) {
        if (menuItems != null) {
            items = menuItems;
            // Before the view exists the pairs are only stored, and onCreateView draws them later.
            if (layoutFilter != null) {
                layoutFilter.removeAllViews();
                for (Pair item : menuItems) {
                    final CheckBox checkBox = new CheckBox(getActivity());
                    checkBox.setText(item.getValue().substring(0, 1).toUpperCase() + item.getValue().substring(1));
                    checkBox.setTag(item.getKey());
                    checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    checkBox.setPadding(checkBox.getPaddingLeft() + 10, checkBox.getPaddingTop() + 20, checkBox.getPaddingRight() + 10, checkBox.getPaddingBottom() + 20);
                    layoutFilter.addView(checkBox);
                    View separator = new View(getActivity());
                    separator.setBackgroundColor(getActivity().getResources().getColor(R.color.off_white));
                    separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    layoutFilter.addView(separator);
                    // The click only logs an event; the checked state is read later through the
                    // getters.
                    checkBox.setOnClickListener(v -> {
                        Tracker t = VallaNex.tracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                                .setAction("Search Filter multi select item clicked").setLabel(VallaNex.getUserName()).build());
                    });
                }
            }
        }
    }

    public void addSingleSelectItems(Pair[] menuItems) {
        if (menuItems != null) {
            items = menuItems;
            if (layoutFilter != null) {
                layoutFilter.removeAllViews();
                // A single RadioGroup lets only one button be checked at a time; separators go
                // inside the group, between the buttons.
                final RadioGroup radioGroup = new RadioGroup(getActivity());
                radioGroup.setOrientation(LinearLayout.VERTICAL);
                for (Pair item : menuItems) {
                    final RadioButton radioButton = new RadioButton(getActivity());
                    // When a button is added to the RadioGroup without an id, the group assigns it
                    // a generated one, and getCheckedRadioButtonId later returns that id.
                    radioGroup.addView(radioButton);
                    radioButton.setText(item.getValue().substring(0, 1).toUpperCase() + item.getValue().substring(1));
                    radioButton.setTag(item.getKey());
                    radioButton.setButtonDrawable(R.drawable.radio_selector);
                    radioButton.setPadding(radioButton.getPaddingLeft() + 10, radioButton.getPaddingTop() + 20, radioButton.getPaddingRight() + 10, radioButton.getPaddingBottom() + 20);
                    radioButton.setOnClickListener(v -> {
                        Tracker t = VallaNex.tracker();
                        t.send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                                .setAction("Search Filter single select item clicked").setLabel(VallaNex.getUserName()).build());
                    });
                    View separator = new View(getActivity());
                    separator.setBackgroundColor(getActivity().getResources().getColor(R.color.off_white));
                    separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    radioGroup.addView(separator);
                }
                layoutFilter.addView(radioGroup);
            }
        }
    }

    /**
     * Does nothing before the view is built or when there are no rows; separators are skipped by
     * the instanceof check.
     */
    public void clearSelection() {
        if (layoutFilter != null && layoutFilter.getChildCount() > 0) {
            if (isMultiSelect) {
                for (int i = 0; i < layoutFilter.getChildCount(); i++) {
                    if (layoutFilter.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) layoutFilter.getChildAt(i);
                        if (checkBox != null)
                            checkBox.setChecked(false);
                    }
                }
            } else {
                // In single-select mode the only child is the RadioGroup, added last in
                // addSingleSelectItems.
                RadioGroup radioGroup = (RadioGroup) layoutFilter.getChildAt(0);
                radioGroup.clearCheck();
            }
        }
    }

    /**
     * Returns key and shown-label pairs, so the label is the capitalized text rather than the
     * original value. The list is empty before the view exists or when nothing is checked, and
     * holds at most one entry in single-select mode.
     */
    public ArrayList<Pair> getSelectionList() {
        ArrayList<Pair> returnList = new ArrayList<>();
        if (layoutFilter == null)
            return returnList;
        if (isMultiSelect) {
            for (int i = 0; i < layoutFilter.getChildCount(); i++) {
                // separator views sit between the check boxes
                if (layoutFilter.getChildAt(i) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) layoutFilter.getChildAt(i);
                    if (checkBox != null && checkBox.isChecked()) {
                        returnList.add(new Pair((String) checkBox.getTag(), checkBox.getText().toString()));
                    }
                }
            }
        } else {
            RadioGroup radioGroup = (RadioGroup) layoutFilter.getChildAt(0);
            // -1 means no button in the group is checked.
            if (radioGroup != null && radioGroup.getCheckedRadioButtonId() != -1) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (rb != null)
                    returnList.add(new Pair((String) rb.getTag(), rb.getText().toString()));
            }
        }
        return returnList;
    }

    /**
     * Joins the keys of checked rows with commas in screen order. For example, checked keys "3"
     * and "7" give "3,7" and no selection gives "".
     */
    public String getSelectionCommaSpeperatedIds() {
        StringBuilder returnStringBuilder = new StringBuilder();
        if (layoutFilter == null)
            return returnStringBuilder.toString();
        if (isMultiSelect) {
            for (int i = 0; i < layoutFilter.getChildCount(); i++) {
                if (layoutFilter.getChildAt(i) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) layoutFilter.getChildAt(i);
                    if (checkBox != null && checkBox.isChecked()) {
                        // A comma goes in front of the second and each later key only, so the
                        // result never starts or ends with one.
                        returnStringBuilder.append(returnStringBuilder.length() == 0 ? (String) checkBox.getTag() : "," + checkBox.getTag());
                    }
                }
            }
        } else {
            RadioGroup radioGroup = (RadioGroup) layoutFilter.getChildAt(0);
            if (radioGroup != null && radioGroup.getCheckedRadioButtonId() != -1) {
                RadioButton rb = (RadioButton) layoutFilter.findViewById(radioGroup.getCheckedRadioButtonId());
                if (rb != null)
                    returnStringBuilder.append(returnStringBuilder.length() == 0 ? (String) rb.getTag() : "," + rb.getTag());
            }
        }
        return returnStringBuilder.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
