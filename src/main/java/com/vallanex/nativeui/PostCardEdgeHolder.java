/*
 * Binds a post to a feed card inside a RecyclerView row, and turns taps on the card into
 * navigation, analytics events and network requests. The constructor wires click listeners once
 * per holder. `populateData` then stores the post in the shared `post` field and sets each
 * sub-view's visibility, counts, attachment and chips for that post. The click handlers, popup
 * menus and response listeners all read that same field later, so a post must be bound before any
 * tap is handled. Most taps first check that the account is verified and post a `TabChangeEvent`.
 * Holders registered through `registerScreenChangeListner` receive that event and stop their video
 * or YouTube playback. Server replies come back through the inner `OnGetResponse` subclasses,
 * which update the card in place or call the adapter through `BlockedUserViewInterface`.
 */
package com.vallanex.nativeui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Impression;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.TabChangeEvent;
import com.vallanex.common.Utility;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.guideline.GuidelinesHorizontalAdapter;
import com.vallanex.guideline.MedicalGuidelineCategoryListActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newinfocenter.InfocenterQuizDetailActivity;
import com.vallanex.newinfocenter.PopularPostHolder;
import com.vallanex.usernotverified.UserNotVerifiedDialog;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TPostCard;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView row holder for one post card. It is recycled across posts, so `populateData` sets
 * most views both ways (visible and gone) on every bind, and fields such as `post`,
 * `engagmentUser`, `mYouTubeView` and `showShareMenu` carry over from one bind to the next unless
 * they are reassigned.
 */
public class PostCardEdgeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Root of the row. Every `findViewById` lookup and every context used for toasts, intents and
     * inflation goes through this view.
     */
    private final View view;
    /**
     * Post bound by the last `populateData` call; null until the first bind. Click handlers, the
     * popup menu and the network response listeners all dereference it without a null check,
     * except `loadPopUpMenu`'s flag test and `handleFavouriteClick`.
     */
    public TPostCard post = null;
    private LinearLayout layoutSearchFirstElementHeader;
    private FrameLayout layoutAttachment;
    private ExoVideoHolder exoVideoHolder;
    private LinearLayout layoutTaList;
    private TextView textViewSuggested;
    private LinearLayout suggestedPostView;
    private TextView textViewLikeCount;
    /**
     * Fixed at construction. It decides whether the like/comment/share footer is shown, and it is
     * passed to the video and YouTube holders built for attachments.
     */
    private boolean isUserAuthorized;
    /**
     * When true, the impression is always sent as "FeedPost", and feed images load through the
     * queued Picasso instance with the "updates_tag" tag instead of the plain one.
     */
    public Boolean fromPostFeed = false;
    private CardView specialityCardView;
    private RecyclerView specialityRecyclerView;
    /**
     * Receives `refreshList` after a block or unblock request succeeds, so the owning adapter can
     * redraw or remove the row.
     */
    private BlockedUserViewInterface blockedUserViewInterface;
    /**
     * Starts as an empty `TUser`, whose uuid fails the non-empty test and keeps the "suggested"
     * banner hidden. Only the two-argument `populateData` replaces it, and the one-argument form
     * does not reset it, so the last value stays across later binds.
     */
    private TUser engagmentUser = new TUser();
    private LinearLayout dateLayout;
    /**
     * Set from the post's infocenter flags during binding. `loadPopUpMenu` can only turn it on, so
     * it drives both the footer share button and the menu's share item.
     */
    private boolean showShareMenu = false;
    /**
     * Kept in a field so `populateData` can reattach the same listener after a blocked post has
     * cleared the root's click listener.
     */
    private View.OnClickListener cardClickListener;
    /**
     * Views this holder added to the suggested-posts layout. A later response removes exactly
     * these, and children that the layout file itself declares are left in place.
     */
    private final List<View> suggestedRows = new ArrayList<>();
    /**
     * Used only for the 80 ms vibration on the like button.
     */
    Vibrator vibe;
    Activity mContext;
    /**
     * Speciality chip click. The adapter must tag each item view with its Integer position: a null
     * or non-Integer tag makes the unboxing cast throw. The position then indexes into
     * `specialityList` to find the uuid to open.
     */
    View.OnClickListener specialityItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Log.e("Position ::", String.valueOf(v.getTag()));
            callSpecialityPage(specialityList.get(position).getUuid());
        }
    };
    /**
     * List passed in by the creator and handed straight to `SpecialityListAdapter`. It is stored
     * as given, and its size is checked only at construction and in `showSpeciality`.
     */
    List<TBase> specialityList;
    private SpecialityListAdapter specialityAdapter;
    /**
     * Set only when a bound post's attachment URL contains "youtube". Other attachment types do
     * not clear it, so `stopPlayVideo` and `getYouTubeView` see the most recent YouTube view this
     * holder created.
     */
    private YouTubeView mYouTubeView;

    /**
     * Runs once per holder, not once per post. It caches the container views, routes the seven
     * named click targets to `onClick`, installs the card-level listener and builds the speciality
     * strip. Because holders are reused, per-post state must go into `populateData`, not here.
     */
    public PostCardEdgeHolder(Activity context, View itemView,boolean isUserAuthorized, List<TBase> specialityList, BlockedUserViewInterface blockedUserViewInterface) {
        super(itemView);
        vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        context.getSystemService(Context.VIBRATOR_SERVICE);
        view = itemView;
        mContext=context;
        this.specialityList=specialityList;
        this.isUserAuthorized = isUserAuthorized;
        this.blockedUserViewInterface = blockedUserViewInterface;
        this.layoutSearchFirstElementHeader = ((LinearLayout) itemView.findViewById(R.id.layout_Search_First_Element_Header));
        this.layoutAttachment = ((FrameLayout) itemView.findViewById(R.id.layout_attachment));
        this.layoutTaList = ((LinearLayout) itemView.findViewById(R.id.layout_ta_list));
        this.textViewSuggested = ((TextView) itemView.findViewById(R.id.textView_suggested));
        this.specialityCardView = ((CardView) itemView.findViewById(R.id.specialityCardview));
        this.specialityRecyclerView = ((RecyclerView) itemView.findViewById(R.id.specialityRecyclerView));

        // Each of these targets lands in `onClick`, which dispatches on the view id. A new
        // clickable area needs both a listener registration here and a case in that switch.
        itemView.findViewById(R.id.layout_author).setOnClickListener(this);
        itemView.findViewById(R.id.layout_comments).setOnClickListener(this);
        itemView.findViewById(R.id.layout_likes).setOnClickListener(this);
        itemView.findViewById(R.id.layout_share).setOnClickListener(this);
        itemView.findViewById(R.id.textView_view_all_guidelines).setOnClickListener(this);
        itemView.findViewById(R.id.button_option_menu).setOnClickListener(this);
        itemView.findViewById(R.id.textView_read_more).setOnClickListener(this);

        // Whole-card tap. It runs the verification gate, posts a `TabChangeEvent` so every
        // registered holder stops playback, and then chooses a destination from the post type. It
        // reads `post` directly, so it relies on `populateData` having run.
        itemView.setOnClickListener(cardClickListener = view -> {

            Log.d("Vallanex", "card clicked");

            // An unverified account gets a dialog and no navigation. The upload button opens the
            // document upload screen, and cancel just closes the dialog.
            if(!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()){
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

            // The event reaches `onScreenChange` on every holder registered with the default bus,
            // this one included. Each of them releases its player and pauses any YouTube view
            // before the next screen opens.
            TabChangeEvent e= new TabChangeEvent();
            EventBus.getDefault().post(e);

            // The type name is compared case-insensitively against the `guideline` and `webinar`
            // enum names, but "quiz" is matched case-sensitively with `equals`. A post typed
            // "Quiz" therefore falls through to the generic detail screen.
            if (!post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                if (post.getTypeName().equalsIgnoreCase(ApplicationConstants.PostType.webinar.toString())) {
                    // A webinar opens its comments list, anchored on the post's attached comment,
                    // only when that comment exists and the engagement type is 1, 2 or 4. Any
                    // other webinar opens the detail screen with both the uuid and the whole post.
                    if (post.getEngagementType()!=0 && post.getComment()!=null && (post.getEngagementType() == 1 ||
                            post.getEngagementType() == 4 || post.getEngagementType() == 2)) {
                        Intent intent = new Intent(view.getContext(), CommentsActivity.class);
                        intent.putExtra("postID", post.getUuid());
                        intent.putExtra("anchor_uuid", post.getComment().getUuid());
                        intent.putExtra("type", "comments_list");
                        view.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
                        intent.putExtra("postID", post.getUuid());
                        intent.putExtra("post", post);
                        view.getContext().startActivity(intent);
                    }
                } else if (post.getTypeName().equals("quiz")) {
                    Intent intent = new Intent(view.getContext(), InfocenterQuizDetailActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    view.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    intent.putExtra("post", post);
                    view.getContext().startActivity(intent);
                }
            } else {
                // A guideline post that carries its own guideline list shows a horizontal list on
                // the card instead, so tapping the card body navigates nowhere. Only a guideline
                // with a null or empty list opens the guideline details screen.
                if (post.getGuidelines() == null || post.getGuidelines().size() == 0) {
                    Intent intent = new Intent(view.getContext(), GuidelineDetailsActivity.class);
                    intent.putExtra("postID", post.getUuid());
                    view.getContext().startActivity(intent);
                }
            }


            // Sent after routing in every case that passed the verification gate, including a
            // guideline card that did not navigate. The label falls back to "Post Card" when the
            // user name is empty.
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Card Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                    .build());
        });
        dateLayout = itemView.findViewById(R.id.dateLayout);

        // A tap on the date area shows a small popup with the creation and modification
        // timestamps.
        dateLayout.setOnClickListener(view -> {
            displayPopupWindow(view);
        });

        // The speciality strip is set up only when the list has at least one entry; a null or
        // empty list hides the card view. This is decided once, at construction.
        if(specialityList!=null) {
            if (specialityList.size() > 0)
                setTA();
            else
                specialityCardView.setVisibility(View.GONE);
        }else
            specialityCardView.setVisibility(View.GONE);

    }

    /**
     * Builds the horizontal speciality strip. The adapter gets `specialityItemClick`, which reads
     * each item's position tag to find the uuid to open.
     */
    private void setTA() {
        specialityCardView.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        specialityRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        specialityRecyclerView.setLayoutManager(linearLayoutManager);
        specialityAdapter = new SpecialityListAdapter(view.getContext(), specialityList,specialityItemClick);
        specialityRecyclerView.setAdapter(specialityAdapter);
    }

    /**
     * Opens the speciality page through the Activity given at construction instead of the row's
     * context. It is used both by strip taps and by `ActiveSpecialityListner` after a 200 reply.
     */
    private void callSpecialityPage(String uuid) {

        Intent intent=new Intent(mContext,SpecialityActivity.class);
        intent.putExtra("uuid",uuid);

        mContext.startActivity(intent);

    }

    /**
     * Shows the post's creation and modification dates in a drop-down anchored under the tapped
     * view. Both strings must match the "yyyy-MM-dd HH:mm:ss.S" pattern. A creation date that
     * fails to parse throws before the modification date is read, so neither text is filled in,
     * and the popup still opens.
     */
    private void displayPopupWindow(View anchorView) {
        PopupWindow popup = new PopupWindow(view);
        // Inflate the Popup using our custom layout
        LayoutInflater inflater = mContext.getLayoutInflater();
        // Inflated with a null root because the popup window supplies the parent.
        View layout = inflater.inflate(R.layout.popup_date_content, null);
        popup.setContentView(layout);

        TextView creationDate = layout.findViewById(R.id.creationDateTV);
        TextView modificationDate = layout.findViewById(R.id.modifyDateTV);

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

        try {
                creationDate.setText(view.getResources().getString(R.string.created_date)+" "+Utility.convertDateToFullFormate(spf.parse(post.getCreationDate())));

            // A null modification date leaves that text at whatever the layout defines.
            if(post.getModificationDate()!=null) {

                    modificationDate.setText("Last modified on: " + Utility.convertDateToFullFormate(spf.parse(post.getModificationDate())));

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Sizing to content lets the popup match the two text lines rather than the anchor width.
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Set a background to allow popup be dismissed when user taps outside
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Show anchored to button
        popup.showAsDropDown(anchorView);
    }

    /**
     * Both players are optional. The ExoPlayer holder is released, not paused, while the YouTube
     * view is only paused.
     */
    private void stopPlayVideo() {
        if (getExoVideoHolder() != null)
            getExoVideoHolder().releasePlayer();
        if(mYouTubeView != null) {
            mYouTubeView.pauseYoutubeView();
        }
    }

    /**
     * Handles the footer, author, menu, guidelines and read-more taps. Unlike the card listener,
     * it posts the `TabChangeEvent` before the verification gate, so playback stops even when the
     * unverified dialog is shown.
     */
    @Override
    public void onClick(final View v) {

        TabChangeEvent e= new TabChangeEvent();
        EventBus.getDefault().post(e);

        if(!SharedPrefManager.getInstance(v.getContext()).isAccountVerified()){
            Utility.showUserNotVerifiedYet(v.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                @Override
                public void onUploadDocumentClick() {
                    Intent intent = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                    v.getContext().startActivity(intent);
                }

                @Override
                public void onCancelButtonClick() {
                }
            });
            return;
        }

        // Dispatches on the id of the view the listener was attached to, so each case matches one
        // of the registrations in the constructor.
        switch (v.getId()) {
            case R.id.textView_view_all_guidelines:
                Intent guidelineIntent = new Intent(v.getContext(), MedicalGuidelineCategoryListActivity.class);
                guidelineIntent.putExtra("title", v.getContext().getString(R.string.guidelines));
                v.getContext().startActivity(guidelineIntent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card View All Guidelines Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;

            case R.id.layout_votes:
                Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                intent.putExtra("postID", post.getUuid());
                intent.putExtra("post", post);
                v.getContext().startActivity(intent);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Votes Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;

            // The like request is sent and the phone vibrates at once; the label and count change
            // only when the server accepts the vote, in `VotePostResponseListener`.
            case R.id.layout_likes:
                votePost(true);
                vibe.vibrate(80);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Card Option Menu Flag Inappropriate Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
                break;

            // Opens the comment editor in new-comment mode for this post.
            case R.id.layout_comments:
                Intent intent2 = new Intent(v.getContext(), WriteCommentActivity.class);
                intent2.putExtra("type", WriteCommentActivity.TYPE_NEW);
                intent2.putExtra("postID", post.getUuid());
                v.getContext().startActivity(intent2);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Comments Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;
            case R.id.layout_share:
                sharePost();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Share Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;
            // Navigation needs an author object, but the analytics event is sent even when the
            // author is missing.
            case R.id.layout_author:
                if (post.getUser() != null) {
                    Intent userProfileIntent = new Intent(v.getContext(), UserProfileActivity.class);
                    userProfileIntent.putExtra("uuid", post.getUser().getUuid());
                    v.getContext().startActivity(userProfileIntent);
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Post Author Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;
            case R.id.button_option_menu:
                loadPopUpMenu();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Post Card Share Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                        .build());
                break;

            // Read-more behaves like a tap on the card body.
            case R.id.textView_read_more:
                if(!SharedPrefManager.getInstance(v.getContext()).isAccountVerified()){
                    Utility.showUserNotVerifiedYet(v.getContext(), new UserNotVerifiedDialog.UserNotificationDialogListener() {
                        @Override
                        public void onUploadDocumentClick() {
                            Intent intent = new Intent(v.getContext(), UserVerficationDocumentUpload.class);
                            v.getContext().startActivity(intent);
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
                    return;
                }
                // Runs the root's current click listener. For a blocked post that listener was
                // cleared by `populateData`, so nothing happens.
                view.performClick();
                break;

        }
    }

    /**
     * Stores the engagement user first because the one-argument bind reads `engagmentUser` to
     * decide the banner text. The stored user then persists for later one-argument binds.
     */
    public void populateData(TPostDetail post, TUser user) {
        engagmentUser = user;
        populateData(post);
    }

    /**
     * Hides only the tag text and its dot; the rest of the sponsored banner layout is untouched.
     */
    public void hideSponsoredTag() {
        view.findViewById(R.id.textView_sponsored).setVisibility(View.GONE);
        view.findViewById(R.id.view_sponsored_dot).setVisibility(View.GONE);
    }

    /**
     * Main bind. It stores the post, sets the sponsored tag and share button, sends the one-time
     * impression, and then takes one of three layouts: a blocked post with an undo row, a
     * guideline list, or the regular card. Each branch sets the visibility of its views explicitly
     * because the row may still show the previous post. A null post is stored and nothing is
     * drawn.
     */
    public void populateData(final TPostDetail post) {
        this.post = post;
        if (post != null) {
            TextView textViewSponsored = (TextView) view.findViewById(R.id.textView_sponsored);
            // A sponsor with a non-empty custom tag shows that tag; a sponsor with a null or empty
            // tag shows the default "sponsored" string.
            if(post.getSponsored()!=null) {
                String sponsoredMsg = "";
                if (post.getSponsored().getTag() != null && !post.getSponsored().getTag().isEmpty()) {
                    sponsoredMsg = post.getSponsored().getTag();
                } else {
                    sponsoredMsg = view.getContext().getResources().getString(R.string.sponsored);
                }
                textViewSponsored.setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_sponsored_dot).setVisibility(View.VISIBLE);
                textViewSponsored.setText(sponsoredMsg);

            }else{
                textViewSponsored.setVisibility(View.GONE);
                view.findViewById(R.id.view_sponsored_dot).setVisibility(View.GONE);
            }

            // Example: flags ["Share", "pin"] match case-insensitively, so the share button is
            // shown. When the flag list is null or empty, the share button's visibility is left as
            // the previous bind set it.
            if (post.getInfocenter()!= null && post.getInfocenter().getFlags() != null && post.getInfocenter().getFlags().size() > 0) {
                showShareMenu = false;
                for (String flag : post.getInfocenter().getFlags()) {
                    if (flag.equalsIgnoreCase("share"))
                        showShareMenu = true;
                }
                view.findViewById(R.id.layout_share).setVisibility(showShareMenu ? View.VISIBLE : View.GONE);
            }

            // DO IMPRESSION ONLY ONCE
            if (!post.isImpressionDone()) {
                // INFOCENTER IMPRESSION
                if (post.getInfocenter() != null && post.getInfocenter().getUrlUuid() != null && !post.getInfocenter().getUrlUuid().isEmpty() && !fromPostFeed) {
                    // Infocenter posts that have a non-empty url uuid are counted under a separate
                    // impression label, except when the card sits in the plain post feed.
                    Impression.sendData(post.getUuid(), "InfocenterFeedPost");
                } else {
                    Impression.sendData(post.getUuid(), "FeedPost");
                }
                post.setImpressionDone(true); // DO NOT ALLOW SENDING MULTIPLE IMPRESSION FOR THE SAME POST
            }
            else{
                Log.d("ImpressionCheck","Impression not called :"+post.getUuid());
                post.setImpressionDone(true);
            }
            // SHOW / HIDE UNDO BUTTON FOR BLOCK USER POST
            if (post.isBlock()) {
                view.findViewById(R.id.impression_layout).setVisibility(View.GONE);
                view.findViewById(R.id.layout_undo).setVisibility(View.VISIBLE);
                view.findViewById(R.id.textView_undo).setOnClickListener(v -> {
                    hideUnHideUser(false);
                });
                view.setOnClickListener(null);
            } else {
                // Undoes the blocked-state changes for recycled rows: it restores the card
                // listener and makes the like area clickable again, which a successful like turns
                // off.
                view.setOnClickListener(cardClickListener);
                view.findViewById(R.id.layout_likes).setClickable(true);
                view.findViewById(R.id.impression_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.layout_undo).setVisibility(View.GONE);

                // A guideline post with its own non-empty guideline list replaces the card body
                // and footer with a horizontal list of those guidelines. A new layout manager and
                // adapter are created on every bind.
                if (post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))
                        && post.getGuidelines() != null && post.getGuidelines().size() > 0) {
                    view.findViewById(R.id.textView_view_all_guidelines).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_guideline_post).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_card).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_post_footer).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_footer_divider).setVisibility(View.GONE);

                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_horizontal);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    GuidelinesHorizontalAdapter adapter = new GuidelinesHorizontalAdapter(view.getContext(), post.getGuidelines());
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);

                    textViewSuggested.setText(view.getContext().getString(R.string.suggested_guidelines));
                    view.findViewById(R.id.layout_sponsored).setVisibility(View.VISIBLE);
                } else {

                    // Regular card: author header, date, title, description, counters, attachment,
                    // TA chips and post-type icon.
                    ImageView imageViewAuthor = (ImageView) view.findViewById(R.id.imageView_author_picture);
                    view.findViewById(R.id.textView_view_all_guidelines).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_guideline_post).setVisibility(View.GONE);
                    view.findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout_post_footer).setVisibility(isUserAuthorized ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.layout_footer_divider).setVisibility(View.VISIBLE);
                    // Resets the avatar before any async load so the previous author's picture
                    // does not flash on a recycled row. Posts without a thumbnail keep this
                    // default.
                    imageViewAuthor.setImageResource(R.drawable.avatar_100x100);

                    if (post.getUser() != null) {
                        if (post.getUser().getAuthorName() != null) {
                            TextView viewAuthorName = (TextView) view.findViewById(R.id.textView_author_name);
                            viewAuthorName.setText(post.getUser().getAuthorName());
                        }

                        final TextView designation = (TextView) view.findViewById(R.id.textView_designation);
                        if (!post.getUser().getDesignation().isEmpty()) {
                            designation.setText(post.getUser().getDesignation());
                            designation.setVisibility(View.VISIBLE);
                        } else {
                            designation.setVisibility(View.GONE);
                        }

                        if (post.getUser().getThumbnailUrl() != null && !post.getUser().getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
                            try {
                                // When both overlay flags are set, the second `setForeground`
                                // replaces the first. Any exception here is ignored so that the
                                // avatar still loads.
                                if (VallaNex.get7ycFlag()) {
                                    imageViewAuthor.setForeground(imageViewAuthor.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                                }
                                if(VallaNex.indian_flag_overlay){
                                    imageViewAuthor.setForeground(imageViewAuthor.getResources().getDrawable(R.drawable.image_overlay));
                                }
                            } catch (Exception e) { }
                            // The dimension resource is read in pixels and used for both sides, so
                            // the thumbnail is decoded as a square of that size.
                            int size =(int) imageViewAuthor.getResources().getDimension(R.dimen.dp40);
                            VallaNex.getPicasso().load(post.getUser().getThumbnailUrl()).tag("updates_tag").resize(size, size).placeholder(R.drawable.avatar_100x100).into(imageViewAuthor);
                        }
                    }

                    // Only the modification date is shown on the card; when it is null, the date
                    // text is left unchanged.
                    if (post.getModificationDate() != null) {
                        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                        try {
                                TextView viewDate = (TextView) view.findViewById(R.id.textView_date);
                                viewDate.setText(Utility.convertDate(spf.parse(post.getModificationDate())));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }

                    TextView viewTitle = (TextView) view.findViewById(R.id.textView_title);
                    try {
                        // Upper-cases the first letter of each space-separated word and adds a
                        // trailing space after each, so "heart failure update" becomes "Heart
                        // Failure Update ". Two spaces in a row produce an empty word, and
                        // `substring(0, 1)` on it throws; the catch then hides the title entirely.
                        CharSequence title = Utility.trimTrailingWhitespace(Html.fromHtml(post.getTitle()));
                        String titleWords[] = title.toString().split(" ");
                        StringBuilder capitalisedTitle = new StringBuilder();
                        for (String str : titleWords) {
                            str = str.substring(0, 1).toUpperCase() + str.substring(1);
                            capitalisedTitle.append(str + " ");
                        }
                        viewTitle.setText(capitalisedTitle.toString());
                        viewTitle.setVisibility(View.VISIBLE);
                    } catch (Exception e){
                     viewTitle.setVisibility(View.GONE);
                    }


                    TextView viewDescription = (TextView) view.findViewById(R.id.textView_short_description);
                    // The ellipsis is appended before the HTML parse, so it always follows the
                    // body text; trailing whitespace is trimmed afterwards.
                    viewDescription.setText(Utility.trimTrailingWhitespace(Html.fromHtml(post.getShortBodyText() + "...")));

                    // The two separator dots start hidden and are turned back on only when the
                    // counter to their left is shown.
                    view.findViewById(R.id.view_comment).setVisibility(View.GONE);
                    view.findViewById(R.id.view_like).setVisibility(View.GONE);

                    TextView viewCount = (TextView) view.findViewById(R.id.textview_view_count);

                    // Reach text: below 1000 it is the plain count, for example 250 gives "250 "
                    // plus the reach label. From 1000 up, it is `coolFormat`'s text followed by "+
                    // " and the label. A zero reach hides the counter.
                    if(post.getReachCount() > 0) {
                        if (post.getReachCount() >= 1000)
                            viewCount.setText(Utility.coolFormat(post.getReachCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.reach)));
                        else if (post.getReachCount() == 1)
                            viewCount.setText(String.valueOf(post.getReachCount()).concat(" ").concat(view.getContext().getString(R.string.reach)));
                        else
                            viewCount.setText(String.valueOf(post.getReachCount()).concat(" ").concat(view.getContext().getString(R.string.reach)));

                    }else{
                        viewCount.setVisibility(View.GONE);
                    }
                     // Stored in a field because `VotePostResponseListener` updates this text
                     // after a successful like.
                     textViewLikeCount = (TextView) view.findViewById(R.id.textview_like_count);

                    TextView textViewLikeButton = (TextView) view.findViewById(R.id.textview_likes_button);
                    // Like text: a count of 1 uses the singular label and other counts below 1000
                    // use the plural, so 5 gives "5 " plus the likes label. The like button's icon
                    // and label show liked or not-liked from `isVoted`. The separator before the
                    // likes appears only when a reach count is also shown.
                    if (post.getVoteCount() > 0) {
                        if (post.getReachCount() > 0) {
                            view.findViewById(R.id.view_like).setVisibility(View.VISIBLE);
                        }

                        textViewLikeCount.setVisibility(View.VISIBLE);
                        //set like button images as per isVoted status
                        if (post.isVoted()) {
                            textViewLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_dark_new_theme, 0, 0, 0);
                            textViewLikeButton.setText(view.getContext().getResources().getString(R.string.liked));

                        } else {
                            textViewLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_new_theme, 0, 0, 0);
                            textViewLikeButton.setText(view.getContext().getResources().getString(R.string.like));
                        }

                        if (post.getVoteCount() >= 1000)
                            textViewLikeCount.setText(Utility.coolFormat(post.getVoteCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.likes)));
                        else if (post.getVoteCount() == 1)
                            textViewLikeCount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(view.getContext().getString(R.string.like)));
                        else
                            textViewLikeCount.setText(String.valueOf(post.getVoteCount()).concat(" ").concat(view.getContext().getString(R.string.likes)));
                    } else {
                        textViewLikeCount.setVisibility(View.GONE);
                        textViewLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_new_theme, 0, 0, 0);
                        textViewLikeButton.setText(view.getContext().getResources().getString(R.string.like));

                    }

                    TextView viewCommentCount = (TextView) view.findViewById(R.id.textview_comment_count);
                    // Comment count uses the same singular and plural rule. Its separator appears
                    // when either the likes or the reach counter sits to its left.
                    if (post.getAnswerCount() > 0) {
                        viewCommentCount.setVisibility(View.VISIBLE);
                        if (post.getVoteCount() > 0 || post.getReachCount() > 0) {
                            view.findViewById(R.id.view_comment).setVisibility(View.VISIBLE);
                        }else {
                            view.findViewById(R.id.view_comment).setVisibility(View.GONE);
                        }

                        if (post.getAnswerCount() >= 1000)
                            viewCommentCount.setText(Utility.coolFormat(post.getAnswerCount(), 0).concat("+ ").concat(view.getContext().getString(R.string.comments)));
                        else if (post.getAnswerCount() == 1)
                            viewCommentCount.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(view.getContext().getString(R.string.comment)));
                        else
                            viewCommentCount.setText(String.valueOf(post.getAnswerCount()).concat(" ").concat(view.getContext().getString(R.string.comments)));

                    } else {
                        viewCommentCount.setVisibility(View.GONE);
                    }


                    // Shows the "suggested post" banner only when an engagement user with a
                    // non-empty uuid is stored. The text set here is replaced further down by the
                    // engagement-type message.
                    if (engagmentUser!=null && engagmentUser.getUuid() != null && engagmentUser.getUuid().length() > 0) {
                        textViewSuggested.setText(view.getContext().getString(R.string.suggested_post));
                        view.findViewById(R.id.layout_sponsored).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.layout_sponsored).setVisibility(View.GONE);
                    }
                    populateFirstAttachment(post);

                    // The chips are built in a pre-draw pass because layoutChipsInRows needs the real
                    // width of layoutTaList. The listener removes itself and clears old chips, so
                    // it runs once per bind.
                    ViewTreeObserver vto;
                    // Fetches the observer fresh here; the listener below re-reads it when
                    // removing itself.
                    vto = layoutTaList.getViewTreeObserver();

                    // TA chips are laid out once the list width is known
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            layoutTaList.removeAllViews();
                            layoutTaList.getViewTreeObserver().removeOnPreDrawListener(this);
                            populateTA(post);
                            // Returning true lets the current frame draw, now with the chips just
                            // added.
                            return true;
                        }
                    });

                      // Post-type icon. `PostType.valueOf` needs the type name to match an enum
                      // constant exactly, including case, or it throws.
                      populatePostType(post);

                    // Copies the post's own favourite flag back onto it; the option menu later
                    // reads `isFavourite` to title its favourite item.
                    markFavourite(post.isFavourite());

                    // Sets the final banner text from the engagement type and user, for example
                    // "liked by" style messages that `Utility.getEngagementTypeMessage` builds.
                    if (engagmentUser!=null && engagmentUser.getUuid() != null && engagmentUser.getUuid().length() > 0) {
                        view.findViewById(R.id.layout_sponsored).setVisibility(View.VISIBLE);
                        textViewSuggested.setText(Utility.getEngagementTypeMessage(view.getContext(), post.getEngagementType(), engagmentUser));
                    } else {
                        view.findViewById(R.id.layout_sponsored).setVisibility(View.GONE);
                    }
                }

               // Hides suggestions left from an earlier like. They reappear only when
               // `SuggestedPostResponseListener` fills the layout for this bind.
               suggestedPostView = (LinearLayout) view.findViewById(R.id.liked_post_layout);
               suggestedPostView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps six post types to icons. Other enum constants hit the default case, which leaves the
     * image as it was.
     */
    private void populatePostType(TPostCard post) {
        ImageView posttypeimgview = view.findViewById(R.id.imageView_post_type);

        // Throws IllegalArgumentException for a type name that is not an exact constant name.
        ApplicationConstants.PostType postType = ApplicationConstants.PostType.valueOf(post.getTypeName());

        switch (postType) {
            case question:
                posttypeimgview.setImageResource(R.drawable.icon_patient_case_new_theme);
                break;
            case article:
                posttypeimgview.setImageResource(R.drawable.icon_article_new_theme);
                break;
            case news:
                posttypeimgview.setImageResource(R.drawable.icon_news_new_theme);
                break;
            case caseStudy:
                posttypeimgview.setImageResource(R.drawable.icon_awards_new_theme);
                break;
            case guideline:
                posttypeimgview.setImageResource(R.drawable.icon_guidelines_new_theme);
                break;
            case poll:
                posttypeimgview.setImageResource(R.drawable.icon_poll_new_theme);
                break;
            default:
                break;
        }


    }

    /**
     * Fills the attachment frame from the featured attachment URL. The URL is checked in order:
     * containing "youtube", then ending in ".mp4", then ".pdf", and anything else is treated as an
     * image. A null or empty URL hides the frame and leaves its old children in place.
     */
    private void populateFirstAttachment(TPostCard post) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenwidth = metrics.widthPixels;
        layoutAttachment.requestLayout();
            // Example: a screen 1080 px wide gives a height of 1080 / 1.777 = 607 px. The mp4 and
            // image branches later replace these layout params with a WRAP_CONTENT height, so only
            // the YouTube and PDF branches keep this computed height.
            layoutAttachment.getLayoutParams().height = (int)(screenwidth / 1.777);
        layoutAttachment.requestLayout();

        // A 5 dp top margin converted to pixels, for example 15 px at density 3.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                view.getContext().getResources().getDisplayMetrics());
        if (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {
            layoutAttachment.removeAllViews();
            // Any URL containing "youtube" is treated as a video link even if it also ends in
            // ".mp4" or ".pdf". The video id is parsed out of the URL, and the new `YouTubeView`
            // replaces the field that `stopPlayVideo` pauses.
            if(post.getFeaturedAttachmentUrl().contains("youtube")) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View youtubeView = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_youtube, null);
                mYouTubeView = new YouTubeView(youtubeView,(Activity) view.getContext(),isUserAuthorized);
                mYouTubeView.videoId = Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl());
                param.setMargins(0, pixel, 0, 0);
                layoutAttachment.addView(youtubeView,param);
            } else if(post.getFeaturedAttachmentUrl().endsWith(".mp4")){
                layoutAttachment.removeAllViews();
                // The video holder adds its own player into the frame. It is kept in
                // `exoVideoHolder`, so `stopPlayVideo` and `onScreenChange` can release it.
                exoVideoHolder = new ExoVideoHolder(layoutAttachment,false,isUserAuthorized);
                exoVideoHolder.setURL(post.getFeaturedAttachmentUrl());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, pixel, 0, 0);
                layoutAttachment.setLayoutParams(param);
            } else if (post.getFeaturedAttachmentUrl().endsWith(".pdf")) {
                // Shows a PDF through an embedded iframe viewer, with the attachment URL
                // URI-encoded into the viewer's query string.
                WebView webView = new WebView(view.getContext());
                String data = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + Uri.encode(post.getFeaturedAttachmentUrl()) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                // The listener returns true for every event, so the WebView never scrolls or
                // handles touches itself. Lifting a finger opens the raw attachment URL in
                // `CommonWebActivity` and logs an analytics event.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent intent = new Intent(view.getContext(), CommonWebActivity.class);
                            intent.putExtra("url", post.getFeaturedAttachmentUrl());
                            view.getContext().startActivity(intent);
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-App-Navigation")
                                    .setAction("Embed Attachment Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                                    .build());
                        }
                        return true;
                    }
                });
                webView.setWebViewClient(new WebViewClient());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.loadData(data, "text/html", "utf-8");
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                param.setMargins(0, pixel, 0, 0);
                layoutAttachment.addView(webView, param);

            } else {
                // Image attachment. Its size comes from `Utility.getImageLayoutParams`, and
                // Picasso resizes it to the screen width with a height of 0, which keeps the
                // image's aspect ratio. If the chosen Picasso instance is null, no load starts and
                // the view stays empty.
                layoutAttachment.removeAllViews();

                ImageView imageViews = new ImageView(view.getContext());
                imageViews.setAdjustViewBounds(true);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(-1, pixel, -1, 0);
                layoutAttachment.setLayoutParams(param);
                ViewGroup.LayoutParams imageViewParams;
                imageViewParams = Utility.getImageLayoutParams(post, layoutAttachment);
                layoutAttachment.addView(imageViews, imageViewParams);
                layoutAttachment.setVisibility(View.VISIBLE);
                // Feed cards load through the queued Picasso instance and carry "updates_tag",
                // which lets Picasso pause or cancel those requests as a group; other cards use
                // the plain instance without a tag.
                if(fromPostFeed){
                    if(VallaNex.getPicassoQueue()!=null){
                        imageViews.setAdjustViewBounds(true);
                        VallaNex.getPicassoQueue().load(post.getFeaturedAttachmentUrl()).tag("updates_tag").resize(Utility.getScreenWidth(layoutAttachment),0).placeholder(R.drawable.featured_attachment_place_holder).into(imageViews);
                    }
                }else{
                    if(VallaNex.getPicasso()!=null){
                        imageViews.setAdjustViewBounds(true);
                        VallaNex.getPicasso().load(post.getFeaturedAttachmentUrl()).placeholder(R.drawable.featured_attachment_place_holder).resize(Utility.getScreenWidth(layoutAttachment),0).into(imageViews);
                    }
                }
            }
            layoutAttachment.setVisibility(View.VISIBLE);
        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the TA chip text from the post's therapeutics. It shows at most two names and then a
     * "+ N more" entry. Example: [A, B, C, D] reaches i = 3 on C, `--i` brings i back to 2, and 4
     * − 2 = 2 gives "A,B,+ 2 more". Only the two named entries go into `taMap`. A null or empty
     * list adds no chips.
     */
    private void populateTA(final TPostCard post) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        HashMap<String, String> taMap = new HashMap<>();
        if (post.getTherapeutics() != null) {
            for (TBase ta : post.getTherapeutics()) {
                i++;
                if (i > 2) {
                    builder.append(",+ ").append((post.getTherapeutics().size() - --i)).append(" more");
                    break;
                }

                // Names are joined with commas and `populateSelectedTA` splits on commas, so a
                // name that itself contains a comma becomes two chips.
                builder.append(builder.length() == 0 ? ta.getName() : "," + ta.getName());
                taMap.put(ta.getName(), ta.getUuid());
            }
        }

        if (builder.length() > 0)
            populateSelectedTA(String.valueOf(builder), taMap);
    }

    /**
     * Turns each comma-separated entry into a small bold chip and tags it with its TA uuid from
     * `taMap`. The "+ N more" entry has no map key, so its tag is null. Any exception while
     * building the chips is caught and reported with a toast.
     */
    private void populateSelectedTA(String listSelectedItems, HashMap<String, String> taMap) {
        try {
            if (listSelectedItems != null && !listSelectedItems.isEmpty()) {
                String[] selectedArr = listSelectedItems.split(",");
                if (selectedArr != null & selectedArr.length > 0) {

                    TextView[] selectedTAs = new TextView[selectedArr.length];
                    for (int i = 0; i < selectedTAs.length; i++) {
                        selectedTAs[i] = new TextView(view.getContext());
                        if (taMap != null && taMap.size() > 0)
                            selectedTAs[i].setTag(taMap.get(selectedArr[i]));
                        selectedTAs[i].setTextSize(10);
                        selectedTAs[i].setText(selectedArr[i]);
                        selectedTAs[i].setTextColor(layoutTaList.getResources().getColor(R.color.ta_text));
                        selectedTAs[i].setTypeface(null, Typeface.BOLD);
                        selectedTAs[i].setBackgroundResource(R.drawable.ta_background);
                        selectedTAs[i].setPadding(10, 5, 10, 5);
                        // Chip tap: it runs the verification gate, then a chip with a uuid tag
                        // asks the server whether that speciality page is active. An untagged
                        // chip, which is the "+ N more" entry, opens the post detail screen
                        // instead.
                        selectedTAs[i].setOnClickListener(view -> {


                            if(!SharedPrefManager.getInstance(view.getContext()).isAccountVerified()){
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

                            if (view.getTag() != null) {
                                String taName = ((TextView) view).getText().toString();
                                String uuid = view.getTag().toString();
                                getSpecialityActive(uuid,taName);
                            } else {

                                Intent intent = new Intent(view.getContext(), PostDetailActivity.class);
                                intent.putExtra("postID", post.getUuid());
                                intent.putExtra("post", post);
                                view.getContext().startActivity(intent);

                            }
                            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Post Card TA Clicked").setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                                    .build());
                        });
                    }
                    // Chips are wrapped into rows here, which needs the list's measured width;
                    // that is why this runs from the pre-draw listener.
                    layoutChipsInRows(layoutTaList, selectedTAs, view.getContext());
                }
            }
        } catch (Exception e) {
            Toast.makeText(view.getContext(),"Error while populating TA",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Puts the TA uuid into the "active speciality page" endpoint and sends a GET request.
     * `ActiveSpecialityListner` picks the destination from the status code. A null network object,
     * or any exception, means no request and no feedback.
     */
    private void getSpecialityActive(String uuid,String taName) {
        try {
            String url = "https://www.medforum.example/api/v2/speciality-pages/:uuid/active";
            url = url.replace(":uuid", uuid);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new ActiveSpecialityListner(uuid,taName));
            }
        } catch (Exception e) {

        }

    }


    /**
     * Flow layout: each chip is measured at its natural size, wrapped, and added to the current
     * row until the running width reaches the parent width. The chip that overflows starts a new
     * row with a 10 px top margin. Example: with parent 300 and wrapped widths 120, 120 and 100,
     * the totals run 120, 240, 340, so the rows are [c1, c2] and [c3]. A first chip already at
     * least as wide as the parent commits an empty first row.
     */
    private void layoutChipsInRows(LinearLayout linSelected, View[] selectedTas, Context theContext) {
        // This is 0 if the list has not been laid out yet; then every chip meets the test and
        // lands in its own row.
        int parentWidth = linSelected.getWidth();
        int itemPaddingRight = 10;
        int rollingWidth = 0;
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout newLinear = new LinearLayout(theContext);
        newLinear.setLayoutParams(linLayoutParam);
        newLinear.setGravity(Gravity.START);
        newLinear.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < selectedTas.length; i++) {
            LinearLayout crtLayout = new LinearLayout(theContext);
            crtLayout.setOrientation(LinearLayout.HORIZONTAL);
            crtLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            crtLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // textview
            selectedTas[i].measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selectedTas[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

            // The 10 px right margin becomes part of the wrapper's measured width, so it counts
            // toward each row's running width.
            params.setMargins(0, 0, itemPaddingRight, 0);
            crtLayout.addView(selectedTas[i], params);
            // text layout
            crtLayout.measure(0, 0);
            rollingWidth += crtLayout.getMeasuredWidth();
            // check width
            if (rollingWidth >= parentWidth) {
                linSelected.addView(newLinear);
                newLinear = new LinearLayout(theContext);
                newLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                newLinear.setOrientation(LinearLayout.HORIZONTAL);
                newLinear.setGravity(Gravity.START);
                LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(crtLayout.getMeasuredWidth(), crtLayout.getMeasuredHeight());
                ((LinearLayout.LayoutParams) newLinear.getLayoutParams()).setMargins(0, 10, 0, 0);
                newLinear.addView(crtLayout, newParams);
                // The new row starts counting from this chip's width instead of from zero.
                rollingWidth = crtLayout.getMeasuredWidth();
            } else {
                newLinear.addView(crtLayout);
            }
        }
        // Commits the last row, which is never empty because the loop has just added a chip to it
        // or started it with one.
        linSelected.addView(newLinear);
        linSelected.invalidate();

    }

    public TPostCard getPost() {
        return post;
    }

    /**
     * True makes the banner visible, false hides it.
     */
    public void setSuggestedPostVisibility(boolean visible) {
        view.findViewById(R.id.layout_sponsored).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a POST with no parameters to this post's favourites endpoint. The local favourite flag
     * changes only when the reply arrives in `MarkedFavResponseListener`. Exceptions, including a
     * null `post`, are swallowed without feedback.
     */
    private void markFavouriteOnServer() {

        try {
            RequestParams params = new RequestParams();
            String url = "https://www.medforum.example/api/v2/posts/:uuid/favourites";
            url = url.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataRequestParams(url, params, new MarkedFavResponseListener());
            }
        } catch (Exception e) {

        }

    }

    /**
     * Same endpoint as marking a favourite but with DELETE; `MarkedUnfavResponseListener` clears
     * the local flag when the request succeeds.
     */
    private void markUnFavouriteOnServer() {

        try {
            RequestParams params = new RequestParams();
            String url = "https://www.medforum.example/api/v2/posts/:uuid/favourites";
            url = url.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.delete(url, params, new MarkedUnfavResponseListener());
            }
        } catch (Exception e) {

        }

    }

    /**
     * Sets the post's favourite flag, which is what the option menu and `handleFavouriteClick`
     * read to choose between add and remove.
     */
    private void markFavourite(boolean fav) {
        if (fav) {
            post.setFavourite(true);
        } else {
            post.setFavourite(false);
        }
    }

    public ExoVideoHolder getExoVideoHolder() {
        return exoVideoHolder;
    }

    public YouTubeView getYouTubeView() {
        return mYouTubeView;
    }

    public void setExoVideoHolder(ExoVideoHolder exoVideoHolder) {
        this.exoVideoHolder = exoVideoHolder;
    }

    /**
     * Drops the attachment's child views (YouTube view, player, WebView or image). The holder's
     * references to the YouTube and video holders are kept.
     */
    public void clearData() {
        layoutAttachment.removeAllViews();
    }

    /**
     * The `isRegistered` check avoids registering twice, which EventBus rejects with an exception.
     * Call it when the row becomes active, and pair it with `removeScreenChangeListner`.
     */
    public void registerScreenChangeListner() {
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    /**
     * Runs with the default POSTING thread mode, so it executes on the thread that posted the
     * event; the click handlers in this class post from the UI thread.
     */
    @Subscribe
    public void onScreenChange(TabChangeEvent event) {
        stopPlayVideo();
    }

    /**
     * Any exception, for example from unregistering a holder that was never registered, is
     * swallowed.
     */
    public void removeScreenChangeListner() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    /**
     * Callback to the owner when a block or unblock succeeds; `isHide` is true for block and false
     * for unblock.
     */
    public interface BlockedUserViewInterface {
        void refreshList(TPostDetail post, boolean isHide);
    }

    /**
     * Lets an owner implement only `needToUpdateItem`. The default `refreshList` forwards to it,
     * passing `isHide` as `isBlocked`.
     */
    public interface AdapterListener extends BlockedUserViewInterface {
        void needToUpdateItem(TPostDetail post, Boolean isBlocked);
        default void refreshList(TPostDetail post, boolean isHide) { needToUpdateItem(post, isHide); }
    }

    /**
     * On success the owner refreshes the row with hide set to true. The cast holds for posts bound
     * through `populateData`, which stores a `TPostDetail`. On failure a toast is shown and the
     * row is not changed.
     */
    private class HideUserPostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            blockedUserViewInterface.refreshList((TPostDetail) post, true);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.block_fail), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Handles the reply to `votePost`. The flag it is built with decides whether a success means a
     * like or an "inappropriate" report.
     */
    class VotePostResponseListener extends OnGetResponse {
        private final boolean isUpVote;

        VotePostResponseListener(final boolean isUpVote) {
            this.isUpVote = isUpVote;
        }

        /**
         * Like success: the like area becomes unclickable and the button shows the liked icon and
         * label. The count is raised by one locally, so a stored 4 shows "5 likes" and a stored 0
         * shows "1 like". From 1000 up, the formatted stored count is shown without adding one. It
         * then requests suggested posts for the post's last therapeutic.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (isUpVote) {

                view.findViewById(R.id.layout_likes).setClickable(false);
                TextView textViewLikeButton = (TextView) view.findViewById(R.id.textview_likes_button);
                textViewLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rate_us_dark_new_theme, 0, 0, 0);
                textViewLikeButton.setText(view.getContext().getResources().getString(R.string.liked));

                if (post.getVoteCount() > 0) {
                    if (post.getReachCount() > 0) {
                        view.findViewById(R.id.view_like).setVisibility(View.VISIBLE);
                    }
                    textViewLikeCount.setVisibility(View.VISIBLE);
                    if (post.getVoteCount() >= 1000)
                        textViewLikeCount.setText(Utility.coolFormat(post.getVoteCount(), 0).concat(" ").concat(view.getContext().getString(R.string.likes)));
                    else {
                        long likeCount = post.getVoteCount() + 1;
                        textViewLikeCount.setText(String.valueOf(likeCount).concat(" ").concat(view.getContext().getString(R.string.likes)));
                    }
                } else {
                    textViewLikeCount.setVisibility(View.VISIBLE);
                    if (post.getReachCount() > 0) {
                        view.findViewById(R.id.view_like).setVisibility(View.VISIBLE);
                    }
                    textViewLikeCount.setText("1 ".concat(view.getContext().getString(R.string.like)));
                }

                callSuggestedPostApi();
            } else {
                // A successful non-like vote comes from the menu's inappropriate action and only
                // shows a confirmation toast.
                Toast.makeText(view.getContext(), view.getContext().getString(R.string.delete_request_submitted), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.forbidden_vote), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a JSON vote body to this post's voters endpoint. A like sends voteType "1" with hint
     * "vote-up"; the other path sends "8" with "vote-down". Exceptions from building the body or
     * entity are printed, and nothing is sent.
     */
    private void votePost(boolean isUpVote) {

        try {
            // JSON OBJECT STRING CREATION
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("voteType", isUpVote ? "1" : "8");
            jsonParams.put("hint", isUpVote ? "vote-up" : "vote-down");
            jsonParams.put("source", "Android");
            String url = "https://www.medforum.example/api/v2/posts/:uuid/voters";
            url = url.replace(":uuid", post.getUuid());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataJson(view.getContext(), url, new StringEntity(jsonParams.toString()), "application/json", new VotePostResponseListener(isUpVote));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for posts suggested for the post's last therapeutic uuid. A null or empty therapeutics
     * list throws inside the try, so the error is printed and no request is made.
     */
    private void callSuggestedPostApi() {

        try {
            String url = "https://www.medforum.example/api/v2/suggested-post?tuuid="
                    .concat(post.getTherapeutics().get(post.getTherapeutics().size() - 1).getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, new RequestParams(), new SuggestedPostResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unblock reply. Success refreshes the row with hide set to false so the owner can restore it;
     * failure shows a toast.
     */
    private class UnHideUserPostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            blockedUserViewInterface.refreshList((TPostDetail) post, false);
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.unblock_fail), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the body as a JSON array of posts. A non-empty body is rendered and the suggestions
     * layout shown; an empty body is only logged. A body that is not a valid array is printed and
     * ignored.
     */
    private class SuggestedPostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String data = null;
            try {
                data = new String(response);
                if (!data.isEmpty()) {
                    JSONArray result = new JSONArray(data);
                    populateSuggestedPosts(result);
                    suggestedPostView = (LinearLayout) view.findViewById(R.id.liked_post_layout);
                    suggestedPostView.setVisibility(View.VISIBLE);
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {

        }
    }

    /**
     * Replaces the rows this holder added earlier with one popular-post card per element, with 0.5
     * dp dividers between cards but not after the last. Example: density 3 gives a 1 px divider,
     * since 1.5 is truncated, and density 1 truncates to 0 px. An element that fails to parse is
     * skipped. An empty array changes nothing and leaves the progress bar as it was.
     */
    private void populateSuggestedPosts(JSONArray feedArray) {
        if (feedArray != null && feedArray.length() > 0) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.findViewById(R.id.progressBar_suggested).setVisibility(View.GONE);
            for (View row : suggestedRows) {
                suggestedPostView.removeView(row);
            }
            suggestedRows.clear();
            for (int i = 0; i < feedArray.length(); i++) {
                try {
                    Gson gson = new Gson();
                    // This local `post` shadows the field, so the bound card's post is not
                    // touched.
                    TPostDetail post = gson.fromJson(feedArray.getString(i), new TypeToken<TPostDetail>() {
                    }.getType());
                    View v =
                            LayoutInflater.from(view.getContext()).inflate(R.layout.card_popular_post, null);
                    PopularPostHolder holder = new PopularPostHolder(v);
                    holder.populateData(post);
                    holder.hideReadingHistoryLabel();
                    suggestedPostView.addView(v, layoutParam);
                    suggestedRows.add(v);
                    // separator between items, not after the last one
                    if (i != feedArray.length() - 1) {
                        View anchorView = new View(view.getContext());
                        int heightInPixel = (int) (0.5 * view.getContext().getResources().getDisplayMetrics().density);
                        LinearLayout.LayoutParams anchorParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPixel);
                        anchorView.setLayoutParams(anchorParam);
                        anchorView.setBackgroundColor(view.getContext().getResources().getColor(R.color.off_white));
                        suggestedPostView.addView(anchorView);
                        suggestedRows.add(anchorView);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds the card's overflow menu by item position. Item 0 is shown or hidden by the share
     * flag, and only when the post has flags. Item 1's title is add or remove from favourites
     * depending on the current state. Items 4 and 5 are always hidden, and items 2 and 3 are
     * hidden on the user's own posts.
     */
    private void loadPopUpMenu() {
        PopupMenu popup = new PopupMenu(view.getContext(), view.findViewById(R.id.button_option_menu));
        popup.inflate(R.menu.menu_post_card);
        if (post != null && post.getInfocenter()!= null && post.getInfocenter().getFlags() != null && post.getInfocenter().getFlags().size()>0) {
            for(String flag : post.getInfocenter().getFlags()){
                if(flag.equalsIgnoreCase("share"))
                    showShareMenu = true;
            }
            popup.getMenu().getItem(0).setVisible(showShareMenu);
        }
        if(post.isFavourite())popup.getMenu().getItem(1).setTitle(view.getContext().getString(R.string.remove_from_favourite));
        else popup.getMenu().getItem(1).setTitle(view.getContext().getString(R.string.add_to_favourite));
        popup.getMenu().getItem(4).setVisible(false);
        popup.getMenu().getItem(5).setVisible(false);
        // The local user must be non-null here. On their own posts users
        // cannot flag or block themselves.
        if(post.getUser() != null && post.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())){
            popup.getMenu().getItem(2).setVisible(false);
            popup.getMenu().getItem(3).setVisible(false);
        }
        // Each action logs an analytics event labelled with the user name and post title. An
        // exception thrown by a handler is printed, and the click reports as unhandled.
        popup.setOnMenuItemClickListener((MenuItem item) -> {
            try {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        sharePost();
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("Post Card Option Menu Share Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                .build());
                        return true;
                    case R.id.action_favourite:
                        handleFavouriteClick();
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("Post Card Option Menu Favourite Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                .build());
                        return true;
                    case R.id.action_inappropriate:
                        votePost(false);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("Post Card Option Menu Flag Inappropriate Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                .build());
                        return true;
                    case R.id.action_block:
                        hideUnHideUser(true);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("Post Card Option Menu Hide Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                .build());
                        return true;
                    case R.id.action_edit:
                        return true;
                    case R.id.action_delete:
                        return true;

                }
                return false;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        popup.show();
    }

    /**
     * Sends the author's uuid and the feed page's ordinal to the block or unblock endpoint, and
     * picks the matching reply listener. A missing author throws a NullPointerException inside the
     * try, so the error is printed and nothing is sent.
     */
    private void hideUnHideUser(boolean isHideUser) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("uuid", post.getUser().getUuid());
            jsonParams.put("sourcePage", ApplicationConstants.SourcePage.FEED_PAGE.ordinal());

            String url = isHideUser ? "https://www.medforum.example/api/v2/block-user" : "https://www.medforum.example/api/v2/unblock-user";

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataJson(view.getContext(), url, new StringEntity(jsonParams.toString()), "application/json", isHideUser ? new HideUserPostResponseListener() : new UnHideUserPostResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole post to the share screen as an intent extra.
     */
    private void sharePost() {
        Intent intent = new Intent(view.getContext(), SharePostActivity.class);
        intent.putExtra("post", post);
        view.getContext().startActivity(intent);
    }

    /**
     * The flag is set only when the reply has a non-null body; an empty success leaves the
     * favourite state and shows no toast.
     */
    class MarkedFavResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (response != null) {
                Toast.makeText(view.getContext(), view.getContext().getString(R.string.favourite_success), Toast.LENGTH_LONG).show();
                markFavourite(true);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors `MarkedFavResponseListener` for removal: a non-null body clears the flag and shows a
     * toast.
     */
    class MarkedUnfavResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (response != null) {
                Toast.makeText(view.getContext(), view.getContext().getString(R.string.unfavourite_success), Toast.LENGTH_LONG).show();
                markFavourite(false);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    public void showProgressBar() {
        view.findViewById(R.id.progress_bar_post_edge_card).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        view.findViewById(R.id.progress_bar_post_edge_card).setVisibility(View.GONE);
    }

    /**
     * Shows the strip again only when the list is non-empty. It does not build the adapter, so it
     * relies on the constructor having called `setTA`.
     */
    public void showSpeciality() {
        if(specialityList!=null) {
            if (specialityList.size() > 0)
                specialityCardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpeciality() {
        specialityCardView.setVisibility(View.GONE);
    }

    /**
     * Toggles the favourite based on the current local flag. The flag flips only when the server
     * replies, so a second tap before then sends the same request again. Each path logs two
     * analytics events.
     */
    private void handleFavouriteClick() {
        if (post != null) {

            if (post.isFavourite()) {
                markUnFavouriteOnServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Unfavourite Clicked").setLabel("Post Detail Screen")
                        .build());
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Unfavourite Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());

            } else {
                markFavouriteOnServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Favourite Clicked").setLabel("Post Detail Screen")
                        .build());
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Favourite Clicked").setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());

            }
        }
    }

    /**
     * Decides where a TA chip leads, using the reply to the active-speciality check. It keeps the
     * uuid and name for the fallback screen.
     */
    class ActiveSpecialityListner extends OnGetResponse {
        String taUUID;
        String taName;

         ActiveSpecialityListner(String taUUID,String taName) {
            this.taUUID=taUUID;
            this.taName=taName;
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Only status 200 opens the speciality page. Any other success code is ignored.
            if (statusCode == 200) {
                callSpecialityPage(taUUID);
            }
        }

        @Override
        public void onFailure( int statusCode, byte[] errorResponse) {
            // A 404 means there is no active speciality page, so the user goes to a post list
            // filtered by this TA's uuid and name. Any other failure shows a communication-error
            // toast.
            if (statusCode == 404) {
                Intent intent=new Intent(mContext,PostsFilterActivity.class);
                intent.putExtra("url", "https://www.medforum.example/api/v2/posts");
                intent.putExtra("uuid", taUUID);
                intent.putExtra("name", taName);

                mContext.startActivity(intent);

            }else{
                Toast.makeText(view.getContext(), view.getContext().getString(R.string.communication_error), Toast.LENGTH_LONG).show();
            }

        }
    }
}
