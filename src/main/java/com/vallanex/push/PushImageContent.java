/*
 * Builds an expanded notification with a large image, overlay text and one action button, on top
 * of PushContent's base notification. build() runs the base build first so that the notification
 * exists. It then fills a theme-dependent layout with the icon, title, subtitle, the bitmap from
 * imageURL and both texts. The button is routed the way the base class routes a tap: with post
 * JSON it goes to targetActivity, otherwise contentURL picks a detail screen by its id. The
 * setters for image URL, overlay text and button text must be called before build().
 */
package com.vallanex.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.userprofile.UserProfileActivity;
import com.vallanex.webinar.WebinarActivity;

public class PushImageContent extends PushContent {

    private String imageURL = "";
    private String overlayText = "";
    private String buttonText = "";
    /**
     * Rebuilt on every build(); only the PendingIntent made from it reaches the notification.
     */
    private Intent buttonIntent;

    PushImageContent(Context appContext, Class<?> targetActivity) {
        super(appContext,targetActivity);
    }

    @Override
    public void build() throws Exception {
        super.build();
        RemoteViews contentView = null;
        if (theme.equals("white"))
            contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_image_theme_white);
        else
            contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_image);

        /// Set Custom RemoteViews
        Bitmap bmp = Utility.getRoundedDrawableBMP(iconURL);
        contentView.setImageViewBitmap(R.id.img_icon, bmp);

        contentView.setTextViewText(R.id.txt_title, title);
        contentView.setTextViewText(R.id.txt_subtitle, subTitle);

        Bitmap bmpImage = Utility.getDrawableBMP(imageURL);
        contentView.setImageViewBitmap(R.id.img_push_image, bmpImage);
        contentView.setTextViewText(R.id.txt_ovelay, overlayText);
        contentView.setTextViewText(R.id.btn_image_action, buttonText);

        //// Configure Default action
        if (!postJSon.isEmpty()) {
            // With post JSON present, contentURL is not parsed; the JSON, ID and URL go to
            // targetActivity as extras.
            buttonIntent = new Intent(getAppContext(), targetActivity);
            buttonIntent.putExtra("postJson", postJSon);

            buttonIntent.putExtra("push_id", ID);
            buttonIntent.putExtra("push_url", contentURL);
        } else {
            if (!contentURL.isEmpty()) {
                if (contentURL.contains("posts")) {
                    // The id is up to the 36 characters after "posts/". Without an id the default screen opens.
                    String uuid = idAfter(contentURL, "posts/", 36);
                    // Falls back to targetActivity when no id follows "posts/", and postID is
                    // attached only when there is an id. For example, a URL ending in "posts/"
                    // yields an empty id and opens the default screen.
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : PostDetailActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("postID", uuid);
                } else if (contentURL.contains("users")) {
                    String uuid = idAfter(contentURL, "users/", 36);
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : UserProfileActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("uuid", uuid);
                } else if (contentURL.contains("webinars")) {
                    String uuid = idAfter(contentURL, "webinars/", 36);
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : WebinarActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("uuid", uuid);
                } else if (contentURL.contains("infocenters")) {
                    // Info centre ids are cut to 5 characters, so "infocenters/1234567" yields
                    // "12345".
                    String uuid = idAfter(contentURL, "infocenters/", 5);
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : InfocenterDetailActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("uuid", uuid);
                } else {
                    buttonIntent = new Intent(getAppContext(), targetActivity);
                }
                buttonIntent.putExtra("push_url", contentURL);
                buttonIntent.putExtra("push_id", ID);
            } else {
                buttonIntent = new Intent(getAppContext(), targetActivity);
            }
            buttonIntent.putExtra("push_url", contentURL);
            buttonIntent.putExtra("push_id", ID);
        }
        // Request code ID+6 lies past the base class's ID and ID+1 and the action buttons' ID+2 to
        // ID+5, so this PendingIntent replaces none of them.
        PendingIntent pendingIntent = PendingIntent.getActivity(getAppContext(), ID + 6, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_image_action, pendingIntent);
        // INVISIBLE keeps the button's space in the layout; an empty label hides the button,
        // though its click intent is still set.
        if (buttonText.equals(""))
            contentView.setViewVisibility(R.id.btn_image_action, View.INVISIBLE);

        notification.bigContentView = contentView;
    }

    void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    void setOverlayText(String overlayText) {
        this.overlayText = overlayText;
    }

    void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
