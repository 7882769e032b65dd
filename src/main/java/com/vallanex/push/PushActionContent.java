/*
 * Builds an expanded notification with one to four action buttons on top of the base notification
 * from PushContent. Callers set the count and each slot's text, URL and icon through the
 * package-private setters, then call build(). build() first runs the base build so that the
 * notification exists. It then picks a layout by count and theme, binds the icon, title and
 * subtitle, and wires each slot to its own PendingIntent into targetActivity carrying push_url and
 * push_id. The theme must be set before setActionIcon, because the icon suffix is chosen at that
 * call, not at build time.
 */
package com.vallanex.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;

public class PushActionContent extends PushContent{
    /**
     * Chooses both the layout and how many slots build() wires; build() has a layout for each
     * value from 1 to 4.
     */
    private int numberOfActions = 1;
    /**
     * Slots 0 to 3 map to buttons 1 to 4; build() reads only the first numberOfActions slots.
     */
    private  String[] actionText = new String[4];
    private  String[] actionURL = new String[4];
    private String[] actionIcons = new String[4];
    private RemoteViews contentView = null;

    PushActionContent(Context appContext, Class<?> targetActivity) {
        super(appContext,targetActivity);
    }

    @Override
    public void build() throws Exception {
        super.build();

        /// Set Custom RemoteViews
        switch (numberOfActions) {
            // Each case takes the white layout only when theme is exactly "white"; any other theme
            // string, including the base default "default", gets the plain layout.
            case 1: {
                if (theme.equals("white"))
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_single_action_theme_white);
                else
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_single_action);
                break;
            }

            case 2: {
                if (theme.equals("white"))
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_dual_action_theme_white);
                else
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_dual_action);
                break;
            }

            case 3: {
                if (theme.equals("white"))
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_triple_action_theme_white);
                else
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_triple_action);
                break;
            }

            case 4: {
                if (theme.equals("white"))
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_four_action_theme_white);
                else
                    contentView = new RemoteViews(getAppContext().getPackageName(), R.layout.push_four_action);
                break;
            }
        }

        // An empty iconURL leaves the layout's own image in img_icon.
        if (!iconURL.equals("")) {
            Bitmap bmp = Utility.getRoundedDrawableBMP(iconURL);
            contentView.setImageViewBitmap(R.id.img_icon, bmp);
        }
        contentView.setTextViewText(R.id.txt_title, title);
        contentView.setTextViewText(R.id.txt_subtitle, subTitle);


        // The checks cascade, so a count of 3 fills buttons 1 to 3 from slots 0 to 2 and leaves
        // the fourth block as the layout has it.
        if (numberOfActions >= 1) {
            contentView.setTextViewText(R.id.btn_icon_btn1, actionText[0]);
            Intent buttonIntent = new Intent(appContext, targetActivity);
            buttonIntent.putExtra("push_url", actionURL[0]);
            buttonIntent.putExtra("push_id", ID);
            // Request codes ID+2 to ID+5 keep the button PendingIntents apart. Their Intents
            // differ only in extras, which PendingIntent matching ignores, so a shared code with
            // FLAG_CANCEL_CURRENT would cancel the earlier buttons. With ID 9999 the buttons use
            // 10001 to 10004, after 9999 for the body tap and 10000 for dismissal.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, ID + 2, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.layout_icon_btn1, pendingIntent);

            // setBackgroundResource is called on the remote view by name; an icon name with no
            // matching drawable resolves to 0, which clears the background.
            contentView.setInt(R.id.img_icon_btn1, "setBackgroundResource", getActionIconID(actionIcons[0]));

        }

        if (numberOfActions >= 2) {

            contentView.setTextViewText(R.id.btn_icon_btn2, actionText[1]);
            Intent buttonIntent2 = new Intent(getAppContext(), targetActivity);
            buttonIntent2.putExtra("push_url", actionURL[1]);
            buttonIntent2.putExtra("push_id", ID);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(appContext, ID + 3, buttonIntent2, PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.layout_icon_btn2, pendingIntent2);
            contentView.setInt(R.id.img_icon_btn2, "setBackgroundResource", getActionIconID(actionIcons[1]));
        }

        if (numberOfActions >= 3) {

            contentView.setTextViewText(R.id.btn_icon_btn3, actionText[2]);
            Intent buttonIntent3 = new Intent(getAppContext(), targetActivity);
            buttonIntent3.putExtra("push_url", actionURL[2]);
            buttonIntent3.putExtra("push_id", ID);
            PendingIntent pendingIntent3 = PendingIntent.getActivity(appContext, ID + 4, buttonIntent3, PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.layout_icon_btn3, pendingIntent3);
            contentView.setInt(R.id.img_icon_btn3, "setBackgroundResource", getActionIconID(actionIcons[2]));
        }


        if (numberOfActions >= 4) {

            contentView.setTextViewText(R.id.btn_icon_btn4, actionText[3]);
            Intent buttonIntent4 = new Intent(getAppContext(), targetActivity);
            buttonIntent4.putExtra("push_url", actionURL[3]);
            buttonIntent4.putExtra("push_id", ID);
            PendingIntent pendingIntent4 = PendingIntent.getActivity(appContext, ID + 5, buttonIntent4, PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.layout_icon_btn4, pendingIntent4);
            contentView.setInt(R.id.img_icon_btn4, "setBackgroundResource", getActionIconID(actionIcons[3]));
        }
        // Assigned after super.build() has built the notification, so it goes straight onto the
        // built object.
        notification.bigContentView = contentView;
    }

    void setNumberOfActions(int numberOfActions) {
        this.numberOfActions = numberOfActions;
    }

    /**
     * actionIndex must be 0..3, or the array write throws.
     */
    void setActionText(int actionIndex, String text) {
        actionText[actionIndex] = text;
    }

    void setActionURL(int actionIndex, String url) {
        actionURL[actionIndex] = url;
    }

    /**
     * Reads theme at call time: with theme "white", the name "share" is stored as "share_black",
     * otherwise as "share_white".
     */
    void setActionIcon(int actionIndex, String iconName) {
        // Pick the drawable variant that contrasts with the theme.
        if (theme.equals("white"))
            actionIcons[actionIndex] = iconName + "_black";
        else
            actionIcons[actionIndex] = iconName + "_white";
    }

    /**
     * Looks the name up among the app's drawables; Resources.getIdentifier returns 0 when nothing
     * matches.
     */
    private int getActionIconID(String iconName) {
        return appContext.getResources().getIdentifier(iconName, "drawable", appContext.getPackageName());
    }
}
