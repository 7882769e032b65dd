/*
 * Shows the profile of the account tied to the stored auto-login token and lets the user confirm
 * it or switch to a different login. The profile comes from a serialized "user" extra in the
 * launching intent, or, when that is absent, from a GET request handled by
 * UserInfoResponseListener, which fills the same views. Confirming calls doLogin, which empties
 * the shared cookie store and posts to the token URL; LoginResponseListener then treats the
 * presence of any cookie as success. Success marks the session in shared preferences and opens
 * MainTabActivity, while failure shows a toast and re-enables the button.
 */
package com.vallanex.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import dtos.user.TPersonalUserProfile;

import org.json.JSONObject;

public class ConfirmUserActivity extends NetworkAppCompatActivity {
    /**
     * Created once in onCreate and shown only while the login POST is in flight; the listener
     * callbacks and the no-network branch of doLogin hide it.
     */
    private ProgressDialog progressDialog;
    private ImageView imageViewAvatar;
    private TextView textViewName;
    private TextView textViewDesignation;
    private TextView textViewEmail;
    private Button buttonLogin;
    private TextView textViewLoginLink;
    /**
     * Set only from the intent extra; stays null when the profile is fetched from the server
     * instead.
     */
    TPersonalUserProfile detailUser = null;

    /**
     * Handles the login POST. The status code is not consulted: success depends only on whether
     * the cookie store holds any cookie after the response, and doLogin emptied that store just
     * before sending.
     */
    class LoginResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.hide();
            // Zero cookies is handled exactly like a transport failure.
            if (VallaNex.getCookieStore().getCookies().size() > 0)
                onLoginSuccess(new String(responseBody));
            else
                onLoginFailed(); // invalid user info
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressDialog.hide();
            onLoginFailed();
        }
    }

    /**
     * Handles the profile GET made by getUserInfo. A missing body, a parse error or a transport
     * failure each sends the user to LoginActivity.
     */
    class UserInfoResponseListener  extends OnGetResponse{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (responseBody != null) {
                    String result = new String(responseBody);
                    // An empty body makes the JSONObject constructor throw, so that case lands in
                    // the catch below and still reaches launchLoginActivity.
                    JSONObject jsonResponse = new JSONObject(result);
                    if(!result.isEmpty()) {
                        // Each field is written only when non-empty, so an absent key leaves the
                        // view's current text in place.
                        if (!jsonResponse.optString("authorName", "").equals("")) {
                            textViewName.setText(jsonResponse.optString("authorName", ""));
                        }
                        // isNull is checked first because optString on a JSON null returns the
                        // text "null" rather than the fallback; the view is revealed only when a
                        // real designation arrives.
                        if (!jsonResponse.isNull("designation") && !jsonResponse.optString("designation", "").equals("")) {
                            textViewDesignation.setText(jsonResponse.optString("designation", ""));
                            textViewDesignation.setVisibility(View.VISIBLE);
                        }

                        if (!jsonResponse.optString("email", "").equals("")) {
                            textViewEmail.setText("Email: " + jsonResponse.optString("email", ""));
                        }
                        if (!jsonResponse.optString("thumbnailUrl", "").equals("")) {
                            try {
                                // When both flags are on, the second setForeground call wins, so
                                // image_overlay takes precedence; an exception here is swallowed
                                // and the thumbnail still loads.
                                if (VallaNex.get7ycFlag()) {
                                    imageViewAvatar.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                                }
                                if (VallaNex.indian_flag_overlay) {
                                    imageViewAvatar.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                                }
                            } catch (Exception e) {
                            }

                            // The bitmap is fetched on a worker thread and handed back with
                            // runOnUiThread, because views may only be changed on the main thread.
                            Thread loadThumbnail = new Thread(() -> {
                                    final Bitmap photoBmp = Utility.getDrawableBMP(jsonResponse.optString("thumbnailUrl", ""));
                                    runOnUiThread(() -> {
                                        try {
                                            // A failure while rounding or setting the bitmap is
                                            // only logged, leaving the previous image.
                                            imageViewAvatar.setImageBitmap( Utility.getRoundedDrawableBMP( photoBmp ));
                                        } catch( Exception e ) {
                                            e.printStackTrace();
                                        }
                                    });

                            });
                            loadThumbnail.start();
                        }
                    }
                    else
                        launchLoginActivity();
                }
                else
                    launchLoginActivity();

            } catch (Exception e) {
                e.printStackTrace();
                launchLoginActivity();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            launchLoginActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_user);

        imageViewAvatar = (ImageView) findViewById(R.id.image_view_avatar);
        textViewName = (TextView) findViewById(R.id.textView_name);
        textViewDesignation = (TextView) findViewById(R.id.textView_designation);
        textViewEmail = (TextView) findViewById(R.id.textView_email);

        buttonLogin = (Button) findViewById(R.id.button_login);
        // Login is attempted only when Utility reports connectivity, otherwise the no-internet
        // screen opens; the analytics event is sent in both cases.
        buttonLogin.setOnClickListener(v -> {
            if (Utility.isInternetAvailable(v.getContext())) {
                doLogin();
            } else {
                Utility.launchNoInternetActivity(v.getContext());
            }

            //Send Analytics data to google analytics
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Confirm User Confirm Button Clicked")
                    .setLabel("Confirm User Screen")
                    .build());

        });

        textViewLoginLink = (TextView) findViewById(R.id.link_login);

        // Colours only the text after the first "?": for "Not you? Sign in" the "?" is at index 7,
        // so the span covers indices 8 to 16, " Sign in". With no "?", indexOf gives -1 and the
        // whole string is coloured.
        String fullText = getString(R.string.not_your_account_link);
        Spannable spanRange = new SpannableString(fullText);
        spanRange.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)), fullText.indexOf("?")+1, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewLoginLink.setText(spanRange);

        // Resets the "urltk" value that onLoginSuccess sets to "logged_in" before handing over to
        // LoginActivity.
        textViewLoginLink.setOnClickListener(view -> {
            //force the user to login
            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("urltk","");

            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            // start your next activity
            startActivity(intent);
            // Finishing removes this screen, so pressing back in LoginActivity does not return
            // here.
            finish();

            //Send Analytics data to google analytics
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Confirm User Sign In Clicked")
                    .setLabel("Confirm User Screen")
                    .build());
        });

        Toolbar myToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.confirm_account);


        // Cannot be dismissed by touch or back, so it stays up until a callback or the failure
        // branch of doLogin hides it.
        progressDialog = new ProgressDialog(this, 2);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.login_progress_msg));

        // A profile passed by the caller skips the network fetch; without it the fields stay empty
        // until UserInfoResponseListener fills them.
        if(getIntent().getSerializableExtra("user") == null){

            getUserInfo();
        }else {

            detailUser = (TPersonalUserProfile) getIntent().getSerializableExtra("user");
            populateData(detailUser);
        }





    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Confirm User Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fills the views from an already loaded profile. The email is shown without the "Email: "
     * prefix the JSON path adds, and no avatar is loaded here.
     */
    public void populateData(TPersonalUserProfile resUserProfile){

        textViewName.setText(resUserProfile.getAuthorName());
        if (!resUserProfile.getDesignation().isEmpty()) {
            textViewDesignation.setText(resUserProfile.getDesignation());
            textViewDesignation.setVisibility(View.VISIBLE);
        }

        textViewEmail.setText(resUserProfile.getEmail());
    }

    /**
     * Replaces this screen with LoginActivity; finish keeps it off the back stack.
     */
    public void launchLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // start your next activity
        startActivity(intent);

        finish();
    }

    public void getUserInfo() {
        try {

            // The value stored under "auto_login_token" replaces the ":token" placeholder in the
            // path.
            String urlString = "https://www.medicalcommunity.example/api/v2/android/gcm/users/:token".replace(":token", SharedPrefManager.getInstance(this).getValue("auto_login_token"));

            RequestParams params = new RequestParams();

             Networking networkObj = VallaNex.getNetworkObj();
            // Without a network object no request is sent and no callback runs, so the fields stay
            // empty.
            if (networkObj != null) {
                networkObj.getData(urlString, params, new UserInfoResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void doLogin() {

        try {
            // The dialog and the disabled button block a second tap; onLoginFailed re-enables the
            // button, while success finishes the activity.
            progressDialog.show();
            buttonLogin.setEnabled(false);

            String urlString = "https://www.medicalcommunity.example/api/v2/android/gcm/users/:token".replace(":token", SharedPrefManager.getInstance(this).getValue("auto_login_token"));

            RequestParams params = new RequestParams();
            // The registration id is sent as "gcmId" only when one is stored.
            if (!SharedPrefManager.getInstance(this).getValue("gcm_reg_id").isEmpty())
                params.put("gcmId", SharedPrefManager.getInstance(this).getValue("gcm_reg_id"));

            // Emptying the store here means any cookie counted by LoginResponseListener was added
            // after this point, so a cookie left from an earlier session cannot pass as success.
            VallaNex.getCookieStore().clear();

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataRequestParams(urlString, params, new LoginResponseListener());
            } else {
                progressDialog.hide();
                onLoginFailed();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen, playing any shared-element return
            // transition.
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Writes "urltk" as "logged_in" and "gcm_acknowledge" as "true", then replaces this screen
     * with MainTabActivity.
     */
    public void onLoginSuccess(String result) {
        SharedPrefManager.getInstance(this).StorePreference("urltk", "logged_in");
        SharedPrefManager.getInstance(this).StorePreference("gcm_acknowledge", "true");


        Intent intent = new Intent(getApplicationContext(),MainTabActivity.class);
        // start your next activity
        startActivity(intent);
        finish();

    }

    /**
     * Keeps the user on this screen with the button usable again, so the confirmation can be
     * retried.
     */
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        buttonLogin.setEnabled(true);
    }


}
