package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds or edits one work experience of the user's profile. Extras: "userUUID", "experience"
 * (TEmployment; one without uuid is new) and "associationuuid" (the organisation page the user came
 * from, which is then picked as the organisation). Organisation, designation and city come from
 * server lists, the dates from a month-year picker; "present" marks the current job. Saving sends
 * PATCH /api/v2/users/:uuid {"employments":[…]} (deleting sends "deleted":true) and returns
 * RESULT_OK.
 */
public class AddExperienceActivity extends NetworkAppCompatActivity implements View.OnClickListener, SimpleDatePickerDialog.OnDateSetListener {

    private static final int REQUEST_ORGANISATION = 0;
    private static final int REQUEST_DESIGNATION = 1;
    private static final int REQUEST_LOCATION = 2;
    private static final String BASE_URL = "https://www.medportal.example/api/v2/";

    private EditText editTextOrganization, editTextDesignation, editTextLocation, editTextStartDate, editTextEndDate, editTextDescription;
    private EditText targetDateEditText;
    private CheckBox checkBoxPresent;
    private ProgressBar progressBar;
    private AppCompatButton buttonSubmit;

    private String userUUID = "";
    private String associationUUID = "";
    private TEmployment experience;
    private TOrganisation selectedOrganisation;

    private final LinkedHashMap<String, String> designationsMap = new LinkedHashMap<>();
    private final LinkedHashMap<String, TCity> citiesMap = new LinkedHashMap<>();
    private ArrayList<TOrganisation> organisations;

    private interface ListReceiver {
        void onList(String response) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_experience);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getStringExtra("userUUID") != null) {
            userUUID = getIntent().getStringExtra("userUUID");
        }
        if (getIntent().getStringExtra("associationuuid") != null) {
            associationUUID = getIntent().getStringExtra("associationuuid");
        }
        experience = (TEmployment) getIntent().getSerializableExtra("experience");
        getSupportActionBar().setTitle(getString(isEdit() ? R.string.edit_experience : R.string.add_experience));

        progressBar = findViewById(R.id.progressBar_newsfeed);
        editTextOrganization = findViewById(R.id.editText_organization);
        editTextDesignation = findViewById(R.id.editText_designation);
        editTextLocation = findViewById(R.id.editText_location);
        editTextStartDate = findViewById(R.id.editText_start_date);
        editTextEndDate = findViewById(R.id.editText_end_date);
        editTextDescription = findViewById(R.id.editText_description);
        checkBoxPresent = findViewById(R.id.checkbox_present);
        buttonSubmit = findViewById(R.id.button_submit);
        for (View v : new View[]{editTextOrganization, editTextDesignation, editTextLocation, editTextStartDate, editTextEndDate, buttonSubmit}) {
            v.setOnClickListener(this);
        }
        findViewById(R.id.button_cancel).setOnClickListener(v -> onBackPressed());
        checkBoxPresent.setOnCheckedChangeListener((button, checked) -> {
            editTextEndDate.setEnabled(!checked);
            if (checked) {
                editTextEndDate.setText("");
                editTextEndDate.setError(null);
            }
        });
        populateData();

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

    private boolean isEdit() {
        return experience != null && experience.getUuid() != null && !experience.getUuid().isEmpty();
    }

    private void populateData() {
        if (experience == null) {
            return;
        }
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
        editTextStartDate.setText(monthYear(experience.getStartDateMonth(), experience.getStartDateYear()));
        editTextEndDate.setText(monthYear(experience.getEndDateMonth(), experience.getEndDateYear()));
        checkBoxPresent.setChecked(experience.isCurrent());
        if (experience.getDescription() != null) {
            editTextDescription.setText(experience.getDescription());
        }
    }

    private static String monthYear(String month, Integer year) {
        if (month == null || month.isEmpty() || year == null || year == 0) {
            return "";
        }
        return month + " " + year;
    }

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
            loadList(BASE_URL + "organisations", "", response -> {
                organisations = new Gson().fromJson(response, new TypeToken<ArrayList<TOrganisation>>() {
                }.getType());
                openChooser(ActivityChooseOrganisation.class, organisations, getString(R.string.select_organization), REQUEST_ORGANISATION);
            });
        } else if (id == R.id.editText_designation) {
            loadList(BASE_URL + "designations", "designations_json", response -> {
                JSONArray array = new JSONArray(response);
                designationsMap.clear();
                for (int i = 0; i < array.length(); i++) {
                    designationsMap.put(array.getJSONObject(i).optString("name"), array.getJSONObject(i).optString("uuid"));
                }
                openChooser(ActivityChooseProfileDetails.class, designationsMap.keySet().toArray(new String[0]), getString(R.string.select_designation), REQUEST_DESIGNATION);
            });
        } else if (id == R.id.editText_location) {
            loadList(BASE_URL + "cities", "cities_json", response -> {
                ArrayList<TCity> cities = new Gson().fromJson(response, new TypeToken<ArrayList<TCity>>() {
                }.getType());
                citiesMap.clear();
                for (TCity city : cities) {
                    citiesMap.put(city.getName(), city);
                }
                openChooser(ActivityChooseCity.class, cities, getString(R.string.select_location), REQUEST_LOCATION);
            });
        } else if (id == R.id.editText_start_date || id == R.id.editText_end_date) {
            targetDateEditText = (EditText) view;
            Calendar now = Calendar.getInstance();
            SimpleDatePickerDialogFragment picker = SimpleDatePickerDialogFragment.getInstance(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
            picker.setOnDateSetListener(this);
            picker.show(getSupportFragmentManager(), null);
        } else if (id == R.id.button_submit) {
            if (validate()) {
                sendExperience(false);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile experience submit clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        }
    }

    private void openChooser(Class<?> chooser, java.io.Serializable list, String title, int requestCode) {
        hideSoftKeyboard();
        Intent intent = new Intent(this, chooser);
        intent.putExtra("list", list);
        intent.putExtra("title", title);
        intent.putExtra("associationuuid", associationUUID);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads a list from the cache pref when one is given and filled, otherwise from the server
     * (and caches it).
     */
    private void loadList(String url, final String cacheKey, final ListReceiver receiver) {
        if (!cacheKey.isEmpty()) {
            String cached = SharedPrefManager.getInstance(this).getValue(cacheKey);
            if (cached != null && !cached.isEmpty()) {
                try {
                    receiver.onList(cached);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        networking.getData(url, null, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressBar.setVisibility(View.GONE);
                String body = response == null ? "" : new String(response);
                if (body.isEmpty()) {
                    return;
                }
                if (!cacheKey.isEmpty()) {
                    SharedPrefManager.getInstance(AddExperienceActivity.this).StorePreference(cacheKey, body);
                }
                try {
                    receiver.onList(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AddExperienceActivity.this, getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDateSet(int year, int month) {
        if (targetDateEditText != null) {
            Date date = new GregorianCalendar(year, month, 1).getTime();
            targetDateEditText.setText(Utility.convertDateToMonthYearFormat(date));
            targetDateEditText.setError(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ORGANISATION) {
            TOrganisation organisation = (TOrganisation) data.getSerializableExtra("result");
            if (organisation != null) {
                setOrganisation(organisation);
            }
        } else if (requestCode == REQUEST_DESIGNATION) {
            String designation = data.getStringExtra("result");
            editTextDesignation.setText(designation);
            editTextDesignation.setTag(designationsMap.get(designation));
            editTextDesignation.setError(null);
        } else if (requestCode == REQUEST_LOCATION) {
            String city = data.getStringExtra("result");
            editTextLocation.setText(city);
            editTextLocation.setTag(citiesMap.get(city) == null ? null : citiesMap.get(city).getUuid());
        }
    }

    private Calendar parseMonthYear(String text) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).parse(text));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean validate() {
        boolean valid = true;
        if (editTextOrganization.getText().toString().isEmpty()) {
            editTextOrganization.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        if (editTextDesignation.getText().toString().isEmpty()) {
            editTextDesignation.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        Calendar start = parseMonthYear(editTextStartDate.getText().toString());
        if (start == null) {
            editTextStartDate.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        Calendar end = parseMonthYear(editTextEndDate.getText().toString());
        if (!checkBoxPresent.isChecked() && start != null && end != null && end.before(start)) {
            editTextEndDate.setError(getString(R.string.error_end_date));
            valid = false;
        }
        return valid;
    }

    private void sendExperience(boolean deleted) {
        try {
            String uuid = isEdit() ? experience.getUuid() : null;
            String organisationName = editTextOrganization.getText().toString();
            TOrganisation organisation = selectedOrganisation != null && organisationName.equals(selectedOrganisation.getName())
                    ? selectedOrganisation : null;

            String cityName = editTextLocation.getText().toString();
            TCity city = null;
            if (!cityName.isEmpty()) {
                city = new TCity();
                city.setName(cityName);
                city.setUuid(editTextLocation.getTag() == null ? "0" : editTextLocation.getTag().toString());
            }
            String designationName = editTextDesignation.getText().toString();
            TBase designation = new TBase(editTextDesignation.getTag() == null ? "0" : editTextDesignation.getTag().toString(), designationName);

            Calendar start = parseMonthYear(editTextStartDate.getText().toString());
            Calendar end = checkBoxPresent.isChecked() ? null : parseMonthYear(editTextEndDate.getText().toString());

            TUserEmploymentRequest request = new TUserEmploymentRequest(uuid, organisationName, city, designationName,
                    year(start), month(start), year(end), month(end),
                    editTextDescription.getText().toString(), deleted,
                    organisation == null ? organisationName : null,
                    city != null && "0".equals(city.getUuid()) ? cityName : null,
                    "0".equals(designation.getUuid()) ? designationName : null,
                    city, designation, organisation, checkBoxPresent.isChecked());

            JSONObject params = new JSONObject();
            params.put("employments", new JSONArray().put(new JSONObject(new Gson().toJson(request))));
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                buttonSubmit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                networking.patchDataJson(this, (BASE_URL + "users/:uuid").replace(":uuid", userUUID),
                        new StringEntity(params.toString()), "application/json", new SaveResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String year(Calendar calendar) {
        return calendar == null ? null : String.valueOf(calendar.get(Calendar.YEAR));
    }

    private static String month(Calendar calendar) {
        return calendar == null ? null : calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }

    class SaveResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(() -> {
                setResult(RESULT_OK);
                finish();
            }, 1000);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressBar.setVisibility(View.GONE);
            buttonSubmit.setEnabled(true);
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_location, menu);
        MenuItem delete = menu.findItem(R.id.action_delete);
        if (delete != null) {
            delete.setVisible(isEdit());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        } else if (id == R.id.action_delete) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.delete_confirmation))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> sendExperience(true))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
