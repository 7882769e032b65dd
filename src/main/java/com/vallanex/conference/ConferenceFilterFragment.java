/*
 * Shows one filter tab as a vertical group of single-choice radio buttons built from (key, label)
 * pairs, and reports which choice is checked. newInstance stores the title and items, and
 * onCreateView builds the buttons. The host can rebuild them later with addSingleSelectItems. Each
 * button's tag holds the id that the getters return. A tag starts empty, or holds the key for a
 * button checked on creation, and a click sets it from the key, the stored user city ids or the
 * user's interest ids. The getters read the checked button from the group kept at child 0 of
 * layoutFilter.
 */
package com.vallanex.conference;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Pair;
import com.google.android.gms.analytics.HitBuilders;

import dtos.TBase;
import dtos.user.TPersonalUserProfile;

import java.util.ArrayList;

public class ConferenceFilterFragment extends Fragment {
    public static final int REQUEST_SPECIALITY = 2;
    /**
     * These request codes go to startActivityForResult on the host activity, so that activity
     * receives the chooser's result; the choose-location click uses REQUEST_LOCATION.
     */
    public static final int REQUEST_LOCATION = 1;
    private LinearLayout layoutFilter = null;
    /**
     * Items are kept here so that onCreateView can build the buttons when the items arrived before
     * the view existed.
     */
    private Pair[] items = null;
    private String title = "";

    /**
     * Items may be null, as the tabs fragment passes. The page then stays empty until
     * addSingleSelectItems supplies pairs.
     */
    public static ConferenceFilterFragment newInstance(String searchTitle, Pair[] items) {
        ConferenceFilterFragment fragment = new ConferenceFilterFragment();
        fragment.title = searchTitle;
        fragment.items = items;
        return fragment;
    }

    /**
     * A FragmentPagerAdapter marks its current page menu-visible, so a screen view is sent each
     * time this page becomes the shown one.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            VallaNex.tracker().setScreenName("Search Filter Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_filter_items, container, false);
        layoutFilter = view.findViewById(R.id.layout_filter);
        // This must run after layoutFilter is found; before that, addSingleSelectItems only stores
        // the items and returns.
        addSingleSelectItems(items);
        return view;
    }

    /**
     * Null items leave the current buttons untouched. Otherwise the items are stored first, so a
     * call made before the view exists is replayed by onCreateView. When the view exists,
     * removeAllViews makes a repeated call replace the group rather than append a second one.
     */
    public void addSingleSelectItems(Pair[] items) {
        if (items == null) return;
        this.items = items;
        if (layoutFilter == null) return;

        layoutFilter.removeAllViews();
        RadioGroup rgNew = new RadioGroup(getActivity());
        rgNew.setOrientation(LinearLayout.VERTICAL);

        for (final Pair item : items) {
            RadioButton rbn = new RadioButton(getActivity());
            rgNew.addView(rbn);
            // Only the first character is upper-cased, e.g. "next 1 week" becomes "Next 1 week";
            // an empty label makes substring(0, 1) throw.
            rbn.setText(item.getValue().substring(0, 1).toUpperCase() + item.getValue().substring(1));
            // An empty tag means "no id", which getFilterParams in the tabs fragment skips.
            rbn.setTag("");
            rbn.setButtonDrawable(R.drawable.radio_selector);
            // Keys "00" to "03" start unchecked. Any other key starts checked and tagged with its
            // key, e.g. the extra chosen location that updateLocationFilter inserts with its own
            // key.
            switch (item.getKey()) {
                case "00":
                case "01":
                case "02":
                case "03":
                    rbn.setChecked(false);
                    break;

                case "04":
                default:
                    rbn.setChecked(true);
                    rbn.setTag(item.getKey());
                    break;
            }
            // Adds 10 px to each side and 20 px above and below the button's existing padding, to
            // space the rows.
            rbn.setPadding(rbn.getPaddingLeft() + 10, rbn.getPaddingTop() + 20, rbn.getPaddingRight() + 10, rbn.getPaddingBottom() + 20);
            rbn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index maps the key to a click case. Keys outside "00" to "03" stay -1
                    // and reach the default case, which tags with the key.
                    int index = -1;
                    String key = item.getKey();
                    switch (key) {
                        case "00": index = 0; break;
                        case "01": index = 1; break;
                        case "02": index = 2; break;
                        case "03": index = 3; break;
                    }
                    switch (index) {
                        // Choosing an "Any" option only logs the event and resets the tag to "",
                        // so no param is sent for this tab.
                        case 0:
                            if (item.getValue().equals("Any Location")) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Any Location - Location - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                            } else if (item.getValue().equals("Any Speciality")) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Any Speciality - Speciality - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                            } else if (item.getValue().equals("Any Duration")) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction(" Any Duration - Duration - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                            }
                            rbn.setTag("");
                            break;

                        // On the location tab the tag becomes the city ids stored under
                        // "userCitiesId". On the speciality tab it becomes the joined interest
                        // uuids. On the duration tab it becomes "01", which getFilterParams turns
                        // into a seven-day range.
                        case 1:
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.your_location))) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Your Location - Location - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                                rbn.setTag(SharedPrefManager.getInstance(layoutFilter.getContext()).getValue("userCitiesId"));
                            } else if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.your_specialities))) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Your Speciality - Speciality - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                                rbn.setTag(getUserTA());
                            } else if (item.getValue().equals("Next 1 week")) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Next 1 Week - Duration - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                                rbn.setTag(item.getKey());
                            } else {
                                rbn.setTag(item.getKey());
                            }
                            break;

                        // Choose Location opens the chooser for a result and leaves the tag as it
                        // was. On the duration tab, key "02" becomes the tag, meaning one month.
                        case 2:
                            // Choose Location
                            Intent intent = new Intent(getActivity(), ActivityChooseItem.class);
                            if (item.getValue().equalsIgnoreCase(layoutFilter.getContext().getResources().getString(R.string.choose_location))) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Choose Location - Location - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                                intent.putExtra("isLocation", true);
                                intent.putExtra("title", layoutFilter.getContext().getResources().getString(R.string.select_location));
                                getActivity().startActivityForResult(intent, REQUEST_LOCATION);
                            } else if (item.getValue().equals("Next 1 month")) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Next 1 Month - Duration - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                                rbn.setTag(item.getKey());
                            } else {
                                rbn.setTag(item.getKey());
                            }
                            break;

                        case 3:
                            // Key "03" is tagged "03", which getFilterParams turns into a
                            // three-month range; only the "Next 3 months" label is logged.
                            if (item.getValue().equals("Next 3 months")) {
                                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Next 3 Month - Duration - Filter - Conferences").setLabel(VallaNex.getUserName()).build());
                            }
                            rbn.setTag(item.getKey());
                            break;

                        default:
                            rbn.setTag(item.getKey());
                            break;
                    }
                }
            });

            // A 1 px divider follows every button inside the same group, so the group's children
            // alternate between button and divider.
            View hrzLine = new View(getActivity());
            hrzLine.setBackgroundColor(getActivity().getResources().getColor(R.color.off_white));
            hrzLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            rgNew.addView(hrzLine);
        }

        layoutFilter.addView(rgNew);
    }

    @NonNull
    private String getUserTA() {
        TPersonalUserProfile user = VallaNex.getLocalUser();
        String userTA = "";

        if (user != null) {
            if (VallaNex.getLocalUser().getInterests() != null) {
                for (TBase speciality : VallaNex.getLocalUser().getInterests()) {
                    userTA += userTA.isEmpty() ? speciality.getUuid() : "," + speciality.getUuid();
                }
            }
        }
        return userTA;
    }

    /**
     * Only the check marks are cleared; tags keep their values, but the getters read nothing once
     * no button is checked.
     */
    public void clearSelection() {
        if (layoutFilter != null) {
            if (layoutFilter.getChildCount() > 0) {
                RadioGroup rg = (RadioGroup) layoutFilter.getChildAt(0);
                rg.clearCheck();
            }
        }
    }

    /**
     * Returns the checked item as (tag, label), at most one entry.
     */
    public ArrayList<Pair> getSelectionList() {
        ArrayList<Pair> selectionList = new ArrayList<>();
        // Child 0 is the group that addSingleSelectItems added; layoutFilter is null until
        // onCreateView runs, so this needs the view to exist.
        RadioGroup rg = (RadioGroup) layoutFilter.getChildAt(0);

        if (rg != null) {
            if (rg.getCheckedRadioButtonId() != -1) {
                RadioButton rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());

                if (rb != null) {
                    selectionList.add(new Pair((String) rb.getTag(), rb.getText().toString()));
                }
            }
        }

        return selectionList;
    }

    /**
     * Returns the checked button's tag, or "" when nothing is checked. Only one button can be
     * checked, so the comma branch never adds a second id.
     */
    public String getSelectionCommaSeparatedIds() {
        StringBuilder selection = new StringBuilder();

        RadioGroup rg = (RadioGroup) layoutFilter.getChildAt(0);

        if (rg != null) {
            if (rg.getCheckedRadioButtonId() != -1) {
                RadioButton rb = layoutFilter.findViewById(rg.getCheckedRadioButtonId());

                if (rb != null) {
                    selection.append(selection.length() == 0 ? (String) rb.getTag() : "," + rb.getTag());
                }
            }
        }
        return selection.toString();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
