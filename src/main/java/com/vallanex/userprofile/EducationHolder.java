/*
 * Binds one TEducation entry to a profile card: institute name, a combined degree line, a year
 * range, a description and an institute logo, each hidden when its data is missing. populateData
 * stores the entry and user uuid that the click listeners set in the constructor read later. The
 * edit icon opens AddEducationActivity through UserProfileFragment for a result, and tapping the
 * card opens AssociationDetailActivity for the institute when it has a usable uuid. Every
 * visibility is set on each bind, so a recycled holder keeps nothing from its previous entry.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.associations.AssociationDetailActivity;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TEducation;

public class EducationHolder extends RecyclerView.ViewHolder {
    private TextView textViewInstitute,
            textViewDegree,
            textViewDate,
            textViewDesription;
    private ImageView imageviewInstitute, imageViewEdit;
    public CardView cardview;
    private UserProfileFragment userProfileFragment = null;
    private TEducation education = null;
    /**
     * Defaults to an empty string until populateData runs, and is passed unchanged to the edit
     * screen.
     */
    private String userUUID = "";
    private View viewDivider;
    private LinearLayout layoutCard;

    public EducationHolder(View view, boolean editable, UserProfileFragment userProfileFragment) {
        super(view);
        this.userProfileFragment = userProfileFragment;
        cardview = view.findViewById(R.id.cardView_user);
        layoutCard = view.findViewById(R.id.layout_card);
        imageviewInstitute = view.findViewById(R.id.imageview_Institute);
        textViewInstitute = view.findViewById(R.id.textView_institute);
        textViewDegree = view.findViewById(R.id.textView_degree);
        textViewDate = view.findViewById(R.id.textView_date);
        textViewDesription = view.findViewById(R.id.textView_description);
        imageViewEdit = view.findViewById(R.id.imageView_edit);
        // GONE removes the icon's space when the entry is not editable.
        imageViewEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        imageViewEdit.setOnClickListener(view1 -> {
            Intent intent = new Intent(imageViewEdit.getContext(), AddEducationActivity.class);
            intent.putExtra("userUUID", userUUID);
            intent.putExtra("education", education);
            userProfileFragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_EDUCATION);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Profile edit Education clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        viewDivider = view.findViewById(R.id.view_divider);


        view.setOnClickListener(view12 -> {
            Log.d("Vallanex", "card clicked");
            // The card opens the institute only when every link down to the uuid is non-null and
            // the uuid is not "0" in any letter case, so "0" counts as no institute.
            if (education != null && education.getInstitute() != null && education.getInstitute().getUuid() != null && !education.getInstitute().getUuid().equalsIgnoreCase("0")) {
                Intent intent = new Intent(textViewInstitute.getContext(), AssociationDetailActivity.class);
                intent.putExtra("uuid", education.getInstitute().getUuid());
                intent.putExtra("associationType", "institute");
                intent.putExtra("education", education);
                textViewInstitute.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Institute Name Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
    }

    public void populateData(TEducation education, String userUUID) {
        this.userUUID = userUUID;
        this.education = education;
        // The institute name is shown when present and hidden otherwise, so a recycled holder
        // never keeps a stale visibility.
        if (this.education.getInstitute() != null) {
            if (this.education.getInstitute().getName() != null && !this.education.getInstitute().getName().isEmpty()) {
                textViewInstitute.setText(Utility.getStringFromHTML(education.getInstitute().getName()));
                textViewInstitute.setVisibility(View.VISIBLE);
            } else {
                textViewInstitute.setVisibility(View.GONE);
            }
        } else {
            textViewInstitute.setVisibility(View.GONE);
        }
        // Joins degree and therapeutic names with ", ": degree "MBBS" and therapeutic "Cardiology"
        // give "MBBS, Cardiology"; with no degree the therapeutic name stands alone; with neither
        // the line is hidden.
        String degreeText = "";
        if (education.getDegree() != null) {
            // A null degree name counts as empty.
            degreeText = education.getDegree().getName() != null ? education.getDegree().getName() : "";
        }
        if (education.getTherapeutic() != null) {
            degreeText += degreeText.isEmpty() ? education.getTherapeutic().getName() : ", " + education.getTherapeutic().getName();
        }
        if (degreeText.isEmpty()) {
            textViewDegree.setVisibility(View.GONE);
        } else {
            textViewDegree.setText(Utility.getStringFromHTML(degreeText));
            textViewDegree.setVisibility(View.VISIBLE);
        }
        // A year of 0 counts as missing. Start 2010 and end 2014 give duration_format with "2010"
        // and "2014"; start only puts the "present" string as the second value; end only shows
        // "2014"; neither hides the view.
        String date = "";
        if (education.getStartDateYear() != null && education.getStartDateYear() != 0) {
            if (education.getEndDateYear() != null && education.getEndDateYear() != 0) {
                // If formatting throws, date stays empty and the view is hidden below.
                try {
                    date = String.format(textViewDate.getContext().getString(R.string.duration_format), education.getStartDateYear() + "", education.getEndDateYear() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    date = String.format(textViewDate.getContext().getString(R.string.duration_format), education.getStartDateYear() + "", textViewDate.getContext().getString(R.string.present));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (education.getEndDateYear() != null && education.getEndDateYear() != 0) {
            date = education.getEndDateYear() + "";
        }
        if (date.isEmpty()) {
            textViewDate.setVisibility(View.GONE);
        } else {
            textViewDate.setText(date);
            textViewDate.setVisibility(View.VISIBLE);
        }

        if (education.getDescription() != null && !education.getDescription().isEmpty()) {
            // HTML is rendered first, then trailing whitespace is trimmed, so no blank space is
            // left under the text.
            textViewDesription.setText(Utility.trimTrailingWhitespace(Utility.getStringFromHTML(education.getDescription())));
            textViewDesription.setVisibility(View.VISIBLE);
        } else {
            textViewDesription.setVisibility(View.GONE);
        }


        // The default icon is set before any load so a recycled card never shows the previous
        // institute's logo while the new one loads.
        imageviewInstitute.setImageResource(R.drawable.icon_university_grey_new_theme);
        if (education.getInstitute() != null && education.getInstitute().getThumbnailUrl() != null && !education.getInstitute().getThumbnailUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                // The dp70 dimension resolves to pixels for this screen's density and is used for
                // both sides, so Picasso decodes a square image that size.
                int size = (int) imageviewInstitute.getResources().getDimension(R.dimen.dp70);
                VallaNex.getPicasso().load(education.getInstitute().getThumbnailUrl()).resize(size, size).placeholder(R.drawable.icon_university_grey_new_theme).into(imageviewInstitute);
            }

        }
    }

    /**
     * Takes a View visibility constant; the null check lets layouts without the divider view call
     * this harmlessly.
     */
    void setDividerVisiblity(int visibiltiy) {
        if (viewDivider != null) {
            viewDivider.setVisibility(visibiltiy);
        }
    }

}
