/*
 * Lets the user enter a title and body for a post and, on Done or on the toolbar up arrow, saves
 * them as a draft before returning to the caller. When the device is online, saving goes to a
 * server drafts endpoint: a POST creates a draft, and a PATCH updates one when ControllerActivity
 * already holds an online draft uuid. Otherwise ControllerActivity's local draft is stored through
 * DraftManager. Both paths end in onDraftSaveSuccess, which sets the result with the texts as
 * "postTitle" and "postContent" and finishes. Text is filled first from the intent, then from
 * saved instance state, and the postType extra picks the toolbar title and hints.
 */
package com.vallanex.newpost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.vallanex.common.Utility;
import com.vallanex.draft.DraftManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.post.TPostDetail;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextContentActivity extends NetworkAppCompatActivity {


    private Button buttonDone;
    private EditText editTextTitle;
    private EditText editTextContent;
    private ProgressBar progressBar;
    /**
     * Shows how many of MAX_TITLE_CHARACTERS are left.
     */
    private TextView textViewTitleCharacterCnt;
    /**
     * This value is used when drafts are saved; it defaults to POST_TYPE_ARTICLE when the extra is
     * missing.
     */
    private int postType = ControllerActivity.POST_TYPE_ARTICLE;

    /**
     * Only the counter reads this; a 30-character title shows 120.
     */
    private static int MAX_TITLE_CHARACTERS = 150;
    private static int REQUEST_SELECT_TA_ACTIVITY = 1;
    /**
     * Set when the toolbar up arrow starts the save, so onDraftSaveSuccess returns
     * RESULT_DRAFT_SAVED instead of RESULT_OK.
     */
    boolean isBack = false;
    /**
     * Set before a PATCH so that a successful update does not increment the draft count a second
     * time.
     */
    boolean isUpdate = false;
    /**
     * True only while onDraftSaveSuccess runs from saveDraftOffline, which makes it skip the
     * online branch.
     */
    private boolean isSavedOffline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post_text_content);

        // The field takes the extra with an article default, and it is the value both draft save
        // paths send.
        postType = getIntent().getIntExtra("postType", ControllerActivity.POST_TYPE_ARTICLE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_newsfeed);
        progressBar.setVisibility(View.GONE);
        editTextTitle = (EditText) findViewById(R.id.editText_title);
        // The title wraps over up to five lines, and the keyboard action is Next rather than a new
        // line.
        editTextTitle.setHorizontallyScrolling(false);
        editTextTitle.setMaxLines(5);
        editTextTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        textViewTitleCharacterCnt = (TextView) findViewById(R.id.editText_title_character_cnt);
        editTextContent = (EditText) findViewById(R.id.editText_content);

        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recounts after each edit and clears any error set by isContentValid.
                showTitleCharactersCnt();
                editTextTitle.setError(null);
            }
        });

        editTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editTextContent.setError(null);
            }
        });

        buttonDone = (Button)findViewById(R.id.button_done);
        // The draft is saved only when both fields pass validation; the analytics event is sent
        // either way.
        buttonDone.setOnClickListener(v -> {
            if(isContentValid())
                handleDoneButton();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Create post text input review Clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        populateText(getIntent());
        // Restored state is applied after the intent values so edits survive recreation, and the
        // later intent checks in onCreate only run when there is no restored state.
        if(savedInstanceState != null)
            processBundleInstance(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A non-empty title extra sets the toolbar title, but every branch of the post-type block
        // below sets it again.
        if(getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").isEmpty())
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        if(savedInstanceState == null && getIntent().getStringExtra("postTitle") != null && !getIntent().getStringExtra("postTitle").isEmpty())
            editTextTitle.setText(getIntent().getStringExtra("postTitle"));
        if(savedInstanceState == null && getIntent().getStringExtra("postContent") != null && !getIntent().getStringExtra("postContent").isEmpty())
            editTextContent.setText(getIntent().getStringExtra("postContent"));

        // This local variable has a default of POST_TYPE_PATIENT_CASE and only chooses the title and
        // hints; the field keeps its own default of POST_TYPE_ARTICLE for drafts.
        int postType = getIntent().getIntExtra("postType", ControllerActivity.POST_TYPE_PATIENT_CASE);
        if(postType == ControllerActivity.POST_TYPE_PATIENT_CASE)
        {
            getSupportActionBar().setTitle(R.string.case_details);
            editTextTitle.setHint(R.string.case_details_title_helper);
            editTextContent.setHint(R.string.case_details_description_helper);
        }
        else if(postType == ControllerActivity.POST_TYPE_CASE_STUDY)
        {
            getSupportActionBar().setTitle(R.string.case_details);
            editTextTitle.setHint(R.string.case_study_title_helper);
            editTextContent.setHint(R.string.case_study_description_helper);
        }
        else
        {
            getSupportActionBar().setTitle(R.string.article_details);
            editTextTitle.setHint(R.string.article_details_title_helper);
            editTextContent.setHint(R.string.article_details_description_helper);
        }

        // The first count reflects any text placed there by the intent or by restored state.
        showTitleCharactersCnt();
    }



    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Create Post Text Input Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Empty fields are not stored, so on restore those views keep whatever text populateText
        // took from the intent.
        if(!editTextTitle.getText().toString().isEmpty())
            savedInstanceState.putString("editTextTitle", editTextTitle.getText().toString());
        if(!editTextContent.getText().toString().isEmpty())
            savedInstanceState.putString("editTextContent", editTextContent.getText().toString());
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Cancels without saving a draft.
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Chooses the save path by connectivity. Offline saves go to local storage straight away;
     * online saves send an API request, and a failed request also falls back to local storage.
     */
    public void saveDraft()
    {
            if(!Utility.isInternetAvailable(getApplicationContext()))
            {
                // save to local storage
                saveDraftOffline();

            }
            else // save drafts using api
            {
                saveDraftOnline();
            }
    }

    /**
     * Does nothing when ControllerActivity holds no local draft. Otherwise it copies the type, the
     * texts and the current date into that draft, stores it, increments the shared draft counter,
     * and calls onDraftSaveSuccess with isSavedOffline raised so the online branch is skipped; the
     * flag is reset right after.
     */
    public void saveDraftOffline()
    {
        if(ControllerActivity.getDraft() != null) {
            ControllerActivity.getDraft().setPostType(postType);
            ControllerActivity.getDraft().setPostTitle(editTextTitle.getText().toString());
            ControllerActivity.getDraft().setPostContent(editTextContent.getText().toString());
            ControllerActivity.getDraft().setDate(new Date());
            DraftManager.getInstance(this).saveDraft(ControllerActivity.getDraft());
            MainTabActivity.draftCount ++;
            isSavedOffline = true;
            onDraftSaveSuccess();
            isSavedOffline = false;
        }
    }

    /**
     * Validates again, then sends the title, the body, the type as a string (type 2 is sent as
     * "2"), an empty therapeutics array and an empty embed. When an online draft uuid exists, it
     * goes into both the path and the body and the request is a PATCH marked as an update;
     * otherwise it is a POST.
     */
    public void saveDraftOnline()
    {
        System.out.println("in method save online draft");
        if(isContentValid()) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                String path = "https://www.medboard.example/api/v2/drafts";
                JSONObject json = new JSONObject();
                json.put("title", editTextTitle.getText().toString());
                json.put("bodyText", editTextContent.getText().toString());
                json.put("type", "" + postType);
                json.put("therapeutics", new JSONArray());
                json.put("embed", "");

                if(ControllerActivity.getOnlineDraft() != null && ControllerActivity.getOnlineDraft().getUuid() != null) {
                    // The ":uuid" placeholder in the path is replaced by the held draft's uuid.
                    path = "https://www.medboard.example/api/v2/drafts/:uuid".replace(":uuid", ControllerActivity.getOnlineDraft().getUuid());
                    json.put("uuid", ControllerActivity.getOnlineDraft().getUuid());
                }

                Networking networking = VallaNex.getNetworkObj();
                if (networking != null) {
                    if(ControllerActivity.getOnlineDraft() != null && ControllerActivity.getOnlineDraft().getUuid() != null) {
                        isUpdate = true;
                        StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                        networking.patchDataJson(this, path, stringEntity, "application/json", new OnlineSaveDraftResponseListener());
                    }else
                    {
                        StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
                        networking.postDataJson(this, path, stringEntity, "application/json", new OnlineSaveDraftResponseListener());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleDoneButton()
    {
            saveDraft();
    }

    /**
     * The online branch needs isSavedOffline false and a non-empty online uuid. It removes the
     * local copy of the draft, counts a new draft unless this was an update, syncs the local
     * user's draft count and shows a toast. Otherwise, when the local draft has a non-empty id, it
     * only returns the texts. In both branches an up-arrow save sets RESULT_DRAFT_SAVED with no
     * data, while Done sets RESULT_OK with the texts.
     */
    private void onDraftSaveSuccess()
    {
        if(!isSavedOffline && ControllerActivity.getOnlineDraft() != null && !ControllerActivity.getOnlineDraft().getUuid().isEmpty())
        {
            if(ControllerActivity.getDraft() != null)
                DraftManager.getInstance(this).removeDraft(ControllerActivity.getDraft().getId());
            if(!isUpdate)
                MainTabActivity.draftCount ++;
            if(VallaNex.getLocalUser() != null)
                VallaNex.getLocalUser().setDraftsCount(MainTabActivity.draftCount);
            Toast.makeText(getBaseContext(), getString(R.string.draft_success), Toast.LENGTH_LONG).show();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("postTitle", editTextTitle.getText().toString());
            resultIntent.putExtra("postContent", editTextContent.getText().toString());
            if(!isBack)
                setResult(Activity.RESULT_OK, resultIntent);
            else
                setResult(ControllerActivity.RESULT_DRAFT_SAVED);
            finish();
        }
        else if(!ControllerActivity.getDraft().getId().isEmpty())
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("postTitle", editTextTitle.getText().toString());
            resultIntent.putExtra("postContent", editTextContent.getText().toString());
            if(!isBack)
                setResult(Activity.RESULT_OK, resultIntent);
            else
                setResult(ControllerActivity.RESULT_DRAFT_SAVED);
            finish();
        }
    }

    /**
     * Receives the response to the create or update request.
     */
    class OnlineSaveDraftResponseListener extends OnGetResponse
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressBar.setVisibility(View.GONE);
            String result = new String(response);
            System.out.println("Save draft response" + result);

            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(result);
            Gson gson = new Gson();
            // The response becomes the held online draft, so its uuid turns later saves into a
            // PATCH of that draft and lets onDraftSaveSuccess take its online branch.
            TPostDetail postDetail = gson.fromJson(jsonElement, TPostDetail.class);
            if (postDetail != null) {
                ControllerActivity.setOnlineDraft(postDetail);
            }

            onDraftSaveSuccess();
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressBar.setVisibility(View.GONE);
            // A failed request falls back to the local save path.
            saveDraftOffline();
        }
    }

    private void showTitleCharactersCnt()
    {
        // Remaining is 150 minus the current length and can go negative; a 160-character title
        // shows -10.
        int remainingChars = MAX_TITLE_CHARACTERS - editTextTitle.getText().toString().length();
        textViewTitleCharacterCnt.setText("" + remainingChars);
    }

    /**
     * Applies only non-empty restored values, overwriting text that populateText took from the
     * intent.
     */
    private void processBundleInstance(Bundle savedInstance)
    {
        if(savedInstance.getString("editTextTitle") != null && !savedInstance.getString("editTextTitle").isEmpty())
            editTextTitle.setText(savedInstance.getString("editTextTitle"));
        if(savedInstance.getString("editTextContent") != null && !savedInstance.getString("editTextContent").isEmpty())
            editTextContent.setText(savedInstance.getString("editTextContent"));
    }

    private void populateText(Intent data)
    {
        if(data.getStringExtra("postTitle") != null && !data.getStringExtra("postTitle").isEmpty())
            editTextTitle.setText(data.getStringExtra("postTitle"));
        if(data.getStringExtra("postContent") != null && !data.getStringExtra("postContent").isEmpty())
            editTextContent.setText(data.getStringExtra("postContent"));
    }

    /**
     * Both fields must reach ControllerActivity.MIN_TITLE_CHARACTER characters, and each short
     * field gets the same error message. Focus goes to the title when it fails, otherwise to the
     * content, and a field that passes has its error cleared.
     */
    public boolean isContentValid()
    {
        boolean result = true;
        String title = editTextTitle.getText().toString();
        String content = editTextContent.getText().toString();
        if(title.length() < ControllerActivity.MIN_TITLE_CHARACTER) {
            editTextTitle.setError(getString(R.string.create_post_title_error));
            editTextTitle.requestFocus();
            result = false;
        }
        else
            editTextTitle.setError(null);
        if(content.length() < ControllerActivity.MIN_TITLE_CHARACTER) {
            editTextContent.setError(getString(R.string.create_post_title_error));
            if(result)
                editTextContent.requestFocus();
            result = false;
        }
        else
            editTextContent.setError(null);
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_post_text_content, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow saves a draft only when both title and content are non-empty, with
                // isBack marking the result as RESULT_DRAFT_SAVED; otherwise it cancels like Back.
                // saveDraftOnline still validates, so short text while online leaves the screen
                // open with errors shown.
                isBack = true;
                String title = editTextTitle.getText().toString();
                String content = editTextContent.getText().toString();
                if(!title.isEmpty() && !content.isEmpty())
                    saveDraft();
                else
                    onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Create post text input back Clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            case R.id.action_send:
                // The send menu item reuses the Done button's validation, save and analytics.
                buttonDone.performClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
