/*
 * An activity where the user writes a webinar question, with @-mention lookup, an emoji panel
 * placed over the keyboard, and a loader that renders existing comments as cards. onCreate reads
 * the intent extras and wires the listeners. The send icon validates, stages a local copy in
 * pendingComment and calls performSendComment, which picks POST or PUT by type; both requests
 * report to PostCommentResponseLisner, which consumes pendingComment. Typing after an '@'
 * schedules a mentions query whose JSON reply fills the suggestion list, and
 * KeyboardHeightProvider callbacks move the emoji PopupWindow through onKeyboardHeightChanged.
 */
package com.vallanex.webinar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.EmojiView;
import com.vallanex.common.KeyboardHeightObserver;
import com.vallanex.common.KeyboardHeightProvider;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.UserMentionsAdapter;
import com.vallanex.nativeui.WriteCommentActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.user.TPersonalUserProfile;
import dtos.user.TUser;
import dtos.webinar.TSpeaker;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing a question on a webinar post. Sending posts the comment (or PUTs it in edit
 * mode); once the server accepts it, the comment is added to the list and the box is cleared, and
 * the screen finishes with RESULT_OK one second later.
 */
public class WebinarWriteCommentActivity extends NetworkAppCompatActivity implements KeyboardHeightObserver
{
    /**
     * The webinar post from the "post" extra; its uuid fills the path of each request made here,
     * so it must be set before any send, mention lookup or comment load.
     */
    private TPostDetail post;
    /**
     * Set from the "type" extra in onCreate: TYPE_EDIT routes sends to the PUT request, TYPE_REPLY
     * adds a parent uuid, and any other value sends a plain new comment.
     */
    private int type = TYPE_NEW;
    /**
     * Set from the intent for replies, where its uuid becomes "parent", and for edits, where its
     * uuid names the comment that postEditedCommentToServer updates.
     */
    private TComment comment = null;
    /**
     * Local copy of the comment being sent, added to the list once the server accepts it.
     */
    private TComment pendingComment = null;

    private PopupWindow popUp;
    private EmojiView mEmojiView;
    private KeyboardHeightProvider keyboardHeightProvider;

    private EmojiconEditText editTextComment;
    private ImageView imageViewSend, imageViewBack;
    private TextView textViewSubmit;
    private RelativeLayout layoutCommentFooter;
    private LinearLayout layoutNoFurtherComments, layoutCommentsContainer;

    /**
     * Receives the staged local comment once a send succeeds.
     */
    private WebinarCommentsAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ProgressDialog progressDialog;

    /**
     * Rebuilt on each populateComments call, so it holds only the non-null comments of the latest
     * page.
     */
    private ArrayList<TComment> commentList;

    public static final int TYPE_NEW = 0,
            TYPE_REPLY = 1,
            TYPE_EDIT = 2;
    /**
     * Declared here, these hide the inherited Activity constants of the same name, so
     * setResult(RESULT_OK) in this class passes 1.
     */
    public static final int RESULT_OK = 1,
            RESULT_FAILURE = -1;

    /**
     * Delay in milliseconds before a mention lookup runs; onTextChanged resets it to 100 on every
     * edit.
     */
    private int inputTimeOut = 100;

    RecyclerView recyclerViewUserMentions;
    ArrayList<TUser> userMentionList = null;
    UserMentionsAdapter userMentionsAdapter = null;
    /**
     * The last tag passed to getUserMentionsFromServer, with its '@' still attached.
     */
    String lastMentionTag = "";

    private ArrayList<TSpeaker> speakers;
    LinearLayout layoutSpeaker;
    LinearLayout layoutSpeakersThumbnails;
    TextView textViewSpeakers;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webinar_write_comment);

        editTextComment = (EmojiconEditText) findViewById(R.id.editText_comment);
        imageViewSend = (ImageView) findViewById(R.id.imageView_send);
        textViewSubmit=(TextView)findViewById(R.id.textView_submit);

        layoutSpeaker = (LinearLayout) findViewById(R.id.layout_speaker);
        layoutSpeakersThumbnails = (LinearLayout) findViewById(R.id.layout_speakers_thumbnails);
        textViewSpeakers = (TextView) findViewById(R.id.textView_speakers);
        layoutCommentFooter = (RelativeLayout) findViewById(R.id.layout_comment_footer);
        layoutNoFurtherComments = (LinearLayout) findViewById(R.id.layout_no_further_comments);
        layoutCommentsContainer = (LinearLayout) findViewById(R.id.layout_comments_container);
        recyclerViewUserMentions = findViewById(R.id.recycler_view_user_mentions);
        userMentionsAdapter=new UserMentionsAdapter(this);
        mAdapter = new WebinarCommentsAdapter(this);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
        LinearLayoutManager mentionsLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end makes the suggestions fill upward from the bottom of their list,
        // next to the input box.
        mentionsLayoutManager.setStackFromEnd(true);
        recyclerViewUserMentions.setLayoutManager(mentionsLayoutManager);
        recyclerViewUserMentions.setAdapter(userMentionsAdapter);

        // The bottom Submit text reuses the send icon's click path through performClick, so
        // validation and staging happen there as well; the analytics event is sent after that.
        textViewSubmit.setOnClickListener(view -> {
            imageViewSend.performClick();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Webinar Write comment  bottom submit icon clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        // Not cancellable, so tapping outside or pressing back cannot dismiss it; the response
        // listener hides it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // "type" defaults to TYPE_NEW; "post" and "speakers" are read only when present, otherwise
        // the fields keep their defaults.
        type = getIntent().getIntExtra("type", TYPE_NEW);
        if (getIntent().getSerializableExtra("post") != null) {
            post = (TPostDetail) getIntent().getSerializableExtra("post");
        }
        if (getIntent().getSerializableExtra("speakers") != null) {
            speakers = (ArrayList<TSpeaker>) getIntent().getSerializableExtra("speakers");
        }
        // Replies and edits keep an incoming comment. For new comments the extra is ignored.
        if ((type == TYPE_REPLY || type == TYPE_EDIT) && (getIntent().getSerializableExtra("comment") != null)) {
            comment = (TComment) getIntent().getSerializableExtra("comment");
        }

        setSupportActionBar((Toolbar) findViewById(R.id.quickreturn_toolbar));
        getSupportActionBar().setTitle(getResources().getString(R.string.ask_your_question));

        imageViewSend.setOnClickListener(v -> {
            // Text under two characters after trimming stops here, with the error already shown by
            // validate.
            if (validate()) {
                hideSoftKeyboard();
                String stringMessage = editTextComment.getText().toString();

                // Replace each mentioned name with its user token
                Iterator iterator = mentionUuidsByName.entrySet().iterator();
                Map<String, TUser> userMentionMap = new HashMap<String, TUser>();
                while (iterator.hasNext()) {
                    Map.Entry mapElement = (Map.Entry) iterator.next();
                    String strUserName = mapElement.getKey().toString();
                    // replaceAll treats the name as a regular expression, and the escaped
                    // replacement yields a literal token: name "Ann" with uuid "u1" becomes
                    // "$*u(u1)*$" everywhere in the message.
                    stringMessage = stringMessage.replaceAll(strUserName, "\\$\\*u\\(" + mapElement.getValue() + "\\)\\*\\$");

                    // userMentionMap is keyed by uuid, with the display name as TUser's second
                    // argument; the tokenized text and this map go only into the local copy,
                    // because the request rereads the edit box.
                    TUser tUser = new TUser("", strUserName, mapElement.getValue().toString(), "");
                    userMentionMap.put(mapElement.getValue().toString(), tUser);
                }

                final TPersonalUserProfile localUser = VallaNex.getLocalUser();
                TUser author = new TUser(localUser.getThumbnailUrl(), localUser.getAuthorName(), localUser.getUuid(), localUser.getDesignation());
                // The local comment has an empty uuid and a zero timestamp. It is kept until the
                // server confirms; the comment replied to stays in comment.
                TComment localComment = new TComment("", stringMessage, "", "", 0L, true, author, 0, null, false, true, userMentionMap, null, null, 0, "");
                // The send icon is disabled while a request is in flight, so a repeat tap during
                // that time leaves the copy already staged in place.
                if (imageViewSend.isEnabled()) {
                    pendingComment = localComment;
                }

                // performSendComment repeats the connectivity and enabled checks before choosing
                // POST or PUT.
                performSendComment(v);
            }
        });
        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before greater than count means characters were removed; if the collapsed cursor
                // touches a coloured span, the rest of that span's text is deleted as well, so a
                // backspace into a highlighted mention erases it whole.
                if ((before - count) > 0) {
                    Editable spannable = editTextComment.getText();
                    int selStart = Selection.getSelectionStart(spannable);
                    int selEnd = Selection.getSelectionEnd(spannable);
                    if (selStart == selEnd) {
                        ForegroundColorSpan fspans[] = spannable.getSpans(selStart, selEnd, ForegroundColorSpan.class);
                        if (fspans.length > 0) {
                            int startspan = spannable.getSpanStart(fspans[0]);
                            int endspan = spannable.getSpanEnd(fspans[0]);
                            spannable.replace(startspan, endspan, "");
                            spannable.removeSpan(fspans[0]);
                        }
                    }
                }
                // Each edit restores the 100 ms lookup delay used in afterTextChanged.
                inputTimeOut = 100;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typedText = s.toString();
                // Whole text blank or shorter than four characters: the suggestions are hidden and
                // nothing is queried.
                if (typedText.trim().equals("")||typedText.length() < 4)
                {
                    recyclerViewUserMentions.setVisibility(View.GONE);
                }
                else
                {
                    // Only the text before the cursor counts, so the tag runs from the last '@' to
                    // the cursor; "Hi @Joh" with the cursor at the end gives "@Joh".
                    typedText=typedText.substring(0,editTextComment.getSelectionStart());
                    if(typedText.contains("@")){
                        int index=typedText.lastIndexOf("@");
                        typedText=typedText.substring(index,editTextComment.getSelectionStart());
                        System.out.println("new substring"+typedText+" last index of @"+index);
                        // An '@' plus at least three characters is needed, and a space means the
                        // user has left the mention, so the list hides. Shorter tags change
                        // nothing, and each qualifying edit posts its own delayed lookup.
                        if(typedText.length()>=4) {
                            if (typedText.contains(" ")) {
                                recyclerViewUserMentions.setVisibility(View.GONE);
                            } else {
                                Handler handler = new Handler();
                                // Copied into an effectively final local so the lambda can capture
                                // it.
                                String mentionTag = typedText;
                                handler.postDelayed(() -> getUserMentionsFromServer(mentionTag), inputTimeOut);
                            }
                        }
                    }
                }
            }
        });

        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(view -> onBackPressed());

        // Inflated without a parent because it becomes the popup's content; EmojiView inserts the
        // chosen emoji into editTextComment.
        final View view = LayoutInflater.from(this).inflate(R.layout.view_emoji, null);
        mEmojiView = new EmojiView(view, this, editTextComment);

        popUp = new PopupWindow(this);
        popUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp.setContentView(view);
        popUp.setBackgroundDrawable(null);

        keyboardHeightProvider = new KeyboardHeightProvider(this);

        // Height changes arrive in onKeyboardHeightChanged, which positions the emoji popup.
        keyboardHeightProvider.setKeyboardHeightObserver(this);

        // The keyboard request and height tracking both start one second after creation, so no
        // popup placement happens before then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextComment, InputMethodManager.SHOW_IMPLICIT);
                keyboardHeightProvider.start();
            }
        }, 1000);

        invalidateOptionsMenu();
    }


    /**
     * Maps a mentioned display name to its user uuid; the send listener turns each name found in
     * the text into a token from this map.
     */
    HashMap<String, String> mentionUuidsByName = new HashMap<String, String>();
    /**
     * Counts every non-null comment rendered, summed across all populateComments calls.
     */
    private int renderedCommentCount=0;
    /**
     * Refreshed from the "isCommentDisable" extra on each keyboard change; while it is true the
     * emoji popup is never shown.
     */
    private boolean isCommentDisable=false;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time the activity comes back to the foreground.
        VallaNex.tracker().setScreenName("Webinar Write Comment");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Without connectivity it opens the no-internet screen and sends nothing. With it, a disabled
     * send icon means a request is still pending, so the call is ignored; otherwise the keyboard
     * is hidden, TYPE_EDIT chooses the PUT and every other type the POST.
     */
    protected void performSendComment(View v) {
        if (Utility.isInternetAvailable(v.getContext())) {
            if (imageViewSend.isEnabled()) {
                if (this.getCurrentFocus() != null)
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                if (type == TYPE_EDIT)
                {
                    postEditedCommentToServer();
                }
                else
                {
                    postCommentToServer();
                }

            }
        }
        else
            {
            Utility.launchNoInternetActivity(v.getContext());
        }
    }

    public void getUserMentionsFromServer(String value) {
        lastMentionTag = value;
        try {
            String path = "https://www.medportal.example/api/v2/posts/:uuid/mentions";
            path = path.replace(":uuid", post.getUuid());
            path += "?offset=0&limit=" + 10 + "&tag=" + value.replace("@", "");

            // Initialize network object to hit server
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // The reply arrives in UsersMentionsDataResponseListener; with no network object,
                // nothing is requested.
                networkObj.getData(path, null, new UsersMentionsDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the mentions reply into suggestions: a non-empty JSON array shows and fills the list,
     * and an empty array hides it.
     */
    class UsersMentionsDataResponseListener extends OnGetResponse {
        public UsersMentionsDataResponseListener() {
            super();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decoded with the platform default charset. An empty body changes nothing, and a
                // body that is not a JSON array throws a JSONException, which is printed and also
                // leaves the list as it was.
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray mentions = new JSONArray(response);
                    if (mentions.length() > 0) {
                        recyclerViewUserMentions.setVisibility(View.VISIBLE);
                        System.out.println("mentions response" + response);
                        populateUserMentions(mentions);
                    } else {
                        recyclerViewUserMentions.setVisibility(View.GONE);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Failures are only logged; the suggestion list keeps its current visibility.
            Log.d("UsersMentionsListener: ", "" + statusCode);
        }
    }

    /**
     * Places the emoji popup just above the keyboard at y = screen height minus keyboard height
     * minus the emoji view height. With a 2000 px screen, an 800 px keyboard and a 200 px emoji
     * view, it sits at y 1000, full width and 200 px tall. When height is zero or less, the popup
     * shrinks to 1 by 1 pixel, so it is not visible.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation)
    {
        // Reread on every call, with the field's current value as the default.
        isCommentDisable = getIntent().getBooleanExtra("isCommentDisable", isCommentDisable);
        if (!isCommentDisable) {
            DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);

            if (height <= 0) {
                popUp.showAtLocation(layoutCommentFooter, 0, 0, 0);
                popUp.update(0, display.heightPixels - height - WriteCommentActivity.emojiViewHeight, 1, 1);
            } else {
                // Runs only while the keyboard is up, before the popup is resized.
                mEmojiView.upDateEmojiListPosition();
                popUp.showAtLocation(layoutCommentFooter, 0, 0, 0);
                popUp.update(0, display.heightPixels - height - WriteCommentActivity.emojiViewHeight, display.widthPixels, WriteCommentActivity.emojiViewHeight);
            }
        }
    }

    /**
     * Reuses one list instance, cleared for each reply, and hands it to the adapter. Each array
     * element is parsed with Gson; an element that is not a JSON object is skipped after its
     * exception is printed.
     */
    public void populateUserMentions(JSONArray userMentions) {
        if (userMentionList == null) {
            userMentionList = new ArrayList<TUser>();
        } else {
            userMentionList.clear();
        }
        for (int i = 0; i < userMentions.length(); i++) {
            try {
                TUser userMention = new Gson().fromJson(userMentions.getJSONObject(i).toString(), TUser.class);
                if (userMention != null) {
                    userMentionList.add(userMention);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        userMentionsAdapter.setUserMentionList(userMentionList);
    }
    /**
     * Disables the send icon until a response arrives: failure or an exception enables it again,
     * while success finishes the screen. The body carries the raw edit-box text, the source, an
     * empty chips array and, for a reply that has a comment, the parent uuid.
     */
    protected void postCommentToServer()
    {
        try {
            imageViewSend.setEnabled(false);
            JSONObject requestBody = new JSONObject();
            if ((type == TYPE_REPLY) && (this.comment != null))
            {
                requestBody.put("parent", this.comment.getUuid());
            }
            requestBody.put("comment", editTextComment.getText().toString());
            requestBody.put("source","Android");

            JSONArray userMentionsArray = new JSONArray();
            requestBody.put("chips", userMentionsArray);
            String path = "https://www.medportal.example/api/v2/posts/:uuid/comments";
            path = path.replace(":uuid", post.getUuid());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // This POST and the edit PUT both report to PostCommentResponseLisner.
                networkObj.postDataJson(this, path,
                        new StringEntity(requestBody.toString(), "UTF-8"),
                        "application/json",
                        new PostCommentResponseLisner());
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageViewSend.setEnabled(true);
        }
    }

    /**
     * The trimmed text must have at least two characters, so " a " trims to "a" and fails. On
     * failure the error is shown and the box takes focus; on success any earlier error is cleared.
     */
    public boolean validate() {
        boolean valid = true;
        String comment = editTextComment.getText().toString().trim();
        if (comment.isEmpty() || comment.length() < 2) {
            editTextComment.setError(getString(R.string.comment_min_length));
            editTextComment.requestFocus();
            valid = false;
        } else {
            editTextComment.setError(null);
        }
        return valid;
    }

    /**
     * Shared by the POST and PUT requests.
     */
    class PostCommentResponseLisner extends OnGetResponse
    {
        public PostCommentResponseLisner()
        {
            super();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            progressDialog.hide();
            // The staged copy enters the adapter only after the server accepts the request, and
            // the reference is cleared so the copy is not added twice.
            if (pendingComment != null) {
                mAdapter.addComments(pendingComment);
                pendingComment = null;
            }
            // Clearing the text also fires the TextWatcher, which hides the mention list because
            // the text is now blank.
            editTextComment.setText("");
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_success),
                    Toast.LENGTH_LONG).show();

            // The send icon stays disabled during this second, so no further send can start.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 1000);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody)
        {
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed),
                    Toast.LENGTH_LONG).show();
            // pendingComment is kept; with the icon enabled again, the next tap replaces it with a
            // fresh copy.
            imageViewSend.setEnabled(true);
        }
    }

    /**
     * Sends a PUT to the comment's own path with only the text and source, with no parent or
     * chips. It needs the comment from the intent: if that is null, the exception is caught and
     * the send icon is enabled again.
     */
    protected void postEditedCommentToServer() {
        try {
            imageViewSend.setEnabled(false);
            JSONObject requestBody = new JSONObject();
            requestBody.put("comment", editTextComment.getText().toString());
            requestBody.put("source", "Android");
            String path = "https://www.medportal.example/api/v2/posts/:uuid/comments/:commentuuid";
            path = path.replace(":uuid", post.getUuid());
            path = path.replace(":commentuuid", this.comment.getUuid());

            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.putDataJson(this, path,
                        new StringEntity(requestBody.toString(), "UTF-8"),
                        "application/json",
                        new PostCommentResponseLisner());

            }
        } catch (Exception e) {
            e.printStackTrace();
            imageViewSend.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.write_comment, menu);
        MenuItem attachment = menu.findItem(R.id.action_attachment);
        // The attachment action is hidden on this screen; onOptionsItemSelected handles home and
        // send.
        attachment.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Webinar Write comment back Button Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            // The top send action calls performSendComment directly, so validate does not run and
            // no local copy is staged; the event is tracked only when the icon was enabled.
            case R.id.action_send:
                if (imageViewSend.isEnabled()) {
                    performSendComment(imageViewSend);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Webinar Write comment  top submit clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page of the latest comments, with mentions, starting at offset; once the
     * activity is finishing it does nothing. Results go to CommentsDataResponseListener.
     */
    public void getCommentsFromServer(int offset, int pageLimit)
    {
        if (isFinishing())
            return;

        try {
            String path = "https://www.medportal.example/api/v2/posts/:uuid/comments";
            path = path.replace(":uuid", post.getUuid());
            path += "?latest=true&limit=" + pageLimit + "&offset=" + offset + "&mentions=true";

            // Initialize network object to hit server
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(path, null, new CommentsDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CommentsDataResponseListener extends OnGetResponse
    {
        public CommentsDataResponseListener()
        {
            super();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    // Gson parses the body as a comment list, and the reversal flips the server
                    // order, so [c3, c2, c1] becomes [c1, c2, c3]. Existing cards are removed only
                    // when the page is non-empty, so an empty reply keeps the current cards.
                    Type listType = new TypeToken<ArrayList<TComment>>() {}.getType();
                    ArrayList<TComment> comments = new Gson().fromJson(response, listType);
                    if (comments != null && comments.size() > 0){
                        Collections.reverse(comments);
                        layoutCommentsContainer.removeAllViews();
                        populateComments(comments);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody){
            Log.d("getCommentsFromServer: ", "" + statusCode);
        }
    }

    public void populateComments(ArrayList<TComment> comments) {
        // When the post has comments disabled, the footer is swapped for the closed notice and
        // nothing is rendered. Otherwise commentList is rebuilt and each non-null comment becomes
        // a card_chat_comment view filled by ChatCommentHolder.
        if (post.getCommentDisabled()) {
            layoutCommentFooter.setVisibility(View.GONE);
            layoutNoFurtherComments.setVisibility(View.VISIBLE);
        } else {
            layoutCommentFooter.setVisibility(View.VISIBLE);
            layoutNoFurtherComments.setVisibility(View.GONE);
            layoutCommentsContainer.setPadding(0, 10, 0, 0);
            layoutCommentsContainer.setBackgroundResource(R.drawable.back_repeat_discussion);
            if (commentList == null) {
                commentList = new ArrayList<TComment>();
            }
            commentList.clear();
            for (int i = 0; i < (comments.size()); i++) {
                try {
                    TComment tComment = comments.get(i);
                    // Null entries are skipped but i still advances, so the position passed to
                    // populateData is the index in the input list, gaps included.
                    if (tComment == null) {
                        continue;
                    }
                    renderedCommentCount++;
                    commentList.add(tComment);
                    View postView = LayoutInflater.from(this).inflate(R.layout.card_chat_comment, null);
                    ChatCommentHolder mChatCommentHolder = new ChatCommentHolder(postView);
                    mChatCommentHolder.populateData(tComment, post.getUuid(), i);

                    // Adds the card on the UI thread; when already on that thread this runs at
                    // once, which keeps the cards in list order.
                    runOnUiThread(() -> {
                        layoutCommentsContainer.addView(postView);
                    });
                } catch (Exception e) {
                    // An exception in one comment skips only that card.
                    e.printStackTrace();
                }
            }
        }
    }
}
