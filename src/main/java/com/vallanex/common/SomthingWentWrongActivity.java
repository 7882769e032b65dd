/*
 * Shows a fixed error screen with the app name in its toolbar and a button that hands off to
 * Utility.launchMarket with the application context.
 */
package com.vallanex.common;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.R;

public class SomthingWentWrongActivity extends AppCompatActivity {
    Toolbar mToolbar;
    Button updateAppButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_somthing_went_wrog);
        //  Toolbar
        mToolbar = findViewById(R.id.top_toolbar);
        // The toolbar is only given a title here; it is not installed as the action bar.
        mToolbar.setTitle(getString(R.string.app_name));

        updateAppButton = (AppCompatButton) findViewById(R.id.btn_update_app);
        updateAppButton.setOnClickListener(view -> {
            Utility.launchMarket(getApplicationContext());
        });

    }
}
