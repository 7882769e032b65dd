/*
 * Shows the council name, registration number and year for one registration and fills them from
 * the passed entry when editing. Tapping the council field fetches the list, rebuilds a
 * name-to-council map and opens a chooser; the name it returns is mapped back to a uuid kept as
 * the field's tag. An unset year is stored as "-1" and shown blank, and a council without a tag is
 * sent with uuid "0".
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
import com.vallanex.mobileapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dtos.TBaseUrl;
import dtos.request.TUserCouncilRequest;
import dtos.user.TMedicalCouncil;
import dtos.user.TUserMedicalCouncil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Adds or edits one medical council registration of the user's profile. Extras: "userUUID" and
 * "medicalCouncil" (TUserMedicalCouncil, when editing). The council comes from GET
 * /api/v2/councils (cached in "councils_json"), the year from a year picker. Saving sends
 * PATCH /api/v2/users/:uuid {"registrations":[{uuid,council,number,year,deleted}]} and returns
 * RESULT_OK.
 */
public class AddMedicalCouncilActivity extends ProfileEntryActivity implements SimpleDatePickerDialog.OnDateSetListener {

    /**
     * The only chooser this activity starts, so onActivityResult checks just this code.
     */
    private static final int REQUEST_MEDICAL_COUNCIL = 0;

    private EditText editTextMedicalCouncil, editTextRegYear, editTextRegNumber;
    private TUserMedicalCouncil medicalCouncil;
    /**
     * Maps names shown in the chooser to council objects so that the returned name can be turned
     * into a uuid; it is cleared on each fetch.
     */
    private final LinkedHashMap<String, TMedicalCouncil> councilMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when adding; the filling code and isEdit both check for null.
        medicalCouncil = (TUserMedicalCouncil) getIntent().getSerializableExtra("medicalCouncil");
        setUpForm(R.layout.activity_add_medical_council, R.string.add_medical_council, R.string.edit_medical_council, "Profile add Medical council submit clicked");

        editTextMedicalCouncil = findViewById(R.id.editText_medical_council);
        editTextRegYear = findViewById(R.id.editText_reg_year);
        editTextRegNumber = findViewById(R.id.editText_reg_number);
        // Each tap loads the list again and hands it to showCouncils.
        editTextMedicalCouncil.setOnClickListener(v -> loadList(BASE_URL + "councils", "councils_json", this::showCouncils));
        // The picker opens at the current year; only the year is kept.
        editTextRegYear.setOnClickListener(v -> {
            SimpleDatePickerDialogFragment picker = SimpleDatePickerDialogFragment.getInstance(Calendar.getInstance().get(Calendar.YEAR));
            picker.setOnDateSetListener(this);
            picker.show(getSupportFragmentManager(), null);
        });

        if (medicalCouncil != null) {
            if (medicalCouncil.getCouncil() != null && medicalCouncil.getCouncil().getName() != null) {
                editTextMedicalCouncil.setText(medicalCouncil.getCouncil().getName());
                editTextMedicalCouncil.setTag(medicalCouncil.getCouncil().getUuid());
            }
            // "-1" is the same marker send writes for no year, so it is shown as an empty field.
            if (medicalCouncil.getYear() != null && !"-1".equals(medicalCouncil.getYear())) {
                editTextRegYear.setText(medicalCouncil.getYear());
            }
            if (medicalCouncil.getNumber() != null) {
                editTextRegNumber.setText(medicalCouncil.getNumber());
            }
        }
    }

    @Override
    protected boolean isEdit() {
        return medicalCouncil != null && medicalCouncil.getUuid() != null && !medicalCouncil.getUuid().isEmpty();
    }

    /**
     * Rebuilds councilMap before opening the chooser, so onActivityResult always maps against the
     * latest list; on a parse failure the error is only logged and no chooser opens.
     */
    private void showCouncils(String json) {
        try {
            ArrayList<TMedicalCouncil> councils = new Gson().fromJson(json, new TypeToken<ArrayList<TMedicalCouncil>>() {
            }.getType());
            councilMap.clear();
            for (TMedicalCouncil council : councils) {
                councilMap.put(council.getName(), council);
            }
            hideSoftKeyboard();
            Intent intent = new Intent(this, ActivityChooseMedicalCouncil.class);
            // The whole list is passed, and the chooser returns only the chosen name.
            intent.putExtra("list", councils);
            intent.putExtra("title", getString(R.string.select_medical_council));
            startActivityForResult(intent, REQUEST_MEDICAL_COUNCIL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(int year, int month) {
        // The month is ignored; the registration keeps only a year.
        editTextRegYear.setText(String.valueOf(year));
        editTextRegYear.setError(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A name missing from councilMap gives a null tag, which send turns into uuid "0".
        if (requestCode == REQUEST_MEDICAL_COUNCIL && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("result");
            editTextMedicalCouncil.setText(name);
            TMedicalCouncil council = councilMap.get(name);
            editTextMedicalCouncil.setTag(council == null ? null : council.getUuid());
            editTextMedicalCouncil.setError(null);
        }
    }

    @Override
    protected boolean validate() {
        boolean valid = true;
        if (editTextMedicalCouncil.getText().toString().isEmpty()) {
            editTextMedicalCouncil.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        // The number is trimmed, so a blank or whitespace-only number fails; the year is optional.
        if (editTextRegNumber.getText().toString().trim().isEmpty()) {
            editTextRegNumber.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        return valid;
    }

    @Override
    protected void send(boolean deleted) {
        TBaseUrl council = new TBaseUrl(editTextMedicalCouncil.getTag() == null ? "0" : editTextMedicalCouncil.getTag().toString(),
                editTextMedicalCouncil.getText().toString());
        // An empty year is sent as "-1", the same marker the edit form treats as unset.
        String year = editTextRegYear.getText().toString().isEmpty() ? "-1" : editTextRegYear.getText().toString();
        // A new registration sends a null uuid, and the number goes out trimmed.
        TUserCouncilRequest request = new TUserCouncilRequest(isEdit() ? medicalCouncil.getUuid() : null, council,
                editTextRegNumber.getText().toString().trim(), year, deleted);

        saveEntry("registrations", request);
    }
}
