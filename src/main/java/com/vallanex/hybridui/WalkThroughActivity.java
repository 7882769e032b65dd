/*
 * Shows a three-page swipeable introduction with dot indicators. When Get Started is tapped, it
 * opens the consent screen directly if cookies are already stored, and otherwise runs a chain of
 * network calls first. The chain is strictly sequential, with each response listener starting the
 * next step: the organic user link request, one geolocation post, a profile fetch two seconds
 * later, then an info-center access check, after which the consent screen opens and this activity
 * finishes. The static IS_LOCATION_SENT flag is shared by every instance and limits the
 * geolocation post to one per process. The blocking progress dialog is shown at the start of the
 * chain and hidden in the profile listener and in the cookie request's failure path.
 */
package com.vallanex.hybridui;

import android.os.Build;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.UserConsentActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.user.TUserProfileMinimal;
import dtos.widgets.TCountries;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WalkThroughActivity extends NetworkAppCompatActivity implements LocationListener {
    /**
     * Number of walkthrough pages. It must match the three addFrag calls and the inflated dot
     * views, because the dot loop and onPageSelected both index dotsLayout children 0 to
     * maxPages-1 by this count.
     */
    int maxPages = 3;
    View[] dots = new View[maxPages];
    LinearLayout dotsLayout;
    AppCompatButton buttonGetStarted;
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    private LocationManager locationmanager;
    /**
     * Static, so it outlives this activity within the same process. Once true, sendGeoLocation
     * goes straight to the profile fetch and onLocationChanged posts nothing.
     */
    public static boolean IS_LOCATION_SENT;
    private ProgressDialog progressDialog;


    public Boolean isRocheAccess = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walkthrough);

        dotsLayout = (LinearLayout) findViewById(R.id.layout_dots);
        buttonGetStarted = (AppCompatButton) findViewById(R.id.button_get_started);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Neither outside touches nor Back dismiss the dialog, so the user waits until a listener
        // hides it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        buttonGetStarted.setOnClickListener((View v) -> {
            // remember that the walkthrough has been shown
            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("walk_through_shown", "true");

            // if user already present then not ask for user id again
            if (VallaNex.getCookieStore().getCookies() != null && VallaNex.getCookieStore().getCookies().size() != 0) {
                startActivity(new Intent(this, UserConsentActivity.class));
                // Finishing removes the walkthrough from the back stack, so Back on the consent
                // screen does not return here.
                finish();
            } else {
                VallaNex.setCurrentActivity(this);
                callOrganicUserId();
            }

        });

        setupViewPager();

    }

    private void callOrganicUserId() {
        progressDialog.show();
        // Rewrites the stored organic_user_id link by swapping one percent-encoded path for
        // another before requesting it. If that segment is absent, the value is requested
        // unchanged.
        String serviceCall = SharedPrefManager.getInstance(this).getValue("organic_user_id").replace("%2F%23%2Fapp%2Fprofile", "%2Fapi%2Fv2%2Fusers%2Fme");
        Networking networkObj = VallaNex.getNetworkObj();

        // Without a networking object no request is sent and the rest of the chain does not run.
        if (networkObj != null) {
            networkObj.getData(serviceCall, new RequestParams(), new CookieListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports a screen view to the analytics tracker on every resume, not only on first
        // creation.
        VallaNex.tracker().setScreenName("Walkthrough Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder()
                .build());
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_content);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages and a limit of three, every page fragment stays created while swiping.
        viewPager.setOffscreenPageLimit(maxPages);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 1 gives child 1 the selected drawable and children 0
                // and 2 the plain one.
                for (int i = 0; i < maxPages; i++) {
                    if (i == position) {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_indicator_selected);
                    } else {
                        dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_indicator);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        populateTabMenu();

    }

    /**
     * Called once from setupViewPager after the adapter is already attached. That is why
     * notifyDataSetChanged at the end is needed for the pager to see the three pages.
     */
    public void populateTabMenu() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            adapter.addFrag(WalkThroughContentFragment.newInstance(R.string.walkthrough_title1, R.drawable.walkthrough_1, R.string.walkthrough_explanation1), "");
            adapter.addFrag(WalkThroughContentFragment.newInstance(R.string.walkthrough_title2, R.drawable.walkthrough_2, R.string.walkthrough_explanation2), "");
            adapter.addFrag(WalkThroughContentFragment.newInstance(R.string.walkthrough_title3, R.drawable.walkthrough_3, R.string.walkthrough_explanation3), "");

            for (int i = 0; i < maxPages; i++) {
                // With attachToRoot true, inflate adds each dot as a child of dotsLayout and
                // returns dotsLayout itself. The dots are therefore reached later through
                // getChildAt(i) rather than this array.
                dots[i] = inflater.inflate(R.layout.layout_dot_indicator, dotsLayout, true);
            }

            // The first page is shown initially without onPageSelected firing for it, so its dot
            // is marked selected here.
            dotsLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_indicator_selected);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes of the organic user request continue to the geolocation step; only the failure
     * path hides the dialog here.
     */
    private class CookieListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            sendGeoLocation();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressDialog.hide();
            sendGeoLocation();
        }

    }

    /**
     * Ends in onLocationChanged, or goes straight to getUserInfo when IS_LOCATION_SENT is already
     * set. It passes null when GPS is off or neither location
     * permission is granted, so the chain continues without a position. With GPS on, the cached
     * fix is sent immediately; later updates are ignored once IS_LOCATION_SENT is set.
     */
    public void sendGeoLocation() {

        if (IS_LOCATION_SENT) {
            getUserInfo();
            return;
        }

        locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onLocationChanged((Location) null);
                return;
            }

            // GpsStatus is blocked from Android 12 on for apps that target it (the listener only logs)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationmanager.addGpsStatusListener(mGPSStatusListener);

            // Read before requesting updates so a cached fix can be sent at once. It is null when
            // no GPS fix is cached, which onLocationChanged treats as having no location.
            Location currentlocation = locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // A minimum time and distance of 0 request every update. These updates stop only when
            // getUserInfo calls removeUpdates.
            locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, WalkThroughActivity.this);

            onLocationChanged(currentlocation);

        }else{
            onLocationChanged((Location) null);
        }

    }

    /**
     * On the first fix it logs the cached position and unregisters itself, but only when a
     * location permission is held and a fix is cached. Otherwise it stays registered until
     * getUserInfo removes it.
     */
    public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    System.out.println("TAG - GPS searching: ");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    System.out.println("TAG - GPS Stopped");
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    if (ActivityCompat.checkSelfPermission(WalkThroughActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(WalkThroughActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                      return;
                    }

                    Location gpslocation = locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpslocation != null) {
                        System.out.println("GPS Info:"+gpslocation.getLatitude()+":"+gpslocation.getLongitude());
                        // GpsStatus is blocked from Android 12 on for apps that target it (the listener only logs)
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationmanager.removeGpsStatusListener(mGPSStatusListener);
                    }
                    break;
            }
        }
    };

    /**
     * Whatever the geolocation post returns, the chain moves on to the profile fetch.
     */
    class LocationDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            System.out.println("in geo location success");
            getUserInfo();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            System.out.println("in geo location failure");
            getUserInfo();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Three decimal places. Example: latitude 48.85837 and longitude 2.29448 give the location
        // value "48.858,2.294".
        DecimalFormat formatter = new DecimalFormat("#0.000");
        RequestParams params = new RequestParams();

        // A fix at exactly 0,0 is treated like no fix and sends an empty location. A fix with zero
        // latitude but nonzero longitude is still sent.
        if(location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)){
            // Stored as floats under the keys latitude and longtitude. Nothing is stored without a
            // usable fix, so earlier values remain.
            SharedPrefManager.getInstance(this).StorePreference("latitude", (float) location.getLatitude());
            SharedPrefManager.getInstance(this).StorePreference("longtitude", (float) location.getLongitude());
            params.put("location", formatter.format(location.getLatitude()) + "," + formatter.format(location.getLongitude()));
        }else {
            params.put("location", "");
        }

        params.put("referrer", "Android");
        params.put("url", "");

        Networking networkObj = VallaNex.getNetworkObj();

        // The flag is set before posting, so a later GPS update or another sendGeoLocation call
        // cannot send a second post, even if this one fails.
        if (networkObj != null && !IS_LOCATION_SENT) {
            IS_LOCATION_SENT = true;
            // The event label is the user name, or Main Screen when the name is empty.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Geo location")
                    .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Main Screen")
                    .build());
            networkObj.postDataRequestParams("https://www.medportal.example/api/v2/geolocations", params, new LocationDataResponseListener());
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag appends to together, so index
     * i in one matches index i in the other. The page count is the fragment list size, and every
     * title here is empty.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    public void getUserInfo() {
        // Stops GPS callbacks before fetching, so onLocationChanged is not called again while the
        // profile request runs. When sendGeoLocation returned early on IS_LOCATION_SENT,
        // locationmanager is still null here and this step is skipped.
        if (locationmanager != null) {
            // GpsStatus is blocked from Android 12 on for apps that target it (the listener only logs)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationmanager.removeGpsStatusListener(mGPSStatusListener);
            locationmanager.removeUpdates(WalkThroughActivity.this);
        }

        // The profile request is sent 2000 ms later through a Handler on the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("in get user info");
                    Networking networkObj = VallaNex.getNetworkObj();

                    if (networkObj != null) {
                        networkObj.getData("https://www.medportal.example/api/v2/users/me?profile=minimal", null, new UserInfoResponseListener());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

    }

    /**
     * Requests the info-center access endpoint for one fixed id substituted into the :uuid
     * placeholder. The request is posted through a Handler rather than sent inline.
     */
    private void getRocheInfoAccess() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams reqParams = new RequestParams();
                    String url = "https://www.medportal.example/api/v2/infocenters/:uuid/access".replace(":uuid", "078IL");
                    Networking networkObj = VallaNex.getNetworkObj();

                    if (networkObj != null) {
                        networkObj.getData(url, reqParams, new RocheAccessResponseListener());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // handle server response
    class UserInfoResponseListener extends OnGetResponse {

        /**
         * Parses the profile, stores it with its status flags, then starts the access check. An
         * exception anywhere inside the try is caught and printed, which also skips the access
         * check and leaves the user on this screen.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                progressDialog.hide();
                String profileData = new String(responseBody);
                // The same JSON body is parsed twice: once as the minimal profile and once as
                // TCountries for the country list.
                TUserProfileMinimal tUserProfile = new Gson().fromJson(profileData, TUserProfileMinimal.class);
                if (tUserProfile != null) {
                    // The account counts as verified unless the groups contain the fixed group id
                    // checked below. An empty groups array leaves it verified.
                    boolean isAccountVerified = true;
                    for (int i = 0; i < tUserProfile.getGroups().length; i++) {
                        if (tUserProfile.getGroups()[i].equals("8PE3TB")) {
                            isAccountVerified = false;
                            break;
                        }
                    }
                    TCountries tCountries = new Gson().fromJson(profileData, TCountries.class);
                    for (int i = 0; i < tCountries.getCountries().length; i++) {
                        if (tCountries.getCountries()[i].equals("IND")) {
                            // Only a match on the fixed country code sets the flag; otherwise the
                            // value from parsing is kept.
                            tUserProfile.setINDAvailable(true);
                            break;
                        }
                    }

                    // The parsed profile goes to the application-level holder and the raw JSON to
                    // preferences, with the verification, email and document status flags stored
                    // next to it.
                    VallaNex.setLocalUSer(tUserProfile);

                    SharedPrefManager.getInstance(getApplicationContext())
                            .StorePreference("profile_json", profileData);
                    SharedPrefManager.getInstance(getApplicationContext()).setAccountVerified(isAccountVerified);
                    SharedPrefManager.getInstance(getApplicationContext()).setEmailVarified(tUserProfile.isEmailVerified());
                    SharedPrefManager.getInstance(getApplicationContext()).setDocumentStatus(tUserProfile.getDocumentStatus());
                }

                // Runs even when the body parsed to null, so the chain still reaches the consent
                // screen in that case.
                getRocheInfoAccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // A failed profile request ends the chain with a toast. Tapping Get Started again
            // restarts it, and because IS_LOCATION_SENT is already true it goes straight to the
            // profile fetch.
            progressDialog.hide();
            Toast.makeText(WalkThroughActivity.this, "Error in login...Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the access result in a shared static string: the raw body on HTTP 200, and the text
     * false on any other success code or on failure. Every path then opens the consent screen and
     * finishes this activity.
     */
    private class RocheAccessResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (statusCode == 200) {
                Utility.ROCHE_INFO_ACCESS = new String(responseBody);
            } else {
                Utility.ROCHE_INFO_ACCESS = "false";
            }

            startActivity(new Intent(WalkThroughActivity.this, UserConsentActivity.class));
            finish();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Utility.ROCHE_INFO_ACCESS = "false";
            startActivity(new Intent(WalkThroughActivity.this, UserConsentActivity.class));
            finish();
        }
    }

}
