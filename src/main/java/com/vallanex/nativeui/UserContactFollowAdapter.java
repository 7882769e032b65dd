/*
 * Supplies the contact follow list. addUserObject turns a single JSON object into a
 * TUserEngagement and appends it. Each bind passes the adapter-wide verified flag to
 * UserCardFollowHolder.populateData.
 */
package com.vallanex.nativeui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dtos.user.TUserEngagement;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserContactFollowAdapter extends RecyclerView.Adapter<UserCardFollowHolder> {

    private ArrayList<TUserEngagement> userList = new ArrayList<>();
    /**
     * False by default, which hides follow buttons and ignores profile taps. setUserVerified does
     * not notify, so cards already on screen keep their old state until they are rebound.
     */
    private boolean isUserVerified = false;

    @Override
    public UserCardFollowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_select_user_conact, parent, false);

        return new UserCardFollowHolder(view);
    }

    @Override
    public void onBindViewHolder(UserCardFollowHolder holder, int position) {
        holder.populateData(userList.get(position), isUserVerified);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public void clearData() {
        userList.clear();
        notifyDataSetChanged();
    }

    public void setUserVerified(boolean isUserVerified) {
        this.isUserVerified = isUserVerified;
    }

    /**
     * Each call adds one item and triggers a full refresh, so adding n objects one by one
     * refreshes n times.
     */
    public void addUserObject(JSONObject jsonObject) {
        JsonElement jelement = new JsonParser().parse(jsonObject.toString());
        TUserEngagement user = new Gson().fromJson(jelement, TUserEngagement.class);
        userList.add(user);
        notifyDataSetChanged();
    }
}
