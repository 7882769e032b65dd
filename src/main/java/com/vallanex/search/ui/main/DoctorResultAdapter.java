/*
 * Binds a list of TUser to card_search_user views through SearchCardDoctorHolder. The list given
 * to the constructor is kept by reference, so addAll appends to that same list object and then
 * redraws every row.
 */
package com.vallanex.search.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.user.TUser;

import java.util.ArrayList;
import java.util.List;

public class DoctorResultAdapter extends RecyclerView.Adapter<SearchCardDoctorHolder> {

    private List<TUser> users;
    private boolean isFromAllResult = false;

    DoctorResultAdapter(List<TUser> usercard, boolean isFromAllResult) {
        users = usercard;
        this.isFromAllResult = isFromAllResult;
    }

    @Override
    public SearchCardDoctorHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType
    ) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_search_user, parent, false);
        return new SearchCardDoctorHolder(view);
    }

    @Override
    public void onBindViewHolder(
            final SearchCardDoctorHolder holder,
            int position
    ) {
        // Reads the holder's current adapter position instead of the position argument.
        TUser doctor = this.users.get(holder.getAdapterPosition());
        holder.populateData(doctor);
    }

    @Override
    public int getItemCount() {
        if (isFromAllResult) {
            // In all-results mode at most three rows show: 2 users give 2, 7 users give 3.
            return users.size() > 3 ? 3 : users.size();
        } else
            return users.size();
    }

    public void addAll(ArrayList<TUser> list) {
        users.addAll(list);
        notifyDataSetChanged();
    }
}
