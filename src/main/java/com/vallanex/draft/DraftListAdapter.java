/*
 * Backs a RecyclerView with an in-memory list of Draft objects, sorted newest first whenever a
 * batch is added, and binds each to a DraftHolder. A long press puts the whole adapter into
 * selection mode; taps then toggle a draft's selection, while outside that mode a tap opens
 * ControllerActivity with the draft's id as the "draftID" extra. Selection lives on the Draft
 * objects themselves, and the adapter calls back into DraftListActivity to show the delete menu
 * and the selected count. Deletion goes through DraftManager, leaving the caller to reload the
 * list.
 */
package com.vallanex.draft;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.newpost.ControllerActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DraftListAdapter extends RecyclerView.Adapter<DraftHolder> {
    private List<Draft> draftList;
    private int TAG_ANIMATION = 0;
    private int lastPosition = -1;
    /**
     * Must be a DraftListActivity: selectAll and deleteDraft cast it.
     */
    private Context context = null;
    /**
     * One flag for all rows; it decides whether a tap selects a draft or opens it.
     */
    private boolean isInSelectionMode = false;

    public DraftListAdapter(Context parentContext) {

        context = parentContext;
        draftList = new ArrayList<Draft>();
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_draft, parent, false);
        return new DraftHolder(view);

    }

    @Override
    public void onBindViewHolder(final DraftHolder holder, int position) {

        // Listeners are set on every bind because holders are recycled, which keeps the captured
        // draft in step with the row's current position.
        final Draft draft = draftList.get(position);
        holder.populateData(draft);

        holder.getView().setOnLongClickListener(view -> {

            isInSelectionMode = true;
            holder.toggleSlection();
            // Menu updates are skipped when the view's context is not the list activity.
            if (view.getContext() instanceof DraftListActivity) {
                ((DraftListActivity) view.getContext()).showDeleteMenu(true);
                ((DraftListActivity) view.getContext()).showSelectedCount();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Draft Item Selected").setLabel(VallaNex.getUserName().isEmpty() ? "Draft Screen" : VallaNex.getUserName()).build());

            return true;
        });

        holder.getView().setOnClickListener(view -> {
            if (isInSelectionMode) {
                holder.toggleSlection();
                ((DraftListActivity) view.getContext()).showSelectedCount();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Item Clicked in selection Mode").setLabel(VallaNex.getUserName().isEmpty() ? "Draft Screen" : VallaNex.getUserName()).build());

            } else {
                Intent intent = new Intent(view.getContext(), ControllerActivity.class);
                intent.putExtra("draftID", draft.getId());
                view.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Draft Item Clicked").setLabel(VallaNex.getUserName().isEmpty() ? "Draft Screen" : VallaNex.getUserName()).build());

            }

        });
    }

    @Override
    public int getItemCount() {
        return draftList.size();
    }

    public void clearData() {
        if (draftList != null) {
            draftList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike addDrafts, appends without re-sorting.
     */
    public void addDraft(Draft draft) {
        if (draft != null) {
            draftList.add(draft);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input adds nothing, but the list is still re-sorted and redrawn.
     */
    public void addDrafts(List<Draft> draftData) {
        if (draftData != null && !draftData.isEmpty()) {
            draftList.addAll(draftData);
        }
        // Orders by date, newest first: a draft dated 200 ms sorts ahead of one dated 100 ms.
        Collections.sort(draftList, (o1, o2) -> o1.getDate().getTime() < o2.getDate().getTime() ? 1 : -1);
        notifyDataSetChanged();
    }

    public void deleteDrafts(DraftManager draftManager) {
        // Only removes selected drafts from storage; draftList keeps them, so the caller must
        // rebuild the list, as DraftListActivity does through populateDrafts.
        for (Draft draft : draftList) {
            if (draft.isSelected()) {
                draftManager.removeDraft(draft.getId());
            }
        }
        isInSelectionMode = false;
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(DraftHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClicked(int position);
    }

    public boolean isInSelectionMode() {
        return isInSelectionMode;
    }

    public void setInSelectionMode(boolean inSelectionMode) {
        isInSelectionMode = inSelectionMode;
    }

    /**
     * Counts selection flags over the whole list on each call.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Draft draft : draftList) {
            if (draft.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets every draft's flag and enters selection mode, then shows the delete menu with the full
     * count, e.g. "5 Selected" for five drafts.
     */
    public void selectAll() {
        isInSelectionMode = true;
        for (Draft draft : draftList) {
            draft.setSelected(true);
        }
        ((DraftListActivity) context).showDeleteMenu(true);
        ((DraftListActivity) context).showSelectedCount();
        notifyDataSetChanged();
    }

    /**
     * Clears flags without leaving selection mode; callers set that separately.
     */
    public void clearSelection() {
        for (Draft draft : draftList) {
            draft.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes one draft from storage and has the activity reload the whole offline list from
     * DraftManager.
     */
    public void deleteDraft(DraftManager draftManager, Draft d) {
        draftManager.removeDraft(d.getId());
        ((DraftListActivity) context).refreshOfflineDraftlist();
        notifyDataSetChanged();
    }
}
