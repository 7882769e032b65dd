/*
 * Fills a form from the passed employment or from chooser screens and stores each chosen item's
 * uuid as the tag of its EditText. Choosing an organisation can also fill the location from that
 * organisation's city. The dates are written as month-year text by onDateSet and parsed back with
 * "MMM yyyy" by validate and send, so the two formats must agree. The "present" checkbox disables
 * and clears the end date, and send then omits it. send turns text, tags and the chosen
 * organisation into a TUserEmploymentRequest, marking untagged free text with uuid "0" and sending
 * its name in the matching other field.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dtos.TBase;
import dtos.request.TUserEmploymentRequest;
import dtos.user.TCity;
import dtos.user.TEmployment;
import dtos.user.TOrganisation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Adds or edits one work experience of the user's profile. Extras: "userUUID", "experience"
 * (TEmployment; one without uuid is new) and "associationuuid" (the organisation page the user came
 * from, which is then picked as the organisation). Organisation, designation and city come from
 * server lists, the dates from a month-year picker; "present" marks the current job. Saving sends
 * PATCH /api/v2/users/:uuid {"employments":[…]} (deleting sends "deleted":true) and returns
 * RESULT_OK.
 */
public class AddExperienceActivity extends ProfileEntryActivity implements View.OnClickListener, SimpleDatePickerDialog.OnDateSetListener {

    /**
     * These codes let onActivityResult tell which chooser returned, so they must stay distinct
     * within this activity.
     */
    private static final int REQUEST_ORGANISATION = 0;
    private static final int REQUEST_DESIGNATION = 1;
    private static final int REQUEST_LOCATION = 2;

    private EditText editTextOrganization, editTextDesignation, editTextLocation, editTextStartDate, editTextEndDate, editTextDescription;
    /**
     * Set to whichever date field was tapped, so the shared onDateSet fills the right one; it is
     * null until a date field has been tapped.
     */
    private EditText targetDateEditText;
    /**
     * While checked, the end date is cleared and disabled, validate skips the end-before-start
     * check, and send sends no end date.
     */
    private CheckBox checkBoxPresent;
    private TEmployment experience;
    /**
     * Holds the organisation object last chosen; send uses it only while the field text still
     * equals its name.
     */
    private TOrganisation selectedOrganisation;

    /**
     * Maps designation names shown in the chooser to the value that becomes the field's tag;
     * insertion order sets the chooser's order.
     */
    private final LinkedHashMap<String, String> designationsMap = new LinkedHashMap<>();
    /**
     * Maps city names to city objects, so the name returned by the city chooser can be turned back
     * into a uuid.
     */
    private final LinkedHashMap<String, TCity> citiesMap = new LinkedHashMap<>();
    private ArrayList<TOrganisation> organisations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null for a new entry; isEdit and populateData both check for null.
        experience = (TEmployment) getIntent().getSerializableExtra("experience");
        setUpForm(R.layout.activity_add_experience, R.string.add_experience, R.string.edit_experience, "Profile experience submit clicked");

        editTextOrganization = findViewById(R.id.editText_organization);
        editTextDesignation = findViewById(R.id.editText_designation);
        editTextLocation = findViewById(R.id.editText_location);
        editTextStartDate = findViewById(R.id.editText_start_date);
        editTextEndDate = findViewById(R.id.editText_end_date);
        editTextDescription = findViewById(R.id.editText_description);
        checkBoxPresent = findViewById(R.id.checkbox_present);
        // Every pick-only field routes through onClick; the description stays free text.
        for (View v : new View[]{editTextOrganization, editTextDesignation, editTextLocation, editTextStartDate, editTextEndDate}) {
            v.setOnClickListener(this);
        }
        // Clearing the end date when checked means a stale end date cannot be sent after the job
        // is marked current.
        checkBoxPresent.setOnCheckedChangeListener((button, checked) -> {
            editTextEndDate.setEnabled(!checked);
            if (checked) {
                editTextEndDate.setText("");
                editTextEndDate.setError(null);
            }
        });
        // populateData runs first, so an entry's own organisation sets selectedOrganisation and
        // the association lookup below is skipped.
        populateData();

        // Fetches organisations and picks the one whose uuid matches the association; with no
        // break, the last match would win if uuids repeated.
        if (!associationUUID.isEmpty() && selectedOrganisation == null) {
            loadList(BASE_URL + "organisations", "", response -> {
                organisations = new Gson().fromJson(response, new TypeToken<ArrayList<TOrganisation>>() {
                }.getType());
                for (TOrganisation organisation : organisations) {
                    if (associationUUID.equals(organisation.getUuid())) {
                        setOrganisation(organisation);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isEdit() {
        return experience != null && experience.getUuid() != null && !experience.getUuid().isEmpty();
    }

    private void populateData() {
        if (experience == null) {
            return;
        }
        // A linked organisation goes through setOrganisation, which can also fill the location;
        // otherwise the free-text otherOrganisation is shown.
        if (experience.getOrganisation() != null && experience.getOrganisation().getName() != null) {
            setOrganisation(experience.getOrganisation());
        } else if (experience.getOtherOrganisation() != null) {
            editTextOrganization.setText(experience.getOtherOrganisation());
        }
        if (experience.getDesignation() != null && experience.getDesignation().getName() != null) {
            editTextDesignation.setText(experience.getDesignation().getName());
            editTextDesignation.setTag(experience.getDesignation().getUuid());
        }
        if (experience.getCity() != null && experience.getCity().getName() != null) {
            editTextLocation.setText(experience.getCity().getName());
            editTextLocation.setTag(experience.getCity().getUuid());
        }
        // Both dates use the same "month year" text the picker writes; a missing part gives an
        // empty string.
        editTextStartDate.setText(monthYear(experience.getStartDateMonth(), experience.getStartDateYear()));
        editTextEndDate.setText(monthYear(experience.getEndDateMonth(), experience.getEndDateYear()));
        checkBoxPresent.setChecked(experience.isCurrent());
        if (experience.getDescription() != null) {
            editTextDescription.setText(experience.getDescription());
        }
    }

    /**
     * Returns "" when either part is missing, or when the year is 0; for example, ("Mar", 2019)
     * gives "Mar 2019".
     */
    private static String monthYear(String month, Integer year) {
        if (month == null || month.isEmpty() || year == null || year == 0) {
            return "";
        }
        return month + " " + year;
    }

    /**
     * Keeps selectedOrganisation, text and tag in step and clears any error; every organisation
     * pick goes through here.
     */
    private void setOrganisation(TOrganisation organisation) {
        selectedOrganisation = organisation;
        editTextOrganization.setText(organisation.getName());
        editTextOrganization.setTag(organisation.getUuid());
        editTextOrganization.setError(null);
        // The organisation's city fills the location when none is set yet.
        if (editTextLocation.getText().toString().isEmpty() && organisation.getCity() != null && organisation.getCity().getName() != null) {
            editTextLocation.setText(organisation.getCity().getName());
            editTextLocation.setTag(organisation.getCity().getUuid());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editText_organization) {
            // The organisation list is reloaded on every tap, and the chooser returns the chosen
            // TOrganisation object.
            loadList(BASE_URL + "organisations", "", response -> {
                organisations = new Gson().fromJson(response, new TypeToken<ArrayList<TOrganisation>>() {
                }.getType());
                openChooser(ActivityChooseOrganisation.class, organisations, getString(R.string.select_organization), REQUEST_ORGANISATION);
            });
        } else if (id == R.id.editText_designation) {
            loadList(BASE_URL + "designations", "designations_json", response -> {
                fillMap(designationsMap, response);
                openChooser(ActivityChooseProfileDetails.class, designationsMap.keySet().toArray(new String[0]), getString(R.string.select_designation), REQUEST_DESIGNATION);
            });
        } else if (id == R.id.editText_location) {
            // The city map is cleared and rebuilt from each fetch; cities sharing a name collapse
            // to the last one put.
            loadList(BASE_URL + "cities", "cities_json", response -> {
                ArrayList<TCity> cities = new Gson().fromJson(response, new TypeToken<ArrayList<TCity>>() {
                }.getType());
                citiesMap.clear();
                for (TCity city : cities) {
                    citiesMap.put(city.getName(), city);
                }
                // The city chooser gets the full list but returns only a name in "result", which
                // onActivityResult maps back through citiesMap.
                openChooser(ActivityChooseCity.class, cities, getString(R.string.select_location), REQUEST_LOCATION);
            });
        } else if (id == R.id.editText_start_date || id == R.id.editText_end_date) {
            targetDateEditText = (EditText) view;
            Calendar now = Calendar.getInstance();
            // The picker opens at the current month and year, not at the field's current value.
            SimpleDatePickerDialogFragment picker = SimpleDatePickerDialogFragment.getInstance(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
            picker.setOnDateSetListener(this);
            picker.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onDateSet(int year, int month) {
        if (targetDateEditText != null) {
            // The picked month is the zero-based Calendar month, and day 1 is fixed since only
            // month and year matter.
            Date date = new GregorianCalendar(year, month, 1).getTime();
            targetDateEditText.setText(Utility.convertDateToMonthYearFormat(date));
            targetDateEditText.setError(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a missing result leaves the fields unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ORGANISATION) {
            TOrganisation organisation = (TOrganisation) data.getSerializableExtra("result");
            if (organisation != null) {
                // Going through setOrganisation also fills an empty location with the
                // organisation's city.
                setOrganisation(organisation);
            }
        } else if (requestCode == REQUEST_DESIGNATION) {
            String designation = data.getStringExtra("result");
            editTextDesignation.setText(designation);
            // A name missing from designationsMap gives a null tag, which send turns into uuid
            // "0".
            editTextDesignation.setTag(designationsMap.get(designation));
            editTextDesignation.setError(null);
        } else if (requestCode == REQUEST_LOCATION) {
            String city = data.getStringExtra("result");
            editTextLocation.setText(city);
            // citiesMap is looked up twice; an unknown name gives a null tag and, in send, uuid
            // "0".
            editTextLocation.setTag(citiesMap.get(city) == null ? null : citiesMap.get(city).getUuid());
        }
    }

    /**
     * Parses text such as "Mar 2019" in the default locale to a Calendar on 1 March 2019; empty or
     * unparsable text makes parse throw, and null is returned.
     */
    private Calendar parseMonthYear(String text) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).parse(text));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected boolean validate() {
        boolean valid = true;
        if (editTextOrganization.getText().toString().isEmpty()) {
            editTextOrganization.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        if (editTextDesignation.getText().toString().isEmpty()) {
            editTextDesignation.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        // The start date is required; blank or unparsable text fails here.
        Calendar start = parseMonthYear(editTextStartDate.getText().toString());
        if (start == null) {
            editTextStartDate.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        Calendar end = parseMonthYear(editTextEndDate.getText().toString());
        // The end date is checked only when not current and both dates parse; before is strict, so
        // the same month passes. For example, start "Jun 2020" with end "Jan 2020" flags the end
        // field.
        if (!checkBoxPresent.isChecked() && start != null && end != null && end.before(start)) {
            editTextEndDate.setError(getString(R.string.error_end_date));
            valid = false;
        }
        return valid;
    }

    @Override
    protected void send(boolean deleted) {
        // A new entry sends a null uuid.
        String uuid = isEdit() ? experience.getUuid() : null;
        String organisationName = editTextOrganization.getText().toString();
        // The chosen object is sent only while the field still shows its exact name; otherwise it
        // is null and the text goes as the other organisation.
        TOrganisation organisation = selectedOrganisation != null && organisationName.equals(selectedOrganisation.getName())
                ? selectedOrganisation : null;

        String cityName = editTextLocation.getText().toString();
        TCity city = null;
        // A city is sent only when a location is shown; without a tag it carries uuid "0", marking
        // typed or unmatched text.
        if (!cityName.isEmpty()) {
            city = new TCity();
            city.setName(cityName);
            city.setUuid(editTextLocation.getTag() == null ? "0" : editTextLocation.getTag().toString());
        }
        String designationName = editTextDesignation.getText().toString();
        // Designation is always built; validate has required its name, and a missing tag gives
        // uuid "0".
        TBase designation = new TBase(editTextDesignation.getTag() == null ? "0" : editTextDesignation.getTag().toString(), designationName);

        Calendar start = parseMonthYear(editTextStartDate.getText().toString());
        // When current, the end Calendar is null, so year(end) and month(end) are null and no end
        // date is sent.
        Calendar end = checkBoxPresent.isChecked() ? null : parseMonthYear(editTextEndDate.getText().toString());

        // The other-name fields carry text only when there is no linked object: organisation when
        // none matched, and city or designation when the uuid is "0".
        TUserEmploymentRequest request = new TUserEmploymentRequest(uuid, organisationName, city, designationName,
                year(start), month(start), year(end), month(end),
                editTextDescription.getText().toString(), deleted,
                organisation == null ? organisationName : null,
                city != null && "0".equals(city.getUuid()) ? cityName : null,
                "0".equals(designation.getUuid()) ? designationName : null,
                city, designation, organisation, checkBoxPresent.isChecked());

        saveEntry("employments", request);
    }

    /**
     * Gives the year as a string, such as "2019", or null when the date is absent.
     */
    private static String year(Calendar calendar) {
        return calendar == null ? null : String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * Gives the full month name in the default locale, such as "March" in English, or null when
     * the date is absent.
     */
    private static String month(Calendar calendar) {
        return calendar == null ? null : calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }
}
