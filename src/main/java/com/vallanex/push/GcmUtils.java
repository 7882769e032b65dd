/*
 * Keeps a per-install push id in preferences and reports it to the server. gcmRegister must run
 * first to produce the id that sendGcmIdToServer posts. The response listener then records
 * acceptance in "gcm_acknowledge", which is the only state reported back to the rest of the app.
 */
package com.vallanex.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.UUID;

/**
 * Push registration helpers: obtains the device's push id (pref "gcm_reg_id") and registers it
 * with the server (pref "gcm_acknowledge" once accepted).
 */
public class GcmUtils {

    private static final String TAG = "GcmUtils";

    /**
     * Returns the device's push registration id and stores it in "gcm_reg_id". An id already
     * stored is kept. No push token service (Firebase Cloud Messaging / GCM) is on this build's
     * class path, so a fresh id is a stand-in generated locally rather than a token issued by the
     * push service; the server can store it, but no push will be delivered to it.
     */
    public static String gcmRegister(Context context) {
        SharedPrefManager prefs = SharedPrefManager.getInstance(context);
        String regId = prefs.getValue("gcm_reg_id");
        // The stored value is read as non-null, so an empty string marks a missing id. The first
        // call creates and saves "android-" plus a random UUID, and every later call returns that
        // same string until the preference is cleared.
        if (regId.isEmpty()) {
            regId = "android-" + UUID.randomUUID().toString();
            prefs.StorePreference("gcm_reg_id", regId);
            Log.d(TAG, "push id created locally");
        }
        return regId;
    }

    /**
     * Registers the push id with the server, together with the device account e-mails ("" when
     * the user has not consented). On success "gcm_acknowledge" is set, so VallaNex stops sending
     * it on later starts; a failure leaves it unset and the next start tries again.
     */
    public static void sendGcmIdToServer(Context context, String regId, String accountEmails) {
        try {
            RequestParams params = new RequestParams();
            params.put("gcm_id", regId);
            // A null e-mail list is sent as an empty value rather than left out.
            params.put("account_emails", accountEmails != null ? accountEmails : "");

            Networking networkObj = VallaNex.getNetworkObj();
            // Without a network object nothing is sent and "gcm_acknowledge" stays unset.
            if (networkObj != null) {
                // Called from the app's start-up thread: the response handler needs a looper, so send from the main one.
                new Handler(Looper.getMainLooper()).post(() -> networkObj.postDataRequestParams(
                        "https://www.app-host.example/api/v2/android/gcm/users", params,
                        new GcmIdResponseListener(context.getApplicationContext())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the application context passed in, so a pending request does not keep an activity
     * alive.
     */
    static class GcmIdResponseListener extends OnGetResponse {
        private final Context context;

        GcmIdResponseListener(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Any success status counts as accepted; the body is not read.
            SharedPrefManager.getInstance(context).StorePreference("gcm_acknowledge", "true");
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // Only logged. The caller is not told, and the flag stays unset.
            Log.e(TAG, "push id not registered: " + statusCode);
        }
    }
}
