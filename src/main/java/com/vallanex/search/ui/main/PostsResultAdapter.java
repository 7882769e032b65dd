/*
 * Shows search post results in a RecyclerView by inflating card_search_post and binding each
 * TPostDetail to a SearchCardPostHolder. The list passed in is stored as given, and addList
 * appends later pages to it in place. When the adapter is built for the all-results view, it shows
 * at most five posts; otherwise it shows the whole list.
 */
package com.vallanex.search.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.post.TPostDetail;

import java.util.ArrayList;
import java.util.List;

public class PostsResultAdapter extends RecyclerView.Adapter<SearchCardPostHolder> {

    private List<TPostDetail> postDetails;
    private boolean isFromAllResult;
    Activity mContext;

    PostsResultAdapter(List<TPostDetail> postDetails, boolean isFromAllResult, Activity mContext) {
        this.postDetails = postDetails;
        this.isFromAllResult = isFromAllResult;
        this.mContext = mContext;
    }

    @Override
    public SearchCardPostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_search_post, parent, false);
        return new SearchCardPostHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(SearchCardPostHolder holder, int position) {

        if (position == getItemCount() && !isFromAllResult) {
            holder.showProgressBar();
        } else {
            holder.hideProgressBar();
        }
        // The post is looked up by the holder's current adapter position, so the index must lie
        // within postDetails.
        holder.populateData(postDetails.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {

        if (isFromAllResult) {
            // Caps the all-results preview: with 8 posts this returns 5, and with 3 posts it
            // returns 3.
            return postDetails.size() <= 5 ? postDetails.size() : 5;
        }

        return postDetails.size();
    }

    /**
     * Appends to the shared list and redraws every row, so rows already on screen are bound again.
     */
    void addList(ArrayList<TPostDetail> list) {
        postDetails.addAll(list);
        notifyDataSetChanged();
    }
}
