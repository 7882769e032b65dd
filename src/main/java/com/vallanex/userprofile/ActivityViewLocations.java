package com.vallanex.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * All the user's places, current and previous, each with an edit icon (AddLocationActivity with
 * the location), plus "add location". Extra "user" (TPersonalUserProfile). The list is fetched
 * again after a change, and the screen ends with RESULT_OK when something changed so that the
 * profile reloads.
 */
public class ActivityViewLocations extends NetworkAppCompatActivity {

    /** Number of the user's locations; AddLocationActivity offers delete only when more than one. */
    public static int loc_count = 0;
    private static final int REQUEST_LOCATION = 1;

    private TPersonalUserProfile user;
    private LinearLayout layoutLocations;
    private ProgressBar progressBar;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_locations);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.locations));

        user = (TPersonalUserProfile) getIntent().getSerializableExtra("user");
        layoutLocations = findViewById(R.id.layout_locations);
        progressBar = findViewById(R.id.progressBar_newsfeed);
        findViewById(R.id.textView_add_location).setOnClickListener(v -> openLocation(null));
        populateLocations();
    }

    private void populateLocations() {
        layoutLocations.removeAllViews();
        loc_count = user != null && user.getLocations() != null ? user.getLocations().size() : 0;
        if (loc_count == 0) {
            return;
        }
        for (TLocation location : user.getLocations()) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_view_location, layoutLocations, false);
            TextView textViewName = view.findViewById(R.id.textView_location_name);
            TextView textViewType = view.findViewById(R.id.textView_location_type);
            textViewName.setText(location.getCity() != null && !location.getCity().isEmpty() ? location.getCity() : location.getAddressLine());
            textViewType.setText(getString(location.isPresent() ? R.string.current_locations : R.string.previous_location));
            view.findViewById(R.id.imageView_edit).setOnClickListener(v -> openLocation(location));
            layoutLocations.addView(view);
        }
    }

    private void openLocation(TLocation location) {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(this, AddLocationActivity.class);
        intent.putExtra("userUUID", user.getUuid());
        if (location != null) {
            intent.putExtra("location", location);
        }
        startActivityForResult(intent, REQUEST_LOCATION);
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction(location == null ? "Profile view locations add clicked" : "Profile view locations edit clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            changed = true;
            getUserFromServer();
        }
    }

    private void getUserFromServer() {
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null || user == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        networking.getData("https://www.medportal.example/api/v2/users/:uuid".replace(":uuid", user.getUuid()), null, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressBar.setVisibility(View.GONE);
                try {
                    TPersonalUserProfile updated = new Gson().fromJson(new String(response), TPersonalUserProfile.class);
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

    @Override
    public void onBackPressed() {
        setResult(changed ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
