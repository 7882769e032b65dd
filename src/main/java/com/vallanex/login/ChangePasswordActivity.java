/*
 * Lets a signed-in user change their password. Each password field has a tappable icon that
 * toggles its text between hidden and visible. The Done button checks connectivity, validates both
 * fields, disables itself, shows a modal progress dialog and posts the old and new password
 * through the shared Networking object. ChangePasswordResponseListener hides the dialog and treats
 * the change as successful only when the cookie store holds any cookie. Success shows a toast and
 * finishes with RESULT_OK after two seconds. Failure shows an error toast and re-enables the
 * button for another try.
 */
package com.vallanex.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ChangePasswordActivity extends NetworkAppCompatActivity {
    // Index of the right compound drawable (the show/hide password icon)
    private static final int DRAWABLE_RIGHT = 2;

    private TextView textViewDesc;
    private EditText editTextOldPassword, editTextNewPassword;
    private Button buttonReset;
    /**
     * One flag serves both fields: a tap on either field's icon flips it, and that field is then
     * switched to match.
     */
    private boolean showPassword = false;
    /**
     * The dialog is created once in onCreate, shown by changePassword and hidden on each response
     * path or when no request can be sent.
     */
    private ProgressDialog progressDialog;

    /**
     * OnCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        textViewDesc = (TextView) findViewById(R.id.txt_reset_pass_msg);
        textViewDesc.setText(getString(R.string.set_password));

        editTextOldPassword = (EditText) findViewById(R.id.input_oldPassword);
        editTextOldPassword.setTypeface(Typeface.DEFAULT);
        editTextOldPassword.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap counts as hitting the icon when its raw x is at or beyond the field's
                // right edge minus the icon width. For example, with a right edge of 1000 and a
                // 48-pixel icon, x must be at least 952.
                if (event.getRawX() >= (editTextOldPassword.getRight() - editTextOldPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    showPassword = !showPassword;
                    if (showPassword) {
                        // Both branches set TYPE_CLASS_TEXT together with the password variation.
                        editTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // This keeps the cursor at the end of the text after the input type
                        // changes.
                        editTextOldPassword.setSelection(editTextOldPassword.length());
                        // The default typeface is applied again after each input type change,
                        // matching the one set when the field was created.
                        editTextOldPassword.setTypeface(Typeface.DEFAULT);
                        editTextOldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
                    } else {
                        editTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        editTextOldPassword.setSelection(editTextOldPassword.length());
                        editTextOldPassword.setTypeface(Typeface.DEFAULT);
                        editTextOldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
                    }
                }
            }
            // Returning false lets the EditText still handle the touch normally, including focus
            // and cursor placement.
            return false;
        });

        editTextNewPassword = (EditText) findViewById(R.id.input_newPassword);
        editTextNewPassword.setTypeface(Typeface.DEFAULT);
        editTextNewPassword.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // This uses the same icon hit test as the old password field.
                if (event.getRawX() >= (editTextNewPassword.getRight() - editTextNewPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    showPassword = !showPassword;
                    if (showPassword) {
                        editTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        editTextNewPassword.setSelection(editTextNewPassword.length());
                        editTextNewPassword.setTypeface(Typeface.DEFAULT);
                        editTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
                    } else {
                        editTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        editTextNewPassword.setSelection(editTextNewPassword.length());
                        editTextNewPassword.setTypeface(Typeface.DEFAULT);
                        editTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
                    }
                }
            }
            return false;
        });

        buttonReset = (Button) findViewById(R.id.btn_reset);
        buttonReset.setText(getString(R.string.done));
        buttonReset.setOnClickListener(view -> {
            // Without internet, no validation or request happens and the no-internet screen opens
            // instead. The analytics event is sent in both cases.
            if (!Utility.isInternetAvailable(view.getContext())) {
                Utility.launchNoInternetActivity(view.getContext());
            }
            else {
                changePassword();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Change Password Done Button Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // The dialog cannot be cancelled by Back or by touching outside, so it stays up until a
        // response listener hides it.
        progressDialog = new ProgressDialog(ChangePasswordActivity.this, AlertDialog.THEME_HOLO_DARK);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.setting_password_msg));

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.change_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Change Password Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method to handle the password change after user click
     */
    public void changePassword() {
        // A validation failure shows the error toast and returns before the button is disabled or
        // the dialog is shown.
        if (!validate()) {
            onSetFailed();
            return;
        }

        // Disabling the button blocks a second submission. Only onSetFailed re-enables it; after
        // success it stays disabled until the activity finishes.
        buttonReset.setEnabled(false);

        progressDialog.show();

        doSet();
    }

    protected void doSet() {
        try {
            RequestParams params = new RequestParams();
            // Both passwords are sent as the raw field text, without trimming.
            params.put("oldPassword", editTextOldPassword.getText().toString());
            params.put("newPassword", editTextNewPassword.getText().toString());

            final Networking networkObj = VallaNex.getNetworkObj();
            // With no network object no request is sent, so the progress dialog is hidden and the
            // failure is reported.
            if (networkObj != null)
                networkObj.postDataRequestParams("https://www.medportal.example/api/v2/changepassword", params, new ChangePasswordResponseListener());
            else {
                progressDialog.hide();
                onSetFailed();
            }
            // Hide the keyboard
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // Exceptions are printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Method to handle Reset Success
     */
    public void onSetSuccess() {
        Toast.makeText(getBaseContext(), getString(R.string.set_password_sucess), Toast.LENGTH_LONG).show();

        // The Handler is created on the main thread, so the delayed block runs there. The 2000 ms
        // delay keeps the screen open while the toast is visible, then returns RESULT_OK to any
        // caller that started this screen for a result.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, 2000);
    }

    /**
     * Method to handle Reset failure
     */
    public void onSetFailed() {
        Toast.makeText(getBaseContext(), getString(R.string.set_password_error), Toast.LENGTH_LONG).show();
        // Re-enabling the button allows another attempt after a validation, network or server
        // failure.
        buttonReset.setEnabled(true);
    }

    /**
     * Validate the Password
     */
    public boolean validate() {
        // Both fields are checked even when the first one fails, so both error messages can appear
        // at once.
        boolean valid = true;

        if(editTextOldPassword.getText().toString().isEmpty()){
            editTextOldPassword.setError(getString(R.string.old_password_msg));
            valid = false;
        } else {
            editTextOldPassword.setError(null);
        }
        String newPassword = editTextNewPassword.getText().toString();
        // The rules for the new password live in Utility.validPassword; the old password only has
        // to be non-empty.
        if (!Utility.validPassword(newPassword)) {
            editTextNewPassword.setError(getString(R.string.invalid_password_msg));
            valid = false;
        } else {
            editTextNewPassword.setError(null);
        }

        return valid;
    }

    /**
     * ChangePassword API Response listener
     */
    class ChangePasswordResponseListener extends OnGetResponse {
        /**
         * onSuccess API call
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.hide();
            // As with auto-login, success is judged only by whether any cookie is present, not by
            // the status code or the body.
            if (VallaNex.getCookieStore().getCookies().size() > 0) {
                onSetSuccess();
            } else {
                onSetFailed();
            }
        }

        /**
         * onFailure API call
         */
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.hide();
            onSetFailed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated shows an empty options menu, while the up arrow is
        // still handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home) {
            supportFinishAfterTransition();
            // The event is still sent because supportFinishAfterTransition only schedules the
            // close and does not stop this method.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Change Password back Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
