/*
 * Tests push handling end to end. A message intent goes to the receiver the manifest declares for
 * the messaging RECEIVE action, which queues work for GCMNotificationJobIntentService. The test
 * then runs onHandleWork itself with the same intent and inspects the posted notifications, their
 * tap and delete intents, and the acks and analytics events the backend records. setUp signs in,
 * stores the device token that delivery acks must echo, and empties JobIntentService's static
 * enqueuer map so each test's work binds to the current application. The remaining cases cover an
 * update prompt, a message cached while the phone is locked, and an auto-login token.
 */
package com.vallanex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.SubContentActivity;
import com.vallanex.hybridui.UpdateAppActivity;
import com.vallanex.login.AccountActivationActivity;
import com.vallanex.login.ConfirmUserActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.nativeui.PostDetailActivity;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: the manifest's receiver, the service that acknowledges and shows them, taps and dismissals. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * The intent action the manifest's push receiver is declared for; deliver and the locked-phone
     * test broadcast it.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        app = RuntimeEnvironment.getApplication();
        SharedPrefManager.getInstance(app).StorePreference("gcm_reg_id", "device-token-1");
        // JobIntentService keeps its job queue (bound to the first test's application) in a static map
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
    }

    /**
     * Hands the broadcast to the receiver the manifest names for it, as the system does (Robolectric delivers broadcasts
     * only to receivers registered at run time).
     */
    private void broadcast(Intent intent) throws Exception {
        // Exactly one manifest receiver must match, or the assertion fails. It is built through
        // its no-argument constructor and called with the application as context.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    /** A push as the messaging service delivers it: the manifest's receiver queues the job; then the job runs. */
    private void deliver(String json) throws Exception {
        // setPackage narrows the query to this app's receivers; the payload travels as JSON in the
        // gcm_msg_json extra.
        Intent push = new Intent(RECEIVE).setPackage(app.getPackageName()).putExtra("gcm_msg_json", json);
        broadcast(push);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job only proves that work was queued; the test then runs the same intent
        // through a freshly created service itself.
        assertEquals(GCMNotificationJobIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        Robolectric.buildService(GCMNotificationJobIntentService.class).create().get().onHandleWork(push);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * pushId is matched as a string, so push id 41 from the JSON is looked up as "41", together
     * with ackType "delivery" or "clicked".
     */
    private JsonObject ack(String pushId, String type) {
        synchronized (backend.store()) {
            for (JsonObject a : backend.store().objects("acks")) {
                if (pushId.equals(a.get("pushId").getAsString()) && type.equals(a.get("ackType").getAsString())) return a;
            }
        }
        return null;
    }

    private static String title(Notification n) {
        // A missing title yields the string "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void basicPushIsAcknowledgedAndOpensItsPost() throws Exception {
        deliver("{\"type\":\"basic\",\"id\":41,\"sound\":\"none\",\"title\":\"A question for you\",\"sub_title\":\"Statins after a bleed?\","
                + "\"icon_url\":\"\",\"content_url\":\"https://www.medforum.example/posts/b0000000-0000-4000-8000-000000000002\"}");

        // The notification is posted under the push's own id, 41.
        Notification n = notifications().getNotification(41);
        assertNotNull("the notification is shown (it has a channel on Android 8+)", n);
        assertEquals("A question for you", title(n));
        assertEquals(app.getString(R.string.post_channel_id), n.getChannelId());
        AppTestSupport.runUntil(() -> ack("41", "delivery") != null);
        assertEquals("device-token-1", ack("41", "delivery").get("gcmId").getAsString());

        // The post id is taken from the end of content_url, and the push id rides along for
        // acknowledging the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PostDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("b0000000-0000-4000-8000-000000000002", tap.getStringExtra("postID"));
        assertEquals(41, tap.getIntExtra("push_id", 0));

        Intent dismissed = shadowOf(n.deleteIntent).getSavedIntent(); // the user swipes it away
        assertEquals(PushDeleteListener.class.getName(), dismissed.getComponent().getClassName());
        // The delete intent is handed to the listener directly; it records a push_delete analytics
        // event whose value is the push id.
        new PushDeleteListener().onReceive(app, dismissed);
        AppTestSupport.runUntil(() -> {
            synchronized (backend.store()) {
                return backend.store().objects("analytics").stream().anyMatch(e -> e.get("event").getAsString().equals("push_delete")
                        && e.get("value").getAsString().equals("41"));
            }
        });
    }

    /** A basic push linking to the posts page (no post id after posts/) was lost: building it threw. */
    @Test
    public void basicPushLinkingToThePostsPageIsShownAndOpensTheDefaultScreen() throws Exception {
        deliver("{\"type\":\"basic\",\"id\":42,\"sound\":\"none\",\"title\":\"New this week\",\"sub_title\":\"Posts from your specialty\","
                + "\"icon_url\":\"\",\"content_url\":\"https://www.medforum.example/posts\"}");

        Notification n = notifications().getNotification(42);
        assertNotNull("the notification is shown", n);
        assertEquals("New this week", title(n));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // With no post id in the URL, the tap opens SubContentActivity with the full URL as
        // push_url.
        assertEquals(SubContentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.medforum.example/posts", tap.getStringExtra("push_url"));
        assertEquals(42, tap.getIntExtra("push_id", 0));
    }

    @Test
    public void updatePushOpensTheUpdateScreenWhichAcknowledgesTheTap() throws Exception {
        deliver("{\"type\":\"version_update\",\"id\":7,\"sound\":\"none\",\"title\":\"Update available\",\"sub_title\":\"New features\","
                + "\"warning_update_version\":999999,\"force_update_version\":-1}");
        Notification n = notifications().getNotification(7);
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UpdateAppActivity.class.getName(), tap.getComponent().getClassName());

        // Opening the update screen from the tap acknowledges it with the ackType "clicked".
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, tap).setup().get();
        assertEquals("Update available", ((TextView) update.findViewById(R.id.textView_update_title)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.button_later).getVisibility()); // a warning, not a forced update
        AppTestSupport.runUntil(() -> ack("7", "clicked") != null);

        // Update starts PushActivity, which starts the store link for this package and finishes
        // itself.
        update.findViewById(R.id.button_update).performClick(); // the update push's landing opens the store
        Intent landing = shadowOf(update).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), landing.getComponent().getClassName());
        PushActivity push = Robolectric.buildActivity(PushActivity.class, landing).setup().get();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(push).getNextStartedActivity().getDataString());
        assertTrue(push.isFinishing());

        // Later closes the screen and records when the user was asked, in UPDATE_ASKED_DATE.
        update.findViewById(R.id.button_later).performClick();
        assertTrue(update.isFinishing());
        assertFalse(SharedPrefManager.getInstance(app).getValue(SharedPrefManager.UPDATE_ASKED_DATE).isEmpty());
    }

    /** Messages that name no post channel (action buttons, account activation) were lost on Android 8+. */
    @Test
    public void actionAndActivationPushesAreShownToo() throws Exception {
        // The action push lists its two actions as ';'-separated texts, URLs and icons, matching
        // total_actions.
        deliver("{\"type\":\"basic_action\",\"id\":12,\"sound\":\"none\",\"theme\":\"light\",\"title\":\"Webinar tonight\",\"sub_title\":\"Join us\","
                + "\"icon_url\":\"\",\"content_url\":\"\",\"total_actions\":\"2\",\"action_text\":\"Join;Later\","
                + "\"action_url\":\"https://www.medforum.example/join;https://www.medforum.example/later\",\"action_icon\":\"none;none\"}");
        assertEquals("Webinar tonight", title(notifications().getNotification(12)));

        // An activation push stores its state in user_activation_state, and its tap opens
        // AccountActivationActivity.
        deliver("{\"type\":\"app_activation\",\"id\":13,\"sound\":\"none\",\"title\":\"Welcome\",\"sub_title\":\"Your account is active\","
                + "\"app_activation_state\":\"access_granted\",\"access\":\"code-1\"}");
        Notification n = notifications().getNotification(13);
        assertEquals(AccountActivationActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("access_granted", SharedPrefManager.getInstance(app).getValue("user_activation_state"));
    }

    /** A push while locked is kept, not shown; the unlock (to the receiver the app registers) queues it for the job service, which shows it once. */
    @Test
    public void pushWhileLockedIsShownOnceWhenThePhoneIsUnlocked() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is locked, the receiver queues no job and keeps the payload in the
        // cached_push preference.
        shadowOf(keyguard).setKeyguardLocked(true);
        String cached = "{\"type\":\"basic\",\"id\":5,\"sound\":\"none\",\"title\":\"While you were away\",\"sub_title\":\"\",\"icon_url\":\"\",\"content_url\":\"\"}";
        broadcast(new Intent(RECEIVE).setPackage(app.getPackageName()).putExtra("gcm_msg_json", cached));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        shadowOf(keyguard).setKeyguardLocked(false);
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        app.sendBroadcast(unlock); // as the system does: to the receiver the app registered at start, none in the manifest
        // No manifest receiver matches ACTION_USER_PRESENT, so only the receiver registered at run
        // time handles the unlock.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(unlock, 0).isEmpty());
        // Advances the main looper 5.1 seconds so that work the unlock receiver posts with a delay
        // has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(null, shadowOf(app).getNextStartedService()); // queued as work, not started as a service
        assertEquals(GCMNotificationJobIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // The receiver puts the cached payload into the unlock intent itself, so that intent is
        // what the job service must handle.
        assertEquals(cached, unlock.getStringExtra("gcm_msg_json"));
        Robolectric.buildService(GCMNotificationJobIntentService.class).create().get().onHandleWork(unlock);
        assertEquals("While you were away", title(notifications().getNotification(5)));
        // Exactly one notification exists and the cache is cleared, so the locked push is shown
        // once and not again.
        assertEquals(1, notifications().size());
        assertTrue(SharedPrefManager.getInstance(app).getValue("cached_push").isEmpty());
    }

    @Test
    public void autoLoginPushLeadsTheLauncherToTheAccountConfirmation() throws Exception {
        // Marks the device as logged out before the auto-login push arrives.
        SharedPrefManager.getInstance(app).StorePreference("urltk", "logged_out");
        deliver("{\"type\":\"auto_login_url\",\"id\":9,\"urltk\":\"auto-asha-0001\"}");
        // The job service sends the token on an in-app broadcast with this action, which the test
        // forwards to the manifest receiver; that receiver stores it under AUTO_LOGIN_TOKEN.
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.vallanex.message_intent".equals(i.getAction())).findFirst().get();
        broadcast(sent);
        assertEquals("auto-asha-0001", SharedPrefManager.getInstance(app).getValue(SharedPrefManager.AUTO_LOGIN_TOKEN));

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Two seconds on the looper let the splash screen finish its delay and route the stored
        // token to ConfirmUserActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ConfirmUserActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
