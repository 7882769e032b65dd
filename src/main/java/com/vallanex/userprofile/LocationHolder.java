/*
 * Binds one location row to a tinted EditText that acts as a button rather than an input.
 * populateData stores the location and user uuid and shows the city. A click starts
 * AddLocationActivity with both as extras, for a result under request code 1, and sends an
 * analytics event. populateData must run before any click, or the extras carry nulls.
 */
package com.vallanex.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TLocation;

public class LocationHolder extends RecyclerView.ViewHolder  {
    EditText editTextLocation;
    TLocation tLocation;
    String userUUID;

    public LocationHolder(View view, final Activity activity) {
        super(view);
        editTextLocation = (EditText)view.findViewById(R.id.editText_Location);

        // The field's own background is tinted with the para_text colour; SRC_ATOP keeps the
        // drawable's shape and recolours only the pixels it already draws.
        Drawable drawable = editTextLocation.getBackground(); // get current EditText drawable
        drawable.setColorFilter(ContextCompat.getColor(editTextLocation.getContext(), R.color.para_text), PorterDuff.Mode.SRC_ATOP); // change the drawable color

        // Above API 16 the newer setBackground is used; on 16 and below the deprecated
        // setBackgroundDrawable is called instead.
        if(Build.VERSION.SDK_INT>16){
            editTextLocation.setBackground(drawable); // set the new drawable to EditText
        }else{
            editTextLocation.setBackgroundDrawable(drawable); // use deprecated version
        }

        editTextLocation.setOnClickListener(view1 -> {
            Intent intent = new Intent(editTextLocation.getContext(), AddLocationActivity.class);
            intent.putExtra("userUUID", userUUID);
            intent.putExtra("location", tLocation);
            activity.startActivityForResult(intent, 1);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                    .setAction("Profile personal details previous location edit clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    public void populateData(TLocation location, String userUUID) {
        this.tLocation = location;
        this.userUUID = userUUID;
        editTextLocation.setText(location.getCity());
    }
}
