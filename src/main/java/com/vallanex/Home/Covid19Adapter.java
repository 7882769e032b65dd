/*
 * Feeds a RecyclerView with post cards, where each position is an index into postList and is drawn
 * by a PostCardEdgeHolder inflated from card_post_edge. Posts arrive through addPosts, which
 * appends and redraws the whole list, and clearData empties it. Each holder gets a callback that
 * finds the post by uuid, stores its block flag and refreshes that row. The row is shifted by one
 * when the host is MainTabActivity. The speciality list is one object refilled in place and handed
 * to every holder.
 */
package com.vallanex.Home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentCardHolder;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostCardEdgeHolder;
import com.vallanex.userprofile.TimeLineActivity;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.util.ArrayList;
import java.util.List;

public class Covid19Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_USER_UPDATE = 3;
    private static final int TYPE_USER_PROFILE_UPDATE = 4;

    private EventListener listener;
    /**
     * getItemCount reports this list's size. setPostList swaps the reference without notifying, so
     * the caller must trigger a redraw.
     */
    private ArrayList<TPostDetail> postList;
    private boolean isUserAuthorized;
    private CommentCardHolder.CommentCardInteractor commentCardInteractor;
    public Boolean fromPostFeed = false;
    private TUser engagementUser = new TUser();
    /**
     * Only cleared and refilled, never reassigned, so holders keep referring to the same list
     * object.
     */
    private ArrayList<TBase> specialityList = new ArrayList<>();
    public Covid19Adapter(Context context, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
        this.activity = (Activity) context;
        this.postList = new ArrayList<>();
        this.commentCardInteractor = commentCardInteractor;
        // Read once at construction, so later changes to account verification are not seen by this
        // adapter.
        isUserAuthorized = SharedPrefManager.getInstance(context).isAccountVerified();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_edge, parent, false);
            // The callback scans for the first post whose uuid matches ignoring case and sets its
            // block flag. Example: a match at index 2 refreshes row 3 under MainTabActivity and
            // row 2 elsewhere.
            PostCardEdgeHolder postCardEdgeHolder = new PostCardEdgeHolder(activity, cardView, isUserAuthorized, specialityList, (postDetails, aBoolean) -> {
                int i = 0;
                for (i=0; i< postList.size();i++){
                    if(postDetails.getUuid().equalsIgnoreCase(postList.get(i).getUuid())){
                        postList.get(i).setBlock(aBoolean);
                        break;
                    }
                }
                // MainTabActivity reserves position 0 for a header (see isPositionHeader), so list
                // indices sit one row lower there.
                if(activity instanceof MainTabActivity) {
                    notifyItemChanged(i + 1);
                }else{
                    notifyItemChanged(i);
                }
            });
            postCardEdgeHolder.fromPostFeed = true;
            return postCardEdgeHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Because getItemViewType always returns TYPE_ITEM, the adapter position is used directly
        // as the list index.
        TPostDetail postData = postList.get(position);
        Log.e("pos ::;",String.valueOf(position));
        if(position == postList.size()){
            ((PostCardEdgeHolder)holder).showProgressBar();
        }else {
            ((PostCardEdgeHolder)holder).hideProgressBar();
        }
        PostCardEdgeHolder postHolder = (PostCardEdgeHolder) holder;
        // The card is filled first, and then the screen-change listener is registered on every
        // bind.
        postHolder.populateData(postData);
        postHolder.registerScreenChangeListner();
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * A null argument is ignored. An empty list still triggers a full redraw.
     */
    public void addPosts(ArrayList<TPostDetail> data) {
        if (data != null) {
            postList.addAll(data);
            notifyDataSetChanged();
        }
    }
    /**
     * This also replaces the contents of the shared speciality list. When data is null, both lists
     * are left untouched.
     */
    public void addPosts(ArrayList<TPostDetail> data,List<TBase> specialityList) {
        if (data != null) {
            postList.addAll(data);
            this.specialityList.clear();
            this.specialityList.addAll(specialityList);
            Log.e("specialityList size ::",String.valueOf(this.specialityList.size()));
            notifyDataSetChanged();
        }
    }
    private boolean isPositionHeader(int position) {
        // True only for position 0 under MainTabActivity while at least one post is loaded.
        return postList != null && postList.size() > 0 && activity instanceof MainTabActivity && position == 0;
    }
    private boolean isUserUpdateCard (int position) {
        if (activity instanceof  MainTabActivity) {
            // Skips the header row. Example: position 3 under MainTabActivity reads post index 2.
            position --;
        }
        // PostType.valueOf throws IllegalArgumentException when the type name is not one of its
        // constants.
        return postList != null && postList.size() > 0 && position < postList.size() &&
                (activity instanceof MainTabActivity || activity instanceof TimeLineActivity)
                && ApplicationConstants.PostType.valueOf(postList.get(position).getTypeName()).ordinal() == ApplicationConstants.PostType.update.ordinal();
    }


    private boolean isUserProfileUpdateCard (int position) {
        if (activity instanceof  MainTabActivity) {
            position --;
        }
        // Same check as isUserUpdateCard, but it matches the profileUpdate type.
        return postList != null && postList.size() > 0 && position < postList.size() &&
                (activity instanceof MainTabActivity || activity instanceof TimeLineActivity)
                && ApplicationConstants.PostType.valueOf(postList.get(position).getTypeName()).ordinal() == ApplicationConstants.PostType.profileUpdate.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a post card, so onCreateViewHolder builds only PostCardEdgeHolder.
        return TYPE_ITEM;
    }

    public interface EventListener {
        void onEvent();
    }

    public void clearData() {
        // Empties the list in place, so the reference returned by getPostList stays valid.
        postList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<TPostDetail> getPostList() {
        // Returns the live list, not a copy. Changes made through it skip adapter notifications.
        return postList;
    }

    public void setPostList(ArrayList<TPostDetail> postList) {
        this.postList = postList;
    }
}
