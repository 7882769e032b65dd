/*
 * Shows one post's comments with a comment box below them. onCreate reads the post or its id, adds
 * CommentsFragment, sets up the mention list and the text watcher, and hides the box when comments
 * are disabled. Typing "@" and a name fetches mention suggestions, and addUserToComment puts the
 * picked name into the text. postComment replaces the mentioned names with tokens and posts the
 * comment. On success the listener resets the box, passes the comment to the fragment through the
 * communicator, and sets it as the activity result.
 */
package com.vallanex.nativeui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.EmojiConstants;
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

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All comments of one post, in CommentsFragment, with a comment box below them. The post comes
 * from the "post" or "webinar" extra, or only its id from "postID"; the fragment itself reads
 * "type", "anchor_uuid" and "fromWhere". A true "comments" extra (the post's comment-disabled flag)
 * hides the box. A posted comment is added to the list through the communicator and handed back
 * to the caller under "comment" with RESULT_OK.
 */
public class CommentsActivity extends NetworkAppCompatActivity {

    /**
     * Null until the fragment registers itself, so a new comment is passed on only when it is set.
     */
    private CommentCommunicator commentCommunicator;
    private TPostDetail post;
    /**
     * Taken from the post when one was passed, otherwise from the "postID" extra. When both are
     * missing it stays null, and lookups and posting do nothing.
     */
    private String postID;
    /**
     * Maps each mentioned display name to the user's uuid; names become "$*u(uuid)*$" when sent.
     */
    private final HashMap<String, String> mentionUuidsByName = new HashMap<>();

    private EmojiconEditText editTextComment;
    private ImageView imageViewSend;
    private RecyclerView recyclerViewUserMentions;
    private UserMentionsAdapter userMentionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.comments);

        if (getIntent().getSerializableExtra("post") != null) {
            post = (TPostDetail) getIntent().getSerializableExtra("post");
        } else if (getIntent().getSerializableExtra("webinar") != null) {
            post = (TPostDetail) getIntent().getSerializableExtra("webinar");
        }
        // The "post" extra is checked before "webinar", so when both are present "post" wins.
        postID = post != null ? post.getUuid() : getIntent().getStringExtra("postID");

        // After a recreation the fragment manager restores the fragment, which attaches itself
        // again as the communicator.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CommentsFragment.newInstance(post))
                    .commit();
        }

        editTextComment = findViewById(R.id.editText_comment);
        imageViewSend = findViewById(R.id.imageView_send);
        recyclerViewUserMentions = findViewById(R.id.recycler_view_user_mentions);
        userMentionsAdapter = new UserMentionsAdapter(this);
        recyclerViewUserMentions.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewUserMentions.setAdapter(userMentionsAdapter);

        // Either the extra or the post's own flag hides the box. A null flag on the post counts as
        // enabled.
        boolean commentDisabled = getIntent().getBooleanExtra("comments", false)
                || (post != null && Boolean.TRUE.equals(post.getCommentDisabled()));
        findViewById(R.id.layout_comment_footer).setVisibility(commentDisabled ? View.GONE : View.VISIBLE);

        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tag runs from the last "@" before the cursor to the cursor; four characters
                // with no space start a lookup.
                int cursor = editTextComment.getSelectionStart();
                // For example, with "Hi @Anan" and the cursor at the end, the tag is "@Anan",
                // which is 5 characters long, so a lookup runs for "Anan". "@An" is too short and
                // "@Ana b" has a space, so both hide the list.
                String beforeCursor = cursor > 0 ? editable.toString().substring(0, cursor) : "";
                if (beforeCursor.contains("@")) {
                    String tag = beforeCursor.substring(beforeCursor.lastIndexOf("@"));
                    if (tag.length() >= 4 && !tag.contains(" ")) {
                        getUserMentionsFromServer(tag);
                        return;
                    }
                }
                recyclerViewUserMentions.setVisibility(View.GONE);
            }
        });

        imageViewSend.setOnClickListener(v -> postComment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Comments Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by CommentsFragment when it attaches; new comments posted here are passed to it.
     */
    public void setCommentCommunicator(CommentCommunicator commentCommunicator) {
        this.commentCommunicator = commentCommunicator;
    }

    /**
     * Puts the picked user's name in place of the "@" tag before the cursor and highlights every
     * mentioned name.
     */
    public void addUserToComment(TUser tUser) {
        mentionUuidsByName.put(tUser.getAuthorName(), tUser.getUuid());
        String text = editTextComment.getText().toString();
        // A selection of -1, which means no cursor, is treated as 0, so substring never gets a
        // negative end.
        int cursor = Math.max(editTextComment.getSelectionStart(), 0);
        int at = text.substring(0, cursor).lastIndexOf("@");
        if (at >= 0) {
            // The "@" is dropped. For example, in "Hi @Ana there" with the cursor after "Ana", the
            // result is "Hi " + name + " there".
            text = text.substring(0, at) + tUser.getAuthorName() + text.substring(cursor);
        }
        Spannable spannable = new SpannableString(text);
        // Every occurrence of every name picked so far is colored again, because setText below
        // replaces all earlier spans.
        for (String name : mentionUuidsByName.keySet()) {
            // The empty-name check ends the loop, since indexOf("") would keep returning the same
            // index and never move forward.
            for (int i = text.indexOf(name); i >= 0 && !name.isEmpty(); i = text.indexOf(name, i + name.length())) {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)),
                        i, i + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        editTextComment.setText(spannable);
        // Moves the cursor to the end of the new text, after the inserted name.
        editTextComment.setSelection(editTextComment.getText().length());
        userMentionsAdapter.clearData();
        recyclerViewUserMentions.setVisibility(View.GONE);
    }

    private void getUserMentionsFromServer(String tag) {
        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null && postID != null) {
            // The post id fills the :uuid placeholder, the tag is sent without its "@", and at
            // most ten users are asked for.
            String url = "https://www.medforum.example/api/v2/posts/:uuid/mentions".replace(":uuid", postID)
                    + "?offset=0&limit=10&tag=" + tag.replace("@", "");
            networkObj.getData(url, null, new UserMentionsDataListener());
        }
    }

    private void postComment() {
        String text = editTextComment.getText().toString().trim();
        // The check applies to the trimmed text, so a single character with spaces around it is
        // still rejected.
        if (text.length() < 2) {
            editTextComment.setError(getString(R.string.comment_min_length));
            return;
        }
        if (!Utility.isInternetAvailable(this)) {
            Utility.launchNoInternetActivity(this);
            return;
        }
        Networking networkObj = VallaNex.getNetworkObj();
        // A disabled send icon means a post is already running, so repeat taps are ignored.
        if (networkObj == null || postID == null || !imageViewSend.isEnabled()) {
            return;
        }
        for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
            // Each picked name is replaced by its token wherever it appears. For example, a name
            // mapped to uuid u1 becomes "$*u(u1)*$".
            text = text.replace(entry.getKey(), "$*u(" + entry.getValue() + ")*$");
        }
        try {
            JSONObject json = new JSONObject();
            // escapeJava turns quotes, backslashes, control characters and non-ASCII characters
            // into Java escapes before the EmojiConstants conversion runs. No suggestion chips are
            // attached.
            json.put("comment", new EmojiConstants().getHtmlElementFromutf16(StringEscapeUtils.escapeJava(text)));
            json.put("source", "Android");
            json.put("chips", new JSONArray());
            // Disabled just before the request starts. Both callbacks and the catch block below
            // enable it again.
            imageViewSend.setEnabled(false);
            networkObj.postDataJson(this, "https://www.medforum.example/api/v2/posts/:uuid/comments".replace(":uuid", postID),
                    new StringEntity(json.toString(), "UTF-8"), "application/json", new PostCommentResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures before the request was sent land here, so the icon must be enabled
            // again here.
            imageViewSend.setEnabled(true);
        }
    }

    class UserMentionsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                // An empty body counts as no matches and hides the list.
                JSONArray users = response.isEmpty() ? new JSONArray() : new JSONArray(response);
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

    class PostCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Enabled again first, so that a parse error below still leaves sending possible.
            imageViewSend.setEnabled(true);
            try {
                String response = new String(responseBody);
                // An empty reply leaves the text, mentions and result unchanged.
                if (!response.isEmpty()) {
                    TComment comment = new Gson().fromJson(response, TComment.class);
                    editTextComment.setText("");
                    // Clearing the mentions together with the text keeps old names from being
                    // turned into tokens in the next comment.
                    mentionUuidsByName.clear();
                    hideSoftKeyboard();
                    Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
                    if (commentCommunicator != null) {
                        commentCommunicator.onCommentPost(comment);
                    }
                    // The caller (a detail screen) adds the comment to its own copy of the post.
                    Intent data = new Intent();
                    data.putExtra("comment", comment);
                    // The result is only recorded now and delivered when the screen finishes.
                    // After several posts, the caller receives only the last comment.
                    setResult(RESULT_OK, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            imageViewSend.setEnabled(true);
            // The typed text and mentions are kept, so the user can retry.
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }
}
