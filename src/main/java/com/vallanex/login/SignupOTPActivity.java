/*
 * Runs a two-step phone signup screen. The user enters a phone number and taps Next to have the
 * server send a one-time code, then types four digits into four single-character boxes, and the
 * full code is sent back with the number for verification. The number read at the last Next or
 * Resend tap is kept in str_phone_number and reused by the verify request, so verification only
 * makes sense after a code request. Responses arrive in the two inner callback classes, which
 * either reveal the code boxes or end the activity with a result for its caller.
 */
package com.vallanex.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class SignupOTPActivity extends AppCompatActivity {
    /**
     * Container of the four code boxes; it stays hidden until a code request succeeds and is
     * hidden again when the number is cleared.
     */
    LinearLayoutCompat layoutOtp;
    EditText inputPhoneNumber;
    EditText editText_one, editText_two, editText_three, editText_four;
    Button btn_next;
    TextView resendOTPRegister, textViewLoginLink;

    /**
     * Shown before each code request and dismissed by the callbacks; back presses and outside taps
     * cannot cancel it, so the screen stays blocked until a response arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Number taken from the input at the latest Next or Resend tap; the verify request appends it
     * to its path and the success result returns it, so editing the field afterward without
     * tapping again does not change what is verified.
     */
    String str_phone_number ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.register);

        progressDialog = new ProgressDialog(this, 5);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        inputPhoneNumber = (EditText) findViewById(R.id.inputPhoneNumber);
        btn_next = (Button) findViewById(R.id.btn_next);
        layoutOtp = findViewById(R.id.layoutOtp);
        resendOTPRegister = findViewById(R.id.resendOTPRegister);
        textViewLoginLink = findViewById(R.id.link_login);

        // Colours only the text after the first "?" through to the end; for a text "Have an
        // account? Log in" the "?" sits at index 15, so characters 16 onward turn blue, while a
        // text with no "?" gives indexOf -1 and so the whole string is coloured.
        String OtpLoginTxt = getString(R.string.login_link1);
        Spannable wordToSpan = new SpannableString(OtpLoginTxt);
        wordToSpan.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.primary_blue)),
                OtpLoginTxt.indexOf("?") + 1, OtpLoginTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewLoginLink.setText(wordToSpan);
        // Logs a navigation event, then leaves with a cancelled result, the same exit as back and
        // Up.
        textViewLoginLink.setOnClickListener(v -> {
            Tracker t = VallaNex.tracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Registration OTP " + "Login Clicked").setLabel("Registration OTP Screen")
                    .build());
            otpScreenBackPress();
        });
        // Requests a new code with the same checks as Next; offline it opens the no-internet
        // screen and sends nothing, and a number failing the phone check only sets an error on the
        // field.
        resendOTPRegister.setOnClickListener(v -> {
            if (!Utility.isInternetAvailable(v.getContext())) {
                Utility.launchNoInternetActivity(v.getContext());
                return;
            }
            Utility.hideSoftKeyboard(this);
            str_phone_number = inputPhoneNumber.getText().toString();
            if (!Utility.isValidPhone(str_phone_number)) {
                inputPhoneNumber.setError(getString(R.string.enter_valid_phone));
            } else {
                progressDialog.show();
                Tracker t = VallaNex.tracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Registration ResendOTP Clicked").setLabel("Registration OTP Screen")
                        .build());
                signUp(str_phone_number);

            }
        });
        editText_one = (EditText) findViewById(R.id.edtOtp1);
        editText_two = (EditText) findViewById(R.id.edtOtp2);
        editText_three = (EditText) findViewById(R.id.edtOtp3);
        editText_four = (EditText) findViewById(R.id.edtOtp4);

        // Both helpers attach listeners to the four code boxes, so they must run after the
        // findViewById calls above, or the fields would still be null.
        otpEditTextBackButtonListner();

        otpGenericTextWatcher();
        btn_next.setText(getResources().getString(R.string.next));
        // Next reads the number again at tap time, so a corrected number is picked up; on a
        // successful request the SignUpOtp callback hides this button and shows the code boxes.
        btn_next.setOnClickListener(view -> {
            if(!Utility.isInternetAvailable(view.getContext())){
                Utility.launchNoInternetActivity(view.getContext());
                return;
            }
            Utility.hideSoftKeyboard(this);
            str_phone_number = inputPhoneNumber.getText().toString();
            if (!Utility.isValidPhone(str_phone_number)) {
                inputPhoneNumber.setError(getString(R.string.enter_valid_phone));
            } else {
                progressDialog.show();
                Tracker t = VallaNex.tracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Registration OTP Request " + "Next Clicked").setLabel("Registration OTP Screen")
                        .build());
                signUp(str_phone_number);
            }
        });
        // Tapping the right-hand drawable clears the number and hides the OTP fields
        inputPhoneNumber.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // getCompoundDrawables()[2] is the right-hand drawable; a release counts as a tap
                // on it when its raw X lies within that drawable's width of the field's right
                // edge, e.g. a right edge of 1000 and a 60-pixel icon accept raw X values of 940
                // or more.
                if (event.getRawX() >= (inputPhoneNumber.getRight() - inputPhoneNumber.getCompoundDrawables()[2].getBounds().width())) {
                    inputPhoneNumber.setText("");
                    inputPhoneNumber.requestFocus();
                    // Restoring the initial layout means a new number must go through Next again
                    // before any code can be typed; returning true consumes the touch.
                    layoutOtp.setVisibility(View.GONE);
                    resendOTPRegister.setVisibility(View.GONE);
                    btn_next.setVisibility(View.VISIBLE);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Callback for the code request; a 200 with a body reveals the code boxes and Resend and hides
     * Next, while any other status or a missing body only toasts the body text, which is null when
     * there was no body.
     */
    class SignUpOtp extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.dismiss();
            String response = responseBody == null ? null : new String(responseBody);
            if (responseBody == null || statusCode != 200) {
                makeToast(response);
                progressDialog.dismiss();
            } else {
                layoutOtp.setVisibility(View.VISIBLE);
                resendOTPRegister.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.GONE);
                Log.e("SignupOTPActivity", response);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            try {
                progressDialog.dismiss();
                makeToast(new String(errorResponse));
                progressDialog.dismiss();
            } catch (Exception e) {
                String err = getString(R.string.crash_message);
                makeToast(err + " | " + e.getMessage());
            }
        }
    }

    /**
     * Shows a short toast centred on screen, built from the application context; used for server
     * messages from both callbacks.
     */
    private void makeToast(String message){
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                otpScreenBackPress();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        otpScreenBackPress();
    }

    /**
     * Shared exit for back, Up and the login link; the empty intent with RESULT_CANCELED tells the
     * caller that no number was verified.
     */
    private void otpScreenBackPress() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    // ================================================================================================
    //                    OTP INPUT HANDLER
    //===================================================================================================
    private void otpEditTextBackButtonListner() {
        // Backspace on the first box only clears its single character, since there is no box to
        // its left; returning false from each listener lets the key event continue to the box's
        // default handling.
        editText_one.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_one.getText().toString().length() == 1)
                    {
                        editText_one.getText().clear();
                    }

                }
                return false;
            }
        });
        // Backspace on a filled second box clears it and moves focus back to the first; on an
        // empty second box it moves focus back and clears the first box's character, so repeated
        // presses walk leftward.
        editText_two.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_two.getText().toString().length() == 1)
                    {
                        editText_two.getText().clear();
                        editText_one.requestFocus();
                    } else {
                        editText_one.requestFocus();
                        if (editText_one.getText().toString().length() == 1) {
                            editText_one.getText().clear();
                        }
                    }
                }
                return false;
            }
        });
        // Same rule one box further right: the third box clears itself or, when already empty,
        // hands focus to the second and clears it.
        editText_three.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_three.getText().toString().length() == 1)
                    {
                        editText_three.getText().clear();
                        editText_two.requestFocus();
                    } else {
                        editText_two.requestFocus();
                        if (editText_two.getText().toString().length() == 1) {
                            editText_two.getText().clear();
                        }
                    }
                }
                return false;
            }
        });
        // Same rule for the last box, falling back to the third.
        editText_four.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_four.getText().toString().length() == 1)
                    {
                        editText_four.getText().clear();
                        editText_three.requestFocus();
                    } else {
                        editText_three.requestFocus();
                        if (editText_three.getText().toString().length() == 1) {
                            editText_three.getText().clear();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The first three boxes get GenericTextWatcher instances built from the listed boxes; only the
     * fourth box's own watcher below starts verification.
     */
    private void otpGenericTextWatcher() {
        editText_one.addTextChangedListener(new GenericTextWatcher(editText_one, editText_two, editText_three, editText_four));
        editText_two.addTextChangedListener(new GenericTextWatcher(editText_two, editText_two, editText_three, editText_four));
        editText_three.addTextChangedListener(new GenericTextWatcher(editText_three, editText_two, editText_three, editText_four));
        // Runs after every change to the fourth box and judges the code by the combined length of
        // all four boxes, not by the fourth box alone.
        editText_four.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                String enteredOtp = editText_one.getText().toString()
                        + editText_two.getText().toString()
                        + editText_three.getText().toString()
                        + editText_four.getText().toString();

                if (Utility.isInternetAvailable(SignupOTPActivity.this)) {
                    // Four characters means each box holds one, e.g. boxes 1, 2, 3, 4 give "1234",
                    // which is sent for verification; one to three characters, such as a filled
                    // fourth box while the second is empty, wipes all boxes as an invalid code.
                    if (enteredOtp.length() == 4) {
                        Utility.hideSoftKeyboard(SignupOTPActivity.this);
                        signUpOTPVerify(enteredOtp);
                    } else if (enteredOtp.length() == 0) {
                        editText_one.requestFocus();

                        Toast toast = Toast.makeText(getApplicationContext(), "OTP Should Not be Blank", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        editText_one.requestFocus();
                        editText_one.setText("");
                        editText_two.setText("");
                        editText_three.setText("");
                        editText_four.setText("");
                        Toast toast = Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else if (enteredOtp.length() > 0) {
                    editText_one.requestFocus();
                    editText_one.setText("");
                    editText_two.setText("");
                    editText_three.setText("");
                    editText_four.setText("");
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

    // ================================================================================================
    //  Request OTP for the phone number and verify it on the server
    //===================================================================================================

    protected void signUp(String phone) {
        // Registers this activity with the application class before the request is sent.
        VallaNex.setCurrentActivity(this);
        try {
            JSONObject sendParams = new JSONObject();
            // The number is sent under the "name" key of the JSON body, which is posted as
            // application/json with SignUpOtp handling the reply.
            sendParams.put("name", phone);

            Networking networking = VallaNex.getNetworkObj();
            // With no network object nothing is sent and no callback will follow.
            if (networking != null) {
                String url = "https://www.signup-service.example/api/v2/signupotp";
                StringEntity jsonBody = new StringEntity(sendParams.toString());
                networking.postDataJson(this,  url, jsonBody, "application/json", new SignUpOtp());
            }
        } catch (Exception e) {
            // JSONObject.put or the StringEntity constructor can throw; since no callback will
            // arrive in that case, hiding the dialog here frees the screen.
            progressDialog.hide();
        }
    }

    /**
     * Sends the typed code as {"otp": code} in a JSON PUT body, with the number from the latest
     * code request as the last path segment, so code "1234" for a saved number N goes to the
     * verify path ending in /N.
     */
    protected void signUpOTPVerify(String otp) {
        try {
            JSONObject sendParams = new JSONObject();
            sendParams.put("otp", otp);

            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                String url = "https://www.signup-service.example/api/v2/verifyotp/" + str_phone_number;
                StringEntity jsonBody = new StringEntity(sendParams.toString());
                networking.putDataJson(this, url, jsonBody, "application/json", new SignUpOtpVerify());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callback for verification; a 200 with a body ends the activity with RESULT_OK and the
     * verified number under "contact", while any other status or a missing body only shows a toast
     * and leaves the screen open.
     */
    class SignUpOtpVerify extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = responseBody == null ? null : new String(responseBody);
            if (responseBody == null || statusCode != 200) {
                makeToast(response);
            } else {
                Log.e("SignupOTP Verify", response);
                Intent intent = new Intent();
                intent.putExtra("contact", str_phone_number);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            try {
                progressDialog.dismiss();
                makeToast(new String(errorResponse));
                progressDialog.dismiss();
            } catch (Exception e) {
                String err = getString(R.string.crash_message);
                makeToast(err + " | " + e.getMessage());
            }
        }
    }

}
