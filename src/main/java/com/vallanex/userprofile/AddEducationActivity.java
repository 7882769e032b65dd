/*
 * Fills a form from the passed entry or from chooser screens and keeps each chosen item's uuid as
 * the tag of its EditText. Tapping a pick-only field loads a server list, opens a chooser, and
 * onActivityResult writes the chosen name and uuid back. The year fields use one shared picker,
 * and targetYearEditText records which field it is filling. The isEdit, validate and send hooks
 * read the fields' text and tags together to build a TUserEducationRequest, which goes to
 * saveEntry.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
import com.vallanex.mobileapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import dtos.TBase;
import dtos.request.TUserEducationRequest;
import dtos.user.TEducation;
import dtos.user.TInstitute;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Adds or edits one education entry of the user's profile. Extras: "userUUID", "education"
 * (TEducation; an entry without uuid is a new one) and "associationuuid" (the institute page the
 * user came from, which is then picked as the institute). Degree, institute and field of study
 * are chosen from server lists; the years from a year picker. Saving sends
 * PATCH /api/v2/users/:uuid {"educations":[…]} (deleting sends the entry with "deleted":true)
 * and returns RESULT_OK.
 */
public class AddEducationActivity extends ProfileEntryActivity implements View.OnClickListener, SimpleDatePickerDialog.OnDateSetListener {

    /**
     * onActivityResult uses these codes to tell which chooser returned, so each code must stay
     * distinct within this activity.
     */
    private static final int REQUEST_DEGREE = 0;
    private static final int REQUEST_INSTITUTE = 1;
    private static final int REQUEST_FIELD_OF_STUDY = 2;

    private EditText editTextDegree, editTextInstitute, editTextFieldOfStudy, editTextStartYear, editTextEndYear, editTextDescription;
    /**
     * Set by onClick to whichever year field was tapped, so the single onDateSet callback knows
     * which one to fill; it is null until a year field has been tapped.
     */
    private EditText targetYearEditText;
    private TEducation education;

    /**
     * Keys are the degree names shown in the chooser, and values become the field's tag;
     * LinkedHashMap keeps the chooser's order the same as fillMap's insertion order.
     */
    private final LinkedHashMap<String, String> degreeMap = new LinkedHashMap<>();
    /**
     * Same name-to-tag mapping as degreeMap, used for field of study.
     */
    private final LinkedHashMap<String, String> taMap = new LinkedHashMap<>();
    private ArrayList<TInstitute> institutes;
    /**
     * Holds the last institute object chosen, whether from the entry, the association lookup or
     * the chooser; send uses it only while the field text still equals its name.
     */
    private TInstitute selectedInstitute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null for a new entry; educationField and populateData both return early on null.
        education = (TEducation) getIntent().getSerializableExtra("education");
        setUpForm(R.layout.activity_add_education, R.string.add_education, R.string.edit_education, "Profile education submit clicked");

        editTextDegree = findViewById(R.id.editText_degree);
        editTextInstitute = findViewById(R.id.editText_institute);
        editTextFieldOfStudy = findViewById(R.id.editText_field_of_study);
        editTextStartYear = findViewById(R.id.editText_start_date);
        editTextEndYear = findViewById(R.id.editText_end_date);
        editTextDescription = findViewById(R.id.editText_description);
        // Only pick-only fields route to onClick; the description stays plain free text and has no
        // listener.
        for (View v : new View[]{editTextDegree, editTextInstitute, editTextFieldOfStudy, editTextStartYear, editTextEndYear}) {
            v.setOnClickListener(this);
        }
        // populateData runs before the association check, so when the entry already has an
        // institute, selectedInstitute is non-null and the lookup below is skipped.
        populateData();

        // Coming from an institute page: that institute is filled in once the list arrives.
        if (!associationUUID.isEmpty() && selectedInstitute == null) {
            // The list is fetched and scanned for the institute whose uuid matches the
            // association; there is no break, so if several shared that uuid, the last one would
            // be selected.
            loadList(BASE_URL + "institutes", "", response -> {
                institutes = new Gson().fromJson(response, new TypeToken<ArrayList<TInstitute>>() {
                }.getType());
                for (TInstitute institute : institutes) {
                    if (associationUUID.equals(institute.getUuid())) {
                        setInstitute(institute);
                    }
                }
            });
        }
    }

    @Override
    protected boolean isEdit() {
        // A null entry or a missing or JSON-null uuid gives an empty string here, so the form
        // counts as new.
        return !educationField("uuid").isEmpty();
    }

    /**
     * TEducation has no getters for its uuid and other-institute text, so they are read from its
     * JSON form; "" when absent.
     */
    private String educationField(String name) {
        if (education == null) {
            return "";
        }
        // Serialises the whole entry to a Gson tree on every call; a missing key yields null from
        // get, and an explicit JSON null is caught by isJsonNull. For example, {"uuid":"a1"}
        // returns "a1".
        JsonElement value = new Gson().toJsonTree(education).getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void populateData() {
        if (education == null) {
            return;
        }
        // Name and uuid are copied into text and tag, so an untouched degree is sent back with its
        // original uuid.
        if (education.getDegree() != null && education.getDegree().getName() != null) {
            editTextDegree.setText(education.getDegree().getName());
            editTextDegree.setTag(education.getDegree().getUuid());
        }
        // A linked institute goes through setInstitute so that send can resend the object;
        // otherwise the free-text otherInstitute is shown and selectedInstitute stays null.
        if (education.getInstitute() != null && education.getInstitute().getName() != null) {
            setInstitute(education.getInstitute());
        } else {
            editTextInstitute.setText(educationField("otherInstitute"));
        }
        if (education.getTherapeutic() != null && education.getTherapeutic().getName() != null) {
            editTextFieldOfStudy.setText(education.getTherapeutic().getName());
            editTextFieldOfStudy.setTag(education.getTherapeutic().getUuid());
        }
        // A null, zero or negative year leaves the field blank rather than showing "0".
        if (education.getStartDateYear() != null && education.getStartDateYear() > 0) {
            editTextStartYear.setText(String.valueOf(education.getStartDateYear()));
        }
        if (education.getEndDateYear() != null && education.getEndDateYear() > 0) {
            editTextEndYear.setText(String.valueOf(education.getEndDateYear()));
        }
        if (education.getDescription() != null) {
            editTextDescription.setText(education.getDescription());
        }
    }

    /**
     * Keeps selectedInstitute, the visible name and the uuid tag in step; every path that picks an
     * institute goes through here.
     */
    private void setInstitute(TInstitute institute) {
        selectedInstitute = institute;
        editTextInstitute.setText(institute.getName());
        editTextInstitute.setTag(institute.getUuid());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editText_degree) {
            // The list is reloaded on every tap, and the chooser receives only the names,
            // returning the chosen name in "result".
            loadList(BASE_URL + "degrees", "degrees_json", response -> {
                fillMap(degreeMap, response);
                openChooser(ActivityChooseProfileDetails.class, degreeMap.keySet().toArray(new String[0]), getString(R.string.select_degree), REQUEST_DEGREE);
            });
        } else if (id == R.id.editText_field_of_study) {
            loadList(BASE_URL + "therapeutics", "all_ta_json", response -> {
                fillMap(taMap, response);
                openChooser(ActivityChooseProfileDetails.class, taMap.keySet().toArray(new String[0]), getString(R.string.select_field_of_study), REQUEST_FIELD_OF_STUDY);
            });
        } else if (id == R.id.editText_institute) {
            loadList(BASE_URL + "institutes", "", response -> {
                institutes = new Gson().fromJson(response, new TypeToken<ArrayList<TInstitute>>() {
                }.getType());
                // This chooser receives the full TInstitute objects and returns the chosen object,
                // not a name.
                openChooser(ActivityChooseInstitute.class, institutes, getString(R.string.select_institute), REQUEST_INSTITUTE);
            });
        } else if (id == R.id.editText_start_date || id == R.id.editText_end_date) {
            targetYearEditText = (EditText) view;
            // The picker always opens at the current year, whatever the field already holds.
            SimpleDatePickerDialogFragment picker = SimpleDatePickerDialogFragment.getInstance(Calendar.getInstance().get(Calendar.YEAR));
            picker.setOnDateSetListener(this);
            picker.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onDateSet(int year, int month) {
        if (targetYearEditText != null) {
            targetYearEditText.setText(String.valueOf(year));
            targetYearEditText.setError(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a missing result leaves the field as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_DEGREE) {
            String degree = data.getStringExtra("result");
            editTextDegree.setText(degree);
            // The tag is looked up by the returned name; a name missing from degreeMap gives a
            // null tag, which tagged later sends as uuid "0".
            editTextDegree.setTag(degreeMap.get(degree));
            editTextDegree.setError(null);
        } else if (requestCode == REQUEST_FIELD_OF_STUDY) {
            String field = data.getStringExtra("result");
            editTextFieldOfStudy.setText(field);
            // No error is cleared here, because validate never flags field of study.
            editTextFieldOfStudy.setTag(taMap.get(field));
        } else if (requestCode == REQUEST_INSTITUTE) {
            TInstitute institute = (TInstitute) data.getSerializableExtra("result");
            if (institute != null) {
                setInstitute(institute);
                editTextInstitute.setError(null);
            }
        }
    }

    @Override
    protected boolean validate() {
        boolean valid = true;
        // Degree and institute are required; field of study, both years and the description may
        // stay empty.
        if (editTextDegree.getText().toString().isEmpty()) {
            editTextDegree.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        if (editTextInstitute.getText().toString().isEmpty()) {
            editTextInstitute.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        String start = editTextStartYear.getText().toString();
        String end = editTextEndYear.getText().toString();
        // Years are compared only when both are set, and equal years pass; for example, start 2015
        // with end 2012 flags the end field.
        if (!start.isEmpty() && !end.isEmpty() && Integer.parseInt(start) > Integer.parseInt(end)) {
            editTextEndYear.setError(getString(R.string.error_end_date));
            valid = false;
        }
        return valid;
    }

    /**
     * An empty field gives null, so nothing is sent for it; text with no tag is sent with uuid
     * "0". For example, "MBBS" with no tag becomes TBase("0","MBBS").
     */
    private TBase tagged(EditText editText) {
        if (editText.getText().toString().isEmpty()) {
            return null;
        }
        return new TBase(editText.getTag() == null ? "0" : editText.getTag().toString(), editText.getText().toString());
    }

    @Override
    protected void send(boolean deleted) {
        // A new entry sends a null uuid; an edit resends the uuid read from the passed entry.
        String uuid = isEdit() ? educationField("uuid") : null;
        // The chosen object is sent only while the field shows its exact name; otherwise the
        // visible text goes as otherInstitute and institute is null, so exactly one of the two is
        // set.
        TInstitute institute = selectedInstitute != null && editTextInstitute.getText().toString().equals(selectedInstitute.getName())
                ? selectedInstitute : null;
        String otherInstitute = institute == null ? editTextInstitute.getText().toString() : null;
        TUserEducationRequest request = new TUserEducationRequest(uuid, institute, otherInstitute,
                tagged(editTextDegree), tagged(editTextFieldOfStudy),
                emptyToNull(editTextStartYear.getText().toString()), emptyToNull(editTextEndYear.getText().toString()),
                editTextDescription.getText().toString(), deleted);
        saveEntry("educations", request);
    }

    /**
     * Turns a blank year into null so that no year is sent instead of an empty string.
     */
    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
