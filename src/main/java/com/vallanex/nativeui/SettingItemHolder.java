/*
 * Shows one SettingsMenu entry as a title and a description. Tapping the row opens
 * CommonWebActivity with the description as HTML and the title, but only when the description is
 * not null. The click listener reads the entry stored by populateData, so binding must happen
 * before a tap.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.SettingsMenu;

public class SettingItemHolder extends RecyclerView.ViewHolder {
    public TextView textViewTitle;
    public TextView textViewDescription;
    Boolean isExpandable = false;
    private SettingsMenu mSettingsMenu;
    private SettingAdapter mSettingAdapter;
    private ImageView imageviewArrow;

    SettingItemHolder(View v, Activity activity, SettingAdapter mSettingAdapter) {
        super(v);
        this.mSettingAdapter = mSettingAdapter;
        textViewTitle = (TextView) v.findViewById(R.id.text_view_title);
        textViewDescription = (TextView) v.findViewById(R.id.text_view_description);
        imageviewArrow = (ImageView) v.findViewById(R.id.imageview_arrow);
        // The entry is read at click time, so a recycled holder opens whatever entry was bound to
        // it last.
        v.setOnClickListener(view -> {
            if(mSettingsMenu.getDescription()!=null) {
                Intent intent = new Intent(activity, CommonWebActivity.class);
                intent.putExtra("htmlString", mSettingsMenu.getDescription());
                intent.putExtra("title", mSettingsMenu.getTitle());
                activity.startActivity(intent);
            }
        });
    }


    // Measures the height the text needs when wrapped to at most the given width.
    static int getHeight(Context context, String text, int textSize, int deviceWidth) {
        // The size is set in pixels, and the height spec is UNSPECIFIED, so the result is the full
        // wrapped height of the text.
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    public void populateData(SettingsMenu settingsMenu) {
        mSettingsMenu = settingsMenu;
        textViewTitle.setText(settingsMenu.getTitle());
        // Displays the description as plain text, while the click passes the same string as
        // "htmlString".
        textViewDescription.setText(settingsMenu.getDescription());

    }

}
