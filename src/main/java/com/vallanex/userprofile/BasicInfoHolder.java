/*
 * Binds one TPersonalUserProfile to the profile header card of a RecyclerView: name, designation,
 * summary, follow button, follower and following counts, and a round profile picture over a
 * blurred background. The constructor finds the views and wires the click listeners, and most
 * listeners read the user field that populateData sets, so populateData has to run before the user
 * can click. Picture loading is a chain: a blurred placeholder background is set first, then
 * Picasso loads the thumbnail into a Target whose callback rounds it, blurs it into the background
 * and starts a second load for the larger image. Edit and picture clicks start activities through
 * the owning UserProfileFragment so results return to it, and most clicks also send a Google
 * Analytics event labelled with the current user name.
 */
package com.vallanex.userprofile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.UserListActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dtos.user.TPersonalUserProfile;

import jp.wasabeef.blurry.Blurry;

public class BasicInfoHolder extends RecyclerView.ViewHolder {
    private TextView textViewName,
            textViewDesignation,
            textViewShowMore,
            textViewSummery;
    private AppCompatButton buttonFollow;
    private ImageView imageviewBackground,
            imageViewProfilePicture,
            imageViewEdit;
    private LinearLayout layoutFollowerFollowing,
            layoutFollowers,
            layoutFollowings;
    private ProgressBar pbProfilePicProgress;
    private TextView textViewFollowerCount, textViewFollowingCount;
    private View viewFollowerFollowingDivider;
    /**
     * Picasso holds its Targets only weakly, so the current Target is kept in this field to stay
     * reachable until its callback runs; laodFullImage replaces it with the second Target.
     */
    private Target mTarget;
    private Context context;
    private UserProfileFragment userProfileFragment;
    /**
     * Null until populateData runs; the listeners set up in the constructor read this field at
     * click time, not at construction time.
     */
    TPersonalUserProfile user = null;
    public CardView cardview;
    /**
     * Last thumbnail delivered by the first Target, handed to the picture screen as a preloaded
     * image; it stays null until that load succeeds, and then null is what gets passed.
     */
    private Bitmap profileBitmap = null;

    BasicInfoHolder(View view, boolean editable, UserProfileFragment userProfileFragment) {
        super(view);
        this.context = view.getContext();
        this.userProfileFragment = userProfileFragment;
        cardview = view.findViewById(R.id.cardView_user);
        textViewName = view.findViewById(R.id.textView_name);
        textViewDesignation = view.findViewById(R.id.textView_designation);
        textViewShowMore = view.findViewById(R.id.textView_show_more);
        buttonFollow = view.findViewById(R.id.button_follow);
        textViewSummery = view.findViewById(R.id.textView_summery);

        // The full-text screen opens only when Utility.isTextEllipse returns true for the summary
        // view, and only once a user is bound.
        textViewSummery.setOnClickListener(view12 -> {
            if (Utility.isTextEllipse(textViewSummery)) {

                if (user != null) {
                    Intent intent = new Intent(view12.getContext(), TextSummaryViewActivity.class);
                    intent.putExtra("summary", user.getSummary());
                    intent.putExtra("designation", user.getDesignation());
                    intent.putExtra("name", user.getAuthorName());
                    view12.getContext().startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Profile Basic Info Text Summary Clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
            }
        });

        //handle follow & unfollow button
        buttonFollow.setOnClickListener(view1 -> {
            // The button's current label is the follow state: the "follow" string means not yet
            // followed, anything else is treated as followed. The user object receives the button
            // so it can update it.
            if (buttonFollow.getText().equals(buttonFollow.getContext().getString(R.string.follow))) {
                user.followUser(buttonFollow);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Profle Basic Info follow clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            } else {
                user.unfollowUser(buttonFollow);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Profle Basic Info unfollow clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            }


        });

        imageviewBackground = view.findViewById(R.id.imageview_background);
        pbProfilePicProgress = view.findViewById(R.id.pbProfilePicProgress);
        imageViewProfilePicture = view.findViewById(R.id.imageView_profile_picture);
        // Started for a result with REQUEST_CHANGE_PROFILE_PIC so the fragment learns of a new
        // picture; nothing opens for a user without a thumbnail URL, but the analytics event is
        // sent either way.
        imageViewProfilePicture.setOnClickListener(view13 -> {
            if (user != null && !user.getThumbnailUrl().isEmpty()) {
                Intent intent = new Intent(view13.getContext(), ProfilePictureActivity.class);
                intent.putExtra("user", user);
                //pass preloaded image
                intent.putExtra("bitmap", profileBitmap);
                userProfileFragment.startActivityForResult(intent,UserProfileFragment.REQUEST_CHANGE_PROFILE_PIC);
            }
           VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile change picture clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        layoutFollowerFollowing = view.findViewById(R.id.layout_follower_following);
        viewFollowerFollowingDivider = view.findViewById(R.id.view_follower_following_divider);
        layoutFollowers = view.findViewById(R.id.layout_followers);
        // With followers, UserListActivity opens with a list URL, a title built from the
        // follower_screen_title format and the author name, and the count as a limit; with none, a
        // toast appears instead.
        layoutFollowers.setOnClickListener(view1 -> {
            if (user.getFollowersCount() > 0) {
                Intent intent = new Intent(view1.getContext(), UserListActivity.class);
                // The user's uuid replaces the ":uuid" placeholder, and the usertype query selects
                // followers rather than following.
                intent.putExtra("url", "https://api.example/api/v2/users/:uuid/users".replace(":uuid", user.getUuid()) + "?usertype=followers");
                intent.putExtra("title", String.format(view1.getContext().getString(R.string.follower_screen_title), user.getAuthorName()));
                // The count is narrowed to int for the extra, so a value beyond the int range
                // would wrap.
                intent.putExtra("userLimit", (int) user.getFollowersCount());
                view1.getContext().startActivity(intent);
            } else {
                Toast.makeText(view1.getContext(), view1.getContext().getString(R.string.no_followers_message), Toast.LENGTH_LONG).show();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Profle Basic Info Profile follower clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        layoutFollowings = view.findViewById(R.id.layout_following);
        layoutFollowings.setOnClickListener(view14 -> {
            if (user.getFollowingCount() > 0) {
                Intent intent = new Intent(view14.getContext(), UserListActivity.class);
                intent.putExtra("url", "https://api.example/api/v2/users/:uuid/users".replace(":uuid", user.getUuid()) + "?usertype=following");
                intent.putExtra("title", String.format(view14.getContext().getString(R.string.following_screen_title), user.getAuthorName()));
                intent.putExtra("userLimit", (int) user.getFollowingCount());
                view14.getContext().startActivity(intent);
            } else {
                Toast.makeText(view14.getContext(), view14.getContext().getString(R.string.no_following_message), Toast.LENGTH_LONG).show();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Profle Basic Info following clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        textViewFollowerCount = view.findViewById(R.id.textView_follower_count);
        textViewFollowingCount = view.findViewById(R.id.textView_following_count);
        imageViewEdit = view.findViewById(R.id.imageView_edit);
        // INVISIBLE rather than GONE keeps the icon's space in the layout when the profile is not
        // editable.
        imageViewEdit.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        imageViewEdit.setOnClickListener(view15 -> {
            Intent intent = new Intent(context, AddBasicInfoActivity.class);
            intent.putExtra("user", user);
            userProfileFragment.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_BASIC_INFO);
           VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Profle Basic Info edit clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        view.setOnClickListener(view151 -> Log.d("Vallanex", "card clicked"));
        textViewShowMore.setOnClickListener(view16 -> {
            // The label text holds the expanded state: "show more" expands to unlimited lines with
            // no ellipsis, otherwise the summary collapses back to 3 lines ending in an ellipsis.
            if (textViewShowMore.getText().toString().equals(textViewShowMore.getContext().getString(R.string.show_more))) {
                textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_less));
                textViewSummery.setMaxLines(Integer.MAX_VALUE);
                textViewSummery.setEllipsize(null);
            } else {
                textViewShowMore.setText(textViewShowMore.getContext().getString(R.string.show_more));
                textViewSummery.setMaxLines(3);
                textViewSummery.setEllipsize(TextUtils.TruncateAt.END);
            }
            textViewShowMore.invalidate();
        });
        // The default avatar is rounded here so the picture already looks round before
        // populateData or any network load.
        imageViewProfilePicture.setImageBitmap(getRoundedCroppedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_100x100)));
    }

    @SuppressLint("SetTextI18n")
    public void populateData(TPersonalUserProfile user) {
        this.user = user;
        // Resets the background to the blurred placeholder first, so a recycled holder shows no
        // earlier user's blur while the new image loads.
        loadPlaceHolderImage();
        if (!user.getThumbnailUrl().isEmpty()) {

            try{
                // Both overlay flags are checked in order, so when both are set the second
                // drawable replaces the first; any exception from either is swallowed.
                if(VallaNex.get7ycFlag())
                {
                    imageViewProfilePicture.setForeground(imageViewProfilePicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }
                if(VallaNex.indian_flag_overlay)
                {
                    imageViewProfilePicture.setForeground(imageViewProfilePicture.getResources().getDrawable(R.drawable.image_overlay));
                }
            }
            catch (Exception e)
            {

            }


            mTarget = new Target() {


                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                // Runs on success only; a failed load leaves the placeholder background and the
                // rounded default avatar in place.
                @Override
                public void onBitmapLoaded(Bitmap bitmap1, Picasso.LoadedFrom from) {
                    profileBitmap = bitmap1;
                    imageViewProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViewProfilePicture.setImageBitmap(getRoundedCroppedBitmap(bitmap1));
                    // The background is the same thumbnail, blurred with radius 20 and darkened by
                    // a black tint of alpha 90 out of 255.
                    Blurry.with(context).radius(20).color(Color.argb(90, 0, 0, 0)).from(profileBitmap).into(imageviewBackground);
                    // Starts the second load only after the thumbnail arrives, so the thumbnail is
                    // always on screen first.
                    laodFullImage(user.getThumbnailUrl());
                }
            };


            VallaNex.getPicasso().load(user.getThumbnailUrl()).placeholder(R.drawable.avatar_100x100).into(mTarget);
        }
        textViewName.setText(user.getAuthorName());
        if (user.getDesignation() != null && !user.getDesignation().isEmpty()) {
            textViewDesignation.setText(user.getDesignation());
            textViewDesignation.setVisibility(View.VISIBLE);
        } else {
            textViewDesignation.setVisibility(View.GONE);
        }
        if (user.isFollowed()) {
            buttonFollow.setText(buttonFollow.getContext().getString(R.string.unfollow));
        } else {
            buttonFollow.setText(buttonFollow.getContext().getString(R.string.follow));
        }
        if (user.getSummary() != null && !user.getSummary().isEmpty()) {
            textViewSummery.setText(user.getSummary());
            textViewSummery.setVisibility(View.VISIBLE);
            if (user.getSummary().length() < 150) {
                //show more and show less buttons
                textViewShowMore.setVisibility(View.GONE);
            } else {
                //show more and show less buttons
                textViewShowMore.setVisibility(View.GONE);
            }
        } else {
            textViewShowMore.setVisibility(View.GONE);
            textViewSummery.setVisibility(View.GONE);
        }

        // The follow button is hidden when the profile belongs to the signed-in user, matched by
        // uuid.
        if (VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getUuid().equals(user.getUuid())) {
            this.buttonFollow.setVisibility(View.GONE);
        }
        // Concatenating with "" turns the numeric counts into text, e.g. 12 becomes "12".
        textViewFollowerCount.setText("" + user.getFollowersCount());
        textViewFollowingCount.setText("" + user.getFollowingCount());
        // The whole counts row is hidden when both counts are 0; a single 0 hides just that column
        // and the divider, so the divider appears only when both counts are above 0.
        if (user.getFollowersCount() == 0 && user.getFollowingCount() == 0) {
            layoutFollowerFollowing.setVisibility(View.GONE);
        }
        if (user.getFollowersCount() == 0) {
            layoutFollowers.setVisibility(View.GONE);
            viewFollowerFollowingDivider.setVisibility(View.GONE);
        }
        if (user.getFollowingCount() == 0) {
            layoutFollowings.setVisibility(View.GONE);
            viewFollowerFollowingDivider.setVisibility(View.GONE);
        }
    }

    void loadPlaceHolderImage() {
        imageviewBackground.setImageResource(R.drawable.profile_bg);
        // Decodes as RGB_565 with dithering: 2 bytes per pixel and no alpha, half the memory of
        // ARGB_8888, e.g. 200 KB instead of 400 KB for a 320x320 image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds= false;
        options.inPreferredConfig= Bitmap.Config.RGB_565;
        options.inDither=true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_bg,options);
        // This uses the view's current width and height. Before layout they are 0, and
        // createScaledBitmap throws on a zero size: the plain background then stays, and the
        // rest of the profile is still shown.
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap,imageviewBackground.getWidth(),imageviewBackground.getHeight(),false);

            Blurry.with(context).radius(20).color(Color.argb(90, 0, 0, 0)).from(bitmap).into(imageviewBackground);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void laodFullImage(String url) {
        try{
            // Removes every "_t" from the thumbnail URL and loads the result as the larger image.
            url = url.replace("_t", "");
            mTarget = new Target() {


                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageViewProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The raw bitmap is set first so the view draws it with CENTER_CROP; that
                    // rendering is then captured at the view's size and rounded, so the round crop
                    // matches the framing on screen.
                    imageViewProfilePicture.setImageBitmap(bitmap);
                    imageViewProfilePicture.setImageBitmap(getRoundedCroppedBitmap(loadBitmapFromView(imageViewProfilePicture)));
                }
            };

            VallaNex.getPicasso().load(url).into(mTarget);
        }
        catch (Exception e)
        {

        }
    }

    private Bitmap loadBitmapFromView(View view) {
        // Sized from the layout params, so these need a fixed positive width and height;
        // MATCH_PARENT or WRAP_CONTENT give negative values and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(),
                view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Paints an opaque ellipse that fills the bitmap, then draws the source with SRC_ATOP so it
     * lands only on the ellipse's pixels and the corners stay transparent.
     */
    private Bitmap getRoundedCroppedBitmap(Bitmap bitmap) {
        int widthLight = bitmap.getWidth();
        int heightLight = bitmap.getHeight();
        Bitmap output = null;
        output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(new Rect(0, 0, widthLight, heightLight));
        // The corner radii equal the full width and height; the canvas limits them to half of each
        // side, so the shape is an ellipse touching all four edges, and a circle for a square
        // input such as 100x100.
        canvas.drawRoundRect(rectF, widthLight, heightLight, paint);
        final Paint bitmapPaint = new Paint();
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        return output;
    }

    @SuppressLint("NewApi")
    public Bitmap bitmapblur(Bitmap image, Context applicationContext) {
        // Blurs a copy shrunk to 40%, e.g. 500x300 becomes 200x120, which needs less work and adds
        // softness when scaled back up.
        float densityScale = 0.4f;
        int width = Math.round(image.getWidth() * densityScale);
        int height = Math.round(image.getHeight() * densityScale);
        Bitmap inputbitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputbitmap = Bitmap.createBitmap(inputbitmap);

        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        float BLUR_RADIUS = 25f;
        RenderScript rsContext = RenderScript.create(applicationContext);

        Element element = Element.U8_4(rsContext);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rsContext, element);

        Allocation inputAlloc = Allocation.createFromBitmap(rsContext, inputbitmap);
        Allocation outputAlloc = Allocation.createFromBitmap(rsContext, outputbitmap);

        blurScript.setRadius(BLUR_RADIUS);
        blurScript.setInput(inputAlloc);

        // The blur reads the input allocation and writes into the output allocation, which is then
        // copied back into outputbitmap and returned.
        blurScript.forEach(outputAlloc);
        outputAlloc.copyTo(outputbitmap);


        return outputbitmap;
    }

    /**
     * Both toggles only change visibility, so callers pair them around a picture upload.
     */
    void showProfilePicProgress() {
        pbProfilePicProgress.setVisibility(View.VISIBLE);
    }

    void hideProfilePicProgress() {
        pbProfilePicProgress.setVisibility(View.GONE);
    }
}
