/*
 * Runs when the delete intent set in PushContent fires and reports the notification's ID as a
 * push_delete analytics event.
 */
package com.vallanex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallanex.common.Analytics;

/// Notified when the notification is dismissed.
public class PushDeleteListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Bundle.getInt gives 0 when push_id is absent.
        int pushID = intent.getExtras().getInt("push_id");
        Analytics.getInstance(context).sendEvent("push_delete", Integer.toString(pushID));
    }
}
