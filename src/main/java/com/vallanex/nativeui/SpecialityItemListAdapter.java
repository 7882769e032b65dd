/*
 * RecyclerView adapter that shows each TBase's name in a row inflated from
 * speciality_list_item_view. Every row shares one click listener, which can tell rows apart by the
 * adapter position stored as the row layout's tag.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.TBase;

import java.util.List;

public class SpecialityItemListAdapter extends RecyclerView.Adapter<SpecialityItemListAdapter.SpecialityViewHolder> {
    private List<TBase> specialityList;
    /**
     * Holds only the item bound most recently and is overwritten on every bind.
     */
    private TBase speciality;
    private View.OnClickListener itemClickListner;

    /**
     * The list is kept by reference, so later changes to it need the adapter's notify calls before
     * rows update.
     */
    SpecialityItemListAdapter(Context mContext, List<TBase> mSpecialityList, View.OnClickListener mItemClickListner) {
        specialityList = mSpecialityList;
        itemClickListner = mItemClickListner;
    }

    @Override
    public SpecialityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speciality_list_item_view, parent, false);
        return new SpecialityViewHolder(view);
    }

    class SpecialityViewHolder extends RecyclerView.ViewHolder {
        TextView specialityItemTV;
        LinearLayout specialityItemLayout;

        SpecialityViewHolder(View view) {
            super(view);
            specialityItemTV = view.findViewById(R.id.specialityItemTV);
            specialityItemLayout = view.findViewById(R.id.specialityItemLayout);
        }
    }

    @Override
    public void onBindViewHolder(SpecialityViewHolder holder, int position) {
        speciality = specialityList.get(position);
        holder.specialityItemTV.setText(speciality.getName());
        // Stores the position as an Integer tag for the shared listener to read with getTag(). The
        // value is the position at bind time.
        holder.specialityItemLayout.setTag(position);
        holder.specialityItemLayout.setOnClickListener(itemClickListner);
    }

    @Override
    public int getItemCount() {
        return specialityList.size();
    }
}
