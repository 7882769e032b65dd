/*
 * Fills one event card with the title, venue, formatted date and description. A tap anywhere on
 * the card opens the event in SubContentActivity, with "url" and "title" extras, and logs an
 * analytics event. InfoCenterEventContainerCardHolder creates one of these holders for each event
 * it shows.
 */
package com.vallanex.infocenter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.hybridui.SubContentActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Event;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;

class InfoCenterEventCardHolder extends RecyclerView.ViewHolder {

    private TextView textViewTitle;
    private TextView textViewVenue;
    private TextView textViewDate;
    private TextView textViewMessage;


    public InfoCenterEventCardHolder(View itemView) {
        super(itemView);

        textViewTitle = itemView.findViewById(R.id.textView_title);
        textViewVenue = itemView.findViewById(R.id.textView_venue);
        textViewDate = itemView.findViewById(R.id.textView_date);
        textViewMessage = itemView.findViewById(R.id.textView_message);
    }

    public void populateData(Event event) {
        textViewTitle.setText(event.getTitle());
        textViewVenue.setText(event.getVenue());
        // The pattern gives an abbreviated month name, a two-digit day and a four-digit year,
        // using the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        String dateTime = formatter.format(event.getDate());
        // If the formatted text is empty, the date view keeps whatever text it already had.
        if(dateTime != null && !dateTime.isEmpty()) {
            textViewDate.setText(dateTime);
        }
        textViewMessage.setText(event.getDescription());

        // The listener is replaced on every bind, so a reused view opens the event bound most
        // recently.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(itemView.getContext(), SubContentActivity.class);
                i.putExtra("url", event.getUrl());
                i.putExtra("title", event.getTitle());
                itemView.getContext().startActivity(i);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Navigation")
                        .setAction("Event Clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Home Screen- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Home Screen")
                        .build());
            }
        });
    }
}
