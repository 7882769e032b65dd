package com.vallanex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Process-wide wrapper around the one "VallanexPref" private preferences file. Every string read
 * defaults to "", every boolean to false and every float to 0.
 */
public class SharedPrefManager {

    // Keys
    private static final String PREF_NAME = "VallanexPref";

    // Consent keys
    public static final String USER_CONSENT_KEY = "user_consent";
    public static final String USER_CONSENT_VALUE_ACCEPT = "user_consent_accept";
    private static final String USER_CONSENT_VALUE_DECLINE = "user_consent_decline";
    public static final String GOOGLE_ANALYTICS_CONSENT_SENT = "google_analytics_consent_sent";

    /**
     * Onboarding related preferences names
     */
    public static final String AUTO_LOGIN_TOKEN = "auto_login_token";
    public static final String WALK_THROUGH_SHOWN = "walk_through_shown";
    // Time of the last app launch.
    public static final String LAST_LAUNCHED_TIME = "last_launched_time";

    /**
     * notification broadcast related keys
     */
    public final static String LATITUDE = "latitude";
    /**
     * The stored key name is spelled "longtitude". Renaming it would orphan values already saved
     * under the old name.
     */
    public final static String LONGITUDE = "longtitude";
    public static final String RESET_PASSWORD_EMAIL = "reset_password_email";

    /**
    * User selected preferance related keys for login screen
    */
    public static final String USER_ACTIVATION_ACCESS_CODE = "user_activation_access_code";
    public static final String USER_ACTIVATION_EMAIL = "user_activation_email";
    public static final String USER_ACTIVATION_STATE = "user_activation_state";

    /**
     * Referral system related keys
     */
    public static final String URLTK_LINK = "urltk_link";
    /**
     * LOGIN_STATE's key string is "urltk". Keys must stay distinct, so a new constant must not
     * reuse an existing string.
     */
    public static final String LOGIN_STATE = "urltk";
    public static final String LOGIN_STATE_LOGGED_IN = "logged_in";
    public static final String LOGIN_STATE_LOGGED_OUT = "logged_out";

    // 3 Login or registration screen related key
    public static final String REG_EMAIL = "reg_email";
    public static final String ORGANIC_USER_ID = "organic_user_id";
    public static final String LOGIN_TOKEN = "login_token";

    // 4 Shared pref keys for account verification.
    public static final String IS_LOCATION_SENT = "isGeoLocationSent";
    public static final String PROFILE_UPDATED_ON_BOARD = "profile_updated_on_board";
    private static final String DOCUMENT_STATUS = "document_status";
    public static final String PROFILE_JSON = "profile_json";

    // 5 Shared pref keys related to server data keys
    public static final String TA_SAVED_DATE = "ta_date";
    public static final String DESIGNATION_SAVED_DATE = "designation_date";
    public static final String INSTITUTE_SAVED_DATE = "institute_date";
    public static final String GUIDELINE_SAVED_DATE = "guideline_date";
    public static final String CITIES_SAVED_DATE = "cities_date";
    public static final String ORGANISATION_SAVED_DATE = "organisation_date";
    public static final String COUNCILS_JSON = "councils_json";
    public static final String CITIES_JSON = "cities_json";
    public static final String ALL_TA_JSON = "all_ta_json";
    public static final String DEGREES_JSON = "degrees_json";
    public static final String DESIGNATION_JSON = "designation_json";
    public static final String GUIDELINE_JSON = "guideline_json";
    public static final String INSTITUTES_JSON = "institutes_json";
    public static final String ORGANISATION_JSON = "organisation_json";

    // 5-1 Asked google play update date
    public static final String UPDATE_ASKED_DATE = "update_asked_date";

    // Status of account validation.
    public static final String ACCOUNT_VERIFIED = "is_account_verified";
    private static final String EMAIL_VERIFIED = "email_verified";

    // Registration Id related keys to send to our server
    public static final String GCM_REG_ID = "gcm_reg_id";

    /**
     * Constants & variables for Notification & GCM purpose
     */
    public static final String USER_CITIES_ID = "userCitiesId";
    public static final String GCM_ACKNOWlEDGE = "gcm_acknowledge";

    /**
     * Constant and variable for showed in app message id
     */
    public static final String IS_EXTRA_MESSAGE = "isExtraMessage";

    /**
     * Filter values related keys
     */
    public static final String FILTER_POSTS_FROM_DATE = "filterPostsFromDate";
    public static final String FILTER_POSTS_TO_DATE = "filterPostsToDate";
    public static final String FILTER_POSTS_TA_STRING = "filterPostsTAString";
    public static final String FILTER_POSTS_TA_ID = "filterPostsTAId";
    public static final String FILTER_POSTS_FROM_STRING = "filterPostsFromString";
    public static final String FILTER_POSTS_FROM_ID = "filterPostsFromId";

    // Time duration key
    public static final String FILTER_POSTS_TIME_DURATION = "filterPostsTimeDuration";

    // User Filter values related keys
    public static final String FILTER_USER_LOCATION_STRING = "filterUserLocationString";
    public static final String FILTER_USER_LOCATION_ID = "filterUserLocationId";
    public static final String FILTER_USER_EDUCATION_STRING = "filterUserEducationString";
    public static final String FILTER_USER_EDUCATION_ID = "filterUserEducationId";
    public static final String FILTER_USER_WORK_STRING = "filterUserWorkString";
    public static final String FILTER_USER_WORK_ID = "filterUserWorkId";
    public static final String FILTER_USER_TA_STRING = "filterUserTAString";
    public static final String FILTER_USER_TA_ID = "filterUserTAId";

    // Sort position values related keys
    public static final String FILTER_POSTS_SORT_POS = "filterPostsSortPos";

    /**
     * Post filter screen
     */
    public static final String FILTER_POSTS_TYPE_SELECTED = "filterPostsTypeSelected";
    public static final String FILTER_POSTS_TA_SELECTED = "filterPostsTASelected";

    /**
     * User Filter activity
     */
    public static final String FILTER_USER_LOCATION_SELECTED = "filterUserCitySelected";
    public static final String FILTER_USER_EDUCATION_SELECTED = "filterUserInstitutionSelected";
    public static final String FILTER_USER_WORK_SELECTED = "filterUserOrganisationSelected";
    public static final String FILTER_USER_TA_SELECTED = "filterUsersTASelected";

    // Caching push
    public static final String CACHED_PUSH = "cached_push";
    public static final String CACHED_PUSH_TIME = "cached_push_time";

    // Shared preferences to cache post draft.
    public static final String POST_DRAFT = "post_draft";

    // Quiz activity related keys.
    public static final String QUIZ_MONTH_LIST = "quiz_month_list";
    public static final String QUIZ_TA = "quiz_ta";
    public static final String QUIZ_SELECTED_TA_UUID = "user_selected_ta_uuid";
    public static final String QUIZ_SELECTED_TA_NAME = "user_selected_ta";
    public static final String QUIZ_SELECTED_MONTH_YEAR_POS = "user_selected_month_year_pos";
    public static final String QUIZ_SELECTED_MONTH_YEAR_NAME = "user_selected_month_year";
    public static final String QUIZ_SELECTED_MONTH = "user_selected_month";

    // Notification unread count to update badge count on item.
    public static final String NOTIFICATION_UNREAD_COUNT = "notification_unread_count";

    // SingleTon Instance
    private static SharedPrefManager instance = null;

    // SharePref references
    private Context parentContext;
    private SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        parentContext = context;
        prefs = parentContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context is kept for the app's lifetime. The check is not synchronised, so
     * two threads calling at the same time could each build an instance.
     */
    public static SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager(context);
        }

        return instance;
    }

    /**
     * version related keys
     */
    private static final String APP_VERSION = "version";

    /**
     * Confirm current app version removed
     */
    public boolean IsCurrentAppVersionRemoved() {
        // Returns true on a fresh install too, because a missing stored value "" never equals
        // "version_<code>". For example, code 42 is compared with "version_42".
        String currentAppVersionValue = "version_" + Utility.getAppVersionCode(parentContext);

        // Read stored prefs and match with current
        String storedVersionValue = prefs.getString(APP_VERSION, "");
        return !storedVersionValue.equals(currentAppVersionValue);
    }

    /**
     * Update if, current app version not stored as yet.
     */
    public void updateCurrentAppVersion() {
        String currentAppVersionValue = "version_" + Utility.getAppVersionCode(parentContext);
        StorePreference(APP_VERSION, currentAppVersionValue);
    }

    /**
     * Utility function to check whether registered on GCM
     */
    public boolean IsAppRegisteredOnGcm() {
        // Read Registration Id
        String registrationId = prefs.getString(GCM_REG_ID, "");
        return !TextUtils.isEmpty(registrationId);
    }

    /**
     * Utility function to store string in preference
     */
    public boolean StorePreference(String key, String value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // apply() writes asynchronously, so true means the edit was queued, not that it
            // reached disk. Failures after queueing are not reported.
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Utility function to store float value in preference
     */
    public boolean StorePreference(String key, float value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Utility function to store long value in preference
     */
    public boolean StorePreference(String key, Long value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Unboxing a null Long throws NullPointerException. The catch then logs it and returns
            // false.
            editor.putLong(key, value);
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public float getFloatValue(String key) {
        return prefs.getFloat(key, 0.0f);
    }

    /**
     * Utility function to read/write boolean preferences
     */
    public void StoreBooleanPreference(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Get present preference
     */
    SharedPreferences getPreference() { return prefs; }

    /**
     * Remove a preference
     */
    public void removePreference(String key){
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Utility function to know user accepted or declined our user policy.
     */
    public boolean IsUserConsentTaken() {
        // Any non-empty stored value counts as consent taken, including values other than accept
        // or decline.
        String val = prefs.getString(USER_CONSENT_KEY, "");
        return !TextUtils.isEmpty(val);
    }

    // Reports true only when the stored value is an accept.
    public boolean IsUserAcceptedConsent() {
        String val = prefs.getString(USER_CONSENT_KEY, "");
        return val.equals(USER_CONSENT_VALUE_ACCEPT);
    }

    // Reports true only when the stored value is a decline.
    public boolean IsUserDeclinedConsent() {
        String val = prefs.getString(USER_CONSENT_KEY, "");
        return val.equals(USER_CONSENT_VALUE_DECLINE);
    }

    /**
     * To get app version code
     * */
    public String getAppVersion(){
        return prefs.getString(APP_VERSION, "");
    }

    /**
     * Account verification status of current user
     */
    public boolean isAccountVerified() {
        return getBooleanValue(ACCOUNT_VERIFIED);
    }

    public SharedPrefManager setAccountVerified(boolean isVerified) {
        StoreBooleanPreference(ACCOUNT_VERIFIED, isVerified);
        // Returns the singleton so setters can be chained. This is the same object only when it
        // was obtained through getInstance.
        return instance;
    }

    /**
     * Email verification status of current user
     */
    public boolean isEmailVerified() {
        return getBooleanValue(EMAIL_VERIFIED);
    }

    public SharedPrefManager setEmailVarified(boolean isVerified) {
        StoreBooleanPreference(EMAIL_VERIFIED, isVerified);
        return instance;
    }

    /**
     * Get document upload status
     * */
    public String getDocumentStatus(){
        // Returns "" when no document status has been stored yet.
        return getValue(DOCUMENT_STATUS );
    }

    /**
     * Set document status
     * */
    public void setDocumentStatus(String documentStatus){
        StorePreference(DOCUMENT_STATUS, documentStatus);
    }
}
