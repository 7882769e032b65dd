/*
 * Reads first_launch and the profile_updated_on_board preference once in onCreate. Together they
 * choose both the message and where Continue leads. Continue either opens
 * ProfileOnboardingActivity or goes through redirect, and every path finishes this screen.
 */
package com.vallanex.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.profileonboarding.ProfileOnboardingActivity;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Welcome screen for a new member: after a social sign-in created the account, and again when the
 * profile onboarding has been submitted (extra "first_launch" true in both cases); the splash
 * screen opens it with false while the account is still pending. A new member whose profile has
 * not been filled in yet continues to the profile onboarding; everyone else continues as
 * LoginActivity.redirect does: the main tabs once the walkthrough was shown, otherwise the
 * walkthrough.
 */
public class WelcomeActivity extends NetworkAppCompatActivity {

    private boolean firstLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        firstLaunch = getIntent().getBooleanExtra("first_launch", false);
        // Read once, so a change to the preference while the screen is open does not alter the
        // message or the target chosen here.
        final boolean profileUpdated = SharedPrefManager.getInstance(getApplicationContext()).getBooleanValue("profile_updated_on_board");

        TextView textViewMessage = (TextView) findViewById(R.id.textView_welcome_message);
        // first_launch true with the profile not yet updated shows the complete-profile message
        // and leads to onboarding. first_launch false shows the plain welcome message and leads to
        // redirect, whatever the profile state.
        textViewMessage.setText(firstLaunch && !profileUpdated ? R.string.welcome_complete_profile_msg : R.string.welcome_msg);

        Button buttonContinue = (Button) findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(v -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Welcome Continue Clicked")
                    .setLabel("Welcome Screen")
                    .build());
            if (firstLaunch && !profileUpdated) {
                startActivity(new Intent(this, ProfileOnboardingActivity.class));
                finish();
            } else {
                redirect();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Welcome Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void redirect() {
        String walkThroughShown = SharedPrefManager.getInstance(getApplicationContext()).getValue("walk_through_shown");
        // "true" opens the main tabs, while "" or "FALSE" opens the walkthrough; any other
        // non-empty value also counts as shown.
        if (!walkThroughShown.isEmpty() && !walkThroughShown.equalsIgnoreCase("false")) {
            startActivity(new Intent(this, MainTabActivity.class));
        } else {
            startActivity(new Intent(this, WalkThroughActivity.class));
        }
        // Finishing keeps Back on the next screen from returning here.
        finish();
    }
}
