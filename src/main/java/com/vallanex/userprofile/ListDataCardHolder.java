/*
 * Fills a title, subtitle and icon card for an institute, organisation or medical council, with
 * one populateData overload per type. Each overload renders the name, and the city name where the
 * type has one, as HTML. It sets the type's default icon, then loads the thumbnail through the
 * shared Picasso instance, resized to a dp40 square with that icon as placeholder. A null argument
 * leaves the card untouched.
 */
package com.vallanex.userprofile;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.user.TInstitute;
import dtos.user.TMedicalCouncil;
import dtos.user.TOrganisation;

/**
 * Provide views to RecyclerView with data from dataSet.
 */
public class ListDataCardHolder extends RecyclerView.ViewHolder {


    public TextView textViewTitle;
    public TextView textViewSubTitle;
    ImageView imageViewIcon;

    public ListDataCardHolder(View v) {
        super(v);

        textViewTitle= v.findViewById(R.id.textView_title);
        textViewSubTitle= v.findViewById(R.id.textView_subtitle);
        imageViewIcon = v.findViewById(R.id.imageview_icon);
    }

    /**
     * Title and subtitle are written only when their values are non-null; otherwise the views keep
     * whatever text they held before.
     */
    public void populateData(TInstitute institute) {
        if (institute != null) {
            if (institute.getName() != null) {
                this.textViewTitle.setText(Html.fromHtml(institute.getName()));
            }

            if (institute.getCity() != null && institute.getCity().getName() != null) {
                this.textViewSubTitle.setText(Html.fromHtml(institute.getCity().getName()));
            }

            // The default icon goes first, so a reused card without a thumbnail shows the type
            // icon rather than an earlier image.
            imageViewIcon.setImageResource(R.drawable.icon_university_grey_new_theme);
            if(institute.getThumbnailUrl() != null && !institute.getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
                int size = (int) imageViewIcon.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicasso()
                        .load(institute.getThumbnailUrl())
                        .resize(size, size)
                        .placeholder(R.drawable.icon_university_grey_new_theme)
                        .into(imageViewIcon);
            }
        }
    }

    public void populateData(TOrganisation organisation) {
        if (organisation != null) {
            if (organisation.getName() != null) {
                this.textViewTitle.setText(Html.fromHtml(organisation.getName()));
            }

            if (organisation.getCity() != null && organisation.getCity().getName() != null) {
                this.textViewSubTitle.setText(Html.fromHtml(organisation.getCity().getName()));
            }

            imageViewIcon.setImageResource(R.drawable.icon_experience_grey_new_theme);
            // The load is skipped when the URL is null or empty or Picasso is null, which leaves
            // the default icon in place.
            if(organisation.getThumbnailUrl() != null && !organisation.getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
                int size = (int) imageViewIcon.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicasso()
                        .load(organisation.getThumbnailUrl())
                        .resize(size, size)
                        .placeholder(R.drawable.icon_experience_grey_new_theme)
                        .into(imageViewIcon);
            }
        }
    }


    public void populateData(TMedicalCouncil medicalCouncil) {
        if (medicalCouncil != null) {
            if (medicalCouncil.getName() != null) {
                this.textViewTitle.setText(Html.fromHtml(medicalCouncil.getName()));
            }

            // Councils carry no city, so the subtitle view is hidden.
            this.textViewSubTitle.setVisibility(View.GONE);
            imageViewIcon.setImageResource(R.drawable.icon_medical_council_grey_new_theme);
            if(medicalCouncil.getThumbnailUrl() != null && !medicalCouncil.getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
                int size = (int) imageViewIcon.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicasso()
                        .load(medicalCouncil.getThumbnailUrl())
                        .resize(size, size)
                        .placeholder(R.drawable.icon_medical_council_grey_new_theme)
                        .into(imageViewIcon);
            }
        }
    }

}
