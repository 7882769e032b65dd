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

/**
 * Notification whose expanded view shows a large image, overlay text and an optional button.
 */
public class PushImageContent extends PushContent {

    private String imageURL = "";
    private String overlayText = "";
    private String buttonText = "";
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
            buttonIntent = new Intent(getAppContext(), targetActivity);
            buttonIntent.putExtra("postJson", postJSon);

            buttonIntent.putExtra("push_id", ID);
            buttonIntent.putExtra("push_url", contentURL);
        } else {
            if (!contentURL.isEmpty()) {
                if (contentURL.contains("posts")) {
                    int start = contentURL.indexOf("posts/");
                    String uuid = start < 0 ? "" : contentURL.substring(start + "posts/".length());
                    // The id is up to the 36 characters after "posts/". Without an id the default screen opens.
                    uuid = uuid.substring(0, Math.min(36, uuid.length()));
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : PostDetailActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("postID", uuid);
                } else if (contentURL.contains("users")) {
                    int start = contentURL.indexOf("users/");
                    String uuid = start < 0 ? "" : contentURL.substring(start + "users/".length());
                    uuid = uuid.substring(0, Math.min(36, uuid.length()));
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : UserProfileActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("uuid", uuid);
                } else if (contentURL.contains("webinars")) {
                    int start = contentURL.indexOf("webinars/");
                    String uuid = start < 0 ? "" : contentURL.substring(start + "webinars/".length());
                    uuid = uuid.substring(0, Math.min(36, uuid.length()));
                    buttonIntent = new Intent(getAppContext(), uuid.isEmpty() ? targetActivity : WebinarActivity.class);
                    if (!uuid.isEmpty())
                        buttonIntent.putExtra("uuid", uuid);
                } else if (contentURL.contains("infocenters")) {
                    int start = contentURL.indexOf("infocenters/");
                    String uuid = start < 0 ? "" : contentURL.substring(start + "infocenters/".length());
                    uuid = uuid.substring(0, Math.min(5, uuid.length()));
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
        // The button uses request code ID+6, which is clear of the base (ID, ID+1) and action
        // (ID+2..ID+5) codes.
        PendingIntent pendingIntent = PendingIntent.getActivity(getAppContext(), ID + 6, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_image_action, pendingIntent);
        // A button with no text is hidden, but its click intent stays attached.
        if (buttonText.equals(""))
            contentView.setViewVisibility(R.id.btn_image_action, View.INVISIBLE);

        n.bigContentView = contentView;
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
