/*
 * Supplies a RecyclerView with user cards. addUsers turns each JSON object of an array into a
 * TUserEngagement with Gson and appends it to userList. onCreateViewHolder inflates the card
 * layout into a UserCardHolder, and onBindViewHolder hands that holder the user at the bound
 * position. userList is only appended to or emptied, so positions follow arrival order, and every
 * change is announced with a full notifyDataSetChanged.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dtos.user.TUserEngagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserCardAdapter extends RecyclerView.Adapter<UserCardHolder> {

    private ArrayList<TUserEngagement> userList;
    private Context context = null;
    private int TAG_ANIMATION = 0;
    /**
     * Highest position animated so far; starting at -1 makes position 0 count as new on the first
     * pass.
     */
    private int lastPosition = -1;

    UserCardAdapter(Context mcontext){
        this.context = mcontext;
        userList = new ArrayList<TUserEngagement>();
    }

    @Override
    public UserCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the card itself; passing the parent
        // still lets the card's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user, parent, false);

        return new UserCardHolder(view);
    }

    @Override
    public void onBindViewHolder(UserCardHolder holder, int position) {
        holder.populateData(userList.get(position));
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        viewToAnimate.clearAnimation();
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }


    public void clearData(){
        userList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and never replaces. A null or empty array adds nothing but still notifies. If entry
     * i is not an object, entries before i stay added, the rest are skipped and the refresh still
     * runs; for three entries with a bad second one, one user is added.
     */
    void addUsers(JSONArray list){
        try {
            if(list != null && list.length() >0) {
                for (int i = 0; i < list.length(); i++) {
                    JsonElement jelement = new JsonParser().parse(list.getJSONObject(i).toString());
                    TUserEngagement user = new Gson().fromJson(jelement, TUserEngagement.class);
                    userList.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(UserCardHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the card as it leaves the window, so it does not
        // carry over when the holder is reused for another position.
        holder.cardview.clearAnimation();
    }
}
