/*
 * Lets the user add, edit or delete one location on their profile and send it to the profile
 * service as a PATCH request. An address is recognised in one of two ways. Picking an autocomplete
 * suggestion resolves the place through the Places API and the Android Geocoder. Tapping "locate
 * me" checks permissions, takes the best last known fix and sends it to the Geocoding web service.
 * Both paths fill the shared address fields and recognisedAddressText, and validate compares the
 * typed text against that value. Submit copies the non-empty fields onto a TLocation and sends it,
 * and delete sends the same object flagged as deleted; on success either one finishes with
 * RESULT_OK.
 */
package com.vallanex.userprofile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.AutoCompletePlace;
import dtos.user.TLocation;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click handler, Places connection-failure listener and LocationListener.
 * It registers itself for location updates in getGeoLocation and removes that registration in
 * onDestroy.
 */
public class AddLocationActivity extends NetworkAppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, LocationListener {

    AutoCompleteTextView autoCompleteTextView;
    PlacesAutoCompleteAdapter mAdapter;
    private AppCompatButton buttonSubmit;
    ImageView imageViewLocate;
    CheckBox checkBoxMarkCurrent;
    LinearLayout layoutLocateMe;
    TextView textViewDelete;
    private ProgressBar progressBar = null;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Address parts gathered from a picked place or a geocode response. An empty string means the
     * part is unknown, so submit leaves the matching TLocation field unchanged.
     */
    String cityText = "", stateText = "", countryText = "", addressText = "", recognisedAddressText = "";
    /**
     * latLongText holds "lat,lng" with each value rounded to three decimals, for example
     * "39.906,-105.122".
     */
    String latLongText = "", pincode = "";
    /**
     * Null means the screen is adding a new location; a value from the "location" extra means it
     * is editing that one. Submit creates the object when it is still null.
     */
    TLocation location;
    String action = "";
    private String userUUID = "";
    /**
     * isCurrent pre-checks the checkbox. isLocateMe marks a geocode lookup started by the "locate
     * me" control, so its result is written into the text field. gotData stops further lookups
     * once one has succeeded, and each "locate me" tap resets it.
     */
    boolean isCurrent = false, isLocateMe = false, gotData = false;

    //location data
    LocationManager locationmanager;
    Criteria cri;
    private final int GEOLOCATION_PERMISSION_CODE = 1;
    private final int REQUEST_READ_PHONE_STATE = 2;
    /**
     * Kept from onCreateOptionsMenu so showDeleteMenu can reach the delete item; it stays null
     * until the menu is created.
     */
    Menu menu;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 3;
    String locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initView because initView, populateData and the title all depend
        // on location and isCurrent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);
        Toolbar mToolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(getIntent().getStringExtra("userUUID") != null) {
            userUUID = getIntent().getStringExtra("userUUID");
        }
        if(getIntent().getSerializableExtra("location") != null) {
            location = (TLocation) getIntent().getSerializableExtra("location");
        }

        isCurrent = getIntent().getBooleanExtra("isCurrent", false);

        if(location != null) {
            getSupportActionBar().setTitle(getString(R.string.edit_location));
        } else {
            getSupportActionBar().setTitle(getString(R.string.add_location));
        }


        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        mGoogleApiClient.connect();

        initView();
    }

    public void initView() {
        progressBar = findViewById(R.id.progressBar_newsfeed);
        buttonSubmit = findViewById(R.id.button_submit);
        imageViewLocate = findViewById(R.id.imageView_locate);
        layoutLocateMe = findViewById(R.id.layout_locate_me);
        autoCompleteTextView = findViewById(R.id.autocomplete);
        checkBoxMarkCurrent = findViewById(R.id.checkboxMarkCurrent);
        textViewDelete = findViewById(R.id.textViewDelete);

        // The adapter shares the same Places client; onStart and onStop attach and detach it as
        // the client connects and disconnects.
        mAdapter = new PlacesAutoCompleteAdapter(this);
        mAdapter.setGoogleApiClient(mGoogleApiClient);
        autoCompleteTextView.setAdapter(mAdapter);

        // The delete link is hidden when adding, and also when editing while
        // ActivityViewLocations.loc_count is 1 or less.
        if(location != null) {
            if(ActivityViewLocations.loc_count <= 1) {
                textViewDelete.setVisibility(View.GONE);
            }
        } else {
            textViewDelete.setVisibility(View.GONE);
        }

        // The chosen suggestion's text is stored as recognisedAddressText so that validate accepts
        // it. The structured fields are then filled asynchronously by findPlaceById.
        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            final AutoCompletePlace item = (AutoCompletePlace) parent.getItemAtPosition(position);
            recognisedAddressText = item.toString();
            autoCompleteTextView.setText(item.toString());
            findPlaceById(item.getPlaceId());
            hideSoftKeyboard();
        });

        // Only the Done action is consumed, by hiding the keyboard; other editor actions return
        // false and get default handling.
        autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard();
                return true;
            }
            return false;
        });

        // Each toggle sends an analytics event labelled with the user name and the new checked
        // state.
        checkBoxMarkCurrent.setOnCheckedChangeListener((compoundButton, b) -> VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-User-Data")
                .setAction("Profile add location mark as current switch clicked")
                .setLabel(VallaNex.getUserName() + " " + checkBoxMarkCurrent.isChecked())
                .build()));

        layoutLocateMe.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        textViewDelete.setOnClickListener(this);

        // This runs before populateData, and populateData can only check the box, never uncheck
        // it. A true isCurrent extra therefore wins over a stored location that is not marked
        // present.
        if(isCurrent) {
            checkBoxMarkCurrent.setChecked(true);
        }

        if(location != null) {
            populateData();
        }
    }

    /**
     * Fills the edit form from the stored location; the stored address line is also one of the
     * texts validate accepts in edit mode.
     */
    public void populateData() {
        if(location.isPresent()) {
            checkBoxMarkCurrent.setChecked(true);
        }
        autoCompleteTextView.setText(location.getAddressLine());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAdapter.setGoogleApiClient(mGoogleApiClient);
    }

    @Override
    protected void onStop() {
        // The adapter is detached before the client disconnects, so no prediction query is sent
        // through a disconnected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mAdapter.setGoogleApiClient(null);
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Update Location Details Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        // locationmanager stays null until "locate me" is used, so there may be no registration to
        // remove.
        if (locationmanager != null) {
            locationmanager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Failures are ignored. findPlaceById then returns early because the client is not connected.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Asks for predictions inside a fixed bounding box with a type filter. Each prediction is
     * appended to the adapter as an AutoCompletePlace, and existing entries are not cleared first.
     * The callback waits up to 10 seconds.
     */
    public void displayPredictiveResults(String query) {
        LatLngBounds bounds = new LatLngBounds(new LatLng(39.906374, -105.122337), new
                LatLng(39.949552, -105.068779));
        ArrayList<Integer> typeFilters = new ArrayList<>();
        typeFilters.add(34);
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(5)
                .build();
        System.out.println(query);
        PendingResult<AutocompletePredictionBuffer> result =
                Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, query,
                        bounds, typeFilter);
        result.setResultCallback(places -> {
            if (places == null) {
                return;
            }

            if (places.getStatus().isSuccess()) {
                // Passing null to getPrimaryText and getSecondaryText returns the plain text with
                // no highlight spans.
                for(AutocompletePrediction prediction : places) {
                    AutoCompletePlace autoCompletePlace = new AutoCompletePlace(
                            prediction.getPlaceId(),
                            prediction.getPrimaryText(null).toString(),
                            prediction.getSecondaryText(null).toString()
                    );
                    mAdapter.add(autoCompletePlace);
                }
            }
            // The buffer is released after the loop has copied what it needs out of each
            // prediction, and it is also released when the status is a failure.
            places.release();
        }, 10, TimeUnit.SECONDS);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Serialises the whole TLocation with Gson into a body of the form {"locations":[{...}]} and
     * PATCHes it to the user URL, with :uuid replaced. If the network object is null nothing is
     * sent. Any exception is only printed, so the user sees no message in either case.
     */
    private void sendLocationDetail() {
        try {
            String url = "https://api.profile-service.example/api/v2/users/:uuid".replace(":uuid", userUUID);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArrayLoc = new JSONArray();
            jsonArrayLoc.put(new JSONObject(new Gson().toJson(location)));
            jsonObject.put("locations", jsonArrayLoc);

            Networking networkInterface = VallaNex.getNetworkObj();
            if (networkInterface != null) {
                // The body is encoded as UTF-8.
                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                networkInterface.patchDataJson(AddLocationActivity.this, url,
                        entity, "application/json",
                        new LocationResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same single-entry locations body as sendLocationDetail with "deleted": true added
     * to the entry. Only JSONException is caught here.
     */
    private void deleteLocation() {
        try {
            String url = "https://api.profile-service.example/api/v2/users/:uuid".replace(":uuid", userUUID);
            JSONObject jsonObject = new JSONObject();
            JSONArray locationsArray = new JSONArray();
            JSONObject object = new JSONObject(new Gson().toJson(location));
            object.put("deleted", true);
            locationsArray.put(object);
            jsonObject.put("locations", locationsArray);

            Networking networkInterface = VallaNex.getNetworkObj();
            if(networkInterface != null) {
                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                networkInterface.patchDataJson(AddLocationActivity.this, url, entity,
                        "application/json", new DeleteEducationResponseListener());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a picked suggestion into structured fields. On an empty id or a disconnected client
     * it returns before anything changes, so the fields keep their earlier values.
     */
    private void findPlaceById(String id) {
        if (TextUtils.isEmpty(id) || mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, id);
        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull PlaceBuffer places) {
                if (places.getStatus().isSuccess()) {
                    // On a successful status the first place in the buffer is taken as the match.
                    final Place myPlace = places.get(0);
                    // The place name is prefixed only when the address does not already contain
                    // it. Name "Central Library" with address "12 Main St" gives "Central Library
                    // 12 Main St"; an address of "Central Library, 12 Main St" is used as it is.
                    if(!myPlace.getAddress().toString().contains(myPlace.getName())) {
                        addressText = myPlace.getName() + " " + myPlace.getAddress().toString();
                    } else {
                        addressText = myPlace.getAddress().toString();
                    }
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    List<Address> addresses = null;
                    pincode = cityText = stateText = countryText = latLongText = "";
                    try {
                        // Reverse geocoding asks for at most one result; only the first entry's
                        // fields are copied, and each is copied only when non-null; fields are
                        // cleared first so values from an earlier place do not survive.
                        addresses =  geocoder.getFromLocation(myPlace.getLatLng().latitude, myPlace.getLatLng().longitude, 1);
                        if (addresses.size() > 0) {
                            if(addresses.get(0).getPostalCode() != null) pincode = addresses.get(0).getPostalCode();
                            if(addresses.get(0).getLocality() != null) cityText = addresses.get(0).getLocality();
                            if(addresses.get(0).getAdminArea() != null) stateText = addresses.get(0).getAdminArea();
                            if(addresses.get(0).getCountryName() != null) countryText = addresses.get(0).getCountryName();
                            // "#0.000" rounds to three decimals, so 39.9063741 becomes "39.906".
                            // The coordinates come from the geocoder's address, not from the place
                            // itself.
                            DecimalFormat df = new DecimalFormat("#0.000");
                            latLongText = df.format(addresses.get(0).getLatitude()) + "," + df.format(addresses.get(0).getLongitude());
                        }
                    } catch (IOException e) {
                        // On an I/O failure the cleared fields stay empty while addressText keeps
                        // the place address, so submit updates only the address line.
                        e.printStackTrace();
                    }
                    // Suggestions are cleared only after a successful lookup.
                    mAdapter.clear();
                }
                // The buffer is released whether or not the lookup succeeded.
                places.release();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_locate_me:
                // Setting isLocateMe lets the geocode result fill the text field, and resetting
                // gotData allows a fresh lookup even if one succeeded before.
                isLocateMe = true;
                gotData = false;
                getLocationData();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile add location pick location clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                break;
            case R.id.button_submit:
                if(validate()) {
                    if(location == null) {
                        // Only non-empty fields overwrite existing values, so editing without a
                        // new pick keeps the stored city, state and other parts. The present flag,
                        // referrer and url are set on every submit.
                        location = new TLocation();
                    }
                    if(!addressText.isEmpty())
                        location.setAddressLine(addressText);
                    if(!cityText.isEmpty())
                        location.setCity(cityText);
                    location.setPresent(checkBoxMarkCurrent.isChecked());
                    if(!stateText.isEmpty())
                        location.setState(stateText);
                    if(!countryText.isEmpty())
                        location.setCountry(countryText);
                    if(!pincode.isEmpty())
                        location.setPincode(pincode);
                    if(!latLongText.isEmpty())
                        location.setLatLong(latLongText);
                    location.setReferrer("Android");
                    location.setUrl("");
                    sendLocationDetail();
                }
                // The submit event is tracked whether or not validation passed.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile add location submit clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                break;
            // Deletion runs only after the user confirms in the dialog; cancel just closes it.
            case R.id.textViewDelete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.delete_confirmation));
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    deleteLocation();
                    dialog.dismiss();
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile add location delete clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                break;
            }
        }
    }

    /**
     * Returns true only for non-empty text that is recognised. In edit mode the text passes if it
     * equals either the stored address line or recognisedAddressText. For example, with a stored
     * line "12 Main St", typing "12 Main Street" without picking a suggestion fails both checks
     * and is rejected. If the stored address line is null, that check is skipped and any non-empty
     * text passes.
     */
    public boolean validate() {
        boolean valid = false;
        String enteredText = autoCompleteTextView.getText().toString().trim();
        if(enteredText.isEmpty()) {
            Toast.makeText(this, "Please enter valid address", Toast.LENGTH_SHORT).show();
        } else {
            // A new location can only pass when the text matches recognisedAddressText, so free-typed text
            // that was never picked from suggestions or filled by "locate me" is rejected.
            if (location == null) {
                if (!enteredText.equals(recognisedAddressText.trim())) {
                    Toast.makeText(this, "Entered location is not recognized", Toast.LENGTH_SHORT).show();
                    return valid;
                }
            } else if(recognisedAddressText != null && location.getAddressLine() != null &&
                    !enteredText.equals(location.getAddressLine().trim()) &&
                    !enteredText.equals(recognisedAddressText.trim())) {
                Toast.makeText(this, "Entered location is not recognized", Toast.LENGTH_SHORT).show();
                return valid;
            }
            valid = true;
        }
        return valid;
    }

    /**
     * latLongText is built from the rounded coordinates, but the request sends the raw strings;
     * "39.9063741" is stored as "39.906" while the full value goes to the service. The progress
     * bar is hidden only by GeolocationDataResponse.
     */
    public void getLocationJson(String lat, String lng) {
        progressBar.setVisibility(View.VISIBLE);
        DecimalFormat df = new DecimalFormat("#0.000");
        latLongText = df.format(Double.parseDouble(lat)) + "," + df.format(Double.parseDouble(lng));
        Networking networkInstance = VallaNex.getNetworkObj();
        if(networkInstance != null) {
            String url = "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_GEOCODING_API_KEY"
                    + "&latlng=" + lat + "," + lng;
            networkInstance.getDataUncached(url, null, new GeolocationDataResponse());
        }
    }

    /**
     * gotData is set on any HTTP success, even when the JSON status is not OK, which stops
     * getGeoLocation from starting another lookup.
     */
    class GeolocationDataResponse extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            progressBar.setVisibility(View.GONE);
            gotData = true;
            String response = new String(bytes);
            processGeoCodeJson(response);
        }

        @Override
        public void onFailure(int statusCode, byte[] bytes) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first result is read. An empty results array makes getJSONObject(0) throw a
     * JSONException, which is caught, and the fields stay as they were.
     */
    private void processGeoCodeJson(String response) {
        try {
            JSONObject rootJson = new JSONObject(response);
            String status = rootJson.optString("status");
            if(status.equalsIgnoreCase("OK")){
                JSONArray results = rootJson.getJSONArray("results");
                if(results != null) {
                    JSONObject rootObj = results.getJSONObject(0);
                    addressText = rootObj.optString("formatted_address", "");
                    // Also set as recognisedAddressText so validate accepts the geocoded address as a
                    // recognised location.
                    recognisedAddressText = addressText;
                    // Each component is classified by the first entry of its "types" array. For
                    // example, {"long_name":"Example
                    // County","types":["administrative_area_level_2","political"]} sets cityText
                    // to "Example County". Fields are not cleared first, so a part missing from
                    // the response keeps its earlier value.
                    JSONArray addressComponents = rootObj.getJSONArray("address_components");
                    for(int i=0; i < addressComponents.length(); i++) {
                        JSONObject comp = (JSONObject) addressComponents.get(i);
                        String type = comp.getJSONArray("types").get(0).toString();
                        if(type.equalsIgnoreCase("administrative_area_level_2")) {
                            cityText = comp.optString("long_name", "");
                        } else if(type.equalsIgnoreCase("administrative_area_level_1")) {
                            stateText = comp.optString("long_name", "");
                        } else if(type.equalsIgnoreCase("country")) {
                            countryText = comp.optString("long_name", "");
                        } else if(type.equalsIgnoreCase("postal_code")) {
                            pincode = comp.optString("long_name", "");
                        }
                    }
                    // Only a lookup started by "locate me" writes into the text field. The flag is
                    // cleared so a later response does not overwrite the user's text.
                    if(isLocateMe) {
                        isLocateMe = false;
                        autoCompleteTextView.setText(addressText);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it shows a toast and, after 500 ms, returns RESULT_OK and finishes so the caller
     * can refresh. On failure it only shows a toast and the screen stays open for a retry.
     */
    class LocationResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Toast.makeText(getBaseContext(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }, 500);
        }

        @Override
        public void onFailure(int statusCode, byte[] bytes) {
            System.out.println(statusCode);
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_add_location, menu);

        // This uses the same visibility rule as the delete link in initView: delete is offered
        // only when editing while ActivityViewLocations.loc_count is above 1.
        if(location != null) {
            if (ActivityViewLocations.loc_count > 1) {
                showDeleteMenu(true);
            } else {
                showDeleteMenu(false);
            }
        } else {
            showDeleteMenu(false);
        }

        return true;
    }

    /**
     * Assumes the first item in menu_add_location is the delete action.
     */
    void showDeleteMenu(boolean show) {
        if(menu.getItem(0) != null) {
            MenuItem item = menu.getItem(0);
            item.setVisible(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // In add mode, back asks for confirmation once an address has been recognised. In
                // edit mode with text that differs from the stored line, it asks unless the text
                // is empty while recognisedAddressText is not; in that case, as when nothing
                // changed, it leaves at once. Returning true keeps the home press from reaching
                // the superclass.
                String enteredText = autoCompleteTextView.getText().toString();
                if(location == null && !recognisedAddressText.isEmpty()) {
                    showBackConfirmation();
                } else if(location != null && !enteredText.equals(location.getAddressLine())) {
                    if(enteredText.equals(recognisedAddressText) || !enteredText.isEmpty()) {
                        showBackConfirmation();
                    } else {
                        supportFinishAfterTransition();
                    }
                } else {
                    supportFinishAfterTransition();
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Profile add location back clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            // This repeats the delete-link flow; break passes the item on to the superclass after
            // the dialog is shown.
            case R.id.action_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.delete_confirmation));
                builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    deleteLocation();
                    dialog.dismiss();
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile add location delete clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same pattern as LocationResponseListener, but it waits 2000 ms before returning RESULT_OK
     * and finishing.
     */
    class DeleteEducationResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            Toast.makeText(AddLocationActivity.this, getString(R.string.update_success), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(() -> {
                setResult(Activity.RESULT_OK);
                finish();
            }, 2000);
        }

        @Override
        public void onFailure(int statusCode, byte[] bytes) {
            Toast.makeText(AddLocationActivity.this, getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Yes leaves without saving anything; cancel keeps the user on the form.
     */
    public void showBackConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.back_confirmation));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            supportFinishAfterTransition();
            dialog.dismiss();
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On Android M and later, permission is requested only when neither fine nor coarse location
     * is granted; either grant is enough to go on. The answer arrives in
     * onRequestPermissionsResult. Earlier versions grant permissions at install, so the lookup
     * runs directly.
     */
    public void getLocationData() {
        locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        cri = new Criteria();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, GEOLOCATION_PERMISSION_CODE);
            } else {
                getGeoLocation();
            }
        } else {
            getGeoLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == GEOLOCATION_PERMISSION_CODE) {
            // grantResults[0] is the fine-location result, because fine location was the first
            // permission requested.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getGeoLocation();
            }
            // This check runs only when permission was not granted, so the settings dialog
            // appears when no rationale is due.
            else if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                alertLocationPermission();
            }
        }
    }

    /**
     * Needs locationmanager and cri from getLocationData. With a last known fix and no successful
     * lookup yet, it starts web geocoding. Without a fix during "locate me", it points the user
     * either to the location settings (GPS off) or to the app's permission settings. It then asks
     * for updates every 1000 ms or 1 m.
     */
    public void getGeoLocation() {
        String provider = locationmanager.getBestProvider(cri, false);
        if(provider!=null && !provider.equals("")) {
            Location location = getLastKnownLocation();
            if (location != null) {
                if(!gotData) {
                    getLocationJson("" + location.getLatitude(), "" + location.getLongitude());
                }
            } else if(isLocateMe) {
                if (!locationmanager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                    alertEnableGpsPermission();
                } else {
                    alertLocationPermission();
                }
            }
            locationmanager.requestLocationUpdates(provider, 1000, 1, this);
        }
    }

    /**
     * Sends a broadcast with the GPS_ENABLED_CHANGE action and an enabled=true extra; no field of
     * this activity changes.
     */
    private void turnGPSOn(){
        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
        intent.putExtra("enabled", true);
        sendBroadcast(intent);

    }

    /**
     * Reassigns locationmanager from the application context and checks every enabled provider,
     * keeping the fix with the smallest accuracy radius. For example, a GPS fix at 8 m beats a
     * network fix at 40 m. Returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        locationmanager = (LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = locationmanager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationmanager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    /**
     * Nothing reruns the lookup after the user comes back from the settings screen; "locate me"
     * must be tapped again.
     */
    public void alertEnableGpsPermission() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        // setting Dialog Message
        alertDialog.setMessage(R.string.gps_access);

        // On pressing OK, open the location settings
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));

        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        // Showing Alert Message
        alertDialog.show();
    }

    public void alertLocationPermission() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        // setting Dialog Message
        alertDialog.setMessage(R.string.location_access);

        // On pressing OK, open the app details settings
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> startInstalledAppDetailsActivity(AddLocationActivity.this));

        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Opens this app's details page in system settings through a package: URI. NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that settings screen out of the back stack and the recents list. A
     * null activity does nothing.
     */
    public void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
