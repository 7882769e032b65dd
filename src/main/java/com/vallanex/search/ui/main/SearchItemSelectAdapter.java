package com.vallanex.search.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.TBase;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the search item picker (city, speciality, workplace, school or author). filter narrows
 * the rows to names containing the text, ignoring case; a tap hands the item to
 * ActivityChooseSearchItem.setResults.
 */
public class SearchItemSelectAdapter extends RecyclerView.Adapter<SearchItemSelectAdapter.ItemHolder> {

    private final Context context;
    private final ArrayList<TBase> allItems;
    private final ArrayList<TBase> shownItems;

    public SearchItemSelectAdapter(Context context, ArrayList<TBase> items) {
        this.context = context;
        this.allItems = items == null ? new ArrayList<>() : items;
        this.shownItems = new ArrayList<>(this.allItems);
    }

    public void filter(String text) {
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        shownItems.clear();
        for (TBase item : allItems) {
            if (query.isEmpty() || (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                shownItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_select, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final TBase item = shownItems.get(position);
        holder.textViewName.setText(item.getName());
        holder.itemView.setOnClickListener(v -> {
            if (context instanceof ActivityChooseSearchItem) {
                ((ActivityChooseSearchItem) context).setResults(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView textViewName;

        ItemHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textView_name);
        }
    }
}
