/*
 * Sends HTTP requests through one shared AsyncHttpClient, which is built lazily with a TLS 1.2
 * socket factory, the app cookie store and fixed identifying headers, and whose timeouts are reset
 * before each call from the current connectivity. Each request method hands the library a handler
 * that forwards a success straight to the caller's OnGetResponse and sends any failure to
 * onErrorResponse. That method turns a 429 into the captcha screen and a 401 into a forced logout
 * unless the login or walkthrough screen is showing; other errors reach the caller's onFailure.
 * While the static isCaptcha flag is true, every request method except getDataUncached returns
 * without sending anything or calling back.
 */
package com.vallanex.networking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * Wrapper class for the library used for networking in the application
 */

public class Networking {

    /**
     * Single client shared by all instances; it is null until the first request and again after
     * clearClient.
     */
    private static AsyncHttpClient client;
    private final String TAG = "networking";
    /**
     * While true, every request method except getDataUncached drops the request silently, so the
     * caller receives neither onSuccess nor onFailure, and a 429 no longer reopens the captcha
     * screen. Nothing in this class sets it.
     */
    public static boolean isCaptcha = false;

    public Networking() {

    }

    /**
     * Drops the shared client so the next request builds a new one, re-reading the cookie store
     * and device info and reapplying every header.
     */
    public static void clearClient(){
        client=null;
    }

    /**
     * Creates the client only once, so its headers are fixed at that moment, but reapplies the
     * timeouts on every call, so each request follows the connectivity at the time it is made. A
     * missing app context is treated as online.
     */
    private static AsyncHttpClient getDefaultAsyncHttpClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setSSLSocketFactory(new TLSSocketFactory(getSslContext()));
            client.setCookieStore(VallaNex.getCookieStore());
            client.setEnableRedirects(true);
            client.addHeader("Android-Version-Code", "175");
            client.addHeader("Android-Version-Name", "3.1.67");
            client.addHeader("Device-Info", Utility.getDeviceInfo());
            client.addHeader("source", "Android");
            client.addHeader("Android-Reference", Utility.REFERENCE);
        }
        if (VallaNex.getAppContext() == null || Utility.isInternetAvailable(VallaNex.getAppContext())) {
            // Online settings: a 10000 ms timeout and up to 5 retries spaced 1500 ms apart, so an
            // unreachable server can keep a request pending across several attempts before
            // onFailure runs.
            client.setTimeout(10000);
            client.setMaxRetriesAndTimeout(5, 1500);
        } else {
            // no connection: fail fast without retries
            client.setTimeout(1000);
            client.setMaxRetriesAndTimeout(0, 1000);
        }
        return client;
    }

    public void getData(final String url
            , final RequestParams params, final OnGetResponse responseCallback) {
        Log.d(TAG, "getData() called with: url = [" + url + "], params = [" + params + "], responseCallback = [" + responseCallback + "]");
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        // With the captcha flag set, the request is never sent and the callback never runs.
        if (!isCaptcha) {
            defaultAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // A null body is logged as empty, so the caller's onSuccess still runs.
                    Log.d(TAG, "Request : " + url + "\nResponse: " + statusCode + "\n" + (response == null ? "" : new String(response)));
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    /**
     * Same GET as getData but without logging and without the isCaptcha check, so it is sent even
     * while the captcha flag is set.
     */
    public void getDataUncached(String url
            , RequestParams params, final OnGetResponse responseCallback) {
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        defaultAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                responseCallback.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
            }
        });
    }

    /**
     * POSTs a prebuilt entity with the given content type; the debug log reads the entity's
     * content through readParams before the request is handed to the client.
     */
    public void postDataJson(Context context, final String url, final HttpEntity params, String contentType, final OnGetResponse responseCallback) {
        Log.d(TAG, "postDataJson() called with: url = [" + url + "], params = [" + params + "    " + readParams(params) + "], responseCallback = [" + responseCallback + "]");
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        if (!isCaptcha) {
            defaultAsyncHttpClient.post(context, url, params, contentType, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d(TAG, "Request : " + url + "\nResponse: " + statusCode + "\n" + (response == null ? "" : new String(response)));
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    /**
     * Prints each line of the entity content to standard output. The loop stops only when readLine
     * gives null, so null is what a complete read returns. I/O errors are printed and swallowed.
     */
    private String readParams(HttpEntity params) {
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(params.getContent()));
            try {
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Posts RequestParams and leaves the body encoding to the library, with the same logging and
     * captcha check as getData.
     */
    public void postDataRequestParams(final String url, final RequestParams params, final OnGetResponse responseCallback) {
        Log.d(TAG, "postDataRequestParams() called with: url = [" + url + "], params = [" + params + "], responseCallback = [" + responseCallback + "]");
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        if (!isCaptcha) {
            defaultAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d(TAG, "Request : " + url + "\nResponse: " + statusCode + "\n" + (response == null ? "" : new String(response)));
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    /**
     * PUT counterpart of postDataJson, without any logging.
     */
    public void putDataJson(Context context, String url, final HttpEntity params, String contentType, final OnGetResponse responseCallback) {
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        if (!isCaptcha) {
            defaultAsyncHttpClient.put(context, url, params, contentType, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    /**
     * PATCH counterpart of postDataJson, without any logging.
     */
    public void patchDataJson(Context context, String url, final HttpEntity params, String contentType, final OnGetResponse responseCallback) {
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        if (!isCaptcha) {
            defaultAsyncHttpClient.patch(context, url, params, contentType, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    /**
     * DELETE with request and response logging; the Context overload below sends the same request
     * without it.
     */
    public void delete(final String url, final RequestParams params, final OnGetResponse responseCallback) {
        Log.d(TAG, "delete() called with: url = [" + url + "], params = [" + params + "], responseCallback = [" + responseCallback + "]");
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        if (!isCaptcha) {
            defaultAsyncHttpClient.delete(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d(TAG, "Request : " + url + "\nResponse: " + statusCode + "\n" + (response == null ? "" : new String(response)));
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    public void delete(Context context, final String url, final RequestParams params, final OnGetResponse responseCallback) {
        AsyncHttpClient defaultAsyncHttpClient = getDefaultAsyncHttpClient();
        if (!isCaptcha) {
            // Null extra headers, so only the client's default headers are sent.
            defaultAsyncHttpClient.delete(context, url, null, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    responseCallback.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    onErrorResponse(statusCode, headers, errorResponse, error, responseCallback);
                }
            });
        }
    }

    /**
     * Common failure path for every request. A 429 opens the captcha screen instead of calling
     * onFailure, and does so only while isCaptcha is false. A 401 reaches onFailure only when the
     * current activity is LoginActivity or WalkThroughActivity; anywhere else it forces a logout,
     * and the caller is never told.
     */
    private void onErrorResponse(int statusCode, Header[] headers, byte[] response, Throwable error, OnGetResponse responseCallback) {
        Log.e("Networking", "error response : " + statusCode);
        if (statusCode == 429) {
            if (!isCaptcha) {
                responseCallback.handleCaptcha();
            }
        } else if (statusCode == 401) {
            Activity activity = VallaNex.getCurrentActivity();
            if ((activity instanceof LoginActivity) || (activity instanceof WalkThroughActivity)) {
                responseCallback.onFailure(statusCode, response);
            } else {
                // With no current activity, a 401 is dropped entirely: no logout happens and no
                // callback runs.
                if (activity != null) {
                    // Marks the session as logged out and clears the cached profile and the URL
                    // database before navigating away.
                    SharedPrefManager.getInstance(activity).StorePreference("urltk", "logged_out");
                    SharedPrefManager.getInstance(activity).removePreference("profile_json");
                    VallaNex.getUrlDatabaseHandler().deleteDatabase();

                    Intent logoutIntent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(logoutIntent);
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // cannot return to a screen opened before the logout.
                    activity.finishAffinity();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Force Logout").setLabel("401 Unauthorised").build());
                }
            }
        } else {
            responseCallback.onFailure(statusCode, response);
        }
    }

    /**
     * Builds a TLS 1.2 context. If the platform lacks that protocol, the exception is printed and
     * null is returned; if init fails, the uninitialised context is returned.
     */
    private static SSLContext getSslContext() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (sc != null) {
            try {
                // default trust managers, so server certificates are verified
                sc.init(null, null, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
        return sc;
    }

}
