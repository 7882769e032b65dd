/*
 * Collects a medical registration (council, registration year, registration number) as one
 * onboarding page and, on submit, stores it on the activity's shared profile and moves the pager
 * to the next page. The council list comes from the server: a silent fetch when the view is built
 * fills a name-to-uuid map and the cache. A fetch on tapping the council field does the same and
 * then opens a chooser screen. The chosen name returns through onActivityResult, which tags the
 * field with the matching uuid from that map. The year comes from a year picker dialog that
 * reports back through onDateSet.
 */
package com.vallanex.profileonboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.SimpleDatePickerDialog;
import com.vallanex.common.SimpleDatePickerDialogFragment;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.ActivityChooseMedicalCouncil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.user.TMedicalCouncil;
import dtos.user.TUserMedicalCouncil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the picker's date callback so it can register itself as the listener when the year
 * dialog is shown.
 */
public class MedicalRegistrationFragment extends Fragment implements SimpleDatePickerDialog.OnDateSetListener {
    private ProfileOnboardingActivity mProfileOnboardingActivity;
    private ViewPager mViewPager;
    /**
     * Read only by populateData, which needs it non-null; a year of "-1" there means no year was
     * recorded.
     */
    private TUserMedicalCouncil medicalRegistration = null;
    private View parentLayout;
    private EditText editTextMedicalCouncil;
    private EditText editTextRegYear;
    private EditText editTextRegNumber;
    private AppCompatButton buttonSubmit;
    private AppCompatButton buttonCancel;
    private TextWatcher textWatcher;
    /**
     * Field that onDateSet writes into; set to the year field just before the picker opens.
     */
    private EditText targetEditText;
    private String userUUID = "";
    private static final int REQUEST_ADD_MEDICAL_COUNCIL = 1;
    /**
     * Static, so it is shared by every instance for the life of the process and keeps entries from
     * earlier fetches; it maps council name to uuid in the server's order.
     */
    private static Map<String, String> councilMap = new LinkedHashMap<>();
    /**
     * Filled by showCouncilList from the last list that was opened and sent whole to the chooser
     * screen.
     */
    private ArrayList<TMedicalCouncil> medicalCouncils;
    private ProgressBar progressBar = null;


    /**
     * The pager and activity are set on the fields directly rather than through arguments; a
     * fragment recreated by the system takes both again from its container and host in onCreateView.
     */
    public static MedicalRegistrationFragment newInstance(ViewPager vPager, ProfileOnboardingActivity activity) {
        MedicalRegistrationFragment fragment = new MedicalRegistrationFragment();
        fragment.mViewPager = vPager;
        fragment.mProfileOnboardingActivity = activity;
        return fragment;
   }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle
            savedInstanceState) {
        parentLayout = inflater.inflate(R.layout.fragment_medical_registration, parent, false);
        // A page rebuilt by the pager has no values from newInstance, so the pager and host are
        // taken again here.
        if (parent instanceof ViewPager)
            mViewPager = (ViewPager) parent;
        if (getActivity() instanceof ProfileOnboardingActivity)
            mProfileOnboardingActivity = (ProfileOnboardingActivity) getActivity();

        progressBar = parentLayout.findViewById(R.id.progressBar_newsfeed);

        editTextMedicalCouncil = parentLayout.findViewById(R.id.editText_medical_council);
        // Each tap fetches the list again and opens the chooser only after the response arrives,
        // so the chooser never shows a stale cached list.
        editTextMedicalCouncil.setOnClickListener((view) -> {
            getCouncilFromServer(true);
        });


        editTextRegYear = parentLayout.findViewById(R.id.editText_reg_year);
        editTextRegYear.setOnClickListener((view)->{
            // Calendar picker dialog
            targetEditText = editTextRegYear;
            displaySimpleDatePickerDialogFragment();
        });


        editTextRegNumber = parentLayout.findViewById(R.id.editText_reg_number);

        buttonCancel = parentLayout.findViewById(R.id.button_cancel);


        buttonSubmit = parentLayout.findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener((view)->{
            if(!validate()) {
                return;
            }


            // Joins the three fields with hyphens, e.g. council "ABC", year "2010", number "12345"
            // give "ABC-2010-12345"; the council uuid stored in the field's tag is not used here.
            ProfileOnboardingActivity.registeredUser.setMedicalNumber(editTextMedicalCouncil.getText().toString() + "-"
                    + editTextRegYear.getText().toString() + "-" +  editTextRegNumber.getText().toString());

            // Advances only after validation passed and the profile was updated.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);


            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile add Medical council submit clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

        });


        // Fetch latest councils and update cache
        getCouncilFromServer(false);

        return parentLayout;
    }



    /**
     * Fills the fields from medicalRegistration. Integer.parseInt throws on a year that is not a
     * whole number, and a year of -1 leaves the year field blank.
     */
    public void populateData() {
        editTextMedicalCouncil.setText(medicalRegistration.getCouncil().getName());
        if (Integer.parseInt(medicalRegistration.getYear()) != -1) {
            editTextRegYear.setText(String.valueOf(medicalRegistration.getYear()));
        }

        editTextRegNumber.setText(medicalRegistration.getNumber());

        // The watcher's callbacks are empty, so edits to the number have no effect beyond the
        // field itself.
        editTextRegNumber.addTextChangedListener(getTextWatcher());

    }




    /**
     * Checks every field rather than stopping at the first empty one, so all errors show at once
     * and stale errors are cleared.
     */
    public boolean validate() {

        boolean valid = true;

        String councilName = editTextMedicalCouncil.getText().toString();
        String year = editTextRegYear.getText().toString();
        String number = editTextRegNumber.getText().toString();


        if (councilName.isEmpty()) {
            editTextMedicalCouncil.setError(getString(R.string.error_select_medical_council));
            editTextMedicalCouncil.requestFocus();
            valid = false;
        } else {
            editTextMedicalCouncil.setError(null);
        }


        if (year.isEmpty()) {
            editTextRegYear.setError(getString(R.string.error_select_reg_year));
            // Focus goes to the first empty field in order: with council filled and year and
            // number empty, the year field takes focus and the number field leaves it there.
            if (!editTextMedicalCouncil.hasFocus()) {
                editTextRegYear.requestFocus();
            }

            valid = false;
        } else {
            editTextRegYear.setError(null);
        }

        if (number.isEmpty()) {
            editTextRegNumber.setError(getString(R.string.error_enter_reg_number));
            if (!editTextMedicalCouncil.hasFocus() && !editTextRegYear.hasFocus()) {
                editTextRegNumber.requestFocus();
            }
            valid = false;
        } else {
            editTextRegNumber.setError(null);
        }


        return valid;
    }

    @Override
    public void onDateSet(int year, int month) {
        // Only the year and month from the picker are used; the day is fixed at 1 before the date
        // is formatted.
        Calendar pickedCalendar = new GregorianCalendar(year, month, 1);
        Date date = new Date();
        date.setTime(pickedCalendar.getTimeInMillis());
        // A picker restored after re-creation reports here before any tap set the target; the
        // registration year is this screen's only date field.
        if (targetEditText == null) targetEditText = editTextRegYear;
        targetEditText.setText(Utility.convertDateToYearFormat(date));

    }



    private void showCouncilList(JSONArray councilList) {
        Gson gson = new Gson();
        final Type type = new TypeToken<ArrayList<TMedicalCouncil>>() {
        }.getType();

        // Gson parses the text of the JSONArray into council objects, giving null for a null
        // array.
        String listString = String.valueOf(councilList);
        medicalCouncils = gson.fromJson(listString, type);

        // A null parse result opens no chooser.
        if (medicalCouncils == null) {
            return;
        }


        // Start activity to choose a medical council
        Intent intent = new Intent(mProfileOnboardingActivity, ActivityChooseMedicalCouncil.class);

        Bundle bundle = new Bundle();


        // An ArrayList is Serializable, so the whole list travels in the extras under "list".
        bundle.putSerializable("list", medicalCouncils);
        bundle.putString("title", getResources().getString(R.string.select_medical_council));

        intent.putExtras(bundle);

        // The chooser's answer comes back in onActivityResult under request code 1.
        startActivityForResult(intent, REQUEST_ADD_MEDICAL_COUNCIL);
    }



    /**
     * Shows the progress bar, then requests the council list. Only the listener's callbacks hide
     * the bar. With openDialog false the response only refreshes the cache and councilMap.
     */
    private void getCouncilFromServer(boolean openDialog) {

        progressBar.setVisibility(View.VISIBLE);

        String councilListString = SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("councils_json");

        if(councilListString.isEmpty()){
           // Disabled
        }



        // Request the council list
        RequestParams params = new RequestParams();

        Networking networkObj = VallaNex.getNetworkObj();

        if (networkObj != null) {
            networkObj.getData("https://www.app.example/api/v2/councils", params, new MedicalRegistrationFragment.CouncilDataResponseListener(openDialog));
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The chooser returns the council's name under "result"; a missing extra leaves the
            // field unchanged.
            String selectedValue = data.getStringExtra("result");

            if (selectedValue != null) {
                editTextMedicalCouncil.setText(selectedValue);

                if (councilMap != null) {
                    // Looks up the uuid by the name just set; a name absent from councilMap gives
                    // a null tag.
                    editTextMedicalCouncil.setTag(councilMap.get(editTextMedicalCouncil.getText().toString()));
                }
            }
        }
    }


    private void displaySimpleDatePickerDialogFragment() {
        // Open simple year picker dialog
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int yearSelected = calendar.get(Calendar.YEAR);

        // The year picker opens at the current year in the default locale.
        SimpleDatePickerDialogFragment simpleDatePickerDialogFragment = SimpleDatePickerDialogFragment.getInstance(yearSelected);

        simpleDatePickerDialogFragment.setOnDateSetListener(this);
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        simpleDatePickerDialogFragment.show(getChildFragmentManager(), null);
    }

    private TextWatcher getTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        return textWatcher;
    }



    /**
     * Carries whether this response should open the chooser or only refresh the cached data.
     */
    class CouncilDataResponseListener extends OnGetResponse {

        boolean openCouncilList = false;
        CouncilDataResponseListener(boolean openCouncilList){
            this.openCouncilList = openCouncilList;
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseObject) {
            progressBar.setVisibility(View.GONE);


            String response = "";

            try {
                response = new String(responseObject);
                JSONArray jsonArray = new JSONArray(response);

                // An empty array returns before caching, so an earlier cached list and councilMap
                // entries are kept.
                if (jsonArray.length() <= 0) {
                    return;
                }


                // save json response in cache for non timeout fetch

                SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("councils_json", response);

                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = null;
                        try {
                            object = jsonArray.getJSONObject(i);
                            // An entry missing "name" or "uuid" is skipped alone. A repeated name
                            // keeps the uuid of its last occurrence.
                            councilMap.put(object.getString("name"), object.getString("uuid"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Called with the raw array, which showCouncilList converts into council objects
                // for the chooser.
                if (openCouncilList) {
                    showCouncilList(jsonArray);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            // Only hides the progress bar; councilMap and the field keep their current values.
            progressBar.setVisibility(View.GONE);

        }

    }

}
