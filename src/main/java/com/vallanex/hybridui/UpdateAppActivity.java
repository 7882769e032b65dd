/*
 * Acknowledges the notification click, then decides once in onCreate whether the update is forced.
 * That flag drives the message, the Later button's visibility, the analytics label and the Back
 * behaviour. Update opens PushActivity; Later stores today's date in preferences and closes the
 * screen.
 */
package com.vallanex.hybridui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.vallanex.push.PushActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Target of the version-update pushes. When the installed version is at or below
 * Utility.FORCE_UPDATE_VERSION the update is required: only "Update" is offered and Back closes
 * the app. Otherwise it is a warning that can be put off with "Later" (the day is remembered in
 * "update_asked_date"). Extras "push_id", "push_url", "push_title" come from the notification.
 */
public class UpdateAppActivity extends NetworkAppCompatActivity {

    private boolean forceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        int pushId = getIntent().getIntExtra("push_id", -1);
        if (pushId != -1) {
            GCMNotificationJobIntentService.sendPushClickAcknowledgement(this, pushId, getIntent().getStringExtra("push_url"));
        }

        // The comparison is inclusive: with a limit of 40, version code 40 is forced and 41 only
        // gets the warning.
        forceUpdate = Utility.getAppVersionCode(this) <= Utility.FORCE_UPDATE_VERSION;

        TextView textViewTitle = (TextView) findViewById(R.id.textView_update_title);
        String title = getIntent().getStringExtra("push_title");
        // A missing or empty push title keeps the title text from the layout.
        if (title != null && !title.isEmpty()) {
            textViewTitle.setText(title);
        }
        TextView textViewMessage = (TextView) findViewById(R.id.textView_update_message);
        textViewMessage.setText(forceUpdate ? R.string.force_update_msg : R.string.warning_update_msg);

        Button buttonUpdate = (Button) findViewById(R.id.button_update);
        buttonUpdate.setOnClickListener(v -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Update App Clicked")
                    .setLabel(forceUpdate ? "Force Update" : "Warning Update")
                    .build());
            // This screen is not finished here, so returning from PushActivity lands on it again.
            startActivity(new Intent(this, PushActivity.class));
        });

        Button buttonLater = (Button) findViewById(R.id.button_later);
        buttonLater.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        buttonLater.setOnClickListener(v -> {
            SharedPrefManager.getInstance(getApplicationContext()).StorePreference(SharedPrefManager.UPDATE_ASKED_DATE,
                    new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Update App Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        if (forceUpdate) {
            // finishAffinity closes every activity in this task, so Back cannot get past a forced
            // update.
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
