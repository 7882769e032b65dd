/*
 * Shows one medical council registration in the profile list: council name, registration year,
 * number and a council thumbnail. The constructor looks up the views once. It also wires the edit
 * icon, shown only for the local user, to open AddMedicalCouncilActivity through the owning
 * fragment. populateData later stores the registration and uuid that the edit listener reads, so
 * each rebind changes what an edit click sends. A click on the card itself only logs and sends an
 * analytics event.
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

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.user.TUserMedicalCouncil;

public class MedicalCouncilHolder extends RecyclerView.ViewHolder  {

    public CardView cardview;
    private LinearLayout layoutCard;
    private View viewDivider;
    private ImageView imageViewCouncil, imageViewEdit;
    private TextView textViewName, textViewYear, textViewRegNumber;
    private UserProfileFragment userProfileFragment = null;
    private TUserMedicalCouncil medicalRegistration = null;
    private String userUUID = "";

    MedicalCouncilHolder(View view, boolean isLocalUser, UserProfileFragment fragment) {
        super(view);
        this.userProfileFragment = fragment;
        imageViewCouncil = (ImageView) view.findViewById(R.id.imageView_council);
        textViewName = (TextView) view.findViewById(R.id.textView_name);
        textViewYear = (TextView) view.findViewById(R.id.textView_year);
        textViewRegNumber = (TextView) view.findViewById(R.id.textView_reg_number);
        imageViewEdit = (ImageView) view.findViewById(R.id.imageView_edit);

        // Users viewing another person's profile never see the icon, so the edit listener below
        // cannot fire for them.
        imageViewEdit.setVisibility(isLocalUser ? View.VISIBLE : View.GONE);
        imageViewEdit.setOnClickListener(view1 -> {
            Intent intent = new Intent(fragment.getActivity(), AddMedicalCouncilActivity.class);
            intent.putExtra("userUUID", userUUID);
            intent.putExtra("medicalCouncil", medicalRegistration);
            // Started from the fragment rather than the activity, so the result is delivered to
            // the fragment's onActivityResult under REQUEST_ADD_MEDICAL_COUNCIL.
            fragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_MEDICAL_COUNCIL);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-User-Data")
                    .setAction("Medical Council Edit Clicked")
                    .setLabel("User Profile")
                    .build());
        });

        viewDivider = view.findViewById(R.id.view_divider);

        view.setOnClickListener(view1 -> {
            Log.d("Vallanex", "card clicked");
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-User-Data")
                    .setAction("Medical Council Popup Clicked")
                    .setLabel("User Profile")
                    .build());
        });
    }

    /**
     * The registration and uuid are stored before the try block. An edit click therefore sends the
     * latest values even if filling the text below throws.
     */
    public void populateData(TUserMedicalCouncil medicalRegistration, String userUUID) {
        this.userUUID = userUUID;
        this.medicalRegistration = medicalRegistration;
       // Any exception while filling the text is caught and ignored, for example a non-numeric
       // year in parseInt or a null number. The views keep their earlier state, and the thumbnail
       // steps below still run.
       try {
           if (medicalRegistration != null) {
               if (medicalRegistration.getCouncil() != null && medicalRegistration.getCouncil().getName() != null && !medicalRegistration.getCouncil().getName().isEmpty()) {
                   textViewName.setText(medicalRegistration.getCouncil().getName());
               } else {
                   textViewName.setVisibility(View.GONE);
               }

               // A year string that parses to -1 means no year and hides the view; any other
               // numeric string is shown as it is.
               if (Integer.parseInt(medicalRegistration.getYear()) == -1) {
                   textViewYear.setVisibility(View.GONE);
               } else {
                   textViewYear.setText(medicalRegistration.getYear() + "");
                   textViewYear.setVisibility(View.VISIBLE);
               }

               if (medicalRegistration.getNumber().isEmpty()) {
                   textViewRegNumber.setVisibility(View.GONE);
               } else {
                   textViewRegNumber.setText(textViewRegNumber.getContext().getString(R.string.reg_number) + ": " + medicalRegistration.getNumber());
                   textViewRegNumber.setVisibility(View.VISIBLE);
               }
           }
       } catch (Exception e) {

       }
        // The grey council icon is set first so a recycled row does not keep a previous row's
        // image. It is replaced only when there is a non-empty thumbnail URL and a Picasso
        // instance.
        imageViewCouncil.setImageResource(R.drawable.icon_medical_council_grey_new_theme);
        if (medicalRegistration != null && medicalRegistration.getCouncil() != null && medicalRegistration.getCouncil().getThumbnailUrl() != null && !medicalRegistration.getCouncil().getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
            // The thumbnail is resized to a square whose side is the dp70 dimension in pixels,
            // with the grey icon as placeholder while it loads; both callback methods are empty.
            int size = (int) imageViewCouncil.getResources().getDimension(R.dimen.dp70);
            VallaNex.getPicasso().load(medicalRegistration.getCouncil().getThumbnailUrl()).resize(size,size).placeholder(R.drawable.icon_medical_council_grey_new_theme).into(imageViewCouncil, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Null-guarded because the divider is looked up by id and the inflated layout may not contain
     * it.
     */
    public void setDividerVisiblity(int visibility) {
        if (viewDivider != null)
            this.viewDivider.setVisibility(visibility);
    }
}
