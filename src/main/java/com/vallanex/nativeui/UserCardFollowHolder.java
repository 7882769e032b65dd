/*
 * Binds one TUserEngagement to a contact-style card whose follow button and profile link depend on
 * a verified flag supplied at each bind. populateData first resets the picture and designation to
 * defaults, then fills in the name, designation, button label and thumbnail. It attaches fresh
 * click listeners on every bind, and these capture that bind's user and flag, so a recycled holder
 * acts on the user it last showed. The button's label doubles as the follow state: the click
 * handler compares it with the follow string to decide between following and unfollowing.
 */
package com.vallanex.nativeui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TUserEngagement;

class UserCardFollowHolder extends RecyclerView.ViewHolder {

    public CardView cardview;
    public RelativeLayout layoutCard;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName, textViewAuthorDesignation;
    private AppCompatButton buttonFollow;

    UserCardFollowHolder(View view){
        super(view);
        cardview = (CardView) view.findViewById(R.id.cardView_user);
        layoutCard = (RelativeLayout) view.findViewById(R.id.layout_card);
        imageViewAuthorPicture = (ImageView) view.findViewById(R.id.imageView_author_picture);
        textViewAuthorName = (TextView) view.findViewById(R.id.textView_author_name);
        textViewAuthorDesignation = (TextView) view.findViewById(R.id.textView_designation);
        buttonFollow = (AppCompatButton) view.findViewById(R.id.button_follow);
    }

    /**
     * Defaults come before the conditional values because holders are reused. A user with an empty
     * designation bound after one who had a designation gets the old text hidden by the GONE here
     * instead of showing it.
     */
    public void populateData(final TUserEngagement user, final boolean isUserVerified){
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        textViewAuthorDesignation.setVisibility(View.GONE);
        textViewAuthorName.setText(user.getAuthorName());
        if(!user.getDesignation().isEmpty()){
            textViewAuthorDesignation.setText(user.getDesignation());
            textViewAuthorDesignation.setVisibility(View.VISIBLE);
        }
        // Unverified viewers get no button at all. Verified viewers see the unfollow label for
        // users they already follow and the follow label otherwise.
        if(isUserVerified) {
            buttonFollow.setVisibility(View.VISIBLE);
            if (user.isFollowed()){
                buttonFollow.setText(buttonFollow.getContext().getString(R.string.unfollow));
            }else{
                buttonFollow.setText(buttonFollow.getContext().getString(R.string.follow));
            }
        }else{
            buttonFollow.setVisibility(View.GONE);
        }
        // The thumbnail loads only for a non-empty URL with Picasso available; with Picasso null,
        // the default avatar set above stays. Both overlay flags are checked in order, so when
        // both are set the image_overlay drawable wins because it is applied last. Any exception
        // from setting the overlay is ignored so the thumbnail load still runs.
        if(!user.getThumbnailUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                try {
                    if(VallaNex.get7ycFlag())
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    if(VallaNex.indian_flag_overlay)
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
                }catch (Exception e){

                }
                // getDimension returns pixels scaled for screen density, truncated here to an int.
                // A 40dp dimension on a 2.0-density screen gives an 80 by 80 resize.
                int size = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicasso().load(user.getThumbnailUrl()).resize(size, size)
                        .placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
            }
        }else{
            imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        }
        // The root view only logs; navigation belongs to the inner layout below.
        itemView.setOnClickListener(v -> {
            Log.d("Vallanex","card clicked");
        });
        // Opens the profile for this user's uuid only when the viewer is verified, then sends a
        // navigation event labelled with the current user name.
        layoutCard.setOnClickListener(v -> {
            if(isUserVerified) {
                Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                intent.putExtra("uuid", user.getUuid());
                v.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("User card Author Info Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
        buttonFollow.setOnClickListener(v -> {
            // Only a label equal to the follow string follows. Any other label, including the
            // unfollow string, takes the unfollow branch. The button itself is handed to the
            // TUserEngagement call.
            if (buttonFollow.getText().equals(buttonFollow.getContext().getString(R.string.follow))) {
                user.followUser(buttonFollow);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("User card Follow Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                user.unfollowUser(buttonFollow);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("User card UnFollow Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
    }
}
