/*
 * Lets the user request a password reset by email or phone. The input is prefilled from device
 * account emails, or from the value stored after an earlier successful reset, in which case the
 * sent message is shown at once. The reset button runs forget, which validates, disables the
 * button and shows a dialog before doForget posts the value; ForgetPasswordResponseListener hides
 * the dialog and routes to onResetSuccess or onResetFailed, both of which re-enable the button. A
 * success stores the submitted value under "reset_password_email" for later visits.
 */
package com.vallanex.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ForgotPasswordActivity extends NetworkAppCompatActivity {
    private static final String TAG = "ForgotPasswordActivity";

    private AutoCompleteTextView editTextEmail;
    private AppCompatButton buttonReset;
    private TextView textViewExplanation;
    private ProgressDialog progressDialog;
    private int ClickToEnableCount = 0;

    class ForgetPasswordResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.hide();
            onResetSuccess();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressDialog.hide();
            // A failure without a body still shows a toast, just with nothing after the "Reset
            // Failed ! " prefix.
            String response = (errorResponse != null) ? new String(errorResponse) : "";
            onResetFailed(response);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        editTextEmail = (AutoCompleteTextView) findViewById(R.id.input_email);

        String accountEmails = Utility.getAccountEmails(this);

        // Two accounts joined by ";" give two suggestions with the first prefilled; an empty
        // string yields a single empty entry, so the field starts blank.
        String[] emailArr =accountEmails.split(";");

        if(emailArr != null && emailArr.length > 0)
        {
            // Suggest the account emails found on the device
            ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, emailArr);

            editTextEmail.setAdapter(emailAdapter);
            editTextEmail.setText(emailArr[0]);
        }


        textViewExplanation = (TextView) findViewById(R.id.textView_explanation);



        // Runs after the account prefill, so a stored reset value overrides it.
        if(!SharedPrefManager.getInstance(this).getValue("reset_password_email").isEmpty()){
            editTextEmail.setText(SharedPrefManager.getInstance(this).getValue("reset_password_email"));
            textViewExplanation.setText(getString(R.string.reset_password_email_sent));
            ClickToEnableCount = 1;
        }

        buttonReset = (AppCompatButton) findViewById(R.id.btn_reset);
        buttonReset.setOnClickListener(view -> {

            if (Utility.isInternetAvailable(view.getContext())) {
                forget();
            } else {
                Utility.launchNoInternetActivity(view.getContext());
            }

            //Send Analytics data to google analytics
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Forget Password Reset Clicked")
                    .setLabel("Forget Password Screen")
                    .build());

        });

        // Cannot be dismissed by the user; only the listener or the no-network branch of doForget
        // hides it.
        progressDialog = new ProgressDialog(this, 2);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.forgot_password_progress_msg));

        Toolbar myToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.forget_password_title);

    }

    /**
     * An invalid value is reported through onResetFailed with "Try Again" and no request is sent;
     * otherwise the button stays disabled until a callback or the no-network branch re-enables it.
     */
    public void forget() {
        if (!validate()) {
            onResetFailed("Try Again");
            return;
        }

        buttonReset.setEnabled(false);

        progressDialog.show();

        doForget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Forgot Password Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void doForget() {
        try {

            String urlString = "https://www.medicalcommunity.example/api/v2/forgetpassword";

            RequestParams params = new RequestParams();
            // The field's text is sent under "email" even when it is a phone number, since
            // validate accepts either.
            params.put("email", editTextEmail.getText().toString());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataRequestParams(urlString, params, new ForgetPasswordResponseListener());
            } else {
                progressDialog.hide();
                onResetFailed("Try Again");
            }

            // The keyboard is hidden after the request is queued, whether or not a network object
            // was found.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Storing the value lets onCreate show it with the sent message when the screen is opened
     * again.
     */
    public void onResetSuccess() {
        buttonReset.setEnabled(true);
        Toast.makeText(getBaseContext(), getString(R.string.forgot_password_toast_message), Toast.LENGTH_LONG).show();
        SharedPrefManager.getInstance(getApplicationContext()).StorePreference("reset_password_email", editTextEmail.getText().toString());
        textViewExplanation.setText(getString(R.string.reset_password_email_sent));
    }

    public void onResetFailed(String result) {
        Toast.makeText(getBaseContext(), "Reset Failed ! " + result, Toast.LENGTH_LONG).show();

        buttonReset.setEnabled(true);
    }

    /**
     * Accepts a value of at least four characters that matches the email pattern or passes
     * Utility.isValidPhone; for example "abc" fails on length before any pattern is tried. Every
     * rejection sets the same error message on the field.
     */
    public boolean validate() {
        boolean valid = true;

        String email = editTextEmail.getText().toString();

        if (!email.isEmpty()) {

            if (email.length() < 4) {
                editTextEmail.setError(getString(R.string.enter_valid_email_or_phone));
                valid = false;
            } else {
                if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()  && (! Utility.isValidPhone(email))){

                    editTextEmail.setError(getString(R.string.enter_valid_email_or_phone));
                    valid = false;
                }
            }
        }

        // Empty input skips the block above, so this branch supplies its error.
        if (email.isEmpty()) {


            editTextEmail.setError(getString(R.string.enter_valid_email_or_phone));
            valid = false;
        }


        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
