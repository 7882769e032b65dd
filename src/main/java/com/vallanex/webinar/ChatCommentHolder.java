/*
 * Binds webinar chat comments and their nested replies into chat-bubble rows for a RecyclerView.
 * The full bind places the bubble by comparing the author with the local user, shows author
 * details, a date, a vote count and a reply link, and inflates one nested holder per reply.
 * Mention tokens in each body become tappable author names through addUserMentions. Tapping vote
 * posts a vote, and the nested listener turns the server's answer into a toast. Call setPost
 * before the reply link can be used, because the reply screen reads the stored post.
 */
package com.vallanex.webinar;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.UserListActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;
import dtos.user.TUser;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.LinkUtils;

public class ChatCommentHolder extends RecyclerView.ViewHolder {

    private LinearLayout layoutCard;
    private LinearLayout layoutParent;
    private LinearLayout layoutAuthor;
    private LinearLayout layoutSubCommentsContainer;
    private LinearLayout layoutReplies;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName;
    private TextView textViewAuthorDesignation;
    private TextView textViewDate;
    private TextView textViewContent;
    private final TextView textViewReply;
    private final View viewReplyDot;
    private final View viewVoteDot;
    private TextView textViewVote;
    private TextView textViewVoteCount;
    /**
     * On a row holder only comment is set, and on a nested reply holder only reply is set. That
     * choice decides whose profile the author click opens and which mention users are searched.
     */
    private TComment comment = null;
    private TReply reply = null;
    /**
     * Set by fillDetails and fillBaseDetails and used to build the voters URLs, so it stays null
     * after the compact populateData form.
     */
    private String postUUID = null;
    /**
     * Stored by setPost and read only when the reply link is tapped.
     */
    private TPostDetail post;

    ChatCommentHolder(View v) {
        super(v);

        layoutCard = v.findViewById(R.id.layout_card);
        layoutParent = v.findViewById(R.id.layout_parent);
        layoutAuthor = v.findViewById(R.id.layout_author);
        layoutSubCommentsContainer = v.findViewById(R.id.layout_sub_comments_container);
        layoutReplies = v.findViewById(R.id.layout_replies);
        imageViewAuthorPicture = v.findViewById(R.id.imageView_author_picture);
        textViewAuthorName = v.findViewById(R.id.textView_author_name);
        textViewAuthorDesignation = v.findViewById(R.id.textView_designation);
        textViewDate = v.findViewById(R.id.textView_date);
        textViewContent = v.findViewById(R.id.textView_content);
        textViewReply = v.findViewById(R.id.textView_reply);
        viewReplyDot = v.findViewById(R.id.view_reply_dot);
        viewVoteDot = v.findViewById(R.id.view_vote_dot);
        textViewVote = v.findViewById(R.id.textView_vote);
        textViewVoteCount = v.findViewById(R.id.textView_vote_count);

        // Registered once and reads the fields at click time, so it follows whatever was bound
        // last. The comment's author is tried before the reply's. If neither has a user, no screen
        // opens but the analytics event is still sent.
        layoutAuthor.setOnClickListener(view -> {
            if (comment != null && comment.getUser() != null) {
                Intent i = new Intent(view.getContext(), UserProfileActivity.class);
                i.putExtra("uuid", comment.getUser().getUuid());
                view.getContext().startActivity(i);
            } else if (reply != null && reply.getUser() != null) {
                Intent i = new Intent(view.getContext(), UserProfileActivity.class);
                i.putExtra("uuid", reply.getUser().getUuid());
                view.getContext().startActivity(i);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Webinar Comment Card Author Info Clicked").setLabel(VallaNex.getUserName()).build());

        });

    }

    /**
     * Compact bind that shows only the mention-expanded body in a full-width, end-aligned bubble.
     * Margins are in pixels. It wires no votes, replies or author details and leaves postUUID
     * untouched.
     */
    public void populateData(TComment comment) {
        this.comment = comment;

        layoutAuthor.setVisibility(View.GONE);
        layoutSubCommentsContainer.setVisibility(View.GONE);
        layoutCard.setBackgroundResource(R.drawable.chat_bubble_green_out);
        LinearLayout.LayoutParams layoutCardParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutCardParams.setMargins(100, 5, 0, 5);
        layoutCardParams.gravity = Gravity.END;
        layoutCard.setLayoutParams(layoutCardParams);

        LinearLayout.LayoutParams textViewContentParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewContentParams.setMargins(10, 0, 0, 0);
        textViewContent.setLayoutParams(textViewContentParams);

        String queryString, readableString;
        // A non-empty HTML body wins. Otherwise the text body also goes through Html.fromHtml, so
        // markup or entities in it are rendered too. Both strings end up identical.
        if (comment.getBodyHtml() != null && !comment.getBodyHtml().isEmpty()) {
            queryString = Utility.trimTrailingWhitespace(Html.fromHtml(comment.getBodyHtml())).toString();
            readableString = queryString;
        } else {
            queryString = Utility.trimTrailingWhitespace(Html.fromHtml(comment.getBodyText())).toString();
            readableString = queryString;
        }

        addUserMentions(readableString);
    }

    /**
     * Full bind for a top-level comment. The comment's user and the local user must be non-null
     * for the uuid comparison. Position parity chooses the colour whatever the author: rows 0 and
     * 2 are green, rows 1 and 3 are white.
     */
    public void populateData(TComment comment, String postUUID, int position) {
        this.comment = comment;
        if (comment.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) {
            if (position % 2 == 0) {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_green_out);
            } else {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_white_out);
            }
            LinearLayout.LayoutParams layoutCardParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutCardParams.setMargins(100, 5, 10, 5);
            layoutCardParams.gravity = Gravity.END;
            // The parent's gravity is set along with the card's so that the wrap-content card
            // really sits on that side, with a 100-pixel gutter on the other side.
            layoutParent.setGravity(Gravity.END);
            layoutCard.setLayoutParams(layoutCardParams);
        } else {
            if (position % 2 == 0) {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_green_in);
            } else {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_white_in);
            }
            LinearLayout.LayoutParams layoutCardParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutCardParams.setMargins(10, 5, 100, 5);
            layoutCardParams.gravity = Gravity.START;
            layoutParent.setGravity(Gravity.START);
            layoutCard.setLayoutParams(layoutCardParams);
        }
        fillDetails(comment, postUUID, position);
    }

    /**
     * Only called on fresh nested holders built in fillDetails. It gets the parent's position, so
     * a reply takes its parent's colour. The two branches use the same drawables and margins and
     * differ only in gravity.
     */
    private void populateReplies(TReply reply, String postUUID, int position) {
        this.reply = reply;
        if (reply.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) {
            if (position % 2 == 0) {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_green_inside);
            } else {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_white_inside);
            }
            LinearLayout.LayoutParams layoutCardParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutCardParams.setMargins(5, 5, 5, 5);
            layoutCardParams.gravity = Gravity.END;
            layoutCard.setLayoutParams(layoutCardParams);
        } else {
            if (position % 2 == 0) {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_green_inside);
            } else {
                layoutCard.setBackgroundResource(R.drawable.chat_bubble_white_inside);
            }
            LinearLayout.LayoutParams layoutCardParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutCardParams.setMargins(5, 5, 5, 5);
            layoutCardParams.gravity = Gravity.START;
            layoutCard.setLayoutParams(layoutCardParams);
        }
        fillBaseDetails(reply, postUUID);
    }

    /**
     * Fills author, date, body and avatar for a reply. Unlike the comment path it shows the full
     * designation, which must be non-null.
     */
    private void fillBaseDetails(TReply reply, String postUUID) {
        this.postUUID = postUUID;
        // Resetting to the placeholder first means an empty thumbnail never leaves an earlier
        // author's picture in a reused view.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        textViewAuthorName.setText(reply.getUser().getAuthorName());
        if (!reply.getUser().getDesignation().isEmpty()) {
            textViewAuthorDesignation.setText(reply.getUser().getDesignation());
            textViewAuthorDesignation.setVisibility(View.VISIBLE);
        } else {
            textViewAuthorDesignation.setVisibility(View.GONE);
        }

        // Date text is written only on a successful parse. A null or unparsable date leaves the
        // view's earlier text, and the parse uses the device's default time zone.
        if (reply.getCreationDate() != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            try {
                Date date = df.parse(reply.getCreationDate());
                textViewDate.setText(Utility.convertDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String queryString, readableString;
        if (reply.getBodyHtml() != null && !reply.getBodyHtml().isEmpty()) {
            queryString = Utility.trimTrailingWhitespace(Html.fromHtml(reply.getBodyHtml())).toString();
            readableString = queryString;
        } else {
            queryString = Utility.trimTrailingWhitespace(Html.fromHtml(reply.getBodyText())).toString();
            readableString = queryString;
        }

        addUserMentions(readableString);
        // The tag records the thumbnail URL being loaded into this view.
        imageViewAuthorPicture.setTag(reply.getUser().getThumbnailUrl());
        // The URL must be non-null. An empty URL, or no Picasso instance, keeps the placeholder.
        if (!reply.getUser().getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
            try {
                // If both flags are true, the second setForeground replaces the first, so the flag
                // overlay is the one shown. Any exception here silently leaves the picture without
                // an overlay.
                if (VallaNex.get7ycFlag()) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }
                if (VallaNex.indian_flag_overlay) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
                }
            } catch (Exception e) {
            }

            // getDimension returns pixels, which are truncated to an int and used for both sides,
            // giving a square image.
            int width = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
            VallaNex.getPicasso()
                    .load(reply.getUser().getThumbnailUrl())
                    .resize(width, width)
                    .placeholder(R.drawable.avatar_100x100)
                    .into(imageViewAuthorPicture);
        }
    }

    /**
     * Steps run in a set order: author, name colour, designation, date, body, avatar, votes, reply
     * link, nested replies, then the vote button.
     */
    private void fillDetails(final TComment comment, final String postUUID, int position) {
        this.comment = comment;
        this.postUUID = postUUID;
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        textViewAuthorName.setText(comment.getUser().getAuthorName());

        // nextInt(7) picks one of indices 0 to 6 on every bind, so the array needs at least seven
        // entries. The same author may get a different colour whenever the row rebinds.
        int[] androidColors = textViewAuthorName.getContext().getResources().getIntArray(R.array.doctors_name_color);
        Random random = new Random();
        int randomAndroidColor = androidColors[random.nextInt(7)];
        textViewAuthorName.setTextColor(randomAndroidColor);

        // Emptiness is tested on the full designation, but the short one is displayed.
        if (!comment.getUser().getDesignation().isEmpty()) {
            textViewAuthorDesignation.setText(comment.getUser().getShortDesignation());
            textViewAuthorDesignation.setVisibility(View.VISIBLE);
        } else {
            textViewAuthorDesignation.setVisibility(View.GONE);
        }

        if (comment.getCreationDate() != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            try {
                Date date = df.parse(comment.getCreationDate());
                textViewDate.setText(Utility.convertDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String queryString, readableString;
        if (comment.getBodyHtml() != null && !comment.getBodyHtml().isEmpty()) {
            queryString = Utility.trimTrailingWhitespace(Html.fromHtml(comment.getBodyHtml())).toString();
            readableString = queryString;
        } else {
            queryString = Utility.trimTrailingWhitespace(Html.fromHtml(comment.getBodyText())).toString();
            readableString = queryString;
        }

        addUserMentions(readableString);
        imageViewAuthorPicture.setTag(comment.getUser().getThumbnailUrl());
        if (!comment.getUser().getThumbnailUrl().isEmpty() && VallaNex.getPicasso() != null) {
            try {
                if (VallaNex.get7ycFlag()) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                }
                if (VallaNex.indian_flag_overlay) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().getDrawable(R.drawable.image_overlay));
                }
            } catch (Exception e) {
            }

            int width = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
            VallaNex.getPicasso()
                    .load(comment.getUser().getThumbnailUrl())
                    .resize(width, width)
                    .placeholder(R.drawable.avatar_100x100)
                    .into(imageViewAuthorPicture);
        }

        // Only a positive count is shown. For example, 3 votes shows "3", and tapping it opens a
        // voters list titled with 3 followed by the voters string.
        if (comment.getVoteCount() > 0) {
            long voteCount = comment.getVoteCount();
            textViewVoteCount.setText(String.valueOf(voteCount));
            textViewVoteCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent voteList = new Intent(v.getContext(), UserListActivity.class);
                    // This is the same voters endpoint voteComment posts to, with the post and
                    // comment uuids substituted.
                    String url = "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters"
                            .replace(":uuid", postUUID).replace(":commentuuid", comment.getUuid());
                    voteList.putExtra("url", url);
                    voteList.putExtra("title", comment.getVoteCount() + " " + v.getContext().getString(R.string.voters_list_title));
                    v.getContext().startActivity(voteList);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Navigation").setAction("Vote List Clicked").setLabel("Webinar Comment Card").build());
                }
            });
            textViewVoteCount.setVisibility(View.VISIBLE);
        } else {
            // A zero or negative count hides both the count and its separating dot.
            textViewVoteCount.setVisibility(View.GONE);
            viewVoteDot.setVisibility(View.GONE);
        }

        // The listener captures this bind's comment. It reads post only at click time, so a tap
        // before setPost has run would dereference null. The speakers list is cast to Serializable
        // for the extra.
        textViewReply.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(view.getContext(), WebinarWriteCommentActivity.class);
                        i.putExtra("type", WebinarWriteCommentActivity.TYPE_REPLY);
                        i.putExtra("comment", comment);
                        i.putExtra("speakers", (Serializable) post.getWebinar().getSpeakers());
                        i.putExtra("post", post);
                        view.getContext().startActivity(i);
                    }
                });


        // Cleared before adding, so rebinding a recycled row does not stack replies from earlier
        // binds.
        layoutReplies.removeAllViews();
        if (comment.getReplies() != null && comment.getReplies().size() > 0) {

            for (int i = 0; i < comment.getReplies().size(); i++) {
                try {
                    TReply reply = comment.getReplies().get(i);

                    // With no parent passed, the layout attributes on the inflated root are not
                    // applied, and addView gives the row the container's default parameters.
                    View viewReply = LayoutInflater.from(layoutReplies.getContext()).inflate(R.layout.card_webinar_reply, null);
                    // Each reply gets its own holder; its comment field stays null, so its
                    // mentions are replaced from the reply's own mention users.
                    ChatCommentHolder viewHolder = new ChatCommentHolder(viewReply);

                    viewHolder.populateReplies(reply, postUUID, position);
                    layoutReplies.addView(viewReply);

                } catch (Exception e) {
                    // A failing reply is logged and skipped, and the remaining replies still
                    // render.
                    e.printStackTrace();
                }

            }

        }

        // Each tap sends another vote request. Nothing is disabled and the count is not changed
        // locally; only a toast reports the result.
        textViewVote.setOnClickListener(view -> {
            voteComment();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Navigation").setAction("Vote Clicked").setLabel("Webinar Comment Card").build());

        });
    }

    /**
     * Expands mention tokens into names, then makes every occurrence of each name a link to that
     * user's profile. For example, a token for a user named Ann in "Hi <token>" becomes "Hi Ann"
     * with a span over characters 3 to 6.
     */
    private void addUserMentions(String readableString) {

        Map<String, String> userMap = new HashMap<>();

        // Mentions are encoded as $*u(<36-character uuid>)*$
        Pattern pattern = Pattern.compile("\\$\\*u\\((.{36})\\)\\*\\$");
        Matcher matcher = pattern.matcher(readableString);

        // The matcher keeps scanning the original string, so reassigning readableString inside the
        // loop does not change which tokens are found. A repeated token is harmless because
        // replace already swapped every copy.
        while (matcher.find()) {

            String mentionedUuid = matcher.group(1);

            // A reply's own holder has no comment, so its mentions come from the reply.
            TReply mentionSource = comment != null ? comment : reply;
            if (mentionSource != null && mentionSource.getMentionUsers() != null) {
                // The name of the mentioned user with this uuid is substituted for the token.
                for (Map.Entry<String, TUser> entry : mentionSource.getMentionUsers().entrySet()) {
                    // A token whose uuid is not among the mention users stays in the text
                    // unchanged.
                    if (!entry.getKey().equals(mentionedUuid)) continue;
                    TUser mentionUser = entry.getValue();
                    // The token for this uuid is replaced literally by the name.
                    readableString = readableString.replace("$*u(" +
                                    mentionedUuid +
                                    ")*$",
                            mentionUser.getAuthorName()); // replace mentions with the user name
                    // The map is keyed by name, so two mentioned users with the same name keep
                    // only the last uuid, and all their spans open that one profile.
                    userMap.put(mentionUser.getAuthorName(), mentionedUuid);
                }
            }

        }

        // Spans are attached to a copy of the fully expanded text.
        SpannableString spannableContent = new SpannableString(readableString);

        for (final Map.Entry<String, String> entry : userMap.entrySet()) {
            String target = entry.getKey().toString();
            // The name is matched literally.
            Pattern p = Pattern.compile(Pattern.quote(target));
            Matcher m = p.matcher(readableString);
            int targetLen = target.length();
            // indexOf and m.find advance together over the same literal name, so pos is always the
            // start of the current match. For example, "Hi Ann and Ann" yields spans 3 to 6 and 11
            // to 14. Any literal occurrence is linked, even one that did not come from a token.
            int pos = readableString.indexOf(target);
            while (m.find()) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent i = new Intent(widget.getContext(), UserProfileActivity.class);
                        i.putExtra("uuid", entry.getValue().toString());
                        widget.getContext().startActivity(i);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Webinar Comment Card User Mention Clicked").setLabel(VallaNex.getUserName()).build());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Only the colour is set and super is not called, so the span is drawn
                        // without the default underline.
                        ds.setColor(textViewContent.getContext().getResources().getColor(R.color.primary_blue));
                    }
                };
                spannableContent.setSpan(clickableSpan, pos, pos + targetLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos = readableString.indexOf(target, pos + targetLen);
            }
        }


        // True for any non-empty text.
        boolean hasText = spannableContent.length() == 0 ? false : true;
        // Hide the content view when there is no text
        if (hasText) {
            textViewContent.setVisibility(View.VISIBLE);
        } else {
            textViewContent.setVisibility(View.GONE);
        }
        textViewContent.setText(spannableContent);


        // Required for enabling clickable spans
        textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a pressed span from flashing a background colour.
        textViewContent.setHighlightColor(Color.TRANSPARENT);

        // Tapped URLs open in WebViewActivity titled with the app name, and plain taps do nothing.
        LinkUtils.linkTextView(textViewContent, new LinkUtils.OnClickListener() {
            @Override
            public void onLinkClicked(String url) {
                WebViewActivity.start(itemView.getContext(), url, itemView.getContext().getString(R.string.app_name));
            }

            @Override
            public void onClicked() {

            }
        });

    }

    /**
     * Posts the JSON body {"voteType":"1","source":"Android"} to the voters endpoint. postUUID and
     * comment must come from a full bind. Without a network object nothing is sent and no toast
     * appears. Encoding or JSON exceptions are only logged.
     */
    private void voteComment() {
        try {
            JSONObject data = new JSONObject();
            data.put("voteType", "1");
            data.put("source", "Android");

            String url = "https://www.medforum.example/api/v2/posts/:uuid/comments/:commentuuid/voters".
                    replace(":uuid", postUUID).replace(":commentuuid", comment.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();

            if (networkObj != null) {
                networkObj.postDataJson(
                        textViewVote.getContext(),
                        url,
                        new StringEntity(data.toString()),
                        "application/json",
                        new VoteCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply link and its separating dot are always shown or hidden together.
     */
    void setReplyFlag(boolean val) {
        if (val) {
            textViewReply.setVisibility(View.VISIBLE);
            viewReplyDot.setVisibility(View.VISIBLE);
        } else {
            textViewReply.setVisibility(View.GONE);
            viewReplyDot.setVisibility(View.GONE);
        }
    }

    // region Vote Comment Response Listener
    class VoteCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Success only shows a toast. The displayed vote count is not refreshed.
            Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.vote_sucess), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            try {
                if (statusCode == 403) {
                    Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getResources().getString(R.string.forbidden_vote), Toast.LENGTH_SHORT).show();
                } else if (statusCode == 400) {
                    // A missing message becomes "" and is reported as already voted. A body that
                    // is not valid JSON falls through to the try-later toast in the catch.
                    JSONObject errorObject = new JSONObject(new String(errorResponse));
                    String error = errorObject.optString("message", "");
                    // The match is case-insensitive, so any casing of "Same User" gives the
                    // own-comment error.
                    if (error.equalsIgnoreCase("Same User")) {
                        Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.error_own_comment_vote), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getString(R.string.already_voted), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getResources().getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(textViewVote.getContext(), textViewVote.getContext().getResources().getString(R.string.please_try_later), Toast.LENGTH_SHORT).show();
            }
        }
    }
    // endregion

    public void setPost(TPostDetail post) {
        // Must be called before the reply link on this row is tapped.
        this.post = post;
    }

}
