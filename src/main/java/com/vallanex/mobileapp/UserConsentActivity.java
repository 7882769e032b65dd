/*
 * Shows the data-policy screen with accept and decline buttons. Both buttons go through onConsent,
 * which stores the answer under the user consent key, sends a navigation event, then opens the
 * main tabs and closes this screen.
 */
package com.vallanex.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Asks the user to accept or decline the data policy after the walkthrough. The answer is stored
 * in the "user_consent" preference (VallaNex sends the account e-mails with the push id only when
 * accepted); either answer continues to the main tabs.
 */
public class UserConsentActivity extends NetworkAppCompatActivity {

    /**
     * Stored value for a declined consent; the accept value comes from SharedPrefManager.
     */
    private static final String USER_CONSENT_VALUE_DECLINE = "user_consent_decline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_consent);

        Button buttonAccept = (Button) findViewById(R.id.button_accept);
        Button buttonDecline = (Button) findViewById(R.id.button_decline);

        buttonAccept.setOnClickListener(v -> onConsent(SharedPrefManager.USER_CONSENT_VALUE_ACCEPT, "User Consent Accepted"));
        buttonDecline.setOnClickListener(v -> onConsent(USER_CONSENT_VALUE_DECLINE, "User Consent Declined"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("User Consent Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The preference is written before the main tabs start, so the answer is already stored when
     * the next screen opens. Finishing keeps Back from returning to this screen.
     */
    private void onConsent(String consentValue, String action) {
        SharedPrefManager.getInstance(getApplicationContext()).StorePreference(SharedPrefManager.USER_CONSENT_KEY, consentValue);

        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction(action)
                .setLabel("User Consent Screen")
                .build());

        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }
}
