/*
 * Shows the launcher logo, records an app start, posts a signed-in user's location, and then opens
 * the right first screen. onCreate picks the logo and refreshes APP_LAUNCH_TIME. It reports the
 * start, calls sendGeoLocation only when isLoggedIn holds, and schedules route on the handler.
 * route reads the stored preferences, starts one activity and finishes the splash. onDestroy
 * removes the pending route, so leaving early opens nothing. The static IS_LOCATION_SENT is shared
 * across launches in one process.
 */
package com.vallanex.mobileapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.vallanex.common.Analytics;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.login.AccountActivationActivity;
import com.vallanex.login.AccountDenialActivity;
import com.vallanex.login.ConfirmUserActivity;
import com.vallanex.login.LoginActivity;
import com.vallanex.login.WelcomeActivity;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

/**
 * Launcher screen. It records the app start, posts the geolocation of a signed-in user once per
 * process, and after a short delay routes by the stored login, walkthrough, consent and activation
 * state.
 */
public class SplashScreenActivity extends NetworkAppCompatActivity {

    /**
     * Milliseconds the logo stays up before route runs, so 1.5 seconds.
     */
    private static final int SPLASH_DELAY = 1500;

    /**
     * Static, so the geolocation is posted at most once per process; logout resets it.
     */
    public static boolean IS_LOCATION_SENT = false;

    /**
     * Launch time in ms; pages use it as a cache-buster for the web stylesheets.
     */
    public static long APP_LAUNCH_TIME = System.currentTimeMillis();

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, and
     * route runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as one field so that removeCallbacks in onDestroy matches the same Runnable instance
     * that onCreate posted; a new lambda would never match.
     */
    private final Runnable routeTask = this::route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView logo = (ImageView) findViewById(R.id.imageView_splash_logo);
        // The 7yc flag is checked before the overlay flag, so the first one that is set decides
        // the logo. If loading a drawable throws, the logo the layout already shows stays.
        try {
            if (VallaNex.get7ycFlag())
                logo.setImageDrawable(getResources().getDrawable(R.drawable.login_7yc_logo));
            else if (VallaNex.indian_flag_overlay)
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_vallanex_login_logo_tricolor));
            else
                logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_for_screen_new));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The static initializer runs only once per process, so a relaunch in a live process would
        // otherwise keep the first launch time.
        APP_LAUNCH_TIME = System.currentTimeMillis();
        appStartAcknowledgement("Android-App-Organic");

        // Only signed-in users are located; sendGeoLocation itself skips repeat sends within the
        // process.
        if (isLoggedIn()) {
            sendGeoLocation();
        }
        // route runs after SPLASH_DELAY unless onDestroy removes it first.
        handler.postDelayed(routeTask, SPLASH_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Splash Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash with Back must not open the next screen afterwards.
        handler.removeCallbacks(routeTask);
        super.onDestroy();
    }

    /**
     * Reports an app start with its source ("Android-App-Organic" from the launcher and deep
     * links, "Android-App-Push" from a notification click) to the app's analytics endpoint and to
     * Google Analytics. Failures are only logged.
     */
    public static void appStartAcknowledgement(String source) {
        // The two sinks are independent: the analytics event needs an app context and the tracker
        // event needs a tracker. Any exception is swallowed, so a launch never fails because of
        // reporting.
        try {
            Context context = VallaNex.getAppContext();
            if (context != null) {
                Analytics.getInstance(context).sendEvent(Analytics.APP_START, source);
            }
            // The label is the user name, or "Splash Screen" when the name is empty.
            if (VallaNex.tracker() != null) {
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory(source)
                        .setAction("App Start")
                        .setLabel(VallaNex.getUserName().isEmpty() ? "Splash Screen" : VallaNex.getUserName())
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLoggedIn() {
        // Only the exact value "logged_in" under "urltk" counts as signed in; any other stored
        // value routes as signed out.
        return SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_in");
    }

    /**
     * Same routing as LoginActivity.redirect for a signed-in user, with the consent screen in
     * between when consent was never given. Otherwise an auto-login token, then the activation
     * state written by signup and the activation push decide; everything else goes to login.
     */
    private void route() {
        SharedPrefManager prefs = SharedPrefManager.getInstance(getApplicationContext());
        Intent intent;
        // Checks run in this order: signed in, then auto-login token, then activation state, and
        // the first match wins.
        if (isLoggedIn()) {
            String walkThroughShown = prefs.getValue("walk_through_shown");
            // The walkthrough counts as shown for any non-empty value other than "false" in any
            // letter case. For example "true" goes on, while "" or "FALSE" opens
            // WalkThroughActivity.
            if (!walkThroughShown.isEmpty() && !walkThroughShown.equalsIgnoreCase("false")) {
                intent = new Intent(this, prefs.IsUserConsentTaken() ? MainTabActivity.class : UserConsentActivity.class);
            } else {
                intent = new Intent(this, WalkThroughActivity.class);
            }
        } else if (!prefs.getValue("auto_login_token").isEmpty()) {
            intent = new Intent(this, ConfirmUserActivity.class);
        } else {
            // The three known states map to their screens; any other value, such as an empty one,
            // falls to LoginActivity.
            switch (prefs.getValue("user_activation_state")) {
                case "access_granted":
                    intent = new Intent(this, AccountActivationActivity.class);
                    break;
                case "access_denied":
                    intent = new Intent(this, AccountDenialActivity.class);
                    break;
                case "pending":
                    intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("first_launch", false);
                    break;
                default:
                    intent = new Intent(this, LoginActivity.class);
                    break;
            }
        }
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        startActivity(intent);
        finish();
    }

    /**
     * Posts the last known GPS position (or an empty location without permission or fix) in the
     * same form as the login screen does. Only the first call per process sends anything.
     */
    private void sendGeoLocation() {
        Networking networkObj = VallaNex.getNetworkObj();
        // The process-wide flag stops a second post after the first one in this process, even when
        // that first post failed.
        if (networkObj == null || IS_LOCATION_SENT) {
            return;
        }
        RequestParams params = new RequestParams();
        Location location = getLastKnownLocation();
        // A fix at exactly 0,0 is treated like no fix and sends an empty location. For example,
        // 12.97162, 77.59456 is formatted as "12.972,77.595".
        if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {
            DecimalFormat formatter = new DecimalFormat("#0.000");
            params.put("location", formatter.format(location.getLatitude()) + "," + formatter.format(location.getLongitude()));
            // Stored as floats under the keys "latitude" and "longtitude", spelled as shown.
            SharedPrefManager.getInstance(this).StorePreference("latitude", (float) location.getLatitude());
            SharedPrefManager.getInstance(this).StorePreference("longtitude", (float) location.getLongitude());
        } else {
            params.put("location", "");
        }
        params.put("referrer", "Android");
        params.put("url", "");

        // Set before the request goes out, so a reply arriving late cannot cause a second send.
        IS_LOCATION_SENT = true;
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-User-Data")
                .setAction("Geo location")
                .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                .build());
        // The listener ignores the reply, so nothing here depends on the request succeeding.
        networkObj.postDataRequestParams("https://www.medlink.example/api/v2/geolocations", params, new LocationDataResponseListener());
    }

    private Location getLastKnownLocation() {
        try {
            // Holding either the fine or the coarse permission is enough to go on; with neither,
            // this returns null.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only the GPS provider is asked. A disabled GPS, no cached fix, or any exception all
            // give null.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The geolocation reply is not needed for routing; both outcomes are ignored.
     */
    static class LocationDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
        }
    }
}
