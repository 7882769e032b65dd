/*
 * Collects one education entry during profile onboarding: degree, institute, field of study and
 * end year. Each box is normally filled from a chooser screen or a year dialog. Tapping a box
 * loads its list (degrees and therapeutic areas from a stored copy or the server, institutes
 * always from the server), fills a static name-to-id map and starts a chooser; onActivityResult
 * writes the chosen name into the box and its id into the box's tag. On submit, validate checks
 * the boxes and getEducation turns text and tags into a TEducation, which is stored on the
 * activity's registeredUser before the pager moves on. Choosing MBBS or BDS fills the field of
 * study from the fetched therapeutic list instead of offering a chooser.
 */
package com.vallanex.profileonboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.vallanex.userprofile.ActivityChooseInstitute;
import com.vallanex.userprofile.ActivityChooseProfileDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.TBase;
import dtos.user.TEducation;
import dtos.user.TInstitute;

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

public class EducationOnBoarddingFragment extends Fragment implements View.OnClickListener, SimpleDatePickerDialog.OnDateSetListener {
    /**
     * Request codes for the three choosers; onActivityResult switches on them to decide which box
     * the returned value goes into.
     */
    private static final int REQUEST_ADD_INSTITUDE = 0;
    private static final int REQUEST_ADD_FIELD_OF_STUDY = 1;
    private static final int REQUEST_ADD_DEGREE = 2;
    Menu menu;
    TextWatcher textWatcher;
    /**
     * Age in whole days of the stored therapeutic-area list, or -1 when it cannot be worked out;
     * set on each getTASFromServer call.
     */
    private int daysDuration = 0;
    private ViewPager mViewPager;
    private View parentLayout;
    private EditText editTextDegree, editTextInstitute, editTextFieldOfStudy, editTextEndDate;
    private AppCompatButton buttonCancel, buttonSubmit;
    private ProfileOnboardingActivity mProfileOnboardingActivity;
    private EditText targetEditText;
    /**
     * Created on the first getEducation call and reused after that, so later submits update the
     * same object instead of building a new one.
     */
    private TEducation education = null;
    private String userUUID = "";
    /**
     * Non-null only after MBBS or BDS is chosen; it then holds the fixed field of study and tells
     * showTAList to fill it in rather than open a chooser.
     */
    private TBase presetFieldOfStudy;
    /**
     * Static, so it is shared by every instance and kept across fetches; this class only adds to
     * it. LinkedHashMap keeps the server's order for the chooser list. Keys are names and values
     * are ids, so a repeated name keeps the id seen last.
     */
    private static Map<String, String> degreeMap = new LinkedHashMap<String, String>();
    private String[] degreeArray = null;
    /**
     * Therapeutic-area name to uuid, filled by showTAList under the same rules as degreeMap.
     */
    private static Map<String, String> taMap = new LinkedHashMap<String, String>();
    private String[] taArray = null;
    /**
     * Parsed by Gson from the institutes response and handed whole to the institute chooser.
     */
    private ArrayList<TInstitute> institutesList;
    private static Map<String, String> institutesMap = new LinkedHashMap<String, String>();
    private ProgressBar progressBar = null;
    /**
     * Sent to the institute chooser as an extra.
     */
    private String associationuuid = "";

    /**
     * The pager and activity are held in fields rather than arguments; a fragment the system
     * recreates without this factory takes both again from its container and host in onCreateView.
     */
    public static EducationOnBoarddingFragment newInstance(ViewPager viewPager, ProfileOnboardingActivity profileOnboardingActivity) {
        EducationOnBoarddingFragment fragment = new EducationOnBoarddingFragment();
        fragment.mViewPager = viewPager;
        fragment.mProfileOnboardingActivity = profileOnboardingActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        parentLayout = inflater.inflate(R.layout.fragment_education_onboarding, container, false);
        if (container instanceof ViewPager)
            mViewPager = (ViewPager) container;
        if (getActivity() instanceof ProfileOnboardingActivity)
            mProfileOnboardingActivity = (ProfileOnboardingActivity) getActivity();
        // initView looks up every view through parentLayout, so the layout has to be inflated
        // first.
        initView();
        return parentLayout;
    }

    /**
     * Registers this fragment as the click listener of the four boxes and the submit button, so
     * all taps go through onClick.
     */
    public void initView() {
        progressBar = (ProgressBar) parentLayout.findViewById(R.id.progressBar_newsfeed);
        // EditText fields
        editTextDegree = (EditText) parentLayout.findViewById(R.id.editText_degree);
        editTextDegree.setOnClickListener(this);
        editTextInstitute = (EditText) parentLayout.findViewById(R.id.editText_institute);
        editTextInstitute.setOnClickListener(this);
        editTextFieldOfStudy = (EditText) parentLayout.findViewById(R.id.editText_field_of_study);
        editTextFieldOfStudy.setOnClickListener(this);
        editTextEndDate = (EditText) parentLayout.findViewById(R.id.editText_end_date);
        editTextEndDate.setOnClickListener(this);

        // Submit button
        buttonSubmit = (AppCompatButton) parentLayout.findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // validate marks every invalid box before it returns, so all the errors show
                // together rather than one per tap.
                if (validate()) {
                    List<TEducation> educations = new ArrayList<>();
                    // A one-element list is built on every submit because this screen edits a
                    // single education entry.
                    educations.add(getEducation());

                    ProfileOnboardingActivity.registeredUser.setEducations(educations);

                    // The pager moves on only after the entry is stored, so the next page sees it.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    //Event
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-User-Data")
                            .setAction("Education onboarding next clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
                break;
            case R.id.editText_degree:
                // Loads the degree list and opens the degree chooser once it is ready.
                getDegreesFromServer();
                break;
            case R.id.editText_institute:
                getInstitutesFromServer();
                break;
            case R.id.editText_field_of_study:
                // MBBS and BDS get their field of study filled in automatically
                if (!(editTextDegree.getText().toString().toLowerCase().equals("mbbs") ||
                        editTextDegree.getText().toString().toLowerCase().equals("bds"))) {
                    getTASFromServer();
                }
                break;
            case R.id.editText_end_date:
                // Tells onDateSet which box gets the year the dialog returns.
                targetEditText = editTextEndDate;
                displaySimpleDatePickerDialogFragment();
                break;
            // Reached only if the layout has a start date view with this listener; targetEditText
            // is not updated, so the year goes to whatever box was last targeted, or to the end
            // date if none was.
            case R.id.editText_start_date:
                displaySimpleDatePickerDialogFragment();
                break;
        }
    }

    /**
     * Builds the entry from the boxes. Each empty box leaves the matching part of education as it
     * was. A box's tag holds the server id set by a chooser, and a box without a tag is sent with
     * uuid "0". Any exception, such as a year that does not parse, is logged and the partly filled
     * object is still returned.
     */
    private TEducation getEducation() {
        if (education == null)
            education = new TEducation();
        try {

            if (!editTextInstitute.getText().toString().isEmpty()) {
                // The institute object is made once and then updated in place on later submits.
                if (education.getInstitute() == null) {
                    TInstitute tInstitute = new TInstitute();
                    education.setInstitute(tInstitute);
                }
                // No tag means the name was not set by the chooser, so the institute is sent under
                // the typed name with uuid "0".
                if (editTextInstitute.getTag() == null) {
                    education.getInstitute().setUuid("0");
                    education.getInstitute().setName(editTextInstitute.getText().toString());
                } else {
                    education.getInstitute().setName(editTextInstitute.getText().toString());
                    education.getInstitute().setUuid(editTextInstitute.getTag().toString());
                }
            }
            if (!editTextDegree.getText().toString().isEmpty()) {
                if (education.getDegree() == null) {
                    TBase tBase = new TBase();
                    education.setDegree(tBase);
                }
                education.getDegree().setName(editTextDegree.getText().toString());
                // The degree tag is set from degreeMap in onActivityResult; a typed degree has
                // none and gets uuid "0", like a typed institute.
                education.getDegree().setUuid(editTextDegree.getTag() == null ? "0" : editTextDegree.getTag().toString());
                // For MBBS or BDS the pre-filled area from presetFieldOfStudy is written into the therapeutic;
                // the field-of-study block below then overwrites it with whatever the text box and
                // its tag hold.
                if ((education.getDegree().getName().toLowerCase().equals("mbbs") ||
                        education.getDegree().getName().toLowerCase().equals("bds"))&&presetFieldOfStudy!=null) {
                    if (education.getTherapeutic() != null) {
                        education.getTherapeutic().setName(presetFieldOfStudy.getName());
                        education.getTherapeutic().setUuid(presetFieldOfStudy.getUuid());
                    } else {
                        education.setTherapeutic(presetFieldOfStudy);
                    }
                }
            }
            if (!editTextFieldOfStudy.getText().toString().isEmpty()) {

                if (education.getTherapeutic() != null) {
                    education.getTherapeutic().setName(editTextFieldOfStudy.getText().toString());
                    // Same as the degree: a typed field of study gets uuid "0".
                    education.getTherapeutic().setUuid(editTextFieldOfStudy.getTag() == null ? "0" : editTextFieldOfStudy.getTag().toString());
                } else {
                    TBase tBase = new TBase();
                    tBase.setUuid(editTextFieldOfStudy.getTag() == null ? "0" : editTextFieldOfStudy.getTag().toString());
                    tBase.setName(editTextFieldOfStudy.getText().toString());
                    education.setTherapeutic(tBase);
                }
            }

            // The "yyyy" pattern turns a four-digit year string into January 1 of that year, so
            // reading YEAR back gives the same number. Text the pattern rejects throws
            // ParseException, which is caught below and leaves the end year unchanged.
            Calendar date = Calendar.getInstance();
            SimpleDateFormat input = new SimpleDateFormat("yyyy");
            if (!editTextEndDate.getText().toString().isEmpty()) {
                date.setTime(input.parse(editTextEndDate.getText().toString()));
                education.setEndDateYear(date.get(Calendar.YEAR));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return education;

    }

    /**
     * Degree, institute and end year are required; field of study is optional. Focus goes to the
     * last required box that asks for it. For example, with degree and end year both empty, the
     * degree asks first and the end-date box asks last, so focus ends on the end date.
     */
    public boolean validate() {
        boolean valid = true;
        String strDegree = editTextDegree.getText().toString();
        String strInstitute = editTextInstitute.getText().toString();
        String strEndDate = editTextEndDate.getText().toString();
        Calendar date = Calendar.getInstance();
        if (strDegree.isEmpty()) {
            editTextDegree.setError(getString(R.string.error_select_degree));
            editTextDegree.requestFocus();
            valid = false;
        } else {
            editTextDegree.setError(null);
        }
        if (strInstitute.isEmpty()) {
            editTextInstitute.setError(getString(R.string.error_select_institute));
            // Focus is left on the degree when it is also empty, so the first problem stays in
            // focus.
            if (!editTextDegree.hasFocus()) {
                editTextInstitute.requestFocus();
            }
            valid = false;
        } else {
            editTextInstitute.setError(null);
        }
        if (strEndDate.isEmpty()) {
            editTextEndDate.setError(getString(R.string.error_enter_date));
            editTextEndDate.requestFocus();
            valid = false;
        } else if (Integer.parseInt(strEndDate) > date.get(Calendar.YEAR)) {
            // End year may not lie in the future
            editTextEndDate.setError(getString(R.string.error_enter_date));
            valid = false;
        } else {
            editTextEndDate.setError(null);
        }
        return valid;

    }

    @Override
    public void onDateSet(int year, int month) {
        // The dialog reports a year and a month; the day is fixed at 1 only to build a Date for
        // the year formatter.
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        Date date = new Date();
        date.setTime(calendar.getTimeInMillis());
        // A picker restored after re-creation reports here before any tap set the target; the
        // end date is this screen's only date field.
        if (targetEditText == null) targetEditText = editTextEndDate;
        targetEditText.setText(Utility.convertDateToYearFormat(date));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns something other than RESULT_OK, which leaves every box as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            // The choosers are started from the host activity, so their results reach it first;
            // this method runs only when the host passes them on.
            switch (requestCode) {
                case REQUEST_ADD_FIELD_OF_STUDY:
                    String strResult = data.getStringExtra("result");
                    editTextFieldOfStudy.setText(strResult);
                    if (taMap != null)
                        editTextFieldOfStudy.setTag(taMap.get(editTextFieldOfStudy.getText().toString()));
                    break;
                case REQUEST_ADD_INSTITUDE:
                    // The institute chooser returns a whole TInstitute, so the tag comes from its
                    // uuid rather than from institutesMap.
                    TInstitute instituteResult = (TInstitute) data.getSerializableExtra("result");
                    editTextInstitute.setText(instituteResult.getName());
                    editTextInstitute.setTag(instituteResult.getUuid());
                    break;
                case REQUEST_ADD_DEGREE:
                    String degree = data.getStringExtra("result");
                    editTextDegree.setText(degree);
                    if (degreeMap != null) {
                        editTextDegree.setTag(degreeMap.get(editTextDegree.getText().toString()));
                        if (editTextDegree.getText().toString().toLowerCase().equals("mbbs") ||
                                editTextDegree.getText().toString().toLowerCase().equals("bds")) {
                            // Clears any earlier field of study and makes presetFieldOfStudy
                            // non-null before loading, so showTAList takes its prefill branch. The
                            // load may finish later, and the box stays empty until it does.
                            editTextFieldOfStudy.setText("");
                            presetFieldOfStudy = new TBase();
                            getTASFromServer();
                        } else {
                            // Any other degree clears presetFieldOfStudy so getEducation stops overriding the
                            // field of study.
                            presetFieldOfStudy = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Maps each institute name to its "id" or, when that is empty, to its "uuid". An entry that
     * fails to read is logged and skipped, and the rest are still added.
     */
    private void showInstituteList(JSONArray response) {

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                if (!jsonObject.optString("id", "").isEmpty()) {
                    institutesMap.put(jsonObject.optString("name"), jsonObject.optString("id"));
                } else {
                    institutesMap.put(jsonObject.optString("name"), jsonObject.optString("uuid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // onSuccess sets institutesList just before calling this method, so the chooser opens
        // after every non-empty response.
        if (institutesList != null) {
            mProfileOnboardingActivity.hideSoftKeyboard();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", institutesList);
            bundle.putString("title", getResources().getString(R.string.select_institute));
            bundle.putSerializable("associationuuid", associationuuid);
            // The chooser gets the Gson-parsed list, not institutesMap, together with a title and
            // associationuuid.
            Intent pickerIntent = new Intent(mProfileOnboardingActivity, ActivityChooseInstitute.class);
            pickerIntent.putExtras(bundle);
            getActivity().startActivityForResult(pickerIntent, REQUEST_ADD_INSTITUDE); //Activity Result REQUEST: REQUEST_ADD_INSTITUDE
        }
    }

    private void getInstitutesFromServer() {
        // The spinner is hidden again by InstitutesDataResponseListener when the request succeeds
        // or fails.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        Networking networking = VallaNex.getNetworkObj();
        if (networking != null) {
            networking.getData("https://www.app-backend.example/api/v2/institutes", requestParams, new InstitutesDataResponseListener());
        }
    }

    /**
     * Same id-or-uuid mapping as for institutes. The chooser shows the keys of the static map, so
     * it lists every degree name gathered so far, each name once.
     */
    private void showDegreeList(JSONArray response) {

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                if (!jsonObject.optString("id", "").isEmpty()) {
                    degreeMap.put(jsonObject.optString("name"), jsonObject.optString("id"));
                } else {
                    degreeMap.put(jsonObject.optString("name"), jsonObject.optString("uuid"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Names are taken from the map, not from this response, so the chooser's order is the
        // order in which names were first added.
        degreeArray = degreeMap.keySet().toArray(new String[]{});
        if (degreeArray != null) {
            mProfileOnboardingActivity.hideSoftKeyboard();
            Bundle bundle = new Bundle();
            bundle.putStringArray("list", degreeArray);
            bundle.putString("title", getResources().getString(R.string.select_degree));
            Intent pickerIntent = new Intent(mProfileOnboardingActivity, ActivityChooseProfileDetails.class);
            pickerIntent.putExtras(bundle);
            // The chooser is started from the host activity, so REQUEST_ADD_DEGREE comes back
            // through the activity's result handling.
            getActivity().startActivityForResult(pickerIntent, REQUEST_ADD_DEGREE); //Activity Result REQUEST: REQUEST_ADD_DEGREE
        }
    }

    /**
     * Any stored degree JSON is used as it is, with no age check like the one for therapeutic
     * areas. Only a non-empty server response is ever stored under "degrees_json".
     */
    private void getDegreesFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        if (!SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("degrees_json").isEmpty()) {
            try {
                JSONArray response = new JSONArray(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("degrees_json"));
                // An empty stored array opens no chooser.
                if (response.length() > 0) {
                    progressBar.setVisibility(View.GONE);
                    showDegreeList(response);
                }
            } catch (JSONException e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            RequestParams requestParams = new RequestParams();
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.getData("https://www.app-backend.example/api/v2/degrees", requestParams, new DegreeDataResponseListener());
            }
        }
    }

    /**
     * Uses getString rather than optString, so an entry that lacks "name" or "uuid" throws, is
     * logged, and is skipped while the loop goes on.
     */
    private void showTAList(JSONArray response) {

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                taMap.put(jsonObject.getString("name"), jsonObject.getString("uuid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When an MBBS or BDS degree was just chosen, presetFieldOfStudy is non-null and the fetched list is
        // used only to look up the fixed field of study instead of showing a picker.
        if (presetFieldOfStudy != null && (editTextDegree.getText().toString().toLowerCase().equals("mbbs") ||
                editTextDegree.getText().toString().toLowerCase().equals("bds"))) {
            prePopulateTA();
        } else {
            // The chooser gets every area name in the static map, in insertion order.
            taArray = taMap.keySet().toArray(new String[]{});
            if (taArray != null) {
                mProfileOnboardingActivity.hideSoftKeyboard();
                Bundle bundle = new Bundle();
                bundle.putStringArray("list", taArray);
                bundle.putString("title", getResources().getString(R.string.select_field_of_study));
                Intent pickerIntent = new Intent(mProfileOnboardingActivity, ActivityChooseProfileDetails.class);
                pickerIntent.putExtras(bundle);
                getActivity().startActivityForResult(pickerIntent, REQUEST_ADD_FIELD_OF_STUDY); //Activity Result REQUEST: REQUEST_ADD_FIELD_OF_STUDY
            }
        }
    }

    /**
     * Hides the spinner and parses the body as a JSON array. A non-empty array is stored for
     * getTASFromServer and then shown; a parse error is logged and nothing opens. onFailure only
     * hides the spinner.
     */
    class TADataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {
                String strResult = new String(responseBody);
                JSONArray response = new JSONArray(strResult);
                if (response.length() > 0) {
                    // Only the list is stored here; the "ta_date" timestamp is written in
                    // getTASFromServer when it reuses the stored copy.
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("all_ta_json", strResult);
                    showTAList(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorresponse) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Works like TADataResponseListener for degrees: a non-empty response is stored under
     * "degrees_json", so later taps read it from storage instead of the server.
     */
    class DegreeDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {
                String strResult = new String(responseBody);
                JSONArray response = new JSONArray(strResult);
                if (response.length() > 0) {
                    SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("degrees_json", strResult);
                    showDegreeList(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorresponse) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Institutes are not stored, so every tap on the institute box makes a new request.
     */
    class InstitutesDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {

                String strResult = new String(responseBody);
                JSONArray response = new JSONArray(strResult);
                if (response.length() > 0) {
                    // The array is turned back into text and parsed by Gson into TInstitute
                    // objects for the chooser, while showInstituteList reads the same array into
                    // institutesMap.
                    institutesList = new Gson().fromJson(String.valueOf(response), new TypeToken<ArrayList<TInstitute>>() {
                    }.getType());
                    showInstituteList(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorresponse) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills presetFieldOfStudy and the field-of-study box with the fixed area for MBBS or BDS. If taMap has no
     * entry with that exact name the uuid, and so the tag, becomes null.
     */
    private void prePopulateTA() {
        // Checked case-insensitively like everywhere else, but the lookup uses the exact fixed
        // name as the taMap key.
        if (editTextDegree.getText().toString().toLowerCase().equals("mbbs")) {
            presetFieldOfStudy.setName("General Medicine");
            presetFieldOfStudy.setUuid(taMap.get(presetFieldOfStudy.getName()));
        } else if (editTextDegree.getText().toString().toLowerCase().equals("bds")) {
            presetFieldOfStudy.setName("Dental and Oral Health");
            presetFieldOfStudy.setUuid(taMap.get(presetFieldOfStudy.getName()));
        }
        // The text and tag are set together, so getEducation sends the fixed area with the uuid
        // found in the lookup.
        editTextFieldOfStudy.setText(presetFieldOfStudy.getName());
        editTextFieldOfStudy.setTag(presetFieldOfStudy.getUuid());
    }

    /**
     * Fetch the therapeutic areas, from the stored copy when it is recent, otherwise from the server
     */
    private void getTASFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        // Starts at -1 so a missing or unreadable timestamp counts as "no recent copy".
        this.daysDuration = -1;
        try {
            // The stored value is milliseconds since the epoch. A value that parseLong rejects
            // throws NumberFormatException, which is caught below and leaves daysDuration at -1.
            long millisSinceCached = Calendar.getInstance().getTimeInMillis() - (Long.parseLong(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("ta_date")));
            // Integer division truncates. For example, a copy stored three and a half days ago
            // gives 302,400,000 / 86,400,000 = 3, so the copy counts as recent.
            this.daysDuration = (int) (millisSinceCached / (1000 * 60 * 60 * 24));
            System.out.println("duration in days" + daysDuration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The stored list is used only when it exists and is 0 to 4 whole days old. An older copy,
        // an unknown age, or a timestamp in the future (a negative age) makes a server request
        // instead.
        if (!SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("all_ta_json").isEmpty() && (this.daysDuration <= 4 && this.daysDuration > -1)) {
            try {
                JSONArray response = new JSONArray(SharedPrefManager.getInstance(mProfileOnboardingActivity).getValue("all_ta_json"));
                // Reusing the copy moves "ta_date" to now, so a list that is opened at least every
                // few days keeps counting as recent.
                SharedPrefManager.getInstance(mProfileOnboardingActivity).StorePreference("ta_date", "" + Calendar.getInstance().getTimeInMillis());
                if (response.length() > 0) {
                    progressBar.setVisibility(View.GONE);
                    showTAList(response);
                }
            } catch (JSONException e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            RequestParams requestParams = new RequestParams();
            Networking networking = VallaNex.getNetworkObj();

            if (networking != null) {
                // TADataResponseListener stores the result and shows it once it arrives.
                networking.getData("https://www.app-backend.example/api/v2/therapeutics", requestParams, new TADataResponseListener());
            }
        }
    }

    private void displaySimpleDatePickerDialogFragment() {
        // The dialog opens at the current year in the default locale and reports back through
        // onDateSet, because this fragment is set as its listener before it is shown.
        SimpleDatePickerDialogFragment simpleDatePickerDialogFragment = SimpleDatePickerDialogFragment.getInstance(Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR));
        simpleDatePickerDialogFragment.setOnDateSetListener(this);
        simpleDatePickerDialogFragment.show(getChildFragmentManager(), null);
    }
}
