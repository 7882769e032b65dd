/*
 * Binds a TUser to a mention row showing the name, an optional designation and a thumbnail with an
 * optional overlay. There is no click handling here. layoutCard and layoutAuthor are
 * package-visible for use by other classes in the package.
 */
package com.vallanex.nativeui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.user.TUser;

public class UserMentionCardHolder extends RecyclerView.ViewHolder {

    private TUser user = null;

    LinearLayout layoutCard;
    LinearLayout layoutAuthor;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName, textViewAuthorDesignation;

    UserMentionCardHolder(View view){
        super(view);
        layoutCard = (LinearLayout) view.findViewById(R.id.layout_card);
        layoutAuthor = (LinearLayout) view.findViewById(R.id.layout_author);
        imageViewAuthorPicture = (ImageView) view.findViewById(R.id.imageView_author_picture);
        textViewAuthorName = (TextView) view.findViewById(R.id.textView_author_name);
        textViewAuthorDesignation = (TextView) view.findViewById(R.id.textView_designation);
    }

    public void populateData(final TUser user){
        this.user = user;
        // Defaults are restored first because holders are reused between users.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        textViewAuthorDesignation.setVisibility(View.GONE);
        textViewAuthorName.setText(user.getAuthorName());
        if(!user.getDesignation().isEmpty()){
            textViewAuthorDesignation.setText(user.getDesignation());
            textViewAuthorDesignation.setVisibility(View.VISIBLE);
        }
        // Unlike the other holders, the overlays are applied even when Picasso is unavailable.
        // They are applied in order, so image_overlay wins when both flags are set, and exceptions
        // are ignored.
        if(!user.getThumbnailUrl().isEmpty()) {
            try{
                if(VallaNex.get7ycFlag())
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                if(VallaNex.indian_flag_overlay)
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
            }catch (Exception e){

            }
            if (VallaNex.getPicasso() != null) {
                // The density-scaled dimension in whole pixels sets a square resize, for example
                // 80 by 80 for 40dp at density 2.0.
                int size = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
                VallaNex.getPicasso().load(user.getThumbnailUrl()).resize(size, size)
                        .placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
            }
        } else {
            // Cancelling stops a load for the previous user from replacing the default avatar, and
            // the foreground is cleared so no old overlay remains.
            if (VallaNex.getPicasso() != null)
                VallaNex.getPicasso().cancelRequest(imageViewAuthorPicture);
            try{
                imageViewAuthorPicture.setForeground(null);
            }catch (Exception e){

            }
        }
    }
}
