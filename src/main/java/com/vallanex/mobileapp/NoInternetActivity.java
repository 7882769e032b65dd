/*
 * Shows a blocking screen while the device is offline and closes itself once a connection is
 * found, either from a connectivity-change broadcast or when the user taps try again. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, so the two must stay
 * paired. A settings button opens the system settings screen. Back must be pressed twice within
 * three seconds to finish the screen and send the user to the home screen.
 */
package com.vallanex.mobileapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.vallanex.common.Utility;
import com.vallanex.nativeui.MainTabActivity;

public class NoInternetActivity extends Activity implements View.OnClickListener {

    private Button btn_show_setting, btn_try_again;
    private BroadcastReceiver mNetworkStateReceiver;
    private Toast toast;
    /**
     * Set by the first back press and cleared by a runnable three seconds later; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        // A single toast is kept so that repeated taps can check whether it is already showing
        // instead of queuing a new one each time.
        toast = Toast.makeText(getApplicationContext(), "Still no Internet !", Toast.LENGTH_SHORT);
        btn_show_setting = (Button) findViewById(R.id.btn_settings);
        btn_show_setting.setOnClickListener(this);
        btn_try_again = (Button) findViewById(R.id.btn_try_again);
        btn_try_again.setOnClickListener(this);

        mNetworkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast only signals that connectivity changed; this check decides, so a
                // change that leaves the device offline keeps the screen open.
                if (Utility.isInternetAvailable(context)) {
                    finish();
                }

            }
        };

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkStateReceiver, filter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                // Both catch blocks only log, so a device without a settings screen leaves the
                // user here.
                try {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_try_again:
                if (Utility.isInternetAvailable(NoInternetActivity.this)) {
                    finish();
                } else {
                    // When getView returns null, the is-showing test cannot be made, so the toast
                    // is shown anyway.
                    if (toast.getView() == null || !toast.getView().isShown()) {
                        //Toast Location
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;

        }
    }


    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
            // Finishing first and then launching the home intent removes this screen and puts the
            // app in the background.
            minimizeApp();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.back_click_msg), Toast.LENGTH_SHORT).show();
        // onBackPressed runs on the main thread, so this Handler posts the reset back to that
        // thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 3000);
    }


    public void openMainActivity() {
        startActivity(new Intent(NoInternetActivity.this, MainTabActivity.class));
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver never outlives the activity that
        // owns it.
        unregisterReceiver(mNetworkStateReceiver);
        super.onDestroy();
    }


    public void minimizeApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
