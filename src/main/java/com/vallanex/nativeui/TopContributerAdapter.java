/*
 * Shows up to four top contributors in a RecyclerView. Each row gets an avatar from the thumbnail
 * URL or a default image, plus the author name, designation and follower count. Its position is
 * set as a tag on the card, so one shared click listener can tell which contributor was tapped.
 */
package com.vallanex.nativeui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import dtos.user.TUserEngagement;

import java.util.List;

public class TopContributerAdapter extends RecyclerView.Adapter<TopContributerAdapter.SpecialityViewHolder> {

    private List<TUserEngagement> contributorList;
    private View.OnClickListener itemClickListner;

    TopContributerAdapter(List<TUserEngagement> contributorList, View.OnClickListener itemClickListner) {
        this.contributorList = contributorList;
        this.itemClickListner = itemClickListner;
    }


    @NonNull
    @Override
    public SpecialityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speciality_top_contributor_item_view, parent, false);

        return new SpecialityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialityViewHolder holder, int position) {

        // An empty URL falls back to the default avatar. A null URL would throw
        // NullPointerException at isEmpty.
        String contImg = contributorList.get(position).getThumbnailUrl();

        if (!contImg.isEmpty())
            VallaNex.getPicasso().load(contImg).placeholder(R.drawable.avatar_100x100).into(holder.contributorImgView);
        else
            VallaNex.getPicasso().load(R.drawable.avatar_100x100).into(holder.contributorImgView);


        holder.contributorNameTV.setText(contributorList.get(position).getAuthorName());
        holder.contributorEducationTV.setText(contributorList.get(position).getDesignation());
        // The count is appended to a fixed suffix, e.g. 12 becomes "12 Followers".
        holder.followersTV.setText(contributorList.get(position).getFollowersCount() + " Followers");

        // The position is also the list index, since rows map one-to-one onto the first four
        // contributors.
        holder.specialityCardView.setTag(position);
        holder.specialityCardView.setOnClickListener(itemClickListner);

    }

    @Override
    public int getItemCount() {
        // Caps the rows at four: 9 contributors give 4 rows, 2 give 2, and an empty list gives
        // none.
        return contributorList.size() <= 4 ? contributorList.size() : 4;
    }

    /**
     * Looks up the row's child views once per inflated row so that binds can reuse them.
     */
    class SpecialityViewHolder extends RecyclerView.ViewHolder {

        TextView contributorNameTV;
        TextView contributorEducationTV;
        TextView followersTV;
        CircularImageView contributorImgView;
        CardView specialityCardView;

        SpecialityViewHolder(View itemView) {
            super(itemView);
            contributorNameTV = (TextView) itemView.findViewById(R.id.contributorNameTV);
            contributorEducationTV = (TextView) itemView.findViewById(R.id.contributorEducationTV);
            followersTV = (TextView) itemView.findViewById(R.id.followersTV);
            contributorImgView = (CircularImageView) itemView.findViewById(R.id.contributorImgView);
            specialityCardView = (CardView) itemView.findViewById(R.id.specialityCardView);

        }
    }
}
