/*
 * RecyclerView adapter for cards, each showing a TBase's name and its mobile banner image, loaded
 * through the app's Picasso queue instance. Items without a banner URL get the placeholder
 * drawable. Every card shares one click listener, which can tell cards apart by the adapter
 * position stored as the card's tag.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import dtos.TBase;

import java.util.List;

public class SpecialityListAdapter extends RecyclerView.Adapter<SpecialityListAdapter.SpecialityViewHolder> {
    private List<TBase> specialityList;
    private View.OnClickListener itemClickListner;
    Context mContext;

    /**
     * The list is kept by reference, so changes to it appear only after the adapter's notify
     * calls.
     */
    SpecialityListAdapter(Context mContext, List<TBase> mSpecialityList, View.OnClickListener mItemClickListner) {
        this.mContext = mContext;
        specialityList = mSpecialityList;
        itemClickListner = mItemClickListner;
    }

    @Override
    public SpecialityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speciality_list_item, parent, false);
        return new SpecialityViewHolder(view);
    }

    class SpecialityViewHolder extends RecyclerView.ViewHolder {
        ImageView specialityImgView;
        TextView specialityName;
        CardView specialityCardView;

        SpecialityViewHolder(View view) {
            super(view);
            specialityName = view.findViewById(R.id.specialityName);
            specialityImgView = view.findViewById(R.id.specialityImgView);
            specialityCardView = view.findViewById(R.id.specialityCardView);
        }
    }

    @Override
    public void onBindViewHolder(SpecialityViewHolder holder, int position) {
        holder.specialityName.setText(specialityList.get(position).getName());
        String imgUrl = specialityList.get(position).getMobileBanner();
        // Null and empty URLs are checked here. An empty URL string would be rejected by
        // Picasso.load.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            // The placeholder shows in the recycled image view while the banner downloads.
            VallaNex.getPicassoQueue().load(imgUrl).placeholder(R.drawable.featured_attachment_place_holder).into(holder.specialityImgView);
        } else {
            // Loading the drawable through Picasso, rather than calling setImageResource, means
            // into() cancels any banner request still pending for this recycled view, so a late
            // banner cannot replace the placeholder.
            VallaNex.getPicassoQueue().load(R.drawable.featured_attachment_place_holder).into(holder.specialityImgView);
        }

        // Stores the bind-time position as an Integer tag on the card, which the shared listener
        // reads back with getTag().
        holder.specialityCardView.setTag(position);
        holder.specialityCardView.setOnClickListener(itemClickListner);
    }

    @Override
    public int getItemCount() {
        // Follows the stored list's current size, so an empty list shows no cards.
        return specialityList.size();
    }
}
