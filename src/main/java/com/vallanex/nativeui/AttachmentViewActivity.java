/*
 * Screen opened by AttachmentFragment taps; it only sets its layout, leaving the zoomEnabled,
 * current and post extras on its intent.
 */
package com.vallanex.nativeui;

import android.os.Bundle;

import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;

public class AttachmentViewActivity extends NetworkAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_view);
    }
}
