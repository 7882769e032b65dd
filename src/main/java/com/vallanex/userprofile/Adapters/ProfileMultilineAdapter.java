package com.vallanex.userprofile.Adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SingleSelectionActivity;
import com.vallanex.mobileapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One-line rows of names for the single-choice pickers. A tap hands the name to the host screen,
 * which returns it as its "result". filter may be called from any thread (the pickers debounce on a
 * Timer); the list itself is changed on the main thread.
 */
public class ProfileMultilineAdapter extends RecyclerView.Adapter<ProfileMultilineAdapter.ItemHolder> {

    /**
     * Implemented by the picker screens that host this adapter.
     */
    public interface OnItemSelected {
        void setResults(String name);
    }

    private final Context context;
    private final List<String> allItems;
    private final List<String> shownItems;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProfileMultilineAdapter(Context context, List<String> items) {
        this.context = context;
        this.allItems = new ArrayList<>(items);
        this.shownItems = new ArrayList<>(items);
    }

    /**
     * Shows the names containing the text, ignoring case; an empty text shows all of them.
     */
    public void filter(final String text) {
        mainHandler.post(() -> {
            String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
            shownItems.clear();
            for (String item : allItems) {
                if (query.isEmpty() || item.toLowerCase(Locale.getDefault()).contains(query)) {
                    shownItems.add(item);
                }
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_multiline, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final String name = shownItems.get(position);
        holder.textViewName.setText(name);
        holder.itemView.setOnClickListener(v -> {
            if (context instanceof SingleSelectionActivity) {
                ((SingleSelectionActivity) context).setResults(name);
            } else if (context instanceof OnItemSelected) {
                ((OnItemSelected) context).setResults(name);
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
