/*
 * Binds one employment entry of a user profile into a card and turns taps into navigation. The
 * constructor finds the views once and installs two click handlers. The edit icon, shown only for
 * the logged-in user, opens the add-experience screen for a result through the owning
 * UserProfileFragment. A tap on the card opens the organisation's detail screen. Both handlers
 * read the experience and userUUID fields at click time, so they act on whatever populateData
 * bound last, and populateData hides each view whose text comes out empty.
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

import dtos.user.TEmployment;
import dtos.user.TOrganisation;

/**
 * Provide views to RecyclerView with data from dataSet.
 */
public class ExperienceHolder extends RecyclerView.ViewHolder {
    public CardView cardview;
    private UserProfileFragment userProfileFragment = null;

    private TextView textViewOrganization;
    private TextView textViewDesignation;
    private TextView textViewDate;
    private TextView textViewDesription;
    private ImageView imageViewEdit;
    ImageView imageviewOrganisation;
    private LinearLayout layoutCard;

    private View viewDivider;

    /**
     * Null until populateData runs; a card tap before then does nothing, and the edit screen gets
     * a null extra.
     */
    private TEmployment experience = null;
    private String userUUID = "";

    public ExperienceHolder(View v, boolean isLoggedInUser, UserProfileFragment userProfileFragment) {
        super(v);

        this.userProfileFragment = userProfileFragment;

        cardview = v.findViewById(R.id.cardView_user);
        layoutCard = v.findViewById(R.id.layout_card);
        imageviewOrganisation = v.findViewById(R.id.imageview_organisation);
        textViewOrganization= v.findViewById(R.id.textView_organization);
        textViewDesignation= v.findViewById(R.id.textView_designation);
        textViewDate = v.findViewById(R.id.textView_date);
        textViewDesription = v.findViewById(R.id.textView_description);
        imageViewEdit = v.findViewById(R.id.imageView_edit);


        // Fixed at construction, so the holder keeps this icon choice across rebinds.
        imageViewEdit.setVisibility(isLoggedInUser?View.VISIBLE:View.GONE);
        imageViewEdit.setOnClickListener(v1 -> {

            Intent intent = new Intent(userProfileFragment.getActivity(), AddExperienceActivity.class);
            intent.putExtra("userUUID", userUUID);
            intent.putExtra("experience", this.experience);

            // Started through the fragment, so the result returns to
            // UserProfileFragment.onActivityResult under REQUEST_ADD_EXPERIENCE.
            userProfileFragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_EXPERIENCE);

            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Profile edit experience clicked").setLabel(VallaNex.getUserName()).build());
        });

        viewDivider = v.findViewById(R.id.view_divider);

        v.setOnClickListener(view -> {
            Log.d("Vallanex","card clicked");
            // Navigates only for a known organisation; a null organisation or uuid, or a uuid
            // equal to "0" ignoring case, leaves the tap with only the log line.
            if(experience!=null && experience.getOrganisation()!=null && experience.getOrganisation().getUuid()!=null && !experience.getOrganisation().getUuid().equalsIgnoreCase("0")){
                Intent in = new Intent(textViewOrganization.getContext(), AssociationDetailActivity.class);
                in.putExtra("uuid", experience.getOrganisation().getUuid());
                in.putExtra("associationType", "organization");
                in.putExtra("experience",experience);
                textViewOrganization.getContext().startActivity(in);

                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Organization Name Clicked").setLabel(VallaNex.getUserName()).build());
            }
        });
    }


    /**
     * This rebinds a recycled holder. The designation and organisation are hidden when empty
     * and set back to VISIBLE when a later item bound to the holder has them.
     */
    public void populateData(TEmployment experience, String userUUID){
        // Stored first so the click handlers installed in the constructor see this item.
        this.userUUID = userUUID;
        this.experience = experience;

        //Set Designation
        if(experience.getDesignation()!=null) {
            if(experience.getDesignation().getName()!=null && !experience.getDesignation().getName().isEmpty()) {
                textViewDesignation.setText(Utility.getStringFromHTML(experience.getDesignation().getName()));
                textViewDesignation.setVisibility(View.VISIBLE);
            }else{
                textViewDesignation.setVisibility(View.GONE);
            }
        }else{
            textViewDesignation.setVisibility(View.GONE);
        }

        //Set Organisation and city
        String organization ="";
        if(experience.getOrganisation()!=null && experience.getOrganisation().getName()!=null) {
            organization  =experience.getOrganisation().getName();
        }

        if(experience.getCity()!=null && experience.getCity().getName()!=null){
            // Joins name and city, e.g. "Org" and "City" give "Org, City", and a missing name
            // gives just "City".
            organization = organization + (organization.isEmpty()?experience.getCity().getName():(", " + experience.getCity().getName()));
        }

        // Whitespace-only text counts as empty and hides the view.
        if(organization==null ||organization.isEmpty() || organization.trim().length() <=0){
            textViewOrganization.setVisibility(View.GONE);
        }else{
            textViewOrganization.setText(Utility.getStringFromHTML(organization));
            textViewOrganization.setVisibility(View.VISIBLE);
        }

        //Date
        String date = "";
        // No date is shown without both a nonzero start year and a non-empty start month; isEmpty
        // is called outside any try, so a null month throws here.
        if(experience.getStartDateYear()!=0 && !experience.getStartDateMonth().isEmpty()){
            // Example: start "Jan" 2018, end "Mar" 2020, not current, gives "Jan 2018 - Mar 2020".
            // A current entry, or one without a full end date, ends with the localized present
            // string instead.
            if(experience.isCurrent()) {
                try {
                    date = (experience.getStartDateMonth() + " " +
                            experience.getStartDateYear() + " - " +
                            textViewDate.getContext().getString(R.string.present));
                } catch (Exception e) { e.printStackTrace(); }
            }else if(experience.getEndDateYear()!=0 && !experience.getEndDateMonth().isEmpty()){
                try {
                    date = (experience.getStartDateMonth() + " " +
                            experience.getStartDateYear() + " - " +
                            experience.getEndDateMonth() + " " +
                            experience.getEndDateYear());
                } catch (Exception e) { e.printStackTrace(); }
            }else{
                try {
                    date = (experience.getStartDateMonth() + " " +
                            experience.getStartDateYear() + " - " +
                            textViewDate.getContext().getString(R.string.present));
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        if(date!=null && !date.isEmpty()) {
            textViewDate.setText(date);
            textViewDate.setVisibility(View.VISIBLE);
        }else{
            textViewDate.setVisibility(View.GONE);
        }

        //Description
        if(experience.getDescription() != null && !experience.getDescription().isEmpty()) {
            // HTML is rendered first and the result is then stripped of trailing whitespace.
            textViewDesription.setText(Utility.trimTrailingWhitespace(Utility.getStringFromHTML(experience.getDescription())));
            textViewDesription.setVisibility(View.VISIBLE);
            textViewDesription.requestLayout();
        }else{
            textViewDesription.setVisibility(View.GONE);
        }

        //Populate Image
        imageviewOrganisation.setImageResource(R.drawable.icon_experience_grey_new_theme);
        // The default icon set above ensures that a reused holder without a thumbnail drops the
        // previous item's logo. Any download is resized to a dp70 square.
        if(experience.getOrganisation()!=null && experience.getOrganisation().getThumbnailUrl()!=null && !experience.getOrganisation().getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null){
            int size = (int) imageviewOrganisation.getResources().getDimension(R.dimen.dp70);
            VallaNex.getPicasso()
                    .load(experience.getOrganisation().getThumbnailUrl())
                    .resize(size, size)
                    .placeholder(R.drawable.icon_experience_grey_new_theme)
                    .into(imageviewOrganisation);
        }
    }

    /**
     * Takes a View visibility constant and does nothing when the layout has no divider view.
     */
    void setDividerVisiblity(int visiblity){
        if(viewDivider!=null){
            viewDivider.setVisibility(visiblity);
        }
    }
}
