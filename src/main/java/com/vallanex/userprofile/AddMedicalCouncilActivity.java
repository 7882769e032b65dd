package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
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

import dtos.TBaseUrl;
import dtos.request.TUserCouncilRequest;
import dtos.user.TMedicalCouncil;
import dtos.user.TUserMedicalCouncil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds or edits one medical council registration of the user's profile. Extras: "userUUID" and
 * "medicalCouncil" (TUserMedicalCouncil, when editing). The council comes from GET
 * /api/v2/councils (cached in "councils_json"), the year from a year picker. Saving sends
 * PATCH /api/v2/users/:uuid {"registrations":[{uuid,council,number,year,deleted}]} and returns
 * RESULT_OK.
 */
public class AddMedicalCouncilActivity extends NetworkAppCompatActivity implements SimpleDatePickerDialog.OnDateSetListener {

    private static final int REQUEST_MEDICAL_COUNCIL = 0;
    private static final String BASE_URL = "https://www.medportal.example/api/v2/";

    private EditText editTextMedicalCouncil, editTextRegYear, editTextRegNumber;
    private ProgressBar progressBar;
    private AppCompatButton buttonSubmit;

    private String userUUID = "";
    private TUserMedicalCouncil medicalCouncil;
    private final LinkedHashMap<String, TMedicalCouncil> councilMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical_council);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getStringExtra("userUUID") != null) {
            userUUID = getIntent().getStringExtra("userUUID");
        }
        medicalCouncil = (TUserMedicalCouncil) getIntent().getSerializableExtra("medicalCouncil");
        getSupportActionBar().setTitle(getString(isEdit() ? R.string.edit_medical_council : R.string.add_medical_council));

        progressBar = findViewById(R.id.progressBar_newsfeed);
        editTextMedicalCouncil = findViewById(R.id.editText_medical_council);
        editTextRegYear = findViewById(R.id.editText_reg_year);
        editTextRegNumber = findViewById(R.id.editText_reg_number);
        buttonSubmit = findViewById(R.id.button_submit);

        editTextMedicalCouncil.setOnClickListener(v -> getCouncils());
        editTextRegYear.setOnClickListener(v -> {
            SimpleDatePickerDialogFragment picker = SimpleDatePickerDialogFragment.getInstance(Calendar.getInstance().get(Calendar.YEAR));
            picker.setOnDateSetListener(this);
            picker.show(getSupportFragmentManager(), null);
        });
        findViewById(R.id.button_cancel).setOnClickListener(v -> onBackPressed());
        buttonSubmit.setOnClickListener(v -> {
            if (validate()) {
                sendCouncil(false);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile add Medical council submit clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        if (medicalCouncil != null) {
            if (medicalCouncil.getCouncil() != null && medicalCouncil.getCouncil().getName() != null) {
                editTextMedicalCouncil.setText(medicalCouncil.getCouncil().getName());
                editTextMedicalCouncil.setTag(medicalCouncil.getCouncil().getUuid());
            }
            if (medicalCouncil.getYear() != null && !"-1".equals(medicalCouncil.getYear())) {
                editTextRegYear.setText(medicalCouncil.getYear());
            }
            if (medicalCouncil.getNumber() != null) {
                editTextRegNumber.setText(medicalCouncil.getNumber());
            }
        }
    }

    private boolean isEdit() {
        return medicalCouncil != null && medicalCouncil.getUuid() != null && !medicalCouncil.getUuid().isEmpty();
    }

    /**
     * Opens the council picker from the cached list, or from the server when nothing is cached.
     */
    private void getCouncils() {
        String cached = SharedPrefManager.getInstance(this).getValue("councils_json");
        if (cached != null && !cached.isEmpty()) {
            showCouncils(cached);
            return;
        }
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        networking.getData(BASE_URL + "councils", null, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressBar.setVisibility(View.GONE);
                String body = response == null ? "" : new String(response);
                if (!body.isEmpty()) {
                    SharedPrefManager.getInstance(AddMedicalCouncilActivity.this).StorePreference("councils_json", body);
                    showCouncils(body);
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AddMedicalCouncilActivity.this, getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        });
    }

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
            intent.putExtra("list", councils);
            intent.putExtra("title", getString(R.string.select_medical_council));
            startActivityForResult(intent, REQUEST_MEDICAL_COUNCIL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(int year, int month) {
        editTextRegYear.setText(String.valueOf(year));
        editTextRegYear.setError(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDICAL_COUNCIL && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("result");
            editTextMedicalCouncil.setText(name);
            TMedicalCouncil council = councilMap.get(name);
            editTextMedicalCouncil.setTag(council == null ? null : council.getUuid());
            editTextMedicalCouncil.setError(null);
        }
    }

    private boolean validate() {
        boolean valid = true;
        if (editTextMedicalCouncil.getText().toString().isEmpty()) {
            editTextMedicalCouncil.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        if (editTextRegNumber.getText().toString().trim().isEmpty()) {
            editTextRegNumber.setError(getString(R.string.error_enter_something));
            valid = false;
        }
        return valid;
    }

    private void sendCouncil(boolean deleted) {
        try {
            TBaseUrl council = new TBaseUrl(editTextMedicalCouncil.getTag() == null ? "0" : editTextMedicalCouncil.getTag().toString(),
                    editTextMedicalCouncil.getText().toString());
            String year = editTextRegYear.getText().toString().isEmpty() ? "-1" : editTextRegYear.getText().toString();
            TUserCouncilRequest request = new TUserCouncilRequest(isEdit() ? medicalCouncil.getUuid() : null, council,
                    editTextRegNumber.getText().toString().trim(), year, deleted);

            JSONObject params = new JSONObject();
            params.put("registrations", new JSONArray().put(new JSONObject(new Gson().toJson(request))));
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
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> sendCouncil(true))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
