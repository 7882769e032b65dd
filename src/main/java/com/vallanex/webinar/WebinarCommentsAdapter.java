/*
 * Backs a chat list with an in-memory list of comments; each row is inflated from the chat comment
 * layout and filled by ChatCommentHolder.
 */
package com.vallanex.webinar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.post.TComment;

import java.util.ArrayList;

public class WebinarCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    private ArrayList<TComment> commentList;

    WebinarCommentsAdapter(@NonNull Context context) {
        this.context = context;
        commentList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_chat_comment, parent, false);
        // Every row gets this one holder type whatever viewType is, which the cast in
        // onBindViewHolder relies on.
        return new ChatCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TComment comment = commentList.get(position);
        ((ChatCommentHolder) holder).populateData(comment);
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Appends at the end, so the newest comment is last, then redraws every row through
     * notifyDataSetChanged rather than an insert notification.
     */
    void addComments(final TComment comment) {

        try {
            commentList.add(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    public void clearData() {
        commentList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it bypass any notification.
     */
    public ArrayList<TComment> getCommentList() {
        return commentList;
    }

    /**
     * Swaps in the given list by reference without notifying observers, so the caller has to
     * trigger a refresh. Later changes to the passed list show up in the adapter.
     */
    public void setCommentList(ArrayList<TComment> commentList) {
        this.commentList = commentList;
    }
}
