/*
 * Holds one user card in the search results and opens that user's profile when "view profile" is
 * tapped. The constructor looks up the views once and installs a click listener. populateData
 * stores the bound TUser in a field for that listener, fills in the name and designation, and
 * loads the avatar. The listener opens UserProfileActivity with the user's uuid only when one is
 * present, but it always sends the analytics event. populateData must run before any tap, because
 * the listener reads tUser.
 */
package com.vallanex.search.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TUser;

public class SearchCardDoctorHolder extends RecyclerView.ViewHolder  {
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName;
    private TextView textViewAuthorDesignation;
    private TUser tUser;

    public CardView cardview;

    public SearchCardDoctorHolder(View view) {
        super(view);

        cardview = (CardView)view.findViewById(R.id.cardView_user);
        imageViewAuthorPicture = (ImageView) view.findViewById(R.id.imageView_author_picture);
        textViewAuthorDesignation = (TextView) view.findViewById(R.id.textView_designation);
        textViewAuthorName = (TextView) view.findViewById(R.id.textView_author_name);

        // The listener is installed once per holder and reads tUser when tapped, so a recycled
        // holder opens the profile of the user bound most recently.
        view.findViewById(R.id.textView_view_profile).setOnClickListener(view1 -> {

            if (tUser.getUuid() != null) {
                Intent intent = new Intent(view1.getContext(), UserProfileActivity.class);
                intent.putExtra("uuid", tUser.getUuid());
                view1.getContext().startActivity(intent);
            }

            // GA tracking
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Search User View Profile Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    public void populateData(TUser tUser) {
        this.tUser = tUser;
        // Resetting to the default avatar first stops a recycled card from showing the previous
        // user's picture while the new one loads, or when the new user has no thumbnail.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        textViewAuthorName.setText(tUser.getAuthorName());
        textViewAuthorDesignation.setText(tUser.getDesignation());

        // An empty thumbnail URL, or no Picasso instance, leaves the default avatar in place with
        // no overlay.
        if (!tUser.getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {

            try {
                // Both overlay flags are checked in order, so when both are set the second
                // foreground replaces the first. Any exception from the drawable lookup is caught
                // and ignored, which leaves the picture without an overlay.
                if (VallaNex.get7ycFlag()) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }
                if (VallaNex.indian_flag_overlay) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
                }
            } catch (Exception e) {
            }

            // getDimension turns the dimension resource into pixels, and the int cast drops any
            // fraction. The same value is used for width and height, giving a square resize.
            int sizeInPixels = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp70);
            VallaNex.getPicasso().load(tUser.getThumbnailUrl()).resize(sizeInPixels,sizeInPixels).placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
        }

    }
}
