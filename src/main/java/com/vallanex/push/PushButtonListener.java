/*
 * Receives a broadcast and only writes a debug log line; it starts nothing and reads no extras.
 */
package com.vallanex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushButtonListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VallaNex","PushButtonListener");
    }
}
