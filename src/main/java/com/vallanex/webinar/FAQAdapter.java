/*
 * Adapter that lists at most four FAQ questions, each row showing the question name, a 1-based
 * number and an image background that alternates between green and blue. The caller supplies both
 * the question list, which the adapter keeps by reference, and one click listener shared by every
 * row; the listener tells rows apart through the position stored in each row's tag.
 */
package com.vallanex.webinar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.webinar.TQuestions;

import java.util.ArrayList;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {
    private ArrayList<TQuestions> queList;
    private View.OnClickListener faqsItemClick;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView queTextview, faqsCountTextview;
        private FrameLayout itemLayout;
        private ImageView faqsImageView;

        public ViewHolder(View view) {
            super(view);
            queTextview = view.findViewById(R.id.queTextview);
            itemLayout = view.findViewById(R.id.itemLayout);
            faqsCountTextview = view.findViewById(R.id.faqsCountTextview);
            faqsImageView = view.findViewById(R.id.faqsImageView);
        }
    }

    public FAQAdapter(ArrayList<TQuestions> queList, View.OnClickListener faqsItemClick) {
        this.queList = queList;
        this.faqsItemClick = faqsItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_webinar_faq_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TQuestions tQuestions = queList.get(position);
        holder.queTextview.setText(tQuestions.getName());
        // The tag holds the row position as an Integer, so the shared listener can look up which
        // question was clicked.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(faqsItemClick);
        // The addition runs left to right, so position 2 becomes 3 before it is turned into the
        // string "3".
        holder.faqsCountTextview.setText(position + 1 + "");
        // Even positions are green and odd ones blue, so rows numbered 1 and 3 are green and rows
        // 2 and 4 blue.
        if (position % 2 == 0) {
            holder.faqsImageView.setBackgroundResource(R.drawable.green_button);
        } else {
            holder.faqsImageView.setBackgroundResource(R.drawable.blue_button);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the row count at four: six questions show four rows, three questions show three.
        return queList.size() > 4 ? 4 : queList.size();
    }
}
