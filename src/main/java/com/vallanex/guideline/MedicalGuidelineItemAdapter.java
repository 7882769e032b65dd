/*
 * Backs a RecyclerView of guideline entries by inflating one card per row and binding the entry at
 * that position to a MedicalGuidelineItemHolder. The list can be replaced whole, appended to or
 * cleared, and each change triggers a full refresh.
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

public class MedicalGuidelineItemAdapter extends RecyclerView.Adapter<MedicalGuidelineItemHolder>
{
    private Context context = null;
    private List<GuideLinesDTO> guideLinesDTOList = null;

    MedicalGuidelineItemAdapter(Context context)
    {
        this.context = context;
        // Starts empty so getItemCount returns 0 before any list is set.
        guideLinesDTOList = new ArrayList<GuideLinesDTO>();
    }

    @Override
    public MedicalGuidelineItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_medical_guideline_item, parent, false);
        return new MedicalGuidelineItemHolder(v);
    }

    @Override
    public void onBindViewHolder(MedicalGuidelineItemHolder holder, int position) {
        holder.populateData(guideLinesDTOList.get(position));
    }

    @Override
    public int getItemCount() {
        return guideLinesDTOList.size();
    }

    @Override
    public void onViewDetachedFromWindow(MedicalGuidelineItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void addGuideLineItem(GuideLinesDTO guideLinesDTO)
    {
        guideLinesDTOList.add(guideLinesDTO);
        // Notifies a full data-set change rather than a single insertion.
        this.notifyDataSetChanged();
    }

    public void clearData()
    {
        guideLinesDTOList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list the adapter reads from, so changes to it affect the rows.
     */
    public List<GuideLinesDTO> getGuideLinesDTOList() {
        return guideLinesDTOList;
    }

    public void setGuideLinesDTOList(List<GuideLinesDTO> guideLinesDTOList) {
        // Keeps the caller's list object, not a copy, so later changes to it show after the next
        // notify or rebind.
        this.guideLinesDTOList = guideLinesDTOList;
        this.notifyDataSetChanged();
    }
}
