/*
 * Backs a horizontal row of comment suggestion chips. The constructor fixes the list once, from
 * the given chips or from the bundled texts. onBindViewHolder sets each chip's text and style, and
 * a tap reports only the adapter position to the delegate, which has to map it to a chip itself.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;

import dtos.TBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of ready-made comment chips. The post's own chips are listed when it has any; otherwise the
 * bundled R.array.comments texts are, in array order. The delegates rebuild the same list in
 * onSuggestionClick to resolve the tapped position, so both lists must stay in step.
 */
public class CommentSuggestionAdapter extends RecyclerView.Adapter<CommentSuggestionAdapter.SuggestionHolder> {

    /**
     * Gets only the position, not the chip, so the receiver must rebuild the same list to know
     * which text was tapped.
     */
    public interface CommentSuggestionAdapterDelegate {
        void onSuggestionClick(int position);
    }

    private final CommentSuggestionAdapterDelegate delegate;
    private final List<TBase> suggestions = new ArrayList<>();
    /**
     * True for the strip shown under the post itself, which uses the outlined chip; false for the
     * chips inside the comment box panel.
     */
    private final boolean inline;

    /**
     * A null or empty chips list falls back to the bundled texts. Each fallback chip gets an empty
     * key and uses the text as its name.
     */
    public CommentSuggestionAdapter(Context context, CommentSuggestionAdapterDelegate delegate, List<TBase> chips, boolean inline) {
        this.delegate = delegate;
        this.inline = inline;
        if (chips != null && chips.size() > 0) {
            suggestions.addAll(chips);
        } else {
            for (String comment : context.getResources().getStringArray(R.array.comments)) {
                suggestions.add(new TBase("", comment));
            }
        }
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment_suggestion, parent, false);
        return new SuggestionHolder(view);
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        holder.textViewSuggestion.setText(suggestions.get(position).getName());
        // The inline strip uses the outlined background and the panel uses the filled one.
        holder.textViewSuggestion.setBackgroundResource(inline ? R.drawable.ta_background_deselected : R.drawable.ta_background);
        // The position is read at tap time, so it is still right after the list changes.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or is not yet laid out, so
            // such taps are dropped.
            if (delegate != null && adapterPosition != RecyclerView.NO_POSITION) {
                delegate.onSuggestionClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    static class SuggestionHolder extends RecyclerView.ViewHolder {
        final TextView textViewSuggestion;

        SuggestionHolder(View view) {
            super(view);
            textViewSuggestion = view.findViewById(R.id.textView_suggestion);
        }
    }
}
