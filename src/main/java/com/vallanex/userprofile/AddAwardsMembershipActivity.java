/*
 * Edits a single profile text entry, either an award and recognition or a membership, depending on
 * the intent's "title" extra. onCreate copies the intent extras (user, entry uuid, JSON key name,
 * existing HTML content, title) into fields, fills the text box and picks a matching hint. Submit
 * or the save menu item runs validate, and then sendContent, which builds a JSON body and sends it
 * as a PATCH to the user's resource URL. ContentResponseListener then shows a toast and, on
 * success, closes the screen with RESULT_OK after a delay. Analytics events keyed on the title are
 * sent on submit, on Up navigation and on resume.
 */
package com.vallanex.userprofile;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.user.TPersonalUserProfile;

import org.json.JSONObject;

public class AddAwardsMembershipActivity extends NetworkAppCompatActivity {

    private EditText editTextContent;
    private AppCompatButton buttonCancel;
    private CheckBox checkBoxUpdateTofollowers;
    private AppCompatButton buttonSubmit;
    /**
     * Filled from the "user" extra; sendContent reads its uuid to build the request URL.
     */
    private TPersonalUserProfile user = null;
    /**
     * Top-level JSON key under which the entry object is sent; it stays empty unless the intent
     * supplies "contentParamName".
     */
    private String contentParamName = "";
    /**
     * Uuid of an existing entry; while empty, sendContent adds no "uuid" field, so only the
     * summary is sent.
     */
    private String contentUUID = "";

    /**
     * Holds the watcher most recently created by getTextWatcher.
     */
    TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.vallanex.mobileapp.R.layout.activity_user_profile_add_award_membership);

        final Toolbar toolbar = (Toolbar) findViewById(com.vallanex.mobileapp.R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Healthnet");
        editTextContent = (EditText) findViewById(R.id.editText_content);

        //Click on CANCEL button action.
        buttonCancel = (AppCompatButton) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(view -> {
            onBackPressed();
        });

        //Status check for "Update To Every follower"
        checkBoxUpdateTofollowers = (CheckBox) findViewById(R.id.checkbox_update_to_follower);
        buttonSubmit = (AppCompatButton) findViewById(R.id.button_submit);
        // Stays disabled until the watcher attached below sees a change; the prefilled text is set
        // before that watcher is added, so loading it does not enable the button.
        buttonSubmit.setEnabled(false);

        buttonSubmit.setOnClickListener(view -> {
            if (validate()) {
                sendContent();
            }

            // The resource string is the receiver, so a missing title extra compares as unequal
            // and falls into the award branch instead of throwing.
            if (getString(R.string.membership).equals(getIntent().getStringExtra("title"))) {
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile membership submit clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile award & recognitions submit clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });

        if (getIntent().getSerializableExtra("user") != null)
            user = (TPersonalUserProfile) getIntent().getSerializableExtra("user");

        if (getIntent().getStringExtra("uuid") != null)
            contentUUID = getIntent().getStringExtra("uuid");

        if (getIntent().getStringExtra("contentParamName") != null)
            contentParamName = getIntent().getStringExtra("contentParamName");

        // Newlines become <br /> before HTML parsing, because Html.fromHtml would otherwise fold
        // them into spaces; for example "A\nB\n" becomes "A<br />B<br />", shown as two lines, and
        // the trim then drops the trailing empty line.
        if (getIntent().getStringExtra("content") != null) {
            Spanned originalSpan = Html.fromHtml(getIntent().getStringExtra("content").
                    replace("\n", "<br />"));
            CharSequence textWithNoTrailingWhiteLines = Utility.trimTrailingWhitespace(originalSpan);
            editTextContent.setText(textWithNoTrailingWhiteLines);
        }

        // Attached after setText so that filling in the existing content does not count as an
        // edit.
        editTextContent.addTextChangedListener(getTextWatcher());

        if (getIntent().getStringExtra("title") != null)
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        else
            getSupportActionBar().setTitle("Healthnet");


        // Add some place holder text for Awards & Recongnition and Membership.
        if (getSupportActionBar().getTitle().toString().equals(getString(R.string.awards_recognition))) {

            editTextContent.setHint(getString(R.string.awards_placeholder));

        } else if (getSupportActionBar().getTitle().toString().equals(getString(R.string.membership))) {

            editTextContent.setHint(getString(R.string.membership_placeholder));
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A null or unknown title is reported as the award and recognition screen.
        if (getIntent().getStringExtra("title") != null &&
                getIntent().getStringExtra("title").equals(getString(R.string.membership))) {
            VallaNex.tracker().setScreenName("Update Membership Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            VallaNex.tracker().setScreenName("Update Award and Recogntion Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Returns true only for non-empty text, and a string of spaces counts as non-empty; it also
     * sets or clears the field's error marker so the user sees why nothing was sent.
     */
    public boolean validate() {
        boolean valid = false;

        if (editTextContent.getText().toString().isEmpty()) {
            editTextContent.setError(getString(R.string.error_enter_something));
            valid = false;
        } else {
            editTextContent.setError(null);
            valid = true;
        }

        return valid;
    }

    private void sendContent() {
        try {

            // The ":uuid" placeholder is replaced below with the current user's uuid.
            String postUrl = "https://www.app-host.example/api/v2/users/:uuid";
            String usersUrl = postUrl;
            usersUrl = usersUrl.replace(":uuid", user.getUuid());
            JSONObject params = new JSONObject();
            JSONObject jsonContent = new JSONObject();

            jsonContent.put("summary", editTextContent.getText().toString());
            if (!contentUUID.isEmpty())
                jsonContent.putOpt("uuid", contentUUID);

            // With contentParamName "awards" and contentUUID "x", the body looks like
            // {"awards":{"summary":"...","uuid":"x"},"isCreatePost":true}.
            params.put(contentParamName, jsonContent);
            // The checkbox value tells the server whether to also create a post for followers.
            params.put("isCreatePost", checkBoxUpdateTofollowers.isChecked());

            Log.e("", "" + params);

            Networking networking = VallaNex.getNetworkObj();
            // If no networking object is available, nothing is sent and the user gets no feedback.
            if (networking != null) {
                networking.patchDataJson(AddAwardsMembershipActivity.this,
                        usersUrl,
                        new StringEntity(params.toString(), "UTF-8"),
                        "application/json",
                        new ContentResponseListener());
            }
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed; no toast is
            // shown and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                // Up closes the screen with its exit transition, then logs an event keyed on the
                // title; returning true consumes the click.
                supportFinishAfterTransition();
                if (getString(R.string.membership).equals(getIntent().getStringExtra("title"))) {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Profile membership back clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                } else {
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Profile award & recognitions back clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
                return true;

                // Update Profile.
            case R.id.action_save:
                // The save menu item uses the same validation and send path as the submit button
                // but sends no analytics event; it then falls through to the superclass handler.
                if (validate()) {
                    sendContent();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public TextWatcher getTextWatcher() {
        // Each call builds a new watcher and overwrites the field; only the instance passed to
        // addTextChangedListener is active.
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit, including clearing the field, enables submit; empty text is still blocked
            // later by validate.
            @Override
            public void afterTextChanged(Editable s) {
                // Enable the submit button once the text changes.
                buttonSubmit.setEnabled(true);
            }
        };

        return textWatcher;
    }

    /**
     * Inner class, so its callbacks can show toasts, set the result and finish the enclosing
     * activity.
     */
    class ContentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(AddAwardsMembershipActivity.this.getBaseContext(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
            // After 2000 ms the activity reports RESULT_OK to its caller and finishes, so the
            // success toast appears before the screen closes.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // On failure only a toast is shown and the activity stays open with the text intact,
            // so the user can submit again.
            Toast.makeText(AddAwardsMembershipActivity.this.getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }
}
