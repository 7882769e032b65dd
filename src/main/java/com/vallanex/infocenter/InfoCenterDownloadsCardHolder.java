/*
 * Rebuilds a company's download list inside one card. Each download gets an inflated row showing
 * its title. Tapping a row opens the download URL with an ACTION_VIEW intent and logs an analytics
 * event.
 */
package com.vallanex.infocenter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Company;
import com.vallanex.models.Download;
import com.google.android.gms.analytics.HitBuilders;

class InfoCenterDownloadsCardHolder extends RecyclerView.ViewHolder {

    private LinearLayout layoutDownloads;

    public InfoCenterDownloadsCardHolder(View itemView) {
        super(itemView);

        layoutDownloads = itemView.findViewById(R.id.layout_downloads);
    }

    public void populateData(Company company) {
        // Clearing first stops rows from earlier binds piling up when the holder is recycled.
        layoutDownloads.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(itemView.getContext().LAYOUT_INFLATER_SERVICE);
        // A null list leaves the card with no rows.
        if (company.getDownloadList() != null) {
            for (Download download : company.getDownloadList()) {
                // The row is inflated without a parent, so its layout params come from addView
                // below rather than from the XML root.
                View layout = inflater.inflate(R.layout.infocenter_download_item, null);

                TextView textViewTitle = layout.findViewById(R.id.textView_title);

                if (!(textViewTitle == null)) {
                    textViewTitle.setText(download.getTitle());
                }

                layoutDownloads.addView(layout);

                // The lambda captures this iteration's download, so each row opens its own URL.
                layout.setOnClickListener(view -> {
                    itemView.getContext().startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(download.getUrl())));

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-App-Navigation")
                            .setAction("Download Clicked")
                            .setLabel(VallaNex.getLocalUser() != null ? "Infocenter Home Screen- " + VallaNex.getLocalUser().getAuthorName() : "Infocenter Home Screen")
                            .build());
                });
            }
        }
    }
}
