package com.vallanex.nativeui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.EmojiConstants;
import com.vallanex.common.EmojiView;
import com.vallanex.hybridui.MaxHeightRecyclerView;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.polling.PollFetcherCommunicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.post.TComment;
import dtos.post.TPostDetail;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends NetworkAppCompatActivity implements
        View.OnClickListener, PollFetcherCommunicator, CommentCardHolder.CommentCardInteractor, CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {
    private final int CAMERA_PERMISSION_CODE = 101;
    private final int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 102;
    private final int RESULT_LOAD_IMAGE = 103;
    public static boolean isClosingActivities = false;
    private String postID;
    private TPostDetail post = null;
    private ProgressDialog progressDialog;
    private EmojiconEditText editTextComment;
    private Uri fileUri;
    private LinearLayout layoutComments;
    private FrameLayout layoutImagePreview;
    private ProgressBar progressbarComment;
    private AppCompatButton viewMoreButton;
    private LinearLayout commentSuggestionLayout, layoutContainer, layoutEmoji, layoutFooter;
    private RelativeLayout layoutShareWhatsapp;
    private ImageView imageViewSuggestion, imageViewKeyboardHide;
    private Menu menu;

    private SwipeRefreshLayout swipeView;
    private TextView textviewCommentFilter;

    private boolean isMarkedInapropriate = false;
    private MaxHeightRecyclerView rvList;
    private HashMap<String, String> indexes = new HashMap<>();
    JSONArray arrChips = new JSONArray();
    Handler handler;

    /**
     * Used as a delayed navigation back to the main tab screen; onBackPressed removes it from
     * handler so a pending run cannot start a second main screen after the task is already
     * closing.
     */
    public Runnable runnable206 = () -> {
        startActivity(new Intent(getApplication(), MainTabActivity.class));
        finish();
    };

    private void showSuggestions() {
        // Acts as a toggle shared with the emoji panel. If the container is closed, or it
        // currently shows emojis or the view with id 999, it is switched to the suggestion list;
        // otherwise the open suggestion list is closed. The view with id 999 is removed first so
        // it does not stay above the chips.
        if (layoutContainer.getVisibility() == View.GONE || layoutEmoji.getChildCount() > 0 || layoutContainer.findViewById(999) != null) {
            if (layoutContainer.findViewById(999) != null) {
                TextView textView = layoutContainer.findViewById(999);
                LinearLayout parent = (LinearLayout) textView.getParent();
                parent.removeView(textView);
            }

            layoutEmoji.removeAllViews();
            imageViewSuggestion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_bubble_grey_24dp));
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Suggestion list clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

            CommentSuggestionAdapter suggestionAdapter = new CommentSuggestionAdapter(this, this, post.getChips(), false);
            rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvList.setAdapter(suggestionAdapter);
            rvList.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            imageViewSuggestion.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat_bubble_outline_grey_24dp));
            layoutContainer.setVisibility(View.GONE);
        }
    }

    public void onEmojiOpenClick() {
        // Mirror of showSuggestions: opens the emoji grid unless the container is already showing
        // it. Clearing the recycler adapter marks that suggestions are no longer displayed, which
        // the suggestion toggle checks.
        if (layoutContainer.getVisibility() == View.GONE || rvList.getAdapter() != null || layoutContainer.findViewById(999) != null) {
            if (layoutContainer.findViewById(999) != null) {
                TextView textView = layoutContainer.findViewById(999);
                LinearLayout parent = (LinearLayout) textView.getParent();
                parent.removeView(textView);
            }

            rvList.setAdapter(null);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Comment list open emoji clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());

            // A fresh emoji view is inflated on each open; the else branch only hides the
            // container without removing it, and the next showSuggestions call clears layoutEmoji.
            View parent = LayoutInflater.from(this).inflate(R.layout.view_emoji, null);
            new EmojiView(parent, this, editTextComment);
            layoutEmoji.addView(parent);
            layoutContainer.setVisibility(View.VISIBLE);
        } else {
            layoutContainer.setVisibility(View.GONE);
        }
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PostDetailActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The camera request also asks for write storage, since the photo is saved
                        // to external storage; the capture starts only after the permission
                        // callback with this request code.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CAMERA_PERMISSION_CODE);
                    } else {
                        openCameraIntent();
                    }
                } else {
                    openCameraIntent();
                }

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Camera Button Clicked")
                        .setLabel("Attachment Screen Android App").build());
            } else if (items[item].equals("Choose from Gallery")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
                    } else {
                        openGalleryIntent();
                    }
                } else {
                    openGalleryIntent();
                }
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openCameraIntent() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "ClinicNet" + File.separator);
        file.mkdirs();

        String fileName = UUID.randomUUID().toString() + ".jpg";
        File photo = new File(file, fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", photo);
        } else {
            fileUri = Uri.fromFile(photo);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri is kept in a field because the camera writes to it and returns no data; the
        // result handler and onCommentSuccess rely on it.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, RESULT_LOAD_IMAGE);
    }

    private void openGalleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
    }

    public void showCommentFilterMenu() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setTitle("Title...");

        String[] items = {getResources().getString(R.string.top_comments), getResources().getString(R.string.latest_comment)};

        ListView list = (ListView) dialog.findViewById(R.id.List);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, items);

        list.setAdapter(adapter);
        // Both options hide the current comments and show the spinner before reloading: position 0
        // loads top comments (false), position 1 loads latest comments (true).
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            progressbarComment.setVisibility(View.VISIBLE);
            layoutComments.setVisibility(View.GONE);
            viewMoreButton.setVisibility(View.GONE);

            if (position == 0) {
                textviewCommentFilter.setText(getResources().getString(R.string.top_comments));
                getCommentsFromServer(false);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Comment Top Posts Sort Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
            } else if (position == 1) {
                textviewCommentFilter.setText(getResources().getString(R.string.latest_comment));
                getCommentsFromServer(true);
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Comment Latest Posts Sort Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
            }
        });

        dialog.show();
    }

    public void setUpSwipeRefresh() {
        // Pull down to refresh control
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeView.setColorSchemeResources(R.color.blue, R.color.primary_green, R.color.primary_green);
        swipeView.setOnRefreshListener(this::restart);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.post_detail, menu);
        // onCreateOptionsMenu may run before the post has loaded; in that case no item is toggled
        // and every menu entry keeps its XML visibility.
        if (VallaNex.getLocalUser() != null && post != null) {
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Engagement")
                    .setAction("Post Detail Options Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());

            // Menu items are addressed by position, so this depends on the item order in
            // R.menu.post_detail: for the post's own author, items 3 and 4 are hidden and 5 and 6
            // shown. Reordering the menu XML changes which actions toggle.
            if (post.getUser() != null && post.getUser().getUuid() != null && !post.getUser().getUuid().isEmpty() && this.menu != null && post.getUser().getUuid().equals(VallaNex.getLocalUser().getUuid())) {
                this.menu.getItem(3).setVisible(false);
                this.menu.getItem(4).setVisible(false);
                this.menu.getItem(5).setVisible(true);
                this.menu.getItem(6).setVisible(true);
            }

            // Share and comment are allowed only when the infocenter flag list contains them,
            // case-insensitively. A null flag list leaves everything visible, while an empty list
            // hides both. Without share, items 0 and 1 and the WhatsApp row are hidden; without
            // comment, the whole comment footer is hidden.
            if (post.getInfocenter() != null && post.getInfocenter().getFlags() != null) {
                boolean share = false;
                boolean comment = false;
                for (String i : post.getInfocenter().getFlags()) {
                    if (i.equalsIgnoreCase("share")) {
                        share = true;
                    }
                    if (i.equalsIgnoreCase("comment")) {
                        comment = true;
                    }
                }

                if (!share) {
                    this.menu.getItem(0).setVisible(false);
                    this.menu.getItem(1).setVisible(false);
                    layoutShareWhatsapp.setVisibility(View.GONE);
                }
                if (!comment) {
                    commentSuggestionLayout.setVisibility(View.GONE);
                    layoutFooter.setVisibility(View.GONE);
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task (for example, opened from a notification),
        // going back would leave the app. The main tab screen is started and every activity in the
        // affinity is finished instead.
        if (isTaskRoot()) {

            // Static flag, so it stays set for the whole process after the first task-root back
            // press.
            isClosingActivities = true;
            if (handler != null)
                handler.removeCallbacks(runnable206);

            Intent nextScreen = new Intent(getApplication(), MainTabActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextScreen);
            finishAffinity();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception, such as post still being null when a tracker label is built, is swallowed
        // and falls through to the superclass. The action itself has already run before the
        // tracking call.
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Back Button Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_share:
                    sharePost();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Share Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_copy_link:
                    getShareLink("sms");
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Copy link Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_edit:
                    launchEditPostActivity(post.getUuid());
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Post Detail Option Menu Edit Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_delete:
                    alertConfirmationDelete();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Delete Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_favourite:
                    handleFavouriteClick();
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Favourite Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_inappropriate:
                    // Flagging as inappropriate is sent as a down vote; the field tells the vote
                    // response that it came from this menu action.
                    isMarkedInapropriate = true;
                    votePost(false);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Detail Option Menu Flag Inappropriate Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
                case R.id.action_block:
                    hideUnHideUser(true);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-Engagement")
                            .setAction("Post Card Option Menu Hide Clicked")
                            .setLabel(VallaNex.getUserName() + " - " + post.getTitle()).build());
                    return true;
            }
        } catch (Exception e) {
        }
        return super.onOptionsItemSelected(item);
    }

    public void getShareLink(String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tokenType", "Post");
            // linkOnly asks the server for a link rather than a sent message; the channel value is
            // also passed to the listener, which handles the response.
            jsonObject.put("tokenTypeUuid", post.getUuid());
            jsonObject.put("channel", type);
            jsonObject.put("linkOnly", true);
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.postDataJson(this, "https://www.clinicnet.example/api/v2/tokens",
                        new StringEntity(jsonObject.toString()), "application/json", new ShareLinkResponseListener(type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuggestionClick(int position) {
        // The list built here must match the one the adapter showed, or position points at a
        // different chip. The post's chips are used when present; otherwise the local string array
        // supplies fallback suggestions with an empty id.
        List<TBase> chipsList = new ArrayList<>();
        if (post != null && post.getChips() != null && post.getChips().size() > 0) {
            chipsList = post.getChips();
        } else {
            String[] commentArray = getResources().getStringArray(R.array.comments);
            for (String s : commentArray) {
                chipsList.add(new TBase("", s));
            }
        }
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Suggestion Chip Clicked - " + chipsList.get(position).getName())
                .setLabel(VallaNex.getUserName()).build());

        try {
            JSONObject chipObject = new JSONObject(new Gson().toJson(chipsList.get(position)));
            // Every clicked chip is appended to arrChips and the array is never cleared here, so
            // chips accumulate across clicks until something else resets it; all of them are sent
            // with the next comment.
            arrChips.put(chipObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // While the suggestion/emoji panel is open, a chip is inserted at the cursor instead of
        // being posted at once. Selection values are clamped to 0 because getSelectionStart
        // returns -1 when there is no cursor, and min/max handle a backwards selection. Example:
        // chip "Agree" inserts "Agree " (length 5 + 1 = 6 characters), then the cursor moves to
        // the end.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            int start = Math.max(editTextComment.getSelectionStart(), 0);
            int end = Math.max(editTextComment.getSelectionEnd(), 0);
            editTextComment.getText().replace(Math.min(start, end), Math.max(start, end),
                    chipsList.get(position).getName() + " ", 0, chipsList.get(position).getName().length() + 1);

            editTextComment.setSelection(editTextComment.getText().length());
            return;
        }

        postCommentToServer(chipsList.get(position).getName(), arrChips);
    }

    protected void postCommentToServer(String comment, JSONArray chipsArray) {
        try {
            // A new dialog is created on every post; the previous reference is overwritten, so the
            // response listener can only dismiss the latest one.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...\nPosting comment");
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();

            if (indexes != null && indexes.size() > 0) {
                for (Map.Entry<String, String> entry : indexes.entrySet()) {
                    comment = comment.replaceAll(entry.getKey().toString(),
                            "\\$\\*u\\(" + entry.getValue() + "\\)\\*\\$");
                }
            }

            // The comment is Java-escaped first so the emoji conversion receives escaped UTF-16
            // sequences, then the result goes into the JSON body; the entity is sent as UTF-8 so
            // non-ASCII text survives.
            String escapedJava = StringEscapeUtils.escapeJava(comment);
            jsonObject.put("comment", new EmojiConstants().getHtmlElementFromutf16(escapedJava));
            jsonObject.put("source", "Android");
            jsonObject.put("chips", chipsArray);

            String url = "https://www.clinicnet.example/api/v2/posts/:uuid/comments";
            // Only the first :uuid placeholder matters here; postID must be set before this call,
            // since replace throws on a null replacement and the catch below would swallow it,
            // leaving the progress dialog shown.
            url = url.replace(":uuid", postID);
            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                networking.postDataJson(this, url,
                        new StringEntity(jsonObject.toString(), "UTF-8"), "application/json", new PostCommentResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the composer after a successful post: the new comment is shown first, then the text
     * and any attached image preview are cleared, and the keyboard-hide button is clicked so the
     * same handler closes the keyboard and panels.
     */
    private void onCommentSuccess(TComment comment) {
        addCommentInView(comment, true);
        editTextComment.setText("");

        if (fileUri != null) {
            fileUri = null;
            layoutImagePreview.setVisibility(View.GONE);
        }

        imageViewKeyboardHide.performClick();
    }

    private class HideUserPostResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A successful block shows the blocked state in place of the post; unblocking restores
            // the detail view with status 200.
            populateStatus206(ApplicationConstants.Status.blocked.getRepresentation(), getResources().getString(R.string.post_block));
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.block_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private class UnHideUserPostResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            layoutPostDetailsParent.setVisibility(View.VISIBLE);
            layout_206.setVisibility(View.GONE);
            setStatus(200, post.getStatus(), "");
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.unblock_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideUnHideUser(boolean isToBlock) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", post.getUser().getUuid());
            // The server receives the enum ordinal, so reordering SourcePage changes the value
            // that is sent.
            jsonObject.put("sourcePage", ApplicationConstants.SourcePage.POST_DETAIL.ordinal());

            String url;

            if (isToBlock) {
                url = "https://www.clinicnet.example/api/v2/block-user";
            } else {
                url = "https://www.clinicnet.example/api/v2/unblock-user";
            }

            Networking networking = VallaNex.getNetworkObj();
            if (networking != null) {
                // The application context is passed rather than this activity; the response
                // listeners still touch this activity's views through the outer instance.
                networking.postDataJson(getApplicationContext(), url,
                        new StringEntity(jsonObject.toString()),
                        "application/json", isToBlock ? new HideUserPostResponseListener() : new UnHideUserPostResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
