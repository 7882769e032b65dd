/*
 * Edits one comment and then sends it to the comments endpoint. onCreate reads the mode, post id,
 * target comment, mentions and chips from the intent, turns mention markup back into names, and
 * wires up the text watcher, suggestion chips and emoji panel. Typing an @ tag of four or more
 * characters asks the server for matching users, and picking one through addUserToComment records
 * its uuid in mentionUuidsByName. sendComment turns names back into markup and posts, puts or
 * replies, while deleteComment removes an edited comment. The response listeners close the
 * progress dialog and then either finish with a result or re-enable sending. replacingText and the
 * send button's enabled state are the shared flags that keep code-made edits and double sends in
 * check.
 */
package com.vallanex.nativeui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.EmojiConstants;
import com.vallanex.common.EmojiView;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TComment;
import dtos.post.TReply;
import dtos.user.TUser;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen comment editor for one post ("postID"). The "type" extra picks the mode: 0 writes a
 * new comment, 1 replies to the "comment" extra, 2 edits the "comment" extra (a TComment or a
 * TReply). A successful send finishes with RESULT_OK and "commentText", plus the created "comment"
 * for new comments and replies and "replyToComment" for replies. Deleting in edit mode finishes
 * with "commentDeleted" set to true.
 */
public class WriteCommentActivity extends NetworkAppCompatActivity implements CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {

    /**
     * Request code for editing a comment or reply. It differs from the 100 that CommentsFragment
     * also handles and from the request and permission codes of the detail screens.
     */
    public static final int EDIT_OR_UPDATE_COMMENT = 200;
    /**
     * A type value other than 1 or 2 takes the new-comment path in every branch below.
     */
    public static final int TYPE_NEW = 0,
            TYPE_REPLY = 1,
            TYPE_EDIT = 2;
    /**
     * Height of the emoji panel in pixels. It starts at 250dp and is measured again each time the
     * panel opens here. WebinarWriteCommentActivity places its emoji popup with it.
     */
    public static int emojiViewHeight = (int) (250 * Resources.getSystem().getDisplayMetrics().density);

    /**
     * The :uuid placeholder is replaced by the post id; the edit and delete calls then append "/"
     * and the comment's uuid.
     */
    private static final String COMMENTS_URL = "https://www.medforum.example/api/v2/posts/:uuid/comments";

    /**
     * Read once in onCreate and then used by the menu, sendComment and the response listeners, so
     * they all agree on the mode.
     */
    private int type = TYPE_NEW;
    private String postID;
    /**
     * The comment replied to (type 1) or the one being edited (type 2); null for a new comment.
     */
    private TReply comment = null;
    /**
     * Maps each mentioned display name to the user's uuid; names become "$*u(uuid)*$" when sent.
     */
    private final HashMap<String, String> mentionUuidsByName = new HashMap<>();
    /**
     * Replaced by the "chips" extra when present; onSuggestionClick indexes into it, or into
     * R.array.comments when it is null or empty.
     */
    private List<TBase> chips = new ArrayList<>();
    /**
     * Every suggestion chip tapped so far; all of them go out with the comment.
     */
    private final JSONArray arrChips = new JSONArray();

    private EmojiconEditText editTextComment;
    private ImageView imageViewSend;
    private LinearLayout layoutEmoji;
    private RecyclerView recyclerViewUserMentions;
    private UserMentionsAdapter userMentionsAdapter;
    private ProgressDialog progressDialog;
    /**
     * Set while the whole text is replaced in code, so the watcher does not treat it as typing.
     */
    private boolean replacingText = false;

    /**
     * Opens a new comment with the text typed so far. The text carries mentions as "$*u(uuid)*$"
     * markup; mentions maps display names to uuids so the editor can show the names again.
     */
    public static void start(Context context, String postID, String text, HashMap<String, String> mentions, List<TBase> chips) {
        Intent intent = new Intent(context, WriteCommentActivity.class);
        intent.putExtra("type", TYPE_NEW);
        intent.putExtra("postID", postID);
        intent.putExtra("commentText", text);
        // The ArrayList copy gives the extra a Serializable type whatever List the caller passed,
        // and null becomes an empty map or list.
        intent.putExtra("mentions", mentions != null ? new HashMap<>(mentions) : new HashMap<String, String>());
        intent.putExtra("chips", chips != null ? new ArrayList<>(chips) : new ArrayList<TBase>());
        // Started with startActivity, so the RESULT_OK data set after sending reaches no caller on
        // this path.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getIntExtra("type", TYPE_NEW);
        postID = getIntent().getStringExtra("postID");
        // instanceof is false for a missing extra, so comment stays null and the later mode checks
        // rely on their null guards.
        if (getIntent().getSerializableExtra("comment") instanceof TReply) {
            comment = (TReply) getIntent().getSerializableExtra("comment");
        }
        if (getIntent().getSerializableExtra("mentions") != null) {
            // Unchecked cast of the HashMap that start puts in; the names are added, not replaced,
            // so edit mode can add more below.
            mentionUuidsByName.putAll((HashMap<String, String>) getIntent().getSerializableExtra("mentions"));
        }
        if (getIntent().getSerializableExtra("chips") != null) {
            // Unchecked cast that replaces the default empty list with the caller's list.
            chips = (List<TBase>) getIntent().getSerializableExtra("chips");
        }

        editTextComment = findViewById(R.id.editText_comment);
        imageViewSend = findViewById(R.id.imageView_send);
        layoutEmoji = findViewById(R.id.layout_emoji);
        recyclerViewUserMentions = findViewById(R.id.recycler_view_user_mentions);
        RecyclerView rvSuggestions = findViewById(R.id.rv_suggestion_comments);
        TextView textViewReplyTo = findViewById(R.id.textView_reply_to);
        ImageView imageViewEmoji = findViewById(R.id.imageView_emoji);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up while a send or delete is running; every listener path
        // and the send exception path dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        userMentionsAdapter = new UserMentionsAdapter(this);
        recyclerViewUserMentions.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewUserMentions.setAdapter(userMentionsAdapter);

        String text = getIntent().getStringExtra("commentText");
        // Edit mode ignores the "commentText" extra and starts from the stored body, which still
        // holds mention markup.
        if (type == TYPE_EDIT && comment != null) {
            getSupportActionBar().setTitle(R.string.edit_comment);
            text = comment.getBodyText();
            if (comment.getMentionUsers() != null) {
                for (Map.Entry<String, TUser> entry : comment.getMentionUsers().entrySet()) {
                    // getMentionUsers maps uuid to user, so it is inverted here into name to uuid;
                    // if two users share a name, only the last uuid is kept.
                    mentionUuidsByName.put(entry.getValue().getAuthorName(), entry.getKey());
                }
            }
            // An edit keeps its chips, so no new ones are offered.
            rvSuggestions.setVisibility(View.GONE);
        } else {
            if (type == TYPE_REPLY) {
                getSupportActionBar().setTitle(R.string.reply);
            } else {
                getSupportActionBar().setTitle(R.string.comment);
            }
            rvSuggestions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvSuggestions.setAdapter(new CommentSuggestionAdapter(this, this, chips, false));
        }

        // The reply label needs the replied-to user's name, so it stays hidden when that user is
        // missing, even in reply mode.
        if (type == TYPE_REPLY && comment != null && comment.getUser() != null) {
            textViewReplyTo.setText(getString(R.string.reply) + " - " + comment.getUser().getAuthorName());
            textViewReplyTo.setVisibility(View.VISIBLE);
        } else {
            textViewReplyTo.setVisibility(View.GONE);
        }

        // Mention markup is shown as the plain names again; the names are turned back on send.
        if (text != null) {
            for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
                // For example, "hi $*u(u1)*$" with {"Ann": "u1"} becomes "hi Ann", which
                // showHighlighted then colours.
                text = text.replace("$*u(" + entry.getValue() + ")*$", entry.getKey());
            }
            showHighlighted(text);
        }

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One backspace inside a highlighted mention removes the whole name.
                if (!replacingText && before - count > 0) {
                    // before - count > 0 means characters were removed; the span check only runs
                    // for a collapsed cursor, so deleting a selection is left alone.
                    Editable editable = editTextComment.getText();
                    int selStart = Selection.getSelectionStart(editable);
                    if (selStart == Selection.getSelectionEnd(editable)) {
                        ForegroundColorSpan[] spans = editable.getSpans(selStart, selStart, ForegroundColorSpan.class);
                        for (ForegroundColorSpan span : spans) {
                            int spanStart = editable.getSpanStart(span);
                            int spanEnd = editable.getSpanEnd(span);
                            // A span that still holds a whole name only touches the cursor.
                            if (spanStart >= 0 && !mentionUuidsByName.containsKey(editable.subSequence(spanStart, spanEnd).toString())) {
                                // After "Ann" is backspaced to "An", the shrunken span holds "An",
                                // which is not a key, so "An" is deleted; break stops after one
                                // span because the text has shifted.
                                editable.replace(spanStart, spanEnd, "");
                                editable.removeSpan(span);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (replacingText) {
                    return;
                }
                // The tag runs from the last "@" before the cursor to the cursor, e.g. "hi @abc|"
                // gives "@abc"; four characters with no space start a lookup.
                int cursor = editTextComment.getSelectionStart();
                String beforeCursor = cursor > 0 ? editable.toString().substring(0, cursor) : "";
                if (beforeCursor.contains("@")) {
                    String tag = beforeCursor.substring(beforeCursor.lastIndexOf("@"));
                    // A shorter tag, or one with a space, falls through and hides the list: "@ab"
                    // has three characters and "@ab c" contains a space.
                    if (tag.length() >= 4 && !tag.contains(" ")) {
                        // Returns here so the list is not hidden; UserMentionsDataListener sets
                        // its visibility from the reply.
                        getUserMentionsFromServer(tag);
                        return;
                    }
                }
                recyclerViewUserMentions.setVisibility(View.GONE);
            }
        });

        // This button and the toolbar send item both go through sendComment, which uses the
        // button's enabled state as its in-flight guard.
        imageViewSend.setOnClickListener(v -> sendComment());

        // A post with comments switched off gets a plain text box without the emoji panel.
        if (getIntent().getBooleanExtra("isCommentDisable", false)) {
            imageViewEmoji.setVisibility(View.GONE);
        } else {
            imageViewEmoji.setOnClickListener(v -> toggleEmojiPanel());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Write Comment Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.write_comment, menu);
        menu.findItem(R.id.action_attachment).setVisible(false);
        MenuItem delete = menu.findItem(R.id.action_delete);
        if (delete != null) {
            // Delete is only offered when editing an existing comment, which deleteComment also
            // requires.
            delete.setVisible(type == TYPE_EDIT && comment != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_send) {
            sendComment();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.delete_confirmation)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        deleteComment();
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the picked user's name in place of the "@" tag before the cursor and highlights every
     * mention again.
     */
    public void addUserToComment(TUser tUser) {
        // The name becomes a key before the text is rebuilt so that showHighlighted colours it;
        // picking the same name again just overwrites the uuid.
        mentionUuidsByName.put(tUser.getAuthorName(), tUser.getUuid());
        String text = editTextComment.getText().toString();
        int cursor = Math.max(editTextComment.getSelectionStart(), 0);
        // For example, "hi @abc" with the cursor at 7 gives at = 3 and the text "hi Ann" plus
        // whatever followed the cursor; with no "@" the text is only re-highlighted.
        int at = text.substring(0, cursor).lastIndexOf("@");
        if (at >= 0) {
            text = text.substring(0, at) + tUser.getAuthorName() + text.substring(cursor);
        }
        // showHighlighted moves the cursor to the end of the whole text, not to the end of the
        // inserted name.
        showHighlighted(text);
        userMentionsAdapter.clearData();
        recyclerViewUserMentions.setVisibility(View.GONE);
    }

    /**
     * Inserts the tapped chip at the cursor and keeps it for sending. The list is the one the
     * adapter shows: the chips passed in, or R.array.comments when there are none.
     */
    @Override
    public void onSuggestionClick(int position) {
        List<TBase> chipsList = new ArrayList<>();
        // This list must match the one the adapter was built with, or position picks a different
        // chip from the one tapped.
        if (chips != null && chips.size() > 0) {
            chipsList = chips;
        } else {
            for (String s : getResources().getStringArray(R.array.comments)) {
                chipsList.add(new TBase("", s));
            }
        }
        TBase chip = chipsList.get(position);
        try {
            // The chip is serialised with Gson and stays in arrChips even if its text is later
            // deleted from the box; tapping it twice adds it twice.
            arrChips.put(new JSONObject(new Gson().toJson(chip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int start = Math.max(editTextComment.getSelectionStart(), 0);
        // The insert passes through the text watcher as ordinary typing, since replacingText is
        // false here.
        editTextComment.getText().insert(start, chip.getName() + " ");
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Suggestion Chip Clicked - " + chip.getName())
                .setLabel(VallaNex.getUserName()).build());
    }

    /**
     * Rebuilds the whole text with a fresh colour span over every occurrence of each known name,
     * which drops any older spans.
     */
    private void showHighlighted(String text) {
        Spannable spannable = new SpannableString(text);
        for (String name : mentionUuidsByName.keySet()) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            // The search resumes after each match, so matches never overlap: "Ann Ann" gets spans
            // at 0 to 3 and 4 to 7.
            for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + name.length())) {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)),
                        i, i + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        replacingText = true;
        // replacingText is raised around setText so the watcher neither deletes a span nor starts
        // a mention lookup for this change made in code.
        editTextComment.setText(spannable);
        replacingText = false;
        editTextComment.setSelection(editTextComment.getText().length());
    }

    private void toggleEmojiPanel() {
        // A child view means the panel is open, so the same button closes it.
        if (layoutEmoji.getChildCount() > 0) {
            layoutEmoji.removeAllViews();
            layoutEmoji.setVisibility(View.GONE);
            return;
        }
        hideSoftKeyboard();
        View view = LayoutInflater.from(this).inflate(R.layout.view_emoji, null);
        new EmojiView(view, this, editTextComment);
        layoutEmoji.addView(view);
        layoutEmoji.setVisibility(View.VISIBLE);
        // The height is only known after layout, so it is read in a posted runnable; a zero height
        // keeps the previous value.
        layoutEmoji.post(() -> {
            if (layoutEmoji.getHeight() > 0) {
                emojiViewHeight = layoutEmoji.getHeight();
            }
        });
    }

    private void getUserMentionsFromServer(String tag) {
        Networking networkObj = VallaNex.getNetworkObj();
        // No request is made without a network object or a post id, and the mention list then
        // stays as it was.
        if (networkObj != null && postID != null) {
            // The leading "@" is dropped, so "@abc" asks for tag abc; offset 0 and limit 10
            // request the first page of up to ten users.
            String url = "https://www.medforum.example/api/v2/posts/:uuid/mentions".replace(":uuid", postID)
                    + "?offset=0&limit=10&tag=" + tag.replace("@", "");
            networkObj.getData(url, null, new UserMentionsDataListener());
        }
    }

    private void sendComment() {
        // The trimmed text is what gets checked, sent and returned, so leading and trailing spaces
        // never reach the server.
        String text = editTextComment.getText().toString().trim();
        // At least two characters; the same rule as the other comment boxes.
        if (text.length() < 2) {
            editTextComment.setError(getString(R.string.comment_min_length));
            editTextComment.requestFocus();
            return;
        }
        if (!Utility.isInternetAvailable(this)) {
            Utility.launchNoInternetActivity(this);
            return;
        }
        Networking networkObj = VallaNex.getNetworkObj();
        // A disabled send button means a request is already running, so a second tap or menu press
        // is ignored.
        if (networkObj == null || postID == null || !imageViewSend.isEnabled()) {
            return;
        }
        hideSoftKeyboard();

        String message = text;
        for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
            // Each display name is swapped for its markup, so "hi Ann" with {"Ann": "u1"} is sent
            // as "hi $*u(u1)*$".
            message = message.replace(entry.getKey(), "$*u(" + entry.getValue() + ")*$");
        }
        try {
            JSONObject json = new JSONObject();
            // escapeJava from Commons Lang turns quotes, backslashes, control characters and
            // non-ASCII characters into Java escape sequences before EmojiConstants processes the
            // result.
            json.put("comment", new EmojiConstants().getHtmlElementFromutf16(StringEscapeUtils.escapeJava(message)));
            json.put("source", "Android");
            String url = COMMENTS_URL.replace(":uuid", postID);

            // The button is disabled before the request starts and re-enabled only on failure or
            // an exception, because success finishes the activity.
            imageViewSend.setEnabled(false);
            progressDialog.show();
            if (type == TYPE_EDIT && comment != null) {
                // An edit uses PUT on the comment's own URL and sends neither a parent nor chips.
                networkObj.putDataJson(this, url + "/" + comment.getUuid(),
                        new StringEntity(json.toString(), "UTF-8"), "application/json", new CommentResponseListener(text));
            } else {
                if (type == TYPE_REPLY && comment != null) {
                    // A reply is a POST to the same comments URL, told apart only by the parent
                    // uuid.
                    json.put("parent", comment.getUuid());
                }
                // Every chip tapped so far goes out, even if its text was removed before sending.
                json.put("chips", arrChips);
                networkObj.postDataJson(this, url,
                        new StringEntity(json.toString(), "UTF-8"), "application/json", new CommentResponseListener(text));
            }
        } catch (Exception e) {
            // Any failure while building the body or starting the request undoes the in-flight
            // state so the user can try again.
            e.printStackTrace();
            imageViewSend.setEnabled(true);
            progressDialog.dismiss();
        }
    }

    private void deleteComment() {
        Networking networkObj = VallaNex.getNetworkObj();
        // Without an edited comment there is nothing to delete, so the call is skipped without a
        // message.
        if (networkObj != null && postID != null && comment != null) {
            progressDialog.show();
            networkObj.delete(COMMENTS_URL.replace(":uuid", postID) + "/" + comment.getUuid(), null, new DeleteCommentResponseListener());
        }
    }

    class UserMentionsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                // An empty body counts as no users, which hides the list.
                JSONArray users = response.isEmpty() ? new JSONArray() : new JSONArray(response);
                // Results replace the previous list instead of adding to it.
                userMentionsAdapter.clearData();
                userMentionsAdapter.addUsers(users);
                recyclerViewUserMentions.setVisibility(users.length() > 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.d("UserMentionsDataListnr:", "" + statusCode);
        }
    }

    class CommentResponseListener extends OnGetResponse {
        private final String commentText;

        CommentResponseListener(String commentText) {
            this.commentText = commentText;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.dismiss();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
            Intent data = new Intent();
            // commentText is the text as shown, with display names instead of mention markup.
            data.putExtra("commentText", commentText);
            if (type == TYPE_REPLY) {
                data.putExtra("replyToComment", comment);
            }
            // Only a new comment or reply comes back as a comment object.
            try {
                String response = new String(responseBody);
                // An edit's reply body is not parsed, and a body Gson cannot read is caught, so
                // the result is still set and the screen still finishes.
                if (type != TYPE_EDIT && !response.isEmpty()) {
                    data.putExtra("comment", new Gson().fromJson(response, TComment.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.dismiss();
            // Failure keeps the screen and the typed text and re-enables send for another try.
            imageViewSend.setEnabled(true);
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }

    class DeleteCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.dismiss();
            Intent data = new Intent();
            data.putExtra("commentDeleted", true);
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.dismiss();
            // A failed delete leaves the screen open with the comment unchanged; nothing else
            // needs undoing, since delete never disabled the send button.
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }
}
