/*
 * Shows one post card in the profile list, with title, short body text and a featured image.
 * Tapping the row opens PostDetailActivity with the post's uuid. The click reads the post stored
 * by populateData, so the holder must be bound before it is clicked.
 */
package com.vallanex.userprofile;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;

import dtos.post.TPost;
import dtos.post.TPostCard;

public class PostHolder extends RecyclerView.ViewHolder  {

    public CardView cardview;
    private LinearLayout layoutCard;
    private ImageView imageViewAttachment;
    private TextView textViewTitle, textViewDescription;
    private View viewDivider;
    private UserProfileFragment userProfileFragment = null;
    private TPost post;

    public PostHolder(View view) {
        super(view);
        imageViewAttachment = (ImageView) view.findViewById(R.id.imageView_attachment);
        textViewTitle = (TextView) view.findViewById(R.id.textView_title);
        textViewDescription = (TextView) view.findViewById(R.id.textView_description);
        viewDivider = view.findViewById(R.id.view_divider);

        // Started from the row's own context, so no activity reference is needed.
        view.setOnClickListener(view1 -> {
            Intent intent = new Intent(view1.getContext(), PostDetailActivity.class);
            intent.putExtra("postID", post.getUuid());
            view1.getContext().startActivity(intent);
        });
    }

    public void populateData(TPostCard post) {
        this.post = post;
        textViewTitle.setText(post.getTitle());
        textViewDescription.setText(post.getShortBodyText());
        // Without a non-empty URL or a Picasso instance the image view is not changed, so a
        // recycled row can keep the previous post's image.
        if (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty() && VallaNex.getPicasso() != null) {
            VallaNex.getPicasso().load(post.getFeaturedAttachmentUrl()).placeholder(R.drawable.icon_patient_case_grey_new_theme).into(imageViewAttachment);
        }
    }

    /**
     * Null-guarded because the divider is looked up by id and the inflated layout may not contain
     * it.
     */
    public void setDividerVisiblity(int visibility) {
        if (viewDivider != null)
            this.viewDivider.setVisibility(visibility);
    }
}
