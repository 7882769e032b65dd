/*
 * Supplies the pages of the users carousel, one card per user, holding the user's name,
 * designation and avatar. The avatar is loaded through Picasso when a thumbnail URL is present.
 * The card's view-profile link opens UserProfileActivity with the user's uuid and logs an
 * analytics event. Each page's view is added to the container and also serves as its key, which
 * isViewFromObject checks by identity.
 */
package com.vallanex.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TUserEngagement;

import java.util.ArrayList;

public class UserSearchPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<TUserEngagement> users;

    UserSearchPagerAdapter(Context context, ArrayList<TUserEngagement> users) {
        this.users = users;
        this.context = context;

    }

    @Override
    public int getCount() {
        // Reads the size of the list passed in, so changes to that list change the page count.
        return users.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup userCardView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_search_user, container, false);

        TextView authorName = userCardView.findViewById(R.id.textView_author_name);
        TextView designation = userCardView.findViewById(R.id.textView_designation);
        ImageView imageView = userCardView.findViewById(R.id.imageView_author_picture);
        // The default avatar is set first, so it stays when there is no thumbnail or no Picasso
        // instance.
        imageView.setImageResource(R.drawable.avatar_100x100);


        authorName.setText(users.get(position).getAuthorName());
        designation.setText(users.get(position).getDesignation());


        // getThumbnailUrl must not return null, since isEmpty is called on it.
        if (!users.get(position).getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {

            try {

                // Both checks run, so when both flags are set the second overlay replaces the
                // first. Exceptions here are ignored and image loading still goes ahead.
                if (VallaNex.get7ycFlag())
                    imageView.setForeground(imageView.getResources().getDrawable(R.drawable.seven_years_image_overlay));
				if(VallaNex.indian_flag_overlay)
					imageView.setForeground(imageView.getResources().getDrawable(R.drawable.image_overlay));

            }catch (Exception ignore){}

            // getDimension returns pixels; the cast truncates them, and the image is resized to a
            // square of that size.
            int dpSize70 = (int) imageView.getResources().getDimension(R.dimen.dp70);

            VallaNex.getPicasso().load(users.get(position).getThumbnailUrl())
                    .resize(dpSize70, dpSize70)
                    .placeholder(R.drawable.avatar_100x100)
                    .into(imageView);

        }

        userCardView.findViewById(R.id.textView_view_profile).setOnClickListener(v -> {

            // The user is looked up by position when the click happens. Without a uuid there is no
            // navigation, but the event is still sent.
            if (users.get(position).getUuid() != null) {

                Intent intent = new Intent(v.getContext(), UserProfileActivity.class);
                intent.putExtra("uuid", users.get(position).getUuid());
                v.getContext().startActivity(intent);
            }


            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Search User View Profile Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

        });

        // The page must be added to the container and returned, so destroyItem can remove that
        // same view later.
        container.addView(userCardView);
        return userCardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
