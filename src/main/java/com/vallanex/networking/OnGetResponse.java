/*
 * Base callback for Networking requests: subclasses supply onSuccess and onFailure, while this
 * class gives defaults for reload and progress plus the captcha navigation that Networking
 * triggers on HTTP 429. Both reload and captcha act on the activity VallaNex reports as current,
 * and only captcha falls back to the application context when no activity is showing.
 */
package com.vallanex.networking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.vallanex.mobileapp.CaptchaActivityAndroid;
import com.vallanex.mobileapp.VallaNex;

public abstract class OnGetResponse implements OnServiceResponse {
    private Context context;

    public OnGetResponse() {

    }


    /**
     * Recreates the current activity. Below API 11, where recreate is unavailable, it finishes the
     * activity and restarts it from its own intent with animations suppressed.
     */
    @Override
    public void onReload(boolean isChange) {
        context = VallaNex.getCurrentActivity();
        final Activity activity = VallaNex.getCurrentActivity();
        // The activity is recreated only when isChange is true and a current activity exists.
        if (activity == null || !isChange) {
            return;
        }
        if (isChange) {
            if (Build.VERSION.SDK_INT >= 11) {
                activity.recreate();
            } else {
                Intent intent = activity.getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Progress reports are ignored by default.
     */
    @Override
    public void onProgress(long bytesRead, long totalSize) {

    }

    /**
     * Package-private so classes in this package, such as Networking, can call it. With a current
     * activity, the captcha screen replaces it. With only the app context, NEW_TASK is needed to
     * start an activity, and CLEAR_TOP removes any activities above an existing captcha screen.
     * Any exception is printed and swallowed.
     */
    void handleCaptcha() {
        try {
            if (VallaNex.getCurrentActivity() != null) {
                Log.e("Networking", "in get activity handel captcha");
                final Activity context = VallaNex.getCurrentActivity();
                Intent intent = new Intent(context, CaptchaActivityAndroid.class);
                context.startActivity(intent);
                context.finish();
            } else if (VallaNex.getAppContext() != null) {
                Log.e("Networking", "in get context handel captcha");
                final Context context = VallaNex.getAppContext();
                Intent i = new Intent();
                i.setClass(context, CaptchaActivityAndroid.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
