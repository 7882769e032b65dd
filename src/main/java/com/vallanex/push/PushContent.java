package com.vallanex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;

/**
 * Base notification. The setters fill in the fields, build() assembles the Notification, and
 * push() posts it under ID. Subclasses use request codes ID through ID+6.
 */
public class PushContent {
    protected Notification notification;
    protected Notification.Builder builder;
    protected int ID = 9999; // Unique notification ID
    protected String theme = "default";  // Can be used to differentiate between dark and light theme.
    protected String title = "VallaNex"; // App Name or Title of the news
    String subTitle = ""; // Subtitle description of news
    String iconURL = ""; // Icon Of the app or the news

    String contentURL = ""; // Deep linking URL - eg: if user taps on the notification this URL is passed to the intent and the intent should handle this URL
    private int sound_id = 1; // Raw sound resource id; 1 means the default notification sound.
    String postJSon = "";
    private String notification_channel_id = null;
    private String notification_channel_name = null;
    private String notification_channel_description = null;

    Context appContext;
    Intent notificationIntent;
    Class<?> targetActivity;
    private NotificationManager nm;

    PushContent(Context appContext, Class<?> targetActivity) {
        this.appContext = appContext;
        this.targetActivity = targetActivity;
    }


    /**
     * Raw post JSON takes precedence, and the URL is then passed through unchanged. Otherwise
     * contentURL chooses the screen to open.
     */
    public void build() throws Exception {
        Log.e("Push content","build");
        if (!postJSon.isEmpty()) {
            notificationIntent = new Intent(appContext, targetActivity);
            notificationIntent.putExtra("postJson", postJSon);
            notificationIntent.putExtra("push_id", ID);
            notificationIntent.putExtra("push_url", contentURL);
        } else {
            // Open content in In App Screen
            if (!contentURL.isEmpty()) {
                // The checks are substring matches done in order, so a URL that contains "posts"
                // anywhere goes to posts even if it also contains "users".
                if (contentURL.contains("posts")) {
                    // The id is taken as up to 36 characters after "posts/", which is UUID length.
                    // The check on "posts" can also pass without "posts/" being present; without
                    // an id the default screen opens, as for the other branches below.
                    String uuid = idAfter(contentURL, "posts/", 36);
                    if (uuid.isEmpty()) {
                        notificationIntent = new Intent(appContext, targetActivity);
                    } else {
                        targetActivity = PostDetailActivity.class;
                        notificationIntent = new Intent(appContext, targetActivity);
                        notificationIntent.putExtra("postID", uuid);
                    }
                } else if (contentURL.contains("users")) {
                    String uuid = idAfter(contentURL, "users/", 36);
                    if (uuid.isEmpty()) {
                        notificationIntent = new Intent(appContext, targetActivity);
                    } else {
                        targetActivity = UserProfileActivity.class;
                        notificationIntent = new Intent(appContext, targetActivity);
                        notificationIntent.putExtra("uuid", uuid);
                    }
                } else if (contentURL.contains("webinars")) {
                    String uuid = idAfter(contentURL, "webinars/", 36);
                    if (uuid.isEmpty()) {
                        notificationIntent = new Intent(appContext, targetActivity);
                    } else {
                        targetActivity = WebinarActivity.class;
                        notificationIntent = new Intent(appContext, targetActivity);
                        notificationIntent.putExtra("uuid", uuid);
                    }
                } else if (contentURL.contains("infocenters")) {
                    // Infocenter ids are read as exactly 5 characters.
                    String uuid = idAfter(contentURL, "infocenters/", 5);
                    if (uuid.isEmpty()) {
                        notificationIntent = new Intent(appContext, targetActivity);
                    } else {
                        targetActivity = InfocenterDetailActivity.class;
                        notificationIntent = new Intent(appContext, targetActivity);
                        notificationIntent.putExtra("uuid", uuid);
                    }
                } else {
                    notificationIntent = new Intent(appContext, targetActivity);

                }

            } else {
                notificationIntent = new Intent(appContext, targetActivity);
            }
            notificationIntent.putExtra("push_url", contentURL);
            notificationIntent.putExtra("push_id", ID);
            notificationIntent.putExtra("push_title", title);
        }
        // FLAG_CANCEL_CURRENT replaces any earlier intent under this request code, so a new push
        // with the same ID carries fresh extras.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, ID,                                     //// Launches the target when the notification is clicked
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent pushCancelintent = new Intent(appContext, PushDeleteListener.class);
        pushCancelintent.putExtra("push_id", ID);
        // The delete intent uses ID+1 so it does not collide with the content intent at ID.
        PendingIntent clearIntent = PendingIntent.getBroadcast(appContext, ID + 1, pushCancelintent, PendingIntent.FLAG_CANCEL_CURRENT);
        nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on, and a null id or name throws here: a message that named
        // no channel (no post in it, update, activation) goes to the post channel.
        if (this.notification_channel_id == null) {
            setNotification_channel_id(appContext.getString(R.string.post_channel_id));
            setNotification_channel_name(appContext.getString(R.string.post_channel_name));
            setNotification_channel_description(appContext.getString(R.string.post_channel_description));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.notification_channel_id,this.notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(this.notification_channel_description);
            nm.createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(appContext, this.notification_channel_id);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setContentIntent(contentIntent)
                .setDeleteIntent(clearIntent)
                .setSmallIcon(R.drawable.push_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setLights(Color.GREEN, 300, 100)
                .setContentText(subTitle);
        builder.setPriority(Notification.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setCategory(Notification.CATEGORY_SOCIAL);
        }
        if (!iconURL.equals("")) {
            Bitmap bmp = Utility.getRoundedDrawableBMP(iconURL);
            builder.setLargeIcon(bmp);
        }


        // sound and defaults are changed on the built Notification, so that change has to come
        // after build().
        notification = builder.build();
        // A sound_id of 1 marks the default sound, set by setSound when no raw resource matched.
        if (sound_id != 1) {
            Uri path = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + sound_id);
            notification.sound = path;
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notification.defaults |= Notification.DEFAULT_VIBRATE;
    }

    /**
     * build() has to run before this, because nm and notification are created there.
     */
    public void push() {
        nm.notify(ID, notification);
    }


    /**
     * An unknown name gives 0 from getIdentifier, and that falls back to the default sound.
     */
    void setSound(String soundName) {
        int sound_id = appContext.getResources().getIdentifier(soundName, "raw", appContext.getPackageName());
        if (sound_id == 0) {
            this.sound_id = 1;
        } else
            this.sound_id = sound_id;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    Context getAppContext() {
        return appContext;
    }

    void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getTheme() {
        return theme;
    }

    /// Set theme to be light or dark
    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setPostJSon(String postJSon) {
        this.postJSon = postJSon;
    }

    void setNotification_channel_id(String notification_channel_id) {
        this.notification_channel_id = notification_channel_id;
    }
    void setNotification_channel_name(String notification_channel_name) {
        this.notification_channel_name = notification_channel_name;
    }
    void setNotification_channel_description(String notification_channel_description) {
        this.notification_channel_description = notification_channel_description;

    }

    /**
     * The id that follows key in url, cut to at most length characters (36 for a UUID, 5 for an
     * info centre); empty when key is absent or nothing follows it.
     */
    static String idAfter(String url, String key, int length) {
        int start = url.indexOf(key);
        String id = start < 0 ? "" : url.substring(start + key.length());
        return id.substring(0, Math.min(length, id.length()));
    }
}
