/*
 * On creation, calls GcmBroadcastReceiver.disableBadge and then Utility.openPlayStore with this
 * activity; onResume adds nothing of its own.
 */
package com.vallanex.push;

import android.app.Activity;
import android.os.Bundle;

import com.vallanex.common.Utility;

public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GcmBroadcastReceiver.disableBadge(this);
        Utility.openPlayStore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
