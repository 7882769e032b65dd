/*
 * Collects user feedback: the user must pick one radio option and may add free text. The two are
 * joined into one message, sent as JSON to the contactus endpoint. The submit button is disabled
 * while a send is pending, enabled again on failure or exception, and on success the screen closes
 * three seconds after a toast. The bottom button and the toolbar action take the same validate and
 * submit path but log different analytics events.
 */
package com.vallanex.nativeui;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class RatingFeedbackActivity extends NetworkAppCompatActivity {

    /**
     * Its enabled state doubles as the in-flight guard that the toolbar submit action checks.
     */
    private AppCompatButton buttonSubmit;
    private EditText editTextMessage;
    private RadioGroup radioGroupOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_feedback);
        super.setSupportActionBar((Toolbar) findViewById(R.id.quickreturn_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.feedback));

        editTextMessage = findViewById(R.id.edittext_message);
        radioGroupOptions = findViewById(R.id.radioGroup_options);

        buttonSubmit = findViewById(R.id.button_submit);
        // The analytics event is sent only after validation passes and the request has been
        // started.
        buttonSubmit.setOnClickListener(v -> {
            if (validate()) {
                submitFeedback();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Feedback Bottom Submit Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Feedback Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private boolean validate() {
        // RadioGroup returns -1 when no option is checked; the user gets a toast and nothing is
        // sent.
        if (radioGroupOptions.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, getString(R.string.select_option), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Builds the option text, then a newline and the free text if it is not empty: option "Slow"
     * and text "crashes" give "Slow\ncrashes", and option alone gives "Slow"; no selection gives
     * "".
     */
    private String getMessage() {
        int selectedId = radioGroupOptions.getCheckedRadioButtonId();

        String message = "";

        if (selectedId != -1) {
            RadioButton radioButton = radioGroupOptions.findViewById(selectedId);
            message += radioButton.getText();
            if (!editTextMessage.getText().toString().isEmpty())
                message += "\n" + editTextMessage.getText().toString();
        }

        return message;
    }

    private void submitFeedback() {
        try {
            // Disabled before the request is built so a second tap cannot send a duplicate.
            buttonSubmit.setEnabled(false);

            final JSONObject jsonObjSend = new JSONObject();
            jsonObjSend.put("source", "feedback");
            jsonObjSend.put("message", getMessage());

            final Networking networkObj = VallaNex.getNetworkObj();
            // With no networking object nothing is sent and the button stays disabled.
            if (networkObj != null) {
                // Body is {"source":"feedback","message":...}, sent with content type
                // application/json.
                networkObj.postDataJson(this, "https://www.medportal.example/api/v2/contactus", new StringEntity(jsonObjSend.toString()), "application/json", new SubmitFeedbackResponseLietener());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending re-enables the button so the user can retry.
            buttonSubmit.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_submit) {
            // The isEnabled check stops the toolbar action from sending again while a request is
            // pending or after it succeeded.
            if (buttonSubmit.isEnabled() && validate()) {
                submitFeedback();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Feedback Top Submit Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
            return true;
        }

        if (id == android.R.id.home) {
            // Back navigation runs first, then the event is logged.
            onBackPressed();

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Feedback back Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    class SubmitFeedbackResponseLietener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            Toast.makeText(getApplicationContext(), getString(R.string.feedback_submit_success), Toast.LENGTH_LONG).show();

            // The button stays disabled until finish runs 3000 ms later, so no second submit is
            // possible meanwhile.
            new Handler().postDelayed(() -> {
                finish();
            }, 3000);
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            Toast.makeText(getApplicationContext(), getString(R.string.feedback_submit_error), Toast.LENGTH_LONG).show();
            // Re-enabled only on failure, letting the user try the same input again.
            buttonSubmit.setEnabled(true);
        }
    }
}
