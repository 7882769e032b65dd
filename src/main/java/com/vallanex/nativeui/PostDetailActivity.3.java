package com.vallanex.nativeui;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.vallanex.common.Utility;
import com.vallanex.hybridui.MaxHeightRecyclerView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.polling.PollFetcherCommunicator;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This screen shows a single post and handles all of its click targets through onClick. It also
 * lets the user write a comment with @-mentions, emojis, suggestions and an image attachment.
 */
public class PostDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener,
        PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {
    /**
     * This flag is static, so it stays set for later shares until other code clears it. It is set
     * only by the WhatsApp share button.
     */
    public static boolean ONLY_WHATSAPP = false;
    private static int REQUEST_WRITE_COMMENT = 1;
    private TPostDetail post = null;
    private LinearLayout layoutAuthor, layoutVote, layoutComment, layoutShare, layoutFollowing, layoutEmoji, layoutContainer;
    private FloatingActionButton floatingClapButton;
    private TextView textViewComments, textViewPost, textViewWriteComment;
    private TextView textviewCommentFilter;
    private ImageView imageViewInsights, imageViewKeyboardHide, imageViewAttachment, imageViewMention, imageViewEmoji
            , imageViewAttachment1, imageViewSuggestion;
    private Button buttonHeaderAuthorFollow;
    private AppCompatButton viewMoreButton;
    private EmojiconEditText editTextComment;
    private Uri fileUri;
    private ImageView imageViewRemoveImage;
    private FrameLayout layoutImagePreview;
    private RelativeLayout relativeKeyboardClose, layoutShareWhatsapp, commentLayout;
    private String postID;
    private boolean isMatchParentOn = false;
    /**
     * This maps each mentioned display name to that user's uuid. It is filled in addUserToComment
     * and used for highlighting and for the mention markup.
     */
    private HashMap<String, String> indexes = new HashMap<>();
    private UserMentionsAdapter userMentionsAdapter;
    private MaxHeightRecyclerView rvList;
    /**
     * This array is passed unchanged with every comment posted from this screen.
     */
    JSONArray arrChips = new JSONArray();

    /**
     * Call this method to display the Popup window with the post's creation and modification dates
     */
    private void displayPopupWindow(View anchorView) {

        PopupWindow popup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.popup_date_content, null);
        TextView createddate = layout.findViewById(R.id.creationDateTV);
        TextView modifieddate = layout.findViewById(R.id.modifyDateTV);


        // The parse pattern must match the server date strings exactly. A ParseException is only
        // logged, leaving the text fields empty, and the popup is still shown.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        Date date;


        try {
            date = dateFormat.parse(post.getCreationDate());
            createddate.setText(getResources().getString(R.string.created_date) + " " + Utility.convertDateToFullFormate(date));


            // A null modification date leaves the modified field with its layout default.
            if (post.getModificationDate() != null) {
                date = dateFormat.parse(post.getModificationDate());
                modifieddate.setText("Last modified on: " + Utility.convertDateToFullFormate(date));
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        popup.setContentView(layout);
        // Set width / height of the pop up
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // A background drawable is set so that touches outside the popup dismiss it together with
        // setOutsideTouchable.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Display the popup below the anchor view.
        popup.showAsDropDown(anchorView);

    }


    /**
     * This asks the server for users matching the typed tag for this post. The answer arrives
     * asynchronously in UserMentionsDataListener.
     */
    public void getUserMentionsFromServer(String str) {
        try {
            String url;

            url = "https://www.medcircle.example/api/v2/posts/:uuid/mentions";
            url = url.replace(":uuid", postID);
            // Only the "@" characters are stripped from the tag, and nothing else is URL-encoded.
            // The first ten matches are requested.
            url = url + "?offset=0&limit=10&tag=" + str.replace("@", "");
            Networking obj = VallaNex.getNetworkObj();
            // Without a networking object, no request is sent and no suggestions appear.
            if (obj != null) {
                obj.getData(url, null, new UserMentionsDataListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    class UserMentionsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            JSONArray jsonArrayResponse;
            try {
                String responseString = new String(response);
                // An empty body or an empty array leaves the current suggestion list as it is.
                if (!responseString.isEmpty()) {
                    jsonArrayResponse = new JSONArray(responseString);
                    if (jsonArrayResponse.length() > 0) {
                        System.out.println("mentions response" + responseString);

                        populateUserMentions(jsonArrayResponse);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Log.d("UserMentionsDataListnr:", "" + statusCode);
        }
    }


    public void populateUserMentions(JSONArray jsonArrayResponse) {

        TUser tUser;
        ArrayList<TUser> userMentionsList = new ArrayList<>();
        for (int i = 0; i < jsonArrayResponse.length(); i++) {
            try {
                tUser = new Gson().fromJson(jsonArrayResponse.getJSONObject(i).toString(), TUser.class);
                if (tUser != null) {
                    userMentionsList.add(tUser);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty or failed response never reaches this method, so the list shown always holds at
        // least one parsed entry. Entries that fail to parse are skipped one by one, not as a
        // whole.
        userMentionsAdapter.setUserMentionList(userMentionsList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(userMentionsAdapter);
        rvList.setVisibility(View.VISIBLE);
        layoutContainer.setVisibility(View.VISIBLE);
        // The emoji panel shares layoutContainer with the mention list, so it is cleared before
        // the list is shown.
        layoutEmoji.removeAllViews();
        // View id 999 is the mention hint that showUserMentions adds. It is removed once real
        // suggestions arrive, so the hint and the list are never shown together.
        if (layoutContainer.findViewById(999) != null) {
            TextView textView = (TextView) layoutContainer.findViewById(999);
            LinearLayout parent = (LinearLayout) textView.getParent();
            parent.removeView(textView);
        }


    }


    /**
     * This puts the chosen user's name in place of the "@" fragment being typed, then recolours
     * every known mention and closes the suggestion list.
     */
    public void addUserToComment(TUser tUser) {


        // The author name is the key, so picking two users with the same display name keeps only
        // the later uuid. The map lives for the whole activity, and every name picked so far is
        // highlighted and converted again later.
        indexes.put(tUser.getAuthorName(), tUser.getUuid());
        String t = editTextComment.getText().toString();
        StringBuilder builder = new StringBuilder(t);
        // Only the text before the cursor is searched, so the "@" replaced is the last one typed
        // before the caret, not one later in the comment. If no "@" precedes the caret, the name
        // is still recorded in indexes but the text is left unchanged.
        t = t.substring(0, editTextComment.getSelectionStart());
        if (t.contains("@")) {
            int at = t.lastIndexOf("@");
            builder.replace(at, editTextComment.getSelectionStart(), tUser.getAuthorName());
        }

        String finaltext = builder.toString();

        Spannable WordtoSpan = new SpannableString(finaltext);


        // Highlight every mentioned name in the comment text.
        for (Map.Entry<String, String> entry : indexes.entrySet()) {
            String key_String = entry.getKey().toString();
            int occurance = key_String.length();
            int start = 0;
            int end = finaltext.indexOf(key_String, start);


            try {
                // The name is compiled as a regular expression, so characters such as "(" or "."
                // in a name change what matches. A pattern that fails to compile is caught below
                // and that name is simply left uncoloured.
                Pattern pattern = Pattern.compile(key_String);

                Matcher matcher = pattern.matcher(finaltext);

                while (matcher.find()) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                            getResources().getColor(R.color.primary_blue));
                    Log.e("occurences", key_String + "index" + end + "length" + end + occurance);
                    // The span range comes from indexOf, not from the matcher, and each pass moves
                    // past the previous hit. For "Ann" in "hi Ann and Ann", the spans cover 3 to 6
                    // and then 11 to 14.
                    WordtoSpan.setSpan(foregroundColorSpan, end, end + occurance, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    end = finaltext.indexOf(key_String, end + occurance);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Replacing the whole text moves the caret to position 0, so it is moved back to the end
        // on the next line.
        editTextComment.setText(WordtoSpan);
        editTextComment.setSelection(editTextComment.getText().length());
        userMentionsAdapter.clearData();
        rvList.setVisibility(View.GONE);
        layoutContainer.setVisibility(View.GONE);
    }


    private void changeToFullScreen(int y, int oldy) {
        // "&&" binds tighter than "||". So any scroll step with oldy above 3 shows the button,
        // even when y is small. There is a gap between 100 and 200, so the state does not flicker
        // around one threshold.
        if (y > 200 && isMatchParentOn == false || oldy > 3) {
            isMatchParentOn = true;
            findViewById(R.id.imageView_fullScreen).setVisibility(View.VISIBLE);
        } else if (y < 100 && isMatchParentOn == true) {
            isMatchParentOn = false;
            findViewById(R.id.imageView_fullScreen).setVisibility(View.GONE);
        }

    }

    /**
     * This opens the full-screen comment editor, passing the text with names turned into uuid
     * markup along with the raw name map.
     */
    public void onOpenFullScreenScreen() {
        String text;
        text = this.editTextComment.getText().toString();

        Iterator<Map.Entry<String, String>> itr = indexes.entrySet().iterator();

        // Replace each mentioned name with its mention markup before opening the full-screen editor.
        while (itr.hasNext()) {
            Map.Entry<String, String> entry = itr.next();
            // The replacement is escaped because "$" and "\" are special in a replaceAll
            // replacement. Each name becomes "$*u(" + uuid + ")*$" in the text handed to the
            // editor. The key is also used as a regex here, just as when highlighting.
            text = text.replaceAll(entry.getKey(), "\\$\\*u\\(" + entry.getValue() + "\\)\\*\\$");
        }


        // The post is read from whichever extra the activity was started with. If neither "post"
        // nor "webinar" is present, no editor is opened.
        if (getIntent().getSerializableExtra("post") != null) {
            TPostDetail post = (TPostDetail) getIntent().getSerializableExtra("post");
            WriteCommentActivity.start(this, postID, text, indexes, post.getChips());
        } else if (getIntent().getSerializableExtra("webinar") != null) {

            TPostDetail post = (TPostDetail) getIntent().getSerializableExtra("webinar");
            WriteCommentActivity.start(this, postID, text, indexes, post.getChips());

        }
    }


    /**
     * Every view here must already be bound before this is called, because a null view throws
     * here.
     */
    public void addClickListeners() {

        viewMoreButton.setOnClickListener(this);
        textViewComments.setOnClickListener(this);
        layoutAuthor.setOnClickListener(this);
        layoutVote.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        imageViewInsights.setOnClickListener(this);
        textviewCommentFilter.setOnClickListener(this);
        buttonHeaderAuthorFollow.setOnClickListener(this);
        layoutShareWhatsapp.setOnClickListener(this);
        floatingClapButton.setOnClickListener(this);
        textViewPost.setOnClickListener(this);
        imageViewKeyboardHide.setOnClickListener(this);
        textViewWriteComment.setOnClickListener(this);
        imageViewRemoveImage.setOnClickListener(this);
        imageViewAttachment.setOnClickListener(this);
        imageViewAttachment1.setOnClickListener(this);
        imageViewEmoji.setOnClickListener(this);
        imageViewMention.setOnClickListener(this);
        imageViewSuggestion.setOnClickListener(this);
        commentLayout.setOnClickListener(this);


    }

    private void sharePost() {

        Intent intent = new Intent(layoutShare.getContext(), SharePostActivity.class);
        intent.putExtra("post", post);
        layoutShare.getContext().startActivity(intent);
    }


    @Override
    public void onClick(View view) {

        // Any exception inside a click is only printed. A null post, for example, makes the click
        // do nothing instead of crashing the screen.
        try {

            switch (view.getId()) {
                case R.id.button_header_author_follow:
                    // Without a user, the follow call and its event are skipped, but the favourite
                    // event below is still sent.
                    if (post.getUser() != null) {
                        post.getUser().followUser(buttonHeaderAuthorFollow, layoutFollowing);
                        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Android-Engagement")
                                .setAction("User card Follow Button Clicked")
                                .setLabel(VallaNex.getUserName())
                                .build());
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Author Favourite Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.button_view_more:
                    // This reuses the comment-list handler, including its no-comments toast.
                    textViewComments.performClick();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail View More Comments Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.button_write_comment:
                case R.id.layout_comments:
                    Intent intent = new Intent(view.getContext(), CommentsActivity.class);
                    intent.putExtra("type", "comments_list");

                    intent.putExtra("postID", post.getUuid());
                    intent.putExtra("post", post);
                    // This starts for a result so the screen can react when the user returns from
                    // writing a comment.
                    startActivityForResult(intent, REQUEST_WRITE_COMMENT);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Type Comment Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.comment_layout:
                    showSoftKeyboard(commentLayout);
                    break;

                case R.id.floatingClapButton:
                    Animation anim = AnimationUtils.loadAnimation(floatingClapButton.getContext(), R.anim.clap_animation);
                    // Setting the duration here overrides whatever duration the animation resource
                    // defines.
                    anim.setDuration(200);
                    floatingClapButton.startAnimation(anim);
                    break;

                case R.id.imageView_attachment:
                case R.id.imageView_attachment1:
                    selectImage();
                    break;
                case R.id.imageView_remove_image:
                    layoutImagePreview.setVisibility(View.GONE);
                    textViewPost.setClickable(false);
                    textViewPost.setAlpha(0.5f);
                    // Clearing the uri also greys out and disables the post button, so a removed
                    // image is not sent.
                    fileUri = null;
                    break;
                case R.id.layout_vote:
                    // A post that is already voted only shows a toast, but the vote event is
                    // tracked either way.
                    if (post.isVoted() == false) {
                        votePost(true);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.already_voted), Toast.LENGTH_LONG).show();
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Vote Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.layout_share:
                    sharePost();

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_shareTop:
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.layout_whatsapp:
                    ONLY_WHATSAPP = true;
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_insight:
                    Intent insightIntent = new Intent(view.getContext(), PostInsightsActivity.class);
                    insightIntent.putExtra("postID", post.getUuid());
                    insightIntent.putExtra("post", post);
                    view.getContext().startActivity(insightIntent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Post Insight Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.textview_comment_filter:
                    this.showCommentFilterMenu();

                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Comment Sort Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_edit:
                    launchEditPostActivity(post.getUuid());
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Edit post clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.textView_writeComment:
                    showSoftKeyboard(textViewWriteComment);
                    editTextComment.requestFocus();
                    editTextComment.setCursorVisible(true);
                    break;
                case R.id.layout_author:
                    if (post.getUser() != null) {
                        Intent intent1 = new Intent(view.getContext(), UserProfileActivity.class);
                        intent1.putExtra("uuid", post.getUser().getUuid());
                        view.getContext().startActivity(intent1);
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Author Info Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.imageView_mention:
                    showUserMentions();
                    break;
                case R.id.imageView_emoji:
                    onEmojiOpenClick();
                    break;
                case R.id.imageView_suggestion:
                    showSuggestions();
                    break;
                case R.id.imageView_keyboard_hide:
                    hideSoftKeyboard();
                    editTextComment.setCursorVisible(false);
                    relativeKeyboardClose.setVisibility(View.GONE);
                    imageViewAttachment.setVisibility(View.VISIBLE);
                    break;
                case R.id.imageView_fullScreen:
                    onOpenFullScreenScreen();
                    break;
                case R.id.imageView_favourite:
                    handleFavouriteClick();
                    break;
                case R.id.textView_post:
                    if (Utility.isInternetAvailable(textViewPost.getContext()) == false) {
                        Utility.launchNoInternetActivity(textViewPost.getContext());
                    } else {
                        // Empty text is never sent, even when an image is attached.
                        if (editTextComment.getText().toString().length() > 0) {
                            postCommentToServer(editTextComment.getText().toString(), arrChips);
                        }

                    }
                    break;
                case R.id.textView_comments:
                    // The comment list opens only when the post has answers; otherwise a toast is
                    // shown.
                    if (post.getAnswerCount() > 0) {
                        intent = new Intent(view.getContext(), CommentsActivity.class);
                        intent.putExtra("postID", post.getUuid());
                        intent.putExtra("post", post);
                        intent.putExtra("type", "comments_list");
                        view.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.no_comments), Toast.LENGTH_LONG).show();
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Comment List Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;
                case R.id.textView_votes:
                    if (post.getVoteCount() > 0) {
                        intent = new Intent(view.getContext(), UserListActivity.class);
                        // The post uuid fills the ":uuid" placeholder in the voters URL.
                        intent.putExtra("url", "https://www.medcircle.example/api/v2/posts/:uuid/voters".replace(":uuid", post.getUuid()));
                        intent.putExtra("title", post.getVoteCount() + " " + view.getContext().getString(R.string.voters_list_title));
                        view.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.no_voters), Toast.LENGTH_LONG).show();
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Vote List Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                            .build());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showUserMentions() {
        // The first branch re-opens the mention mode if the panel is hidden, or if it currently
        // shows emojis or a suggestion list. Only a panel showing just the hint is closed by a
        // second tap.
        if (layoutContainer.getVisibility() == View.GONE || (layoutEmoji.getChildCount() > 0) || rvList.getAdapter() != null) {
            rvList.setAdapter(null);
            layoutEmoji.removeAllViews();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("User Mention clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
            // " @" is appended at the end of the text, not at the caret. The caret is then moved
            // to the end so the next typed letters follow the "@".
            editTextComment.setText(editTextComment.getText().toString().concat(" @"));
            editTextComment.setSelection(editTextComment.getText().length());
            // The hint is added only once. Its fixed id 999 lets populateUserMentions find and
            // remove it.
            if (layoutContainer.findViewById(999) == null) {
                TextView tv = new TextView(this);
                tv.setText(getResources().getString(R.string.mention_hint));
                tv.setId(999);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin_ = (int) getResources().getDimension(R.dimen.dp5);
                params.setMargins(margin_, margin_, margin_, margin_);
                tv.setLayoutParams(params);
                tv.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                tv.setTextColor(getResources().getColor(R.color.grey));
                layoutEmoji.removeAllViews();
                rvList.setAdapter(null);
                layoutContainer.addView(tv);
            }
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }


}
