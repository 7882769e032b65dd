/*
 * Runs a screen for writing a generalised post's text and attaching images from the camera, the
 * gallery, a shared stream or a list of picked URIs, showing each image as a removable thumbnail.
 * Every image goes through insertImageInList, which decodes a small bitmap and then, on the UI
 * thread, appends the Attachment to attachmentList and puts its thumbnail at the front of
 * layoutImageList. attachmentList is the shared state that saving state, uploading and deleting
 * all read. Posting checks the text and sends a JSON body; the response then either starts a
 * multipart upload of the local images to the new post, or closes the screen. Camera capture needs
 * cameraFileUri to be set before the capture intent starts and to survive activity recreation.
 * Server-side images from a draft or an existing post load on background threads, and removing
 * them either flags them as deleted or deletes them remotely.
 */
package com.vallanex.newpost;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vallanex.common.Attachment;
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
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import dtos.post.TPostDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenralisePostCreateActivity extends NetworkAppCompatActivity {

    /**
     * All activity request codes. REQUEST_LOAD_IMAGE is shared by the camera and gallery intents,
     * so processReceivedImageFromIntent tells the two apart by the returned intent, not by the
     * code.
     */
    private static int REQUEST_TEXT_CONTENT_ACTIVITY = 0;
    private static int REQUEST_LOAD_IMAGE = 3;
    private static int REQUEST_SELECT_PICTURE_ACTIVITY = 2;
    private static int REQUEST_SELECT_TA_ACTIVITY = 1;
    /**
     * Permission codes are matched only in onRequestPermissionsResult, which is separate from
     * activity results, so a value of 1 here and in REQUEST_SELECT_TA_ACTIVITY does not clash.
     */
    private int CAMERA_PERMISSION_CODE = 1;
    private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
    private int WRITE_PERMISSION_CODE = 3;

    private EditText editTextContent;
    private CircleImageView imageViewAuthorPicture;
    private TextView textViewAuthorName;
    private TextView textViewSelectedTa;
    private TextView textViewDesignation;
    /**
     * Set just before a capture intent starts and read back when the result arrives. It is saved
     * in onSaveInstanceState because the activity can be recreated while the camera app is in
     * front.
     */
    private Uri cameraFileUri;
    private LinearLayout layoutAttachments;
    private LinearLayout layoutImageList;
    private HorizontalScrollView scrollViewTa;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    HorizontalScrollView scrollViewImages;
    /**
     * Holds both local and server attachments. A server attachment the user removes stays here
     * flagged deleted, while a removed local one is taken out. Items are appended, but thumbnails
     * go in at index 0, so the on-screen order is the reverse of the list order.
     */
    private ArrayList<Attachment> attachmentList;
    /**
     * Default value, replaced by the fetched post's postType field when that field is not empty.
     */
    private int postType=3;
    /**
     * An empty postId means a new post. A non-empty one switches onCreatePostSuccess to the
     * "updated" message and sends remote deletes to the post's image endpoint.
     */
    private String postId = "";
    /**
     * Last post JSON received by PopulatePostResponseLIstener.
     */
    private JSONObject jsonPost = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_generalise_post);

        // Must exist before the photo click listener, processBundleInstance or the EXTRA_STREAM
        // check below reads it.
        attachmentList = new ArrayList<>();
        editTextContent = (EditText) findViewById(R.id.editText_content);
        // Text passed by the launching intent fills the editor, and an empty string is ignored.
        if(getIntent().getStringExtra("postContent")!=null && !getIntent().getStringExtra("postContent").isEmpty()) {
            editTextContent.setText(getIntent().getStringExtra("postContent"));
        }
        textViewAuthorName = (TextView) findViewById(R.id.textView_author_name);
        textViewSelectedTa = (TextView) findViewById(R.id.textView_selected_ta);
        imageViewAuthorPicture = (CircleImageView) findViewById(R.id.imageView_author_picture);
        scrollViewTa = (HorizontalScrollView) findViewById(R.id.scrollView_ta);
        textViewDesignation = (TextView) findViewById(R.id.textView_designation);
        scrollViewImages = (HorizontalScrollView) findViewById(R.id.scrollView_images);
        layoutImageList = (LinearLayout) findViewById(R.id.layout_image_list);

        //set listener on photo attachment
        findViewById(R.id.textView_photo).setOnClickListener(view -> {
                // The attachment cap is checked on tap. selectImage checks it again before each
                // source is opened.
                if (attachmentList.size() < ControllerActivity.MAX_ATTACHMENTS)
                    selectImage();
                else
                    Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error),
                            Toast.LENGTH_LONG).show();
            // The tracking event is sent on every tap, including taps that the cap turns away.
            VallaNex.tracker()
                    .send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                            .setAction("Create generalise post review add attachment")
                            .setLabel(VallaNex.getUserName())
                            .build());

        });

        // setup the actionbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setCancelable(false) stops the normal back-key cancel, so this override lets back
        // dismiss the dialog while touches outside still do nothing.
        progressDialog = new ProgressDialog(this,
                AlertDialog.THEME_HOLO_DARK) {
            @Override
            public void onBackPressed() {
                progressDialog.dismiss(); // allows the user to cancel the
                // dialog.
            }
        };
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // Hidden until a draft fetch or a remote attachment delete shows it.
        progressBar = findViewById(R.id.progressBar_newsfeed);
        progressBar.setVisibility(View.GONE);

        getSupportActionBar().setTitle(R.string.create_post);

        // processBundleInstance runs before the intent extras are read, so restored attachments
        // are already in the list when the URI duplicate checks run.
        if (savedInstanceState != null)
            // check to see because this may be on orientation change.
            // in that case the savedInstanceState will not be null.
            processBundleInstance(savedInstanceState);

        // The picked-URI list is handled 100 ms later, while the shared stream below is added now.
        // Called on the UI thread, insertImageInList appends at once, so a URI present in both
        // sources is inserted only once.
        new Handler().postDelayed(() -> processSelectPictureActivity(getIntent()), 100);
        try{
            // requireNonNull throws when the intent has no extras, and a non-Uri EXTRA_STREAM
            // fails the cast. Both are caught, so nothing is added in those cases.
            Uri uri = (Uri) Objects.requireNonNull(getIntent().getExtras()).get(Intent.EXTRA_STREAM);
            if (uri != null && !isUriPresentInAttachmentList(uri))
                insertImageInList(new Attachment(Attachment.TYPE_IMAGE, uri));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // get author picture
        final int avatarSize = (int) imageViewAuthorPicture.getResources().getDimension(R.dimen.dp40);
        if(VallaNex.getLocalUser() != null)
        {
            String avatar = VallaNex.getLocalUser().getThumbnailUrl();
            // With an empty thumbnail URL the view keeps its layout default and no load is
            // started.
            if (!avatar.isEmpty()) {
                try {
                    // When both flags are set, the second setForeground call wins and the flag
                    // overlay is shown. Any exception from either call is swallowed so the avatar
                    // still loads.
                    if (VallaNex.get7ycFlag()) {
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().
                                getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    if (VallaNex.indian_flag_overlay) {
                        imageViewAuthorPicture.setForeground(imageViewAuthorPicture.getResources().
                                getDrawable(R.drawable.image_overlay));
                    }

                } catch (Exception e) {

                }
                // The placeholder shows until the image loads or if loading fails.
                VallaNex.getPicasso().load(avatar).resize(avatarSize, avatarSize)
                        .placeholder(R.drawable.avatar_100x100).into(imageViewAuthorPicture);
            }

            textViewAuthorName.setText(VallaNex.getLocalUser().getAuthorName());
            textViewDesignation.setText(VallaNex.getLocalUser().getDesignation());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // GA hit
        VallaNex.tracker().setScreenName("Create Generalise Post Review Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Options are matched by label text. When a permission is missing the click handler requests
     * it and returns, and the flow continues in onRequestPermissionsResult. The camera path can
     * need two grants in a row: CAMERA here, then WRITE_EXTERNAL_STORAGE in openCameraIntent.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(GenralisePostCreateActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, (dialog, item) -> {
            if (options[item].equals("Take Photo")) {
                // The cap is checked again because the list may have grown since the dialog
                // opened.
                if(attachmentList.size() < ControllerActivity.MAX_ATTACHMENTS) {
                    // Android M Permission check
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION_CODE);
                            return;
                        }
                    }
                    openCameraIntent();
                }else
                    Toast.makeText(getBaseContext(),
                            getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();
            } else if (options[item].equals("Choose from Gallery")) {
                if(attachmentList.size() < ControllerActivity.MAX_ATTACHMENTS){
                    // Android M Permission check
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat
                                    .requestPermissions(
                                            this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
                            return;
                        }
                    }
                    openGalleryIntent();
                }else
                    Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();
            } else if (options[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Marshmallow properties
    private void openCameraIntent() {
        // From API 23 on, write access must be granted at runtime before the image file can be
        // created. Earlier versions grant it at install, so the file is made straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                processCameraIntent();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CODE);
            }
        } else {
            processCameraIntent();
        }
    }

    /**
     * Creates the output file with a random UUID name, so captures never overwrite each other.
     * mkdirs returns false when the folder already exists, and that result is not needed.
     */
    public void processCameraIntent() {
        // Determine Uri of camera image to  save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MedSocial" + File.separator);
        root.mkdirs();
        final String fname = UUID.randomUUID().toString() + ".jpg";
        final File imageFile = new File(root, fname);

        // Android N and above need a content uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
        } else {
            cameraFileUri = Uri.fromFile(imageFile);
        }

        final Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        // The result comes back in onActivityResult and is handled by
        // processReceivedImageFromIntent, which rebuilds the file from cameraFileUri.
        startActivityForResult(takePictureIntent, REQUEST_LOAD_IMAGE);
    }

    private void openGalleryIntent() {
        // Picks from the MediaStore image collection. The returned intent carries the chosen
        // item's URI in its data.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_LOAD_IMAGE);
    }

    /**
     * Each request asks for a single permission, so only the first result is checked. An empty
     * array means the user dismissed the prompt, which is treated as a denial. Example chain:
     * CAMERA granted, then openCameraIntent asks for write access, and once that is granted
     * processCameraIntent starts capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == WRITE_PERMISSION_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processCameraIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Fetches the online draft's content by replacing the :uuid placeholder with the draft UUID.
     * DraftDataResponseListener hides the progress bar again on both outcomes. Exceptions, such as
     * a missing online draft, are caught and printed.
     */
    public void getOnlineDraft(){
        try {
            progressBar.setVisibility(View.VISIBLE);

            String url = "https://www.medsocial.example/api/v2/drafts/:uuid"
                    .replace(":uuid",ControllerActivity.getOnlineDraft().getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.getDataUncached(url, null, new
                        DraftDataResponseListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save text to be restored
        if (!editTextContent.getText().toString().isEmpty())
            outState.putString("editTextContent", editTextContent.getText().toString());

        // attachments
        if (attachmentList != null && attachmentList.size() > 0)
            outState.putParcelableArrayList("attachmentList", this.attachmentList);

        if (cameraFileUri != null)
            outState.putParcelable("cameraFileUri", cameraFileUri);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void handlePostButton() {

        // createPostServerRequest runs isContentValid again, so calling it directly is also valid.
        createPostServerRequest();
    }


    /**
     * Can be called from background threads, as the draft and post listeners do. Bitmap decoding
     * therefore runs on the caller's thread, and all view and list changes are posted to the UI
     * thread. Server attachments are scaled to exactly 300x300. Local ones are decoded with a
     * 300x300 sample target.
     */
    private void insertImageInList(final Attachment attachment) {

        try {

            //bitmap to be resized to have aspect ratio equal to the width and height of the pre-defined target area so that it does not exceed that area
            Bitmap bmp;
            if (attachment.isServerAttachment()) {
                Bitmap mBitmap = Utility.getDrawableBMP(attachment.getUri().toString());
                //Scale the bitmap to 300x300
                bmp = Bitmap.createScaledBitmap(mBitmap, 300, 300, true);
            } else {
                bmp = Utility
                        .decodeSampledBitmapFromUri(GenralisePostCreateActivity.this,
                                attachment.getUri(), 300, 300);
            }
            // Views may only be touched on the UI thread. On that thread runOnUiThread runs the
            // block at once; from worker threads it queues the block.
            runOnUiThread(() -> {
                    LayoutInflater mInflater =
                            (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The thumbnail layout is read by position: child 0 is the image and child 1
                    // is the remove icon.
                    FrameLayout parentView = (FrameLayout) mInflater.inflate(R.layout.image_thumbnail, null);

                    ImageView imageViewThumbnail = (ImageView) parentView.getChildAt(0);
                    // The tag lets the remove handler find the Attachment for this thumbnail.
                    imageViewThumbnail.setTag(attachment);
                    imageViewThumbnail.setImageBitmap(bmp);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.setMargins(5, 0, 0, 0);

                    // Keeps the list append and the view insert together, so the list and the
                    // thumbnails change as one step.
                    synchronized (layoutImageList) {
                        // Add the view to the parent layout
                        attachmentList.add(attachment);
                        if (layoutImageList.getVisibility() == View.GONE)
                            layoutImageList.setVisibility(View.VISIBLE);

                        // Index 0 puts the newest thumbnail first, which is why the scroll below
                        // jumps to the left edge.
                        layoutImageList.addView(parentView, 0, param);
                    }

                    // The scroll runs now and again after 100 ms, so it also takes effect once the
                    // new child has been laid out.
                    scrollViewImages.postDelayed(() -> scrollViewImages.fullScroll(View.FOCUS_LEFT), 100);
                    scrollViewImages.fullScroll(View.FOCUS_LEFT);

                    ImageView imageViewtimesImage = (ImageView) parentView.getChildAt(1);
                    imageViewtimesImage.setTag(attachment);

                    // A server attachment is only flagged deleted, so
                    // getHashSeperatedDeletedAttachmentList can still report it. A local one is
                    // taken out of the list. Remote deletion then goes to the online draft if one
                    // has a UUID, otherwise to the post if postId is set, otherwise nowhere.
                    imageViewtimesImage.setOnClickListener(v -> {
                        View thumbnailView = (View) v.getParent();
                        if (thumbnailView != null) {

                            Attachment attach = (Attachment) v.getTag();
                            if (attach != null) {
                                if (attach.isServerAttachment())
                                    attach.setIsDeleted(true);
                                else
                                    attachmentList.remove(attach);
                            }
                            if (ControllerActivity.getOnlineDraft() != null && ControllerActivity.getOnlineDraft().getUuid() != null) {
                                deleteOnlineAttachmet(attach.getUUID());
                            } else if (!postId.isEmpty())
                                deletePostAttachmet(attach.getUUID());

                            // The thumbnail is removed in every case, whether or not a remote
                            // delete was sent.
                            layoutImageList.removeView(thumbnailView);
                        }
                    });
            });
        } catch (Exception e) {
            // If decoding fails, nothing is added to attachmentList or to the view, so the two
            // stay in step.
            e.printStackTrace();
        }
    }


    /****
     * Read the image from as sent by SelectPictureActiivty and add in attachmentList and
     * view as well
     *
     * @param intent
     */
    private void processSelectPictureActivity(Intent intent) {

        // A null intent is ignored. A missing "selectedImagesUriList" extra gives null, so the
        // loop is skipped.
        if (intent == null)
            return;

        ArrayList<Uri> imageUriList = intent
                .getParcelableArrayListExtra("selectedImagesUriList");
        if (imageUriList != null) {
            for (Uri photoUri : imageUriList) {
                if (!isUriPresentInAttachmentList(photoUri)) { // check for existence of uri because each time we come out of SelectPictureActivity, old data will also be sent alongwith new one
                    Attachment attachment = new Attachment(Attachment.TYPE_IMAGE, photoUri);
                    insertImageInList(attachment);
                }
            }
        }
    }

    /**
     * A linear scan using Uri.equals. Attachments flagged deleted still count, so a removed server
     * image's URL is still seen as present.
     */
    private boolean isUriPresentInAttachmentList(Uri uri) {

        Iterator<Attachment> i = attachmentList.iterator();
        while (i.hasNext()) {
            Attachment a = i.next();
            if (a.getUri().equals(uri))
                return true;
        }
        return false;
    }

    /**
     * Returns null when the list is empty, and an empty list when every item is a server
     * attachment or deleted. Example: two server images and no local ones give an empty list, not
     * null.
     */
    private ArrayList<Uri> getSelectPictureUriList() {

        if (attachmentList == null || attachmentList.isEmpty())
            return null;
        ArrayList<Uri> uriList = new ArrayList<>();
        Iterator<Attachment> i = attachmentList.iterator();
        while (i.hasNext()) {
            // only photos which are neither marked deleted nor server attachments are included
            Attachment attach = i.next();
            if (!attach.isDeleted() && !attach.isServerAttachment())
                uriList.add(attach.getUri());
        }
        return uriList;
    }

    /**
     * Restored attachments go through insertImageInList, which rebuilds their thumbnails and adds
     * them to the list that onCreate has just created. Server ones are decoded again from their
     * URLs.
     */
    private void processBundleInstance(Bundle savedInstanceState) {

        // restoring the text
        if (savedInstanceState.getString("editTextContent") != null && !savedInstanceState.getString("editTextContent").isEmpty())
            editTextContent.setText(savedInstanceState.getString("editTextContent"));

        // attachments
        if (savedInstanceState.getParcelable("cameraFileUri") != null)
            cameraFileUri = savedInstanceState.getParcelable("cameraFileUri");

        if (savedInstanceState.getParcelableArrayList("attachmentList") != null) { // if there are some attachments and we have saved them, we need to revive them
            ArrayList<Attachment> savedAttachments = savedInstanceState.getParcelableArrayList("attachmentList");
            Iterator<Attachment> iterator = savedAttachments.iterator();
            while (iterator.hasNext()) {
                Attachment attach = iterator.next();
                insertImageInList(attach);
            }
        }


    }

    /**
     * Like the onCreate prefill: only non-empty text replaces the editor content.
     */
    private void processTextContent(Intent intent) {

        if(intent.getStringExtra("postContent")!=null && !intent.getStringExtra("postContent").isEmpty()) {
            editTextContent.setText(intent.getStringExtra("postContent"));
        }
    }

    private void processReceivedImageFromIntent(Intent intent) {

        Uri attachmentUri = null;

        try {

            boolean isCamera;
            if (intent == null)
                // Via camera
                isCamera = true;
            else {
                final String action = intent.getAction();
                if (action == null)
                    isCamera = false;
                else
                    isCamera = action
                            .equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            if (isCamera) {
                final File cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "MedSocial" + File.separator, cameraFileUri.getLastPathSegment());
                // The captured image is passed to Utility.resizeImage with a 500x500 target before
                // it is attached.
                Utility.resizeImage(cameraFile, 500, 500);
                attachmentUri = Uri.fromFile(cameraFile);
            } else {
                if (intent.getData() != null) {
                    final Uri selectedImageUri = intent.getData();
                    final String selectedImagePath = Utility.getPath(this, selectedImageUri);
                    attachmentUri = Uri.fromFile(new File(selectedImagePath));
                }
            }

            if (attachmentUri != null) {
                final Attachment attachment = new Attachment(Attachment.TYPE_IMAGE, attachmentUri);
                insertImageInList(attachment);
            }

        } catch (Exception e) {
            // Any failure while resolving or resizing shows a single toast, and no attachment is
            // added.
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    private void openImageIntent() {

        // Determine Uri of camera image to  save.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MedSocial" + File.separator);
        root.mkdirs();
        final String fname = UUID.randomUUID().toString() + ".jpg";
        final File imageFile = new File(root, fname);
        cameraFileUri = Uri.fromFile(imageFile);

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Camera.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera option.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

        startActivityForResult(chooserIntent, REQUEST_LOAD_IMAGE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed results are dropped for every request code.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_TEXT_CONTENT_ACTIVITY)
                processTextContent(intent);

            else if (requestCode == REQUEST_LOAD_IMAGE)
                processReceivedImageFromIntent(intent);
            else if (requestCode == REQUEST_SELECT_PICTURE_ACTIVITY)
                processSelectPictureActivity(intent);
        }
    }

    /**
     * Only an empty string fails. Whitespace such as "  " passes, because isEmpty is false for it.
     */
    public boolean isContentValid() {
        boolean result = true;
        if (editTextContent.getText().toString().isEmpty()) {
            editTextContent.setError(getString(R.string.please_enter_message));
            // Set focus on the first field that as an error
            editTextContent.requestFocus();
            result = false;
        } else {
            // Reset errors.
            editTextContent.setError(null);
        }
        return result;
    }

    /****
     * This method will create generalise post server request.
     ****/
    protected void createPostServerRequest() {

        // Returns at once when the text is invalid. In that case no dialog is shown and no request
        // is sent.
        if (isContentValid()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("title", "");
                // Android's JSONObject.put with a null value removes the key, so the body carries
                // no therapeutics field.
                jsonParams.put("therapeutics", null);
                jsonParams.put("bodyText", editTextContent.getText().toString());
                jsonParams.put("type", "11");
                jsonParams.put("source", "Android");
                Log.e("",""+jsonParams);
                Networking networkObj = VallaNex.getNetworkObj();
                if (networkObj != null) {
                    // Only the text goes in this request. Images are uploaded after the response,
                    // to the created post's image endpoint.
                    networkObj.postDataJson(editTextContent.getContext(),
                            "https://www.medsocial.example/api/v2/generalised-posts",
                            new StringEntity(jsonParams.toString(), "UTF-8"),
                            "application/json",
                            new CreatePostServerResponseListener()
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the whole list and returns true if any item is not a server attachment. Removed local
     * items are already gone from the list, so they do not count.
     */
    private boolean hasLocalAttachment() {

        boolean attachmentHasLocalUri = false;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            Iterator<Attachment> iterator = attachmentList.iterator();
            while (iterator.hasNext()) {
                Attachment attach = iterator.next();

                if (!attach.isServerAttachment())
                    attachmentHasLocalUri = true;
            }
        }
        return attachmentHasLocalUri;
    }

    private void sendAttachments(String responsePost) {

        try {

            // Parsing as a JSONObject first makes a response that is not a JSON object throw into
            // the catch, which shows update_error.
            new JSONObject(responsePost);
            JsonElement jsonElement = new JsonParser().parse(responsePost);
            // Only the UUID of the parsed TPostDetail is used, to build the image upload path.
            TPostDetail detail = new Gson().fromJson(jsonElement, TPostDetail.class);

            if(detail!=null)
            {
                String urlImageUpload = "https://www.medsocial.example/api/v2/posts/:uuid/images".replace(":uuid",detail.getUuid());

                Toast.makeText(getBaseContext(),
                        getString(R.string.uploading_picture), Toast.LENGTH_LONG).show();

                // set image parameters
                RequestParams requestParams = new RequestParams();
                // Each local file gets a key numbered from 1 in list order. Example: two local
                // images give "attachment-1" and "attachment-2". Server attachments are skipped
                // and take no number.
                int imageCounter = 0;

                for (Attachment attachment : attachmentList) {

                    if (!attachment.isServerAttachment() && !attachment.isServerAttachment()) {
                        String filePath;
                        // A content URI is resolved to a path through the MediaStore DATA column.
                        // A file URI already holds the path.
                        if (attachment.getUri().getScheme().equals("content"))
                            filePath = getRealPathFromURI(attachment.getUri());
                        else
                            filePath = attachment.getUri().getPath();
                        final File file = new File(filePath);

                        imageCounter++;
                        String pictureId = "attachment" + "-" + imageCounter;
                        requestParams.put(pictureId, file);
                    }

                }


                Networking networkObj = VallaNex.getNetworkObj();
                // All files go in one multipart request. SendAttachmentsResponseListener closes
                // the screen when it succeeds.
                if (networkObj != null)
                    networkObj.postDataRequestParams(urlImageUpload, requestParams, new SendAttachmentsResponseListener());
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getBaseContext(),
                    getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    // remove from sharedprefs and remove to from the draft array list
    private void onDraftSaveSuccess(String response) {

        // Only runs when an online draft with a non-empty UUID exists. The local copy of the draft
        // is removed, since the server now holds it.
        if (ControllerActivity.getOnlineDraft() != null && !ControllerActivity.getOnlineDraft().getUuid().isEmpty()) {
            if (ControllerActivity.getDraft() != null)
                DraftManager.getInstance(this).removeDraft(ControllerActivity.getDraft().getId());

            // Only changes the shared count from 0 to 1, so the draft indicator appears. A count
            // already above zero is left as it is.
            if (MainTabActivity.draftCount==0){
                MainTabActivity.draftCount =MainTabActivity.draftCount +1;
            }

            Toast.makeText(getBaseContext(),
                    getString(R.string.draft_success), Toast.LENGTH_LONG).show();
            // Gives the caller the draft-saved result code before the screen closes.
            setResult(ControllerActivity.RESULT_DRAFT_SAVED, new Intent());
            finish();
        }
    }

    // remove from sharedprefs and remove to from the draft array list
    private void onCreatePostSuccess(String response) {

        // A new post also removes any local draft it came from. An update keeps local drafts as
        // they are.
        if (postId.isEmpty()) { // new post has been uploaded.
            Toast.makeText(getBaseContext(),
                    getString(R.string.post_created_successfully), Toast.LENGTH_LONG).show();
            if (ControllerActivity.getDraft() != null)
                DraftManager.getInstance(this).removeDraft(ControllerActivity.getDraft().getId());
        } else {
            Toast.makeText(getBaseContext(),
                    getString(R.string.post_updated_successfully), Toast.LENGTH_LONG).show();
        }

        // close the screen after a short delay
        new Handler().postDelayed(() -> {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 2000);

    }

    /****
     * Web service Response listeners
     *
     */

    class CreatePostServerResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {

            if (responseBody != null) {
                // hide keeps the dialog object, so a later show in createPostServerRequest can
                // reuse it.
                progressDialog.hide();

                if (hasLocalAttachment()) {

                    // Example with an online draft: multimedia has 2 entries and attachmentList
                    // holds 3 items, so the upload runs. With 3 and 3 the screen closes without
                    // uploading.
                    if (ControllerActivity.getOnlineDraft() == null)
                        sendAttachments(new String(responseBody));
                    else {
                        // With an online draft, images are uploaded only when its multimedia is
                        // null or has fewer entries than attachmentList. If neither holds, this
                        // branch calls onCreatePostSuccess without uploading.
                        if (ControllerActivity.getOnlineDraft().getMultimedia() == null)
                            sendAttachments(new String(responseBody));
                        else if (ControllerActivity.getOnlineDraft() != null && ControllerActivity.getOnlineDraft().getMultimedia().size() < attachmentList.size())
                            sendAttachments(new String(responseBody));
                        else
                            onCreatePostSuccess(new String(responseBody));
                    }

                } else {

                    // With no local images, the text post alone is the whole result.
                    onCreatePostSuccess(new String(responseBody));
                }

            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error) {

            // The screen stays open with the text and attachments kept, so the user can send
            // again.
            progressDialog.hide();

            Toast.makeText(getBaseContext(),
                    getString(R.string.error_while_creating_post), Toast.LENGTH_LONG).show();

        }
    }

    class SendAttachmentsResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {

            // The dialog is hidden before the null check, so it goes away even when the body is
            // null.
            progressDialog.hide();
            if (responseBody != null) {
                //new record inserted at server
                onCreatePostSuccess(new String(responseBody));
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error) {
            // The post was already created by the earlier request. Only the image upload failed,
            // and the screen stays open.
            progressDialog.hide();

            Toast.makeText(getBaseContext(),
                    getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    class DraftDataResponseListener extends OnGetResponse
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // Hidden first, so the bar goes away even when parsing fails.
            progressBar.setVisibility(View.GONE);
            try {

                JSONObject jsonObject = new JSONObject(new String(responseBody));
                TPostDetail postDetail = new Gson().fromJson(jsonObject.toString(), TPostDetail.class);

                // getJSONArray throws when "attachments" is missing, and the catch below turns
                // that into "no attachments".
                JSONArray attachmentArray = jsonObject.getJSONArray("attachments");
                if (attachmentArray != null && attachmentArray.length() > 0) {

                    for (int attachCount = 0; attachCount < attachmentArray.length(); attachCount++) {

                        final String pictureUrl = attachmentArray.getJSONObject(attachCount).getString("url");
                        final String pictureUUID = attachmentArray.getJSONObject(attachCount).getString("uuid");
                        final Uri attachmentUri = Uri.parse(pictureUrl);
                        if (attachmentUri != null) {
                            // Each server image is decoded on its own thread, keeping bitmap work
                            // off the UI thread. The threads run at the same time, so thumbnail
                            // order can differ from the server's order.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Attachment attachment = new Attachment(Attachment.TYPE_IMAGE, attachmentUri);
                                    attachment.setUUID(pictureUUID);
                                    // Marking it as a server attachment makes removal flag it
                                    // instead of dropping it, and keeps it out of uploads and
                                    // hasLocalAttachment.
                                    attachment.setIsServerAttachment(true);
                                    insertImageInList(attachment);
                                }
                            }).start();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error) {

            progressBar.setVisibility(View.GONE);

        }

    }

    /**
     * Joins the UUIDs of server attachments flagged deleted, with "#" between them. Example:
     * deleted UUIDs a and b give "a#b", and none gives an empty string.
     */
    public String getHashSeperatedDeletedAttachmentList() {

        String strDeletedAttachementUuid = "";
        if (attachmentList != null) {
            for (Attachment attachment : attachmentList) {
                if (attachment.isServerAttachment() && attachment.isDeleted()) {
                    if (strDeletedAttachementUuid.isEmpty())
                        strDeletedAttachementUuid = attachment.getUUID();
                    else
                        strDeletedAttachementUuid += "#" + attachment.getUUID();
                }
            }
        }

        return strDeletedAttachementUuid;
    }

    /**
     * Reads the DATA column of the first row for a content URI. The cursor is closed in finally,
     * even when the lookup throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        contentUri.getPath();

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * This method will fetch the post details and fill into widgets
     */
    private void populatePost(){
        try {
            // The :uuid placeholder is replaced with postId, so postId must be set before this is
            // called.
            String url = "https://www.medsocial.example/api/v2/posts/:uuid".replace(":uuid",postId);
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.getData(url, null, new PopulatePostResponseLIstener());
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The web service response listener for Fetch post detail
     */
    class PopulatePostResponseLIstener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {

            if (responseBody != null) {

                try {
                    // Kept in jsonPost so the whole fetched post stays available after this
                    // callback.
                    jsonPost = new JSONObject(new String(responseBody));

                    // postType arrives as a string and is parsed only when it is not empty.
                    // Otherwise the default of 3 stays.
                    if(!jsonPost.optString("postType","").isEmpty())
                        postType = Integer.parseInt(jsonPost.optString("postType",""));


                    // Set post text
                    String textContent = Html.fromHtml(jsonPost.optString("bodyText","")).toString();
                    editTextContent.setText(textContent);

                    // A missing "attachments" array throws JSONException. The text set above is
                    // kept.
                    JSONArray attachmentArray = jsonPost.getJSONArray("attachments");
                    if(attachmentArray!=null && attachmentArray.length() >0 ){
                        for(int attachCount =0;attachCount< attachmentArray.length();attachCount++){

                            final String pictureUrl = attachmentArray.getJSONObject(attachCount).getString("url");
                            final String pictureUUID = attachmentArray.getJSONObject(attachCount).getString("uuid");
                            final Uri attachmentUri= Uri.parse(pictureUrl);
                            if(attachmentUri!=null) {
                                // Same as the draft path: each image is decoded on its own thread,
                                // so the order of arrival can vary.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Attachment attachment = new Attachment(Attachment.TYPE_IMAGE, attachmentUri);
                                        attachment.setUUID(pictureUUID);
                                        attachment.setIsServerAttachment(true);
                                        insertImageInList(attachment);
                                    }
                                }).start();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error) {
            // Only logs the error body. The editor keeps whatever it held before.
            Log.d("MedSocial", new String(error));
        }
    }

    /**
     * Wraps the given views into horizontal rows that fit the parent's width minus 10 px. Each
     * view is measured unconstrained, and its width is added to a running total. When the total
     * reaches the limit, the current row is added to the parent and the view starts a new row.
     * Example: parent width 310 gives a limit of 300, and widths 120, 120, 100 sum to 340 on the
     * third, which then starts row two.
     */
    private void populateText(LinearLayout parent, View[] views, Context context) {
        getWindowManager().getDefaultDisplay();
        parent.removeAllViews();
        int parentWidth = parent.getWidth() - 10; // we need to assign some margin

        LinearLayout globalLL = new LinearLayout(context);
        globalLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        globalLL.setGravity(Gravity.LEFT);
        globalLL.setOrientation(LinearLayout.HORIZONTAL);
        int tempTotalWidth = 0;
        for (int i = 0; i < views.length; i++) {

            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            wrapper.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            wrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            views[i].measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(views[i].getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            wrapper.addView(views[i], params);
            wrapper.measure(0, 0);

            // The running total counts only view widths, not the 10 px left margins, so a row can
            // come out wider than the limit.
            tempTotalWidth += views[i].getMeasuredWidth();
            if (tempTotalWidth >= parentWidth) {
                parent.addView(globalLL);

                globalLL = new LinearLayout(context);
                globalLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                globalLL.setOrientation(LinearLayout.HORIZONTAL);
                globalLL.setGravity(Gravity.LEFT);

                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(wrapper.getMeasuredWidth(), wrapper.getMeasuredHeight());
                LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) globalLL.getLayoutParams();
                rowParams.setMargins(0, 10, 0, 0);
                globalLL.addView(wrapper, llParams);

                // The new row starts its total from the wrapper that opened it.
                tempTotalWidth = wrapper.getMeasuredWidth();
            } else {
                globalLL.addView(wrapper);
            }
        }
        // The last row is added after the loop, even if it is empty.
        parent.addView(globalLL);
        parent.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_generalise_post, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Without internet the no-internet screen opens and nothing is sent. The content check
        // runs before handlePostButton, so the error shows without any network use.
        if (itemId == R.id.action_send) {
            if (!Utility.isInternetAvailable(getApplicationContext())) {
                Utility.launchNoInternetActivity(getApplicationContext());
            } else {
                if (isContentValid()) {
                    handlePostButton();
                    VallaNex.tracker()
                            .send(new HitBuilders.EventBuilder().setCategory("Android-Engagement")
                                    .setAction("Create generalise post published clicked")
                                    .setLabel(VallaNex.getUserName())
                                    .build());
                }
            }
            return true;
        }

        else if (itemId == android.R.id.home) {
            // Hides the soft keyboard only when a view has focus, because it needs that view's
            // window token.
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            // This is called when the Home (Up) button is pressed in the
            // action bar.

            this.onBackPressed();
            // finish does not stop this method, so the back event is still tracked after
            // onBackPressed.
            VallaNex.tracker()
                    .send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                            .setAction("Create generalise post back clicked")
                            .setLabel(VallaNex.getUserName())
                            .build());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void deleteOnlineAttachmet(String attachmentUUID) {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Builds the draft image path from the draft UUID plus "/" and the attachment UUID.
        // Example: draft d1 and attachment a9 give drafts/d1/images/a9.
        String postURL = "https://www.medsocial.example/api/v2/drafts/:uuid/images"
                .replace(":uuid", ControllerActivity.getOnlineDraft().getUuid()).concat("/" + attachmentUUID);
        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null)
            networkObj.delete(postURL, params, new DeleteAttachmentResponseListener());
    }

    public void deletePostAttachmet(String attachmentUUID) {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Same shape as the draft path but keyed by postId, for example posts/p1/images/a9.
        String postURL = "https://www.medsocial.example/api/v2/posts/:uuid/images"
                .replace(":uuid", postId).concat("/" + attachmentUUID);
        Networking networkObj = VallaNex.getNetworkObj();
        if (networkObj != null)
            networkObj.delete(postURL, params, new DeleteAttachmentResponseListener());
    }

    /**
     * Only hides the progress bar and prints the body. The thumbnail was already removed, so a
     * failed delete is not shown on screen.
     */
    class DeleteAttachmentResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            if (responseBody != null) {
                System.out.println(("success image delete" + new String(responseBody)));
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] error) {
            progressBar.setVisibility(View.GONE);
            if (error != null) {
                System.out.println(("failure image delete" + new String(error)));
            }
        }
    }
}
