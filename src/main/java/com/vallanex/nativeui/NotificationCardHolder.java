/*
 * Binds one notification to a RecyclerView card and turns taps on it into navigation. populateData
 * stores the notification and its adapter position, sets the background by seen state, fills in
 * the author, date and message text, and loads the sender's avatar. The author-row listener reads
 * those stored fields: it reports the notification as seen, tells the adapter, and then opens the
 * post detail, comments or profile screen chosen by the event type. For mentions, the post is
 * first fetched from the server, and the comments screen opens from the response listener. Because
 * the listeners read the stored fields, populateData must run before any tap.
 */
package com.vallanex.nativeui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.models.Notification;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TPostDetail;

import org.json.JSONObject;

/**
 * Holds the views of one notification card; the adapter reuses it for different rows through
 * populateData.
 */
class NotificationCardHolder extends RecyclerView.ViewHolder {
    /**
     * Maximum characters of a post title or comment body shown in the message; longer text is cut
     * and "..." is appended.
     */
    private static final int CHARACTER_LIMIT = 85;
    public View cardView;
    private LinearLayout layoutCard;
    private ImageView imageViewAuthorPicture;
    private TextView textViewAuthorName;
    private TextView textViewDate;
    private TextView textViewContent;
   /**
    * Set by populateData; every listener below reads it without a null check, so it has to be
    * bound before the card can be tapped.
    */
   private Notification notification = null;
    /**
     * Adapter position of the bound row, passed back to NotificationCardAdapter.seenNotification
     * on a tap.
     */
    private int position;
    Context context;

    NotificationCardHolder(Context context, View cardView) {
        super(cardView);
        this.cardView = cardView;
        this.context = context;

        layoutCard = (LinearLayout) cardView.findViewById(R.id.layout_card);


        LinearLayout layoutAuthor = (LinearLayout) cardView.findViewById(R.id.layout_author);
        // Tapping the author row is the card's real navigation action; the outer card view only
        // logs.
        layoutAuthor.setOnClickListener(view -> {
            // Only a notification not yet seen is reported to the server, so tapping an
            // already-seen card sends no request.
            if (!notification.isSeen()) {
                markNotificationSeen();
            }

            // The adapter is told about the position on every tap, whether or not a server request
            // was sent.
            NotificationCardAdapter.seenNotification(position);
            String actLabelName = "Notification Screen";
            // The raw event type is upper-cased and its spaces become underscores before the enum
            // lookup, so "pending approval" maps to PENDING_APPROVAL. A name with no enum constant
            // opens nothing.
            ApplicationConstants.NotificationEventType clickedType;
            try {
                clickedType = ApplicationConstants.NotificationEventType.valueOf(notification.getEventType().toUpperCase().replace(" ","_"));
            } catch (IllegalArgumentException e) {
                return;
            }
            // Each group of cases opens the screen that matches the event; cases with no target,
            // and event types with no matching case, fall through to do nothing.
            switch (clickedType) {
                case CREATE:
                case UPDATE:
                case PENDING_APPROVAL:
                case PENDING_REAPPROVAL:
                case PUBLISHED:
                case DECLINED:
                case BLOCKED:
                    // Post events pass both the post uuid and the whole post object to the detail
                    // screen.
                    Intent intentPostDetailActivity =
                            new Intent(view.getContext(), PostDetailActivity.class);
                    intentPostDetailActivity.putExtra("postID", notification.getPost().getUuid());
                    intentPostDetailActivity.putExtra("post", notification.getPost());
                    view.getContext().startActivity(intentPostDetailActivity);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Notification Card Clicked")
                            .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : actLabelName))
                            .build());
                    break;
                case COMMENT:
                case REPLY:
                    Intent intent = new Intent(view.getContext(),
                        CommentsActivity.class);
                    // The post goes under the "webinar" key when its type name matches the webinar
                    // type, ignoring case, and otherwise under "post".
                    if(notification.getPost().getTypeName().
                            equalsIgnoreCase(ApplicationConstants.PostType.webinar.toString())) {
                        intent.putExtra("webinar", notification.getPost());
                    } else {
                        intent.putExtra("post", notification.getPost());
                    }
                    intent.putExtra("fromWhere", "notification" );
                    intent.putExtra("type", "comments_list");
                    // The comment uuid is passed as "anchor_uuid"; this path needs the
                    // notification to carry a comment.
                    intent.putExtra("anchor_uuid", notification.getComment().getUuid());
                    intent.putExtra("comments", notification.getPost().getCommentDisabled());
                    view.getContext().startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Notification Comment Item Clicked")
                            .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : actLabelName))
                            .build());
                    break;
                case VIEW:
                case FOLLOW:
                    // A follow or view notification with no sender has no profile to open, so the
                    // tap does nothing more.
                    if (notification.getSender() == null) break;
                    Intent intentUserProfileActivity =
                            new Intent(view.getContext(), UserProfileActivity.class);
                    intentUserProfileActivity.putExtra("uuid", notification.getSender().getUuid());
                    view.getContext().startActivity(intentUserProfileActivity);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Notification Item Author Picture Clicked")
                            .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : actLabelName))
                            .build());
                    break;

                case VOTE:
                    // A vote with no comment attached counts as a vote on the post and opens post
                    // detail; otherwise it opens the comments screen anchored at the voted
                    // comment.
                    if( notification.getComment() == null) {
                        Intent intentPostDetail =
                                new Intent(view.getContext(), PostDetailActivity.class);
                        intentPostDetail.putExtra("postID", notification.getPost().getUuid());
                        intentPostDetail.putExtra("post", notification.getPost());
                        view.getContext().startActivity(intentPostDetail);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("Notification Card Clicked")
                                .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : actLabelName))
                                .build());
                    } else {
                        Intent commentIntent = new Intent(view.getContext(),
                                CommentsActivity.class);
                        if (notification.getPost().getTypeName().
                                equalsIgnoreCase(ApplicationConstants.PostType.webinar.toString())) {
                            commentIntent.putExtra("webinar", notification.getPost());
                        } else {
                            commentIntent.putExtra("post", notification.getPost());
                        }
                        commentIntent.putExtra("fromWhere", "notification");
                        commentIntent.putExtra("type", "comments_list");
                        commentIntent.putExtra("anchor_uuid", notification.getComment().getUuid());
                        commentIntent.putExtra("comments", notification.getPost().getCommentDisabled());
                        view.getContext().startActivity(commentIntent);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Navigation")
                                .setAction("Notification Comment Item Clicked")
                                .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : actLabelName))
                                .build());
                    }
                    break;
                case MENTION:
                    // The post uuid sits between "posts/" and the query string of the target url
                    String url = notification.getTargetUrl();
                    // The uuid follows "posts/" and ends at the "?" if there is one. For example,
                    // ".../posts/abc123?ref=x" gives "abc123". If "posts/" is absent, nothing is
                    // fetched.
                    String[] parts = url.split("posts/");
                    if (parts.length < 2) {
                        break;
                    }
                    int index = parts[1].indexOf("?");
                    String postUuid = index >= 0 ? parts[1].substring(0,index) : parts[1];
                    // The request is asynchronous; the comments screen is started later by
                    // PostsDataResponseListener, and only if the fetch succeeds.
                    getPostFromServer(postUuid);
                    break;
                default:
                    break;
            }
        });

        imageViewAuthorPicture = (ImageView) cardView.findViewById(R.id.imageView_author_picture);
        textViewAuthorName = (TextView) cardView.findViewById(R.id.textView_author_name);
        textViewDate = (TextView) cardView.findViewById(R.id.textView_date);
        textViewContent = (TextView) cardView.findViewById(R.id.textView_content);

        // A tap on the card outside the author row only writes a debug log line.
        cardView.setOnClickListener(view -> Log.d("MedForum", "card clicked"));

        // Tapping the avatar always goes to the sender's profile, whatever the event type, and
        // does nothing when there is no sender.
        imageViewAuthorPicture.setOnClickListener(view -> {
            if (notification.getSender() == null) return;
            Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
            intent.putExtra("uuid", notification.getSender().getUuid());
            view.getContext().startActivity(intent);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Notification Item Author Picture Clicked")
                    .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName()
                            : "Notification Screen"))
                    .build());
        });
    }

    /**
     * Sends {"uuid": <notification uuid>} as a JSON POST to the notifications endpoint. If the
     * shared Networking object is null, no request is made. Exceptions from building the JSON or
     * the entity are printed and dropped, so the caller never sees a failure.
     */
    private void markNotificationSeen() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", notification.getUuid());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.postDataJson(context, "https://www.medforum.example/api/v2/notifications",
                        new StringEntity(jsonObject.toString()),
                        "application/json",
                        new NotificationSeenResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the seen-report response; it updates only the stored unread counter and leaves the
     * views unchanged.
     */
    private class NotificationSeenResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (statusCode == 200) {
                // Reads the stored float "notification_unread_count" and writes it back one lower,
                // so a count of 3 becomes 2. Only a 200 status does this.
                SharedPrefManager.getInstance(cardView.getContext())
                        .StorePreference("notification_unread_count", SharedPrefManager
                                .getInstance(cardView.getContext()).getFloatValue("notification_unread_count") - 1);
                Log.d("Notification Status", "Seen:" + notification.getUuid());
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            if (statusCode != 200) {
                Log.d("Notification Status", "Fail:" + notification.getUuid());
            }
        }
    }
    /**
     * Fills the post uuid into the ":uuid" slot of the posts URL, so "abc123" yields
     * ".../posts/abc123", and starts a GET with no parameters. Nothing is requested if the
     * Networking object is null.
     */
    private void getPostFromServer(String postUuid) {
        try {
            String postURL = "https://www.medforum.example/api/v2/posts/:uuid".replace(":uuid",postUuid);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(postURL, null, new PostsDataResponseListener());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    /**
     * Receives the post fetched for a mention and opens its comments screen; failed requests are
     * ignored.
     */
    class PostsDataResponseListener extends OnGetResponse {
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {}

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only a 200 response is parsed; any other status ends here without feedback.
            if (statusCode == 200) {
                try {
                    String postsRes = new String(responseBody);
                    JsonElement jsonObj = new JsonParser().parse(postsRes);
                    // The body is parsed as JSON and mapped onto TPostDetail. Parse or mapping
                    // errors fall to the catch below, and no screen opens.
                    TPostDetail post = new Gson().fromJson(jsonObj, TPostDetail.class);
                    Intent commentIntent = new Intent(cardView.getContext(), CommentsActivity.class);
                    // The webinar-or-post choice comes from the notification's embedded post,
                    // while the extra itself is the freshly fetched post.
                    if (notification.getPost().getTypeName().
                            equalsIgnoreCase(ApplicationConstants.PostType.webinar.toString())) {
                        commentIntent.putExtra("webinar", post);
                    } else {
                        commentIntent.putExtra("post", post);
                    }
                    commentIntent.putExtra("fromWhere", "notification");
                    commentIntent.putExtra("type", "comments_list");
                    // Unlike the COMMENT and REPLY taps, this intent carries no "anchor_uuid",
                    // since the mentioning comment's uuid is not passed along.
                    commentIntent.putExtra("comments", post.getCommentDisabled());
                    cardView.getContext().startActivity(commentIntent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Notification Comment Item Clicked")
                            .setLabel((!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Notification Screen"))
                            .build());
                } catch (Exception exp) {
                    // Exceptions from parsing or from starting the activity are printed and
                    // swallowed.
                    exp.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by the adapter for each bind. Every view is set again because the holder may still
     * show an earlier notification, and the listeners read the fields stored here.
     */
    public void populateData(Notification ntf, int pos) {
        position = pos;
        notification = ntf;
        // Unseen notifications get the off-white background and seen ones get white, so the two
        // can be told apart in the list.
        if (notification.isSeen()) {
            layoutCard.setBackgroundColor(
                    layoutCard.getResources().getColor(R.color.white));
        } else {
            layoutCard.setBackgroundColor(
                    layoutCard.getResources().getColor(R.color.off_white));
        }

        // The default avatar is set before any image load, so a reused holder never keeps the
        // previous sender's picture while the new one downloads or when there is no thumbnail.
        imageViewAuthorPicture.setImageResource(R.drawable.avatar_100x100);
        // A notification without a sender shows no name and the default avatar.
        textViewAuthorName.setText(notification.getSender() != null ? notification.getSender().getAuthorName() : "");
        // The creation date is formatted by Utility.convertDate before display.
        textViewDate.setText(Utility.convertDate(notification.getCreationDate()));
        populateNotificationText();

        // The tag records the thumbnail URL this view is meant to show, or "" when there is no
        // sender.
        imageViewAuthorPicture.setTag(notification.getSender() != null ? notification.getSender().getThumbnailUrl() : "");
        // An image is loaded only with a sender, a non-empty thumbnail URL and an available
        // Picasso instance; otherwise the default avatar set above remains.
        if (notification.getSender() != null && !notification.getSender().getThumbnailUrl().isEmpty()
                && VallaNex.getPicasso() != null) {

            try{
                // Both flags set the same foreground, so when both are true the second overlay
                // replaces the first. Any exception while setting the foreground is ignored and
                // the avatar still loads.
                if(VallaNex.get7ycFlag()) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources()
                            .getDrawable(R.drawable.seven_years_image_overlay));
                }
                if (VallaNex.indian_flag_overlay) {
                    imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources()
                            .getDrawable(R.drawable.image_overlay));
                }
            }catch (Exception e){
            }

            // The image is resized to a square of the dp40 dimension in pixels, with the default
            // avatar as placeholder while it loads.
            int dimen = ((int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40));
            VallaNex.getPicasso().load(notification.getSender().getThumbnailUrl())
                    .resize(dimen, dimen)
                    .placeholder(R.drawable.avatar_100x100)
                    .into(imageViewAuthorPicture);
        }
    }

    /**
     * Builds the message line from the event type plus the post title or comment body, each
     * truncated to CHARACTER_LIMIT. The result is shown with its first letter upper-cased. The
     * sender's name appears in its own TextView, so texts such as "started following you." are
     * written without a subject.
     */
    private void populateNotificationText() {
        String text = "";
        ApplicationConstants.NotificationEventType eventType;
        try {
            // Event types are normalized as in the click handler; a type with no enum constant
            // leaves the message empty.
            eventType = ApplicationConstants.NotificationEventType.valueOf(notification.getEventType().toUpperCase().replace(" ","_"));
        } catch (IllegalArgumentException e) {
            textViewContent.setText(text);
            return;
        }
        switch (eventType) {
            case CREATE:
                text = text.concat("Your post has been created successfully ");
                // A title of 100 characters shows its first 85 followed by "...", while a title of
                // exactly 85 is shown whole because the check is strictly greater.
                text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                        ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getPost().getTitle());
                break;
            case UPDATE:
                text = text.concat("Your post has been updated successfully ");
                text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                        ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getPost().getTitle());
                break;
            case PUBLISHED:
                text = text.concat("Your post has been published ");
                text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                        ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getPost().getTitle());
                break;
            case DECLINED:
                text = text.concat("Your post ");
                text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                        ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getPost().getTitle());
                text = text.concat(" has been declined by moderator.");
                break;
            case BLOCKED:
                text = text.concat("Your post ");
                text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                        ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getPost().getTitle());
                text = text.concat(" has been blocked.");
                break;
            case PENDING_APPROVAL:
            case PENDING_REAPPROVAL:
                text = text.concat("Your post is under review ");
                text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                        ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getPost().getTitle());
                break;
            case REPLY:
                // The wording depends on whether the signed-in user wrote the post: matching uuids
                // give "replied to a comment on your post ".
                text = text.concat((VallaNex.getLocalUser().getUuid()
                        .equals(notification.getPost().getUser().getUuid())) ?
                        "replied to a comment on your post " : "replied to a comment ");
                text = text.concat((notification.getComment().getBodyText().length() > CHARACTER_LIMIT)
                        ? ((notification.getComment().getBodyText().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getComment().getBodyText());
                break;
            case COMMENT:
                // If the ownership check throws, the exception is printed and the message begins
                // directly with the quoted comment.
                try {
                    text = text.concat((VallaNex.getLocalUser().getUuid().
                            equals(notification.getPost().getUser().getUuid())) ?
                            "commented on your post.\n" : "commented on a post you engaged on.\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The comment body is wrapped in quotes and <b> tags, which is why this case is
                // rendered through Html.fromHtml instead of as plain text.
                text = text.concat("\"<b>");
                text = text.concat((notification.getComment().getBodyText().length() > CHARACTER_LIMIT)
                        ? ((notification.getComment().getBodyText().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getComment().getBodyText());
                text = text.concat("</b> \"");
                // Capitalizes and renders here and then returns, skipping the plain-text setText
                // at the end of the method.
                text = !text.isEmpty() ? String.format("%s%s", text.substring(0, 1).toUpperCase(),
                text.substring(1)) : text;
                textViewContent.setText(Html.fromHtml(text));
                return;
            case VIEW:
                text = text.concat("viewed your profile.");
                break;
            case VOTE:
                // As in the click handler, a vote with no comment refers to the post title;
                // otherwise it quotes the comment body.
                if( notification.getComment() == null) {
                    text = text.concat("voted on your post ");
                    text = text.concat((notification.getPost().getTitle().length() > CHARACTER_LIMIT)
                            ? ((notification.getPost().getTitle().substring(0, CHARACTER_LIMIT)).concat("..."))
                            : notification.getPost().getTitle());
                } else {
                    text = text.concat("voted on your comment ");
                    text = text.concat((notification.getComment().getBodyText().length() > CHARACTER_LIMIT)
                            ? ((notification.getComment().getBodyText().substring(0, CHARACTER_LIMIT)).concat("..."))
                            : notification.getComment().getBodyText());
                }
                break;

            case MENTION:
                // The message quotes the mentioning comment, so a mention notification needs an
                // attached comment.
                text = text.concat("mentioned you in a comment ");
                text = text.concat((notification.getComment().getBodyText().length() > CHARACTER_LIMIT)
                        ? ((notification.getComment().getBodyText().substring(0, CHARACTER_LIMIT)).concat("..."))
                        : notification.getComment().getBodyText());
                break;

            case FOLLOW:
                text = text.concat("started following you.");
                break;
            default:
                break;
        }

        // Upper-cases the first character and leaves the rest unchanged, so "voted on your post X"
        // becomes "Voted on your post X". Empty text, from unhandled cases, is left as is.
        text = !text.isEmpty() ? String.format("%s%s", text.substring(0, 1).toUpperCase(),
                text.substring(1)) : text;

        // Set as plain text, so any markup in a title or comment body is shown literally rather
        // than rendered.
        textViewContent.setText(text);
    }
}
