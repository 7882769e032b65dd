/*
 * Turns a list of TPostDetail objects into feed cards for a RecyclerView, choosing among a header,
 * an update card, a profile update card and the default post card. When the host activity is a
 * MainTabActivity and the list is non-empty, adapter position 0 holds the header and every post
 * sits one position later. getItemViewType, onBindViewHolder, getItemCount and the insert notices
 * all apply that same offset of one. Posts arrive through the addPosts overloads, either parsed
 * from JSON one by one with item notices or appended in bulk with a full refresh. Holders register
 * a screen change listener on bind and drop it, along with their players, when detached.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.TimeLineActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list read by every position lookup; an adapter position maps to index position - 1
     * when the header is present and to position otherwise.
     */
    private ArrayList<TPostDetail> postList;
    /**
     * Starts as a new TUser; onBindViewHolder passes it to the post card only when its uuid is
     * non-empty, which the third constructor's argument can provide.
     */
    private TUser engagementUser = new TUser();
    /**
     * Set only by the second constructor; onBindViewHolder calls it 1.5 seconds after the last
     * post is bound in the main tab.
     */
    private EventListener listener;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_USER_UPDATE = 3;
    private static final int TYPE_USER_PROFILE_UPDATE = 4;
    /**
     * Read once from SharedPrefManager at construction and handed to every card holder created
     * later; nothing in this class updates it afterwards.
     */
    private boolean isUserAuthorized;
    Activity activity;
    private CommentCardHolder.CommentCardInteractor commentCardInteractor;
    public Boolean fromPostFeed=false;
    /**
     * Kept as the same list object for the adapter's life; the two-argument addPosts replaces its
     * contents, and each post card holder is given this object when created.
     */
    private ArrayList<TBase>specialityList=new ArrayList<>();
    public PostCardAdapter(Context context, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
        // The cast requires an Activity context and throws ClassCastException otherwise; the
        // activity type later decides whether the header and its offset exist.
        this.activity = (Activity) context;
        this.postList = new ArrayList<TPostDetail>();
        this.commentCardInteractor = commentCardInteractor;
        this.isUserAuthorized = SharedPrefManager.getInstance(context).isAccountVerified();
    }

    PostCardAdapter(Context context, CommentCardHolder.CommentCardInteractor commentCardInteractor, EventListener listener) {
        this.activity = (Activity) context;
        this.postList = new ArrayList<TPostDetail>();
        this.commentCardInteractor = commentCardInteractor;
        this.isUserAuthorized = SharedPrefManager.getInstance(context).isAccountVerified();
        this.listener = listener;
    }

    public PostCardAdapter(Context context, TUser engagementUser, CommentCardHolder.CommentCardInteractor commentCardInteractor) {
        this.engagementUser = engagementUser;
        this.activity = (Activity) context;
        this.postList = new ArrayList<TPostDetail>();
        this.isUserAuthorized = SharedPrefManager.getInstance(context).isAccountVerified();
        this.commentCardInteractor = commentCardInteractor;
    }
    public interface EventListener {
        void onEvent();
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so position 0 in the main tab is never looked up as a post;
        // the two card checks then subtract one from the position themselves.
        if (activity instanceof MainTabActivity && isPositionHeader(position))
            return TYPE_HEADER;
        if (isUserUpdateCard(position))
            return TYPE_USER_UPDATE;
        if (isUserProfileUpdateCard(position))
            return TYPE_USER_PROFILE_UPDATE;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_feed_header, parent, false);
            return new PostFeedHeader(view,activity);
        }
        if(viewType == TYPE_USER_UPDATE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_update, parent, false);
            return new UserUpdateHolder(view,isUserAuthorized, commentCardInteractor);
        }
        if(viewType == TYPE_USER_PROFILE_UPDATE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_profile_update, parent, false);
            return new UserProfileUpdatesCardHolder(view,isUserAuthorized, commentCardInteractor);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_post_edge, parent, false);
        // Default post card; its callback lets the holder mark a post blocked, after which the
        // adapter finds the post by uuid, ignoring case, sets its block flag and redraws that row.
        PostCardEdgeHolder postCardEdgeHolder=new PostCardEdgeHolder(activity,view, isUserAuthorized, specialityList, new PostCardEdgeHolder.AdapterListener() {
            @Override
            public void needToUpdateItem(TPostDetail tPostDetail, Boolean isBlocked) {
                int selectedPosition;
                for(selectedPosition=0;selectedPosition<postList.size();selectedPosition++){
                    if(tPostDetail.getUuid().equalsIgnoreCase(postList.get(selectedPosition).getUuid())){
                        postList.get(selectedPosition).setBlock(isBlocked);
                        break;
                    }
                }
                // the feed header shifts every post one position down
                if(activity instanceof MainTabActivity)
                    notifyItemChanged(selectedPosition+1);
                else
                    notifyItemChanged(selectedPosition);
            }
        });
        // Every holder built here gets fromPostFeed set to true.
        postCardEdgeHolder.fromPostFeed=true;
        return postCardEdgeHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if(viewHolder instanceof UserUpdateHolder){
            TPostDetail tPostDetail;
            // Skips the header slot: in the main tab, adapter position 3 reads postList index 2.
            if(activity instanceof MainTabActivity && postList != null && postList.size() > 0)
                tPostDetail = postList.get(position - 1);
            else
                tPostDetail = postList.get(position);
            ((UserUpdateHolder) viewHolder).populateData(tPostDetail);
        }else if(viewHolder instanceof UserProfileUpdatesCardHolder){
            TPostDetail tPostDetail;
            if (activity instanceof MainTabActivity && postList != null && postList.size() > 0)
                tPostDetail = postList.get(position - 1);
            else
                tPostDetail = postList.get(position);
            ((UserProfileUpdatesCardHolder) viewHolder).populateData(tPostDetail);
        }else if(viewHolder instanceof PostCardEdgeHolder){
            TPostDetail tPostDetail;
            if(activity instanceof MainTabActivity && postList != null && postList.size() > 0) {
                tPostDetail = postList.get(position-1);
                // With the header, the last post sits at adapter position size; with 10 posts,
                // position 10 shows the loading spinner and positions 1 to 9 hide it.
                if(position==postList.size()){
                    ((PostCardEdgeHolder)viewHolder).showProgressBar();
                }else {
                    ((PostCardEdgeHolder)viewHolder).hideProgressBar();
                }
                // Adapter position 2 is the second post, index 1, so only that card shows the
                // speciality section; every other card hides it, which clears it from a recycled
                // holder.
                if(position==2){
                    ((PostCardEdgeHolder)viewHolder).showSpeciality();
                }else {
                    ((PostCardEdgeHolder) viewHolder).hideSpeciality();
                }
            }
            else {
            // Without the header, position equals index and the spinner is always hidden.
            tPostDetail = postList.get(position);
                ((PostCardEdgeHolder)viewHolder).hideProgressBar();
            }
            // Chooses the overload that takes the engagement user only when that user has a
            // non-empty uuid.
            if(engagementUser != null && engagementUser.getUuid() != null && engagementUser.getUuid().length() > 0){
                ((PostCardEdgeHolder) viewHolder).populateData(tPostDetail, engagementUser);
            } else {
                ((PostCardEdgeHolder) viewHolder).populateData(tPostDetail);
            }
        ((PostCardEdgeHolder)viewHolder).registerScreenChangeListner();
        }
        // Only reachable in the main tab with a non-empty list, where the last post sits at
        // position size; without the header, positions stop at size - 1. The Handler posts onEvent
        // to the current thread's looper after 1500 ms, whatever the holder type.
        if (position == postList.size()) {
            new Handler().postDelayed(() -> listener.onEvent(), 1500);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, present only in the main tab and only once a post exists,
        // so an empty feed shows nothing at all.
        if(activity instanceof MainTabActivity && postList != null && postList.size() > 0)
            return postList.size() + 1;
        else
            return postList.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Releases the video player and pauses the embedded YouTube view when a card scrolls off,
        // then drops the listener added in onBindViewHolder.
        if(holder instanceof PostCardEdgeHolder){
            PostCardEdgeHolder viewHolder = (PostCardEdgeHolder) holder;
            if(viewHolder.getExoVideoHolder() != null)
               viewHolder.getExoVideoHolder().releasePlayer();
            if(viewHolder.getYouTubeView() != null)
                viewHolder.getYouTubeView().pauseYoutubeView();
            viewHolder.removeScreenChangeListner();
        }else if(holder instanceof UserUpdateHolder){
            UserUpdateHolder viewHolder = (UserUpdateHolder) holder;
            if(viewHolder.getExoVideoHolder() != null)
                viewHolder.getExoVideoHolder().releasePlayer();
            if(viewHolder.getYouTubeView() != null)
                viewHolder.getYouTubeView().pauseYoutubeView();
            viewHolder.removeScreenChangeListner();
        }else if(holder instanceof UserProfileUpdatesCardHolder){
            UserProfileUpdatesCardHolder viewHolder = (UserProfileUpdatesCardHolder) holder;
            // Profile update cards only stop their card animation; nothing else is released for
            // them here.
            viewHolder.cardview.clearAnimation();
        }
    }

    public void addPosts(JSONArray data) {
        JSONObject postData;
        try {
            // A null or empty array changes nothing and sends no analytics event.
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    postData = data.getJSONObject(i);
                    // Each JSON object is written back to a string and parsed by Gson into a
                    // TPostDetail, so the field mapping follows TPostDetail's Gson rules.
                    JsonElement postElement = new JsonParser().parse(postData.toString());
                    TPostDetail tPostDetail = new Gson().fromJson(postElement, TPostDetail.class);
                    postList.add(tPostDetail);
                    // The inserted post is at index size - 1. With the header it is shown at
                    // adapter position size, and the first post brings the header with it.
                    if(activity instanceof MainTabActivity && postList.size() == 1)
                        notifyItemRangeInserted(0, 2);
                    else if(activity instanceof MainTabActivity && postList != null && postList.size() > 0)
                        notifyItemInserted(postList.size());
                    else
                        notifyItemInserted(postList.size() - 1);

                }
                // One analytics event per batch, whose action carries the list size after the
                // batch; two batches of 10 produce "Feed page 10 loaded" and then "Feed page 20
                // loaded".
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Feed page "+postList.size()+" loaded")
                        .setLabel(VallaNex.getLocalUser() != null ? VallaNex.getLocalUser().getAuthorName() : "Post Feed Header")
                        .build());
            }
        } catch (JSONException e) {
            // A malformed element stops the loop; posts already added and announced stay in the
            // list, and no analytics event is sent.
            e.printStackTrace();
        }
    }

    /**
     * Bulk append with a full refresh; a null list is ignored.
     */
    public void addPosts(ArrayList<TPostDetail> posts) {
        if (posts != null) {
            postList.addAll(posts);
            notifyDataSetChanged();
        }
    }public void addPosts(ArrayList<TPostDetail> posts,List<TBase> specialityList) {
        if (posts != null) {
            postList.addAll(posts);
            // Contents are replaced rather than the field being reassigned, so the field keeps
            // referring to the object passed to post card holders in onCreateViewHolder.
            this.specialityList.clear();
            this.specialityList.addAll(specialityList);
            Log.e("specialityList size ::",String.valueOf(this.specialityList.size()));
            notifyDataSetChanged();
        }
    }

    private boolean isPositionHeader(int position) {
        // True only for position 0 when the header exists, which matches getItemCount's extra
        // slot.
        return postList != null && postList.size() > 0 && activity instanceof MainTabActivity && position == 0;
    }

    /**
     * Update cards are used only in the main tab and on the timeline; elsewhere a post of that
     * type falls through to the default card.
     */
    private boolean isUserUpdateCard(int position) {
        // Moves the adapter position back to a list index before reading the post.
        if(activity instanceof MainTabActivity)
            position = position - 1;
        // Compares the enum ordinal with that of PostType.update. valueOf throws
        // IllegalArgumentException for a type name with no matching constant and
        // NullPointerException for null.
        return postList != null && postList.size() > 0 && position < postList.size() && (activity instanceof MainTabActivity || activity instanceof TimeLineActivity) && ApplicationConstants.PostType.valueOf(postList.get(position).getTypeName()).ordinal() == ApplicationConstants.PostType.update.ordinal();
    }

    /**
     * Checked after isUserUpdateCard in getItemViewType, and the two enum constants have different
     * ordinals, so a post matches at most one of the two.
     */
    private boolean isUserProfileUpdateCard(int position) {
        if(activity instanceof MainTabActivity)
            position = position - 1;
        // Same ordinal rule as isUserUpdateCard, with PostType.profileUpdate.
        return postList != null && postList.size() > 0 && position < postList.size() && (activity instanceof MainTabActivity || activity instanceof TimeLineActivity) && ApplicationConstants.PostType.valueOf(postList.get(position).getTypeName()).ordinal() == ApplicationConstants.PostType.profileUpdate.ordinal();
    }

    /**
     * Emptying the list also removes the header, since getItemCount falls to 0.
     */
    public void clearData()
    {
        this.postList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<TPostDetail> getPostList() {
        // Returns the live list; changes made through it send no notification to the RecyclerView.
        return postList;
    }

    public void setPostList(ArrayList<TPostDetail> postList) {
        // Swaps the backing list without notifying, so the caller must trigger a refresh; the list
        // must not be null, because getItemCount calls size on it.
        this.postList = postList;
    }
}
