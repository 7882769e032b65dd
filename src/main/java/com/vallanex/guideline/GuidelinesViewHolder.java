/*
 * Shows one guideline card with its title and a preview of the featured attachment. A PDF is
 * embedded through the Google Docs viewer in a WebView, and any other attachment is loaded as an
 * image with Picasso. populateData must run before a click, since onClick reads the post it
 * stored. A click first checks the verified-account flag in shared preferences. Unverified users
 * get a dialog that can lead to document upload, while verified users open the guideline details
 * screen and an analytics event is sent.
 */
package com.vallanex.guideline;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dtos.post.TPostCard;

import java.nio.charset.StandardCharsets;

public class GuidelinesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RelativeLayout card_layout;
    private TextView textViewTitle;
    private ImageView imageView;
    private WebView webView;
    /**
     * Post bound by the latest populateData call; null until the first bind.
     */
    private TPostCard guidelinePost = null;

    GuidelinesViewHolder(final View itemView) {

        super(itemView);

        card_layout = (RelativeLayout) itemView.findViewById(R.id.layout_card);
        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        webView = (WebView) itemView.findViewById(R.id.webView);
        // LOAD_DEFAULT lets the WebView reuse cached responses while they are still valid.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        card_layout.setOnClickListener(this);

        // Touches on the web view are forwarded to the card as a click
        webView.setOnTouchListener((v, e) -> {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        card_layout.performClick();
                    }
                    // Returning true consumes every touch, so the embedded viewer itself never
                    // scrolls or receives taps; one gesture produces one card click, on ACTION_UP.
                    return true;
                }
        );
    }

    public void populateData(TPostCard guidelinePost) {
        this.guidelinePost = guidelinePost;
        textViewTitle.setText(this.guidelinePost.getTitle());
        // With no attachment URL both the web view and the image view are hidden, so a recycled
        // holder shows none of its previous content.
        if (this.guidelinePost.getFeaturedAttachmentUrl() != null && !this.guidelinePost.getFeaturedAttachmentUrl().isEmpty()) {
            // The check is a case-sensitive suffix match, so only URLs ending exactly in lowercase
            // .pdf take the web view path.
            if (this.guidelinePost.getFeaturedAttachmentUrl().endsWith(".pdf")) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The attachment URL is percent-encoded with Uri.encode before going into the
                // viewer's url query parameter, so its own ? and & do not split the outer query.
                // The iframe fills the page and the body margin is zeroed so the preview covers
                // the whole web view.
                String hmtlAttachment = "<html><body style='margin:0px;'>" +
                        "<iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url="
                        + Uri.encode(this.guidelinePost.getFeaturedAttachmentUrl())
                        + "&embedded=true\" frameborder=\"0\" ></iframe></body></html>";
                // JavaScript is turned on before loading because the embedded viewer page depends
                // on it; it then stays on for this WebView.
                webView.getSettings().setJavaScriptEnabled(true);
                // The HTML is passed base64-encoded with an explicit UTF-8 charset, which keeps
                // characters such as # and % in the markup from being read as URL syntax by
                // loadData.
                webView.loadData(Base64.encodeToString(hmtlAttachment.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                        "text/html; charset=utf-8", "base64");
            } else {
                imageView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                if (this.guidelinePost.getFeaturedAttachmentUrl() != null) {
                    // With no shared Picasso instance the image view is made visible but nothing
                    // is loaded into it.
                    Picasso picasso = VallaNex.getPicasso();
                    if (picasso != null) {
                        // fit() scales the image to the image view's measured size. The fade-in
                        // animation plays only after a successful load, and errors leave the view
                        // unchanged.
                        picasso.load(this.guidelinePost.getFeaturedAttachmentUrl())
                                .fit()
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.alpha_animation);
                                        imageView.startAnimation(anim);
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                    }
                }

            }
        } else {
            webView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.layout_card) {
            SharedPrefManager sharedObj = SharedPrefManager.getInstance(view.getContext());
            // The account check runs on every click, so a user verified later gets through without
            // the card being rebound.
            if (!sharedObj.isAccountVerified()) {
                Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
            } else {
                // A post without a uuid opens nothing, yet the analytics event below is still sent
                // for the click.
                if (this.guidelinePost.getUuid() != null) {
                    Intent intent = new Intent(view.getContext(), GuidelineDetailsActivity.class);
                    intent.putExtra("postID", this.guidelinePost.getUuid());
                    view.getContext().startActivity(intent);

                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Guideline Card Clicked")
                        .setLabel(!VallaNex.getUserName().isEmpty()
                                ? VallaNex.getUserName()
                                : "Guideline Card")
                        .build());
            }
        }
    }
}
