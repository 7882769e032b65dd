/*
 * Collects one employment entry during profile onboarding and then submits the whole onboarding
 * profile. Tapping the organisation, location or designation field fetches a list and opens a
 * chooser activity. Cities and designations come from a preference cache younger than a day or
 * from the network, and organisations always come from the network. onActivityResult puts the
 * chosen name into the field and its uuid into the field's tag. Submit validates the fields, moves
 * the pager on, builds a TEmployment from the field texts and tags, stores it on the activity's
 * shared registeredUser profile and posts that profile.
 */
package com.vallanex.profileonboarding;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
import com.vallanex.common.Utility;
import com.vallanex.login.WelcomeActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.ActivityChooseCity;
import com.vallanex.userprofile.ActivityChooseOrganisation;
import com.vallanex.userprofile.ActivityChooseProfileDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.user.TCity;
import dtos.user.TEmployment;
import dtos.user.TOrganisation;
import dtos.user.TPersonalUserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the three list-backed fields and the month-year
 * picker listener for the start date.
 */
public class EmploymentOnBoardingFragment extends Fragment implements SimpleDatePickerDialog.OnDateSetListener, View.OnClickListener {

    private TextWatcher textWatcher;
    private ViewPager mViewPager;
    private EditText editTextOrganization, editTextLocation, editTextDesignation, editTextStartDate;
    private TextView textViewPresent;
    private AppCompatButton buttonCancel,buttonSubmit;
    /**
     * Built lazily and then reused by getExperience, so repeated submits update the same object
     * rather than a fresh one.
     */
    private TEmployment experience = null;
    private String userUUID = "";

    private ProgressBar progressBar = null;
    private String associationuuid = "";

    /**
     * Static, so names seen in one fragment instance are still there in the next one. Entries map
     * a city name to its TCity and are added with each city list shown but never removed. A name
     * that repeats keeps the last city put under it.
     */
    private static Map<String, TCity> citiesMap = new LinkedHashMap<String, TCity>();

    /**
     * Static map from organisation name to TOrganisation, filled each time the organisation list
     * is shown.
     */
    private static Map<String, TOrganisation> organisationsMap = new LinkedHashMap<String, TOrganisation>();

    /**
     * Maps a designation name to its uuid. It is rebuilt from scratch in showDesignationList, and
     * onActivityResult uses it to turn the chosen name back into a uuid.
     */
    private static Map<String, String> designationsMap = new LinkedHashMap<>();


    /**
     * The field that onDateSet writes into, set just before the picker is shown.
     */
    private EditText targetEditText;

    private View parentLayout;
    /**
     * Copied into the employment's current flag by getExperience.
     */
    private boolean isPresent;
    private ArrayList<TCity> cities;
    private ArrayList<TOrganisation> organisations;
    private ArrayList<TBase> designations;
    /**
     * Whole days since a cached list was stored. Here -1 means the stored timestamp was unusable,
     * and in that case the cache is skipped.
     */
    private int daysDuration = 0;
    private ProgressDialog progressDialog = null;
    private ProfileOnboardingActivity mProfileOnboardingActivity;
    /**
     * Request codes that route chooser results in onActivityResult. The choosers are started
     * through the host activity, so their results first arrive at that activity with these codes.
     */
    private static final int REQUEST_ADD_ORGANISATION = 0;
    private static final int REQUEST_ADD_DESIGNATION = 1;
    private static final int REQUEST_ADD_LOCATION = 2;

    /**
     * The pager and activity are set as plain fields rather than arguments, so a re-created
     * fragment starts without them. onCreateView recovers both from the container and the host
     * when it can.
     */
    public static EmploymentOnBoardingFragment newInstance(ViewPager viewPager, ProfileOnboardingActivity mProfileOnboardingActivity){
        EmploymentOnBoardingFragment fragment = new EmploymentOnBoardingFragment();
        fragment.mViewPager = viewPager;
        fragment.mProfileOnboardingActivity = mProfileOnboardingActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fallback for a fragment re-created by the system, where newInstance was not used and the
        // fields are null.
        if (mViewPager == null && container instanceof ViewPager) {
            mViewPager = (ViewPager) container;
        }
        if (mProfileOnboardingActivity == null && getActivity() instanceof ProfileOnboardingActivity) {
            mProfileOnboardingActivity = (ProfileOnboardingActivity) getActivity();
        }
        parentLayout = inflater.inflate(R.layout.fragment_employment_onboarding, container, false);
        // Must run before the dialog and view are used, because every click handler below reads
        // the views it looks up.
        intView();
        progressDialog = new ProgressDialog(this.getActivity(), 2);
        return parentLayout;
    }

    private void intView(){

        // Its visibility doubles as a busy flag: onClick starts a fetch only while the bar is
        // GONE.
        progressBar = (ProgressBar) parentLayout.findViewById(R.id.progressBar_newsfeed);

        editTextOrganization = (EditText) parentLayout.findViewById(R.id.editText_organization);
        editTextOrganization.setOnClickListener(this);
        editTextLocation = (EditText) parentLayout.findViewById(R.id.editText_location);
        editTextLocation.setOnClickListener(this);
        editTextDesignation = (EditText) parentLayout.findViewById(R.id.edittext_designation);
        editTextDesignation.setOnClickListener(this);
        editTextStartDate = (EditText) parentLayout.findViewById(R.id.editText_start_date);
        // Records which field the picker result belongs to before opening the picker.
        editTextStartDate.setOnClickListener((v)->{
                targetEditText = editTextStartDate;
                displaySimpleDatePickerDialogFragment();
        });
        textViewPresent = (TextView)parentLayout.findViewById(R.id.textView_present);
        buttonCancel = (AppCompatButton)parentLayout.findViewById(R.id.button_cancel);
        buttonSubmit = (AppCompatButton)parentLayout.findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener((v)->{
            // Only a valid form advances the pager and sends data. The pager is advanced before
            // the request is made, so the next page shows while the post is in flight.
            if(validate()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                List<TEmployment> employments = new ArrayList<>();
                // The profile gets a one-item list holding just this entry, and that list replaces
                // any employments already on registeredUser.
                employments.add(getExperience());
                ProfileOnboardingActivity.registeredUser.setEmployments(employments);
                sendUserData();
            }

            // Logged on every submit tap, whether or not validation passed.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile add experience submit clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    /**
     * Checks that organisation, designation and start date are filled in and that the start month
     * is not in the future. Location is optional. Every check runs, so all failing fields show
     * their error at once, and the return value is false if any check failed.
     */
    public boolean validate() {
        boolean valid = true;
        Date date = null;

        // Uses the default locale and a full month name, so the field text must read like a month
        // name followed by a year for the future check to apply.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");

        String organization = editTextOrganization.getText().toString();
        String designation = editTextDesignation.getText().toString();
        String startDateString = editTextStartDate.getText().toString();

        if (organization.isEmpty()) {
            editTextOrganization.setError(getString(R.string.error_enter_organisation));
            editTextOrganization.requestFocus();
            valid = false;

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile Experience organisation validation")
                    .setLabel(VallaNex.getUserName())
                    .build());
        } else {
            editTextOrganization.setError(null);
        }

        if (designation.isEmpty()) {
            editTextDesignation.setError(getString(R.string.error_enter_designation));

            // Focus goes to the first invalid field only, and the organisation field takes
            // precedence.
            if (!editTextOrganization.hasFocus()) {
                editTextDesignation.requestFocus();
            }

            valid = false;

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile Experience Designation validation")
                    .setLabel(VallaNex.getUserName())
                    .build());

        } else {
            editTextDesignation.setError(null);
        }

        if (startDateString.isEmpty()) {
            editTextStartDate.setError(getString(R.string.error_enter_date));
            valid = false;

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile Experience Start Date validation")
                    .setLabel(VallaNex.getUserName())
                    .build());
        } else {
            try {
                // If parsing fails, date stays null and the future-date check below is skipped. A
                // non-empty but unparseable text therefore passes.
                date = simpleDateFormat.parse(startDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            editTextStartDate.setError(null);
        }

        if(date != null) {
            // The picker always produces the first day of a month at midnight. Picking the current
            // month gives a moment already past, so it is valid. Picking next month is after now
            // and fails.
            if (date.after(new Date())) {

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile Experience start date validation")
                        .setLabel(VallaNex.getUserName())
                        .build());

                editTextStartDate.setError(getString(R.string.error_enter_valid_start_date));

                valid = false;
            } else {
                editTextStartDate.setError(null);
            }
        }

        return valid;
    }

    @Override
    public void onClick(View v) {

        // Each list field starts its fetch only while no other fetch is running.
        switch (v.getId()){
            case R.id.editText_organization:
                if (progressBar.getVisibility() == View.GONE) {
                    getOrgFromServer();
                }
                break;
            case R.id.editText_location:
                if (progressBar.getVisibility() == View.GONE) {
                    // The location branch shows the bar here, while the organisation and
                    // designation fetchers show it themselves.
                    mProfileOnboardingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    getCitiesFromServer();
                }
                break;
            case R.id.edittext_designation:
                if (progressBar.getVisibility() == View.GONE) {
                    getDesignationFromServer();
                }
                break;



        }
    }
    /*
     * Get cities from Server
     * */
    private void getCitiesFromServer() {

        // load cities from preference
        this.daysDuration = -1;
        try {
            // Age of the cached list: now minus the stored millisecond timestamp. If the stored
            // value does not parse as a long, NumberFormatException leaves daysDuration at -1.
            long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("cities_date"));
            // Integer division by one day's milliseconds truncates toward zero. Ten hours gives
            // 36,000,000 / 86,400,000 = 0, so the cache is used. Thirty hours gives 108,000,000 /
            // 86,400,000 = 1, so the network is used.
            this.daysDuration = (int) (diff / (24 * 60 * 60 * 1000));
            System.out.println("duration in days" + this.daysDuration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // if preference is not empty and was stored less than a day ago load cities from preference
        if (!SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("cities_json").isEmpty() && (daysDuration < 1 && daysDuration > -1)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("cities_json"));

                // An empty cached array shows nothing and leaves the progress bar visible.
                if (jsonArray.length() > 0) {
                    cities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TCity>>() {
                    }.getType());
                    progressBar.setVisibility(View.GONE);
                    showCityList(cities);
                }
            } catch (JSONException e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            // load cities from server
            RequestParams params = new RequestParams();
            Networking networkobj = VallaNex.getNetworkObj();
            if (networkobj != null) {
                // On this network path the bar stays visible until the listener's success or
                // failure hides it.
                networkobj.getData("https://www.app-backend.example/api/v2/cities", params, new CityDataResponseListener());
            }
        }
    }

    /**
     * Handles the network city list. A non-empty reply is cached along with its timestamp and then
     * shown. An empty reply is neither cached nor shown.
     */
    class CityDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {
                String data = new String(responseBody);
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    // store cities json in shared pref
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("cities_json", data);
                    // The timestamp is stored as decimal milliseconds text, which is the form
                    // getCitiesFromServer parses back.
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("cities_date", "" + Calendar.getInstance().getTimeInMillis());
                    cities = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TCity>>() {
                    }.getType());
                    // Gson yields null for a literal JSON null, so the list is shown only when
                    // parsing gave one.
                    if (cities != null)
                        showCityList(cities);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDateSet(int year, int month) {

        // Month is zero-based as Calendar expects, and the day is fixed at 1, so only month and
        // year matter downstream.
        Calendar cal = new GregorianCalendar(year, month, 1);
        Date date = new Date();
        date.setTime(cal.getTimeInMillis());

        // A picker restored after re-creation reports here before any tap set the target; the
        // start date is this screen's only date field.
        if (targetEditText == null) targetEditText = editTextStartDate;
        // The text written here is what validate and getExperience parse back into a month and
        // year.
        targetEditText.setText(Utility.convertDateToMonthYearFormat(date));
    }


    /*
     * Opens the select city list.
     */
    private void showCityList(ArrayList<TCity> list) {

        // Registers every offered city by name so a later result can look up its uuid, including
        // the city pulled from a chosen organisation.
        for (TCity city : list) {
            citiesMap.put(city.getName(), city);
        }
        mProfileOnboardingActivity.hideSoftKeyboard();
        Bundle bundle = new Bundle();
        // The whole TCity list goes to the chooser, which sends back only the chosen city's name.
        bundle.putSerializable("list", list);
        bundle.putString("title", getResources().getString(R.string.select_location));
        Intent intent = new Intent(mProfileOnboardingActivity, ActivityChooseCity.class);
        intent.putExtras(bundle);
        // The chooser is started from the host activity, so the result comes back there under
        // REQUEST_ADD_LOCATION.
        getActivity().startActivityForResult(intent, REQUEST_ADD_LOCATION);
    }

    /*
     * Get organisations from Server
     * */
    private void getOrgFromServer() {

        // Organisations have no preference cache, and getDataUncached is called on every tap.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        Networking networkobj = VallaNex.getNetworkObj();
        if (networkobj != null) {
            networkobj.getDataUncached("https://www.app-backend.example/api/v2/organisations", params, new OrgDataResponseListener());
        }
    }

    /**
     * Shows the organisation list after each successful reply. If the reply is an empty array, the
     * list from an earlier fetch, if any, is shown again.
     */
    class OrgDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {
                String data = new String(responseBody);
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    organisations = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TOrganisation>>() {
                    }.getType());
                }
                showOrgList(organisations);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            System.out.println("satus code" + statusCode);
        }
    }


    /*
    * Opens the select organisation list.
    */
    private void showOrgList(ArrayList<TOrganisation> list) {

        // Fills the static name lookup before opening the chooser. Unlike the designation map, it
        // is not cleared first.
        for (TOrganisation organisation : list) {
            organisationsMap.put(organisation.getName(), organisation);
        }
        mProfileOnboardingActivity.hideSoftKeyboard();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        bundle.putString("title", getResources().getString(R.string.select_organization));
        // Passes the association uuid to the chooser with the list.
        bundle.putSerializable("associationuuid", associationuuid);
        Intent intent = new Intent(mProfileOnboardingActivity, ActivityChooseOrganisation.class);
        intent.putExtras(bundle);

        // The result, a TOrganisation, comes back under REQUEST_ADD_ORGANISATION.
        getActivity().startActivityForResult(intent, REQUEST_ADD_ORGANISATION);
    }

    /*
* Get designations from Server
* */
    private void getDesignationFromServer() {

        // The bar is shown before the cache check, and each cache branch below hides it again.
        progressBar.setVisibility(View.VISIBLE);

        // load designations from preference
        this.daysDuration = -1;
        try {
            long diff = Calendar.getInstance().getTimeInMillis() - Long.parseLong(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("designation_date"));
            this.daysDuration = (int) (diff / (24 * 60 * 60 * 1000));
            System.out.println("duration in days" + this.daysDuration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // if preference is not empty and was stored less than a day ago load designations from preference
        if (!SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("designation_json").isEmpty() && (daysDuration < 1 && daysDuration > -1)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("designation_json"));
                // Parsed before the length check, so an empty cached array gives an empty list,
                // nothing is shown, and the bar stays visible.
                designations = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TBase>>() {
                }.getType());
                if (jsonArray.length() > 0) {
                    progressBar.setVisibility(View.GONE);
                    showDesignationList(designations);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // load designations from server
            RequestParams params = new RequestParams();
            Networking networkobj = VallaNex.getNetworkObj();
            if (networkobj != null) {
                networkobj.getData("https://www.app-backend.example/api/v2/designations", params, new DesignationDataResponseListener());
            }
        }
    }

    /**
     * Mirrors the city listener: a non-empty reply is cached along with its timestamp and then
     * shown.
     */
    class DesignationDataResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {
                String data = new String(responseBody);
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    // store designation json in shared pref
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("designation_json", data);
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("designation_date", "" + Calendar.getInstance().getTimeInMillis());
                    designations = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<ArrayList<TBase>>() {
                    }.getType());
                    if (designations != null)
                        showDesignationList(designations);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
        }
    }


    private void showDesignationList(ArrayList<TBase> list) {

        // Cleared so the lookup matches exactly the list being offered now.
        designationsMap.clear();

        mProfileOnboardingActivity.hideSoftKeyboard();
        for (int i = 0; i < list.size(); i++) {
            TBase baseObj = list.get(i);
            // Keyed by name, so two designations with the same name collapse into one entry that
            // keeps the last uuid.
            designationsMap.put(baseObj.getName(), baseObj.getUuid());
        }
        // Only the names are sent, in first-insertion order of the LinkedHashMap. The chooser
        // returns a name, and onActivityResult maps it back to a uuid.
        String[] desgNames = designationsMap.keySet().toArray(new String[0]);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", desgNames);
        bundle.putString("title", getResources().getString(R.string.select_designation));

        Intent intent = new Intent(mProfileOnboardingActivity, ActivityChooseProfileDetails.class);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, REQUEST_ADD_DESIGNATION);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_ADD_ORGANISATION:
                    // The chosen organisation fills its field, and its uuid goes into the tag that
                    // getExperience reads.
                    TOrganisation newOrg = (TOrganisation) data.getSerializableExtra("result");
                    editTextOrganization.setText(newOrg.getName());
                    editTextOrganization.setTag(newOrg.getUuid());
                    // set city
                    if (newOrg.getCity() != null && newOrg.getCity().getName() != null && !newOrg.getCity().getName().isEmpty()) {
                        TCity city = citiesMap.get(newOrg.getCity().getName());
                        if (city != null) {
                            editTextLocation.setText(city.getName());
                            editTextLocation.setTag(city.getUuid());
                        } else {
                            editTextLocation.setText(newOrg.getCity().getName());
                            editTextLocation.setTag(null);
                        }
                    }

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-User-Data")
                            .setAction("Profile Experience organization searched item selected")
                            .setLabel(VallaNex.getUserName())
                            .build());
                    break;

                case REQUEST_ADD_DESIGNATION:
                    String designName = data.getStringExtra("result");
                    editTextDesignation.setText(designName);
                    if (designationsMap != null) {
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-User-Data")
                                .setAction("Profile Experience designation searched item selected")
                                .setLabel(VallaNex.getUserName())
                                .build());
                        // The tag becomes the uuid mapped to the chosen name, or null if the name
                        // is not in the map.
                        editTextDesignation.setTag(designationsMap.get(editTextDesignation.getText().toString()));
                    }
                    break;


                case REQUEST_ADD_LOCATION: {
                    String itemSelected = data.getStringExtra("result");

                    editTextLocation.setText(itemSelected);
                    if (citiesMap != null) {

                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-User-Data")
                                .setAction("Profile Experience location searched item selected")
                                .setLabel(VallaNex.getUserName())
                                .build());

                        // A name missing from citiesMap leaves the tag null, so getExperience
                        // later treats it as a free-text city.
                        if (citiesMap.get(editTextLocation.getText().toString()) != null) {
                            editTextLocation.setTag(citiesMap.get(editTextLocation.getText().toString()).getUuid());
                        } else {
                            editTextLocation.setTag(null);
                        }
                    }
                }
                break;
            }
        }
    }


    private void displaySimpleDatePickerDialogFragment() {

        // The picker opens on the current year and month in the default locale.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        final SimpleDatePickerDialogFragment simpleDatePickerDialogFragment =
                SimpleDatePickerDialogFragment.getInstance(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        simpleDatePickerDialogFragment.setOnDateSetListener(this);
        // Shown with the child fragment manager, and onDateSet above receives the result.
        simpleDatePickerDialogFragment.show(getChildFragmentManager(), null);

    }


    /*
* Send Organic User details
* */
    private void sendUserData() {
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {

            // The path placeholder is replaced with the organic user id stored in preferences.
            String url = "https://www.app-backend.example/api/v2/organicusers/:uuid";
            url = url.replace(":uuid",SharedPrefManager.getInstance(getActivity()).getValue("organic_user_id"));
            Gson gson = new Gson();
            // Reads the profile held statically on the activity, which the submit handler has just
            // given this employment.
            TPersonalUserProfile registrationdetails = ProfileOnboardingActivity.registeredUser;
            JSONObject obj = new JSONObject();
            // Builds the request body field by field. Nested lists go through Gson and then
            // JSONArray so they are embedded as arrays rather than strings, and phoneNumber is
            // taken from the profile's contact.
            obj.put("city",registrationdetails.getCity());
            // The lists go as JSON arrays. This throws if any list is null, and the outer catch
            // then leaves the progress dialog showing.
            obj.put("educations",new JSONArray(gson.toJson(registrationdetails.getEducations())));
            obj.put("employments",new JSONArray(gson.toJson(registrationdetails.getEmployments())));
            obj.put("medicalNumber",registrationdetails.getMedicalNumber());
            obj.put("phoneNumber",registrationdetails.getContact());
            obj.put("therapeutics",new JSONArray(gson.toJson(registrationdetails.getTherapeutics())));
            Log.e("","---"+obj);

            Log.e("","---"+url);
            Networking networkobj = VallaNex.getNetworkObj();
            if (networkobj != null) {
                // The body is sent as UTF-8 JSON, and the dialog shown above is hidden by the
                // listener on either outcome.
                networkobj.postDataJson(getActivity(), url, new StringEntity(obj.toString(), "UTF-8"), "application/json", new UserResponseLIstener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
* get response data after success
* */
    class UserResponseLIstener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.hide();
            Toast.makeText(getActivity(),getString(R.string.update_success),Toast.LENGTH_LONG).show();

            final Handler handler = new Handler();
            // Stores the profile-updated flag in preferences before the delayed navigation runs.
            SharedPrefManager.getInstance(getActivity().getApplicationContext()).StoreBooleanPreference("profile_updated_on_board", true);

            // Waits 2000 ms so the toast can be seen. The activity is fetched again when the
            // runnable fires, because the fragment may have been detached during the wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    // The welcome screen is opened with first_launch set to true, and the
                    // onboarding activity is finished.
                    intent.putExtra("first_launch", true);
                    startActivity(intent);
                    activity.finish();
                }
            }, 2000);

        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.hide();
            Toast.makeText(getActivity(),getString(R.string.update_error),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the form into the reused experience object. Each part is written only when its field
     * has text, so a part from an earlier call stays if its field is later emptied. A null tag
     * means the text was typed rather than chosen, and that part gets uuid "0".
     */
    private TEmployment getExperience(){

        if(experience == null) {
            experience = new TEmployment();
        }

        //set org
        if (!editTextOrganization.getText().toString().isEmpty()) {
            if (experience.getOrganisation() == null) {
                TOrganisation newOrg = new TOrganisation();
                experience.setOrganisation(newOrg);
            }

            // A null tag means no organisation was picked from the list, so the typed name is sent
            // with uuid "0".
            if (editTextOrganization.getTag() == null) {
                experience.getOrganisation().setUuid("0");
                experience.getOrganisation().setName(editTextOrganization.getText().toString());

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile Experience organization search other selected")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                experience.getOrganisation().setName(editTextOrganization.getText().toString());
                experience.getOrganisation().setUuid(editTextOrganization.getTag().toString());
            }
        }

        //set designation
        if (!editTextDesignation.getText().toString().isEmpty()) {
            if (experience.getDesignation() == null) {
                TBase tDesig = new TBase();
                experience.setDesignation(tDesig);
            }

            if (editTextDesignation.getTag() == null) {
                // The name set here is replaced two lines down by the typed text, so the
                // designation is sent with that text and uuid "0".
                experience.getDesignation().setName("Other");
                experience.getDesignation().setUuid("0");
                experience.getDesignation().setName(editTextDesignation.getText().toString());

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile Experience designation search other selected")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                experience.getDesignation().setName(editTextDesignation.getText().toString());
                experience.getDesignation().setUuid(editTextDesignation.getTag().toString());
            }
        }

        //set location
        if (!editTextLocation.getText().toString().isEmpty()) {
            if (experience.getCity() == null) {
                dtos.user.TCity newCity = new dtos.user.TCity();
                experience.setCity(newCity);
            }

            // Covers both a typed city and an organisation city that was not found in citiesMap.
            if (editTextLocation.getTag() == null) {
                experience.getCity().setName(editTextLocation.getText().toString());
                experience.getCity().setUuid("0");

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile Experience location search other selected")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                experience.getCity().setName(editTextLocation.getText().toString());
                experience.getCity().setUuid(editTextLocation.getTag().toString());
            }
       }

        //set is current
        experience.setCurrent(isPresent);

        try {
            //set  Start year & month
            Calendar calendar = Calendar.getInstance();
            // When parsing, SimpleDateFormat accepts both full and short month names whatever the
            // number of pattern letters, so the full month names written by the picker parse here.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM yyyy");
            if (!editTextStartDate.getText().toString().isEmpty()) {
                // A parse failure is swallowed by the empty catch, and the start month and year
                // then keep their earlier values or stay unset.
                Date startDate = simpleDateFormat.parse(editTextStartDate.getText().toString());
                calendar.setTime(startDate);
                // The month is stored as its full name in the default locale, and the year is
                // stored as a number.
                experience.setStartDateMonth(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
                experience.setStartDateYear(calendar.get(Calendar.YEAR));
            }
        }catch (Exception e){

        }

        return experience;
    }

}
