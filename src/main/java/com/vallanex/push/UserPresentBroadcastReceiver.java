/*
 * Replays a push payload cached in shared preferences once the user unlocks the device. Each
 * received intent is first handed to GCMNotificationJobIntentService. Then, for
 * ACTION_USER_PRESENT with a non-empty cached_push, a delayed task puts the payload into the
 * intent under gcm_msg_json and passes it on to the job or intent service by API level. It also
 * deletes cached_push, so a later unlock does not show it again.
 */
package com.vallanex.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.vallanex.common.SharedPrefManager;

public class UserPresentBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMNotificationJobIntentService.enqueueWork(context, intent);

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            Log.d("vallanex", "phone unlocked");

            if (!SharedPrefManager.getInstance(context).getValue("cached_push").isEmpty()) {
                // Wait before replaying, in milliseconds: a cached_push_time of "2000" gives 2
                // seconds, while an empty or unparsable value such as "abc" keeps 5000.
                int delay = 5000;
                if (!SharedPrefManager.getInstance(context).getValue("cached_push_time").isEmpty()) {
                    try {
                        delay = Integer.parseInt(SharedPrefManager.getInstance(context).getValue("cached_push_time"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                new Handler().postDelayed(() -> {
                    intent.putExtra("gcm_msg_json", SharedPrefManager.getInstance(context).getValue("cached_push"));
                    // From API 26 on the work is queued for the job service, as GcmBroadcastReceiver
                    // does; earlier versions start the plain intent service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        GCMNotificationJobIntentService.enqueueWork(context, intent);
                    } else {
                        startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName())));
                    }
                    // Removed only after delivery has started, inside the delayed task, so the
                    // cache stays until that task runs.
                    SharedPrefManager.getInstance(context).removePreference("cached_push");
                }, delay);
            }
        }
    }
}
