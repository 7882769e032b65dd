/*
 * Sets the first password for an account awaiting activation, reusing the reset-password layout
 * with its description, button label and title replaced. The email stored as
 * "user_activation_email", the typed password and the stored "gcm_reg_id" are posted to a
 * registration endpoint. Control flows from the Done button through setPassword, validate and
 * doSet to the response listener, with the button disabled and a blocking dialog shown while the
 * request is out. Success is judged by a cookie from that response and, after three seconds, marks
 * the account activated and logged in and opens the main tab screen. The same three show/hide
 * password controls as the reset screen are wired here.
 */
package com.vallanex.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class SetPasswordActivity extends NetworkAppCompatActivity {

    private static final String TAG = "ForgotPasswordActivity";
    private EditText editTextPassword;
    private TextView textViewDesc;
    private Button buttonReset;
    private ProgressDialog progressDialog;
    private ToggleButton toggleEye;
    /**
     * Read from the intent without a fallback, so it is null when the extra is absent.
     */
    private String token = "";
    /**
     * Flipped only by a tap on the field's right-hand drawable; the toggle button and the
     * press-and-hold eye change the input type without updating it.
     */
    private boolean showPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the reset layout; the description text, button label and toolbar title are
        // replaced below to fit this flow.
        setContentView(R.layout.activity_reset_password);

        token = getIntent().getStringExtra("token");

        textViewDesc = (TextView)findViewById(R.id.txt_reset_pass_msg);
        textViewDesc.setText(getString(R.string.set_password));

        editTextPassword = (EditText) findViewById(R.id.input_password);
        // Password input types can switch the field to a monospace face, which is why DEFAULT is
        // reapplied after every input-type change below.
        editTextPassword.setTypeface(Typeface.DEFAULT);

        editTextPassword.setOnTouchListener((v,  motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Treats a release within the drawable's width of the field's right edge as a tap
                // on the eye icon; with getRight() at 800 and a 48-pixel icon, a raw x of 752 or
                // more flips the visibility.
                if (motionEvent.getRawX() >= editTextPassword.getRight() - editTextPassword.getCompoundDrawables()[2].getBounds().width()) {
                    showPassword = !showPassword;
                    if (showPassword) {
                        editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Restores the cursor to the end of the text after the input type changes.
                        editTextPassword.setSelection(editTextPassword.length());
                        editTextPassword.setTypeface(Typeface.DEFAULT);
                        editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);

                    } else {
                        editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        editTextPassword.setSelection(editTextPassword.length());
                        editTextPassword.setTypeface(Typeface.DEFAULT);
                        editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
                    }
                }
            }
            // Returning false lets the normal touch handling run, so the tap still focuses the
            // field.
            return false;
        });

        buttonReset = (Button) findViewById(R.id.btn_reset);
        buttonReset.setText(getString(R.string.done));
        buttonReset.setOnClickListener(view -> {
            // Without a connection the no-internet screen opens instead of setPassword; the
            // analytics event below is sent in both cases.
            if (!Utility.isInternetAvailable(view.getContext())) {
                Utility.launchNoInternetActivity(view.getContext());
            } else {
                setPassword();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-App-Navigation")
                    .setAction("Set Password Clicked")
                    .setLabel(VallaNex.getLocalUser() != null ? "Confirm User Screen- " + VallaNex.getLocalUser().getAuthorName() : "Confirm User Screen")
                    .build());
        });

        // Press-and-hold reveal: visible while a finger is down, hidden on release, and both
        // events are consumed by returning true.
        final View.OnTouchListener eyeListener = (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    editTextPassword.setSelection(editTextPassword.length());
                    editTextPassword.setTypeface(Typeface.DEFAULT);
                    return true;
                case MotionEvent.ACTION_UP:
                    editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    editTextPassword.setSelection(editTextPassword.length());
                    editTextPassword.setTypeface(Typeface.DEFAULT);
                    return true;
                default:
                    return false;
            }
        };
        toggleEye = (ToggleButton) findViewById(R.id.toggle_eye);
        // Shows or hides the text according to the toggle's checked state.
        toggleEye.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editTextPassword.setSelection(editTextPassword.length());
                editTextPassword.setTypeface(Typeface.DEFAULT);
            } else {
                editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                editTextPassword.setSelection(editTextPassword.length());
                editTextPassword.setTypeface(Typeface.DEFAULT);
            }
        });
        LinearLayout layoutEye = (LinearLayout) findViewById(R.id.layout_eye);
        // One listener serves both the eye layout and its image button so they behave the same.
        layoutEye.setOnTouchListener(eyeListener);
        ImageButton imageButtonEye = (ImageButton) findViewById(R.id.imageButton_eye);
        imageButtonEye.setOnTouchListener(eyeListener);

        progressDialog = new ProgressDialog(this, 2);
        // Neither an outside touch nor Back can dismiss the dialog; only the response listener
        // hides it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.setting_password_msg));

        Toolbar quickReturnToolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(quickReturnToolbar);
        // Safe to dereference because the toolbar was installed as the action bar on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.set_password);
    }

    /**
     * Invalid input shows the field error and the failure toast and sends nothing; valid input
     * disables the button so only one request is in flight until onSetFailed re-enables it or the
     * activity finishes.
     */
    public void setPassword() {
        if (!validate()) {
            onSetFailed();
            return;
        }
        buttonReset.setEnabled(false);
        progressDialog.show();
        doSet();
    }

    protected void doSet() {
        try {
            RequestParams requestParams = new RequestParams();
            // The email comes from preferences rather than from this screen, so it must have been
            // stored before the activity starts.
            requestParams.put("email",SharedPrefManager.getInstance(getApplicationContext()).getValue("user_activation_email"));
            requestParams.put("password", editTextPassword.getText().toString());
            // The single field's text is sent as both password and repeatPassword.
            requestParams.put("repeatPassword", editTextPassword.getText().toString());
            // The stored registration id is sent with the account data under "gcm_id".
            requestParams.put("gcm_id",SharedPrefManager.getInstance(getApplicationContext()).getValue("gcm_reg_id"));

            // Cleared first so that any cookie seen in onSuccess was set by this response.
            VallaNex.getCookieStore().clear();
            Networking networkObj = VallaNex.getNetworkObj();
            // The request goes out only when the shared network object exists.
            if (networkObj != null) {
            networkObj.postDataRequestParams("https://www.medforum.example/androidapp/register-organic-user", requestParams, new SetPasswordResponseListener());
            }

            // Hides the keyboard once the request is queued, if some view has focus.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager input_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input_manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the registration response; both outcomes hide the progress dialog first.
     */
    class SetPasswordResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
            progressDialog.hide();
            // A stored cookie is taken as proof that the account was created; no cookies means
            // failure. The store is cleared before the request, so only this response's cookie counts.
            if (VallaNex.getCookieStore().getCookies().size() > 0) {
                Toast.makeText(getBaseContext(), getString(R.string.set_password_sucess), Toast.LENGTH_LONG).show();
                Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onSetSuccess(new String(responseBody));
                    }
                };
                // Waits three seconds so the success toast can be read before the main screen
                // opens; the button stays disabled until then.
                handler.postDelayed(runnable, 3000);
            } else {
                onSetFailed();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.hide();
            onSetFailed();
        }
    }

    public void onSetSuccess(String message) {
        // Marks the account as activated and the user as logged in, then opens the main tab screen
        // and finishes so Back does not lead here.
        SharedPrefManager.getInstance(getApplicationContext()).StorePreference("user_activation_state","activated");
        SharedPrefManager.getInstance(this).StorePreference("urltk","logged_in");
        startActivity(new Intent(this,MainTabActivity.class));
        finish();
    }

    /**
     * Used for validation failure, an empty cookie store and network failure alike; the re-enabled
     * button allows a retry.
     */
    public void onSetFailed() {
        Toast.makeText(getBaseContext(), getString(R.string.set_password_error), Toast.LENGTH_LONG).show();
        buttonReset.setEnabled(true);
    }

    public boolean validate() {
        boolean valid = true;
        String password = editTextPassword.getText().toString();
        // Any password of six or more characters passes, for example "abcdef"; "abc12" has five
        // and fails. No other rule is checked here.
        if (password.isEmpty() || password.length() < 6) {
            editTextPassword.setError(getString(R.string.invalid_password_msg));
            valid = false;
        }
        return valid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen, running any shared-element exit transition.
        if (id == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
