/*
 * Feeds a RecyclerView with post cards, one per TPostDetail, each inflated from card_post_edge and
 * bound by PostCardEdgeHolder. The adapter keeps the caller's list object itself, so addPosts and
 * clearData change that same list and then redraw every row.
 */
package com.vallanex.newinfocenter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostCardEdgeHolder;

import dtos.post.TPostDetail;

import java.util.List;

public class InfocenterAllPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TPostDetail> postList;
    private Context mContext;
    private Activity activity;

    /**
     * The context is cast to Activity because each PostCardEdgeHolder needs one. Passing a context
     * that is not an Activity throws ClassCastException here.
     */
    InfocenterAllPostAdapter(Context context, List<TPostDetail> postList) {
        this.postList = postList;
        this.activity = (Activity) context;
        this.mContext = context;


    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_post_edge, parent, false);
        return new PostCardEdgeHolder(activity, v,true,null,null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TPostDetail postDetail = postList.get(position);

        if (position == postList.size()) {
            ((PostCardEdgeHolder) holder).showProgressBar();
        } else {
            ((PostCardEdgeHolder) holder).hideProgressBar();
        }

        ((PostCardEdgeHolder) holder).populateData(postDetail);

    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * A null batch is ignored. Otherwise the items are appended and every row is redrawn, not just
     * the new range.
     */
    public void addPosts(List<TPostDetail> posts) {
        if (posts != null) {
            postList.addAll(posts);
            notifyDataSetChanged();
        }
    }

    /**
     * This empties the list object the caller passed in, not a copy.
     */
    public void clearData() {
        postList.clear();
        notifyDataSetChanged();
    }

    public List<TPostDetail> getPostList() {
        return postList;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public void setPostList(List<TPostDetail> postList) {
        this.postList = postList;
    }

}
