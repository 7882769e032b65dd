/*
 * Shows a comment's attached photos as a horizontal-or-vertical list of thumbnails, each with a
 * delete icon. Each item string is either a web address, loaded from the network, or a local file
 * path; taps on a thumbnail or its delete icon report the item's position to the delegate, which
 * owns any change to the list.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;

public class CommentAttachmentAdapter extends RecyclerView.Adapter<CommentAttachmentAdapter.ViewHolder> {


    /**
     * Receives thumbnail and delete taps; supplied by whoever creates the adapter.
     */
    private CommentAttachmentAdapterDelegate commentAttachmentAdapterDelegate;
    /**
     * Set directly by the owner rather than through the constructor; while null the list shows
     * nothing.
     */
    ArrayList<String> items;
    private LayoutInflater layoutInflater;
    Context context;

    CommentAttachmentAdapter(Context context, CommentAttachmentAdapterDelegate commentAttachmentAdapterDelegate) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.commentAttachmentAdapterDelegate = commentAttachmentAdapterDelegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_comment_attachment_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any item containing "http" is loaded as a URL and everything else as a local File. Both
        // show the avatar placeholder until the image arrives and fade in on success, while load
        // errors are ignored.
        if (items.get(position).contains("http")) {
            VallaNex.getPicassoQueue()
                    .load(items.get(position))
                    .placeholder(R.drawable.avatar_100x100)
                    .into(holder.ivAttachmentItem, new Callback() {
                        @Override
                        public void onSuccess() {
                            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha_animation);
                            holder.ivAttachmentItem.startAnimation(fadeIn);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            VallaNex.getPicassoQueue()
                    .load(new File(items.get(position)))
                    .placeholder(R.drawable.avatar_100x100)
                    .into(holder.ivAttachmentItem, new Callback() {
                        @Override
                        public void onSuccess() {
                            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha_animation);
                            holder.ivAttachmentItem.startAnimation(fadeIn);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
        // Both listeners pass the bound position so the delegate can index its own list.
        holder.ivAttachmentItem.setOnClickListener(view -> commentAttachmentAdapterDelegate.onViewAttachmentClick(position));
        holder.ivDelete.setOnClickListener(view -> commentAttachmentAdapterDelegate.onDeleteAttachmentClick(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivAttachmentItem;
        private ImageView ivDelete;


        public ViewHolder(View view) {
            super(view);
            ivAttachmentItem = (ImageView) view.findViewById(R.id.ivAttachmentItem);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);

        }
    }

    /**
     * Implemented by the owner to act on a thumbnail tap or a delete tap for the item at the given
     * position.
     */
    public interface CommentAttachmentAdapterDelegate {
        void onViewAttachmentClick(int position);

        void onDeleteAttachmentClick(int position);

    }
}
