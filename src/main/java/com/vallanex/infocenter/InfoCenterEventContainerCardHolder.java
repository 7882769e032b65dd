/*
 * Stacks all of a company's events in one card. For each event it inflates a card_infocenter_event
 * view, binds it through a new InfoCenterEventCardHolder and adds it to the container.
 */
package com.vallanex.infocenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.Company;
import com.vallanex.models.Event;

class InfoCenterEventContainerCardHolder extends RecyclerView.ViewHolder {

    private LinearLayout layoutEvents;

    public InfoCenterEventContainerCardHolder(View itemView) {
        super(itemView);

        layoutEvents = itemView.findViewById(R.id.layout_events_container);
    }

    public void populateData(Company company) {
        // Old children are removed first, so each bind shows only the current company's events.
        layoutEvents.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(itemView.getContext().LAYOUT_INFLATER_SERVICE);
        if (company.getEventList() != null) {
            for (Event event : company.getEventList()) {
                View layout = inflater.inflate(R.layout.card_infocenter_event, null);
                // The holder is not kept after binding; the bound view keeps its own text and
                // click listener.
                InfoCenterEventCardHolder eventCardHolder = new InfoCenterEventCardHolder(layout);
                eventCardHolder.populateData(event);

                layoutEvents.addView(layout);
            }
        }
    }
}
