/*
 * Shows one guideline category title and, on tap, opens the item list for that category. The items
 * come from a static map held by MedicalGuidelineCategoryListFragment, keyed by the same title
 * text the row displays. The row's text must therefore match a map key exactly for the screen to
 * receive items.
 */
package com.vallanex.guideline;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import java.io.Serializable;
import java.util.Map;

class MedicalGuidelineCategoryHolder extends RecyclerView.ViewHolder {

    private TextView textViewTitle;

    MedicalGuidelineCategoryHolder(final View itemView) {
        super(itemView);

        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);

        itemView.setOnClickListener(view -> {
            // With no map available the tap does nothing: no screen opens and no analytics event
            // is sent.
            Map guidelinesMap = MedicalGuidelineCategoryListFragment.getGuideLinesMap();
            if (guidelinesMap != null) {
                Intent intent = new Intent(view.getContext(), MedicalGuidelineItemListActivity.class);
                intent.putExtra("title", textViewTitle.getText().toString());
                // The looked-up value is cast to Serializable to travel as an Intent extra; a
                // title with no entry passes a null list.
                intent.putExtra("itemList", (Serializable) guidelinesMap.get(textViewTitle.getText().toString()));
                view.getContext().startActivity(intent);
                // The analytics label joins the user name and the tapped category title.
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Medical Guidelines Category Item Clicked")
                        .setLabel(VallaNex.getUserName()+" - "+textViewTitle.getText().toString())
                        .build());
            }
        });

    }

    public void populateData(String title) {
        textViewTitle.setText(title);
    }
}
