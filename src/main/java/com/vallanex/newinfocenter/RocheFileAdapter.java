/*
 * A RecyclerView adapter that lists local file paths as attachment cards. Each card shows the file
 * name after the last slash and a thumbnail, and its delete icon reports the card's adapter
 * position to the MyAdapterListener passed in. The adapter keeps the list it is given and reads
 * its size and entries at bind time.
 */
package com.vallanex.newinfocenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;

import java.io.File;
import java.util.ArrayList;

public class RocheFileAdapter extends RecyclerView.Adapter<RocheFileAdapter.MyViewHolder> {
    private final ArrayList<String> filePath;
    private MyAdapterListener onClickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewFileName;
        ImageView imageViewDelete, imageviewThumbnail;

        MyViewHolder(View view) {
            super(view);
            textViewFileName = (TextView) view.findViewById(R.id.textView_file_name);
            imageViewDelete = (ImageView) view.findViewById(R.id.imageView_delete);
            imageviewThumbnail = (ImageView) view.findViewById(R.id.imageview_thumbnail);

            // getAdapterPosition() is passed through unchanged, so during a layout change the
            // listener can receive RecyclerView.NO_POSITION.
            imageViewDelete.setOnClickListener(v -> onClickListener.iconImageViewOnClick(v, getAdapterPosition()));
        }
    }


    RocheFileAdapter(ArrayList<String> filePath, MyAdapterListener onClickListener) {
        this.filePath = filePath;
        this.onClickListener = onClickListener;
    }

    public interface MyAdapterListener {
        void iconImageViewOnClick(View v, int position);
    }

    /**
     * The default method sends icon clicks to onCloseItemClick, so implementers only need to write
     * that one method.
     */
    public interface OnCloseItemClickListener extends MyAdapterListener {
        void onCloseItemClick(View v, int position);
        default void iconImageViewOnClick(View v, int position) { onCloseItemClick(v, position); }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_roche_attachment, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Shows the part after the last '/', so "/files/a/b.png" shows "b.png". A path with no
        // slash is shown whole.
        holder.textViewFileName.setText(filePath.get(position).substring(filePath.get(position).lastIndexOf("/") + 1));
        // Thumbnails are set only when the queued Picasso instance exists. PDFs get a bundled
        // icon, and other files are loaded from disk with a placeholder, tagged "updates_tag".
        if (VallaNex.getPicassoQueue() != null) {
            holder.imageviewThumbnail.setAdjustViewBounds(true);
            if (filePath.get(position).endsWith(".pdf"))
                holder.imageviewThumbnail.setImageDrawable(holder.textViewFileName.getContext().getResources().getDrawable(R.drawable.ic_file_text));
            else {
                VallaNex.getPicasso().load(new File(filePath.get(position)))
                        .tag("updates_tag")
                        .placeholder(R.drawable.featured_attachment_place_holder)
                        .into(holder.imageviewThumbnail);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filePath.size();
    }
}
