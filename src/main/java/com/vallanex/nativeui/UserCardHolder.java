/*
 * Binds a TUserEngagement to a user card with a follow button that is always shown. Unlike the
 * follow holder, the click listeners are wired once in the constructor and read the user field,
 * which populateData replaces on every bind, so clicks act on the most recently bound user. The
 * button's label serves as the follow state. An empty thumbnail URL also cancels any pending
 * Picasso load and clears the overlay, so a reused card does not later pick up the previous user's
 * picture or overlay.
 */
package com.vallanex.nativeui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TUser;
import dtos.user.TUserEngagement;

class UserCardHolder extends RecyclerView.ViewHolder {

    private String FOLLOW_TAG = "follow", UNFOLLOW_TAG = "unfollow";
    /**
     * Null until the first populateData. It is typed TUser yet receives a TUserEngagement, so that
     * type must be assignable to TUser.
     */
    private TUser user = null;

    public CardView cardview;
    public LinearLayout layoutCard;
    private LinearLayout layoutAuthor;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName, textViewAuthorDesignation;
    private AppCompatButton buttonFollow;

    UserCardHolder(View view){
        super(view);
        cardview = (CardView) view.findViewById(R.id.cardView_user);
        layoutCard = (LinearLayout) view.findViewById(R.id.layout_card);
        layoutAuthor = (LinearLayout) view.findViewById(R.id.layout_author);
        imageViewAuthorPicture = (ImageView) view.findViewById(R.id.imageView_author_picture);
        textViewAuthorName = (TextView) view.findViewById(R.id.textView_author_name);
        textViewAuthorDesignation = (TextView) view.findViewById(R.id.textView_designation);
        buttonFollow = (AppCompatButton) view.findViewById(R.id.button_follow);
        // A tap on the root only logs; profile navigation is handled by layoutCard.
        view.setOnClickListener(v -> {
            Log.d("Vallanex","card clicked");
        });
        // The null check makes a tap before any bind do nothing.
        layoutCard.setOnClickListener(v -> {
            if(user != null) {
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
            // A label equal to the follow string triggers followUser. Any other label, such as the
            // unfollow string set for followed users, triggers unfollowUser. The current button is
            // passed in either case.
            if (buttonFollow.getText().equals(buttonFollow.getContext().getString(R.string.follow))){
                user.followUser(buttonFollow);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("User card Follow Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }else {
                user.unfollowUser(buttonFollow);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("User card UnFollow Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }
        });
    }

    /**
     * Stores the user first so the listeners built in the constructor act on it.
     */
    public void populateData(final TUserEngagement user){
        this.user = user;
        // Defaults are restored before the conditional values, so a recycled card does not keep
        // the previous user's designation or picture.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        textViewAuthorDesignation.setVisibility(View.GONE);
        textViewAuthorName.setText(user.getAuthorName());
        if(!user.getDesignation().isEmpty()){
            textViewAuthorDesignation.setText(user.getDesignation());
            textViewAuthorDesignation.setVisibility(View.VISIBLE);
        }
        // Sets the label that the follow click handler later compares against.
        if (user.isFollowed()){
            buttonFollow.setText(buttonFollow.getContext().getString(R.string.unfollow));
        }else{
            buttonFollow.setText(buttonFollow.getContext().getString(R.string.follow));
        }

        // Overlays are applied in order, so image_overlay wins when both flags are set. Exceptions
        // while setting them are ignored so the image still loads.
        if(!user.getThumbnailUrl().isEmpty()) {
            if (VallaNex.getPicasso() != null) {
                try {
                    if(VallaNex.get7ycFlag())
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));

                    if(VallaNex.indian_flag_overlay)
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));

                }catch (Exception e){

                }
                // The density-scaled dimension in whole pixels gives a square resize: 40dp at
                // density 2.0 is 80 by 80.
                int size = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicasso().load(user.getThumbnailUrl()).resize(size, size)
                        .placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
            }
        }else{
            // Cancelling stops a load started for this view's previous user from finishing later
            // and replacing the default avatar.
            imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
            if (VallaNex.getPicasso() != null)
                VallaNex.getPicasso().cancelRequest(imageViewAuthorPicture);
            try{
                // Removes any overlay left from the previous user; an exception here is ignored.
                imageViewAuthorPicture.setForeground(null);
            }catch (Exception e){

            }
        }
    }


}
