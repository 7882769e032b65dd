/*
 * Loads the local user's notification settings and therapeutic-area selection from a settings
 * endpoint keyed by the user's uuid, shows them in three switches and a text view, and posts them
 * back on save. onCreate wires the views and calls getSettings, whose response goes through
 * SettingsResposeListener into populateData and then populateSelectedTA. The field selectedTa
 * holds the raw JSON text of the selection. It is passed to the selection screen, replaced by that
 * screen's result in onActivityResult, and embedded as an array by getSelectedOptions. Saving
 * works from both the bottom button and the toolbar action, and clicks and two switches also send
 * analytics events.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.login.ChangePasswordActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.TASelectionActivity;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends NetworkAppCompatActivity {
    private LinearLayout layoutTa;
    ImageButton imageButtonTa;
    private TextView textViewSelectedTa;
    private TextView textViewChangePassword;
    private SwitchCompat switchCompatPush;
    private SwitchCompat switchCompatPost;
    private SwitchCompat switchCompatEmail;
    private ProgressBar progressBar = null;
    /**
     * Request code that onActivityResult matches to recognise a result from the therapeutic-area
     * selection screen.
     */
    private static int REQUEST_SELECT_TA_ACTIVITY = 1;
    /**
     * Raw JSON-array text of the selected therapeutic areas, as received from the server or the
     * selection screen. While it is empty, no "therapeutics" key is sent on save.
     */
    private String selectedTa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));

        layoutTa = (LinearLayout) findViewById(R.id.layout_ta);
        // Passes the current selection so the selection screen can start from it; the new choice
        // comes back through onActivityResult.
        layoutTa.setOnClickListener(view -> {
            Intent intent = new Intent(SettingActivity.this, TASelectionActivity.class);
            intent.putExtra("selected_ta", selectedTa);
            startActivityForResult(intent, REQUEST_SELECT_TA_ACTIVITY);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Settings TA selection")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        textViewSelectedTa = (TextView) findViewById(R.id.textView_selected_ta);
        textViewChangePassword = (TextView) findViewById(R.id.textView_change_password);
        switchCompatPush = (SwitchCompat) findViewById(R.id.switch_push_notification);
        switchCompatEmail = (SwitchCompat) findViewById(R.id.switch_email_digest);
        switchCompatPost = (SwitchCompat) findViewById(R.id.switch_post_notification);

        imageButtonTa = (ImageButton)findViewById(R.id.imageButton_add_ta);
        imageButtonTa.setOnClickListener(view -> {
            // Delegates to the layout's listener so both entry points open the same screen and log
            // the same event.
            layoutTa.performClick();
        });

        AppCompatButton buttonSave = (AppCompatButton) findViewById(R.id.button_save);
        buttonSave.setOnClickListener(view -> {
            sendSettingToServer();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Settings Bottom Save Button")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // The email and post switches only log analytics here; their state is read at save time. A
        // programmatic setChecked in populateData also fires these when it changes the state.
        switchCompatEmail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Email Digest - " + ( isChecked ? "Subscribe" : "Unsubscribe"))
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        switchCompatPost.setOnCheckedChangeListener((buttonView, isChecked) -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Notification - " + ( isChecked ? "Subscribe" : "Unsubscribe"))
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // Must be assigned before getSettings, which makes it visible straight away.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ImageView imageViewArrow = findViewById(R.id.imageView_arrow);
        // The response is handled by SettingsResposeListener, which hides the progress bar and
        // fills the switches and selection text.
        getSettings();
        imageViewArrow.setOnClickListener(view -> {
            textViewChangePassword.performClick();
        });
        textViewChangePassword.setOnClickListener(view -> {

            Intent intent = new Intent(view.getContext(), ChangePasswordActivity.class);
            intent.putExtra("userUUID", VallaNex.getLocalUser().getUuid());
            // Request code 8 differs from REQUEST_SELECT_TA_ACTIVITY, so onActivityResult ignores
            // this screen's result.
            startActivityForResult(intent, 8);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Settings Change Password Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        VallaNex.tracker().setScreenName("Setting Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void getSettings() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            String settingsUrlTemplate = "https://www.medforum.example/api/v2/users/:uuid/settings";
            // Substitutes the placeholder, so a uuid of "ab12" gives a path ending in
            // "/users/ab12/settings".
            String settingsUrl = settingsUrlTemplate.replace(":uuid", VallaNex.getLocalUser().getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(settingsUrl, null, new SettingsResposeListener());
            }
        } catch (Exception ex) {
            // Any exception, including one from a missing local user, is printed and otherwise
            // ignored.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the save body from current state. For example, email on, post off, push on and
     * selectedTa [{"name":"A"}] give
     * {"therapeutics":[{"name":"A"}],"Digest":"Daily","Notification":"Never","Push":"Immediate"}.
     */
    private JSONObject getSelectedOptions() {
        JSONObject jsonObject = new JSONObject();

        try {
            if(selectedTa != null && !selectedTa.isEmpty() && !selectedTa.equals("")) {
                // Parses the stored text so it is sent as a JSON array, not a string. If the text
                // is not a valid array, the JSONException skips the remaining keys, and the object
                // is returned with whatever was added before.
                jsonObject.put("therapeutics", new JSONArray(selectedTa));
            }

            if (switchCompatEmail.isChecked()) {
                jsonObject.put("Digest", "Daily");
            } else {
                jsonObject.put("Digest", "Never");
            }

            if (switchCompatPost.isChecked()) {
                jsonObject.put("Notification", "Immediate");
            } else {
                jsonObject.put("Notification", "Never");
            }

            if (switchCompatPush.isChecked()) {
                jsonObject.put("Push", "Immediate");
            } else {
                jsonObject.put("Push", "Never");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Posts the body to the same URL that getSettings reads. The outcome toast comes from
     * SendSettingResponseListener; exceptions thrown before the request, such as encoding errors
     * from StringEntity, are only printed.
     */
    protected void sendSettingToServer() {
        try {
            JSONObject jsonObject = getSelectedOptions();

            String settingsUrlTemplate = "https://www.medforum.example/api/v2/users/:uuid/settings";
            String settingsUrl = settingsUrlTemplate.replace(":uuid", VallaNex.getLocalUser().getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataJson(SettingActivity.this, settingsUrl, new StringEntity(jsonObject.toString()), "application/json", new SendSettingResponseListener());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only reports the outcome to the user; saving never shows the progress bar, so there is
     * nothing to hide here.
     */
    class SendSettingResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects the body to be a JSON array whose first element holds the settings object.
     */
    class SettingsResposeListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);

            try {
                // Decodes the bytes with the platform default charset.
                String strData = new String(responseBody);
                if (!strData.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(strData);

                    // An empty body or empty array leaves every view at its layout default.
                    if (jsonArray.length() > 0) {
                        populateData(jsonArray.getJSONObject(0));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);

            // Failure is only logged with the status code; the switches keep their defaults.
            Log.d("getViewersFromServer: ", statusCode + "");
        }
    }

    /**
     * For each of the three keys, a missing or empty value leaves its switch untouched. Any other
     * value except "Never" (case-insensitive) turns the switch on, so "Daily" and "Weekly" both
     * check it.
     */
    public void populateData(JSONObject jsonObject) {
        String strDigest = jsonObject.optString("Digest", "");
        String strNotification = jsonObject.optString("Notification", "");
        String strPush = jsonObject.optString("Push", "");

        // When "therapeutics" holds an array, org.json's optString returns its JSON text, which
        // populateSelectedTA parses again.
        if(!jsonObject.optString("therapeutics", "").isEmpty()) {
            populateSelectedTA(jsonObject.optString("therapeutics", ""));
        }

        if(!strDigest.isEmpty()) {
            if(strDigest.equalsIgnoreCase("Never")){
                switchCompatEmail.setChecked(false);
            }
            else {
                switchCompatEmail.setChecked(true);
            }
        }

        if(!strNotification.isEmpty()) {

            if(strNotification.equalsIgnoreCase("Never")){
                switchCompatPost.setChecked(false);
            }
            else {
                switchCompatPost.setChecked(true);
            }
        }

        if(!strPush.isEmpty()) {
            // Same rule as the two blocks above, written as one expression.
            switchCompatPush.setChecked(!strPush.equalsIgnoreCase("Never"));
        }
    }

    /**
     * Stores the text before parsing it, so a string that fails to parse is still kept in
     * selectedTa and sent on the next save. The names are joined with ", ", so
     * [{"name":"A"},{"name":"B"}] shows "A, B". An empty array leaves the text view as it was.
     */
    private void populateSelectedTA(String strData) {
        try {
            if(strData != null && !strData.isEmpty()) {
                selectedTa = strData;
                JSONArray jsonArray = new JSONArray(strData);

                if(jsonArray.length() > 0) {
                    StringBuilder builder = new StringBuilder();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The separator is added only after something is in the builder; a missing
                        // name contributes an empty string.
                        builder.append((builder.length() == 0 ? jsonObject.optString("name") : ", " + jsonObject.optString("name")));
                    }

                    textViewSelectedTa.setText(builder.toString());
                }
            }

        } catch (Exception ex) {
            // Reached when the text is not an array or an element is not an object.
            Toast.makeText(getBaseContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Returns first, then logs the navigation event.
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Settings back Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            case R.id.action_send:
                // Same save path as the bottom button; only the analytics action differs.
                sendSettingToServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Settings Top Save Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the selection screen counts; a cancelled selection keeps the
        // previous value.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_TA_ACTIVITY) {
            if(data.getStringExtra("selected_ta") != null) {
                // An empty extra still replaces selectedTa, so the next save omits "therapeutics",
                // while the displayed names stay as they were.
                selectedTa = data.getStringExtra("selected_ta");
                if(selectedTa != null && !selectedTa.isEmpty()) {
                    populateSelectedTA(selectedTa);
                }
            }
        }
    }
}
