/*
 * Shows one post's title as a tappable row in a RecyclerView and opens that post's guideline
 * details when tapped. populateData stores the post in the holder and renders its title. The click
 * listener, set once in the constructor, reads that stored post later. Unverified accounts get a
 * verification dialog instead of the details screen. Verified clicks also send an analytics
 * navigation event.
 */
package com.vallanex.Home;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Impression;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.google.android.gms.analytics.HitBuilders;

import dtos.post.TPostDetail;

public class PostCardTitleHolder extends RecyclerView.ViewHolder{
    private TextView textViewTitle;

    private LinearLayout layoutDivider;

    /**
     * Written by populateData and read by the click listener. It stays null until the first bind,
     * and a bind with null also clears it.
     */
    private TPostDetail post = null;

    public PostCardTitleHolder(@NonNull View itemView) {
        super(itemView);
        textViewTitle = itemView.findViewById(R.id.textView_title);

        layoutDivider = itemView.findViewById(R.id.layout_divider);

        itemView.setOnClickListener(v -> {
            Log.d("MedPortal", "card clicked");

            // Unverified accounts see the not-verified dialog. Its upload button opens the
            // document upload screen, and cancel does nothing.
            if (!SharedPrefManager.getInstance(v.getContext()).isAccountVerified()) {

                Utility.showUserNotVerifiedYet(v.getContext(),new UserNotVerifiedDialog.UserNotificationDialogListener(){

                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                        v.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });

            } else {
                    Intent intent = new Intent(v.getContext(), GuidelineDetailsActivity.class);
                    // The details screen gets the bound post's uuid under the key "postID".
                    intent.putExtra("postID", post.getUuid());
                    v.getContext().startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Feature Guidline Post Card Clicked")
                        .setLabel(VallaNex.getUserName().isEmpty() ? "Post Card" : VallaNex.getUserName())
                        .build());
            }
        });

    }

    public void populateData(TPostDetail post) {
        this.post = post;
        if (post != null) {

            // An impression is recorded on every bind with a non-null post, so a recycled row
            // reports again when it is rebound.
            Impression.sendImpression(itemView.findViewById(R.id.impression_layout), post.getUuid(), "HomeGuidelinesPost");

            try {
                // The title is parsed as HTML, trailing whitespace is trimmed, and the plain text
                // is split on single spaces.
                String title = Utility.trimTrailingWhitespace(Html.fromHtml(post.getTitle())).toString();
                String[] array = title.split(" ");

                // Capitalise the first letter of each word
                StringBuilder builder = new StringBuilder();
                for (String s : array) {
                    // Each word gets an uppercase first letter and a trailing space, so "heart
                    // failure" becomes "Heart Failure ". An empty piece, as from two spaces in a
                    // row or an empty title, makes substring throw, which the catch below handles.
                    String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
                    builder.append(cap + " ");

                }
                System.out.println("builder string" + builder.toString());
                textViewTitle.setText(builder.toString());
                textViewTitle.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                // On any failure while building the title, the title view is hidden rather than
                // showing partial text.
                textViewTitle.setVisibility(View.GONE);
            }



        }
    }



    /**
     * Hides the divider under this row. The caller decides which rows need it.
     */
    void hideDivider() {
        layoutDivider.setVisibility(View.GONE);
    }
}
