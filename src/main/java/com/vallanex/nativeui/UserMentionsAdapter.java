/*
 * Shows a list of users as mention suggestions in a RecyclerView, one user_mention_list_item row
 * per TUser. UserMentionCardHolder.populateData fills each row, and tapping a row's author layout
 * hands that user to addUserToComment on the hosting activity. The list is replaced with
 * setUserMentionList, appended from a JSON array with addUsers, or emptied with clearData, and
 * each of these redraws every row with notifyDataSetChanged.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.quiz.QuizDetailActivity;
import com.vallanex.webinar.WebinarActivity;
import com.google.gson.Gson;

import dtos.user.TUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserMentionsAdapter extends RecyclerView.Adapter<UserMentionCardHolder>{
    private Context mContext;
    private ArrayList<TUser> userMentionList;

    public ArrayList<TUser> getUserMentionList() {
        return userMentionList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later clearData and addUsers calls
     * change that same list.
     */
    public void setUserMentionList(ArrayList<TUser> userMentionList) {
        this.userMentionList = userMentionList;
        notifyDataSetChanged();
    }

    public UserMentionsAdapter(Context context){
        this.mContext = context;
        userMentionList = new ArrayList<>();
    }
    @Override
    public UserMentionCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_mention_list_item, parent, false);
        return new UserMentionCardHolder(view);
    }

    @Override
    public void onBindViewHolder(UserMentionCardHolder holder, int position) {
        //Get user info from array
        final TUser user = userMentionList.get(position);

        //Set info in holder
        holder.populateData(user);

        //Assign on click listener to view
        holder.layoutAuthor.setOnClickListener(v -> {
            System.out.println(" in auther layoutr click");
            // The adapter must be built with an Activity as its context, because any other Context
            // fails this cast on the first tap. A host that is none of the listed activities
            // ignores the tap.
            Activity activity = (Activity)mContext;
            if(activity instanceof  WriteCommentActivity)
                ((WriteCommentActivity) activity).addUserToComment(user);
            else if(activity instanceof CommentsActivity)
                ((CommentsActivity) activity).addUserToComment(user);
            else if(activity instanceof PostDetailActivity)
                ((PostDetailActivity) activity).addUserToComment(user);
            else if (activity instanceof WebinarActivity)
                ((WebinarActivity) activity).addUserToComment(user);
            if(activity instanceof QuizDetailActivity){
                ((QuizDetailActivity)activity).addUserToComment(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userMentionList.size();
    }

    public void clearData(){
        userMentionList.clear();
        notifyDataSetChanged();
    }
    public void addUsers(JSONArray result) {
        //if response is not null then add users
        try {
            // A null or empty array adds nothing but still triggers the refresh. Gson maps each
            // element to a TUser through the element's JSON text. A JSONException stops the loop
            // but keeps the users already added, and the refresh below still runs.
            if (result != null && result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    Gson gson = new Gson();
                    TUser user = gson.fromJson(result.getJSONObject(i).toString(), TUser.class);
                    userMentionList.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(UserMentionCardHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the card when its row leaves the window.
        holder.layoutCard.clearAnimation();
    }
}
