/*
 * Turns incoming push messages into notifications, broadcasts, stored account state or a process
 * reset, based on the type field of the JSON in the gcm_msg_json extra. onHandleIntent hands the
 * extras to handlePushMessage, which posts a delivery acknowledgement first. It then picks a
 * target activity and notification channel, fills a PushContent, PushImageContent or
 * PushActionContent builder and calls build() and then push(). The three channel fields are state
 * shared between the two channel helpers and the builder setup that reads them right after. A
 * static method posts the matching click acknowledgement, and each message's reference tag is
 * saved through Utility at the end.
 */
package com.vallanex.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.hybridui.SubContentActivity;
import com.vallanex.hybridui.UpdateAppActivity;
import com.vallanex.login.AccountActivationActivity;
import com.vallanex.login.AccountDenialActivity;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.polling.PollActivity;
import com.vallanex.webinar.WebinarActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import org.json.JSONObject;

/**
 * Handles each queued intent on the IntentService worker thread, one at a time, so two messages
 * never write the channel fields of one instance at once.
 */
public class GCMNotificationIntentService extends IntentService {

    /**
     * These channel fields are filled in by postTypeNotification() or potTypeWebinarNotification()
     * and then copied into the notification. Paths that call neither keep the values from the
     * previous message handled by this instance, or null if there was none (PushContent then uses the post channel).
     */
    String notification_channel_id = null;
    String notification_channel_name = null;
    String notification_channel_description = null;

    public GCMNotificationIntentService() {
        // The string is the name IntentService gives its worker thread.
        super("GcmIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // handlePushMessage catches its own parsing and builder failures, so the wakeful
            // intent is usually completed even for a bad message.
            handlePushMessage(intent.getExtras());
            // Completing the wakeful intent only after the notification is pushed keeps the device
            // awake while the message is parsed and the builder runs.
            GcmBroadcastReceiver.completeWakefulIntent(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handlePushMessage(Bundle bundle) {
        // Tag for this message, grown by a suffix per branch, for example "push-poll" or
        // "push-app_reset". Branches that add nothing, such as a logged-out basic message, keep
        // plain "push".
        String reference = "push";
        try {
            // A bundle without the JSON extra skips all handling, but the tag "push" is still
            // saved below.
            if (bundle.get("gcm_msg_json") != null) {
                String gcmMessage = bundle.getString("gcm_msg_json");

                JSONObject jsonObject = new JSONObject(gcmMessage);
                // getString throws when "type" is missing, which jumps to the catch before any
                // acknowledgement is sent.
                String type = jsonObject.getString("type");
                // A missing or non-numeric id becomes 0, so the acknowledgement then reports push
                // id "0". Every message that has a type is acknowledged before dispatch, including
                // types no branch matches.
                int id = jsonObject.optInt("id", 0);
                //send acknowledgement
                sendPushAcknowledgement("" + id);

                Log.e("Push service", type);

                // Plain text notification. The target defaults to SubContentActivity and is
                // replaced by the login screen or a post-specific screen.
                if (type.equals("basic")) {
                    Log.e("Push service", "basic");

                    Class targetActivity = SubContentActivity.class;


                    // When logged out, no post is inspected and no channel helper runs, so the
                    // channel fields keep their earlier values.
                    if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
                        Log.e("Push service", " basic Login");
                        targetActivity = LoginActivity.class;
                    } else {
                        Log.e("Push service", "basic Login else");
                        // An empty or missing "post" field leaves SubContentActivity as target and
                        // the channel fields unchanged.
                        if (!jsonObject.optString("post", "").isEmpty()) {
                            JSONObject posts_object = new JSONObject(jsonObject.optString("post"));
                            TPostDetail tPostDetail = new Gson().fromJson(posts_object.toString(), TPostDetail.class);
                            // Compares the post's type name, ignoring case, with the string form
                            // of the poll constant. Poll and ordinary posts share the post
                            // channel; webinars get their own.
                            if (tPostDetail.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.poll))) {
                                reference = reference + "-poll";
                                postTypeNotification();
                                targetActivity = PollActivity.class;

                            } else if (tPostDetail.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.webinar))) {
                                reference = reference + "-webinar";
                                targetActivity = WebinarActivity.class;
                                potTypeWebinarNotification();
                            } else {
                                reference = reference + "-post";
                                postTypeNotification();
                                targetActivity = PostDetailActivity.class;
                            }
                        }
                    }
                    // The sound, title, sub_title, icon_url and content_url fields use getString,
                    // so any missing one throws and no notification is shown.
                    PushContent pushContent = new PushContent(getApplicationContext(), targetActivity);
                    pushContent.setID(id);
                    pushContent.setNotification_channel_description(notification_channel_description);
                    pushContent.setNotification_channel_id(notification_channel_id);
                    pushContent.setNotification_channel_name(notification_channel_name);
                    pushContent.setSound(jsonObject.getString("sound"));
                    pushContent.setTitle(jsonObject.getString("title"));
                    pushContent.setSubTitle(jsonObject.getString("sub_title"));
                    pushContent.setIconURL(jsonObject.getString("icon_url"));
                    pushContent.setContentURL(jsonObject.getString("content_url"));
                    // The raw post JSON, or "" when absent, is handed to the builder so the target
                    // screen can read the post.
                    pushContent.setPostJSon(jsonObject.optString("post", ""));


                    // build() must run before push(), since push() shows what build() prepared.
                    pushContent.build();
                    pushContent.push();
                } else if (type.equals("image")) {
                    Log.e("Push service", "image");
                    // Same target and channel choice as the basic branch, but the image builder
                    // also needs theme, image_url, overlay_text and image_action_text. A missing
                    // one aborts the notification.
                    Class targetActivity = SubContentActivity.class;


                    if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
                        Log.e("Push service", "image login");
                        targetActivity = LoginActivity.class;
                    } else {
                        Log.e("Push service", "image login else");
                        if (!jsonObject.optString("post", "").isEmpty()) {
                            JSONObject posts_object = new JSONObject(jsonObject.optString("post"));
                            TPostDetail tPostDetail = new Gson().fromJson(posts_object.toString(), TPostDetail.class);
                            if (tPostDetail.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.poll))) {
                                reference = reference + "-poll";
                                postTypeNotification();
                                targetActivity = PollActivity.class;
                            } else if (tPostDetail.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.webinar))) {
                                reference = reference + "-webinar";
                                targetActivity = WebinarActivity.class;
                                potTypeWebinarNotification();
                            } else {
                                reference = reference + "-post";
                                postTypeNotification();
                                targetActivity = PostDetailActivity.class;
                            }
                        }
                    }
                    // The target, id, channel and text fields are set in the same order as in the
                    // basic branch, so both message kinds reach the same screens.
                    PushImageContent pushImageContent = new PushImageContent(getApplicationContext(), targetActivity);
                    pushImageContent.setID(id);
                    pushImageContent.setNotification_channel_description(notification_channel_description);
                    pushImageContent.setNotification_channel_id(notification_channel_id);
                    pushImageContent.setNotification_channel_name(notification_channel_name);
                    pushImageContent.setSound(jsonObject.getString("sound"));
                    pushImageContent.setTheme(jsonObject.getString("theme"));
                    pushImageContent.setTitle(jsonObject.getString("title"));
                    pushImageContent.setSubTitle(jsonObject.getString("sub_title"));
                    pushImageContent.setIconURL(jsonObject.getString("icon_url"));
                    pushImageContent.setImageURL(jsonObject.getString("image_url"));
                    pushImageContent.setContentURL(jsonObject.getString("content_url"));
                    pushImageContent.setOverlayText(jsonObject.getString("overlay_text"));
                    pushImageContent.setButtonText(jsonObject.getString("image_action_text"));
                    pushImageContent.setPostJSon(jsonObject.optString("post", ""));

                    // As with the basic builder, build() runs before push().
                    pushImageContent.build();
                    pushImageContent.push();
                } else if (type.contains("action")) {


                    // total_actions arrives as a string. A non-numeric value throws
                    // NumberFormatException, which the outer catch swallows.
                    int total_action = Integer.parseInt(jsonObject.getString("total_actions"));
                    // Action notifications always open SubContentActivity, with no logged-out
                    // check and no post inspection.
                    PushActionContent pushActionContent = new PushActionContent(getApplicationContext(), SubContentActivity.class);
                    pushActionContent.setID(id);
                    pushActionContent.setSound(jsonObject.getString("sound"));
                    pushActionContent.setTheme(jsonObject.getString("theme"));
                    pushActionContent.setTitle(jsonObject.getString("title"));
                    pushActionContent.setSubTitle(jsonObject.getString("sub_title"));
                    pushActionContent.setIconURL(jsonObject.getString("icon_url"));
                    pushActionContent.setContentURL(jsonObject.getString("content_url"));
                    // the channel first: build() creates the notification on it
                    postTypeNotification();
                    // These fields are read after postTypeNotification() has set them, so action
                    // notifications always use the post channel.
                    pushActionContent.setNotification_channel_description(notification_channel_description);
                    pushActionContent.setNotification_channel_id(notification_channel_id);
                    pushActionContent.setNotification_channel_name(notification_channel_name);

                    // Each action's text, URL and icon come from the same index of three
                    // ";"-separated lists. With total_actions 2 and action_text "Open;Share", slot
                    // 0 gets "Open" and slot 1 gets "Share".
                    if (total_action == 1) {
                        pushActionContent.setNumberOfActions(1);

                        // split drops trailing empty pieces, so "Open;" yields one piece. When a
                        // list holds fewer pieces than total_actions, the index throws and nothing
                        // is pushed.
                        pushActionContent.setActionText(0, jsonObject.getString("action_text").split(";")[0]);
                        pushActionContent.setActionURL(0, jsonObject.getString("action_url").split(";")[0]);
                        pushActionContent.setActionIcon(0, jsonObject.getString("action_icon").split(";")[0]);


                        pushActionContent.build();
                    } else if (total_action == 2) {
                        // Two slots: indices 0 and 1 must exist in all three lists.
                        pushActionContent.setNumberOfActions(2);

                        pushActionContent.setActionText(0, jsonObject.getString("action_text").split(";")[0]);
                        pushActionContent.setActionText(1, jsonObject.getString("action_text").split(";")[1]);

                        pushActionContent.setActionURL(0, jsonObject.getString("action_url").split(";")[0]);
                        pushActionContent.setActionURL(1, jsonObject.getString("action_url").split(";")[1]);

                        pushActionContent.setActionIcon(0, jsonObject.getString("action_icon").split(";")[0]);
                        pushActionContent.setActionIcon(1, jsonObject.getString("action_icon").split(";")[1]);


                        pushActionContent.build();
                    } else if (total_action == 3) {
                        // Three slots, for example action_url "u1;u2;u3" fills URL slots 0, 1 and
                        // 2.
                        pushActionContent.setNumberOfActions(3);

                        pushActionContent.setActionText(0, jsonObject.getString("action_text").split(";")[0]);
                        pushActionContent.setActionText(1, jsonObject.getString("action_text").split(";")[1]);
                        pushActionContent.setActionText(2, jsonObject.getString("action_text").split(";")[2]);

                        pushActionContent.setActionURL(0, jsonObject.getString("action_url").split(";")[0]);
                        pushActionContent.setActionURL(1, jsonObject.getString("action_url").split(";")[1]);
                        pushActionContent.setActionURL(2, jsonObject.getString("action_url").split(";")[2]);

                        pushActionContent.setActionIcon(0, jsonObject.getString("action_icon").split(";")[0]);
                        pushActionContent.setActionIcon(1, jsonObject.getString("action_icon").split(";")[1]);
                        pushActionContent.setActionIcon(2, jsonObject.getString("action_icon").split(";")[2]);


                        pushActionContent.build();

                    } else if (total_action == 4) {
                        // Four slots is the largest count this branch fills.
                        pushActionContent.setNumberOfActions(4);

                        pushActionContent.setActionText(0, jsonObject.getString("action_text").split(";")[0]);
                        pushActionContent.setActionText(1, jsonObject.getString("action_text").split(";")[1]);
                        pushActionContent.setActionText(2, jsonObject.getString("action_text").split(";")[2]);
                        pushActionContent.setActionText(3, jsonObject.getString("action_text").split(";")[3]);

                        pushActionContent.setActionURL(0, jsonObject.getString("action_url").split(";")[0]);
                        pushActionContent.setActionURL(1, jsonObject.getString("action_url").split(";")[1]);
                        pushActionContent.setActionURL(2, jsonObject.getString("action_url").split(";")[2]);
                        pushActionContent.setActionURL(3, jsonObject.getString("action_url").split(";")[3]);

                        pushActionContent.setActionIcon(0, jsonObject.getString("action_icon").split(";")[0]);
                        pushActionContent.setActionIcon(1, jsonObject.getString("action_icon").split(";")[1]);
                        pushActionContent.setActionIcon(2, jsonObject.getString("action_icon").split(";")[2]);
                        pushActionContent.setActionIcon(3, jsonObject.getString("action_icon").split(";")[3]);


                        pushActionContent.build();
                    }
                    // Shows the notification after whichever count branch ran.
                    pushActionContent.push();

                } else if (type.equals("version_update")) {

                    reference = reference + "-version_update";
                    // optInt gives 0 for a missing field, so an absent threshold never triggers on
                    // its own for a positive app version.
                    int warning_update_version = jsonObject.optInt("warning_update_version");
                    int force_update_version = jsonObject.optInt("force_update_version");
                    // The shared update thresholds are overwritten before the comparison, even
                    // when no notification follows.
                    Utility.FORCE_UPDATE_VERSION = force_update_version;
                    Utility.WARNING_UPDATE_VERSION = warning_update_version;
                    int appVersion = Utility.getAppVersionCode(getApplicationContext());
                    // Notifies when the installed version is at or below either threshold. For
                    // example, version 40 with warning 42 and force 0 passes, since 40 <= 42.
                    if (appVersion <= warning_update_version || appVersion <= force_update_version) {
                        // No channel setters are called here, so the builder keeps its own
                        // defaults for them.
                        PushContent pushContent = new PushContent(getApplicationContext(), UpdateAppActivity.class);
                        pushContent.setID(id);
                        pushContent.setSound(jsonObject.getString("sound"));
                        pushContent.setTitle(jsonObject.getString("title"));
                        pushContent.setSubTitle(jsonObject.getString("sub_title"));
                        pushContent.build();
                        pushContent.push();
                    }
                } else if (type.equals("app_update")) {
                    // Same handling as version_update, except the tag stays "push".
                    int warning_update_version = jsonObject.optInt("warning_update_version");
                    int force_update_version = jsonObject.optInt("force_update_version");
                    Utility.FORCE_UPDATE_VERSION = force_update_version;
                    Utility.WARNING_UPDATE_VERSION = warning_update_version;
                    int appVersion = Utility.getAppVersionCode(getApplicationContext());
                    if (appVersion <= warning_update_version || appVersion <= force_update_version) {
                        PushContent pushContent = new PushContent(getApplicationContext(), UpdateAppActivity.class);
                        pushContent.setID(id);
                        pushContent.setSound(jsonObject.getString("sound"));
                        pushContent.setTitle(jsonObject.getString("title"));
                        pushContent.setSubTitle(jsonObject.getString("sub_title"));
                        pushContent.build();
                        pushContent.push();
                    }
                } else if (type.equals("auto_login_url")) {
                    reference = reference + "-auto_login_url";
                    // setPackage limits delivery of this broadcast to receivers inside this app's
                    // own package.
                    Intent intent = new Intent("com.vallanex.message_intent");
                    intent.setPackage(getApplicationContext().getPackageName());
                    // The message's "urltk" field is forwarded under the extra name "url".
                    intent.putExtra("url", jsonObject.getString("urltk"));
                    getApplicationContext().sendBroadcast(intent);
                } else if (type.equals("app_activation")) {
                    reference = reference + "-app_activation";
                    PushContent pushContent;
                    // getString throws when the state field is missing, so nothing is stored and
                    // no notification appears. Any value other than "access_granted" counts as a
                    // denial.
                    if (jsonObject.getString("app_activation_state").equals("access_granted")) {
                        SharedPrefManager.getInstance(getApplicationContext()).StorePreference("user_activation_state", "access_granted");
                        // The access code is written only when the message carries a non-empty
                        // one. Otherwise any earlier stored code stays.
                        if (!jsonObject.optString("access", "").isEmpty()) {
                            SharedPrefManager.getInstance(getApplicationContext()).StorePreference("user_activation_access_code", jsonObject.optString("access", ""));
                        }
                        pushContent = new PushContent(getApplicationContext(), AccountActivationActivity.class);
                    } else {
                        // A denial records only the state; a previously stored access code is left
                        // untouched.
                        SharedPrefManager.getInstance(getApplicationContext()).StorePreference("user_activation_state", "access_denied");
                        pushContent = new PushContent(getApplicationContext(), AccountDenialActivity.class);
                    }
                    pushContent.setID(id);
                    pushContent.setSound(jsonObject.getString("sound"));
                    pushContent.setTitle(jsonObject.getString("title"));
                    pushContent.setSubTitle(jsonObject.getString("sub_title"));
                    pushContent.build();
                    pushContent.push();
                } else if (type.equals("app_reset")) {
                    reference = reference + "-app_reset";
                    // Activation state is cleared first, then the login session, and only then
                    // does the process exit. Because of the exit, the tag saving at the end of
                    // this method never runs for this branch.
                    AccountActivationActivity.clearActivationState(getApplicationContext());
                    LoginActivity.logout(getApplicationContext());
                    // terminate the process after wiping the local session
                    System.exit(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success and after a caught exception alike. The saved tag holds whatever
        // suffix was added before the failure.
        Utility.REFERENCE = reference;
        Utility.saveCrashlytics(false, Utility.REFERENCE, "", "");
    }

    /**
     * Points the shared channel fields at the webinar channel strings; used only for webinar
     * posts.
     */
    private void potTypeWebinarNotification() {
        notification_channel_id = getString(R.string.webinar_channel_id);
        notification_channel_name = getString(R.string.webinar_channel_name);
        notification_channel_description = getString(R.string.webinar_channel_description);
    }

    /**
     * Points the shared channel fields at the post channel strings, used for polls, ordinary posts
     * and every action notification.
     */
    private void postTypeNotification() {
        notification_channel_id = getString(R.string.post_channel_id);
        notification_channel_name = getString(R.string.post_channel_name);
        notification_channel_description = getString(R.string.post_channel_description);
    }

    /**
     * Reports delivery to the server with the stored registration id, the push id and ack_type
     * "delivery", then logs a "Push Delivered" analytics event.
     */
    private void sendPushAcknowledgement(String push_id) {
        try {

            //prepare request parameters
            RequestParams requestParams = new RequestParams();
            // Uses the registration id saved in shared preferences under "gcm_reg_id".
            requestParams.put("gcm_id", SharedPrefManager.getInstance(this).getValue("gcm_reg_id"));
            requestParams.put("push_id", push_id);
            requestParams.put("ack_type", "delivery");

            Networking networking = VallaNex.getNetworkObj();
            // Without a network object the POST is skipped, but the analytics event below is still
            // sent.
            if (networking != null) {
                networking.postDataRequestParams("https://www.app-host.example/api/v2/android/ack", requestParams, new SendPuchAckResponseListener());
            }

            // Any exception here, including from the tracker, is only printed, so a failed
            // acknowledgement never stops the notification.
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Push Notification").
                    setAction("Push Delivered").
                    build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so each instance holds a reference to the service that created it.
     */
    class SendPuchAckResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Logs the server's reply body, decoded with the platform default charset.
            Log.v("VallaNexLOG", "" + new String(responseBody));
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {


        }
    }


    /**
     * Static, so it can run with only a Context and no service instance. It posts the same
     * acknowledgement endpoint as delivery, but with ack_type "clicked" and the clicked URL added.
     */
    public static void sendPushClickAcknowledgement(Context context, int push_id, String clickedUrl) {
        try {
            //prepare request parameters
            RequestParams requestParams = new RequestParams();
            requestParams.put("gcm_id", SharedPrefManager.getInstance(context).getValue("gcm_reg_id"));
            // The int id is sent as its decimal string, matching the delivery acknowledgement's
            // string form.
            requestParams.put("push_id", Integer.toString(push_id));
            requestParams.put("ack_type", "clicked");
            requestParams.put("clicked_url", clickedUrl);
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.postDataRequestParams("https://www.app-host.example/api/v2/android/ack", requestParams, new SendPushClickAckResponseListener());
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Acquisition").
                    setAction("Push Clicked").
                    build());
            // Also records an app start attributed to push, in addition to the click event above.
            SplashScreenActivity.appStartAcknowledgement("Android-App-Push");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared static because the static click method above has no enclosing instance to create an
     * inner listener from. Both outcomes are ignored.
     */
    static class SendPushClickAckResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
        }
    }

}
