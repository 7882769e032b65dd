/*
 * Displays a flat mixed list in which String entries are category headers and GuideLinesDTO
 * entries are guidelines. getItemViewType picks the view type from each entry's runtime class.
 * onCreateViewHolder inflates the matching card, and onBindViewHolder casts the entry to fill it.
 * The list can be replaced whole, appended to or cleared, and each change calls
 * notifyDataSetChanged.
 */
package com.vallanex.guideline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.GuideLinesDTO;

import java.util.ArrayList;
import java.util.List;

public class MedicalGuidelineSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType returns these and onCreateViewHolder branches on them.
     */
    public final int VIEW_TYPE_CATEGORY = 0;
    public final int VIEW_TYPE_ITEM = 1;

    private List<Object> guideLinesDTOList = null;
    private Context context = null;

    public MedicalGuidelineSearchAdapter(Context context) {
        this.context = context;
        guideLinesDTOList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_CATEGORY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_medical_guideline_category, parent, false);
            return new MedicalGuidelineCategoryHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_medical_guideline_item, parent, false);
            // Sets the item card's padding in pixels: 30 on the left so guidelines sit indented
            // under their header, and 0 on the other sides.
            view.setPadding(30, 0, 0, 0);
            return new MedicalGuidelineItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Uses the same String test as getItemViewType, so a header entry is always paired
            // with a category holder.
            if (guideLinesDTOList.get(position) instanceof String) {
                ((MedicalGuidelineCategoryHolder) holder).populateData((String) guideLinesDTOList.get(position));
            } else {
                ((MedicalGuidelineItemHolder) holder).populateData((GuideLinesDTO) guideLinesDTOList.get(position));
            }
        } catch (Exception ex) {
            // A failed cast or bind is printed and leaves that row unfilled.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a String is treated as a guideline item.
        if (guideLinesDTOList.get(position) instanceof String)
            return VIEW_TYPE_CATEGORY;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return guideLinesDTOList.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void addGuideLineItem(GuideLinesDTO guideLinesDTO) {
        guideLinesDTOList.add(guideLinesDTO);
        notifyDataSetChanged();
    }

    public void clearData() {
        guideLinesDTOList.clear();
        notifyDataSetChanged();
    }

    public List<Object> getGuideLinesDTOList() {
        // Returns the live list, so changes made through it show after the next notify.
        return guideLinesDTOList;
    }

    public void setGuideLinesDTOList(List<Object> guideLinesDTOList) {
        // Keeps the caller's list reference rather than a copy.
        this.guideLinesDTOList = guideLinesDTOList;
        notifyDataSetChanged();
    }
}
