/*
 * Binds the top card of the main feed: the logged-in user's name, designation and picture, plus
 * shortcuts to post an update, publish a patient case, write an article, open the profile, and two
 * info center banners. Each of the four post and profile shortcuts first checks account
 * verification through SharedPrefManager. An unverified user gets a dialog whose upload choice
 * opens the document upload screen, and the action itself is skipped. The constructor wires every
 * listener and then calls populateData, which sends the user to login when no local user exists.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;

import dtos.user.TPersonalUserProfile;

public class PostFeedHeader extends RecyclerView.ViewHolder {
    private final View view;
    private final Activity activity;

    PostFeedHeader(View headerView, Activity activity) {
        super(headerView);
        this.view = headerView;
        this.activity = activity;
        // Update shortcut; it requires the activity to be a MainTabActivity, which holds because
        // PostCardAdapter returns the header view type only for that activity.
        view.findViewById(R.id.textview_updates_text).setOnClickListener(view -> {
            // The verification flag is read again on every click, unlike the adapter's copy taken
            // at construction, so a change reported by SharedPrefManager takes effect at the next
            // tap.
            if(!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
                Utility.showUserNotVerifiedYet(view.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                    @Override
                    public void onUploadDocumentClick() {
                        Intent intent = new Intent(view.getContext(), UserVerficationDocumentUpload.class);
                        view.getContext().startActivity(intent);
                    }

                    // Cancel needs no action here.
                    @Override
                    public void onCancelButtonClick() {

                    }
                });
                // Stops before any editor is opened for an unverified user.
                return;
            }
            ((MainTabActivity) activity).openGeneralisePost();
        });
        view.findViewById(R.id.textview_patient_case).setOnClickListener(view -> {
            if(!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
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
                return;
            }
            // Patient case shortcut opens the create post screen and logs an analytics event
            // labelled with the author name, or "Post Feed Header" when no local user is set.
            if(activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).openCreatePost();

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Publish a Patient Case clicked")
                    .setLabel(VallaNex.getLocalUser() != null ? VallaNex.getLocalUser().getAuthorName() : "Post Feed Header")
                    .build());
            }
        });
        view.findViewById(R.id.textview_create_article).setOnClickListener(view -> {
            if(!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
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
                return;
            }
            // Article shortcut, with the same verification gate and analytics pattern under its
            // own action name.
            if(activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).createArticle();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Create an Article clicked")
                        .setLabel(VallaNex.getLocalUser() != null ? VallaNex.getLocalUser().getAuthorName() : "Post Feed Header")
                        .build());
            }
        });
        // The author row opens the user's own profile under the same verification gate.
        view.findViewById(R.id.layout_author).setOnClickListener(view -> {
            if(!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()) {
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
                return;
            }
            if(activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).openProfile();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Profile clicked from update")
                        .setLabel(VallaNex.getLocalUser() != null ? VallaNex.getLocalUser().getAuthorName() : "Post Feed Header")
                        .build());
            }
        });
        // The banners are not gated on verification; each opens InfocenterDetailActivity with
        // fixed uuid and title extras.
        view.findViewById(R.id.plexiQuizBanner).setOnClickListener(view->{
            Intent intent = new Intent(view.getContext(), InfocenterDetailActivity.class);
            intent.putExtra("uuid","Y3CDQ");
            intent.putExtra("title", "PlexiQuiz");
            // this.view names the header field, because the lambda parameter is also called view.
            this.view.getContext().startActivity(intent);
        });
        view.findViewById(R.id.socioMedicalBanner).setOnClickListener(view->{
            Intent intent = new Intent(view.getContext(), InfocenterDetailActivity.class);
            intent.putExtra("uuid","Y9NSK");
            intent.putExtra("title", "Socio-Medical MasterSeries");
            this.view.getContext().startActivity(intent);
        });
        // Runs last so the header shows user data as soon as it is created; PostCardAdapter's
        // onBindViewHolder has no branch for this holder, so binding adds nothing later.
        populateData();
    }

    /**
     * Fills the header from VallaNex.getLocalUser(); a null name or designation leaves the
     * existing text unchanged.
     */
    public void populateData() {
        TPersonalUserProfile loggedInUser = VallaNex.getLocalUser();
        if(loggedInUser != null) {
            if (loggedInUser.getAuthorName() != null)
                ((TextView) view.findViewById(R.id.textView_author_name)).setText(loggedInUser.getAuthorName());
            if (loggedInUser.getDesignation() != null)
                ((TextView) view.findViewById(R.id.textView_designation)).setText(loggedInUser.getDesignation());

            ImageView imageView_author_picture = (ImageView) view.findViewById(R.id.imageView_author_picture);
            // Resets to the default avatar first, so a skipped load still shows a picture.
            imageView_author_picture.setImageResource(R.drawable.avatar_100x100);

            // A remote picture is requested only when the thumbnail URL is non-empty and a Picasso
            // instance exists.
            if (!loggedInUser.getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
                try {
                    // When both overlay flags are set, the second setForeground wins; any
                    // exception from either is swallowed so the picture still loads.
                    if (VallaNex.get7ycFlag())
                        imageView_author_picture.setForeground(imageView_author_picture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    if (VallaNex.indian_flag_overlay) {
                        imageView_author_picture.setForeground(imageView_author_picture.getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch (Exception e) {
                }
                // The dp40 dimension, converted to pixels, is used for both width and height of
                // the resized image.
                int imageSize = (int) imageView_author_picture
                        .getResources().getDimension(R.dimen.dp40);

                VallaNex.getPicasso().load(loggedInUser.getThumbnailUrl())
                        .resize(imageSize, imageSize)
                        .placeholder(R.drawable.avatar_100x100).into(imageView_author_picture, new Callback() {

                            @Override
                            public void onSuccess() {
                                // Fades the picture in only after a successful load; load errors
                                // are ignored.
                                Animation animationFadeIn = AnimationUtils.loadAnimation(imageView_author_picture.getContext(), R.anim.alpha_animation);
                                imageView_author_picture.startAnimation(animationFadeIn);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
            }
        } else {
            // Without a local user, the main tab starts LoginActivity, and finishAffinity closes
            // this activity and the ones below it in its task.
            if(activity instanceof MainTabActivity) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finishAffinity();
            }
        }
    }


}
