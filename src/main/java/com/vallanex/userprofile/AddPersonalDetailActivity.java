/*
 * Lists the user's locations as inflated rows and opens AddLocationActivity to add one. When that
 * activity returns RESULT_OK, the whole profile is fetched again and the rows are rebuilt from it.
 * Leaving by back or by the toolbar home button returns the current profile object, so the caller
 * sees any refreshed locations.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import dtos.user.TLocation;
import dtos.user.TPersonalUserProfile;

/**
 * Personal details: the user's places, each editable through AddLocationActivity (LocationHolder
 * rows), plus "add location". Extra "user" (TPersonalUserProfile). After a change the profile is
 * fetched again. It always ends with RESULT_CANCELED and the updated "user", from which the
 * profile screen copies the locations.
 */
public class AddPersonalDetailActivity extends NetworkAppCompatActivity {

    /**
     * onActivityResult uses this code to tell that AddLocationActivity returned.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Read from the "user" extra, and replaced by the parsed profile after each successful
     * refetch.
     */
    private TPersonalUserProfile user;
    private LinearLayout layoutLocations;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personal_detail);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.personal_details));

        user = (TPersonalUserProfile) getIntent().getSerializableExtra("user");
        layoutLocations = findViewById(R.id.layout_locations);
        progressBar = findViewById(R.id.progressBar_newsfeed);
        // Nothing happens while no profile was passed; otherwise the add screen gets the user's
        // uuid and an analytics event records the tap.
        findViewById(R.id.textView_add_location).setOnClickListener(v -> {
            if (user == null) {
                return;
            }
            Intent intent = new Intent(this, AddLocationActivity.class);
            intent.putExtra("userUUID", user.getUuid());
            startActivityForResult(intent, REQUEST_LOCATION);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Profile personal details add location clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        populateLocations();
    }

    private void populateLocations() {
        // Rows are rebuilt from scratch on every call, so a refetch never leaves duplicate rows.
        layoutLocations.removeAllViews();
        // AddLocationActivity reads the count kept by ActivityViewLocations and allows delete only when more than one.
        ActivityViewLocations.loc_count = user != null && user.getLocations() != null ? user.getLocations().size() : 0;
        // A zero count also covers a null user or a null list, so the loop below never sees
        // either.
        if (ActivityViewLocations.loc_count == 0) {
            return;
        }
        for (TLocation location : user.getLocations()) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_location, layoutLocations, false);
            LocationHolder holder = new LocationHolder(view, this);
            holder.populateData(location, user.getUuid());
            layoutLocations.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result triggers a refetch; cancelling the location screen leaves the list as
        // it was.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            getUserFromServer();
        }
    }

    private void getUserFromServer() {
        Networking networking = VallaNex.getNetworkObj();
        // With no network object or no user, no request is made and the progress bar stays hidden.
        if (networking == null || user == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The user's uuid replaces the ":uuid" placeholder in the request path.
        networking.getData("https://www.medportal.example/api/v2/users/:uuid".replace(":uuid", user.getUuid()), null, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressBar.setVisibility(View.GONE);
                try {
                    TPersonalUserProfile updated = new Gson().fromJson(new String(response), TPersonalUserProfile.class);
                    // A null parse result or a parse exception keeps the previous profile and
                    // rows.
                    if (updated != null) {
                        user = updated;
                        populateLocations();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Always finishes with RESULT_CANCELED and puts the current profile, refreshed or not, into
     * "user".
     */
    private void finishWithUser() {
        Intent result = new Intent();
        result.putExtra("user", user);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithUser();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow takes the same exit path as back, so both return the profile.
        if (item.getItemId() == android.R.id.home) {
            finishWithUser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
