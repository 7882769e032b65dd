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
    private List<TPostDetail> infocenters;
    private Context mContext;
    private Activity activity;

    InfocenterAllPostAdapter(Context context, List<TPostDetail> infocenters) {
        this.infocenters = infocenters;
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
        TPostDetail infocenter = infocenters.get(position);

        if (position == infocenters.size()) {
            ((PostCardEdgeHolder) holder).showProgressBar();
        } else {
            ((PostCardEdgeHolder) holder).hideProgressBar();
        }

        ((PostCardEdgeHolder) holder).populateData(infocenter);

    }

    @Override
    public int getItemCount() {
        return infocenters.size();
    }

    public void addPosts(List<TPostDetail> posts) {
        if (posts != null) {
            infocenters.addAll(posts);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        infocenters.clear();
        notifyDataSetChanged();
    }

    public List<TPostDetail> getPostList() {
        return infocenters;
    }

    public void setPostList(List<TPostDetail> infocenters) {
        this.infocenters = infocenters;
    }

}
