/*
 * Builds process-wide shared objects when the app starts and hands them out through static getters
 * and setters: the networking client, the cookie store and cookie manager, two Picasso instances,
 * the analytics tracker, the URL database handler, the cached user profile and the current
 * activity. onCreate creates these objects and starts GCM registration on a background thread when
 * no acknowledgement is stored. It then rebuilds the local user from stored profile JSON and
 * starts a timer that posts queued read durations every five seconds. clearCookies resets the
 * session state. Most getters return null until onCreate has run.
 */
package com.vallanex.mobileapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDex;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.nativeui.AppRater;
import com.vallanex.networking.DataBaseHandler;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.push.GcmUtils;
import com.vallanex.push.UserPresentBroadcastReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.user.TPersonalUserProfile;
import dtos.user.TUserProfileMinimal;
import dtos.widgets.TCountries;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VallaNex extends Application {

    private static Context context;
    private static PersistentCookieStore cookieStore;
    private static CookieManager cookieManager;
    private static Networking networking;
    private static DataBaseHandler urlDatabaseHandler;

    private static ConnectivityManager connectivityManager;
    private static TPersonalUserProfile user;
    private static Activity currentActivity;
    /**
     * Set once in onCreate from the day and month of the device date; it is true only on two fixed
     * day-month pairs.
     */
    public static boolean indian_flag_overlay;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static Picasso picasso;
    private static Picasso picassoQueue;
    /**
     * Read-duration entries waiting to be posted; the timer task sends them and a successful
     * response removes the entries it carried.
     */
    public static JSONArray pendingReadDurations = new JSONArray();
    public static Timer timer;
    /**
     * Runs on the Timer's own thread, not the main thread; when the queue is empty the tick does
     * nothing.
     */
    private static TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            //post duration to Server
            Log.d("populateData", "Api called ");
            if (pendingReadDurations.length() > 0){
                Log.d("populateData", "" + pendingReadDurations.toString());
                try {
                    // The queue is copied before sending. The listener matches against this copy,
                    // so entries added while the request is in flight stay queued.
                    JSONArray sent = new JSONArray();
                    for (int i = 0; i < pendingReadDurations.length(); i++) {
                        sent.put(pendingReadDurations.opt(i));
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("postReadData", sent);
                    // The body has the form {"postReadData": [ ...entries ]}. An encoding or JSON
                    // error is caught below, and the entries stay queued for the next tick.
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    Networking networking = VallaNex.getNetworkObj();
                    // With no networking client nothing is sent, and the queue is kept for the
                    // next tick.
                    if (networking != null){
                        // The response handler needs a looper, so the request is sent from the main one.
                        new Handler(Looper.getMainLooper()).post(() -> networking.postDataJson(VallaNex.getAppContext(),
                                "https://www.medapp.example/api/v2/post-duration", entity, "application/json", new PostDurationResponseListener(sent)));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    public static Networking getNetworkObj() {
        return networking;
    }

    public static void setNetworkObj(Networking networkObj) {
        networking = networkObj;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);


        context = getApplicationContext();
        networking = new Networking();
        // getCurrentDate returns dd-MM-yyyy, so splitting on '-' puts the day at index 0 and the
        // month at index 1.
        String[] dateParts = getCurrentDate().split("-");
        String day = dateParts[0];
        String month = dateParts[1];
        if((day.equalsIgnoreCase("15") && month.equalsIgnoreCase("08")) || (day.equalsIgnoreCase("26") && month.equalsIgnoreCase("01"))){
            Log.e("This is true","Flag");
            indian_flag_overlay = true;
        }else{
            indian_flag_overlay = false;
        }

        connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 26 on, ACTION_USER_PRESENT reaches only receivers that the running app registers,
        // not ones declared in the manifest; the unlock replays a push kept while locked.
        registerReceiver(new UserPresentBroadcastReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));

        // GCM work runs on a new thread so that registration does not block app start; it is
        // skipped entirely once gcm_acknowledge holds a value.
        if (SharedPrefManager.getInstance(this).getValue("gcm_acknowledge").isEmpty()) {
            Thread gcmThread = new Thread() {
                public void run() {
                    gcmInitialization();
                }
            };
            gcmThread.start();
        }

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(R.xml.app_tracker);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);

        if (cookieStore == null)
            cookieStore = new PersistentCookieStore(this);
        CookieSyncManager.createInstance(getApplicationContext());
        cookieManager = CookieManager.getInstance();
        picasso = new Picasso.Builder(getApplicationContext())
                .downloader(new OkHttp3Downloader(getApplicationContext()))
                .build();

        // A second Picasso with its own pool of four threads, separate from the OkHttp-backed
        // instance above; getPicassoQueue can rebuild it if it is null.
        picassoQueue = new Picasso.Builder(this)
                .executor(Executors.newFixedThreadPool(4))
                .build();


        try {
            if (!TextUtils.isEmpty(SharedPrefManager.getInstance(getApplicationContext()).getValue("profile_json"))) {
                // The same stored JSON is read twice: Gson maps it to the minimal profile, and the
                // raw object is scanned for the country list.
                JSONObject userData = new JSONObject(SharedPrefManager.getInstance(getApplicationContext()).getValue("profile_json"));
                TUserProfileMinimal user = new Gson().fromJson(userData.toString(), TUserProfileMinimal.class);
                // "countries" is the list of country codes that users/me sends (as LoginActivity
                // reads it); the user is marked when it holds "IND".
                if (userData.optJSONArray("countries") != null) {
                    for (int i = 0; i < userData.getJSONArray("countries").length(); i++) {
                        if (userData.getJSONArray("countries").optString(i).equals("IND")) {
                            user.setINDAvailable(true);
                            break;
                        }
                    }
                } else {
                    // Fallback used when "countries" is missing or is not a JSON array. If a list
                    // is found but lacks "IND", the flag keeps whatever Gson parsed.
                    TCountries countries = new Gson().fromJson(SharedPrefManager.getInstance(getApplicationContext()).getValue("profile_json"), TCountries.class);
                    if (countries != null && countries.getCountries() != null) {
                        for (int i = 0; i < countries.getCountries().length; i++) {
                            if (countries.getCountries()[i].equals("IND")) {
                                user.setINDAvailable(true);
                                break;
                            }
                        }
                    } else {
                        user.setINDAvailable(false);
                    }
                }
                // The overload for the minimal profile copies its fields into a new
                // TPersonalUserProfile.
                setLocalUSer(user);
            }
        } catch (JSONException e) {
            // If the stored profile is malformed, no local user is set and getLocalUser stays
            // null.
            e.printStackTrace();
        }
        urlDatabaseHandler = new DataBaseHandler(this);

        // Sends the queued read durations every five seconds, the post page's reading tick. Made
        // only once, as the cookie store above: a timer task can be scheduled only once.
        if (timer == null) {
            timer = new Timer();
            // The first run comes 5000 ms after start, then one every 5000 ms.
            timer.schedule(timerTask, 5000, 5000);
        }

        AppRater.updateLaunchCount(getApplicationContext());
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * All three conditions must hold. It reads connectivityManager, which onCreate sets.
     */
    public static boolean isInternetAvailable() {
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Wipes the session in order: the HTTP cookie store, the cache directory, and the WebView
     * cookies. It then drops the cached user, replaces the networking client with a new one and
     * rebuilds the database handler, so getLocalUser returns null afterwards.
     */
    public static void clearCookies(Context mContext) {
        cookieStore.clear();
        deleteCache(mContext);
        // From API 22 the CookieManager removals and flush are called directly. Below that, they
        // are wrapped in CookieSyncManager start/stop, and sync writes them out.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mContext);
            cookieSyncMngr.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        user = null;
        Networking.clearClient();
        setNetworkObj(new Networking());
        urlDatabaseHandler = new DataBaseHandler(mContext);
        setUrlDatabaseHandler(urlDatabaseHandler);
    }

    /**
     * Any exception is logged and swallowed, and the result of deleteDir is ignored, so a partial
     * delete goes unreported.
     */
    public static void deleteCache(Context mContext) {
        try {
            File dir = mContext.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete that also removes the given directory itself. It stops at the first child
     * that fails and returns false, leaving the rest. It returns false for null or for a path that
     * is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void gcmInitialization() {
        try {
            // Check if we have stored any gcm registration Id
            if (SharedPrefManager.getInstance(this).getValue("gcm_reg_id").isEmpty()) {
                // We do not have one... need a fresh GCM registration Id
                GcmUtils.gcmRegister(this);
            }

            // don't send gcm id if it is already stored
            // Check if we have a registration token stored or need to send?
            if (SharedPrefManager.getInstance(this).getValue("gcm_acknowledge").isEmpty()
                    && !SharedPrefManager.getInstance(this).getValue("gcm_reg_id").isEmpty()) {
                // Account emails are sent only when the stored consent equals
                // "user_consent_accept"; otherwise an empty string is sent in their place.
                if (SharedPrefManager.getInstance(this).getValue("user_consent").
                        equals("user_consent_accept")) {
                    GcmUtils.sendGcmIdToServer(this, SharedPrefManager.getInstance(this).
                            getValue("gcm_reg_id"), Utility.getAccountEmails(this));
                } else {
                    GcmUtils.sendGcmIdToServer(VallaNex.getAppContext(), SharedPrefManager.getInstance(VallaNex.getAppContext()).
                            getValue("gcm_reg_id"), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, because MultiDex needs that context
        // before other classes load.
        MultiDex.install(this);
    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    public static PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static Picasso getPicasso() {
        return picasso;
    }

    public static Picasso getPicassoQueue() {
        // Lazily rebuilt when missing; this depends on getAppContext, which is set in onCreate.
        if (picassoQueue != null)
            return picassoQueue;
        picassoQueue = new Picasso.Builder(getAppContext())
                .executor(Executors.newFixedThreadPool(4))
                .build();
        return picassoQueue;
    }

    public static void setLocalUSer(TPersonalUserProfile currentUser) {
        user = currentUser;
    }

    /**
     * Replaces any cached user with a fresh profile. Only the fields copied below are set; the
     * others keep their defaults.
     */
    public static void setLocalUSer(TUserProfileMinimal currentUser) {
        user = new TPersonalUserProfile();
        user.setEmail(currentUser.getEmail());
        user.setDesignation(currentUser.getDesignation());
        user.setThumbnailUrl(currentUser.getThumbnailUrl());
        user.setAuthorName(currentUser.getAuthorName());
        user.setContributionsCount(currentUser.getContributionsCount());
        user.setTherapeutics(currentUser.getTherapeutics());
        user.setInterests(currentUser.getInterests());
        user.setFavouritesCount(currentUser.getFavouritesCount());
        user.setDraftsCount(currentUser.getDraftsCount());
        user.setIndAvailable(currentUser.isINDAvailable());
        user.setUuid(currentUser.getUuid());
    }


    public static TPersonalUserProfile getLocalUser() {
        return user;
    }

    public static DataBaseHandler getUrlDatabaseHandler() {
        return urlDatabaseHandler;
    }

    public static void setUrlDatabaseHandler(DataBaseHandler urlDatabaseHandler) {
        VallaNex.urlDatabaseHandler = urlDatabaseHandler;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        VallaNex.currentActivity = currentActivity;
    }

    /**
     * Returns an empty string rather than null when no user is cached, though the author name
     * itself may still be null.
     */
    public static String getUserName() {
        if (user != null) {
            return VallaNex.getLocalUser().getAuthorName();
        }
        return "";
    }

    public static String getCurrentDate() {
        // Formats in the device's default time zone, so the day and month follow local time.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    // True when the current date lies between 05-09-2020 and 24-10-2020, both inclusive
    public static boolean get7ycFlag() throws ParseException {
        String first_date_string = "05-09-2020";
        String last_date_string = "24-10-2020";
        String current_date_string = getCurrentDate();
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy");
        Date dateBefore = f.parse(first_date_string);
        // The current date is parsed back from its dd-MM-yyyy string, which drops the time of day,
        // so the range is compared by whole days.
        Date currentDate = f.parse(current_date_string);
        Date dateAfter = f.parse(last_date_string);
        // Date.compareTo gives -1, 0 or 1. Inside the range the result is -1 * -1 = 1; on either
        // end date a zero gives 0. Before the start it is 1 * -1 = -1, and after the end it is -1
        // * 1 = -1, so only dates in the range give a result of zero or more.
        return dateBefore.compareTo(currentDate) * currentDate.compareTo(dateAfter) >= 0;
    }


    /**
     * Removes the posted entries from the queue only on success, so entries from a failed post are
     * sent again on the next run.
     */
    private static class PostDurationResponseListener extends OnGetResponse {
        private final JSONArray sent;

        PostDurationResponseListener(JSONArray sent) {
            this.sent = sent;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // Each sent entry may remove at most one queue entry, and matching is by identity
            // (==). For example, sent [A,B] against queue [A,B,C] leaves [C], so an equal but
            // separate entry added later is kept.
            boolean[] used = new boolean[sent.length()];
            JSONArray remaining = new JSONArray();
            for (int j = 0; j < pendingReadDurations.length(); j++) {
                Object item = pendingReadDurations.opt(j);
                boolean matched = false;
                for (int k = 0; k < used.length && !matched; k++) {
                    if (!used[k] && sent.opt(k) == item) {
                        used[k] = true;
                        matched = true;
                    }
                }
                if (!matched) {
                    remaining.put(item);
                }
            }
            // The queue reference is replaced rather than edited in place; the next timer tick
            // reads the new array.
            pendingReadDurations = remaining;
            Log.d("populateData", "success");

        }

        @Override
        public void onFailure(int statusCode, byte[] body) {
            // The queue is left untouched, so the same entries are sent again on the next tick.
            Log.d("populateData", "failed");

        }
    }

}
