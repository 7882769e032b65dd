package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The form shared by the screens that add or edit one entry of a profile list (education,
 * experience, medical council): toolbar, extras "userUUID" and "associationuuid", server lists
 * for the choosers, submit and delete. Saving sends PATCH /api/v2/users/:uuid {"<list>":[entry]}
 * (deleting sends the entry with "deleted":true) and returns RESULT_OK.
 */
public abstract class ProfileEntryActivity extends NetworkAppCompatActivity {

    protected static final String BASE_URL = "https://www.medportal.example/api/v2/";

    protected ProgressBar progressBar;
    protected AppCompatButton buttonSubmit;
    protected String userUUID = "";
    protected String associationUUID = "";

    protected interface ListReceiver {
        void onList(String response) throws Exception;
    }

    /** True when the entry being edited is already stored (then it can be deleted). */
    protected abstract boolean isEdit();

    protected abstract boolean validate();

    /** Sends the entry; deleted removes it. */
    protected abstract void send(boolean deleted);

    /**
     * Lays the form out: the layout, the toolbar with its add or edit title, the extras, the
     * progress bar, the submit and cancel buttons. The entry must be read before (isEdit).
     */
    protected void setUpForm(int layout, int addTitle, int editTitle, final String submitAction) {
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(isEdit() ? editTitle : addTitle));
        if (getIntent().getStringExtra("userUUID") != null) {
            userUUID = getIntent().getStringExtra("userUUID");
        }
        if (getIntent().getStringExtra("associationuuid") != null) {
            associationUUID = getIntent().getStringExtra("associationuuid");
        }
        progressBar = findViewById(R.id.progressBar_newsfeed);
        buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(v -> {
            if (validate()) {
                send(false);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction(submitAction)
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        findViewById(R.id.button_cancel).setOnClickListener(v -> onBackPressed());
    }

    protected void openChooser(Class<?> chooser, Serializable list, String title, int requestCode) {
        hideSoftKeyboard();
        Intent intent = new Intent(this, chooser);
        intent.putExtra("list", list);
        intent.putExtra("title", title);
        intent.putExtra("associationuuid", associationUUID);
        startActivityForResult(intent, requestCode);
    }

    /** Fills the map name -> uuid from a JSON array of {uuid, name}. */
    protected static void fillMap(LinkedHashMap<String, String> map, String response) throws Exception {
        JSONArray array = new JSONArray(response);
        map.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            map.put(item.optString("name"), item.optString("uuid"));
        }
    }

    /**
     * Reads a list from the cache pref when one is given and filled, otherwise from the server
     * (and caches it).
     */
    protected void loadList(String url, final String cacheKey, final ListReceiver receiver) {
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
                    SharedPrefManager.getInstance(ProfileEntryActivity.this).StorePreference(cacheKey, body);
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
                Toast.makeText(ProfileEntryActivity.this, getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** PATCH /api/v2/users/:uuid {"<listName>":[request as JSON]}. */
    protected void saveEntry(String listName, Object request) {
        try {
            JSONObject params = new JSONObject();
            params.put(listName, new JSONArray().put(new JSONObject(new Gson().toJson(request))));
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                buttonSubmit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                networking.patchDataJson(this, (BASE_URL + "users/:uuid").replace(":uuid", userUUID),
                        new StringEntity(params.toString(), "UTF-8"), "application/json", new SaveResponseListener());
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
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> send(true))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
