/*
 * Feeds a horizontal RecyclerView of guideline cards, inflating one card layout per item and
 * handing each TPostCard to a GuidelinesViewHolder, which does all loading and click handling.
 */
package com.vallanex.guideline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.post.TPostCard;

import java.util.ArrayList;

public class GuidelinesHorizontalAdapter extends RecyclerView.Adapter<GuidelinesViewHolder> {

    public static int TYPE_ITEM = 0;
    private Context context = null;
    /**
     * Kept as the caller's own list reference rather than a copy, so changes the caller makes show
     * up after a notify call; a null list counts as empty.
     */
    private ArrayList<TPostCard> guidelinesList;

    public GuidelinesHorizontalAdapter(Context context, ArrayList<TPostCard> guidelinesList) {
        super();
        this.context = context;
        this.guidelinesList = guidelinesList;
    }

    @Override
    public GuidelinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guideline_pager_item, parent, false);
        return new GuidelinesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuidelinesViewHolder holder, int position) {
        TPostCard guidelinePost = guidelinesList.get(position);
        holder.populateData(guidelinePost);
    }

    @Override
    public int getItemCount() {
        return (guidelinesList != null ? guidelinesList.size() : 0);
    }

    /**
     * Every position uses the same view type, so all holders are interchangeable when recycled.
     */
    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;
    }
}
