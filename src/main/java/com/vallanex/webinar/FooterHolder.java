/*
 * Runs the comment bar of the webinar screen for one post. Its views are looked up on the host
 * activity, not in the item view. populateData stores the post, loads the user's picture and fills
 * the FAQ list, and every later clap, comment or mention request reads that post's uuid. The
 * shared panel layoutContainer shows one thing at a time: the emoji grid in layoutEmoji, the
 * mention hint, mention results or suggestion chips in rvList. Each toolbar button checks which of
 * these is present to decide whether to open its own view or close the panel. Picked mentions are
 * kept in mentionUuidsByName and tapped chips in arrChips until a comment is sent.
 */
package com.vallanex.webinar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.EmojiConstants;
import com.vallanex.common.EmojiView;
import com.vallanex.common.Utility;
import com.vallanex.hybridui.MaxHeightRecyclerView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentSuggestionAdapter;
import com.vallanex.nativeui.UserMentionsAdapter;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TPostDetail;
import dtos.user.TUser;
import dtos.webinar.TQuestions;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class FooterHolder extends RecyclerView.ViewHolder implements CommentSuggestionAdapter.CommentSuggestionAdapterDelegate, View.OnClickListener {

    /**
     * View id given to the mention hint TextView, so showUserMentions adds it only once and the
     * other panels can find it and remove it.
     */
    private static final int MENTION_HINT_ID = 999;
    private final WebinarActivity activity;
    /**
     * Shown while the keyboard is open; tapping it goes through the same onClick case as the
     * keyboard-hide icon.
     */
    private final View overlayWebinar;
    private final ImageView imageViewUserPicture;
    private EmojiconEditText editTextComment;
    private ImageView imageViewAttachment;
    private ImageView imageViewAttachment1;
    private RelativeLayout relativeKeyboardClose;
    private ImageView imageKeyboardHide;
    private ImageView imageViewEmoji;
    private ImageView imageViewMention;
    private ImageView imageViewSuggestion;
    private TextView textViewPost;
    private ImageView imageViewRemoveImage;
    private LinearLayout layoutContainer;
    private LinearLayout layoutEmoji;
    private MaxHeightRecyclerView rvList;
    private UserMentionsAdapter userMentionsAdapter;
    private TPostDetail post = null;
    private final FloatingActionButton floatingClapButton;
    private final RelativeLayout commentLayout;
    /**
     * Filled by addUserToComment. The text watcher reads it to tell a whole mention span from a
     * damaged one, and postCommentToServer reads it to swap names for uuid tokens.
     */
    private HashMap<String, String> mentionUuidsByName = new HashMap<>();
    /**
     * Chip objects gathered by onSuggestionClick and sent with a typed post. Only a successful
     * post resets it, so a failed or offline attempt keeps the gathered chips.
     */
    JSONArray arrChips = new JSONArray();
    private ProgressDialog progressDialog;
    private NestedScrollView scrollView = null;
    private RecyclerView faqListview;
    private LinearLayout faq_LinearLayout;
    private FrameLayout faqView;
    /**
     * True while the FAQ list is off screen. The faqView tap flips it, and a successful post
     * forces it back to true.
     */
    private boolean isFaqHidden = true;
    /**
     * Order the FAQ adapter shows. populateData shuffles it and faqsClick rotates items within it.
     */
    ArrayList<TQuestions> queList = new ArrayList<>();
    FAQAdapter adapter;

    /**
     * Every view is found through the activity rather than itemView, so this holder drives the
     * activity's comment bar wherever the footer row sits. The keyboard and text listeners are
     * registered each time a holder is built.
     */
    FooterHolder(View itemView, WebinarActivity activity) {
        super(itemView);
        this.activity = activity;
        this.overlayWebinar = activity.findViewById(R.id.overlay_webinar);
        scrollView = (NestedScrollView) activity.findViewById(R.id.scroll_view);
        this.imageViewUserPicture = (ImageView) activity.findViewById(R.id.imageView_user_picture);
        this.editTextComment = (EmojiconEditText) activity.findViewById(R.id.editText_comment);
        this.imageViewAttachment = (ImageView) activity.findViewById(R.id.imageView_attachment);
        this.imageViewAttachment1 = (ImageView) activity.findViewById(R.id.imageView_attachment1);
        this.relativeKeyboardClose = (RelativeLayout) activity.findViewById(R.id.relative_keyboard_close);
        this.imageKeyboardHide = (ImageView) activity.findViewById(R.id.imageView_keyboard_hide);
        this.imageViewEmoji = (ImageView) activity.findViewById(R.id.imageView_emoji);
        this.imageViewMention = (ImageView) activity.findViewById(R.id.imageView_mention);
        this.imageViewSuggestion = (ImageView) activity.findViewById(R.id.imageView_suggestion);
        this.textViewPost = (TextView) activity.findViewById(R.id.textView_post);
        this.imageViewRemoveImage = (ImageView) activity.findViewById(R.id.imageView_remove_image);
        this.layoutContainer = (LinearLayout) activity.findViewById(R.id.layout_container);
        this.layoutEmoji = (LinearLayout) activity.findViewById(R.id.layout_emoji);
        this.rvList = (MaxHeightRecyclerView) activity.findViewById(R.id.rvList);
        this.floatingClapButton = (FloatingActionButton) activity.findViewById(R.id.floatingClapButton);
        this.commentLayout = (RelativeLayout) activity.findViewById(R.id.comment_layout);
        this.faqListview = (RecyclerView) activity.findViewById(R.id.faqListview);
        this.faq_LinearLayout = (LinearLayout) activity.findViewById(R.id.faq_LinearLayout);
        this.faqView = (FrameLayout) activity.findViewById(R.id.faqView);

        addClickListeners();

        userMentionsAdapter = new UserMentionsAdapter(activity);

        editTextComment.setEmojiconSize(30);
        // The cursor stays hidden until the keyboard opens; the keyboard-hide path hides it again.
        editTextComment.setCursorVisible(false);

        // Starts horizontal for the suggestion chips. populateUserMentions switches to vertical
        // and showSuggestions switches back.
        rvList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        KeyboardVisibilityEvent.setEventListener(
                activity, new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            overlayWebinar.setVisibility(View.VISIBLE);
                            editTextComment.setCursorVisible(true);
                            relativeKeyboardClose.setVisibility(View.VISIBLE);
                            imageViewAttachment.setVisibility(View.GONE);
                        } else {
                            overlayWebinar.setVisibility(View.GONE);
                            // Goes through onClick's keyboard-hide case, so the cursor and close
                            // bar are reset the same way as after a manual tap.
                            imageKeyboardHide.performClick();
                            layoutContainer.setVisibility(View.GONE);
                        }
                    }
                });

        editTextComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSquence, int start, int before, int count) {

                // Post is clickable and fully opaque only while the box has text; when empty it is
                // unclickable at half alpha.
                textViewPost.setClickable(charSquence.length() > 0);
                textViewPost.setAlpha((charSquence.length() > 0) ? 1.0f : 0.5f);
                // before being larger than count means characters were removed, as with a
                // backspace.
                if (before - count > 0) {
                    Editable editableComment = editTextComment.getText();
                    int selectionStart = android.text.Selection.getSelectionStart(editableComment);
                    int selectionEnd = android.text.Selection.getSelectionEnd(editableComment);
                    if (selectionStart == selectionEnd) {
                        ForegroundColorSpan[] links = editableComment.getSpans(selectionStart,
                                selectionEnd, ForegroundColorSpan.class);
                        for (ForegroundColorSpan link : links) {
                            int spanStart = editableComment.getSpanStart(link);
                            int spanEnd = editableComment.getSpanEnd(link);
                            // A span that still holds a whole name only touches the cursor.
                            if (spanStart >= 0 && !mentionUuidsByName.containsKey(editableComment.subSequence(spanStart, spanEnd).toString())) {
                                // Example: backspacing the final e of a coloured "Sam Lee" leaves
                                // the span text "Sam Le", which is not a key, so the rest of the
                                // name is cut and its span dropped. The loop stops after the first
                                // such span.
                                editableComment.replace(spanStart, spanEnd, "");
                                editableComment.removeSpan(link);
                                break;
                            }
                        }
                    }
                } else {
                    // Any insertion or same-length replacement clears earlier mention results;
                    // afterTextChanged may then fetch new ones.
                    if (userMentionsAdapter.getItemCount() > 0) {
                        userMentionsAdapter.clearData();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String userTypedString = s.toString();
                final String StrEscJava = StringEscapeUtils.escapeJava(userTypedString);
                Log.e("---","---"+StrEscJava);
                // Needs at least 4 characters and a reported cursor. Example: "hi @sam" with the
                // cursor at the end gives last @ at 3 and substring "@sam" of length 4 with no
                // space, so a lookup is sent. "@sa" is too short and "@sam lee" has a space, so
                // neither is sent.
                if (!userTypedString.trim().equals("") &&
                        userTypedString.length() >= 4 && editTextComment.getSelectionStart() != -1) {
                    String newString = userTypedString.substring(0, editTextComment.getSelectionStart());
                    if (newString.contains("@")) {
                        int index = newString.lastIndexOf("@");
                        String subString = newString.substring(index, editTextComment.getSelectionStart());
                        System.out.println("new substring" + subString + " last index of @" + index);
                        if (subString.length() >= 4 && !subString.contains(" ")) {
                            getUserMentionsFromServer(subString);
                        }
                    }
                }
                // An empty box also closes the panel and drops whatever adapter rvList held.
                if (userTypedString.length() == 0) {
                    rvList.setAdapter(null);
                    layoutContainer.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * All these clicks land in onClick, which switches on the view id.
     */
    private void addClickListeners() {
        this.textViewPost.setOnClickListener(this);
        this.imageKeyboardHide.setOnClickListener(this);
        this.imageViewRemoveImage.setOnClickListener(this);
        this.imageViewAttachment.setOnClickListener(this);
        this.imageViewAttachment1.setOnClickListener(this);
        this.imageViewEmoji.setOnClickListener(this);
        this.imageViewMention.setOnClickListener(this);
        this.imageViewSuggestion.setOnClickListener(this);
        this.overlayWebinar.setOnClickListener(this);
        this.floatingClapButton.setOnClickListener(this);
        this.commentLayout.setOnClickListener(this);
        this.faqView.setOnClickListener(this);
    }

    /**
     * Sends a fixed JSON body with voteType 16 to the post's voters endpoint, and
     * CallApiResponseListener ignores the reply. If post is still null, getUuid throws inside the
     * try, the exception is printed and nothing is sent.
     */
    private void callClapApi() {
        try {
            String url = "https://www.webinar-portal.example/api/v2/posts/:uuid/voters"
                    .replace(":uuid", post.getUuid());
            JSONObject objct = new JSONObject();
            objct.put("source", "Android");
            objct.put("hint", "clap");
            objct.put("voteType", 16);
            Networking networkObj = VallaNex.getNetworkObj();
            // When the shared network object is null the clap is dropped without notice.
            if (networkObj != null) {
                networkObj.postDataJson(activity.footerView.getContext(), url,
                        new StringEntity(objct.toString()), "application/json",
                        new CallApiResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateData(TPostDetail postDetails,Activity hostActivity) {

        // Stored first because every later request builds its URL from this post's uuid.
        this.post = postDetails;
        int size = (int) hostActivity.getResources().getDimension(R.dimen.dp40);
        if (VallaNex.getLocalUser() != null) {
            String thumbnailUrl = VallaNex.getLocalUser().getThumbnailUrl();
            // An empty URL loads no picture, and the current image stays.
            if (!thumbnailUrl.isEmpty()) {
                try {
                    if (VallaNex.get7ycFlag()) {
                        imageViewUserPicture.setForeground(imageViewUserPicture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    // setForeground replaces the earlier foreground, so when both flags are set
                    // this second overlay is the one shown. Errors here are swallowed so the
                    // picture still loads.
                    if (VallaNex.indian_flag_overlay) {
                        imageViewUserPicture.setForeground(imageViewUserPicture.getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch (Exception ex) {

                }
                // Scaled to the dp40 dimension in both width and height, with the default avatar
                // shown until the image arrives.
                VallaNex.getPicasso()
                        .load(thumbnailUrl)
                        .resize(size, size)
                        .placeholder(R.drawable.avatar_100x100)
                        .into(imageViewUserPicture);
            }
        }
        imageViewAttachment.setVisibility(View.GONE);
        imageViewAttachment1.setVisibility(View.GONE);
        editTextComment.setHint(hostActivity.getResources().getString(R.string.ask_your_question_to_expert));

        // With no questions the FAQ toggle is hidden, so the list cannot be opened.
        if (post.getQuestions() != null && post.getQuestions().size() > 0) {
            faqView.setVisibility(View.VISIBLE);
            // The cast needs getQuestions to return an ArrayList. Shuffling gives a new order on
            // each populateData call.
            queList =  (ArrayList<TQuestions>) post.getQuestions();
            Collections.shuffle(queList);
            adapter = new FAQAdapter(queList, faqsClick);
            faqListview.setHasFixedSize(true);
            faqListview.setLayoutManager(new LinearLayoutManager(hostActivity));
            faqListview.setAdapter(adapter);

        } else {
            faqView.setVisibility(View.GONE);
        }

    }

    // Moves the tapped question to the end of the list and posts it as a comment
    private View.OnClickListener faqsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must hold the tapped row's Integer position in queList; without it the cast
            // throws and the tap fails.
            int position = (int) v.getTag();
            Log.e("Position ::", String.valueOf(position));
            VallaNex.tracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("FAQ comment - Webinar")
                            .setLabel(VallaNex.getUserName()).build());

            // Example: [A, B, C] with position 0 becomes [A, B, C, A] after the add and [B, C, A]
            // after the removal. The tapped question ends in the last slot, which is what the post
            // below reads.
            queList.add(queList.size(),queList.get(position));
            queList.remove(position);
            // A new adapter is set instead of notifying the old one, so the list redraws in the
            // new order.
            adapter = new FAQAdapter(queList, faqsClick);
            faqListview.setAdapter(adapter);

            // FAQ posts pass null chips. org.json's put removes a key given null, so the body
            // carries no chips field.
            postCommentToServer(queList.get(queList.size() - 1).getName(), null);
        }
    };

    /**
     * Steps run in order: mention names become tokens, the text is Java-escaped and passed through
     * EmojiConstants, and the JSON body is then sent for the current post.
     */
    private void postCommentToServer(String comment, JSONArray chipsArr) {

        try {
            // A new dialog is created on each call; the response listener hides it on both success
            // and failure.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...\nPosting comment");
            progressDialog.show();
            JSONObject objct = new JSONObject();

            for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
                // Example: with "Sam Lee" mapped to "u1", "hi Sam Lee" becomes "hi $*u(u1)*$".
                // Pattern.quote makes the name match literally, and the backslashes keep $ from
                // being read as a group reference. This runs before escaping, so names with
                // non-ASCII letters still match.
                comment = comment.replaceAll(Pattern.quote(entry.getKey().toString()), "\\$\\*u\\(" + entry.getValue() + "\\)\\*\\$");
            }

            String finalCommentString = StringEscapeUtils.escapeJava(comment);

            EmojiConstants helper = new EmojiConstants();
            String encodedComment = helper.getHtmlElementFromutf16(finalCommentString);
            objct.put("comment", encodedComment);
            objct.put("source", "Android");
            objct.put("chips", chipsArr);
            String url = "https://www.webinar-portal.example/api/v2/posts/:uuid/comments"
                    .replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            // The box is cleared by onCommentSuccess, so a failed post leaves the text for a retry.
            if (networkObj != null) {
                networkObj.postDataJson(activity, url,
                        new StringEntity(objct.toString(), "UTF-8"), "application/json",
                        new PostCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chips the panel shows and a tap reads: the server's chips when present; otherwise the
     * bundled webinar comment array.
     */
    private List<TBase> suggestions() {
        List<TBase> list = new ArrayList<>();
        // Called both when the panel is built and when a chip is tapped, so tap positions line up
        // as long as the post's chips don't change in between.
        if (post != null && post.getChips() != null && post.getChips().size() > 0) {
            list = post.getChips();
        } else {
            // The bundled strings are wrapped in fresh TBase objects on every call.
            String[] defaultSuggestions = activity.getResources().getStringArray(R.array.webinar_comments);
            for (String comment : defaultSuggestions) {
                TBase newComment = new TBase("", comment);
                list.add(newComment);
            }
        }
        return list;
    }

    @Override
    public void onSuggestionClick(int position) {
        // 'position' mentionUuidsByName the list the panel shows.
        List<TBase> list = suggestions();
        VallaNex.tracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Suggestion Chip Clicked" + " - " + list.get(position).getName())
                        .setLabel(VallaNex.getUserName()).build());


        try {
            // Gson turns the chip's fields into a JSON object appended to arrChips, so tapping the
            // same chip twice adds it twice.
            JSONObject obj = new JSONObject(new Gson().toJson(list.get(position)));
            arrChips.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // While the panel is open, the chip text plus a space replaces the selection or is
        // inserted at the cursor, and the user posts later; a negative selection counts as 0. When
        // the panel is closed, the chip is posted at once along with all gathered chips.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            int start = Math.max(editTextComment.getSelectionStart(), 0);
            int end = Math.max(editTextComment.getSelectionEnd(), 0);

            editTextComment.getText().replace(Math.min(start, end), Math.max(start, end),
                    list.get(position).getName() + " ", 0, list.get(position).getName().length() + 1);
            editTextComment.setSelection(editTextComment.getText().length());
        } else {
            postCommentToServer(list.get(position).getName(), arrChips);
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception in a case is printed and the tap has no further effect.
        try {
            switch (v.getId()) {
                case R.id.floatingClapButton:
                    Animation anim = AnimationUtils.loadAnimation(floatingClapButton.getContext(), R.anim.clap_animation);
                    anim.setDuration(200);
                    floatingClapButton.startAnimation(anim);
                    callClapApi();
                    break;
                // Shared by the keyboard-hide icon and the overlay; also reached through
                // performClick from the keyboard listener and onCommentSuccess.
                case R.id.imageView_keyboard_hide:
                case R.id.overlay_webinar:
                    activity.hideSoftKeyboard();
                    editTextComment.setCursorVisible(false);
                    relativeKeyboardClose.setVisibility(View.GONE);
                    break;
                case R.id.imageView_emoji:
                    onEmojiOpenClick();
                    break;
                case R.id.imageView_mention:
                    showUserMentions();
                    break;
                case R.id.imageView_suggestion:
                    showSuggestions();
                    break;
                case R.id.textView_post:
                    // Without a connection the offline screen opens and nothing is sent, so the
                    // text and chips stay in place.
                    if (!Utility.isInternetAvailable(textViewPost.getContext())) {
                        Utility.launchNoInternetActivity(textViewPost.getContext());
                    } else {
                        postCommentToServer(Objects.requireNonNull(editTextComment.getText()).toString(), arrChips);
                    }
                    break;
                case R.id.comment_layout:
                    activity.showSoftKeyboard(commentLayout);
                    break;
                case R.id.faqView:
                    // Plays the clap animation as tap feedback before toggling the list.
                    Animation animationclap = AnimationUtils.loadAnimation(faqView.getContext(), R.anim.clap_animation);
                    animationclap.setDuration(200);
                    faqView.startAnimation(animationclap);

                    // Each tap flips between the question list and the main scroll content.
                    if (isFaqHidden) {
                        isFaqHidden = false;
                        // Opening hides the scroll content and the clap button at once. Closing
                        // waits for the exit animation to end before restoring them, so the list
                        // stays visible while it slides out.
                        scrollView.setVisibility(View.GONE);
                        faq_LinearLayout.setVisibility(View.VISIBLE);
                        floatingClapButton.setVisibility(View.GONE);
                        Animation animationFromRight = AnimationUtils.loadAnimation(activity, R.anim.enter_from_right);
                        faq_LinearLayout.startAnimation(animationFromRight);
                    } else {
                        isFaqHidden = true;
                        Animation animationToRight = AnimationUtils.loadAnimation(activity, R.anim.exit_to_right);
                        faq_LinearLayout.startAnimation(animationToRight);
                        animationToRight.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                scrollView.setVisibility(View.VISIBLE);
                                faq_LinearLayout.setVisibility(View.GONE);
                                floatingClapButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the mention hint when the panel is hidden, shows emoji, or holds an rvList adapter.
     * When only the hint is showing, the tap hides the panel instead.
     */
    private void showUserMentions() {
        if (layoutContainer.getVisibility() == View.GONE ||
                layoutEmoji.getChildCount() > 0 ||
                rvList.getAdapter() != null) {
            rvList.setAdapter(null);
            layoutEmoji.removeAllViews();
            VallaNex.tracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("User Mention clicked")
                            .setLabel(VallaNex.getUserName()).build());
            // Appends " @" and moves the cursor to the end, so three more typed letters complete a
            // lookup in afterTextChanged.
            editTextComment.setText(editTextComment.getText().toString().concat(" @"));
            editTextComment.setSelection(editTextComment.getText().length());
            // Added only if absent; showSuggestions, onEmojiOpenClick and populateUserMentions
            // remove it by this id.
            if (layoutContainer.findViewById(MENTION_HINT_ID) == null) {
                TextView mentionsHint = new TextView(activity);
                mentionsHint.setText(activity.getResources().getString(R.string.mention_hint));
                mentionsHint.setId(MENTION_HINT_ID);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int padding = (int) activity.getResources().getDimension(R.dimen.dp5);
                layoutParams.setMargins(padding, padding, padding, padding);
                mentionsHint.setLayoutParams(layoutParams);
                Typeface typeFace = Typeface.create("sans-serif-light", Typeface.BOLD);
                mentionsHint.setTypeface(typeFace);
                mentionsHint.setTextColor(activity.getResources().getColor(R.color.grey));

                layoutEmoji.removeAllViews();
                rvList.setAdapter(null);

                layoutContainer.addView(mentionsHint);
            }
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the chip list when the panel is hidden, shows emoji or holds the mention hint. When
     * rvList already holds a list, whether chips or mention results, the tap hides the panel
     * instead.
     */
    private void showSuggestions() {
        if (layoutContainer.getVisibility() == View.GONE ||
                layoutEmoji.getChildCount() > 0 ||
                layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            // The hint is removed first so it doesn't sit above the chips.
            if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
                TextView mentionHint = layoutContainer.findViewById(MENTION_HINT_ID);
                ((LinearLayout) mentionHint.getParent()).removeView(mentionHint);
            }
            layoutEmoji.removeAllViews();
            VallaNex.tracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Suggestion list clicked")
                            .setLabel(VallaNex.getUserName()).build());
            CommentSuggestionAdapter suggestionAdapter = new CommentSuggestionAdapter(activity, this, suggestions(), false);
            // Reset to horizontal because populateUserMentions leaves a vertical layout manager.
            rvList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            rvList.setAdapter(suggestionAdapter);
            rvList.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after a server success. Clearing the box also makes the text watcher close the
     * panel, and the keyboard closes through onClick.
     */
    private void onCommentSuccess() {
        editTextComment.setText("");
        imageKeyboardHide.performClick();
    }

    private void getUserMentionsFromServer(String tag) {
        try {
            String url = "https://www.webinar-portal.example/api/v2/posts/:uuid/mentions"
                    .replace(":uuid", post.getUuid())
                    + "?offset=0&limit=10&tag="
                    + tag.replace("@", "");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // Replies go to UserMentionsDataListener, which calls populateUserMentions only
                // for a non-empty array.
                networkObj.getData(url, null, new UserMentionsDataListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateUserMentions(JSONArray mentionResponse) {

        ArrayList<TUser> objUserList = new ArrayList<>();
        for (int counter = 0; counter < mentionResponse.length(); counter++) {
            try {
                // Entries that fail to read as JSON objects are skipped; the rest become TUser
                // through Gson.
                JSONObject jObject = mentionResponse.getJSONObject(counter);
                TUser obj = new Gson().fromJson(jObject.toString(), TUser.class);
                if (obj != null) {
                    objUserList.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        userMentionsAdapter.setUserMentionList(objUserList);
        // Mention results are listed vertically, unlike the horizontal chips.
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        rvList.setAdapter(userMentionsAdapter);
        rvList.setVisibility(View.VISIBLE);
        layoutContainer.setVisibility(View.VISIBLE);
        // Emoji and the hint are removed so only the results show.
        layoutEmoji.removeAllViews();
        if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            TextView mentionHint = layoutContainer.findViewById(MENTION_HINT_ID);
            ((LinearLayout) mentionHint.getParent()).removeView(mentionHint);
        }
    }

    /**
     * Called with the chosen user; replaces the @-word being typed with that user's name, then
     * recolours the whole text.
     */
    void addUserToComment(TUser authorData) {
        // mentionUuidsByName maps display names to uuids. Nothing in this class removes entries, so names
        // picked earlier are still tokenised and coloured later.
        mentionUuidsByName.put(authorData.getAuthorName(), authorData.getUuid());
        String userTypedString = editTextComment.getText().toString();
        StringBuilder stringBuilder = new StringBuilder(userTypedString);
        // Example: "hi @sam" with the cursor at 7 and the name "Sam Lee" replaces the range from
        // the last @ at 3 up to the cursor, giving "hi Sam Lee"; text after the cursor is kept.
        // With no @ before the cursor, the text is unchanged but still recoloured.
        String newString = userTypedString.substring(0, editTextComment.getSelectionStart());
        if (newString.contains("@")) {
            int index = newString.lastIndexOf("@");
            stringBuilder.replace(index, editTextComment.getSelectionStart(), authorData.getAuthorName());
        }
        String finalString = stringBuilder.toString();
        Spannable WordtoSpan = new SpannableString(finalString);
        // Every stored name is coloured, not just the new one, because setText below replaces the
        // text and its old spans. The spans are exclusive at both ends, so text typed right after
        // a name is not coloured.
        for (Map.Entry<String, String> entry : mentionUuidsByName.entrySet()) {
            String occurrence = entry.getKey().toString();
            int length = occurrence.length();
            // matchStart follows each match through indexOf in step with the matcher, and it supplies
            // the span start.
            int matchStart = finalString.indexOf(occurrence, 0);
            try {
                Pattern pattern = Pattern.compile(Pattern.quote(occurrence));
                Matcher matcher = pattern.matcher(finalString);
                while (matcher.find()) {
                    ForegroundColorSpan fcsBlue = new ForegroundColorSpan(activity.getResources().getColor(R.color.primary_blue));
                    Log.e("occurences", occurrence + "index" + matchStart + "length" + matchStart + length);
                    WordtoSpan.setSpan(fcsBlue, matchStart, matchStart + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Example: in "Sam and Sam" with the name "Sam", matchStart goes 0 then 8, and
                    // the loop ends when the matcher finds no third match.
                    matchStart = finalString.indexOf(occurrence, (matchStart + length));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editTextComment.setText(WordtoSpan);
        editTextComment.setSelection(editTextComment.getText().length());
        // Clearing the results and hiding the panel closes the list once a name is picked.
        userMentionsAdapter.clearData();
        rvList.setVisibility(View.GONE);
        layoutContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the emoji grid when the panel is hidden, holds an rvList adapter or shows the hint. A
     * second tap while the grid is showing hides the panel.
     */
    private void onEmojiOpenClick() {
        if (layoutContainer.getVisibility() == View.GONE ||
                rvList.getAdapter() != null ||
                layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
                TextView mentionHint = layoutContainer.findViewById(MENTION_HINT_ID);
                ((LinearLayout) mentionHint.getParent()).removeView(mentionHint);
            }
            rvList.setAdapter(null);
            VallaNex.tracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Comment list open emoji clicked")
                            .setLabel(VallaNex.getUserName()).build());
            layoutEmoji.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(activity);
            View emojiView = inflater.inflate(R.layout.view_emoji, null);
            // EmojiView is built over the inflated view and the edit text; the instance is not
            // kept here.
            new EmojiView(emojiView, activity, editTextComment);
            layoutEmoji.addView(emojiView);
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clap replies are ignored on both success and failure.
     */
    private class CallApiResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
        }
    }

    class UserMentionsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the platform default charset. An empty array leaves the
                // previous results in place, and a body that is not an array is caught and
                // printed.
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray json_Response = new JSONArray(response);
                    if (json_Response.length() > 0) {
                        System.out.println("mentions response" + response);
                        populateUserMentions(json_Response);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Failures only log the status; the panel keeps what it showed.
            Log.d("UserMentionsDataListnr:", statusCode + "");
        }
    }

    private class PostCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Success resets the chips, clears the text and closes the FAQ list, then asks the
            // activity to show and reload its Q&A tab.
            progressDialog.hide();
            arrChips = new JSONArray();
            Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getResources().getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
            onCommentSuccess();
            isFaqHidden = true;
            // The exit animation plays even if the FAQ list is already hidden; the scroll view and
            // clap button return when it ends.
            Animation animationToRight = AnimationUtils.loadAnimation(activity, R.anim.exit_to_right);
            faq_LinearLayout.startAnimation(animationToRight);
            animationToRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.setVisibility(View.VISIBLE);
                    faq_LinearLayout.setVisibility(View.GONE);
                    floatingClapButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            activity.showQnaTabAndReload();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Text and gathered chips are kept so the user can retry.
            progressDialog.hide();
            Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getResources().getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }

}
