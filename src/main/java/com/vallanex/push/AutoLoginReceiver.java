/*
 * Stores the broadcast's "url" extra as the auto-login token, replacing any token kept before.
 * Nothing else happens on receipt, so sign-in waits until the launcher reads the preference.
 */
package com.vallanex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallanex.common.SharedPrefManager;

/**
 * Receives the broadcast of an auto-login push and keeps its token, with which the launcher opens
 * ConfirmUserActivity and that screen signs the user in.
 */
public class AutoLoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPrefManager.getInstance(context).StorePreference(SharedPrefManager.AUTO_LOGIN_TOKEN, intent.getStringExtra("url"));
    }
}
