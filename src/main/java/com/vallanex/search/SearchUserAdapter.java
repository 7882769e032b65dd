package com.vallanex.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.search.ui.main.SearchCardDoctorHolder;

import dtos.user.TUser;

import java.util.ArrayList;

/**
 * Users found by a search, one user card (card_search_user) each.
 */
public class SearchUserAdapter extends RecyclerView.Adapter<SearchCardDoctorHolder> {

    private final Context context;
    private ArrayList<TUser> users = new ArrayList<>();

    public SearchUserAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(ArrayList<TUser> users) {
        this.users = users == null ? new ArrayList<>() : users;
    }

    public ArrayList<TUser> getUsers() {
        return users;
    }

    public void clearData() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public SearchCardDoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context == null ? parent.getContext() : context)
                .inflate(R.layout.card_search_user, parent, false);
        return new SearchCardDoctorHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchCardDoctorHolder holder, int position) {
        holder.populateData(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
