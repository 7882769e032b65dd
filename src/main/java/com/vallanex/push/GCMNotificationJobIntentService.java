/*
 * Queues push intents as jobs and processes each on a worker thread. It hands each message's
 * extras to a GCMNotificationIntentService subclass bound to this service's context. Click
 * acknowledgements are forwarded to the IntentService, so both paths report clicks the same way.
 */
package com.vallanex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * JobIntentService twin of GCMNotificationIntentService, used from API 26 on where a background
 * app may not start a plain service. The message handling itself is the IntentService's
 * handlePushMessage, run on this service's context.
 */
public class GCMNotificationJobIntentService extends JobIntentService {

    /**
     * JobIntentService needs the same job id for every enqueue of this class.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GCMNotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // An intent without extras carries no message, so nothing is shown, yet the wake lock
            // release below still runs.
            if (extras != null) {
                new PushMessageHandler(this).handlePushMessage(extras);
            }
            // Releases the wake lock when the work came through startWakefulService.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
            // Any failure is only printed, so one bad message does not crash the job.
            e.printStackTrace();
        }
    }

    /**
     * Click acknowledgement, shared with the IntentService.
     */
    public static void sendPushClickAcknowledgement(Context context, int push_id, String clickedUrl) {
        GCMNotificationIntentService.sendPushClickAcknowledgement(context, push_id, clickedUrl);
    }

    /**
     * The IntentService's handler attached to another context, so its resources, preferences and
     * notification manager are reached through this job service.
     */
    private static class PushMessageHandler extends GCMNotificationIntentService {
        PushMessageHandler(Context base) {
            // Attaching the base context before any handler call is what gives the handler a
            // working Context; without it, its resource and preference calls would fail.
            attachBaseContext(base);
        }
    }
}
