package com.vallanex.conference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.ActivityChooseProfileDetails;
import com.vallanex.userprofile.Adapters.ProfileMultilineAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.user.TCity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Picks a city for the conference location filter. Extras "isLocation" (true) and "title". The
 * cities come from GET /api/v2/cities, cached for a day in "cities_json"/"cities_date". Out:
 * RESULT_OK with the city as the TBase extra "result" (uuid, name).
 */
public class ActivityChooseItem extends ActivityChooseProfileDetails {

    private final LinkedHashMap<String, TBase> items = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isLocation", false)) {
            loadCities();
        }
    }

    @Override
    protected ArrayList<String> readNames() {
        return new ArrayList<>(items.keySet());
    }

    @Override
    protected void putResult(Intent output, String name) {
        output.putExtra("result", items.get(name));
    }

    private void loadCities() {
        SharedPrefManager prefs = SharedPrefManager.getInstance(this);
        String cached = prefs.getValue("cities_json");
        long age = Long.MAX_VALUE;
        try {
            age = Calendar.getInstance().getTimeInMillis() - Long.parseLong(prefs.getValue("cities_date"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (cached != null && !cached.isEmpty() && age >= 0 && age < 24L * 60 * 60 * 1000) {
            showCities(cached);
            return;
        }
        Networking networking = VallaNex.getNetworkObj();
        if (networking == null) {
            return;
        }
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        networking.getData("https://www.medconnect.example/api/v2/cities", null, new OnGetResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                String body = response == null ? "" : new String(response);
                if (!body.isEmpty()) {
                    SharedPrefManager.getInstance(getApplicationContext()).StorePreference("cities_json", body);
                    SharedPrefManager.getInstance(getApplicationContext()).StorePreference("cities_date", Calendar.getInstance().getTimeInMillis() + "");
                    showCities(body);
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showCities(String json) {
        try {
            ArrayList<TCity> cities = new Gson().fromJson(json, new TypeToken<ArrayList<TCity>>() {
            }.getType());
            items.clear();
            for (TCity city : cities) {
                String label = city.getName();
                if (city.getState() != null && !city.getState().isEmpty()) {
                    label += ", " + city.getState();
                }
                items.put(label, new TBase(city.getUuid(), city.getName()));
            }
            multilineAdapter = new ProfileMultilineAdapter(this, readNames());
            recyclerViewList.setAdapter(multilineAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
