/*
 * Holds the views of one guideline card and the entry last bound to it. populateData sets the
 * title and source text and stores the entry. The click listener, set once in the constructor,
 * reads that stored entry, so a recycled holder always acts on its latest binding.
 */
package com.vallanex.guideline;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.GuideLinesDTO;
import com.google.android.gms.analytics.HitBuilders;

class MedicalGuidelineItemHolder extends RecyclerView.ViewHolder
{
    private TextView textViewLink;
    private TextView textViewSource;
    private GuideLinesDTO guideLinesDTO = null;

    MedicalGuidelineItemHolder(View itemView)
    {
        super(itemView);

        textViewLink = (TextView) itemView.findViewById(R.id.textView_link);
        textViewSource = (TextView) itemView.findViewById(R.id.textView_source);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clicks before any binding do nothing.
                if(MedicalGuidelineItemHolder.this.guideLinesDTO != null)
                {
                    // Without a uuid no details screen opens, but the click is still logged below.
                    if(guideLinesDTO.getUuid() != null) {
                        Intent intent = new Intent(v.getContext(), GuidelineDetailsActivity.class);
                        // The details screen receives the uuid under the key postID.
                        intent.putExtra("postID", guideLinesDTO.getUuid());
                        v.getContext().startActivity(intent);
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Medical Guideline Item Clicked")
                            .setLabel(VallaNex.getUserName()+" - "+guideLinesDTO.getTitle())
                            .build());
                }
            }
        });

    }

    public void populateData(GuideLinesDTO guideLinesDTO)
    {
        this.guideLinesDTO = guideLinesDTO;
        textViewLink.setText(guideLinesDTO.getTitle());
        textViewSource.setText(guideLinesDTO.getSource());
    }

}
