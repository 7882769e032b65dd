/*
 * Lets a user choose a new password using a token from the launching intent, then posts the token
 * and password to the reset endpoint. A tap on the button checks connectivity and validates the
 * field, then disables the button and shows a blocking dialog before the request goes out. The
 * response listener re-enables the button on failure; on success it waits three seconds, marks the
 * user as logged in and opens the main tab screen. Success is read from the shared cookie store,
 * which doReset clears just before posting. Three separate touch controls switch the field between
 * hidden and visible text.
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

public class ResetPasswordActivity extends NetworkAppCompatActivity {

    private static final String TAG = "ForgotPasswordActivity";
    private EditText editTextPassword;
    private Button buttonReset;
    private ProgressDialog progressDialog;
    private ToggleButton toggleEye;
    /**
     * Stays empty when the intent has no "token" extra, so the request then carries an empty token
     * rather than null.
     */
    private String resetToken = "";
    /**
     * Flipped only by a tap on the field's right-hand drawable, so it can disagree with the toggle
     * button and the press-and-hold eye, which set the input type directly.
     */
    private boolean showPassword = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        if (getIntent().getStringExtra("token") != null) {
            resetToken = getIntent().getStringExtra("token");
        }

        editTextPassword = findViewById(R.id.input_password);
        // Password input types can give the field a monospace face, so every input-type change
        // below is followed by resetting the face to DEFAULT to keep hidden and shown text looking
        // alike.
        editTextPassword.setTypeface(Typeface.DEFAULT);

        editTextPassword.setOnTouchListener((v,  motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // A release counts as a tap on the right-hand drawable when its raw x lies within
                // the drawable's width of the field's right edge; for example, with getRight() at
                // 1000 and a 60-pixel icon, any x of 940 or more flips the visibility.
                if (motionEvent.getRawX() >= editTextPassword.getRight() - editTextPassword.getCompoundDrawables()[2].getBounds().width()) {
                    showPassword = !showPassword;
                    if (showPassword) {
                        editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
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
            // Returning false lets the field keep its normal touch handling, so the tap still
            // focuses it and places the cursor.
            return false;
        });

        buttonReset = findViewById(R.id.btn_reset);
        buttonReset.setOnClickListener(view -> {
            // With no connection the no-internet screen opens and neither validation nor the
            // request runs; the analytics event below is sent either way.
            if (!Utility.isInternetAvailable(view.getContext())) {
                Utility.launchNoInternetActivity(view.getContext());
            } else {
                reset();
            }
            // The label carries the local user's author name when a local user exists.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-App-Navigation")
                    .setAction("Reset Password Clicked")
                    .setLabel(VallaNex.getLocalUser() != null ? "Confirm User Screen- " + VallaNex.getLocalUser().getAuthorName() : "Confirm User Screen")
                    .build());
        });

        // Press-and-hold reveal: the text is visible while a finger is down and hidden again on
        // release; returning true consumes those two events.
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
        toggleEye = findViewById(R.id.toggle_eye);
        // Shows or hides the text according to the toggle's checked state, without touching
        // showPassword.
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
        LinearLayout layoutEye = findViewById(R.id.layout_eye);
        // The same listener is attached to the eye layout and its image button, so either responds
        // identically.
        layoutEye.setOnTouchListener(eyeListener);
        ImageButton imageButtonEye = findViewById(R.id.imageButton_eye);
        imageButtonEye.setOnTouchListener(eyeListener);

        progressDialog = new ProgressDialog(this, 2);
        // With both cancel paths off the user cannot dismiss the dialog; it stays until a response
        // handler hides it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.forgot_password_progress_msg));

        Toolbar quickReturnToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(quickReturnToolbar);
        // The toolbar was just installed as the action bar, which is why getSupportActionBar is
        // used without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reset_password);
    }

    /**
     * A failed validation shows the field error and the failure toast without touching the
     * network; otherwise the button is disabled to block repeat submits until onResetFailed
     * re-enables it or the activity finishes.
     */
    public void reset() {
        if (!validate()) {
            onResetFailed();
            return;
        }
        buttonReset.setEnabled(false);
        progressDialog.show();
        doReset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is logged on every return to the foreground, not only on first creation.
        VallaNex.tracker().setScreenName("Reset Password Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void doReset() {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("token", resetToken);
            requestParams.put("password", editTextPassword.getText().toString());
            // The screen has a single field, so its text is sent as both password and
            // repeatPassword.
            requestParams.put("repeatPassword", editTextPassword.getText().toString());

            // Clearing first means any cookie present when onSuccess runs came from this response.
            VallaNex.getCookieStore().clear();
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // The request is sent only when the shared network object exists; the listener
                // then reports the outcome on the activity.
                networkObj.postDataRequestParams("https://www.medforum.example/api/v2/resetpassword", requestParams, new ResetPasswordListener());
            }

            // The keyboard is hidden after the request is queued; getCurrentFocus returns null
            // when nothing has focus, and this step is skipped.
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
     * Receives the outcome of the reset request; each path hides the progress dialog before doing
     * anything else.
     */
    class ResetPasswordListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
            progressDialog.hide();
            // Success is judged by stored cookies rather than the status code; an empty cookie
            // store counts as a failure. The store is cleared before the request, so only this
            // response's cookie counts.
            if (VallaNex.getCookieStore().getCookies().size() > 0) {
                Toast.makeText(getBaseContext(), getString(R.string.reset_success_msg), Toast.LENGTH_LONG).show();
                Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onResetSuccess(new String(responseBody));
                    }
                };
                // The three-second delay keeps the success toast visible before the screen
                // changes; the button stays disabled meanwhile, so no second request can start.
                handler.postDelayed(runnable, 3000);
            } else {
                onResetFailed();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.hide();
            onResetFailed();
        }
    }

    /**
     * Clears the stored reset email and sets "urltk" to "logged_in" before opening the main tab
     * screen; finish removes this screen so Back does not return to it.
     */
    public void onResetSuccess(String message) {
        SharedPrefManager.getInstance(this).StorePreference("reset_password_email", "");
        SharedPrefManager.getInstance(this).StorePreference("urltk", "logged_in");
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    /**
     * Shared by the validation failure and both network failure paths; re-enabling the button
     * allows another attempt.
     */
    public void onResetFailed() {
        Toast.makeText(getBaseContext(), getString(R.string.reset_failed_msg), Toast.LENGTH_LONG).show();
        buttonReset.setEnabled(true);
    }

    /**
     * The password rule itself lives in Utility.validPassword; this method only shows the field
     * error and reports the result to reset.
     */
    public boolean validate() {
        boolean valid = true;

        String password = editTextPassword.getText().toString();
        if (!Utility.validPassword(password)) {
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
        // The toolbar's up arrow finishes the activity through supportFinishAfterTransition, so
        // any shared-element exit transition still plays.
        if (id == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
