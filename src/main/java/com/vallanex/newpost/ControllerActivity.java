/*
 * Runs the post-creation flow as a hub screen with no layout of its own: it starts each child
 * screen for a result and picks the next screen from the request code, the result code and the
 * post the server sends back. A new post goes to text entry, then review, then TA selection and
 * pictures for whatever the created post lacks, and finally to post detail. A draft goes straight
 * to review. Title, content, TA string, image URIs, post type and the created post are kept in
 * instance fields and saved across recreation. A static Draft and a static online TPostDetail are
 * exposed through static accessors and cleared in onDestroy.
 */
package com.vallanex.newpost;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vallanex.draft.Draft;
import com.vallanex.draft.DraftManager;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dtos.post.TPostDetail;

import java.util.ArrayList;

public class ControllerActivity extends AppCompatActivity {

    /**
     * Request codes for child screens. RESULT_DRAFT_SAVED and RESULT_DRAFT_DELETED are result
     * codes instead: a child that returns 4 or 5 as its result code closes this flow.
     */
    public static final int REQUEST_SELECT_PICTURE_ACTIVITY = 0;
    public static final int REQUEST_SELECT_TA_ACTIVITY = 1;
    public static final int REQUEST_TEXT_CONTENT_ACTIVITY = 2;
    public static final int REQUEST_CREATE_POST_ACTIVITY = 3;
    public static final int RESULT_DRAFT_SAVED = 4;
    public static final int RESULT_DRAFT_DELETED = 5;
    public static final int MAX_ATTACHMENTS = 5;
    public static final int MIN_TITLE_CHARACTER = 10;
    public static final int MAX_TITLE_CHARACTER = 255;
    public static final int POST_TYPE_PATIENT_CASE = 1;
    public static final int POST_TYPE_ARTICLE = 3;
    public static final int POST_TYPE_CASE_STUDY = 8;

    /**
     * Held statically, so every instance shares it and it can be reached without a reference to
     * the activity; onDestroy resets it to null.
     */
    private static Draft draft;
    /**
     * Set from the serialized "onlineDraft" extra before ReviewActivity is started with "Online"
     * true; it is read back through getOnlineDraft.
     */
    private static TPostDetail onlineDraft;

    public static TPostDetail getOnlineDraft() {
        return onlineDraft;
    }

    public static void setOnlineDraft(TPostDetail onlineDraft) {
        ControllerActivity.onlineDraft = onlineDraft;
    }

    /**
     * Stays null until the first review result carries a parsed post; from then on, being non-null
     * marks any later review result as the second pass, which ends the flow.
     */
    private TPostDetail post;
    private String postTitle;
    private String postContent;
    private ArrayList<Uri> selectedImagesUriList;
    private String selectedTaString;
    private int postType;
    private ProgressDialog progressDialog;
    private boolean postModifiedForSecondStep;
    /**
     * Set only when the TA screen is opened after the server created a post with an empty TA list;
     * the picture-result branch reads it.
     */
    boolean taStepShown = false;

    /**
     * Defaults describe a fresh article flow. selectedTaString starts as "" so the equals check in
     * the TA-result branch has a non-null receiver before any child result arrives.
     */
    public ControllerActivity() {
        post = null;
        postTitle = "";
        postContent = "";
        selectedImagesUriList = null;
        selectedTaString = "";
        postType = POST_TYPE_ARTICLE;
        postModifiedForSecondStep = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every SDK level except Android 8.0 (API 26), where
        // no orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The intent gives the starting type, defaulting to article (3); a saved bundle overrides
        // it just below.
        postType = getIntent().getIntExtra("postType", POST_TYPE_ARTICLE);
        // After recreation the state comes from the bundle and no child is started again; the
        // result of the child already started still reaches onActivityResult.
        if (savedInstanceState != null) {
            postType = savedInstanceState.getInt("postType", POST_TYPE_ARTICLE);
            post = (TPostDetail) savedInstanceState.getSerializable("post");
            // Each value replaces its field only when the key is present, so missing keys keep the
            // constructor's "" defaults.
            if (savedInstanceState.getString("postTitle") != null) {
                postTitle = savedInstanceState.getString("postTitle");
            }
            if (savedInstanceState.getString("postContent") != null) {
                postContent = savedInstanceState.getString("postContent");
            }
            if (savedInstanceState.getString("selectedTaString") != null) {
                selectedTaString = savedInstanceState.getString("selectedTaString");
            }
            if (savedInstanceState.<Uri>getParcelableArrayList("selectedImagesUriList") != null) {
                selectedImagesUriList = savedInstanceState.getParcelableArrayList("selectedImagesUriList");
            }
        } else {
            // A "draftID" extra means an existing draft. With an "onlineDraft" extra it is an
            // online draft; otherwise the id is looked up in DraftManager. Both cases open
            // ReviewActivity in draft mode.
            if (getIntent().getStringExtra("draftID") != null) {
                final TPostDetail onlinePost = (TPostDetail) getIntent().getSerializableExtra("onlineDraft");
                if (onlinePost != null) {
                    /**
                     * Online draft from draft screen.
                     */
                    onlineDraft = onlinePost;
                    Intent intent = new Intent(ControllerActivity.this, ReviewActivity.class);
                    intent.putExtra("draft", true);
                    intent.putExtra("Online", true);
                    startActivityForResult(intent, REQUEST_CREATE_POST_ACTIVITY);
                } else {
                    /**
                     * If caller is a draft.
                     */
                    draft = DraftManager.getInstance(ControllerActivity.this).getDraft(getIntent().getStringExtra("draftID"));
                    Intent intent = new Intent(ControllerActivity.this, ReviewActivity.class);
                    intent.putExtra("draft", true);
                    startActivityForResult(intent, REQUEST_CREATE_POST_ACTIVITY);
                }
            } else {
                // With no draft id, the flow starts at text entry for the given post type.
                Intent intent = new Intent(ControllerActivity.this, TextContentActivity.class);
                intent.putExtra("postType", postType);
                startActivityForResult(intent, REQUEST_TEXT_CONTENT_ACTIVITY);
            }
        }
        // Ensures a Draft object exists even for a new post or when the DraftManager lookup
        // returned null.
        if (draft == null) {
            draft = new Draft();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("postType", postType);
        savedInstanceState.putSerializable("post", post);
        savedInstanceState.putString("postTitle", postTitle);
        savedInstanceState.putString("postContent", postContent);
        savedInstanceState.putParcelableArrayList("selectedImagesUriList", selectedImagesUriList);
        savedInstanceState.putString("selectedTaString", selectedTaString);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_TA_ACTIVITY) {
                // Only a non-null TA value that differs from the stored one replaces it.
                if (data.getStringExtra("selected_ta") != null && !selectedTaString.equals(data.getStringExtra("selected_ta"))) {
                    selectedTaString = data.getStringExtra("selected_ta");
                }
                // When images were already chosen, the picture step is skipped and review reopens
                // directly with the created post's uuid.
                if (selectedImagesUriList != null && selectedImagesUriList.size() != 0) {
                    Intent intent = new Intent(ControllerActivity.this, ReviewActivity.class);
                    intent.putExtra("server_fetch", false);
                    intent.putExtra("post_id", post.getUuid());
                    intent.putExtra("postType", postType);
                    intent.putExtra("postTitle", postTitle);
                    intent.putExtra("postContent", postContent);
                    intent.putExtra("selected_ta", selectedTaString);
                    startActivityForResult(intent, REQUEST_CREATE_POST_ACTIVITY);
                } else {
                    Intent pictureIntent = new Intent(ControllerActivity.this, SelectPictureActivity.class);
                    startActivityForResult(pictureIntent, REQUEST_SELECT_PICTURE_ACTIVITY);
                }
            } else if (requestCode == REQUEST_SELECT_PICTURE_ACTIVITY) {
                // The pictures just picked (none after Skip).
                selectedImagesUriList = data.getParcelableArrayListExtra("selectedImagesUriList");
                // With no images and no TA chosen in this flow, the picture step is treated as
                // skipped and the user goes to post detail. taStepShown is set only when the TA
                // screen was opened after the post was created.
                if ((selectedImagesUriList == null || selectedImagesUriList.isEmpty()) && (selectedTaString == null || selectedTaString.isEmpty() || !taStepShown)) {
                    //switch to post detail without adding pics or TA
                    if (post != null) {
                        Intent intent = new Intent(ControllerActivity.this, PostDetailActivity.class);
                        intent.putExtra("post", post);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    Intent intent = new Intent(ControllerActivity.this, ReviewActivity.class);
                    intent.putExtra("server_fetch", false);
                    intent.putExtra("post_id", post.getUuid());
                    intent.putExtra("postType", postType);
                    intent.putExtra("postTitle", postTitle);
                    intent.putExtra("postContent", postContent);
                    intent.putExtra("selected_ta", selectedTaString);
                    intent.putExtra("selectedImagesUriList", selectedImagesUriList);
                    startActivityForResult(intent, REQUEST_CREATE_POST_ACTIVITY);
                }

            } else if (requestCode == REQUEST_TEXT_CONTENT_ACTIVITY) {
                // Review opens with "draft" and "Online" set, along with the text and any TA and
                // images gathered so far.
                postTitle = data.getStringExtra("postTitle");
                postContent = data.getStringExtra("postContent");
                Intent intent = new Intent(ControllerActivity.this, ReviewActivity.class);
                intent.putExtra("draft", true);
                intent.putExtra("Online", true);
                intent.putExtra("postType", postType);
                intent.putExtra("postTitle", postTitle);
                intent.putExtra("postContent", postContent);
                intent.putExtra("selected_ta", selectedTaString);
                intent.putExtra("selectedImagesUriList", selectedImagesUriList);
                startActivityForResult(intent, REQUEST_CREATE_POST_ACTIVITY);

            } else if (requestCode == REQUEST_CREATE_POST_ACTIVITY) {
                try {
                    // Review hands back the latest TA string and images, and they overwrite the
                    // stored values even when the extras are absent.
                    selectedTaString = data.getStringExtra("selected_ta");
                    selectedImagesUriList = data.getParcelableArrayListExtra("selectedImagesUriList");
                    final String response = data.getStringExtra("response");
                    // A missing or empty "response" closes the flow without opening post detail.
                    if (response == null || response.isEmpty()) {
                        finish();
                    } else {
                        // The response JSON is parsed with Gson; malformed text throws, and the
                        // catch below finishes the activity.
                        JsonParser parser = new JsonParser();
                        JsonElement responseParsed = parser.parse(response);
                        Gson gson = new Gson();
                        TPostDetail postResponse = gson.fromJson(responseParsed, TPostDetail.class);

                        // A null parse result, or any response once a post already exists, opens
                        // post detail and ends the flow.
                        if (postResponse == null || post != null) {
                            Intent intent = new Intent(ControllerActivity.this, PostDetailActivity.class);
                            intent.putExtra("post", postResponse);
                            startActivity(intent);
                            finish();
                        } else {
                            // On the first create the post is kept, and the flow asks for what the
                            // server shows as missing: TAs first, then attachments. When both are
                            // present it goes to detail.
                            post = postResponse;

                            if (postResponse.getTaList() == null || (postResponse.getTaList() != null && postResponse.getTaList().size() == 0)) {
                                //if TA list is empty
                                // add TA
                                Intent intent = new Intent(ControllerActivity.this, TASelectionActivity.class);
                                taStepShown = true;
                                intent.putExtra("selected_ta", selectedTaString);
                                startActivityForResult(intent, REQUEST_SELECT_TA_ACTIVITY);
                            } else if (postResponse.getMultimedia() == null || (postResponse.getMultimedia() != null && postResponse.getMultimedia().size() == 0)) {
                                //if TA list is filled and attachment is empty
                                Intent intent = new Intent(ControllerActivity.this, SelectPictureActivity.class);
                                startActivityForResult(intent, REQUEST_SELECT_PICTURE_ACTIVITY);
                            } else {
                                //TA List not empty and attachment list is not empty
                                Intent intent = new Intent(ControllerActivity.this, PostDetailActivity.class);
                                intent.putExtra("postID", postResponse.getUuid());
                                intent.putExtra("post", postResponse);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();

                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // For a cancel from TA selection, the created post is shown if one exists and the flow
            // then closes.
            if (requestCode == REQUEST_SELECT_TA_ACTIVITY) {
                if (post != null) {
                    Intent intent = new Intent(ControllerActivity.this, PostDetailActivity.class);
                    intent.putExtra("post", post);
                    startActivity(intent);
                }
                finish();
            } else if (requestCode == REQUEST_TEXT_CONTENT_ACTIVITY) {
                finish();

            } else if (requestCode == REQUEST_CREATE_POST_ACTIVITY) {
                // Cancelling review returns to text entry prefilled with the current title and
                // content.
                Intent intent = new Intent(ControllerActivity.this, TextContentActivity.class);
                intent.putExtra("postType", postType);
                intent.putExtra("postTitle", postTitle);
                intent.putExtra("postContent", postContent);
                startActivityForResult(intent, REQUEST_TEXT_CONTENT_ACTIVITY);

            } else if (requestCode == REQUEST_SELECT_PICTURE_ACTIVITY) {
                // Cancelling pictures goes back to TA selection with the current TA string.
                Intent intent = new Intent(ControllerActivity.this, TASelectionActivity.class);
                intent.putExtra("selected_ta", selectedTaString);
                startActivityForResult(intent, REQUEST_SELECT_TA_ACTIVITY);

            }
        } else if (resultCode == RESULT_DRAFT_SAVED) {
            finish();
        } else if (resultCode == RESULT_DRAFT_DELETED) {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        draft = null;
        onlineDraft = null;
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom slide-down pair replaces the default exit animation after normal back
        // handling.
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
    }

    /**
     * Creates an empty Draft on demand so callers never receive null.
     */
    public static Draft getDraft() {
        if (draft == null) {
            draft = new Draft();
        }
        return draft;
    }

    public static void setDraft(Draft a_draft) {
        draft = a_draft;
    }
}
