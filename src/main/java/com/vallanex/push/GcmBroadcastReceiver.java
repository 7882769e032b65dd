/*
 * Routes each incoming push. While the keyguard is locked, only the push's JSON is cached in
 * preferences for later display. Otherwise the whole intent goes to the job service on API 26 and
 * up, or to the IntentService under a wake lock below that. The ordered-broadcast result is set
 * after routing either way, and disableBadge is a separate helper that resets the launcher badge.
 */
package com.vallanex.push;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.vallanex.common.SharedPrefManager;

/**
 * Receives push messages and hands them to the push service holding a wake lock: the
 * JobIntentService from API 26 on, the plain IntentService before. A push that comes while the
 * screen is locked is kept instead, and UserPresentBroadcastReceiver shows it on unlock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
            // A locked screen keeps only the "gcm_msg_json" string. A second push before unlock
            // overwrites the first, and no service is started.
            SharedPrefManager.getInstance(context).StorePreference(SharedPrefManager.CACHED_PUSH, intent.getStringExtra("gcm_msg_json"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GCMNotificationJobIntentService.enqueueWork(context, intent);
        } else {
            ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
            // Pointing the same intent at the IntentService explicitly lets startWakefulService
            // hold the wake lock until the service calls completeWakefulIntent.
            startWakefulService(context, intent.setComponent(comp));
        }
        if (isOrderedBroadcast()) {
            // Result codes only mean something for ordered broadcasts, hence the check.
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Clears the app icon's badge count on launchers that listen for the badge broadcast.
     */
    public static void disableBadge(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launch activity there is no class name for the badge, so nothing is sent.
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return;
            }
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count", 0);
            badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
            // A broadcast with no receiver is simply dropped, so launchers without badge support
            // are unaffected.
            context.sendBroadcast(badgeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
