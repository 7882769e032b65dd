/*
 * Collects the user's mobile number and city on one page of a ViewPager onboarding flow. Tapping
 * the location field loads a city list, either from a JSON string cached in shared preferences or,
 * when that is empty or its timestamp is a day or more away from now, from a server request that
 * refreshes the cache. The list is handed to a city chooser activity, and a successful result
 * fills the location field. The next button validates both fields, copies them into the activity's
 * static registeredUser, moves the pager forward one page and sends an analytics event.
 */
package com.vallanex.profileonboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.ActivityChooseCity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.user.TCity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContactOnboardingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactOnboardingFragment extends Fragment {
    /**
     * Request code given to startActivityForResult when opening the city chooser.
     */
    private static final int REQUEST_ADD_LOCATION = 2;
    /**
     * Static, so it is shared by every instance and keyed by city name; a later city with an equal
     * name replaces the earlier entry but keeps its original insertion position.
     */
    private static Map<String, TCity> citiesMap = new LinkedHashMap<>();
    private EditText mobileNumberEditText;
    private EditText locationEdittext;
    private AppCompatButton nextButton;
    private View parentLayout;
    private ArrayList<TCity> cities;
    private ProfileOnboardingActivity mProfileOnboardingActivity;
    private ViewPager mViewPager;

    /**
     * The pager and activity are set directly on the instance rather than passed as arguments; a
     * fragment recreated by the system takes both again from its container and host in onCreateView.
     */
    public static final ContactOnboardingFragment newInstance(ViewPager onboardingViewPager, ProfileOnboardingActivity profileOnboardingActivity) {

        ContactOnboardingFragment fragment = new ContactOnboardingFragment();
        fragment.mViewPager = onboardingViewPager;
        fragment.mProfileOnboardingActivity = profileOnboardingActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentLayout = inflater.inflate(R.layout.fragment_contact_onboarding, container, false);
        // A fragment recreated by the system lacks the pager and activity that newInstance set, so
        // both are recovered here from the container and the host.
        if (container instanceof ViewPager)
            mViewPager = (ViewPager) container;
        if (getActivity() instanceof ProfileOnboardingActivity)
            mProfileOnboardingActivity = (ProfileOnboardingActivity) getActivity();
        mobileNumberEditText = parentLayout.findViewById(R.id.mobile_number_edittext);
        locationEdittext = parentLayout.findViewById(R.id.location_edittext);
        nextButton = parentLayout.findViewById(R.id.next_button);

        nextButton.setOnClickListener(v -> {
            if (!validate())
                return;

            // registeredUser is a static field on the activity that collects data across the
            // onboarding pages; it is filled before the pager advances.
            ProfileOnboardingActivity.registeredUser.setContact(mobileNumberEditText.getText().toString());
            ProfileOnboardingActivity.registeredUser.setCity(locationEdittext.getText().toString());

            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Contact Onboarding Next Clicked").setLabel("Profile Onboarding").build());
        });

        locationEdittext.setOnClickListener(v -> getCitiesFromServer());

        return parentLayout;
    }

    public boolean validate() {
        boolean valid = true;

        String mobileNumber = mobileNumberEditText.getText().toString();
        String location = locationEdittext.getText().toString();

        // Only the length is checked: "98765" fails, while any text of ten or more characters
        // passes.
        if (mobileNumber.isEmpty() || mobileNumber.length() < 10) {
            mobileNumberEditText.setError(getString(R.string.enter_valid_phone));
            valid = false;
        } else {
            mobileNumberEditText.setError(null);
        }

        // Any location text of at least four characters passes, whether typed or set from the
        // chooser.
        if (location.isEmpty() || location.length() < 4) {
            locationEdittext.setError(getString(R.string.please_enter_location));
            valid = false;
        } else {
            locationEdittext.setError(null);
        }

        // Both fields are checked before returning, so both error messages can show at once.
        return valid;
    }


    private void getCitiesFromServer() {
        // Age of the cached city list in days
        int days = 0;
        try {
            // Elapsed milliseconds divided by 86,400,000 and truncated: a cache stored 30 hours
            // ago gives 108,000,000 / 86,400,000 = 1, while 23 hours gives 0. If the stored date
            // does not parse, days stays 0.
            days = (int) ((Calendar.getInstance().getTimeInMillis() - Long.parseLong(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("cities_date"))) / (1000 * 60 * 60 * 24));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        String citiesJson = SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("cities_json");


        // A negative age happens when the stored time lies in the future, and it also forces a
        // refetch.
        if (citiesJson.isEmpty() || (days >= 1 || days <= -1)) {
            //cities are not cached or the cache is stale, so fetch them, save to shared preferences and show list

            RequestParams requestParams = new RequestParams();
            Networking networkingObj = VallaNex.getNetworkObj();
            // With no network object, no request is sent and no list appears.
            if (networkingObj != null)
                networkingObj.getData("https://www.medportal.example/api/v2/cities", requestParams, new CityDataResponseListener());
        } else {
            //city data is present in shared preferences and is updated
            try {
                JSONArray jsonArray = new JSONArray(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("cities_json"));
                // The parsed array is turned back into a string so Gson can map it to a list of
                // TCity.
                cities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TCity>>() {
                }.getType());
                showCityList(cities);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showCityList(ArrayList<TCity> cities) {


        // Fills the static name-to-city map before the chooser opens.
        for (TCity t : cities)
            citiesMap.put(t.getName(), t);


        Bundle bundle = new Bundle();
        bundle.putSerializable("list", cities);
        bundle.putString("title", getResources().getString(R.string.select_location));
        Intent intent = new Intent(getActivity(), ActivityChooseCity.class);
        intent.putExtras(bundle);
        // Started through the host activity with REQUEST_ADD_LOCATION; requireNonNull throws if
        // the fragment is no longer attached.
        Objects.requireNonNull(getActivity()).startActivityForResult(intent, REQUEST_ADD_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not compared here, so any OK result with a "result" extra sets the
        // location text.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            locationEdittext.setText(result);
        }
    }

    /**
     * Inner class, so a successful response writes the fragment's cities field and opens the
     * chooser from this fragment.
     */
    class CityDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            //success
            try {

                String response = new String(responseBody);
                JSONArray jsonArray = new JSONArray(response);
                // An empty array leaves the existing cache and timestamp untouched and opens
                // nothing.
                if (jsonArray.length() > 0) {
                    // The raw response and the current time are the two values getCitiesFromServer
                    // reads back to decide whether the cache is still fresh.
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("cities_json", response);
                    //date also

                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("cities_date", Calendar.getInstance().getTimeInMillis() + "");

                    cities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TCity>>() {
                    }.getType());
                    if (cities != null)
                        showCityList(cities);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed request leaves the cache and the location field unchanged and opens no chooser.
         */
        @Override
        public void onFailure(int statusCode, byte[] response) {

        }
    }

}
