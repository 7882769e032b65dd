/*
 * Binds a comment or a reply to a comment card inside a RecyclerView list and handles the card's
 * taps, menu and network actions. A top-level card goes through populateData, which first runs
 * populateReplyData on the same object and then rebuilds the reply link, the nested reply rows,
 * the attachment size and the highlight. Each nested reply gets its own inflated card and holder,
 * bound with populateReplyData alone. The comment, reply and post fields set during binding are
 * what the click listeners, the popup menu and the vote, flag and delete requests read later. The
 * response listeners update the card, show a toast, or ask the host interactor to refresh.
 */
package com.vallanex.nativeui;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;
import dtos.user.TUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.EmojiTextView;
import utils.LinkUtils;

/**
 * One holder serves either a top-level card (bound with populateData) or a nested reply card
 * (bound with populateReplyData only). Nested holders are created inside populateData and are not
 * tracked by the RecyclerView. Every listener reads the model fields, so a populate call must come
 * before any user interaction with the card.
 */
public class CommentCardHolder extends RecyclerView.ViewHolder {
    private final View commentView;
    private CommentCardInteractor commentCardInteractor;
    private LinearLayout layoutCard;
    /**
     * Set only by populateData, so it stays null in nested reply holders. The vote, flag and
     * delete URL builders use that null to choose between comment and reply.
     */
    private TComment comment = null;
    /**
     * Set by populateReplyData. On a top-level card it holds the same object as comment, because
     * populateData passes its comment into populateReplyData.
     */
    private TReply reply = null;
    private TPostDetail post = null;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName;
    private TextView textViewAuthorDesignation;
    private TextView textViewDate;
    private EmojiTextView textViewContent;
    private LinearLayout layoutReplies;
    private TextView textViewReply;
    private final View viewDeleteCountDot;
    private final TextView textViewDelete;
    private ImageView ivAttachment;
    private TextView textViewVote;
    private TextView textViewVoteCount;
    private View viewVoteCountDot;
    private TextView textViewEdit;
    private final TextView textViewEdited;
    private final ImageView buttonOptionMenu;
    final View viewCommentSeparator;
    private final View viewReplyDot;
    private final View viewLikeDot;
    /**
     * Parses the server's creation and deletion timestamps: date, 24-hour time, then a fraction of
     * a second. Any other shape raises ParseException, and the date label keeps its previous text.
     */
    private final SimpleDateFormat format;
    /**
     * Pixel bounds for the attachment preview. Landscape images take this width, while portrait
     * and square images take maxAttachmentHeight as their height.
     */
    private float maxAttachmentWidth;
    private float maxAttachmentHeight;

    public CommentCardHolder(View itemView, CommentCardInteractor commentCardInteractor) {
        super(itemView);
        commentView = itemView;
        this.commentCardInteractor = commentCardInteractor;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        layoutCard = itemView.findViewById(R.id.layout_card);
        LinearLayout layoutAuthor = itemView.findViewById(R.id.layout_author);
        imageViewAuthorPicture = itemView.findViewById(R.id.imageView_author_picture);
        textViewAuthorName = itemView.findViewById(R.id.textView_author_name);
        textViewAuthorDesignation = itemView.findViewById(R.id.textView_designation);
        textViewDate = itemView.findViewById(R.id.textView_date);
        textViewContent = itemView.findViewById(R.id.textView_content);
        layoutReplies = itemView.findViewById(R.id.layout_replies);
        textViewReply = itemView.findViewById(R.id.textView_reply);
        viewDeleteCountDot = itemView.findViewById(R.id.view_delete_count_dot);
        textViewDelete = itemView.findViewById(R.id.textView_delete);
        ivAttachment = itemView.findViewById(R.id.ivAttachment);
        textViewVote = itemView.findViewById(R.id.textView_vote);
        textViewVoteCount = itemView.findViewById(R.id.textView_vote_count);
        viewVoteCountDot = itemView.findViewById(R.id.view_vote_count_dot);
        textViewEdit = itemView.findViewById(R.id.textView_edit);
        textViewEdited = itemView.findViewById(R.id.textView_edited);
        buttonOptionMenu = itemView.findViewById(R.id.button_option_menu);
        viewCommentSeparator = itemView.findViewById(R.id.view_comment_separator);
        viewReplyDot = itemView.findViewById(R.id.view_reply_dot);
        viewLikeDot = itemView.findViewById(R.id.view_like_dot);
        // The connector line stays hidden until populateData finds replies to show.
        commentView.findViewById(R.id.relative_line).setVisibility(View.INVISIBLE);

        // Emoji images are sized to the text's pixel size so they line up with the surrounding
        // characters.
        textViewContent.setEmojiconSize((int) textViewContent.getTextSize());

        // Taps on the card body only log; all real actions are on the inner views.
        itemView.setOnClickListener(view -> Log.d("Vallanex", "card clicked"));

        // The comment's author wins over the reply's author. If the chosen model has no user, no
        // profile opens, but the analytics event below is still sent.
        layoutAuthor.setOnClickListener(view -> {
            if (comment != null) {
                if (comment.getUser() != null) {
                    Intent userProfile = new Intent(view.getContext(), UserProfileActivity.class);
                    userProfile.putExtra("uuid", comment.getUser().getUuid());
                    view.getContext().startActivity(userProfile);
                }
            } else if (reply != null) {
                if (reply.getUser() != null) {
                    Intent userProfile = new Intent(view.getContext(), UserProfileActivity.class);
                    userProfile.putExtra("uuid", reply.getUser().getUuid());
                    view.getContext().startActivity(userProfile);
                }
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Comment card Author Info Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // Opens the attachment viewer at index 0 with zoom on. It passes the comment for top-level
        // cards and the reply for nested ones.
        ivAttachment.setOnClickListener(view -> {
            Intent attachmentViewActivity = new Intent(view.getContext(), AttachmentViewActivity.class);
            attachmentViewActivity.putExtra("zoomEnabled", true);
            attachmentViewActivity.putExtra("current", 0);
            if (comment != null) {
                attachmentViewActivity.putExtra("comment", comment);
            } else {
                attachmentViewActivity.putExtra("reply", reply);
            }
            view.getContext().startActivity(attachmentViewActivity);
        });

        buttonOptionMenu.setOnClickListener(view -> loadPopUpMenu());
        // Defaults come from dimension resources, already converted to pixels. The setters can
        // replace them after construction.
        maxAttachmentWidth = commentView.getContext().getResources().getDimension(R.dimen.dp250);
        maxAttachmentHeight = commentView.getContext().getResources().getDimension(R.dimen.dp200);
    }

    /**
     * Binds a top-level comment, and the order of steps matters. populateReplyData runs first on
     * the same object; it hides the reply link and empties layoutReplies. This method then shows
     * the link again (unless the post forbids it) and rebuilds the nested replies. Calling
     * populateReplyData alone leaves a card with no reply link and no nested replies.
     */
    public void populateData(TComment comment, TPostDetail post) {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, layoutCard.getContext().getResources().getDisplayMetrics());
        this.comment = comment;
        this.post = post;
        populateReplyData(comment, post);

        // The reply editor gets the comment twice, as "comment" and as "replyToComment", plus the
        // post id. So post must be non-null by the time this is tapped.
        textViewReply.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), WriteCommentActivity.class);
            intent.putExtra("type", WriteCommentActivity.TYPE_REPLY);
            intent.putExtra("comment", comment);
            intent.putExtra("postID", post.getUuid());
            intent.putExtra("replyToComment", comment);
            view.getContext().startActivity(intent);

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Comment card Reply Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // Replies are always offered at this point; the post check below is the only thing that
        // hides them again.
        boolean replyEnabled = true;
        viewReplyDot.setVisibility(replyEnabled ? View.VISIBLE : View.GONE);
        textViewReply.setVisibility(replyEnabled ? View.VISIBLE : View.GONE);

        // Replies are hidden when the post has comments disabled. They are also hidden when the
        // post has an info center and the local user is not an info-center user.
        if (post != null && (post.getCommentDisabled() || (post.getInfocenter() != null && !VallaNex.getLocalUser().isIcUser()))) {
            replyDisabled();
        }

        // Clearing first stops a recycled card from showing the previous comment's replies.
        layoutReplies.removeAllViews();
        if (comment.getReplies() != null && comment.getReplies().size() > 0) {
            LayoutInflater inflaterObj = (LayoutInflater) layoutReplies.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            commentView.findViewById(R.id.relative_line).setVisibility(View.VISIBLE);
            // Each reply gets its own inflated card_comment view and a fresh holder sharing this
            // interactor. An exception on one reply is printed, and the loop moves on to the
            // remaining replies. Because the view is inflated with a null parent, its layout
            // params come from addView.
            for (int i = 0; i < comment.getReplies().size(); i++) {
                try {
                    TReply reply = comment.getReplies().get(i);
                    View view = null;
                    if (inflaterObj != null) {
                        view = inflaterObj.inflate(R.layout.card_comment, null);
                    }
                    CommentCardHolder commentCardHolder = new CommentCardHolder(view, commentCardInteractor);
                    // The bounds are copied after populateReplyData has run. So that call sizes
                    // the nested attachment with the child's own resource defaults, and the copied
                    // values only affect later binding of that holder.
                    commentCardHolder.populateReplyData(reply, post);
                    commentCardHolder.setMaxAttachmentWidth(maxAttachmentWidth);
                    commentCardHolder.setMaxAttachmentHeight(maxAttachmentHeight);
                    layoutReplies.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            commentView.findViewById(R.id.relative_line).setVisibility(View.INVISIBLE);
        }

        if (reply.getBodyText() != null && reply.getBodyText().startsWith("$*u")) {
            String url = "https://cdn.medforum-org.example/assets/images/feed/uuid.png";
            Pattern p = Pattern.compile("\\$\\*s\\((.{36})\\)\\*\\$");
            Matcher m = p.matcher(reply.getBodyText());
            while (m.find()) {
                url = url.replace("uuid", m.group(1));
            }

            if (!url.equals("https://cdn.medforum-org.example/assets/images/feed/uuid.png"))
                VallaNex.getPicassoQueue()
                        .load(comment.getFeaturedAttachmentUrl()).placeholder(R.drawable.article_placeholder)
                        .into(ivAttachment);
        }

        // A missing width or height counts as 0. There is no 0x0 check here, so two zeros fall
        // into the square branch. Visibility is left as populateReplyData set it, and that call
        // already hid the view for 0x0.
        float ivAttachmentOriginalWidth = comment.getFeaturedAttachmentWidth() == null ? 0 : comment.getFeaturedAttachmentWidth();
        float ivAttachmentOriginalHeight = comment.getFeaturedAttachmentHeigth() == null ? 0 : comment.getFeaturedAttachmentHeigth();
        Log.d("image fetching", "Image got");
        // Landscape: the width is fixed at maxAttachmentWidth and the height is scaled by the
        // aspect ratio. For example, 800x400 with a 500 px bound gives 500x250.
        if (ivAttachmentOriginalWidth > ivAttachmentOriginalHeight) {
            ivAttachment.requestLayout();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivAttachment.getLayoutParams();
            layoutParams.height = (int) (ivAttachmentOriginalHeight / ivAttachmentOriginalWidth * maxAttachmentWidth);
            layoutParams.width = (int) maxAttachmentWidth;
            ivAttachment.setLayoutParams(layoutParams);
        } else if (ivAttachmentOriginalHeight > ivAttachmentOriginalWidth) {
            int width = (int) (maxAttachmentHeight * (ivAttachmentOriginalWidth / ivAttachmentOriginalHeight));
            ivAttachment.requestLayout();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivAttachment.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = (int) maxAttachmentHeight;
            ivAttachment.setLayoutParams(layoutParams);
        } else {
            ivAttachment.requestLayout();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivAttachment.getLayoutParams();
            layoutParams.width = (int) maxAttachmentHeight;
            layoutParams.height = (int) maxAttachmentHeight;
            ivAttachment.setLayoutParams(layoutParams);
        }
        // This load runs on every top-level bind, even when populateReplyData hid the view for a
        // 0x0 attachment. The view stays hidden in that case.
        VallaNex.getPicassoQueue()
                .load(comment.getFeaturedAttachmentUrl()).placeholder(R.drawable.article_placeholder)
                .into(ivAttachment);

        // A selected comment fades from the chat background to light blue and back. A repeat count
        // of 1 plays the 1000 ms cycle twice.
        if (comment.isSelected()) {
            int toDarkColor = layoutCard.getContext().getResources().getColor(R.color.lighter_blue);
            int originalColor = layoutCard.getContext().getResources().getColor(R.color.chat_background_color);

            ObjectAnimator colorFade = ObjectAnimator.ofObject(layoutCard, "backgroundColor", new ArgbEvaluator(),
                    originalColor,
                    toDarkColor, originalColor);
            colorFade.setRepeatCount(1);
            colorFade.setDuration(1000);
            colorFade.start();
        } else {
            int toDarkColor = layoutCard.getContext().getResources().getColor(R.color.chat_background_color);
            int originalColor = layoutCard.getContext().getResources().getColor(R.color.chat_background_color);

            ObjectAnimator colorFade = ObjectAnimator.ofObject(layoutCard, "backgroundColor", new ArgbEvaluator(),
                    originalColor,
                    toDarkColor, originalColor);
            colorFade.setDuration(1);
            colorFade.start();
        }
    }

    /**
     * Builds a new popup for each tap on the option button, with item visibility depending on who
     * wrote the bound reply.
     */
    private void loadPopUpMenu() {
        PopupMenu popup = new PopupMenu(buttonOptionMenu.getContext(), buttonOptionMenu);
        // Force the popup menu to show item icons
        try {
            // Looks up PopupMenu's internal helper by the field name "mPopup" and calls
            // setForceShowIcon(true) on it. If no field has that name, the loop ends with no
            // change. Any reflective failure is printed, and the menu is still shown.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.inflate(R.menu.menu_comment_card);
        // The first two menu items stay visible only when the local user wrote this reply and it
        // is not deleted. On a top-level card, reply is the comment itself.
        if (!VallaNex.getLocalUser().getUuid().equals(reply.getUser().getUuid()) || reply.getDeletedDate() != null) {
            popup.getMenu().getItem(0).setVisible(false);
            popup.getMenu().getItem(1).setVisible(false);
        }

        // Returning true marks an item as handled. Any exception inside is printed, and the
        // listener then returns false.
        popup.setOnMenuItemClickListener((MenuItem item) -> {
            try {
                int itemId = item.getItemId();
                if (itemId == R.id.action_delete) {
                    // Deletion waits for confirmation: the request is sent only from the positive
                    // button. The analytics event below is sent as soon as the dialog opens,
                    // whatever the user chooses.
                    AlertDialog.Builder builder = new AlertDialog.Builder(commentView.getContext(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(commentView.getContext().getResources().getString(R.string.delete_confirmation));

                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCommentReply();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Comment Deleted")
                            .setLabel(VallaNex.getUserName() + " - " + comment.getUuid())
                            .build());

                    return true;
                }
                if (itemId == R.id.action_edit) {
                    // Editing is handed to the host through the interactor. It receives the bound
                    // reply, which is the comment object on top-level cards.
                    commentCardInteractor.onReplyEditClick(reply);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Comment Edited")
                            .setLabel(VallaNex.getUserName() + " - " + comment.getUuid())
                            .build());

                    return true;
                }
                if (itemId == R.id.action_inappropriate) {
                    flagComment();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Comment Flag Raised")
                            .setLabel(VallaNex.getUserName() + " - " + comment.getUuid())
                            .build());

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        popup.show();
    }

    /**
     * Hides only the reply link and its dot; the nested replies in layoutReplies are not touched.
     */
    private void replyDisabled() {
        viewReplyDot.setVisibility(View.GONE);
        textViewReply.setVisibility(View.GONE);
    }

    /**
     * Binds one reply, or a top-level comment passed in by populateData, and resets every view a
     * recycled holder may have changed. reply and reply.getUser() are dereferenced later without
     * null checks, so both must be non-null.
     */
    public void populateReplyData(TReply reply, TPostDetail post) {
        this.reply = reply;
        this.post = post;

        // Nested replies never show a reply link. populateData turns it back on for top-level
        // cards after this method returns.
        replyDisabled();

        // Background and avatar are reset first, so a recycled card starts from defaults before
        // the new data is applied.
        layoutCard.setBackgroundColor(layoutCard.getResources().getColor(R.color.chat_background_color));
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        if (reply != null && reply.getUser() != null) {
            // A missing or empty name leaves the name view's previous text in place.
            if (reply.getUser().getAuthorName() != null && !reply.getUser().getAuthorName().isEmpty())
                textViewAuthorName.setText(reply.getUser().getAuthorName());

            if (reply.getUser().getDesignation() != null && !reply.getUser().getDesignation().isEmpty()) {
                textViewAuthorDesignation.setText(reply.getUser().getDesignation());
                textViewAuthorDesignation.setVisibility(View.VISIBLE);
            } else {
                textViewAuthorDesignation.setVisibility(View.GONE);
            }
        }

        if (reply.isVoted()) {
            textViewVote.setTypeface(null, Typeface.BOLD);
            textViewVote.setText(textViewVote.getContext().getString(R.string.liked));
        } else {
            textViewVote.setTypeface(null, Typeface.NORMAL);
            textViewVote.setText(textViewVote.getContext().getString(R.string.like));
        }

        // The count and its dot appear only for a count above zero. Tapping the count opens the
        // voter list for this reply under the post, titled with the count and limited to that many
        // users.
        if (reply.getVoteCount() > 0) {
            textViewVoteCount.setText(String.valueOf(reply.getVoteCount()));
            textViewVoteCount.setOnClickListener(view -> {
                Intent intent = new Intent(view.getContext(), UserListActivity.class);
                intent.putExtra("url", "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters".
                        replace(":uuid", post.getUuid()).
                        replace(":commentuuid", reply.getUuid()));
                intent.putExtra("title", reply.getVoteCount() + " " + view.getContext().getString(R.string.voters_list_title));
                intent.putExtra("maxLimit", Integer.parseInt(reply.getVoteCount() + ""));
                view.getContext().startActivity(intent);

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Comment card Vote Count Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });

            viewLikeDot.setVisibility(View.VISIBLE);
            textViewVoteCount.setVisibility(View.VISIBLE);
        } else {
            viewLikeDot.setVisibility(View.GONE);
            textViewVoteCount.setVisibility(View.GONE);
        }

        // A vote is sent only when the model says the user has not voted; the analytics event is
        // sent either way. isVoted is read from the model and is not changed when a vote succeeds.
        // So a second tap after a successful vote sends another request.
        textViewVote.setOnClickListener(view -> {
            if (!reply.isVoted()) {
                voteComment();
            } else{
                Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.already_voted), Toast.LENGTH_LONG).show();
            }

            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Comment card Vote Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // A deleted reply shows the placeholder from deleteMsg, and its date becomes the deletion
        // time. If that timestamp fails to parse, the current time written by deleteMsg stays.
        if (reply.getDeletedDate() != null) {
            deleteMsg();
            ivAttachment.setVisibility(View.GONE);
            try {
                textViewDate.setText(Utility.convertDate(format.parse(reply.getDeletedDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            textViewDelete.setVisibility(View.GONE);
            viewDeleteCountDot.setVisibility(View.GONE);
            textViewEdit.setVisibility(View.GONE);
            if (reply.isVoted()) {
                viewVoteCountDot.setVisibility(View.GONE);
            }
        } else {
            // Undoes the grey italic styling and block icon that a recycled holder may carry from
            // a deleted reply.
            textViewContent.setTextColor(Color.BLACK);
            textViewContent.setCompoundDrawablePadding(0);
            textViewContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textViewContent.setTypeface(null, Typeface.NORMAL);
            if (reply.getCreationDate() != null) {
                try {
                    textViewDate.setText(Utility.convertDate(format.parse(reply.getCreationDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The edited marker shows whenever the model has an edited date, regardless of its
            // value.
            textViewEdited.setVisibility(reply.getEditedDate() == null ? View.GONE : View.VISIBLE);

            if (reply.getBodyText() != null && reply.getBodyText().startsWith("$*u")) {
                String url = "https://cdn.medforum-org.example/assets/images/feed/uuid.png";
                Pattern p = Pattern.compile("\\$\\*s\\((.{36})\\)\\*\\$");
                Matcher m = p.matcher(reply.getBodyText());
                while (m.find()) {
                    url = url.replace("uuid", m.group(1));
                }

                if (!url.equals("https://cdn.medforum-org.example/assets/images/feed/uuid.png"))
                    VallaNex.getPicassoQueue()
                            .load(reply.getFeaturedAttachmentUrl()).placeholder(R.drawable.article_placeholder)
                            .into(ivAttachment);
            }

            float ivAttachmentOriginalWidth = reply.getFeaturedAttachmentWidth() == null ? 0 :
                    reply.getFeaturedAttachmentWidth();
            float ivAttachmentOriginalHeight = reply.getFeaturedAttachmentHeigth() == null ? 0 : reply.getFeaturedAttachmentHeigth();
            Log.d("image fetching", "Image got");
            // When both dimensions are missing or zero, the preview is hidden and nothing is
            // loaded. If only one is zero, the view still shows. For example, width 0 and height
            // 600 takes the portrait branch and gets width 0.
            if (ivAttachmentOriginalWidth == 0 && ivAttachmentOriginalHeight == 0) {
                ivAttachment.setVisibility(View.GONE);
            } else {
                // Uses the same aspect-ratio rules as populateData. For example, 400x800 with a
                // 400 px height bound gives 200x400.
                if (ivAttachmentOriginalWidth > ivAttachmentOriginalHeight) {
                    ivAttachment.requestLayout();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivAttachment.getLayoutParams();
                    layoutParams.height = (int) (ivAttachmentOriginalHeight / ivAttachmentOriginalWidth * maxAttachmentWidth);
                    layoutParams.width = (int) maxAttachmentWidth;
                    ivAttachment.setLayoutParams(layoutParams);
                } else if (ivAttachmentOriginalHeight > ivAttachmentOriginalWidth) {
                    int width = (int) (maxAttachmentHeight * (ivAttachmentOriginalWidth / ivAttachmentOriginalHeight));
                    ivAttachment.requestLayout();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivAttachment.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = (int) maxAttachmentHeight;
                    ivAttachment.setLayoutParams(layoutParams);
                } else {
                    ivAttachment.requestLayout();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivAttachment.getLayoutParams();
                    layoutParams.width = (int) maxAttachmentHeight;
                    layoutParams.height = (int) maxAttachmentHeight;
                    ivAttachment.setLayoutParams(layoutParams);
                }
                // Visibility is set back explicitly, because a recycled or deleted card may have
                // hidden the view.
                ivAttachment.setVisibility(View.VISIBLE);
                VallaNex.getPicassoQueue()
                        .load(reply.getFeaturedAttachmentUrl()).placeholder(R.drawable.avatar_100x100)
                        .into(ivAttachment);
            }
            // The HTML body is preferred over the plain text, and an empty string is used when
            // neither exists. The two-character sequence backslash-n becomes a break tag before
            // parsing. The parsed text is then trimmed at the end and flattened to a plain String,
            // so any styling from the HTML is dropped.
            String bodyRaw;
            if (reply.getBodyHtml() != null && !reply.getBodyHtml().isEmpty()) {
                bodyRaw = Utility.trimTrailingWhitespace(Html.fromHtml(reply.getBodyHtml().replace("\\n", "</br>"))).toString();
            } else if (reply.getBodyText() != null) {
                bodyRaw = Utility.trimTrailingWhitespace(Html.fromHtml(reply.getBodyText().replace("\\n", "</br>"))).toString();
            } else
                bodyRaw = "";

            // With a mention map, the body becomes a spannable with clickable names and LinkUtils
            // is not used. Without the map, only LinkUtils link handling applies.
            if (reply.getMentionUsers() != null) {
                Map<String, Object> mentionUsersDetail = new HashMap<>();
                // Tokens are "$*u(", exactly 36 characters, then ")*$". The matcher keeps scanning
                // the string it was created on, so rewriting bodyRaw inside the loop does not
                // disturb the search. A token whose id is not a key of the mention map stays in
                // the text unchanged.
                Pattern p = Pattern.compile("\\$\\*u\\((.{36})\\)\\*\\$");
                Matcher m = p.matcher(bodyRaw);
                while (m.find()) {

                    String uid = m.group(1);

                    // Every copy of this token becomes the name of the user with this uid, recorded
                    // in mentionUsersDetail against the uid, keyed by display name; a repeated name
                    // keeps the last uid put.
                    for (Map.Entry<String, TUser> entry : reply.getMentionUsers().entrySet()) {
                        if (!entry.getKey().equals(uid)) continue;
                        TUser mentionUser = entry.getValue();
                        bodyRaw = bodyRaw.replace("$*u(" + uid + ")*$", mentionUser.getAuthorName());
                        mentionUsersDetail.put(mentionUser.getAuthorName(), uid);
                    }
                }

                Spannable wordToSpan = new SpannableString(bodyRaw);

                // For each name, every occurrence in the final text gets a span that opens that
                // user's profile. This includes occurrences that were not mention tokens. For
                // example, "Ann, thanks Ann" gets spans at 0–3 and 12–15.
                for (Map.Entry<String, Object> entry : mentionUsersDetail.entrySet()) {
                    String key = entry.getKey().toString();
                    Pattern mPat = Pattern.compile(Pattern.quote(key));
                    Matcher mMat = mPat.matcher(bodyRaw);

                    int lenKey = key.length();
                    int index = bodyRaw.indexOf(key, 0);

                    // indexOf and the quoted-pattern matcher step through the same non-overlapping
                    // occurrences in order. So index always marks the occurrence that find() just
                    // located.
                    while (mMat.find()) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
                                intent.putExtra("uuid", entry.getValue().toString());
                                view.getContext().startActivity(intent);
                            }

                            // Overriding updateDrawState without calling the parent skips the
                            // default link styling. The name is only recolored, not underlined.
                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(textViewContent.getContext().getResources().getColor(R.color.primary_blue));
                            }
                        };

                        wordToSpan.setSpan(clickableSpan, index, index + lenKey, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        index = bodyRaw.indexOf(key, index + lenKey);
                    }
                }

                // An empty body hides the view. LinkMovementMethod lets the spans react to taps,
                // and the transparent highlight removes the tint shown while a span is pressed.
                textViewContent.setVisibility(wordToSpan.length() == 0 ? View.GONE : View.VISIBLE);
                textViewContent.setText(wordToSpan);
                textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
                textViewContent.setHighlightColor(Color.TRANSPARENT);
            } else {
                textViewContent.setVisibility(bodyRaw.length() == 0 ? View.GONE : View.VISIBLE);
                textViewContent.setText(bodyRaw);
                // A URL containing either post-host pattern opens in-app in PostDetailActivity.
                // The id is the text after "posts/": indexOf plus 6, the length of "posts/", so
                // ".../#/app/posts/abc123" gives "abc123". Any other URL opens in WebViewActivity,
                // titled with the app name.
                LinkUtils.linkTextView(textViewContent, new LinkUtils.OnClickListener() {
                    @Override
                    public void onLinkClicked(String url) {
                        if (url.contains("medforum-in.example/#/app/posts/")) {
                            PostDetailActivity.start(itemView.getContext(),
                                    url.substring(url.indexOf("posts/") + 6));
                        } else if (url.contains("medforum-org.example/#/app/posts/")) {
                            PostDetailActivity.start(itemView.getContext(),
                                    url.substring(url.indexOf("posts/") + 6));
                        } else {
                            WebViewActivity.start(itemView.getContext(), url, itemView.getContext().getString(R.string.app_name));
                        }
                    }

                    @Override
                    public void onClicked() {
                    }
                });
            }
        }

        // The tag records which thumbnail URL this image view was last bound to. An empty URL, or
        // no image loader, keeps the default avatar set at the start of this method.
        imageViewAuthorPicture.setTag(reply.getUser().getThumbnailUrl());
        if (reply.getUser().getThumbnailUrl().isEmpty() || VallaNex.getPicasso() == null) {
//          intentionally left blank
        } else {
            try {
                // When both flags are set, the second overlay replaces the first. Exceptions from
                // setting the foreground are swallowed, so the thumbnail still loads.
                if (VallaNex.get7ycFlag()) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }

                if(VallaNex.indian_flag_overlay) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
                }
            } catch (Exception e) {}

            // The thumbnail is decoded straight to a square of the dp40 dimension in pixels.
            int newDimen = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
            VallaNex.getPicasso().load(reply.getUser().getThumbnailUrl()).resize(newDimen, newDimen)
                    .placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
        }

        if (post != null && (post.getCommentDisabled() || (post.getInfocenter() != null && !VallaNex.getLocalUser().isIcUser()))) {
            replyDisabled();
        }

        // Nested rows are cleared here. For top-level cards, populateData rebuilds them after this
        // method returns.
        layoutReplies.removeAllViews();
    }


    /**
     * Posts a like for the bound comment, or for the reply on nested cards, as JSON carrying
     * voteType and source. If post is null, the ":uuid" placeholder stays in the URL. Nothing is
     * sent when the networking object is missing or when building the request throws; the
     * exception is printed.
     */
    private void voteComment() {
        try {
            JSONObject mainJSON = new JSONObject();
            mainJSON.put("voteType", "1");

            String voteCommentUrl = "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters";
            mainJSON.put("source", "Android");

            if (post != null) {
                voteCommentUrl = "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters".replace(":uuid", post.getUuid());
            }

            // The comment id wins, so a top-level card always votes by its comment's id.
            if (comment != null) {
                voteCommentUrl = voteCommentUrl.replace(":commentuuid", comment.getUuid());
            } else if (reply != null) {
                voteCommentUrl = voteCommentUrl.replace(":commentuuid", reply.getUuid());
            }

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                StringEntity entity;
                entity = new StringEntity(mainJSON.toString());
                networkObj.postDataJson(textViewVote.getContext(), voteCommentUrl, entity, "application/json", new VoteCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same endpoint and body shape as voteComment, differing only in the voteType value.
     * The response only produces a toast.
     */
    private void flagComment() {
        try {
            JSONObject mainJSON = new JSONObject();
            mainJSON.put("voteType", "8");

            String flagCommentUrl = "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters";
            mainJSON.put("source", "Android");

            if (post != null) {
                flagCommentUrl = "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters".replace(":uuid", post.getUuid());
            }

            if (comment != null) {
                flagCommentUrl = flagCommentUrl.replace(":commentuuid", comment.getUuid());
            } else if (reply != null) {
                flagCommentUrl = flagCommentUrl.replace(":commentuuid", reply.getUuid());
            }

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                StringEntity entity;
                entity = new StringEntity(mainJSON.toString());
                networkObj.postDataJson(textViewVote.getContext(), flagCommentUrl, entity, "application/json", new FlagCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a DELETE with empty params to the comment resource, choosing the comment id first and
     * then the reply id. It is called only from the confirmation dialog's positive button.
     */
    final void deleteCommentReply() {
        try {
            RequestParams params = new RequestParams();
            String deleteCommentUrl = "https://www.medforum.example/api/v2/posts/:uuid/comments/:ruuid";

            if (post != null) {
                deleteCommentUrl = "https://www.medforum.example/api/v2/posts/:uuid/comments/:ruuid".replace(":uuid", post.getUuid());
            }

            if (comment != null) {
                deleteCommentUrl = deleteCommentUrl.replace(":ruuid", comment.getUuid());
            } else if (reply != null) {
                deleteCommentUrl = deleteCommentUrl.replace(":ruuid", reply.getUuid());
            }

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.delete(deleteCommentUrl, params, new DeleteCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new bound applies from the next populate call; the current layout params are not
     * touched.
     */
    public void setMaxAttachmentWidth(float maxAttachmentWidth) {
        this.maxAttachmentWidth = maxAttachmentWidth;
    }

    public void setMaxAttachmentHeight(float maxAttachmentHeight) {
        this.maxAttachmentHeight = maxAttachmentHeight;
    }

    /**
     * Only shows a toast; the card itself is not changed by a flag response.
     */
    private class FlagCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            Toast.makeText(layoutCard.getContext(), "Thank you for your feedback", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            Toast.makeText(layoutCard.getContext(), "There was some error. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the host is asked to refresh, given the bound reply (the comment object on
     * top-level cards). On failure a toast is shown.
     */
    private class DeleteCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            commentCardInteractor.refreshList(reply);
        }

        @Override
        public void onFailure(int statusCode, byte[] response) {
            if (commentView != null) {
                Toast.makeText(commentView.getContext(), "Delete Fail", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On success the card is updated from the model's old count, which is not re-read or changed.
     * A count of 3 displays "4"; a count of 0 reveals the count views showing "1". isVoted and
     * getVoteCount keep their old values until the next bind.
     */
    class VoteCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            textViewVote.setTypeface(null, Typeface.BOLD);
            textViewVote.setText(textViewVote.getContext().getString(R.string.liked));
            if (reply.getVoteCount() > 0) {
                textViewVoteCount.setText(String.valueOf(reply.getVoteCount() + 1));
            } else {
                viewLikeDot.setVisibility(View.VISIBLE);
                textViewVoteCount.setVisibility(View.VISIBLE);
                textViewVoteCount.setText("1");
            }
            Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
        }

        /**
         * Tries to read the failure body as JSON. A "message" of "Same User" shows the own-comment
         * error. Every other outcome shows the already-voted toast, including an empty body or one
         * that is not JSON.
         */
        @Override
        public void onFailure(int statusCode, byte[] response) {
            JSONObject responseJSON = null;
            String responseString = "";
            try {
                if (response != null && response.length > 0) {
                    responseString = new String(response);
                    responseJSON = new JSONObject(responseString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (responseJSON != null && responseJSON.optString("message", "").equals("Same User")) {
                Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.error_own_comment_vote), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.already_voted), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the deleted placeholder: grey italic text with a block icon, the attachment hidden,
     * the date set to the current time, and the delete and edit actions and their dots hidden.
     * Callers that know the real deletion time overwrite the date afterwards. It reads reply, so
     * reply must already be set.
     */
    private void deleteMsg() {
        textViewContent.setText(textViewContent.getContext().getResources().getString(R.string.delete_msg));
        textViewContent.setTextColor(textViewDelete.getContext().getResources().getColor(R.color.light_grey));
        textViewContent.setCompoundDrawablePadding(5);
        textViewContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_grey_12dp, 0, 0, 0);
        textViewContent.setTypeface(null, Typeface.ITALIC);
        ivAttachment.setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        textViewDate.setText(Utility.convertDate(calendar.getTime()));

        textViewDelete.setVisibility(View.GONE);
        viewDeleteCountDot.setVisibility(View.GONE);
        textViewEdit.setVisibility(View.GONE);
        if (reply.isVoted()) {
            viewVoteCountDot.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks implemented by the host list. In this class, edit from the menu calls
     * onReplyEditClick and a successful delete calls refreshList, both with the bound reply.
     */
    public interface CommentCardInteractor {
        void onCommentEditClick(TComment comment);

        void onReplyEditClick(TReply reply);

        void refreshList(TReply reply);

    }
}
