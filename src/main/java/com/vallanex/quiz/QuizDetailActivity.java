package com.vallanex.quiz;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.EmojiConstants;
import com.vallanex.common.EmojiView;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommentCardHolder;
import com.vallanex.nativeui.CommentSuggestionAdapter;
import com.vallanex.nativeui.CommentsActivity;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.nativeui.SharePostActivity;
import com.vallanex.nativeui.UserMentionsAdapter;
import com.vallanex.nativeui.WriteCommentActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.push.GCMNotificationJobIntentService;
import com.vallanex.quiz.quizpoll.polling.QuizPollActivity;
import com.vallanex.userprofile.UserProfileActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.post.TReply;
import dtos.quiz.TMonths;
import dtos.quiz.TQuizTopic;
import dtos.user.TUser;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on its own views through the onClick switch, receives edit and refresh callbacks
 * from comment cards and chip taps from the suggestion adapter, and gets every network result
 * through the inner OnGetResponse subclasses, which write straight into this instance's fields.
 */
public class QuizDetailActivity extends NetworkAppCompatActivity implements View.OnClickListener, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {
    /**
     * View id given to the hint TextView that showUserMentions adds to layoutContainer;
     * showSuggestions, onEmojiOpenClick and populateUserMentions look it up by this id to tell
     * whether the hint is showing and to remove it.
     */
    private final int MENTION_HINT_ID = 999;
    /**
     * Request code for the comments list screen; a RESULT_OK reply under this code makes
     * onActivityResult record the returned comment and restart the screen.
     */
    private final int REQUEST_WRITE_COMMENT = 1;
    /**
     * Matched in onRequestPermissionsResult; a grant continues to openCameraIntent.
     */
    private final int CAMERA_PERMISSION_CODE = 101;
    /**
     * Matched in onRequestPermissionsResult; a grant continues to openGalleryIntent.
     */
    private final int READ_EXTERNAL_STORAGE_PERMISSION_CODE = 102;
    /**
     * Shared by the camera and the gallery request, so processReceivedImageFromIntent has to work
     * out which of the two produced the result.
     */
    private final int REQUEST_LOAD_IMAGE = 103;
    /**
     * Latch for the full-screen button in changeToFullScreen: set once the text passes 200
     * characters or 3 lines, cleared only when it falls under 100 characters, so the button does
     * not flicker around one length.
     */
    private boolean isMatchParentOn = false;

    /**
     * Chips the user tapped since the last posted comment; each tap appends one JSON object, the
     * array goes out with the next comment, and PostCommentResponseListener replaces it with an
     * empty array once the post succeeds.
     */
    private JSONArray arrChips = new JSONArray();
    private LinearLayout layoutEmoji, layoutComments, layoutCommentContainer, layoutContainer, layoutShowMore, layoutTaList;
    private FrameLayout layoutPostDetailsParent, layoutImagePreview;
    private WebViewClient mWebViewClient;
    private RelativeLayout relativeKeyboardClose;
    private ImageView imageViewAttached, imageViewRemoveImage, imageViewEmoji, imageViewMention, imageViewSuggestion, imageViewSpecialty, imageViewMonth, imageViewAttachment, imageViewAttachment1, imageKeyboardHide;
    private EmojiconEditText editTextComment;
    private TextView textViewPost, textViewTitle, textViewDescription, textViewCommentFilter, textViewCommentsLabel, questionTV;
    private ProgressBar progressbarComment;
    private LinearLayout layout_206;
    private TextView textViewTitle_206, textViewStatusDesc_206;
    private Button viewMoreButton;
    private ProgressDialog progressDialog;
    private RecyclerView rvList, quizListRecyclerView;
    private UserMentionsAdapter userMentionsAdapter;
    /**
     * Maps each mention display name picked from the list to that user's uuid; addUserToComment
     * adds entries, the text watcher uses the keys to tell whole mentions from broken ones, and
     * posting swaps each name in the text for a uuid placeholder.
     */
    private HashMap<String, String> mentionUuidsByName = new HashMap<>();
    /**
     * Raw JSON of the last comment fetch, handed as is to QuizPollActivity when a question is
     * opened.
     */
    private String commentsResponse;
    private Spinner spinnerTAList, spinnerMonthYear;
    private TPostDetail post;
    private String postID;
    private WebView webViewDescription;

    private boolean showMoreText = true;
    private SwipeRefreshLayout swipeView;
    private Handler handler;
    private Uri fileUri;
    /**
     * Area uuid put into the quiz-centers request; starts from the stored preference and is
     * updated by the area spinner.
     */
    private String selectedTAUuid = "";
    /**
     * Read from a float preference and cast to int; populateMonth recomputes it from the fetched
     * month list before it is used.
     */
    private int selectedMonthYearPos = -1;
    private LayoutInflater inflater;
    private List<TMonths> monthsList;
    /**
     * Year half of the chosen month label, such as "2024", parsed as an int by getQuizCenter.
     */
    private String selectedYear;
    /**
     * Month half of the chosen label; getQuizCenter parses it with the MMMM pattern in Locale.US,
     * so it has to be a full English month name.
     */
    private String selectedMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shimmer starts before the login check so a placeholder shows while the requests
        // below run; the comment, 206 and empty-quiz listeners stop it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_detail);
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, this);
        // A stored "urltk" value of "logged_out" sends the user to login; the new-task and
        // clear-task flags plus finishAffinity drop this screen and those under it so Back cannot
        // return here.
        if (SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk").equals("logged_out")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            finishAffinity();
        } else {
            setSupportActionBar((Toolbar) findViewById(R.id.quickreturn_toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // initUiElements must run before addClickListeners, which registers listeners on views
            // it assigns, and processData sets postID for the fetch that onResume makes right
            // after onCreate.
            initUiElements();
            addClickListeners();
            setUpSwipeRefresh();
            processData();
        }

    }

    /**
     * Reopens this screen with the same intent and no transition, so every request runs again from
     * a fresh activity; used after the comments screen reports a new comment.
     */
    public void restart() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void initUiElements() {
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title joins the stored area name and month label, such as "Area - March - 2024",
        // only when both preferences are non-empty; otherwise the generic quiz title string is
        // used.
        if (SharedPrefManager.getInstance(this).getValue("user_selected_ta") != null && !SharedPrefManager.getInstance(this).getValue("user_selected_ta").isEmpty() && SharedPrefManager.getInstance(this).getValue("user_selected_month_year") != null && !SharedPrefManager.getInstance(this).getValue("user_selected_month_year").isEmpty()) {
            this.getSupportActionBar().setTitle(SharedPrefManager.getInstance(this).getValue("user_selected_ta").concat(" - ").concat(String.valueOf(SharedPrefManager.getInstance(this).getValue("user_selected_month_year"))));
        } else {
            this.getSupportActionBar().setTitle(getResources().getString(R.string.quiz_detail));
        }

        this.layoutPostDetailsParent = findViewById(R.id.layout_post_detail_parent);

        this.layout_206 = findViewById(R.id.layout_206);
        this.textViewTitle_206 = findViewById(R.id.textView_title_206);
        this.textViewStatusDesc_206 = findViewById(R.id.textView_status_desc_206);

        this.layoutComments = findViewById(R.id.layout_comments);
        this.layoutCommentContainer = findViewById(R.id.layout_comment_container);
        this.viewMoreButton = findViewById(R.id.button_view_more);
        this.textViewCommentFilter = findViewById(R.id.textview_comment_filter);
        this.textViewCommentsLabel = findViewById(R.id.textView_comments_label);
        this.progressbarComment = findViewById(R.id.progressbar_comment);
        this.editTextComment = findViewById(R.id.editText_comment);
        this.relativeKeyboardClose = findViewById(R.id.relative_keyboard_close);
        this.imageViewAttachment = findViewById(R.id.imageView_attachment);
        this.imageKeyboardHide = findViewById(R.id.imageView_keyboard_hide);
        this.layoutContainer = findViewById(R.id.layout_container);
        this.layoutEmoji = findViewById(R.id.layout_emoji);
        this.imageViewSuggestion = findViewById(R.id.imageView_suggestion);
        this.textViewPost = findViewById(R.id.textView_post);

        this.layoutImagePreview = findViewById(R.id.layout_image_preview);
        this.imageViewAttached = findViewById(R.id.imageView_attached);
        this.imageViewAttachment1 = findViewById(R.id.imageView_attachment1);
        this.imageViewRemoveImage = findViewById(R.id.imageView_remove_image);

        this.imageViewEmoji = findViewById(R.id.imageView_emoji);
        this.imageViewMention = findViewById(R.id.imageView_mention);

        this.textViewTitle = findViewById(R.id.textView_title);
        this.textViewDescription = findViewById(R.id.textView_description);
        this.layoutShowMore = findViewById(R.id.layout_show_more);
        this.spinnerTAList = findViewById(R.id.spinner_ta_list);
        this.spinnerMonthYear = findViewById(R.id.spinner_month_year);
        this.imageViewMonth = findViewById(R.id.imageView_month);
        this.imageViewSpecialty = findViewById(R.id.imageView_specialty);
        this.webViewDescription = findViewById(R.id.webView_description);
        this.layoutTaList = findViewById(R.id.layout_ta_list);
        questionTV = findViewById(R.id.questionTV);
        // Header text is built from the same two preferences as the title; populateData rebuilds
        // it once a quiz arrives so it follows later spinner choices.
        questionTV.setText("Question List for " + SharedPrefManager.getInstance(this).getValue("user_selected_ta").concat(" - ").concat(String.valueOf(SharedPrefManager.getInstance(this).getValue("user_selected_month_year"))));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        quizListRecyclerView = findViewById(R.id.recycler_view_quiz_detail);
        quizListRecyclerView.setLayoutManager(mLayoutManager);
        // The divider follows the layout manager's vertical orientation, giving one line between
        // question rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(quizListRecyclerView.getContext(), mLayoutManager.getOrientation());
        quizListRecyclerView.addItemDecoration(dividerItemDecoration);

        this.rvList = findViewById(R.id.rvList);
        // rvList starts horizontal for suggestion chips; populateUserMentions switches it to a
        // vertical list and showSuggestions switches it back.
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // limit the height of the spinner's drop-down popup
        try {
            // Reads the Spinner's private mPopup field by reflection; when it is missing, not a
            // ListPopupWindow or not accessible, the caught error leaves the platform's default
            // drop-down height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerTAList);
            // Height in pixels for the area drop-down list.
            popupWindow.setHeight(600);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
        this.selectedTAUuid = SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid");
        // The month position is stored by the month spinner listener and read back here through
        // the float accessor, hence the cast.
        this.selectedMonthYearPos = (int) SharedPrefManager.getInstance(this).getFloatValue("user_selected_month_year_pos");
        this.userMentionsAdapter = new UserMentionsAdapter(this);
        // Opening the keyboard toggles the suggestions panel and shows the close bar in place of
        // the attachment icon; closing it simulates a tap on the hide button, which restores the
        // icon, and then hides the panel.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                showSuggestions();
                this.editTextComment.setCursorVisible(true);
                this.relativeKeyboardClose.setVisibility(View.VISIBLE);
                this.imageViewAttachment.setVisibility(View.GONE);
            } else {
                imageKeyboardHide.performClick();
                layoutContainer.setVisibility(View.GONE);
            }
        });
        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The Post button is clickable only while there is text; an alpha of 0.5 marks it
                // as disabled.
                textViewPost.setClickable(s.length() > 0);
                textViewPost.setAlpha(s.length() > 0 ? 1.0f : 0.5f);
                // before minus count is positive only when characters were removed: a single
                // backspace gives before 1 and count 0; the float cast does not change the sign.
                if (((float) (before - count)) > 0) {
                    Editable comment_text = editTextComment.getText();
                    int selectionStart = Selection.getSelectionStart(comment_text);
                    int selectionEnd = Selection.getSelectionEnd(comment_text);
                    // Works only on a plain cursor, not on a selected range.
                    if (selectionStart == selectionEnd) {
                        // Collects mention color spans that touch the cursor position.
                        ForegroundColorSpan[] spans = comment_text.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);

                        for (ForegroundColorSpan span : spans) {
                            int spanStart = comment_text.getSpanStart(span);
                            int end = comment_text.getSpanEnd(span);
                            // A span that still holds a whole name only touches the cursor.
                            if (spanStart >= 0 && !mentionUuidsByName.containsKey(comment_text.subSequence(spanStart, end).toString())) {
                                // A span whose text no longer equals a picked name, such as "ABC
                                // DEF" cut to "ABC DE" by a backspace, loses its remaining text
                                // and its span, so a mention is deleted as one unit; break stops
                                // after the first such span.
                                comment_text.replace(spanStart, end, "");
                                comment_text.removeSpan(span);
                                break;
                            }
                        }

                    }
                } else {
                    // When text is added or replaced with equal length, old mention results are
                    // dropped; afterTextChanged, which runs after this callback, may then request
                    // new ones.
                    if (userMentionsAdapter.getItemCount() > 0) {
                        userMentionsAdapter.clearData();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                String escapeJava = StringEscapeUtils.escapeJava(str);
                // The line count comes from split on newlines, which drops trailing empty pieces,
                // so "a\nb\n\n" counts as 2 lines.
                changeToFullScreen(editTextComment.getText().toString().length(), editTextComment.getText().toString().split("\\n").length);
                Log.e("---", "---" + escapeJava);
                // A lookup needs non-blank text of at least 4 characters and a known cursor
                // position.
                if (!str.trim().equals("") && str.length() >= 4 && editTextComment.getSelectionStart() != -1) {
                    // Only the text before the cursor is searched, and the token runs from its
                    // last '@' to the cursor, '@' included; for "hi @doc" with the cursor at the
                    // end the token is "@doc", length 4, so it is sent as tag "doc", while "@do"
                    // or "@do c" sends nothing.
                    String sentence = str.substring(0, editTextComment.getSelectionStart());
                    if (sentence.contains("@")) {
                        int last_index_of_at_symbol = sentence.lastIndexOf("@");
                        String newString = sentence.substring(last_index_of_at_symbol, editTextComment.getSelectionStart());
                        System.out.println("new substring" + newString + " last index of @" + last_index_of_at_symbol);
                        if (newString.length() >= 4 && !newString.contains(" ")) {
                            getUserMentionsFromServer(newString);
                        }
                    }

                }
                // Clearing the text also empties rvList and hides the panel.
                if (str.length() == 0) {
                    rvList.setAdapter(null);
                    layoutContainer.setVisibility(View.GONE);
                }
            }

        });

        //user profile picture
        int photo_size = (int) getResources().getDimension(R.dimen.dp40);
        ImageView imageView_user_picture = findViewById(R.id.imageView_user_picture);
        if (VallaNex.getLocalUser() != null) {
            String thumb_url = VallaNex.getLocalUser().getThumbnailUrl();
            // The avatar and its overlays are set only for a local user with a non-empty thumbnail
            // url.
            if (!thumb_url.isEmpty()) {
                try {
                    if (VallaNex.get7ycFlag()) {
                        imageView_user_picture.setForeground(imageView_user_picture.getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    // If both flags are set, this overlay replaces the one set just above, since
                    // both write the same foreground.
                    if (VallaNex.indian_flag_overlay) {
                        imageView_user_picture.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch (Exception e) {

                }
                // Picasso shows the avatar placeholder until the thumbnail loads.
                VallaNex.getPicasso().load(thumb_url).resize(photo_size, photo_size).placeholder(R.drawable.avatar_100x100).into(imageView_user_picture);
            }
        }
        // The area list is kept as JSON in the "quiz_ta" preference and parsed with Gson into name
        // and uuid pairs; populateSpinner copes with a null or empty result.
        String quiz_ta_json = SharedPrefManager.getInstance(this).getValue("quiz_ta");
        List<TBase> ta_list = new Gson().fromJson(quiz_ta_json, new TypeToken<ArrayList<TBase>>() {
        }.getType());
        populateSpinner(ta_list);

    }

    /**
     * Fills the area spinner and starts the month fetch for the stored area; with a null or empty
     * list the spinner stays empty but getMonthList still runs.
     */
    public void populateSpinner(List<TBase> taList) {
        if (taList != null && taList.size() > 0) {
            List<String> list = new ArrayList<String>();
            // Defaults to the first area; when several entries carry the stored uuid, the last of
            // them wins.
            int ta_pos = 0;
            for (int i = 0; i < taList.size(); i++) {
                list.add(taList.get(i).getName());
                if (taList.get(i).getUuid().equals(SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"))) {
                    ta_pos = i;
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spinnerTAList.setAdapter(dataAdapter);
            // Selects the stored area without animation before the listener is attached.
            this.spinnerTAList.setSelection(ta_pos, false);
            this.spinnerTAList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    // taList is the list captured when the spinner was filled, so pos indexes the
                    // same order as the adapter.
                    selectedTAUuid = taList.get(pos).getUuid();
                    // The title joins both spinners' current items; before the month list has
                    // arrived the month spinner has none, and its own selection sets the title.
                    if (spinnerMonthYear.getSelectedItem() != null)
                        getSupportActionBar().setTitle(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
                    // Uuid and name are stored before getMonthList, which reads the uuid back from
                    // preferences to build its request.
                    SharedPrefManager.getInstance(QuizDetailActivity.this).StorePreference("user_selected_ta_uuid", selectedTAUuid);
                    SharedPrefManager.getInstance(QuizDetailActivity.this).StorePreference("user_selected_ta", taList.get(pos).getName());
                    getMonthList();
                    if (spinnerMonthYear.getSelectedItem() != null)
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Quiz Detail List ".concat(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()))).setLabel(VallaNex.getUserName()).build());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        // Requests the months for the stored area uuid whether or not the list above had items.
        getMonthList();
    }

    /**
     * Rebuilds the shared static monthListArray from the server entries and makes it the month
     * spinner's data; an empty or null list leaves the spinner and the quiz untouched.
     */
    private void populateMonth(List<TMonths> monthsEntities) {
        if (monthsEntities != null && monthsEntities.size() > 0) {
            ApplicationConstants.monthListArray.clear();
            for (TMonths month : monthsEntities) {
                // getMonth is used as an index into the Months enum, so it must be a valid ordinal
                // of that enum; an entry with month 2 and year 2024 gives the name of the third
                // constant followed by " - 2024".
                String monthName = ApplicationConstants.Months.values()[month.getMonth()].name();
                int year = month.getYear();
                ApplicationConstants.monthListArray.add(monthName + " - " + year);
            }
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1 before Utility.getMonth; the built label
            // must match the list format exactly to be found, and if it is absent the last entry
            // is chosen.
            if (ApplicationConstants.monthListArray.contains(Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR))) {
                this.selectedMonthYearPos = ApplicationConstants.monthListArray.indexOf(Utility.getMonth(calendar.get(Calendar.MONTH) + 1) + " - " + calendar.get(Calendar.YEAR));
            } else if (ApplicationConstants.monthListArray.size() > 0) {
                this.selectedMonthYearPos = ApplicationConstants.monthListArray.size() - 1;
            } else {
                this.selectedMonthYearPos = 0;
            }
            if (ApplicationConstants.monthListArray.size() > 0) {
                // Splitting on " - " yields the month name and the year, the two parts
                // getQuizCenter needs.
                String[] monthYear = ApplicationConstants.monthListArray.get(this.selectedMonthYearPos).split(" - ");
                this.selectedMonth = monthYear[0];
                this.selectedYear = monthYear[1];
            }

            // The adapter is backed by the shared list itself, so the spinner positions match
            // monthListArray indexes used in the listener.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ApplicationConstants.monthListArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spinnerMonthYear.setAdapter(dataAdapter);

            // Selects the chosen month without animation before the listener is attached.
            this.spinnerMonthYear.setSelection(this.selectedMonthYearPos, false);
            this.spinnerMonthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    // Each month choice is stored as position and label in preferences and
                    // triggers a new quiz fetch for the current area.
                    selectedMonthYearPos = pos;
                    String[] monthYear = ApplicationConstants.monthListArray.get(selectedMonthYearPos).split(" - ");
                    selectedMonth = monthYear[0];
                    selectedYear = monthYear[1];
                    try {
                        // The title joins the two spinner items; a failure here is logged and the
                        // rest of the handler still runs.
                        getSupportActionBar().setTitle(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefManager.getInstance(QuizDetailActivity.this).StorePreference("user_selected_month_year_pos", selectedMonthYearPos);
                    SharedPrefManager.getInstance(QuizDetailActivity.this).StorePreference("user_selected_month_year", ApplicationConstants.monthListArray.get(pos));
                    getQuizCenter();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Quiz Detail List ".concat(spinnerTAList.getSelectedItem().toString().concat(" - ").concat(spinnerMonthYear.getSelectedItem().toString()))).setLabel(VallaNex.getUserName()).build());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Fetches the quiz for the default month directly, without waiting for the spinner
            // listener.
            getQuizCenter();
        }
    }

    /**
     * Asks for the months that have quizzes in the stored area; the request is skipped when there
     * is no shared network object, and errors are only printed.
     */
    private void getMonthList() {
        try {
            String url = "https://www.medquiz.example/api/v2/quiz-entities?type=months&ta=#therapeutics#".replace("#therapeutics#", SharedPrefManager.getInstance(this).getValue("user_selected_ta_uuid"));
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new MonthListListner());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the quizzes between the first and last day of the chosen month for the chosen area;
     * parsing errors in the month or year are only printed and nothing is sent.
     */
    private void getQuizCenter() {
        try {
            String url = "https://www.medquiz.example/api/v2/quiz-centers?from=#from#&to=#to#&therapeutics=#therapeutics#".replace("#therapeutics#", this.selectedTAUuid);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the month field of this parsed date is used; the year comes from selectedYear.
            Date date = new SimpleDateFormat("MMMM", Locale.US).parse(this.selectedMonth);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int fromMonth = cal.get(Calendar.MONTH);
            // The minimum day of a month is 1, so "from" becomes the first day; for "February" and
            // "2024" this sets 2024-02-01.
            calendar.set(Integer.parseInt(this.selectedYear), fromMonth, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            url = url.replace("#from#", sdf.format(calendar.getTime()));
            // getActualMaximum is read after the previous set, so it reflects the chosen month:
            // February 2024 gives 29 and a "to" of 2024-02-29.
            calendar.set(Integer.parseInt(this.selectedYear), fromMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            url = url.replace("#to#", sdf.format(calendar.getTime()));

            Log.d("getQuizCenter", url);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new QuizCenterResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loaded quiz: stores it as the current post, ends the pull-to-refresh spinner, draws
     * title, area chips, description and question list, then fetches the comments and sets which
     * comment areas show.
     */
    private void populateData(TPostDetail post) {
        findViewById(R.id.layout_quiz_card).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_coming_soon).setVisibility(View.GONE);
        findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
        questionTV.setText("Question List for " + SharedPrefManager.getInstance(this).getValue("user_selected_ta").concat(" - ").concat(String.valueOf(SharedPrefManager.getInstance(this).getValue("user_selected_month_year"))));
        this.post = post;
        this.postID = post.getUuid();
        swipeView.setRefreshing(false);
        swipeView.setEnabled(true);
        this.layoutTaList.removeAllViews();
        List pollList = new ArrayList<>();
        // Questions come from the poll detail only when it exists, is not disabled and has a poll
        // list; otherwise the adapter gets an empty list.
        if (post.getPollDetail() != null && !post.getPollDetail().getPollDisabled() && post.getPollDetail().getPolls() != null) {
            pollList = post.getPollDetail().getPolls();
        }
        if (post.getTitle() != null && !post.getTitle().isEmpty()) {
            this.textViewTitle.setText(post.getTitle());
        }
        if (post.getQuiz().getTopics() != null && post.getQuiz().getTopics().size() > 0) {
            populateTA(post);
        }

        // tapping the description toggles between collapsed and full text
        this.textViewDescription.setOnClickListener(v -> {
            // showMoreText true means the description is collapsed to 5 lines.
            if (showMoreText) {
                showMoreText = false;
                textViewDescription.setMaxLines(Integer.MAX_VALUE);
            } else {
                textViewDescription.setMaxLines(5);
                showMoreText = true;
            }
        });

        if (post.getBodyText() != null && !post.getBodyText().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, fromHtml takes flags; older versions use the single-argument
                // form.
                this.textViewDescription.setText(Html.fromHtml(post.getBodyText(), Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT));
            } else {
                this.textViewDescription.setText(Html.fromHtml(post.getBodyText()));
            }
            int maxLines = 5;

            this.textViewDescription.setMaxLines(maxLines);
        }

        // A tap on a question opens the poll screen with the whole post, the raw comments JSON and
        // the tapped position.
        QuizDetailAdapter quizAdapter = new QuizDetailAdapter(pollList, position -> {
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("QuizDetail Question Clicked ").setLabel(VallaNex.getUserName()).build());
            Intent intent = new Intent(this, QuizPollActivity.class);
            intent.putExtra("post", post);
            intent.putExtra("comments", commentsResponse);
            intent.putExtra("position", position);
            startActivity(intent);
        });
        quizListRecyclerView.setAdapter(quizAdapter);
        // Old comment views are removed before the top comments (isLatest false) are requested
        // again.
        this.layoutComments.removeAllViews();
        this.layoutComments.invalidate();
        getCommentsFromServer(false);

        // With comments disabled, a quiz that has comments hides the composer and sort option but
        // keeps the list; one with none shows the no-further-comments notice instead.
        if (post.getAnswerCount() > 0) {
            if (post.getCommentDisabled()) {
                this.layoutCommentContainer.setVisibility(View.GONE);
                this.textViewCommentFilter.setVisibility(View.GONE);
                findViewById(R.id.layout_footer).setVisibility(View.GONE);
            }
        } else {
            if (post.getCommentDisabled()) {
                findViewById(R.id.layout_no_further_comments).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_footer).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.textViewNoMoreComments)).setText(getString(R.string.no_further_comment));
            } else {
                // With comments allowed but none yet, the empty-comments label shows and the sort
                // option is hidden.
                this.textViewCommentsLabel.setVisibility(View.VISIBLE);
                this.textViewCommentFilter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one string of "Name (count)" entries joined by ", ", so topics A with 4 questions and
     * B with 2 give "A (4), B (2)", and hands it to populateSelectedTA; taMap is passed empty, so
     * no chip gets a tag.
     */
    private void populateTA(TPostDetail post) {
        HashMap<String, String> taMap = new HashMap<>();
        String taList = "";
        for (TQuizTopic quizTopic : post.getQuiz().getTopics()) {
            taList = taList.concat(!(taList.isEmpty()) ? ", ".concat(quizTopic.getName().concat(" (").concat(quizTopic.getQuestionCount() + "").concat(")")) : quizTopic.getName().concat(" (").concat(quizTopic.getQuestionCount() + "").concat(")"));
        }
        if (taList.length() > 0) {
            populateSelectedTA(taList, taMap);
        }
    }

    /**
     * Turns the comma-separated topic string into styled chip TextViews and lays them out in
     * layoutTaList; any exception shows a toast.
     */
    private void populateSelectedTA(String topic, HashMap<String, String> taMap) {
        try {
            if (topic != null && !topic.isEmpty()) {
                // Splitting on "," leaves the leading space from ", " on the second and later
                // pieces, so "A (4), B (2)" gives "A (4)" and " B (2)".
                String[] topicArray = topic.split(",");
                if (topicArray.length > 0) {
                    TextView[] views = new TextView[topicArray.length];
                    for (int i = 0; i < views.length; i++) {
                        views[i] = new TextView(this.layoutTaList.getContext());
                        // Tags come from the map only when it has entries.
                        if (taMap != null && taMap.size() > 0) {
                            views[i].setTag(taMap.get(topicArray[i]));
                        }
                        views[i].setTextSize(12);
                        views[i].setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                        views[i].setText(topicArray[i]);
                        views[i].setTextColor(this.layoutTaList.getResources().getColor(R.color.ta_text));
                        views[i].setBackgroundResource(R.drawable.ta_background);
                        // Padding values are in pixels.
                        views[i].setPadding(10, 11, 10, 12);
                    }
                    populateText(this.layoutTaList, views, this.layoutTaList.getContext());
                }
            }
        } catch (Exception e) {
            Toast.makeText(this.layoutTaList.getContext(), "Error while populating TA", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Lays out the views as a wrapping row layout: each view goes into its own wrapper, wrappers
     * are added to a horizontal row, and a new row starts when the running width reaches the
     * container width.
     */
    private void populateText(LinearLayout layout, View[] views, Context context) {
        layout.removeAllViewsInLayout();
        layout.invalidate();
        // Uses the container's current width, so the container needs to have been laid out for the
        // wrap points to match the screen.
        final int width = layout.getWidth();
        int widthSoFar = 0;
        LinearLayout newLL = new LinearLayout(context);
        newLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newLL.setGravity(Gravity.START);
        newLL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textViewParams;
        for (View text : views) {
            LinearLayout child = new LinearLayout(context);
            child.setOrientation(LinearLayout.HORIZONTAL);
            child.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            child.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // A zero measure spec is UNSPECIFIED, so the view reports its natural width, which the
            // fixed-width params below reuse.
            text.measure(0, 0); //must call measure!
            textViewParams = new LinearLayout.LayoutParams(text.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(0, 0, 10, 0);
            child.addView(text, textViewParams);
            child.measure(0, 0); //must call measure!
            int childWidth = child.getMeasuredWidth();
            // With a width of 600 and chips of 250, 250 and 200, the sums are 250, 500 and 700;
            // the third reaches 600, so the row holding the first two is added and the third
            // starts a new row with widthSoFar 200.
            widthSoFar += childWidth;
            // start a new row once the current one is full
            if (widthSoFar >= width) {
                layout.addView(newLL);

                newLL = new LinearLayout(context);
                newLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                newLL.setOrientation(LinearLayout.HORIZONTAL);
                newLL.setGravity(Gravity.START);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(child.getMeasuredWidth(), child.getMeasuredHeight());
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) newLL.getLayoutParams();
                // Rows after the first get a 10 pixel top margin.
                llParams.setMargins(0, 10, 0, 0);
                newLL.addView(child, params);
                widthSoFar = child.getMeasuredWidth();
            } else {
                newLL.addView(child);
            }
        }
        // The last row is added after the loop, since rows are otherwise added only when a later
        // chip overflows them.
        layout.addView(newLL);
        layout.invalidate();
    }

    /**
     * Routes taps on these views to onClick, whose switch decides what each one does.
     */
    public void addClickListeners() {
        this.viewMoreButton.setOnClickListener(this);
        this.textViewCommentFilter.setOnClickListener(this);
        this.textViewPost.setOnClickListener(this);
        this.imageKeyboardHide.setOnClickListener(this);
        this.imageViewRemoveImage.setOnClickListener(this);
        this.imageViewAttachment.setOnClickListener(this);
        this.imageViewAttachment1.setOnClickListener(this);

        this.imageViewEmoji.setOnClickListener(this);
        this.imageViewMention.setOnClickListener(this);
        this.imageViewSuggestion.setOnClickListener(this);
        this.layoutShowMore.setOnClickListener(this);
        this.imageViewSpecialty.setOnClickListener(this);
        this.imageViewMonth.setOnClickListener(this);
        this.layoutComments.setOnClickListener(this);
        findViewById(R.id.imageView_fullScreen).setOnClickListener(this);
        findViewById(R.id.button_write_comment).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
    }

    /**
     * Asks the server for up to 10 users matching the tag for mentions in this post; every '@' is
     * removed from the tag first, and postID must already be set.
     */
    public void getUserMentionsFromServer(String tag) {
        try {
            String url = "https://www.medquiz.example/api/v2/posts/:uuid/mentions".replace(":uuid", this.postID);
            url = url + "?offset=0&limit=10&tag=" + tag.replace("@", "");
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new UserMentionsDataListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each array element into a user and skips elements that fail, then shows the list
     * vertically in the panel, clearing the emoji view and the mention hint so only the results
     * are visible.
     */
    public void populateUserMentions(JSONArray array) {
        ArrayList<TUser> mentionSuggestions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                TUser userDetail = new Gson().fromJson(array.getJSONObject(i).toString(), TUser.class);
                if (userDetail != null) {
                    mentionSuggestions.add(userDetail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.userMentionsAdapter.setUserMentionList(mentionSuggestions);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        this.rvList.setAdapter(this.userMentionsAdapter);
        rvList.setVisibility(View.VISIBLE);
        layoutContainer.setVisibility(View.VISIBLE);
        layoutEmoji.removeAllViews();
        if (layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            TextView mentionHintTV = layoutContainer.findViewById(MENTION_HINT_ID);
            LinearLayout parentLL = (LinearLayout) mentionHintTV.getParent();
            parentLL.removeView(mentionHintTV);
        }
    }

    /**
     * Shows the full-screen button past 200 characters or more than 3 lines and hides it under
     * 100: typing 250 characters shows it, deleting down to 150 keeps it, and going below 100
     * hides it; more than 3 lines keep it visible whatever the length.
     */
    private void changeToFullScreen(int characterCount, int lineCount) {
        if ((characterCount > 200 && !isMatchParentOn) || lineCount > 3) {
            isMatchParentOn = true;
            findViewById(R.id.imageView_fullScreen).setVisibility(View.VISIBLE);
        } else if (characterCount < 100 && isMatchParentOn) {
            isMatchParentOn = false;
            findViewById(R.id.imageView_fullScreen).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the post from the intent in one of three forms, checked in order: a serialized post, a
     * bare postID, or post JSON; the last two may come from a push, which is acknowledged when
     * push_id is present.
     */
    private void processData() {
        if (getIntent().getSerializableExtra("post") != null) {
            this.post = (TPostDetail) getIntent().getSerializableExtra("post");
            this.postID = this.post.getUuid();
            // Records the post uuid for crash reports.
            Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
        } else if (getIntent().getStringExtra("postID") != null) {
            // With only an id, post stays as it was until getPostFromServer returns.
            this.postID = getIntent().getStringExtra("postID");
            Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
            if (getIntent().getIntExtra("push_id", -1) != -1) {
                GCMNotificationJobIntentService.sendPushClickAcknowledgement(QuizDetailActivity.this, getIntent().getIntExtra("push_id", -1), getIntent().getStringExtra("push_url"));
            }
        } else if (getIntent().getStringExtra("postJson") != null) {
            try {
                // A parse failure is only printed and leaves postID unset, so onResume makes no
                // post request.
                JsonElement jsonElement = new JsonParser().parse(getIntent().getStringExtra("postJson"));
                this.post = new Gson().fromJson(jsonElement, TPostDetail.class);
                this.postID = this.post.getUuid();
                Utility.saveCrashlytics(false, Utility.REFERENCE, "postUUID", postID);
                if (getIntent().getIntExtra("push_id", -1) != -1) {
                    GCMNotificationJobIntentService.sendPushClickAcknowledgement(QuizDetailActivity.this, getIntent().getIntExtra("push_id", -1), getIntent().getStringExtra("push_url"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Post Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        // The post is fetched again on every resume, so returning from another screen shows fresh
        // data.
        if ((this.postID != null) && !this.postID.isEmpty()) {
            getPostFromServer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending redirect scheduled after a 206 response.
        if (handler != null) {
            this.handler.removeCallbacks(this.runnable206);
        }
    }

    /**
     * Fetches the post by postID; PostsDataResponseListener handles the reply.
     */
    private void getPostFromServer() {
        try {
            String url = "https://www.medquiz.example/api/v2/posts/:uuid".replace(":uuid", this.postID);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new PostsDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a mention picked from the list: remembers the name and uuid, replaces the text
     * from the last '@' before the cursor up to the cursor with the name, recolors every known
     * name, then moves the cursor to the end and closes the panel.
     */
    public void addUserToComment(TUser selectedUser) {
        mentionUuidsByName.put(selectedUser.getAuthorName(), selectedUser.getUuid());
        String valueToBeEntered = editTextComment.getText().toString();
        StringBuilder commentToBeCharacters = new StringBuilder(valueToBeEntered);
        String currentWord = valueToBeEntered.substring(0, editTextComment.getSelectionStart());
        if (currentWord.contains("@")) {
            int nindexAt = currentWord.lastIndexOf("@");
            // For "hi @doc" with the cursor at the end, the '@' at index 3 through the cursor is
            // replaced, giving "hi " followed by the picked name; with no '@' before the cursor
            // the text is kept and only the coloring runs.
            commentToBeCharacters.replace(nindexAt, editTextComment.getSelectionStart(), selectedUser.getAuthorName());
        }
        CharSequence s = commentToBeCharacters.toString();

        // highlight every mentioned user name in the comment
        SpannableString str = new SpannableString(s);
        for (Map.Entry<String, String> index : mentionUuidsByName.entrySet()) {
            String wanted = index.getKey().toString();
            int wantedLength = wanted.length();

            // Span positions come from indexOf, while the regex only counts matches, so the Nth
            // match is colored at the Nth indexOf hit. The name is matched literally.
            int occurance = s.toString().indexOf(wanted, 0);
            try {
                Pattern p = Pattern.compile(Pattern.quote(wanted));
                Matcher m = p.matcher(s);
                while (m.find()) {
                    ForegroundColorSpan mentionSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary_blue));
                    Log.e("occurences", wanted + "index" + occurance + "length" + occurance + wantedLength);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after a name out
                    // of its color span.
                    str.setSpan(mentionSpan, occurance, occurance + wantedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    occurance = s.toString().indexOf(wanted, occurance + wantedLength);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Setting the text replaces earlier spans with the newly built ones and fires the text
        // watcher again.
        editTextComment.setText(str);
        editTextComment.setSelection(editTextComment.getText().length());
        userMentionsAdapter.clearData();
        rvList.setVisibility(View.GONE);
        layoutContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the full-screen editor with the current text, each picked name replaced by a uuid
     * placeholder, plus the name map.
     */
    public void onOpenFullScreenScreen() {
        String comment = editTextComment.getText().toString();
        for (Iterator<Map.Entry<String, String>> iterator = mentionUuidsByName.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> index = iterator.next();
            String wanted = index.getKey().toString();
            // Each "\\$" in the replacement becomes a literal '$', so a name with uuid u1 becomes
            // "$*u(u1)*$" in the text.
            comment = comment.replaceAll(wanted, "\\$\\*u\\(" + index.getValue() + "\\)\\*\\$");
        }
        // The full-screen editor opens for the quiz the page has loaded, however it was opened, with
        // that quiz's chips.
        WriteCommentActivity.start(this, this.postID, comment, mentionUuidsByName, this.post.getChips());
    }

    /**
     * Starts a mention: when the panel is hidden or shows emoji or a list, it clears them, appends
     * " @" and shows the hint; when the panel is open with only the hint, the tap closes it.
     */
    private void showUserMentions() {
        if (layoutContainer.getVisibility() == View.GONE || (layoutEmoji.getChildCount() > 0 || rvList.getAdapter() != null)) {
            rvList.setAdapter(null);
            layoutEmoji.removeAllViews();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("User Mention clicked").setLabel(VallaNex.getUserName()).build());
            // The new "@" is under the 4-character minimum of the text watcher, so no lookup is
            // sent until three more characters are typed.
            editTextComment.setText(editTextComment.getText().toString().concat(" @"));
            editTextComment.setSelection(editTextComment.getText().length());
            // The hint is added once; later taps reuse the one already in the panel.
            if (layoutContainer.findViewById(MENTION_HINT_ID) == null) {
                TextView textViewHint = new TextView(this);
                textViewHint.setText(getResources().getString(R.string.mention_hint));
                textViewHint.setId(MENTION_HINT_ID);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int marginInPx = (int) getResources().getDimension(R.dimen.dp5);
                params.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
                textViewHint.setLayoutParams(params);
                textViewHint.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
                textViewHint.setTextColor(getResources().getColor(R.color.grey));
                layoutEmoji.removeAllViews();
                rvList.setAdapter(null);
                layoutContainer.addView(textViewHint);
            }
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown by a handler below is printed and the tap has no further effect.
        try {
            switch (view.getId()) {
                case R.id.button_write_comment:
                case R.id.textView_comments:
                case R.id.layout_comments:
                case R.id.button_view_more:
                    // The comments screen opens only when the post has answers; otherwise a
                    // no-comments toast shows.
                    if (this.post.getAnswerCount() > 0) {
                        Intent intent = new Intent(QuizDetailActivity.this, CommentsActivity.class);
                        intent.putExtra("postID", this.post.getUuid());
                        intent.putExtra("post", this.post);
                        intent.putExtra("type", "comments_list");
                        startActivityForResult(intent, REQUEST_WRITE_COMMENT);

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_comments), Toast.LENGTH_LONG).show();
                    }

                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Post Detail Comment List Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
                    break;
                case R.id.layout_share:
                case R.id.imageView_shareTop:
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Post Detail Share Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
                    break;
                case R.id.imageView_attachment:
                case R.id.imageView_attachment1:
                    selectImage();
                    break;
                case R.id.layout_author:
                    if (this.post.getUser() != null) {
                        Intent intent = new Intent(this, UserProfileActivity.class);
                        intent.putExtra("uuid", this.post.getUser().getUuid());
                        startActivity(intent);
                    }
                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Post Detail Author Info Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
                    break;
                case R.id.textview_comment_filter:
                    showCommentFilterMenu();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Post Detail Comment Sort Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
                    break;
                case R.id.imageView_keyboard_hide:
                    hideSoftKeyboard();
                    editTextComment.setCursorVisible(false);
                    relativeKeyboardClose.setVisibility(View.GONE);
                    this.imageViewAttachment.setVisibility(View.VISIBLE);
                    break;
                case R.id.textView_post:
                    // Without a connection the no-internet screen opens and nothing is posted.
                    if (!Utility.isInternetAvailable(textViewPost.getContext())) {
                        Utility.launchNoInternetActivity(textViewPost.getContext());
                        return;
                    }
                    // Empty text is not posted; chips tapped so far go with the comment.
                    if (editTextComment.getText().toString().length() > 0) {
                        this.postCommentToServer(editTextComment.getText().toString(), this.arrChips);
                    }
                    break;
                case R.id.imageView_remove_image:
                    // Dropping the image clears fileUri and also disables the Post button, even if
                    // text remains.
                    this.layoutImagePreview.setVisibility(View.GONE);
                    this.textViewPost.setClickable(false);
                    this.textViewPost.setAlpha(0.5f);
                    this.fileUri = null;
                    break;
                case R.id.imageView_specialty:
                    // The icons open their spinners' drop-downs.
                    this.spinnerTAList.performClick();
                    break;
                case R.id.imageView_month:
                    this.spinnerMonthYear.performClick();
                    break;
                case R.id.imageView_mention:
                    showUserMentions();
                    break;
                case R.id.imageView_fullScreen:
                    onOpenFullScreenScreen();
                    break;
                case R.id.imageView_emoji:
                    onEmojiOpenClick();
                    break;
                case R.id.imageView_suggestion:
                    showSuggestions();
                    break;
                case R.id.layout_show_more:
                    // Replaces the collapsed text with a WebView that renders the post's HTML body
                    // through PostDetailActivity.changedHeaderHtml.
                    this.layoutShowMore.setVisibility(View.GONE);
                    this.textViewDescription.setVisibility(View.GONE);
                    this.webViewDescription.setVisibility(View.VISIBLE);
                    this.webViewDescription.getSettings().setJavaScriptEnabled(true);
                    WebSettings webSettings = this.webViewDescription.getSettings();
                    webSettings.setDefaultTextEncodingName("utf-8");
                    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// load online by default
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
                    webSettings.setLoadsImagesAutomatically(true);
                    webSettings.setGeolocationEnabled(false);
                    webSettings.setNeedInitialFocus(false);
                    webSettings.setSaveFormData(false);
                    mWebViewClient = new WebViewClient() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Every link tapped in the description goes to Utility.openURL, and
                            // returning true stops the WebView from loading it itself.
                            Utility.openURL(url, QuizDetailActivity.this, "Post Detail Screen");
                            return true;
                        }
                    };
                    this.webViewDescription.setWebViewClient(mWebViewClient);
                    String changedPostDetail = PostDetailActivity.changedHeaderHtml(this.post.getBodyText());
                    // An empty base URL and null history url are passed with the HTML and its
                    // encoding.
                    this.webViewDescription.loadDataWithBaseURL("", changedPostDetail, "text/html", "UTF-8", null);
                    findViewById(R.id.layout_quiz_detail).invalidate();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment: shows a progress dialog, swaps each picked name for its uuid placeholder,
     * escapes the text, converts it with EmojiConstants, and sends comment, source and chips as
     * JSON; PostCommentResponseListener handles the reply.
     */
    protected void postCommentToServer(final String comment, JSONArray chips) {

        try {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Please Wait...\nPosting comment");
            this.progressDialog.show();
            JSONObject json = new JSONObject();
            String formatedComment = comment;
            // replace mentioned user names with their uuid placeholders
            if (mentionUuidsByName != null && mentionUuidsByName.size() > 0) {
                for (Iterator<Map.Entry<String, String>> iterator = mentionUuidsByName.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> index = iterator.next();
                    String wanted = index.getKey().toString();
                    // For "Thanks X" where X maps to u1, the text sent is "Thanks $*u(u1)*$".
                    formatedComment = formatedComment.replaceAll(wanted, "\\$\\*u\\(" + index.getValue() + "\\)\\*\\$");
                }
            }

            String escapeJava = StringEscapeUtils.escapeJava(formatedComment);
            String encodedComment = new EmojiConstants().getHtmlElementFromutf16(escapeJava);
            json.put("comment", encodedComment);
            json.put("source", "Android");
            json.put("chips", chips);
            String url = "https://www.medquiz.example/api/v2/posts/:uuid/comments".replace(":uuid", this.postID);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                // The JSON body is sent as UTF-8 with an application/json content type.
                networkObj.postDataJson(this, url, new StringEntity(json.toString(), "UTF-8"), "application/json", new PostCommentResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the attached image for a comment that was just created, as multipart field
     * "attachment-1" on that comment's images endpoint; a null comment sends nothing.
     */
    private void uploadAttachment(TComment comment) {
        if (comment != null) {
            try {
                String url = "https://www.medquiz.example/api/v2/comments/:uuid/images".replace(":uuid", comment.getUuid());
                Toast.makeText(getBaseContext(), getString(R.string.uploading_picture), Toast.LENGTH_LONG).show();
                RequestParams param = new RequestParams();
                // fileUri.getPath() is used as a file path. For a camera photo the camera branch of
                // processReceivedImageFromIntent has replaced the FileProvider content uri, whose
                // path is a provider path, with the file's own uri.
                param.put("attachment-1", new File(this.fileUri.getPath()));
                Networking networkObj = VallaNex.getNetworkObj();
                if (networkObj != null) {
                    networkObj.postDataRequestParams(url, param, new PostCommentAttachmentResponseListener());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; for the camera request that is CAMERA, the first
        // permission asked for.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the new comment at the top of the list, clears the text and any attached image, then
     * simulates the keyboard-hide tap to restore the composer.
     */
    private void onCommentSuccess(TComment comment) {
        addCommentInView(comment, true);
        this.editTextComment.setText("");

        if (this.fileUri != null) {
            this.fileUri = null;
            this.layoutImagePreview.setVisibility(View.GONE);
        }
        imageKeyboardHide.performClick();
    }

    /**
     * Opens the share screen with the whole post.
     */
    private void sharePost() {
        Intent intent = new Intent(this, SharePostActivity.class);
        intent.putExtra("post", this.post);
        startActivity(intent);
    }

    /**
     * Offers top or latest sorting; a choice hides the list and the view-more button and shows the
     * progress bar until CommentsDataResponseListener brings the list back.
     */
    public void showCommentFilterMenu() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setTitle("Title...");

        String[] list_array = {getResources().getString(R.string.top_comments), getResources().getString(R.string.latest_comment)};
        final ListView list = (ListView) dialog.findViewById(R.id.List);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, list_array);
        list.setAdapter(adapter);
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            dialog.dismiss();
            this.progressbarComment.setVisibility(View.VISIBLE);
            this.layoutComments.setVisibility(View.GONE);
            this.viewMoreButton.setVisibility(View.GONE);
            // Position 0 is top comments and position 1 latest, matching the order of list_array.
            if (i == 0) {
                this.textViewCommentFilter.setText(getResources().getString(R.string.top_comments));
                getCommentsFromServer(false);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Post Detail Comment Top Posts Sort Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
            } else if (i == 1) {
                this.textViewCommentFilter.setText(getResources().getString(R.string.latest_comment));
                getCommentsFromServer(true);
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Post Detail Comment Latest Posts Sort Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
            }
        });
        dialog.show();
    }

    /**
     * Opens the editor in edit mode for a comment; the result comes back under
     * EDIT_OR_UPDATE_COMMENT.
     */
    @Override
    public void onCommentEditClick(TComment comment) {
        Intent intent = new Intent(QuizDetailActivity.this, WriteCommentActivity.class);
        intent.putExtra("type", WriteCommentActivity.TYPE_EDIT);
        intent.putExtra("comment", comment);
        intent.putExtra("postID", this.post.getUuid());
        startActivityForResult(intent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);
        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Comment card edit Clicked").setLabel(VallaNex.getUserName()).build());

    }

    /**
     * Same as editing a comment, with the reply passed under the "comment" key.
     */
    @Override
    public void onReplyEditClick(TReply reply) {
        Intent intent = new Intent(QuizDetailActivity.this, WriteCommentActivity.class);
        intent.putExtra("type", WriteCommentActivity.TYPE_EDIT);
        intent.putExtra("comment", reply);
        intent.putExtra("postID", this.post.getUuid());
        startActivityForResult(intent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);
        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Comment card edit Clicked").setLabel(VallaNex.getUserName()).build());

    }

    @Override
    public void refreshList(TReply comment) {

    }

    /**
     * Handles the comments screen and image pickers; for a new comment it makes sure the answer
     * count is at least 1, adds the comment to the featured list, and restarts the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_WRITE_COMMENT) {
                // Assumes a RESULT_OK reply carries data; the comment extra itself may be absent.
                TComment comment = (TComment) data.getSerializableExtra("comment");
                if (this.post.getAnswerCount() == 0) {
                    this.post.setAnswerCount(1);
                }

                if (comment != null) {
                    if (this.post.getFeaturedComments() == null) {
                        this.post.setFeaturedComments(new ArrayList<>());
                    }
                    this.post.getFeaturedComments().add(comment);
                }

                restart();

            } else if (requestCode == REQUEST_LOAD_IMAGE) {
                processReceivedImageFromIntent(data);
            }
        } else if (requestCode == REQUEST_LOAD_IMAGE && this.layoutImagePreview.getVisibility() != View.VISIBLE) {
            // a cancelled capture leaves no photo at the uri that openCameraIntent prepared
            this.fileUri = null;
        }
    }

    /**
     * Works out whether the picked image came from the camera or the gallery, sets fileUri to a
     * file uri for the upload, and shows the preview; any failure shows an error toast.
     */
    private void processReceivedImageFromIntent(Intent data) {
        try {
            boolean fromCamera;
            // A set fileUri means openCameraIntent ran; otherwise the result's action decides, and
            // a null data intent counts as camera.
            if (data != null && this.fileUri == null) {
                String action = data.getAction();
                fromCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                fromCamera = true;
            }
            if (fromCamera) {
                if (this.fileUri != null) {
                    // Rebuilds the photo's file from the last path segment of the saved uri, in
                    // the folder openCameraIntent writes to, so a uri ending "/abc.jpg" maps to
                    // that folder's abc.jpg.
                    File mediaFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Clinora" + File.separator + fileUri.toString().substring(fileUri.toString().lastIndexOf("/") + 1));
                    // the upload reads the photo through fileUri.getPath(), which a provider uri lacks
                    this.fileUri = Uri.fromFile(mediaFile);
                    addItemToAttachments(mediaFile.getAbsolutePath());
                }
            } else {
                if (data.getData() != null) {
                    File imageFile = null;
                    // Utility.getPath turns the gallery's content uri into a file path.
                    String filePath = Utility.getPath(this, data.getData());
                    imageFile = (filePath != null) ? new File(filePath) : null;
                    this.fileUri = Uri.fromFile(imageFile);
                    if (this.fileUri != null) {
                        addItemToAttachments(filePath);
                    }
                }
            }

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows the attachment preview with the close bar and hides the attachment icon; load errors
     * are only printed.
     */
    public void addItemToAttachments(String value) {
        this.layoutImagePreview.setVisibility(View.VISIBLE);
        this.relativeKeyboardClose.setVisibility(View.VISIBLE);
        this.imageViewAttachment.setVisibility(View.GONE);

        VallaNex.getPicasso().load(new File(value)).placeholder(R.drawable.timeline_placeholder).into(this.imageViewAttached, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Adds the tapped chip to arrChips, then either inserts its name into the text when the panel
     * is open or posts it straight away as the whole comment.
     */
    @Override
    public void onSuggestionClick(int position) {
        List<TBase> commentSuggestions = new ArrayList<>();
        // The chips come from the post when it has some, and otherwise from the built-in string
        // array with empty uuids; position indexes whichever list results.
        if (this.post != null && this.post.getChips() != null && this.post.getChips().size() > 0) {
            commentSuggestions = this.post.getChips();
        } else {
            String[] arrSuggestions = getResources().getStringArray(R.array.comments);
            for (String suggestion : arrSuggestions) {
                commentSuggestions.add(new TBase("", suggestion));
            }
        }

        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Suggestion Chip Clicked - " + commentSuggestions.get(position).getName()).setLabel(VallaNex.getUserName()).build());
        try {
            JSONObject object = new JSONObject(new Gson().toJson(commentSuggestions.get(position)));
            this.arrChips.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.layoutContainer.getVisibility() == View.VISIBLE) {
            // The max with 0 covers a -1 selection, and min and max order a reversed selection;
            // with "so bad" and "bad" selected, chip "Agree" gives "so Agree ".
            int start = Math.max(editTextComment.getSelectionStart(), 0);
            int end = Math.max(editTextComment.getSelectionEnd(), 0);
            editTextComment.getText().replace(Math.min(start, end), Math.max(start, end), commentSuggestions.get(position).getName() + " ", 0, commentSuggestions.get(position).getName().length() + 1);
            editTextComment.setSelection(editTextComment.getText().length());
        } else {

            this.postCommentToServer(commentSuggestions.get(position).getName(), this.arrChips);
        }
    }

    /**
     * Replaces the post view with the unavailable-content layout; a blocked status shows the
     * message as title with an undo button, and any other status shows a fixed title, the message
     * and a go-home button.
     */
    public void populateStatus206(String status, String message) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle("");
            // The title is blanked and a fixed subtitle set, after the caller has already cleared
            // both.
            this.getSupportActionBar().setSubtitle("Clinora");
        }
        this.layoutPostDetailsParent.setVisibility(View.GONE);
        this.layout_206.setVisibility(View.VISIBLE);
        AppCompatButton button_go_to_home = findViewById(R.id.button_go_to_home);
        if (status.equalsIgnoreCase(ApplicationConstants.Status.blocked.getRepresentation())) {
            VallaNex.tracker().setScreenName("Hide Post Action");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

            this.textViewTitle_206.setText(message);
            this.textViewStatusDesc_206.setText("");
            button_go_to_home.setText(getResources().getString(R.string.undo));
        } else {
            VallaNex.tracker().setScreenName("Content Not Available Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
            this.textViewTitle_206.setText(getResources().getString(R.string.status_206_title));
            this.textViewStatusDesc_206.setText(message);
            button_go_to_home.setText(getResources().getString(R.string.go_to_home));
        }
        button_go_to_home.setOnClickListener(view -> {
            // Cancels the timed redirect so it does not open a second home screen.
            if (handler != null) {
                this.handler.removeCallbacks(this.runnable206);
            }
            Intent intent = new Intent(getApplication(), MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finishAffinity();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Post Detail Button Go To Home").setLabel(VallaNex.getUserName()).build());
        });
    }

    /**
     * Posted 25 seconds after a 206 response to open the main tab screen and close this one;
     * onDestroy and the go-home button remove it.
     */
    public Runnable runnable206 = () -> {
        startActivity(new Intent(getApplication(), MainTabActivity.class));
        finish();
    };

    /**
     * Fetches the first 10 comments with mention data, newest first when isLatest is true; uses
     * post's uuid, so post must be set.
     */
    public void getCommentsFromServer(boolean isLatest) {
        try {
            String url = "https://www.medquiz.example/api/v2/posts/:uuid/comments".replace(":uuid", this.post.getUuid());
            url = url + "?offset=0&limit=10&mentions=true";
            if (isLatest) {
                url = url.concat("&latest=true");
            }
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null) {
                networkObj.getData(url, null, new CommentsDataResponseListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the comment views from the list, skipping null entries and any that fail to draw,
     * then shows the list and sort option.
     */
    public void populateComments(ArrayList<TComment> comments) {
        layoutComments.removeAllViews();
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < comments.size(); i++) {
            try {
                TComment comment = comments.get(i);
                if (comment != null) {
                    addCommentInView(comment, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.layoutCommentContainer.setVisibility(View.VISIBLE);
        this.textViewCommentFilter.setVisibility(View.VISIBLE);
        // The server list holds 10 comments, so the button names the rest: an answer count of 14
        // gives a view-more text of 4.
        if (this.post.getAnswerCount() > 10) {
            String viewMoreText = String.format(getString(R.string.view_more_comments), (this.post.getAnswerCount() - 10));
            this.viewMoreButton.setText(viewMoreText);
            this.viewMoreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a comment card, fills it through CommentCardHolder with this activity as its
     * interactor, and puts it at the top when add is true or at the end otherwise; the
     * empty-comments label is hidden first.
     */
    private void addCommentInView(TComment comment, boolean add) {
        if (inflater == null) {
            inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (this.textViewCommentsLabel.getVisibility() == View.VISIBLE) {
            this.textViewCommentsLabel.setVisibility(View.GONE);
        }
        View commentView = inflater.inflate(R.layout.card_comment, null);
        CommentCardHolder holder = new CommentCardHolder(commentView, this);
        holder.populateData(comment, this.post);
        if (add) {
            layoutComments.addView(commentView, 0);
        } else {
            layoutComments.addView(commentView);
        }
    }

    /**
     * Toggles the chip list: an open panel showing neither emoji nor the hint is closed and the
     * icon set to outline; otherwise the hint and emoji are removed and the post's chips are shown
     * in a horizontal list.
     */
    private void showSuggestions() {
        if (this.layoutContainer.getVisibility() != View.GONE && layoutEmoji.getChildCount() <= 0 && this.layoutContainer.findViewById(MENTION_HINT_ID) == null) {
            this.imageViewSuggestion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_bubble_outline_grey_24dp));
            this.layoutContainer.setVisibility(View.GONE);
        } else {
            if (this.layoutContainer.findViewById(MENTION_HINT_ID) != null) {
                TextView mentionHintTV = this.layoutContainer.findViewById(MENTION_HINT_ID);
                LinearLayout parentLL = (LinearLayout) mentionHintTV.getParent();
                parentLL.removeView(mentionHintTV);
            }
            layoutEmoji.removeAllViews();
            this.imageViewSuggestion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_bubble_grey_24dp));
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Suggestion list clicked").setLabel(VallaNex.getUserName()).build());
            // Before a post has loaded there are no chips, so the list is hidden while the panel
            // still opens.
            if (this.post != null) {
                RecyclerView.Adapter adapter = new CommentSuggestionAdapter(this, this, this.post.getChips(), false);
                rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                this.rvList.setAdapter(adapter);
                this.rvList.setVisibility(View.VISIBLE);
            } else {
                this.rvList.setVisibility(View.GONE);
            }
            this.layoutContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onEmojiOpenClick() {

        // Opens emoji when the panel is hidden or is showing a list or the mention hint; a second
        // tap while emoji is showing closes it. Each opening replaces the last emoji view.
        if (this.layoutContainer.getVisibility() == View.GONE || this.rvList.getAdapter() != null || this.layoutContainer.findViewById(MENTION_HINT_ID) != null) {
            if (this.layoutContainer.findViewById(MENTION_HINT_ID) != null) {
                TextView mentionHintTV = this.layoutContainer.findViewById(MENTION_HINT_ID);
                LinearLayout parentLL = (LinearLayout) mentionHintTV.getParent();
                parentLL.removeView(mentionHintTV);
            }
            rvList.setAdapter(null);
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Comment list open emoji clicked").setLabel(VallaNex.getUserName()).build());
            layoutEmoji.removeAllViews();
            // Each opening inflates a new emoji view bound to the comment field.
            View view = LayoutInflater.from(this).inflate(R.layout.view_emoji, null);
            new EmojiView(view, this, editTextComment);
            layoutEmoji.addView(view);
            this.layoutContainer.setVisibility(View.VISIBLE);
        } else {
            this.layoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Offers camera, gallery or cancel; on Android M and later a missing permission is requested
     * first and the choice continues in onRequestPermissionsResult.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, (dialog, item) -> {
            if (options[item].equals("Take Photo")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Checks only CAMERA but asks for storage write as well.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_CODE);
                    } else {
                        openCameraIntent();
                    }
                } else {
                    openCameraIntent();
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Engagement").setAction("Camera Button Clicked").setLabel("Attachment Screen Android App").build());
            } else if (options[item].equals("Choose from Gallery")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_CODE);
                    } else {
                        openGalleryIntent();
                    }
                } else {
                    openGalleryIntent();
                }
            } else if (options[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Creates the photo folder and a random uuid file name, stores the file's uri in fileUri, and
     * starts the camera with it as EXTRA_OUTPUT.
     */
    private void openCameraIntent() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Clinora" + File.separator);
        file.mkdirs();
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File mediaFile = new File(file, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file uri cannot be shared with another app, so a FileProvider
            // content uri is used; its authority, package name plus ".provider", must match the
            // app's declared provider.
            this.fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", mediaFile);
        } else {
            this.fileUri = Uri.fromFile(mediaFile);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.fileUri);
        startActivityForResult(cameraIntent, REQUEST_LOAD_IMAGE);
    }

    /**
     * Lets the user pick one image from external storage; the result arrives under
     * REQUEST_LOAD_IMAGE.
     */
    private void openGalleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_LOAD_IMAGE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar's up arrow acts as Back and is logged with the post title.
            if (id == android.R.id.home) {
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Quiz Detail Back Button Clicked").setLabel(VallaNex.getUserName() + " - " + this.post.getTitle()).build());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh restarts the shimmer and fetches the post again when postID is set;
     * populateData ends the refreshing state.
     */
    public void setUpSwipeRefresh() {
        swipeView = findViewById(R.id.swipeRefreshLayout);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(() -> {
            Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, this);
            if ((postID != null) && !postID.isEmpty()) {
                getPostFromServer();
            }
        });
    }

    /**
     * Handles the post fetch: status 200 parses and shows the post, status 206 shows the
     * unavailable screen and schedules the redirect; other statuses and failures change nothing on
     * screen.
     */
    class PostsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (statusCode == 200) {
                try {
                    String getPostString = new String(responseBody);
                    JsonElement jsonElement = new JsonParser().parse(getPostString);
                    // The parsed post replaces the field before populateData, which sets it again.
                    post = new Gson().fromJson(jsonElement, TPostDetail.class);
                    populateData(post);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (statusCode == 206) {
                //the shimmer has to stop when it hits some 206 error...
                JSONObject jsonObject = null;
                try {
                    Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, QuizDetailActivity.this);
                    jsonObject = new JSONObject(new String(responseBody));
                    // Missing keys read as empty strings, and an empty message falls back to the
                    // default unavailable text.
                    String status = jsonObject.optString("status", "");
                    String message = jsonObject.optString("message", "");
                    if (message.isEmpty()) {
                        message = getString(R.string.status_206_message);
                    }
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("");
                        getSupportActionBar().setSubtitle("");
                    }
                    populateStatus206(status, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The redirect is scheduled even if the body could not be parsed.
                handler = new Handler();
                handler.postDelayed(runnable206, 25000);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            System.out.println(statusCode);
        }

    }

    /**
     * Handles comment fetches: hides the progress bar, stops the shimmer, keeps the raw JSON for
     * the question screen, and shows the comments or the empty label.
     */
    class CommentsDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressbarComment.setVisibility(View.GONE);
                layoutComments.setVisibility(View.VISIBLE);
                Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, QuizDetailActivity.this);
                commentsResponse = new String(responseBody);
                if (!commentsResponse.isEmpty()) {
                    ArrayList<TComment> comments = new Gson().fromJson(commentsResponse, new TypeToken<ArrayList<TComment>>() {
                    }.getType());
                    if (comments != null && comments.size() > 0) {
                        layoutCommentContainer.setVisibility(View.VISIBLE);
                        populateComments(comments);
                    } else {
                        textViewCommentsLabel.setVisibility(View.VISIBLE);
                        textViewCommentFilter.setVisibility(View.GONE);
                    }
                } else {
                    textViewCommentsLabel.setVisibility(View.VISIBLE);
                    textViewCommentFilter.setVisibility(View.GONE);
                    layoutCommentContainer.setVisibility(View.GONE);
                    Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_quiz_list_shimmer, QuizDetailActivity.this);
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.e("getCommentsFromServer: ", statusCode + "");
        }

    }

    /**
     * Shows mention results only for a non-empty array; an empty reply leaves the panel as it was.
     */
    class UserMentionsDataListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    JSONArray mentionsArray = new JSONArray(response);
                    if (mentionsArray.length() > 0) {
                        System.out.println("mentions response" + response);
                        populateUserMentions(mentionsArray);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Log.d("UserMentionsDataListnr:", statusCode + "");
        }
    }

    /**
     * Handles a posted comment: clears the chips, restores the composer, hides the dialog, then
     * uploads the attached image when there is one or reports success.
     */
    private class PostCommentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                arrChips = new JSONArray();

                imageKeyboardHide.performClick();
                progressDialog.hide();
                String commentResponse = new String(responseBody);
                if (!commentResponse.isEmpty()) {
                    TComment comment = new Gson().fromJson(commentResponse, new TypeToken<TComment>() {
                    }.getType());
                    // With an attachment, success is reported after the upload instead, by
                    // PostCommentAttachmentResponseListener.
                    if (fileUri != null) {
                        uploadAttachment(comment);
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
                        onCommentSuccess(comment);
                    }
                } else {
                    Log.e("Async Task", "empty response" + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            imageKeyboardHide.performClick();
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes a comment with an image: reads the updated comment and shows it at the top through
     * onCommentSuccess; a null body only hides the dialog.
     */
    class PostCommentAttachmentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressDialog.hide();
            if (responseBody != null) {
                String attachmentResponse = new String(responseBody);
                TComment comment = new Gson().fromJson(attachmentResponse, TComment.class);
                Toast.makeText(getBaseContext(), getString(R.string.post_comment_success), Toast.LENGTH_LONG).show();
                onCommentSuccess(comment);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.post_comment_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the first quiz of the returned array; an empty array shows the coming-soon layout and
     * hides the card and footer.
     */
    private class QuizCenterResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody);
                if (!responseString.isEmpty()) {
                    JSONArray quizPostJSONArray = new JSONArray(responseString);
                    if (quizPostJSONArray.length() > 0) {
                        List<TPostDetail> posts = new Gson().fromJson(quizPostJSONArray.toString(), new TypeToken<ArrayList<TPostDetail>>() {
                        }.getType());
                        populateData(posts.get(0));
                    } else {
                        findViewById(R.id.layout_quiz_card).setVisibility(View.GONE);
                        findViewById(R.id.layout_coming_soon).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_footer).setVisibility(View.GONE);
                        Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_webinar_details, QuizDetailActivity.this);
                    }
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }
    }

    /**
     * Parses the month entries and passes them to populateMonth, which picks a month and fetches
     * its quiz.
     */
    private class MonthListListner extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody);
                if (!responseString.isEmpty()) {
                    JSONArray monthsJsonArray = new JSONArray(responseString);
                    monthsList = new Gson().fromJson(monthsJsonArray.toString(), new TypeToken<ArrayList<TMonths>>() {
                    }.getType());
                    populateMonth(monthsList);
                } else {
                    Log.e("AsyncTask", "empty response" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }

    }


}
