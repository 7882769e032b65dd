/*
 * A form screen for writing a report post: title, body, tumor location and question, a profile
 * picked from a spinner, a cancer type and a gene list picked on selection screens, and PDF or
 * image attachments. onCreate either fetches the profile list first, when Utility's access flag is
 * anything but "false", or goes straight to loading an existing post or the infocenter passed in
 * the intent; both routes end in populateInfocenter, which wires the spinners. Submitting
 * validates the form, then POSTs a new post or PATCHes an existing one as JSON. When attachments
 * exist, sendFile and SendFile upload them one at a time, sharing uploadedFileIndex, fileCount and
 * postCreateResponse as a cursor. onPostSaved then opens the post detail and finishes.
 */
package com.vallanex.newinfocenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.MultipleSelectionActivity;
import com.vallanex.common.SingleSelectionActivity;
import com.vallanex.common.SpinnerCustomAdpater;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.ControllerActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.infocenter.TInfocenterDL;
import dtos.infocenter.TInfocenterDetail;
import dtos.post.TPostDetail;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.FileUtils;

public class InfocenterCreateRochePostActivity extends NetworkAppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult tells the selection and picker screens apart only by these request codes
     * (1, 0 and REQUEST_LOAD_PDF = 3), so the three must stay distinct.
     */
    private static final int REQUEST_SINGLE_SELECT_ACTIVITY = 1;
    private static final int REQUEST_MULTIPLE_SELECT_ACTIVITY = 0;
    private final int REQUEST_LOAD_PDF = 3;
    /**
     * Holds the parsed post, both when loading for edit in PopulatePostResponseLIstener and when
     * parsing the save response in onPostSaved.
     */
    TPostDetail post;
    private Button buttonPost;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private EditText editTextTitle, editTextQuestion;
    private EditText editTextContent;
    /**
     * Matched in onRequestPermissionsResult to tell the storage permission request apart from any
     * other.
     */
    private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
    private ProgressDialog progressDialog;
    /**
     * Sent as the "type" field in string form. It starts at 1 and is replaced with the ordinal of
     * ApplicationConstants.PostType when an existing post is loaded.
     */
    private int postType = 1;
    private Spinner spnrFoundationLiquid, spnrCancerType;
    /**
     * An empty value means create and a non-empty one means edit. handlePostButton and onPostSaved
     * both branch on it. It is set from the "post_id" extra, or from the created post's uuid when
     * an upload fails.
     */
    private String postId = "";
    private EditText editTextLocationOfTumor;
    private RocheFileAdapter rocheFileAdapter;
    private RecyclerView layoutAttachedAttachments;
    private ImageButton imageButtonAddImage;
    /**
     * Each of these option lists starts with a "Select ..." placeholder at index 0, added in
     * initUIElement.
     */
    private ArrayList<String> cancerTypeArray;
    private ArrayList<String> geneHemeArray;
    private SpinnerCustomAdpater geneHemeSpinnerArrayAdapter;
    private Spinner spnrGeneHemeType;
    /**
     * Both limits are used only to compute the remaining-count text beside the title and question
     * fields.
     */
    private static int MAX_TITLE_CHARACTERS = 150;
    private static int MAX_QUESTION_CHARACTERS = 250;
    private TextView textViewFileName, textViewTitleCharacterCnt, textViewQuestionCharacterCnt;
    /**
     * Paths of the attachments picked so far. RocheFileAdapter is given this list and is notified
     * after every add, remove or clear. isContentValid requires at least one entry.
     */
    private ArrayList<String> selectedFilePath;
    private TInfocenterDetail infocenterDetail = null;
    /**
     * fileCount is the number of attachments to upload and uploadedFileIndex is the next one to
     * send. postCreateResponse is the save response whose uuid the uploads are attached to.
     */
    private int fileCount;
    private int uploadedFileIndex = 0;
    private String postCreateResponse;
    /**
     * JSON array text of the gene items currently chosen. It is sent to MultipleSelectionActivity
     * as "selected_list" and replaced by that screen's result. It is reset to "" when the profile
     * type changes.
     */
    private String selectedListString= "";
    private TextView textViewGeneHemeType;
    /**
     * The meta type code ("3", "4" or "5") derived from the chosen profile's uuid. It stays empty
     * until a profile is picked, and while it is empty the gene selection screen cannot be opened.
     */
    private String foundationType = "";
    private ArrayList<String> foundationLiquidArray;
    /**
     * Index-aligned with foundationLiquidArray: the uuid at position i belongs to the name at
     * position i. Index 0 holds "0" for the placeholder.
     */
    private ArrayList<String> foundationLiquidArrayUUID;
    /**
     * Comma-joined names of the chosen genes, sent as "genomicFinding".
     */
    private String selectedGeneHemeType = "";
    private TextView textViewCancerType_txt_name;
    /**
     * The cancer type string returned by SingleSelectionActivity, sent as "cancerType".
     */
    private String selectedCancerType = "";

    /**
     * The views and progressDialog must exist before the branch below, because both routes touch
     * buttonPost and progressDialog. With the flag "false" (in any letter case), no profile list
     * is fetched, so the profile spinner holds only its placeholder. Otherwise the same intent
     * branching runs later, inside FoundationLiquidResponseLIstener, once the list has arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.activity_infocenter_create_roche_post);
        initUIElement();

        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.create_fmi_report);

        if(Utility.ROCHE_INFO_ACCESS.equalsIgnoreCase("false")) {
            if (getIntent().getStringExtra("post_id") != null) {
                postId = getIntent().getStringExtra("post_id");
                // The "UPDATE" label only marks edit mode on screen; the non-empty postId is what
                // routes the submit to the PATCH request.
                buttonPost.setText("UPDATE");
                populatePost();
            } else if (getIntent().getSerializableExtra("infocenter") != null) {
                infocenterDetail = (TInfocenterDetail) getIntent().getSerializableExtra("infocenter");
                populateInfocenter();
            }
        }else {
            // The dialog stays up through the fetch and is dismissed by populateInfocenter or by
            // one of the listener's error paths.
            progressDialog.show();
            getFoundationLiquid();
        }
    }

    /**
     * Requests meta type "1", the profile list. FoundationLiquidResponseLIstener appends each item
     * to the spinner lists and then continues startup.
     */
    private void getFoundationLiquid() {
        try {
            String url = "https://api.host.example/api/v2/posts/master/meta?type=".concat("1");
            Networking networking = VallaNex.getNetworkObj();
            if(networking != null) {
                networking.getData(url, null, new FoundationLiquidResponseLIstener());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_post_roche, menu);
        return true;
    }

    /**
     * Home goes back and clear empties the form; each one also sends an analytics event labelled
     * with the user name and infocenter name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation").setAction("Guideline Detail back Button Clicked").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
                return true;

            case R.id.action_clear:
                clearAll();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Clear Post Details Button Clicked").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the text fields, puts both spinners back on their placeholder, and empties the
     * attachments. selectedCancerType, selectedGeneHemeType, selectedListString and foundationType
     * keep their values; only their labels are emptied. Because isContentValid checks the labels,
     * both items must be picked again before the next submit.
     */
    private void clearAll() {
        editTextTitle.setText("");
        editTextLocationOfTumor.setText("");
        editTextContent.setText("");
        editTextQuestion.setText("");

        // Position 0 is the placeholder, which isContentValid rejects. The profile spinner's
        // listener dims the gene label at that position.
        spnrFoundationLiquid.setSelection(0);
        spnrCancerType.setSelection(0);

        textViewGeneHemeType.setAlpha(0.5f);

        textViewCancerType_txt_name.setText("");

        textViewGeneHemeType.setText("");

        // The adapter shares this list, so it is notified after the clear to redraw with no rows.
        selectedFilePath.clear();
        if (rocheFileAdapter != null) {
            rocheFileAdapter.notifyDataSetChanged();
        }
        layoutAttachedAttachments.setVisibility(View.GONE);
    }

    /**
     * Creates the dialog, finds and wires every view, and seeds each option list with its index-0
     * placeholder. onCreate calls it before any network work.
     */
    public void initUIElement() {
        // Progress Dialog
        progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        editTextTitle = findViewById(R.id.editText_title);
        editTextTitle.setHorizontallyScrolling(false);
        editTextTitle.setMaxLines(5);
        editTextTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // After each edit, refreshes the remaining-character count and clears any error set by
        // isContentValid.
        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTitleCharactersCnt();
                editTextTitle.setError(null);
            }
        });

        textViewTitleCharacterCnt = findViewById(R.id.editText_title_character_cnt);

        editTextQuestion = findViewById(R.id.editText_question);
        editTextQuestion.setHorizontallyScrolling(true);
        editTextQuestion.setMaxLines(5);
        editTextQuestion.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showQuestionCharactersCnt();
                editTextQuestion.setError(null);
            }
        });

        textViewQuestionCharacterCnt = findViewById(R.id.textView_question_character_cnt);

        editTextContent = findViewById(R.id.editText_content);

        scrollView = findViewById(R.id.scroll_view);

        textViewFileName = findViewById(R.id.textView_fileName);
        imageButtonAddImage = findViewById(R.id.imageButton_add_image);
        layoutAttachedAttachments = findViewById(R.id.layout_attached_attachments);

        imageButtonAddImage.setOnClickListener(this);
        textViewFileName.setOnClickListener(this);

        spnrCancerType = findViewById(R.id.spnr_cancer_type);
        textViewGeneHemeType = (TextView) findViewById(R.id.textView_geneHemeType_label);
        textViewCancerType_txt_name = (TextView) findViewById(R.id.textView_cancerType_label);

        textViewGeneHemeType.setOnClickListener(this);
        textViewCancerType_txt_name.setOnClickListener(this);

        spnrGeneHemeType = findViewById(R.id.spnr_gene_heme_type);
        spnrFoundationLiquid = findViewById(R.id.spnr_foundation_liquid);

        editTextLocationOfTumor = findViewById(R.id.editText_locationOfTumor);
        buttonPost = (Button) findViewById(R.id.button_post);
        buttonPost.setOnClickListener(this);

        foundationLiquidArray = new ArrayList<>();
        foundationLiquidArrayUUID = new ArrayList<>();
        cancerTypeArray = new ArrayList<>();
        geneHemeArray = new ArrayList<>();

        // The "0" uuid keeps the uuid list aligned with the name list. The spinner listener never
        // maps position 0 to a type.
        foundationLiquidArrayUUID.add("0");
        foundationLiquidArray.add("Select " + this.getResources().getString(R.string.foundation_medicine_profile));

        cancerTypeArray.add("Select " + this.getResources().getString(R.string.cancer_type));

        geneHemeArray.add("Select " + this.getResources().getString(R.string.gene_type));

        // The gene label stays half-transparent until a profile is chosen. This is visual only;
        // onClick blocks the gene screen by checking foundationType.
        textViewGeneHemeType.setAlpha(0.5f);

        selectedFilePath = new ArrayList<String>();
    }

    /**
     * The remaining count is the limit minus the current length; for example, a 40-character title
     * shows 150 - 40 = "110".
     */
    private void showTitleCharactersCnt() {
        int remCnt = MAX_TITLE_CHARACTERS - editTextTitle.getText().toString().length();
        textViewTitleCharacterCnt.setText("" + remCnt);
    }

    private void showQuestionCharactersCnt() {
        int remCnt = MAX_QUESTION_CHARACTERS - editTextQuestion.getText().toString().length();
        textViewQuestionCharacterCnt.setText("" + remCnt);
    }

    /**
     * Returns "" when no infocenter is loaded yet, so analytics labels never include "null".
     */
    private String infocenterName() {
        return infocenterDetail != null ? infocenterDetail.getName() : "";
    }

    /**
     * Attachment taps go through selectFile. Submit is blocked when offline. The cancer type and
     * gene labels open selection screens whose results come back through onActivityResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_add_image:
                selectFile();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Create Post  Edit Attachment").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
                break;

            case R.id.textView_fileName:
                selectFile();
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Create Post  Edit Attachment").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
                break;

            case R.id.button_post:
                if (!Utility.isInternetAvailable(getApplicationContext())) {
                    Utility.launchNoInternetActivity(getApplicationContext());
                } else {
                    // buttonPost is disabled while a save is in flight and re-enabled only by
                    // failure callbacks, so repeated taps do not send a second request.
                    // handlePostButton's request methods run isContentValid a second time.
                    if (isContentValid() && buttonPost.isEnabled()) {
                        handlePostButton();
                        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Create Post Publish Button Clicked").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
                    }
                }
                break;

            case R.id.textView_cancerType_label:
                Intent intentCancerType = new Intent(this, SingleSelectionActivity.class);
                intentCancerType.putExtra("title", this.getString(R.string.cancer_type));
                // Meta type "2" supplies the cancer type list for the single-choice screen.
                intentCancerType.putExtra("url", "https://api.host.example/api/v2/posts/master/meta?type=".concat("2"));
                startActivityForResult(intentCancerType, REQUEST_SINGLE_SELECT_ACTIVITY);
                break;

            case R.id.textView_geneHemeType_label:
                // The gene list depends on the profile's type code, so nothing opens until the
                // spinner listener has set foundationType.
                if(foundationType != null && !foundationType.isEmpty()) {
                    Intent intent = new Intent(this, MultipleSelectionActivity.class);
                    intent.putExtra("selected_list", selectedListString);
                    intent.putExtra("url", "https://api.host.example/api/v2/posts/master/meta?type=".concat(foundationType));
                    startActivityForResult(intent, REQUEST_MULTIPLE_SELECT_ACTIVITY);
                }else{
                    Toast.makeText(InfocenterCreateRochePostActivity.this, "Please select the Foundation Liquid", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        VallaNex.tracker().setScreenName("Infocenter Create Post Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fetches the post by putting postId in place of ":uuid". PopulatePostResponseLIstener fills
     * the form from the response.
     */
    private void populatePost() {
        try {
            String url = "https://api.host.example/api/v2/posts/:uuid".replace(":uuid", postId);

            Networking networking = VallaNex.getNetworkObj();
            if(networking != null) {
                networking.getData(url, null, new PopulatePostResponseLIstener());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses the wait dialog, shows the form, and attaches adapters over the three option
     * lists. When the profile list was never fetched, the profile spinner shows only its
     * placeholder. It does nothing when infocenterDetail is null.
     */
    public void populateInfocenter() {
        if (infocenterDetail != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            scrollView.setVisibility(View.VISIBLE);

            // sidebar downloads
            if (infocenterDetail.getDownloads() != null) {
                ArrayList<TInfocenterDL> sidebarDownload = new ArrayList<TInfocenterDL>();
                for (TInfocenterDL download : infocenterDetail.getDownloads()) {
                    if (download.getType().equals("sidebar_product")) {
                        sidebarDownload.add(download);
                    }
                }
            }

            // Populate spinners
            if(foundationLiquidArray != null) {
                spnrFoundationLiquid.setAdapter(new SpinnerCustomAdpater(this, R.layout.item_spinner_row_roche, R.id.textView_item, foundationLiquidArray));
            }

            if(cancerTypeArray != null) {
                spnrCancerType.setAdapter(new SpinnerCustomAdpater(this, R.layout.item_spinner_row_roche, R.id.textView_item, cancerTypeArray));
            }

            if(geneHemeArray != null) {
                geneHemeSpinnerArrayAdapter = new SpinnerCustomAdpater(this, R.layout.item_spinner_row_roche, R.id.textView_item, geneHemeArray);
                spnrGeneHemeType.setAdapter(geneHemeSpinnerArrayAdapter);
            }

            // Maps the chosen profile uuid to a meta type code, brightens the gene label, and
            // clears the gene choice whenever the type code changes. For example, with
            // foundationType "3" (from "1314"), picking "1315" clears the label and
            // selectedListString and then sets "4". Picking "1314" again keeps the choice. A uuid
            // other than the three known ones leaves foundationType unchanged.
            spnrFoundationLiquid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position != 0){
                        textViewGeneHemeType.setAlpha(1f);

                        // && binds tighter than ||, so this reads: a type was already set AND at
                        // least one uuid/type pair differs from it.
                        if(!foundationType.isEmpty()
                                && (foundationLiquidArrayUUID.get(position).equals("1314") && !foundationType.equals("3")
                                || foundationLiquidArrayUUID.get(position).equals("1315") && !foundationType.equals("4")
                                || foundationLiquidArrayUUID.get(position).equals("1316") && !foundationType.equals("5"))) {
                            textViewGeneHemeType.setText("");
                            selectedListString = "";

                        }
                        switch (foundationLiquidArrayUUID.get(position)){
                            case "1314":
                                foundationType = "3";
                                break;

                            case "1315":
                                foundationType = "4";
                                break;

                            case "1316":
                                foundationType = "5";
                                break;
                        }
                    }else{
                        textViewGeneHemeType.setAlpha(0.5f);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Checks title, body and tumor location, marking every failing field with an error but moving
     * focus only to the first one; valid doubles as the "nothing focused yet" flag. Profile,
     * cancer type, gene list and attachments are checked only after the text passes, and each
     * shows a single toast for the first missing item.
     */
    public boolean isContentValid() {
        boolean valid = true;
        String title = editTextTitle.getText().toString();
        String content = editTextContent.getText().toString();
        String location = editTextLocationOfTumor.getText().toString();

        if (title.isEmpty()) {
            editTextTitle.setError(getString(R.string.please_enter_title));
            editTextTitle.requestFocus();
            valid = false;
        } else {
            // Both title and body are measured against ControllerActivity.MIN_TITLE_CHARACTER, and
            // the body uses the title's error message too.
            if (title.length() >= ControllerActivity.MIN_TITLE_CHARACTER) {
                editTextTitle.setError(null);
            } else {
                editTextTitle.setError(getString(R.string.create_post_title_error));
                editTextTitle.requestFocus();
                valid = false;
            }
        }

        if (content.isEmpty()) {
            editTextContent.setError(getString(R.string.please_enter_description));
            // valid is still true only if no earlier field failed, so focus is not taken from that
            // field.
            if (valid) {
                editTextContent.requestFocus();
                valid = false;
            }
        } else {
            if (content.length() >= ControllerActivity.MIN_TITLE_CHARACTER) {
                editTextContent.setError(null);
            } else {
                editTextContent.setError(getString(R.string.create_post_title_error));
                if (valid) {
                    editTextContent.requestFocus();
                    valid = false;
                }
            }
        }

        if (location.isEmpty()) {
            editTextLocationOfTumor.setError(getString(R.string.please_enter_origin_of_tumor));
            if (valid) {
                editTextLocationOfTumor.requestFocus();
                valid = false;
            }
        } else {
            editTextLocationOfTumor.setError(null);
        }

        // The cancer type and gene checks look at the label text, not at selectedCancerType or
        // selectedGeneHemeType.
        if(valid){
            if(spnrFoundationLiquid.getSelectedItemPosition() == 0){
                Toast.makeText(InfocenterCreateRochePostActivity.this, "Please select the Foundation Liquid", Toast.LENGTH_SHORT).show();
                valid = false;
            }else if(textViewCancerType_txt_name.getText().toString().isEmpty()){
                Toast.makeText(InfocenterCreateRochePostActivity.this, "Please select the Cancer Type", Toast.LENGTH_SHORT).show();
                valid = false;
            }else if(textViewGeneHemeType.getText().toString().isEmpty()){
                Toast.makeText(InfocenterCreateRochePostActivity.this, "Please select the Gene Heme Type", Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }

        // At least one attachment is required before either save request can be sent.
        if(valid && selectedFilePath.size() == 0){
            Toast.makeText(InfocenterCreateRochePostActivity.this, "Please attach the report", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    /**
     * A non-empty postId, set from the intent or after an upload failure, sends a PATCH; otherwise
     * a new post is created.
     */
    private void handlePostButton() {
        if (postId != null && !postId.isEmpty()) // Edit Post
        {
            editPostServerRequest();
        } else { // Create post
            createPostServerRequest();
        }
    }

    /**
     * Shows the dialog and disables the button until a failure callback re-enables it, then POSTs
     * the form as JSON. The infocenter's url uuid comes from the intent or from the loaded post.
     * CreatePostServerResponseListener receives the result.
     */
    protected void createPostServerRequest() {
        if (isContentValid()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            buttonPost.setEnabled(false);
            try {
                JSONObject postJsonObj = new JSONObject();
                postJsonObj.put("title", editTextTitle.getText().toString());
                postJsonObj.put("bodyText", editTextContent.getText().toString());
                postJsonObj.put("type", postType+"");
                postJsonObj.put("infocenterUrlUuid", infocenterDetail.getUrlUuid()+"");

                // org.json's parser accepts the unquoted keys and single quotes in this literal,
                // so it yields one object with uuid "25".
                JSONArray therapeutics = new JSONArray("[{uuid: '25', name: 'Oncology'}]");
                postJsonObj.put("therapeutics", therapeutics);
                postJsonObj.put("embed", "");

                JSONObject dynamicSettings = new JSONObject();
                // The spinner item's display name is sent here, not its uuid.
                dynamicSettings.put("foundationLiquid", spnrFoundationLiquid.getSelectedItem().toString());
                dynamicSettings.put("cancerType", selectedCancerType);
                dynamicSettings.put("genomicFinding", selectedGeneHemeType);
                dynamicSettings.put("tumorLocation", editTextLocationOfTumor.getText().toString());
                dynamicSettings.put("postQuestion", editTextQuestion.getText().toString());

                // dynamicSettings is put as its toString() text, so the request carries it as a
                // JSON string value, not as a nested object.
                postJsonObj.put("dynamicSettings", dynamicSettings.toString());

                Log.d("postJsonObj", postJsonObj.toString());

                Networking networking = VallaNex.getNetworkObj();
                if(networking != null) {
                    networking.postDataJson(this, "https://api.host.example/api/v2/posts", new StringEntity(postJsonObj.toString(), "UTF-8"), "application/json", new CreatePostServerResponseListener());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same payload as createPostServerRequest, without infocenterUrlUuid, sent as a PATCH to the
     * post's uuid. EditPostResponseListener receives the result.
     */
    protected void editPostServerRequest() {
        if (isContentValid()) {
            progressDialog.show();
            buttonPost.setEnabled(false);
            try {
                String url = "https://api.host.example/api/v2/posts/:uuid".replace(":uuid", postId);
                JSONObject postJsonObj = new JSONObject();
                postJsonObj.put("title", editTextTitle.getText().toString());
                postJsonObj.put("bodyText", editTextContent.getText().toString());
                postJsonObj.put("type", postType+"");

                JSONArray therapeutics = new JSONArray("[{uuid: '25', name: 'Oncology'}]");
                postJsonObj.put("therapeutics", therapeutics);
                postJsonObj.put("embed", "");

                JSONObject dynamicSettings = new JSONObject();
                dynamicSettings.put("foundationLiquid", spnrFoundationLiquid.getSelectedItem().toString());
                dynamicSettings.put("cancerType", selectedCancerType);
                dynamicSettings.put("genomicFinding", selectedGeneHemeType);
                dynamicSettings.put("tumorLocation", editTextLocationOfTumor.getText().toString());
                dynamicSettings.put("postQuestion", editTextQuestion.getText().toString());

                postJsonObj.put("dynamicSettings", dynamicSettings.toString());

                Log.d("postJsonObj", postJsonObj.toString());

                Networking networking = VallaNex.getNetworkObj();
                if(networking != null) {
                    networking.patchDataJson(this, url, new StringEntity(postJsonObj.toString(), "UTF-8"), "application/json", new EditPostResponseListener());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * onPostSaved picks the created or updated message by whether postId is still empty,
     * then opens the post detail screen.
     */
    private void onPostSaved(final String responseJsonString) {
        if (postId.isEmpty()) {
            Toast.makeText(getBaseContext(), getString(R.string.post_created_successfully), Toast.LENGTH_LONG).show();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Create Post  Post Create Success").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.post_updated_successfully), Toast.LENGTH_LONG).show();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Create Post Post Update Success").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
        }

        // After 1000 ms on the main thread, the runnable clears the form, parses the response,
        // opens PostDetailActivity with the post and finishes. A parse failure is caught and
        // leaves the emptied form on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    clearAll();

                    JsonElement element = new JsonParser().parse(responseJsonString);
                    post = new Gson().fromJson(element, TPostDetail.class);

                    Intent intent = new Intent(InfocenterCreateRochePostActivity.this, PostDetailActivity.class);
                    intent.putExtra("post", post);
                    startActivity(intent);
                    finish();
                    // finish() does not stop this method, so postId is still set from the parsed
                    // post.
                    postId = post.getUuid();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * From API 23 on, a missing storage permission is requested first, and openFileIntent then
     * runs from onRequestPermissionsResult once it is granted. The analytics event is sent whether
     * or not the picker opens.
     */
    private void selectFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
            } else {
                openFileIntent();
            }
        } else {
            openFileIntent();
        }
        VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Engagement").setAction("Infocenter Create Post PDF Attachment Clicked").setLabel(VallaNex.getUserName() + " - " + infocenterName()).build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openFileIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        String[] mimetypes = {"image/*", "application/pdf"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        startActivityForResult(intent, REQUEST_LOAD_PDF);
    }

    /**
     * Ignores anything but RESULT_OK. The gene result rebuilds selectedGeneHemeType from the full
     * returned list; for example, [{"name":"A"},{"name":"B"}] becomes "A, B". An empty array
     * replaces selectedListString with "[]" but leaves the label and the joined names as they
     * were. The cancer type result fills both the stored value and its label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MULTIPLE_SELECT_ACTIVITY:
                    selectedListString = data.getStringExtra("selected_list");
                    try{
                        JSONArray jsonArray = new JSONArray(selectedListString);

                        if(jsonArray != null && jsonArray.length() > 0){
                            // the returned list is the full selection, so rebuild the text
                            selectedGeneHemeType = "";
                            for(int i = 0; i < jsonArray.length(); i++){
                                if(selectedGeneHemeType.isEmpty()){
                                    selectedGeneHemeType = selectedGeneHemeType.concat(jsonArray.getJSONObject(i).getString("name"));
                                }else{
                                    selectedGeneHemeType = selectedGeneHemeType.concat(", ").concat(jsonArray.getJSONObject(i).getString("name"));

                                }
                            }

                            textViewGeneHemeType.setText(selectedGeneHemeType);
                        }
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                    break;

                case REQUEST_SINGLE_SELECT_ACTIVITY:
                    selectedCancerType = data.getStringExtra("result");
                    textViewCancerType_txt_name.setText(data.getStringExtra("result"));
                    break;
                case REQUEST_LOAD_PDF:
                    processReceivedFileFromIntent(data);
                    break;
            }
        }
    }

    /**
     * Resolves the picked URI to a file path through FileUtils and accepts it when the lowercased
     * path contains any of the six extensions; this is a substring test, so the extension may sit
     * anywhere in the path. A null path gets its own toast.
     */
    private void processReceivedFileFromIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }

        String fileFullPath = FileUtils.getFilePath(this, intent.getData());

        if (fileFullPath != null) {
            if (fileFullPath.toLowerCase().contains(".pdf") || fileFullPath.toLowerCase().contains(".jpg") || fileFullPath.toLowerCase().contains(".jpeg") || fileFullPath.toLowerCase().contains(".png") || fileFullPath.toLowerCase().contains(".bmp") || fileFullPath.toLowerCase().contains(".gif")) {
                selectedFilePath.add(fileFullPath);
                layoutAttachedAttachments.setVisibility(View.VISIBLE);
                // The adapter is built on the first accepted file. Its close callback removes the
                // row at the given position and hides the list once it is empty. Later files only
                // trigger a redraw.
                if (rocheFileAdapter == null) {
                    rocheFileAdapter = new RocheFileAdapter(selectedFilePath, new RocheFileAdapter.OnCloseItemClickListener() {
                        @Override
                        public void onCloseItemClick(View convertView, int position) {
                            selectedFilePath.remove(position);
                            rocheFileAdapter.notifyDataSetChanged();
                            if (selectedFilePath.size() == 0) {
                                layoutAttachedAttachments.setVisibility(View.GONE);
                            }
                        }
                    });
                    layoutAttachedAttachments.setLayoutManager(new LinearLayoutManager(this));
                    layoutAttachedAttachments.setAdapter(rocheFileAdapter);
                } else {
                    rocheFileAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, getString(R.string.invalid_file_format), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.change_path_document), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the attachment at uploadedFileIndex to the post's ":uuid/:aType" endpoint.
     * SendFile.onSuccess advances the index and calls back in, so the uploads run strictly one
     * after another. With fileCount 2: index 0 is sent, then 1, then index 2 equals fileCount, so
     * the dialog is hidden and onPostSaved runs.
     */
    private void sendFile(String response) {
        postCreateResponse = response;

        if (uploadedFileIndex < fileCount) {
            File file = new File(selectedFilePath.get(uploadedFileIndex));
            // max is 5 MB
            long fileSizeInMB = file.length() / 1024 / 1024;
            if (fileSizeInMB > 5) {
                Toast.makeText(this, getString(R.string.document_size_error), Toast.LENGTH_SHORT).show();
                // A skipped file moves the cursor forward and recurses straight away, without a
                // request.
                uploadedFileIndex++;
                sendFile(response);
                return;
            }
            String url = "";
            JsonElement element = new JsonParser().parse(response);
            TPostDetail postDetail = new Gson().fromJson(element, TPostDetail.class);

            if (postDetail != null) {
                url = "https://api.host.example/api/v2/posts/:uuid/:aType".replace(":uuid", postDetail.getUuid());

                // This check is case-sensitive, unlike the lowercased check in
                // processReceivedFileFromIntent.
                if (selectedFilePath.get(uploadedFileIndex).contains(".pdf")) {
                    url = url.replace(":aType", "pdfs");
                } else if (selectedFilePath.get(uploadedFileIndex).contains(".jpg") ||
                        selectedFilePath.get(uploadedFileIndex).contains(".jpeg") ||
                        selectedFilePath.get(uploadedFileIndex).contains(".png") ||
                        selectedFilePath.get(uploadedFileIndex).contains(".bmp") ||
                        selectedFilePath.get(uploadedFileIndex).contains(".gif")) {
                    url = url.replace(":aType", "images");
                }

                Toast.makeText(getBaseContext(), getString(R.string.uploading_files), Toast.LENGTH_LONG).show();

                RequestParams params = new RequestParams();
                try {
                    // RequestParams.put with a File declares FileNotFoundException, which is
                    // caught and printed here.
                    params.put("file", file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Networking networking = VallaNex.getNetworkObj();
                if(networking != null) {
                    networking.postDataRequestParams(url, params, new SendFile());
                }
            }

        } else {
            progressDialog.hide();
            onPostSaved(postCreateResponse);
        }
    }

    /**
     * Upload callbacks that drive the sendFile loop.
     */
    class SendFile extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            Log.e("success", "" + new String(response));

            if (uploadedFileIndex != fileCount) {
                uploadedFileIndex++;
                sendFile(postCreateResponse);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressDialog.hide();
            buttonPost.setEnabled(true);
            // The post exists already: a retry updates it and resumes with the file that failed.
            try {
                TPostDetail created = new Gson().fromJson(new JsonParser().parse(postCreateResponse), TPostDetail.class);
                postId = created.getUuid();
                buttonPost.setText("UPDATE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same update_error message is shown whatever the status code.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    //Callbacks

    class EditPostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                if (selectedFilePath.size() != 0) {
                    fileCount = selectedFilePath.size();
                    sendFile(new String(responseBody));
                } else {
                    progressDialog.hide();
                    onPostSaved(new String(responseBody));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Re-enabling the button lets the user submit again; postId keeps its value, so the
            // retry is another PATCH.
            progressDialog.hide();
            buttonPost.setEnabled(true);
            Toast.makeText(getBaseContext(), getString(R.string.error_while_creating_post), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same handling as EditPostResponseListener, for the POST of a new post.
     */
    class CreatePostServerResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                if (selectedFilePath.size() != 0) {
                    fileCount = selectedFilePath.size();
                    sendFile(new String(responseBody));
                } else {
                    progressDialog.hide();
                    onPostSaved(new String(responseBody));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // postId stays empty here, so a retry creates the post again rather than updating it.
            progressDialog.hide();
            buttonPost.setEnabled(true);
            Toast.makeText(getBaseContext(), getString(R.string.error_while_creating_post), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores type, title and body from the loaded post, then the infocenter it belongs to. The
     * spinner and selection fields are not filled from the post.
     */
    class PopulatePostResponseLIstener extends OnGetResponse {
        @Override

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                String responseJsonString = new String(responseBody);

                JsonElement element = new JsonParser().parse(responseJsonString);
                post = new Gson().fromJson(element, TPostDetail.class);
                if (post != null) {
                    // PostType.valueOf needs the type name to match an enum constant exactly; the
                    // constant's ordinal becomes the "type" sent on save.
                    postType = ApplicationConstants.PostType.valueOf(post.getTypeName()).ordinal();
                    editTextTitle.setText(post.getTitle());
                    // strip HTML markup from the body
                    editTextContent.setText(Html.fromHtml(post.getBodyText()).toString());

                    infocenterDetail = post.getInfocenter();
                    if (infocenterDetail != null) {
                        // populateInfocenter is what dismisses the wait dialog on this path.
                        populateInfocenter();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Logs the error body, or "" when there is none, after closing the dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.d("AppLog", responseBody != null ? new String(responseBody) : "");
        }
    }

    /**
     * Appends each name and uuid pair after the placeholders, keeping the two lists aligned, then
     * runs the intent branching that onCreate skipped for this route. A JSON error or a failed
     * request closes the dialog and shows update_error.
     */
    private class FoundationLiquidResponseLIstener extends OnGetResponse{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try{
                JSONArray jsonArray = new JSONArray(new String(responseBody));
                for(int i = 0; i < jsonArray.length(); i++){
                    foundationLiquidArray.add(jsonArray.getJSONObject(i).getString("name"));
                    foundationLiquidArrayUUID.add(jsonArray.getJSONObject(i).getString("uuid"));
                }

                if (getIntent().getStringExtra("post_id") != null) {
                    postId = getIntent().getStringExtra("post_id");
                    buttonPost.setText("UPDATE");
                    populatePost();
                } else if (getIntent().getSerializableExtra("infocenter") != null) {
                    infocenterDetail = (TInfocenterDetail) getIntent().getSerializableExtra("infocenter");
                    populateInfocenter();
                }
            }catch (JSONException ex){
                ex.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressDialog.dismiss();
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }
}
