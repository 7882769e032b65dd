/*
 * Shows the screen for a denied account and offers two ways forward, each of which sends an
 * analytics event. The button opens the contact screen and closes this one. The FAQ text, partly
 * coloured blue, opens the FAQ page in SubContentActivity while this screen stays on the stack.
 * The toolbar up arrow simply closes the screen.
 */
package com.vallanex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.hybridui.SubContentActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

public class AccountDenialActivity extends NetworkAppCompatActivity {
    private Button buttonEarlyAccess;
    private TextView textViewFAQ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_denial);

        buttonEarlyAccess = (Button) findViewById(R.id.btn_early_access);
        // The activity finishes so that Back from the contact screen does not return to the denial
        // screen.
        buttonEarlyAccess.setOnClickListener(view -> {
            startActivity(new Intent(this, ContactUsActivity.class));
            finish();

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Account Denial Still Need Access Clicked")
                    .setLabel("Account Denial Screen")
                    .build());
        });

        textViewFAQ = (TextView) findViewById(R.id.textview_faq);
        String faqText = getString(R.string.you_can_read_faq);
        Spannable spannable = new SpannableString(faqText);
        // The blue span runs from the first occurrence of "FAQs" to the end of the string. For
        // example, with "Read our FAQs here" it covers "FAQs here". The whole TextView responds to
        // clicks, not just the coloured part.
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), faqText.indexOf("FAQs"), faqText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewFAQ.setText(spannable);
        textViewFAQ.setOnClickListener(view -> {
            // The page address and title travel as the "url" and "title" extras. This activity is
            // not finished, so Back returns here.
            Intent launchActivity = new Intent(getApplication(), SubContentActivity.class);
            launchActivity.putExtra("url", "https://www.medportal.example/faq");
            launchActivity.putExtra("title", "FAQ");
            startActivity(launchActivity);

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Account Denial FAQ Clicked")
                    .setLabel("Account Denial Screen")
                    .build());
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.welcome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are reported under the same screen name that AccountActivationActivity uses.
        VallaNex.tracker().setScreenName("Registration Status Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
