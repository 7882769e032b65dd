/*
 * Adapts a growing list of TPostDetail items into webinar cards, each inflated from card_webinar
 * and bound by a CMECardHolder. Batches are appended through addCME, and the last card shows a
 * spinner until hideProgressBar marks the end of the list.
 */
package com.vallanex.webinar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.post.TPostDetail;

import java.util.ArrayList;

public class CMECardAdapter extends RecyclerView.Adapter<CMECardHolder> {

    private ArrayList<TPostDetail> cmeList = new ArrayList<>();
    /**
     * Once hideProgressBar sets it, nothing here resets it, clearData included.
     */
    private boolean isEndofList = false;

    @Override
    public CMECardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_webinar, parent, false);
        return new CMECardHolder(view);
    }

    @Override
    public void onBindViewHolder(CMECardHolder holder, int position) {
        TPostDetail cme = cmeList.get(position);

        // Example: with 5 items and the end not reached, only position 4 shows the spinner.
        if (position == (cmeList.size() - 1) && isEndofList == false)
            holder.showProgressBar();
        else
            holder.hideProgressBar();

        holder.populateData(cme);
    }

    @Override
    public int getItemCount() {
        return cmeList.size();
    }

    @Override
    public void onViewDetachedFromWindow(CMECardHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the card as it leaves the window.
        holder.cardview.clearAnimation();
    }

    public void addCME(ArrayList<TPostDetail> cmeList) {
        if (cmeList != null) {
            this.cmeList.addAll(cmeList);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        this.cmeList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not notified.
     */
    ArrayList<TPostDetail> getCmeList() {
        return cmeList;
    }

    /**
     * Swaps the backing list without notifying; the caller must refresh the view.
     */
    void setCmeList(ArrayList<TPostDetail> cmeList) {
        this.cmeList = cmeList;
    }

    public void hideProgressBar() {
        isEndofList = true;
        notifyDataSetChanged();
    }
}
