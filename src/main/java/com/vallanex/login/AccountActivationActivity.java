/*
 * Shows the screen reached after account activation, where one button either logs the user in
 * automatically or sends them to the login screen. When an activation access code is stored,
 * accessGrantAutoLogin clears the shared cookie store and posts the stored email and code through
 * the app's shared Networking object. AutoLoginResponseListener then judges the login only by
 * whether the cookie store holds any cookie. If it does, it marks the user as logged in and
 * activated in shared preferences and opens the main tab screen; otherwise it opens the login
 * screen. Every navigation path finishes this activity.
 */
package com.vallanex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class AccountActivationActivity extends NetworkAppCompatActivity {
    private Button buttonGoToVallanex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_activation);

        buttonGoToVallanex = (Button) findViewById(R.id.btn_go_to_vallanex);
        buttonGoToVallanex.setOnClickListener(view -> {
            // A non-empty stored access code selects auto-login with the stored email; an empty
            // one selects plain login. On the auto-login path this activity is not finished here,
            // because the response listener finishes it.
            if (!SharedPrefManager.getInstance(getApplicationContext()).getValue("user_activation_access_code").isEmpty()) {
                accessGrantAutoLogin(SharedPrefManager.getInstance(getApplicationContext()).getValue("user_activation_email"), SharedPrefManager.getInstance(getApplicationContext()).getValue("user_activation_access_code"));
            }
            else
            {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }

            // The event is sent on both paths, after navigation has started.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Account Activation Go to Vallanex Clicked")
                    .setLabel("Account Activation Screen")
                    .build());
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.welcome);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen, running any exit transition, instead of navigating
            // to a declared parent.
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Registration Status Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Static Methods
    public static void clearActivationState(Context context) {
        // This method is static so other screens can reset activation without an instance. Only
        // the state key is removed; the stored activation email and access code stay.
        SharedPrefManager.getInstance(context).removePreference("user_activation_state");
    }

    /**
     * The login form carries the email, the access code as the password, and rememberMe set to on.
     * The result arrives asynchronously in AutoLoginResponseListener. Any exception is printed and
     * swallowed, so the user stays on this screen.
     */
    public void accessGrantAutoLogin(String email, String accessCode) {
        try {
            RequestParams params = new RequestParams();
            params.put("email", email);
            params.put("password", accessCode);
            params.put("rememberMe", "on");

            // The gcmId field is added only when a registration id has been stored, so an empty
            // value is never posted.
            if (!SharedPrefManager.getInstance(this).getValue("gcm_reg_id").isEmpty()) {
                params.put("gcmId", SharedPrefManager.getInstance(this).getValue("gcm_reg_id"));
            }

            // The cookie store is cleared before the request because the listener treats any
            // cookie present afterwards as a successful login. A cookie left from an earlier
            // session would otherwise count as success.
            VallaNex.getCookieStore().clear();
            final Networking networkObj = VallaNex.getNetworkObj();
            // With no network object nothing is posted and nothing navigates, so the user remains
            // here and can tap again.
            if (networkObj != null)
                networkObj.postDataRequestParams("https://www.medportal.example/api/v2/login", params, new AutoLoginResponseListener());
            // Hide the keyboard
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is an inner, non-static class so it can start activities and finish the enclosing one.
     */
    class AutoLoginResponseListener extends OnGetResponse {
        /**
         * onSuccess API call
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Success is decided by the cookie count, not by the status or the body. For example,
            // a 200 response that sets no cookie leads to the login screen.
            if (VallaNex.getCookieStore().getCookies().size() > 0) {
                // Both preferences are stored before the main tab screen opens, so that screen
                // already sees the user as logged in and activated.
                SharedPrefManager.getInstance(getApplicationContext()).StorePreference("urltk", "logged_in");
                SharedPrefManager.getInstance(getApplicationContext()).StorePreference("user_activation_state", "activated");
                Intent intent = new Intent(AccountActivationActivity.this, MainTabActivity.class);
                AccountActivationActivity.this.startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(AccountActivationActivity.this, LoginActivity.class);
                AccountActivationActivity.this.startActivity(intent);
                finish();
            }
        }

        /**
         * onFailure API call
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Any failed request falls back to manual login. The activity finishes so that Back
            // does not return to it.
            Intent intent = new Intent(AccountActivationActivity.this, LoginActivity.class);
            AccountActivationActivity.this.startActivity(intent);
            finish();
        }
    }
}
