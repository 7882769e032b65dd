/*
 * Shows one location card in a RecyclerView profile list, or an empty "add places" card when the
 * user has no location to show. The constructor binds the views and wires the edit, add-more and
 * view-all clicks, and each click starts an activity through the owning fragment. The populateData
 * overloads store the profile in the user field, which the click handlers read later, so one of
 * them must run before any click. showMoreLocationCount runs after the data is bound and decides
 * whether the "+N" link to the full list is shown.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;

import dtos.user.TLocation;
import dtos.user.TPersonalUserProfile;

public class ProfileLocationHolder extends RecyclerView.ViewHolder {
    TPersonalUserProfile user;
    /**
     * The fragment launches every activity from this card, so its REQUEST_ADD_LOCATION result is
     * delivered to the fragment and not to this holder.
     */
    private UserProfileFragment userProfileFragment = null;
    private TLocation location = null;
    private LinearLayout layoutCard;
    private LinearLayout layout_location_data;
    private ImageView imageviewLocation;
    private TextView textViewLocationName;
    private TextView textViewLocationType;
    private ImageView imageViewEdit;
    LinearLayout layoutAddMorePlaces;
    LinearLayout layoutViewAllLocations;
    TextView textViewViewAllLocations;
    private View viewDivider;

    public ProfileLocationHolder(View itemView,boolean isEditable, final UserProfileFragment userProfileFragment) {
        super(itemView);
        this.userProfileFragment = userProfileFragment;
        layoutCard = (LinearLayout) itemView.findViewById(R.id.layout_card);
        layout_location_data = (LinearLayout) itemView.findViewById(R.id.layout_location_data);
        imageviewLocation = (ImageView) itemView.findViewById(R.id.imageview_location);
        textViewLocationName = (TextView) itemView.findViewById(R.id.textView_location_name);
        textViewLocationType = (TextView) itemView.findViewById(R.id.textView_location_type);
        imageViewEdit = (ImageView) itemView.findViewById(R.id.imageView_edit);
        // The edit icon is fixed when the holder is built, so one holder never switches between
        // editable and read-only.
        imageViewEdit.setVisibility(isEditable?View.VISIBLE:View.GONE);
        layoutAddMorePlaces = (LinearLayout) itemView.findViewById(R.id.layout_add_places);
        layoutViewAllLocations = (LinearLayout) itemView.findViewById(R.id.layout_view_all_locations);
        textViewViewAllLocations = (TextView) itemView.findViewById(R.id.textView_see_all_locationa);
        imageViewEdit.setOnClickListener(v -> {
            Intent intent = new Intent(userProfileFragment.getContext(),ActivityViewLocations.class);
            // The edit screen gets the whole profile object, while the add screen below gets only
            // the UUID.
            intent.putExtra("user", user);
            userProfileFragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_LOCATION);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Profile location edit location clicked").setLabel(VallaNex.getUserName()).build());

        });
        layoutAddMorePlaces.setOnClickListener(v -> {
            Intent intent = new Intent(userProfileFragment.getContext(),AddLocationActivity.class);
            // This reads user at click time, so a click before populateData has set user would
            // fail here.
            intent.putExtra("userUUID",user.getUuid());
            userProfileFragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_LOCATION);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Profile location add more places clicked").setLabel(VallaNex.getUserName()).build());

        });
        layoutViewAllLocations.setOnClickListener(v -> {
            Intent intent = new Intent(userProfileFragment.getContext(),ActivityViewLocations.class);
            intent.putExtra("user",user);
            userProfileFragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_LOCATION);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Profile location add more places clicked").setLabel(VallaNex.getUserName()).build());

        });
        viewDivider = itemView.findViewById(R.id.view_divider);
        itemView.setOnClickListener(v -> {
            Log.d("Vallanex","card clicked");
        });
    }

    public void populateData(TLocation cardData,TPersonalUserProfile user){
        location = cardData;
        this.user = user;
        layout_location_data.setVisibility(View.VISIBLE);
        // When the city is null, the text view keeps whatever it showed before.
        if(cardData.getCity() != null){
            textViewLocationName.setText(cardData.getCity());
        }
        if (cardData.isPresent()){
            textViewLocationType.setText(textViewLocationName.getContext().getString(R.string.current_locations));
        }else{
            textViewLocationType.setText(textViewLocationName.getContext().getString(R.string.previous_location));
        }
        // The default marker is set before any remote load, so the icon is shown while loading and
        // when there is no URL.
        imageviewLocation.setImageResource(R.drawable.icon_location_marker_grey_new_theme);
        if (cardData.getUrl() != null && !cardData.getUrl().isEmpty()&& VallaNex.getPicasso()!= null){
            // The dp70 dimension is turned into pixels, and the image is resized to a square of
            // that size.
            int dimen = (int) (imageviewLocation.getResources().getDimension(R.dimen.dp70));
            VallaNex.getPicasso()
                    .load(cardData.getUrl())
                    .resize(dimen, dimen)
                    .placeholder(R.drawable.icon_location_marker_grey_new_theme)
                    .into(imageviewLocation);
        }
        // A previous location shows the add link, and the view-all link is left for
        // showMoreLocationCount to set. A current location hides both links.
        if(!cardData.isPresent()){
            layoutAddMorePlaces.setVisibility(View.VISIBLE);
        }else {
            layoutViewAllLocations.setVisibility(View.GONE);
            layoutAddMorePlaces.setVisibility(View.GONE);
        }
    }
    /**
     * Empty-state binding: it hides the location row and the view-all link and shows only the add
     * link, while still storing user for the add click.
     */
    public void populateData(TPersonalUserProfile user){
        this.user = user;
        layoutAddMorePlaces.setVisibility(View.VISIBLE);
        layout_location_data.setVisibility(View.GONE);
        layoutViewAllLocations.setVisibility(View.GONE);

    }
    void setDividerVisiblity(int visibility) {
        if (viewDivider != null) {
            viewDivider.setVisibility(visibility);
        }
    }

    /**
     * count is the number of locations already shown. For example, 5 locations with count 3 gives
     * moreLocations 2 and the text "+2 " plus the see-all string.
     */
    void showMoreLocationCount(int count){
        try {
            int moreLocations = user.getLocations().size() -  count;
            if(moreLocations>0){
                layoutViewAllLocations.setVisibility(View.VISIBLE);
                textViewViewAllLocations.setText("+"+moreLocations+" "+textViewViewAllLocations.getContext().getString(R.string.see_all_locations));
            }else {
                layoutViewAllLocations.setVisibility(View.GONE);
            }
        }catch (Exception e){
            layoutViewAllLocations.setVisibility(View.GONE);

        }

    }
}
