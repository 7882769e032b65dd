/*
 * Shows a list of TEmojiModel entries as rows of rendered emoji in a RecyclerView and reports
 * which one the user taps. The adapter keeps the list it is given, not a copy, and inflates one
 * row layout per view holder. On each bind it sets the row's text from the model's HTML reference
 * and installs a click listener that hands that model to the EmojiInterface passed in.
 */
package com.vallanex.common;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.R;
import com.vallanex.models.TEmojiModel;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class EmojiListAdapter extends RecyclerView.Adapter<EmojiListAdapter.ViewHolder> {

    ArrayList<TEmojiModel> tEmojiModelArray ;

    LayoutInflater layoutInflater;
    private EmojiInterface emojiInterface;

    public EmojiListAdapter(Context context, ArrayList<TEmojiModel> data, EmojiInterface emojiInterface) {
        this.tEmojiModelArray = data;
        layoutInflater = LayoutInflater.from(context);
        this.emojiInterface = emojiInterface;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        EmojiconTextView etvEmoji;

        public ViewHolder(View itemView) {
            super(itemView);
            // The lookup is done once per inflated row, and later binds reuse the cached view.
            etvEmoji = itemView.findViewById(R.id.etvEmoji);
        }
    }

    @Override
    public EmojiListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.item_emoji,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Being final lets the click listener capture this row's model. A recycled holder receives
        // a fresh listener on its next bind.
        final TEmojiModel mTEmojiModel = tEmojiModelArray.get(position);
        // Html.fromHtml turns the entity such as &#x1F44D into the actual character for display.
        holder.etvEmoji.setText(Html.fromHtml(mTEmojiModel.getHtml_element()).toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiInterface.onEmojiClick(mTEmojiModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return tEmojiModelArray ==null ? 0: tEmojiModelArray.size();
    }


    public interface EmojiInterface{
        void onEmojiClick(TEmojiModel mTEmojiModel);
    }
}
