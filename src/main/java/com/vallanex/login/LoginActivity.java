/*
 * Runs the sign-in screen. onCreate wires the email-or-phone field, three ways to show the
 * password, a four-box OTP entry and the social buttons; the login paths send credentials or
 * tokens to the server through the shared Networking object. Password login, a verified OTP and a
 * social reply of "success" each count as signed in only when the shared cookie store holds
 * cookies, so the password, OTP-request and social requests all clear that store first.
 * onLoginSuccess then starts a chain: post the location once, fetch the minimal profile after 2
 * seconds, check infocenter access, and call redirect to open the main tabs, the walkthrough or
 * the deep-linked screen. The static IS_LOCATION_SENT flag gates the location post and is reset by
 * onCreate, onLoginSuccess, onLoginFailed and logout.
 */
package com.vallanex.login;

import android.os.Build;
import android.Manifest;
import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.conference.ConferenceListActivity;
import com.vallanex.covid19.Covid19_PostActivity;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.nativeui.CommentsActivity;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.newinfocenter.InfocenterQuizDetailActivity;
import com.vallanex.newpost.ControllerActivity;
import com.vallanex.quiz.QuizCenterActivity;
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.user.TUserProfileMinimal;
import dtos.widgets.TCountries;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Sign-in screen: email/phone with password, OTP, Facebook and Google login.
 */

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        LocationListener {    //Request Codes

    private static final String TAG = "LoginActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The
     * forgot-password link also launches with REQUEST_SIGNUP, so its result goes through the same
     * branch as the sign-up step.
     */
    private static final int REQUEST_SIGNUP = 0;
    private static final int REQUEST_FORGOT_PASSWORD = 1;
    private static final int REQUEST_OTP = 2;
    /**
     * Code for the Google sign-in intent; onActivityResult turns the returned Intent into a
     * GoogleSignInResult.
     */
    private static final int RC_SIGN_IN = 7;

    /**
     * onActivityResult hands every result to this manager first, whatever the request code, so the
     * Facebook callback registered in facebookInitialization can fire.
     */
    CallbackManager mCallbackManager;
    /**
     * Built in googleInitialization at the end of onCreate; the Google button reads it only on
     * click, after it has been assigned.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Overwritten by every validate call. signInOTPVerify appends it to the verify path, so it
     * holds the value that was validated when the OTP was last requested.
     */
    String str_email_phone;
    ImageView vallanexLogo;
    /**
     * Single-digit OTP boxes. The fourth box's watcher joins all four and sends the code once the
     * total length is 4.
     */
    EditText editText_one, editText_two, editText_three, editText_four;
    LinearLayoutCompat layoutOtp;
    TextView resendOTPLogin;
    /**
     * Set to "Facebook" or "Google" just before socialSignInApiCall and used only to build
     * analytics action names in ServerSignInResponseListener.
     */
    String socialType = "";
    /**
     * Deep link taken from the "URL" extra; while it stays "" redirect takes the default route to
     * the main tabs or the walkthrough.
     */
    String url = "";
    private AutoCompleteTextView editTextEmail;
    private EditText editTextPassword;
    private Button buttonLogin;
    private TextView buttonGetOTP;
    private ProgressDialog progressDialog;
    private TextView link_covid19;
    /**
     * Flipped by a lift on the password field's right drawable; the hold-to-show eye and the
     * toggle button change the input type without touching it.
     */
    private boolean showPassword = false;

    /**
     * Static, so it is shared by every instance of this screen and survives a new instance; logout
     * resets it along with the matching flags on two other screens.
     */
    private static boolean IS_LOCATION_SENT = false;
    /**
     * Assigned only in sendGeoLocation, so getUserInfo must null-check it when the location step
     * was skipped.
     */
    private LocationManager locationmanager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the deep link only when the extra is present and non-empty; otherwise url stays ""
        // and redirect uses the default route.
        if (getIntent().getStringExtra("URL") != null && !getIntent().getStringExtra("URL").isEmpty())
            url = getIntent().getStringExtra("URL");
        vallanexLogo = (ImageView) findViewById(R.id.vallanexLogo);
        layoutOtp = (LinearLayoutCompat) findViewById(R.id.layoutOtp);
        resendOTPLogin = (TextView) findViewById(R.id.resendOTPLogin);
        try {

            // The first flag that holds picks the logo. A failure while loading the drawable is
            // only printed, so onCreate carries on with the default image from the layout.
            if (VallaNex.get7ycFlag())
                vallanexLogo.setImageDrawable(getResources().getDrawable(R.drawable.login_7yc_logo));
            else if (VallaNex.indian_flag_overlay)
                vallanexLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_vallanex_login_logo_tricolor));
            else
                vallanexLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_for_screen_new));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button btn_fb_connect = (Button) findViewById(R.id.btn_fb_connect);
        Button btn_google_connect = (Button) findViewById(R.id.btn_google_connect);
        // Reset on each new screen so that a fresh login can post location again, even if an
        // earlier instance left the static flag set.
        IS_LOCATION_SENT = false;
        // Initialises the SDK before the CallbackManager is created and before LoginManager is
        // used in the click listener and in facebookInitialization.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();

        //list of local stored emails
        editTextEmail = (AutoCompleteTextView) findViewById(R.id.input_email);
        // Utility returns the stored account emails as one string joined by ';'. split returns at
        // least one element for any non-null string, so the length check below always passes and
        // the first entry is prefilled.
        String emails = Utility.getAccountEmails(LoginActivity.this);
        final String[] email = emails.split(";");
        if (email.length > 0) {
            editTextEmail.setText(email[0]);

            ArrayAdapter<String> emailAdapter = new ArrayAdapter<>
                    (this, android.R.layout.simple_dropdown_item_1line, email);

            editTextEmail.setAdapter(emailAdapter);
        }

        // On a finger lift, a touch whose raw X falls within the width of the right compound
        // drawable from the field's right edge clears the field and keeps focus there. Returning
        // true consumes that lift. If there is no right drawable, index 2 is null, the lookup
        // throws, and the catch clears the field on that lift instead.
        editTextEmail.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (editTextEmail.getRight() -
                            editTextEmail.getCompoundDrawables()[2].getBounds().width())) {
                        editTextEmail.setText("");
                        editTextEmail.requestFocus();
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                editTextEmail.setText("");
                editTextEmail.requestFocus();
                return true;
            }

            return false;
        });

        // Picking a suggestion moves focus to the password. The lambda reads editTextPassword at
        // click time, after it is assigned just below.
        editTextEmail.setOnItemClickListener((a, v, i, id) -> {
            editTextPassword.requestFocus();
        });
        editTextPassword = (EditText) findViewById(R.id.input_password);
        // A password input type makes the field use a monospace typeface, so every input-type
        // change in this file copies the email field's typeface back afterwards.
        editTextPassword.setTypeface(editTextEmail.getTypeface());
        // A lift on the right drawable flips showPassword and swaps the input type between visible
        // text and hidden password. After each swap the cursor goes back to the end and the
        // typeface is restored. Both branches set the same icon. Returning false lets the field
        // still take focus and place the cursor normally.
        editTextPassword.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (editTextPassword.getRight() -
                            editTextPassword.getCompoundDrawables()[2].getBounds().width())) {

                        showPassword = !showPassword;
                        if (showPassword) {
                            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            editTextPassword.setSelection(editTextPassword.length());
                            editTextPassword.setTypeface(editTextEmail.getTypeface());
                            editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);

                        } else {

                            editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                            editTextPassword.setSelection(editTextPassword.length());
                            editTextPassword.setTypeface(editTextEmail.getTypeface());
                            editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_show_hide_password_grey_new_theme, 0);
                        }

                        // Sent only when the lift hit the drawable, not on every touch of the
                        // field.
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("Login Show Password Clicked")
                                .setLabel("Login Screen")
                                .build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        // && binds tighter than ||, so either the Enter key or the Done action qualifies, and both
        // are gated by isEnabled. Because login disables the button while a request is in flight,
        // pressing Enter then does nothing. Returning false leaves default handling in place.
        editTextPassword.setOnEditorActionListener((v, id, event) -> {
            // Enter key or the Done action triggers login
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || id == EditorInfo.IME_ACTION_DONE) && buttonLogin.isEnabled()) {
                buttonLogin.performClick();
            }
            return false;
        });
        buttonLogin = (Button) findViewById(R.id.btn_login);
        // Offline, the no-internet screen opens instead of login; the analytics event is sent in
        // both cases.
        buttonLogin.setOnClickListener(v -> {
            if (!Utility.isInternetAvailable(v.getContext())) {
                Utility.launchNoInternetActivity(v.getContext());
            } else {
                login();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Login Clicked")
                    .setLabel("Login Screen")
                    .build());
        });
        buttonGetOTP = (TextView) findViewById(R.id.getOTP);
        // getOTP validates without the password and stores the entry in str_email_phone before the
        // request.
        buttonGetOTP.setOnClickListener(v -> {
            if (!Utility.isInternetAvailable(v.getContext())) {
                Utility.launchNoInternetActivity(v.getContext());
                return;
            }
            Utility.hideSoftKeyboard(LoginActivity.this);
            getOTP();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("GetOTP Clicked")
                    .setLabel("Login Screen")
                    .build());

        });
        // Does the same as Get OTP, differing only in the analytics action. It becomes visible
        // only after SignInOtp gets a 200.
        resendOTPLogin.setOnClickListener(v -> {
            if (!Utility.isInternetAvailable(v.getContext())) {
                Utility.launchNoInternetActivity(v.getContext());
                return;
            }
            Utility.hideSoftKeyboard(LoginActivity.this);
            getOTP();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("ResendOTP Clicked")
                    .setLabel("Login Screen")
                    .build());
        });
        editText_one =  findViewById(R.id.edtOtp1);
        editText_two =  findViewById(R.id.edtOtp2);
        editText_three =  findViewById(R.id.edtOtp3);
        editText_four =  findViewById(R.id.edtOtp4);
        // Both helpers attach listeners to the four boxes, so they must run after the findViewById
        // calls above.
        otpEditTextBackButtonListner();
        otpGenericTextWatcher();
        // Asks only for public_profile. The result comes back through onActivityResult to
        // mCallbackManager and then to the callback registered in facebookInitialization.
        btn_fb_connect.setOnClickListener(view -> {
            if (!Utility.isInternetAvailable(view.getContext())) {
                Utility.launchNoInternetActivity(view.getContext());
                return;
            }
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Collections.singletonList("public_profile"));
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("FaceBook Logged in Clicked")
                    .setLabel("Login Screen")
                    .build());
        });

        // The sign-in intent comes back under RC_SIGN_IN and is handled in onActivityResult.
        btn_google_connect.setOnClickListener(view -> {
            if (!Utility.isInternetAvailable(view.getContext())) {
                Utility.launchNoInternetActivity(view.getContext());
                return;
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Google Logged in Clicked")
                    .setLabel("Login Screen")
                    .build());
        });
        link_covid19 = (TextView) findViewById(R.id.link_covid19);
        link_covid19.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), Covid19_PostActivity.class);
            startActivity(intent);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Covid-19 loaded")
                    .setLabel("COVID 19")
                    .build());
        });

        TextView link_signup = (TextView) findViewById(R.id.link_signup);
        String strText = getString(R.string.signup_link1);
        Spannable wordtoSpan = new SpannableString(strText);
        // Colours from the character after the first '?' to the end. If the text has no '?',
        // indexOf gives -1, the start becomes 0 and the whole text is coloured.
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)), strText.indexOf("?") + 1
                , strText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        link_signup.setText(wordtoSpan);
        link_signup.setOnClickListener(v -> {
            // Start the Signup activity
            Intent intent = new Intent(getApplicationContext(), SignupOTPActivity.class);
            // Sign-up starts with the OTP step; on RESULT_OK onActivityResult opens
            // SignupStep1Activity with the returned contact.
            startActivityForResult(intent, REQUEST_OTP);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Register Clicked")
                    .setLabel("Login Screen")
                    .build());
        });
        final TextView link_forgot_password = (TextView) findViewById(R.id.link_forgot_password);
        link_forgot_password.setOnClickListener(v -> {
            // Start the Forgot password activity
            Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            // Launched with REQUEST_SIGNUP, so a RESULT_OK from this screen leads to redirect.
            startActivityForResult(intent, REQUEST_SIGNUP);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Forget Password Clicked")
                    .setLabel("Login Screen")
                    .build());
        });
        // Not cancelable by back or an outside tap, so it stays up until a response listener
        // dismisses or hides it.
        progressDialog = new ProgressDialog(LoginActivity.this, 3);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.login_progress_msg));
        // Shows the password while a finger is down and hides it again on lift. Returning true for
        // ACTION_DOWN is what makes the view receive the matching ACTION_UP. Other actions return
        // false and leave the input type as it is.
        View.OnTouchListener ontouch = (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    editTextPassword.setSelection(editTextPassword.length());
                    editTextPassword.setTypeface(editTextEmail.getTypeface());


                    return true;
                case MotionEvent.ACTION_UP:
                    editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                    editTextPassword.setSelection(editTextPassword.length());
                    editTextPassword.setTypeface(editTextEmail.getTypeface());

                    return true;
            }
            return false;
        };


        ToggleButton toggle = findViewById(R.id.toggle_eye);
        // Checked shows the password and unchecked hides it, with the same cursor and typeface
        // restoring as the other toggles.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                editTextPassword.setSelection(editTextPassword.length());
                editTextPassword.setTypeface(editTextEmail.getTypeface());
            } else {
                editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                editTextPassword.setSelection(editTextPassword.length());
                editTextPassword.setTypeface(editTextEmail.getTypeface());
            }
        });

        ImageButton imageButtonCross = (ImageButton) findViewById(R.id.imageButton_cross);
        imageButtonCross.setOnClickListener(v -> {
            editTextEmail.setText("");
            editTextEmail.requestFocus();
        });
        // The same hold-to-show listener serves both the container and the eye button, so a press
        // on either one behaves the same.
        LinearLayout layout_eye = (LinearLayout) findViewById(R.id.layout_eye);
        layout_eye.setOnTouchListener(ontouch);
        ImageButton imageButton_eye = (ImageButton) findViewById(R.id.imageButton_eye);
        imageButton_eye.setOnTouchListener(ontouch);
        // Registers the Facebook callback and builds the Google client; both must be ready before
        // any result reaches onActivityResult.
        facebookInitialization();
        googleInitialization();
    }

    /**
     * Logs GPS start and stop. On the first fix, if either location permission is granted, it
     * reads the last GPS location, logs it and removes itself on API 30 and below. getUserInfo
     * also removes it, so it is active only from sendGeoLocation until the profile fetch.
     */
    public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {

        public void onGpsStatusChanged(int event) {

            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    System.out.println("TAG - GPS searching: ");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    System.out.println("TAG - GPS Stopped");
                    break;
            }
            if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {

                // Continues when at least one of the two permissions is granted and returns only
                // when both are missing.
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Location location = locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {

                    System.out.println("GPS Info:" + location.getLatitude() + ":" + location.getLongitude());
                    // The status listener is removed after the first fix that yields a location,
                    // so it logs only once.
                    // GpsStatus is blocked from Android 12 on for apps that target it (the listener only logs)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationmanager.removeGpsStatusListener(mGPSStatusListener);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen view on each resume, including a return from sign-up or from the
        // Google account picker.
        VallaNex.tracker().setScreenName("Login Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Disables the button and shows the dialog only after validation passes. onLoginFailed and a
     * failed profile fetch re-enable the button.
     */
    public void login() {
        Log.d(TAG, "Login");

        if (!validate("Login")) {
            return;
        }

        buttonLogin.setEnabled(false);
        progressDialog.show();

        doLogin();
    }

    /**
     * validate("OTP") skips the password check. Get OTP stays disabled until SignInOtp re-enables
     * it on an error reply.
     */
    public void getOTP() {
        Log.d(TAG, "Login");

        if (!validate("OTP")) {
            return;
        } else buttonGetOTP.setEnabled(false);
        progressDialog.show();
        signInOtp(str_email_phone);

    }

    /**
     * Passes this activity to VallaNex.setCurrentActivity and empties the cookie store, so that
     * the later cookie check in SignInOtpVerify sees only cookies from this sign-in. It then posts
     * rememberMe, the stored push registration id when there is one, and the email or phone as
     * name. If building the JSON or the entity throws, the dialog is hidden.
     */
    protected void signInOtp(String emailOrPhone) {
        VallaNex.setCurrentActivity(LoginActivity.this);
        VallaNex.getCookieStore().clear();
        try {
            //Pass Login info in request
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("rememberMe", "on");
            // The push id is added only when the stored value is non-empty.
            if (!SharedPrefManager.getInstance(LoginActivity.this).getValue("gcm_reg_id").isEmpty())
                jsonRequest.put("gcmId", SharedPrefManager.getInstance(LoginActivity.this).getValue("gcm_reg_id"));

            jsonRequest.put("name", emailOrPhone);
            Networking networkObj = VallaNex.getNetworkObj();
            // Nothing is sent when VallaNex has no network object.
            if (networkObj != null)
                networkObj.postDataJson(LoginActivity.this, "https://www.medlink.example/api/v2/signinotp", new StringEntity(jsonRequest.toString()), // serialized json Obj
                        "application/json", new SignInOtp()); //handler
        } catch (Exception e) {
            progressDialog.hide();
        }
    }

    /**
     * Handles the reply to the OTP request. A 200 with a body swaps the Get OTP link for the four
     * boxes and the Resend link and focuses the first box. Any other reply re-enables Get OTP and
     * toasts the body text.
     */
    class SignInOtp extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.dismiss();
            String strResult = new String(responseBody);
            if (responseBody != null && statusCode == 200) {
                layoutOtp.setVisibility(View.VISIBLE);
                resendOTPLogin.setVisibility(View.VISIBLE);
                buttonGetOTP.setVisibility(View.GONE);
                editText_one.requestFocus();
                Log.e("LoginActivity OTP", strResult);
            }

            else {
                buttonGetOTP.setEnabled(true);
                makeToast(strResult);
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            // The try covers decoding the error body; if that throws, a generic login-failed toast
            // with the exception message is shown instead.
            try {
                buttonGetOTP.setEnabled(true);
                progressDialog.dismiss();
                makeToast(new String(error_response));
                progressDialog.dismiss();
            } catch (Exception e) {
                makeToast(getString(R.string.login_failed) + " | " + e.getMessage());
            }
        }
    }

    /**
     * PUTs the four digits as otp to a path that ends with str_email_phone, the value validate
     * stored when the OTP was requested. Editing the email field afterwards changes nothing until
     * validate runs again. Exceptions are swallowed.
     */
    protected void signInOTPVerify(String otp) {
        try {
            progressDialog.show();
            //Pass Login info in request
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("otp", otp);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.putDataJson(LoginActivity.this, "https://www.medlink.example/api/v2/signinverifyotp/" + str_email_phone, new StringEntity(jsonRequest.toString()), // serialized json Obj
                        "application/json", new SignInOtpVerify()); //handler
        } catch (Exception e) {

        }
    }

    /**
     * A 200 counts as a login only if the server left cookies in the shared store, which signInOtp
     * emptied before the request; otherwise onLoginFailed shows the generic message. A non-200
     * body is toasted as it is.
     */
    class SignInOtpVerify extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.dismiss();
            String strResult = new String(responseBody);
            if (responseBody != null && statusCode == 200) {
                Log.e("LoginActivity Verify", strResult);
                if (VallaNex.getCookieStore().getCookies().size() > 0) {
                    onLoginSuccess();
                } else onLoginFailed(getString(R.string.login_failed));
            }

            else {
                makeToast(strResult);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            progressDialog.dismiss();
            makeToast(new String(error_response));
        }
    }

    /**
     * Sends email, password, rememberMe and, when present, the push id as form params. The cookie
     * store is cleared just before the post so that LoginResponseListener can take any cookie
     * present afterwards as the new session. The keyboard is hidden after the request is queued.
     */
    protected void doLogin() {
        VallaNex.setCurrentActivity(LoginActivity.this);
        try {
            //Pass Login info in request
            RequestParams params = new RequestParams();
            params.put("email", editTextEmail.getText().toString());
            params.put("password", editTextPassword.getText().toString());
            params.put("rememberMe", "on");
            if (!SharedPrefManager.getInstance(LoginActivity.this).getValue("gcm_reg_id").isEmpty())
                params.put("gcmId", SharedPrefManager.getInstance(LoginActivity.this).getValue("gcm_reg_id"));
            VallaNex.getCookieStore().clear();
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataRequestParams("https://www.medlink.example/api/v2/login", params,
                        new LoginResponseListener()); //handler
            Utility.hideSoftKeyboard(LoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a location for this login. With GPS on and a location permission granted, it adds
     * the status listener on API 30 and below, subscribes to GPS updates with no time or distance
     * threshold, and calls onLocationChanged at once with the last known fix, which may be null.
     * With GPS off, or with both permissions missing, it calls onLocationChanged(null) so the
     * chain still goes on to the profile fetch.
     */
    public void sendGeoLocation() {
        locationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onLocationChanged((Location) null);
                return;
            }
            // GpsStatus is blocked from Android 12 on for apps that target it (the listener only logs)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationmanager.addGpsStatusListener(mGPSStatusListener);
            Location location = locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Registers this activity for updates; getUserInfo removes it once the location post
            // has been answered.
            locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            onLocationChanged(location);
        } else {
            onLocationChanged((Location) null);
        }
    }

    /**
     * Formats latitude and longitude to three decimals; for example 12.97159 and 77.59456 become
     * "12.972,77.595". A null location, or one at exactly 0,0, sends an empty location and stores
     * nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
        NumberFormat formatter = new DecimalFormat("#0.000");
        final RequestParams params = new RequestParams();
        if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {
            params.put("location", formatter.format(location.getLatitude()) + "," + formatter.format(location.getLongitude()));
            // Stored as floats under "latitude" and "longtitude", so the saved values keep only
            // float precision.
            SharedPrefManager.getInstance(LoginActivity.this).StorePreference("latitude", (float) location.getLatitude());
            SharedPrefManager.getInstance(LoginActivity.this).StorePreference("longtitude", (float) location.getLongitude());


        } else params.put("location", "");
        // referrer and url are sent with fixed values whether or not a location was found.
        params.put("referrer", "Android");
        params.put("url", "");
        Networking networkObj = VallaNex.getNetworkObj();
        // The flag is static, so the geolocation post goes out at most once until onLoginSuccess,
        // onLoginFailed, logout or a new onCreate resets it. Later GPS updates still reach this method but send
        // nothing. If networkObj is null, the flag stays unset and getUserInfo is never reached
        // from here.
        if (networkObj != null && !(IS_LOCATION_SENT)) {
            // The flag is set before the post, so GPS updates that arrive while it is in flight
            // send nothing more.
            IS_LOCATION_SENT = true;

            // The label is the current user name, or "Main Screen" when it is empty.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Geo location")
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                    .build());

            networkObj.postDataRequestParams("https://www.medlink.example/api/v2/geolocations", params,
                    new LocationDataResponseListener()); //handler
        }
    }

    /**
     * Success and failure both go on to getUserInfo, so a failed location post never stops the
     * login chain.
     */
    class LocationDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            System.out.println("in geo location success");
            getUserInfo();
        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            System.out.println("in geo location failure");
            getUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code, so the Facebook SDK sees its own results; the branches
        // below then handle sign-up and forgot password, Google and the sign-up OTP step.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNUP) {
            // RESULT_OK and result code 402 both lead to redirect; any other code leaves the user
            // on this screen.
            if (resultCode == RESULT_OK)
                redirect();
            else if (resultCode == 402)
                redirect();
        } else if (requestCode == REQUEST_FORGOT_PASSWORD) {
            if (resultCode == RESULT_OK) {
                // "walk_through_shown" holding anything other than empty or "false" (in any case)
                // opens the main tabs; otherwise the walkthrough opens. This branch ignores url.
                if (!SharedPrefManager.getInstance(LoginActivity.this).getValue("walk_through_shown").isEmpty() &&
                        !SharedPrefManager.getInstance(LoginActivity.this).getValue("walk_through_shown").equalsIgnoreCase("false")) {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, WalkThroughActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // handleGoogleSignInResult treats a null result as a failure; any exception it throws
            // is only printed.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            try {
                handleGoogleSignInResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_OTP) {
            // Step 1 is launched with REQUEST_SIGNUP, so its RESULT_OK or 402 later flows into
            // redirect above.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(getApplicationContext(), SignupStep1Activity.class);
                intent.putExtra("contact", data.getStringExtra("contact"));
                startActivityForResult(intent, REQUEST_SIGNUP);
            }

        }
    }

    /**
     * Marks the session as logged in ("urltk" = "logged_in"), sets gcm_acknowledge and drops any
     * pending activation state. The flag is reset so that sendGeoLocation can post for this login.
     * Everything after this is asynchronous: location post, profile fetch after 2 s, access check,
     * then redirect.
     */
    public void onLoginSuccess() {
        SharedPrefManager.getInstance(LoginActivity.this).StorePreference("urltk", "logged_in");
        SharedPrefManager.getInstance(LoginActivity.this).StorePreference("gcm_acknowledge", "true");
        SharedPrefManager.getInstance(LoginActivity.this).removePreference("user_activation_state");
        IS_LOCATION_SENT = false;
        sendGeoLocation();
    }

    /**
     * Any success status counts only if cookies were set. A failure with a body passes that body
     * to onLoginFailed as the message; a failure with a null body only dismisses the dialog.
     */
    class LoginResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressDialog.dismiss();
            if (VallaNex.getCookieStore().getCookies().size() > 0)
                onLoginSuccess();
            else onLoginFailed(getString(R.string.login_failed));
        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            progressDialog.dismiss();
            if (error_response != null) {
                onLoginFailed(new String(error_response));
            }
        }

        /**
         * Empty override; a reload notice for this request is ignored.
         */
        @Override
        public void onReload(boolean reload) {
        }
    }

    /**
     * Stops the status listener and the GPS updates first, because the location has already been
     * posted. The profile request runs 2000 ms later on a Handler bound to the calling thread's
     * Looper.
     */
    public void getUserInfo() {
        if (locationmanager != null) {
            // GpsStatus is blocked from Android 12 on for apps that target it (the listener only logs)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationmanager.removeGpsStatusListener(mGPSStatusListener);
            locationmanager.removeUpdates(this);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("in get user info");
                    Networking networkObj = VallaNex.getNetworkObj();
                    if (networkObj != null)
                        networkObj.getData("https://www.medlink.example/api/v2/users/me?profile=minimal", null, new UserInfoResponseListener());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * Parses the same body twice, once as TUserProfileMinimal and once as TCountries. Membership
     * in group "8PE3TB" marks the account unverified, and a country "IND" sets INDAvailable. The
     * profile is kept in VallaNex and the raw JSON is saved under "profile_json". Any exception
     * while parsing is only printed, and no access check or redirect follows.
     */
    class UserInfoResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


            try {
                final String strResponse = new String(responseBody);
                //GSON
                final TUserProfileMinimal profile = new Gson().fromJson(strResponse, TUserProfileMinimal.class);

                if (profile != null) {
                    boolean profile_verified = true;
                    // Starts as verified and turns false at the first matching group; any later
                    // groups are not checked.
                    for (int i = 0; i < profile.getGroups().length; i++) {
                        if (profile.getGroups()[i].equals("8PE3TB")) {
                            profile_verified = false;
                            break;
                        }
                    }

                    TCountries tCountries = new Gson().fromJson(strResponse, TCountries.class);

                    for (int i = 0; i < tCountries.getCountries().length; i++) {
                        if (tCountries.getCountries()[i].equals("IND")) {
                            profile.setINDAvailable(true);
                            break;
                        }
                    }

                    VallaNex.setLocalUSer(profile);
                    SharedPrefManager.getInstance(getApplicationContext()).StorePreference("profile_json", strResponse);
                    // The setters chain on the object that setAccountVerified returns, so all
                    // three are written together.
                    SharedPrefManager.getInstance(getApplicationContext()).setAccountVerified(profile_verified).setEmailVarified(profile.isEmailVerified()).setDocumentStatus(profile.getDocumentStatus());

                }
                // Runs even when the body parsed to null, so redirect can still be reached without
                // a stored profile.
                getRocheInfoAccess();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            // Re-enables login so the user can try again; the error body is logged with its status
            // and toasted.
            buttonLogin.setEnabled(true);
            Log.e("Error ::", statusCode + new String(error_response));
            makeToast(new String(error_response));
        }
    }

    /**
     * The unbraced outer if takes the inner if/else as its body, so the final else belongs to
     * url.equals(""). With no deep link, the walkthrough flag picks the main tabs or the
     * walkthrough, and this activity finishes either way; with a deep link, redirectFromURL
     * decides.
     */
    private void redirect() {
        if (url.equals(""))
            if (!SharedPrefManager.getInstance(LoginActivity.this).getValue("walk_through_shown").isEmpty() &&
                    !SharedPrefManager.getInstance(LoginActivity.this).getValue("walk_through_shown").equalsIgnoreCase("false")) {
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, WalkThroughActivity.class);
                startActivity(intent);
                finish();
            }
        else
            redirectFromURL();
    }

    /**
     * Tests the link against path markers in a fixed order (posts, webinars, users, infocenters,
     * quizzes, create, conferences, "chrome") and opens the first screen that matches, passing an
     * id cut from the path. The posts, webinars and users tests and the infocenter detail use the
     * decoded newUrl; the others use the raw url. Any exception, for example a tail too short for
     * the fixed-length cut, falls back to CommonWebActivity with the raw url.
     */
    private void redirectFromURL() {
        try {
            String newUrl = Uri.decode(url);
            Log.e("mail link", newUrl);
            if (newUrl.contains("/posts/")) {
                // For ".../posts/<id>/..." subString starts at "posts/"; its first '/' is at index
                // 5, so the id is characters 6 to 41, a 36-character UUID. A shorter tail throws
                // and lands in the outer catch.
                String subString = newUrl.substring(newUrl.indexOf("posts/"));
                String UUID = subString.substring(subString.indexOf("/") + 1
                        , subString.indexOf("/") + 1 + 36);

                // The anchor is read from the raw url: in "?anchor=..." the '=' is at index 7, so
                // the next 36 characters form the anchor id.
                if (url.contains("?anchor=")) {
                    subString = url.substring(url.indexOf("?anchor="));
                    String anchor_uuid = subString.substring(subString.indexOf("=") + 1,
                            subString.indexOf("=") + 1 + 36);
                    Intent intent = new Intent(getApplication(), CommentsActivity.class);
                    intent.putExtra("postID", UUID);
                    intent.putExtra("anchor_uuid", anchor_uuid);
                    intent.putExtra("type", "comments_list");
                    startActivity(intent);
                    finish();
                } else {

                    Intent intent = new Intent(getApplication(), PostDetailActivity.class);
                    intent.putExtra("postID", UUID);
                    // The boolean extra is true only when the raw url contains "/078IL/".
                    intent.putExtra("isRoche", url.contains("/078IL/"));
                    intent.putExtra("title", getString(R.string.app_name));
                    startActivity(intent);
                    finish();
                }

            } else if (newUrl.contains("/webinars/")) {
                // Same 36-character cut as for posts, starting after "webinars/".
                String subString = newUrl.substring(newUrl.indexOf("webinars/"));
                String UUID = subString.substring(subString.indexOf("/") + 1
                        , subString.indexOf("/") + 1 + 36);

                Intent intent = new Intent(getApplication(), WebinarActivity.class);
                intent.putExtra("uuid", UUID);
                startActivity(intent);
                finish();
            } else if (newUrl.contains("/users/")) {
                // Same 36-character cut, starting after "users/".
                String subString = newUrl.substring(newUrl.indexOf("users/"));
                String UUID = subString.substring(subString.indexOf("/") + 1
                        , subString.indexOf("/") + 1 + 36);

                Intent intent = new Intent(getApplication(), UserProfileActivity.class);
                intent.putExtra("uuid", UUID);
                startActivity(intent);
                finish();
            } else if (url.contains("/infocenters/")) {
                // Quiz links inside an infocenter go to the quiz detail screen; other infocenter
                // links go to the infocenter detail screen.
                if (url.contains("/quizzes/")) {
                    String subString = url.substring(url.indexOf("quizzes/"));
                    // split gives ["quizzes", "<id>", ...], so index 1 is the id, with no fixed
                    // length.
                    String UUID = subString.split("/")[1];
                    Intent intent = new Intent(this, InfocenterQuizDetailActivity.class);
                    intent.putExtra("quizUUID", UUID);
                    startActivity(intent);
                    finish();
                } else {
                    String subString = newUrl.substring(newUrl.indexOf("infocenters/"));
                    // split("=")[1] takes the text after the first "anchor=" up to the next '=';
                    // for "infocenters/AB12C/feed?anchor=xyz" it gives "xyz", and with no anchor
                    // it gives "".
                    String ANCHOR = subString.contains("anchor=") ? subString.substring(subString.indexOf("anchor=")).split("=")[1] : "";
                    // A 5-character id; "infocenters/AB12C/..." gives "AB12C".
                    String UUID = subString.substring(subString.indexOf("/") + 1
                            , subString.indexOf("/") + 1 + 5);

                    Intent infocenterIntent = new Intent(getApplication(), InfocenterDetailActivity.class);
                    infocenterIntent.putExtra("uuid", UUID);
                    infocenterIntent.putExtra("anchor", ANCHOR);
                    startActivity(infocenterIntent);
                    finish();
                }


            } else if (url.contains("/quizzes/")) {
                Intent intent = new Intent(this, QuizCenterActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                finish();
            } else if (url.contains("/create/")) {
                Intent intent = new Intent(getApplication(), ControllerActivity.class);
                // postType is added only for one of the three markers; any other create link opens
                // the editor with no extra.
                if (url.contains("/article"))
                    intent.putExtra("postType", ControllerActivity.POST_TYPE_ARTICLE);
                else if (url.contains("/case-study"))
                    intent.putExtra("postType", ControllerActivity.POST_TYPE_CASE_STUDY);
                else if (url.contains("/question"))
                    intent.putExtra("postType", ControllerActivity.POST_TYPE_PATIENT_CASE);
                startActivity(intent);
                finish();

            } else if (url.contains("/conferences/")) {
                Intent intent = new Intent(getApplication(), ConferenceListActivity.class);
                startActivity(intent);
                finish();

            } else if (url.contains("chrome")) {

                // Opens the raw url in a view intent pinned to the package set below. Unlike the
                // other branches, this one does not finish the activity.
                Intent customTab = new Intent(
                        Intent.ACTION_VIEW
                        , Uri.parse(url)
                );
                customTab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTab.setPackage("com.android.chrome");
                try {
                    startActivity(customTab);

                } catch (ActivityNotFoundException e) {
                    // Chrome not installed, let any browser handle it
                    customTab.setPackage(null);
                    // With the package cleared, any app that handles the view intent can open the
                    // link.
                    startActivity(customTab);
                }

            } else {
                try {
                    // Default for links that match no marker; the raw url is passed as it is.
                    Intent intent = new Intent(getApplication(), CommonWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for any exception thrown above, including index errors from the
            // fixed-length id cuts.
            Intent intent = new Intent(this, CommonWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Fills the :uuid placeholder with "078IL" and GETs the access state for that infocenter. The
     * response listener ends in redirect whatever the outcome; if there is no network object, no
     * request is made and redirect is not reached from here.
     */
    private void getRocheInfoAccess() {
        Handler handler = new Handler();
        handler.post(() -> {
            try {
                RequestParams requestParams = new RequestParams();
                String newURL = "https://www.medlink.example/api/v2/infocenters/:uuid/access".replace(":uuid", "078IL");
                //http call for infocenter access
                Networking networkObj = VallaNex.getNetworkObj();
                if (networkObj != null)
                    networkObj.getData(newURL, requestParams, new RocheAccessResponseListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A 200 stores the body text in the static access field on Utility; any other status, or a
     * failure, stores "false". Both paths then call redirect, so this is the last step of the
     * login chain.
     */
    private class RocheAccessResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (statusCode == 200) {
                Utility.ROCHE_INFO_ACCESS = new String(responseBody);
            } else Utility.ROCHE_INFO_ACCESS = "false";
            redirect();

        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            Utility.ROCHE_INFO_ACCESS = "false";
            redirect();

        }
    }

    /**
     * Toasts the message, allows a new location post and re-enables the login button; Get OTP is
     * left as it is.
     */
    public void onLoginFailed(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        IS_LOCATION_SENT = false;
        buttonLogin.setEnabled(true);
    }

    /**
     * Reads both fields and marks every failing field instead of stopping at the first, so the
     * user sees all errors at once. The entry must have at least 4 characters and match either the
     * platform email pattern or Utility.isValidPhone. The password is required only when label is
     * "Login" (in any case), so "OTP" skips it.
     */
    public boolean validate(String label) {
        boolean valid = true;
        str_email_phone = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();

        if (str_email_phone.isEmpty() || str_email_phone.length() < 4) {
            editTextEmail.setError(getString(R.string.enter_valid_email_or_phone));
            valid = false;
        } else {
            if (!(Patterns.EMAIL_ADDRESS.matcher(str_email_phone).matches() || Utility.isValidPhone(str_email_phone))) {
                editTextEmail.setError(getString(R.string.enter_valid_email_or_phone));

                valid = false;
            }

        }

        if (label.equalsIgnoreCase("Login")) {
            if (password.isEmpty()) {
                editTextPassword.setError(getString(R.string.password_cannot_empty));
                valid = false;
            } else
                editTextPassword.setError(null);
        }
        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is consumed and does nothing on this screen.
        if (item.getItemId() == android.R.id.home) {
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the session logged out, drops the cached profile JSON, resets the location flags of
     * this and two other screens so the next login posts location again, sets the access field to
     * "false", and then tells the server.
     */
    public static void logout(Context context) {
        SharedPrefManager.getInstance(context).StorePreference("urltk", "logged_out");
        SharedPrefManager.getInstance(context).removePreference("profile_json");
        IS_LOCATION_SENT = false;
        SplashScreenActivity.IS_LOCATION_SENT = false;
        WalkThroughActivity.IS_LOCATION_SENT = false;
        Utility.ROCHE_INFO_ACCESS = "false";
        logoutFromServer(context);
    }

    /**
     * The dialog is built here but not shown; the listener only hides it. Cookies are cleared only
     * in the response callbacks, so when there is no network object they are kept.
     */
    public static void logoutFromServer(Context context) {
        try {
            RequestParams params = new RequestParams();
            final ProgressDialog pd = new ProgressDialog(context, 2);
            pd.setMessage(context.getString(R.string.logout_progress_msg));
            // The push id is sent even when the stored value is empty.
            params.put("gcmId", SharedPrefManager.getInstance(context).getValue("gcm_reg_id"));
            Networking networkObj = VallaNex.getNetworkObj();
            if(networkObj != null)
            networkObj.postDataRequestParams("https://www.medlink.example/api/v2/logout", params,
                    new LogoutResponseListener(pd, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static nested class, so it holds no reference to a LoginActivity; it keeps the dialog and
     * context it was given.
     */
    static class LogoutResponseListener extends OnGetResponse {
        ProgressDialog pd;
        Context context;

        LogoutResponseListener(ProgressDialog pd, Context context) {
            this.pd = pd;
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // Success and failure both clear the cookies, so the local session ends whatever the
            // server replies.
            pd.hide();
            VallaNex.clearCookies(context);

        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            pd.hide();
            VallaNex.clearCookies(context);
        }
    }

    /**
     * Registers the callback that LoginManager calls through mCallbackManager. On success, the
     * access token and user id go into the query of the access URL and socialSignInApiCall takes
     * over; exceptions there are swallowed. Cancel does nothing, and an error shows a try-later
     * toast.
     */
    void facebookInitialization() {
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("FaceBook Logged in Success")
                                    .setLabel("Login Screen")
                                    .build());
                            socialType = "Facebook";
                            String accessToken = loginResult.getAccessToken().getToken();
                            String userId = loginResult.getAccessToken().getUserId();

                            // This local url hides the field of the same name, so the deep link
                            // kept for redirect is left untouched.
                            String url = "https://www.medlink.example/api/v2/facebook/access" + "?accessToken=" + accessToken + "&userID=" + userId;
                            socialSignInApiCall(url);

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("Facebook", exception.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();


                    }
                });
    }

    /**
     * Shows the dialog, clears the cookie store and GETs the prepared URL with empty params;
     * ServerSignInResponseListener decides what happens next.
     */
    public void socialSignInApiCall(String newURL) {
        try {
            progressDialog.show();

            VallaNex.getCookieStore().clear();
            //Pass Login info in request
            RequestParams requestParams = new RequestParams();
            // the URL carries the access token, so it is not logged
            Log.d(TAG, "socialSignInApiCall");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.getData(newURL, requestParams, new ServerSignInResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 200 is handled. A body of "success" (in any case) means a known account and
     * leads to onLoginSuccess. Any other 200 body is stored as "organic_user_id" and a thank-you
     * toast is shown; after 1000 ms the stored registration fields are blanked, the activation
     * state is set to "pending" and WelcomeActivity opens with first_launch set to true.
     */
    class ServerSignInResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            if (statusCode == 200) {
                progressDialog.hide();
                try {
                    String responseText = (new String(response));

                    if (responseText.equalsIgnoreCase("success")) {
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction(socialType + " Redirecting Already Registered Success")
                                .setLabel("Login Screen")
                                .build());
                        onLoginSuccess();
                    } else {
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction(socialType + " Logged in Organic Success")
                                .setLabel("Login Screen")
                                .build());
                        SharedPrefManager.getInstance(getApplicationContext()).StorePreference("organic_user_id", new String(response));
                        Toast.makeText(getBaseContext(), getString(R.string.thank_you_for_registring), Toast.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharedPrefManager.getInstance(LoginActivity.this).StorePreference("register_email", "");
                                SharedPrefManager.getInstance(LoginActivity.this).StorePreference("register_phone", "");
                                SharedPrefManager.getInstance(LoginActivity.this).StorePreference("register_name", "");
                                SharedPrefManager.getInstance(LoginActivity.this).StorePreference("user_activation_state", "pending");
                                SharedPrefManager.getInstance(LoginActivity.this).StorePreference("gcm_acknowledge", "true");
                                Intent welcomeIntent = new Intent(LoginActivity.this, WelcomeActivity.class);
                                welcomeIntent.putExtra("first_launch", true);
                                startActivity(welcomeIntent);
                                finish();
                            }
                        }, 1000);

                    }
                } catch (Exception e) {
                    // Covers failures while handling the reply, such as decoding the body.
                    progressDialog.hide();
                    Toast.makeText(getApplicationContext(), getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onFailure(int statusCode, byte[] error_response) {
            progressDialog.hide();
            Toast.makeText(getApplicationContext(), getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();
        }
    }

    void googleInitialization() {
        // Asks for the email along with the default sign-in data; the email is later used to fetch
        // an OAuth token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
        // unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {

        // A null result and a failed result get the same try-later toast.
        if (result != null && result.isSuccess()) {

            GoogleSignInAccount account = result.getSignInAccount();
            // A null account passes a null email to getDeviceTokenConnected as it is.
            getDeviceTokenConnected(account != null ? account.getEmail() : null);

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; the Google button stays enabled after a connection failure.
        Log.e(TAG, "error: " + connectionResult.getErrorMessage());
    }

    /**
     * Fetches an OAuth token for the account off the main thread with scope "oauth2:profile
     * email"; on failure the token stays "". onPostExecute runs on the main thread, appends the
     * token to the access URL, sets socialType, starts socialSignInApiCall and, if the client is
     * connected, signs it out with an empty result callback.
     */
    public void getDeviceTokenConnected(final String emailId) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String token = "";
                try {
                    token = GoogleAuthUtil.getToken(LoginActivity.this, new Account(emailId, "com.google"),
                            "oauth2:profile email");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {

                String url = "https://www.medlink.example/api/v2/google/access" + "?accessToken=" + token;
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Google Logged in Success")
                        .setLabel("Login Screen")
                        .build());
                socialType = "Google";
                socialSignInApiCall(url);
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<com.google.android.gms.common.api.Status>() {
                                @Override
                                public void onResult(com.google.android.gms.common.api.Status status) {

                                }
                            });
                }

            }
        }.execute();
    }

    /**
     * Centred short toast used for server messages from the OTP and profile replies.
     */
    private void makeToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * On delete in a box: if it holds a digit, the digit is cleared, and for boxes two to four
     * focus moves back one box; if it is already empty, focus moves back and the previous box's
     * digit is cleared. The first box only clears itself. Returning false lets the field handle
     * the key as well.
     */
    private void otpEditTextBackButtonListner() {
        editText_one.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_one.getText().toString().length() == 1) {
                        editText_one.getText().clear();
                    }
                }
                return false;
            }
        });
        editText_two.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_two.getText().toString().length() == 1) {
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
        editText_three.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_three.getText().toString().length() == 1) {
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
        editText_four.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (editText_four.getText().toString().length() == 1) {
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
     * The first three boxes get a GenericTextWatcher built from the box itself and further boxes;
     * the fourth gets the inline watcher that assembles and submits the code.
     */
    private void otpGenericTextWatcher() {
        editText_one.addTextChangedListener(new GenericTextWatcher(editText_one, editText_two, editText_three, editText_four));
        editText_two.addTextChangedListener(new GenericTextWatcher(editText_two, editText_two, editText_three, editText_four));
        editText_three.addTextChangedListener(new GenericTextWatcher(editText_three, editText_two, editText_three, editText_four));
        editText_four.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change to the fourth box, including the clears below. Digits 1, 2,
                // 3 and 4 give "1234", length 4, which is sent for verification. Deleting the
                // fourth digit gives length 3, which empties all boxes and shows "Invalid OTP".
                // Clearing the fourth box there re-runs this method with all boxes empty, which
                // takes the blank branch.
                String mOTP = editText_one.getText().toString() + editText_two.getText().toString() +
                        editText_three.getText().toString() + editText_four.getText().toString();
                if (Utility.isInternetAvailable(LoginActivity.this)) {
                    if (mOTP.length() == 4) {
                        Utility.hideSoftKeyboard(LoginActivity.this);
                        signInOTPVerify(mOTP);
                    } else if (mOTP.length() == 0) {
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


                } else if (mOTP.length() > 0) {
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
        });
    }

    /**
     * Required by LocationListener; provider enable, disable and status changes are ignored.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


}
