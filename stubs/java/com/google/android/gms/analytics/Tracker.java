// Stand-in for Google Analytics v4 (play-services-analytics; no usable version is served): only the members the app calls.
// It keeps the last screen name and logs hits with Log.d; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private String screenName;

    Tracker() {
    }

    /**
     * Empty here, whereas Google Analytics installs an uncaught-exception handler that reports
     * crashes.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit (not sent) screen=" + screenName + " " + params);
    }
}
