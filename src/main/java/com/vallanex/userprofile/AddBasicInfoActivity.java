/*
 * Edits a personal profile passed in as the "user" extra: onCreate fills the form from it, and
 * text edits or opening the photo chooser enable the submit button. A new picture comes from the
 * camera or gallery, after runtime permission requests that chain into one another, or from
 * ProfilePictureActivity. onActivityResult decodes, rotates and shows that picture and keeps it in
 * avtar. Submitting validates the form and sends a JSON PATCH of the text fields; only when that
 * succeeds and a picture was taken is the picture posted as multipart data, and the last
 * successful step sets RESULT_OK and finishes after a short delay. Up navigation compares the form
 * with the original profile and asks for confirmation if anything differs.
 */
package com.vallanex.userprofile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.textfield.TextInputLayout;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.user.TPersonalUserProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Update user basic profile detail activity
 */
public class AddBasicInfoActivity extends NetworkAppCompatActivity {

    /**
     * Request code shared by camera capture and gallery pick; onActivityResult sends both to
     * processReceivedImageFromIntent, which tells them apart from the result Intent. It equals
     * CAMERA_PERMISSION_CODE, but permission codes arrive in onRequestPermissionsResult, a
     * separate callback.
     */
    private static int REQUEST_LOAD_IMAGE = 1;
    /**
     * Permission request codes; each one, when granted in onRequestPermissionsResult, resumes the
     * step that asked for it.
     */
    private int CAMERA_PERMISSION_CODE = 1;
    private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
    private int WRITE_PERMISSION_CODE = 3;

    TextInputLayout textInputLayoutName;
    TextInputLayout textInputLayoutDesignation;
    private ImageView imageViewProfilePicture;
    private TextView textViewCahngeImage;
    private EditText editTextName;
    private EditText editTextDesignation;
    private EditText editTextIntro;
    private AppCompatButton buttonSubmit;
    ProgressDialog progressDialog;
    TextWatcher textWatcher;
    /**
     * Profile from the "user" extra; its uuid forms both request URLs, and its original values are
     * what confirmBackPress compares the form against.
     */
    private TPersonalUserProfile user = null;
    /**
     * Output location for the camera app, set in processCameraIntent and read back when the
     * capture result arrives.
     */
    private Uri cameraFileUri;
    private File cameraFile;
    /**
     * Decoded and rotated picture shown in the image view and uploaded by sendPicture.
     */
    Bitmap avtar = null;
    /**
     * Set once a picture is shown; tells the basic-details success handler to upload it next.
     */
    boolean imageTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_add_basic_info);
        setSupportActionBar((Toolbar) findViewById(R.id.quickreturn_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vallanex");
        initView();
        // The profile is optional: without it the form starts empty, no text watchers are
        // attached, and confirmBackPress closes without asking.
        if(getIntent().getSerializableExtra("user") != null){
            user = (TPersonalUserProfile) getIntent().getSerializableExtra("user");
            if(user != null){
                populateData();
            }
        }
        // The theme argument 2 is passed through as is. Back presses dismiss the dialog even
        // though setCancelable(false) blocks the other ways of cancelling it.
        progressDialog = new ProgressDialog(this,2){
            @Override
            public void onBackPressed(){
                progressDialog.dismiss();
            }
        };
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    void initView(){
        textViewCahngeImage = (TextView) findViewById(R.id.textView_change_image);
        // Opens the photo source chooser; the analytics event is sent once the dialog is shown,
        // whatever the user then picks.
        textViewCahngeImage.setOnClickListener(view -> {
            selectImage();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile change picture clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        imageViewProfilePicture = (ImageView) findViewById(R.id.imageView_profile_picture);
        imageViewProfilePicture.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), ProfilePictureActivity.class);
            // The current image is cast to BitmapDrawable and its bitmap sent as an extra; request
            // code 0 routes the result to the branch in onActivityResult that reads the "data"
            // path.
            Bitmap bitmap = ((BitmapDrawable)imageViewProfilePicture.getDrawable()).getBitmap();
            intent.putExtra("user",user);
            intent.putExtra("bitmap",bitmap);
            startActivityForResult(intent,0);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile change picture clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        textInputLayoutName = (TextInputLayout) findViewById(R.id.textInput_layout_name);
        textInputLayoutDesignation = (TextInputLayout) findViewById(R.id.textInput_layout_designation);

        editTextName = (EditText) findViewById(R.id.editText_name);
        editTextDesignation = (EditText) findViewById(R.id.edittext_designation);
        editTextIntro = (EditText) findViewById(R.id.edittext_intro);
        buttonSubmit = (AppCompatButton) findViewById(R.id.button_submit);
        // Disabled until a text edit or the photo chooser enables it; the toolbar save item has no
        // such gate.
        buttonSubmit.setEnabled(false);
        // A failed validation only marks the fields; the analytics event is sent either way.
        buttonSubmit.setOnClickListener(view -> {
            if (validate()) {
                sendBasicDetail();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-User-Data")
                    .setAction("Profile basic info submit button clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    private void selectImage() {
        // Enables submit as soon as the chooser opens, even if the user then cancels.
        buttonSubmit.setEnabled(true);
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            // Items are matched by their label text, so changing a label in items needs the
            // matching comparison changed too.
            if (items[item].equals("Take Photo")) {

                // Runtime permissions exist from API 23; earlier versions grant them at install,
                // so the intent opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    // The camera path needs two permissions in turn: CAMERA here, then
                    // WRITE_EXTERNAL_STORAGE in openCameraIntent; each grant resumes the chain
                    // where it stopped.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                    } else {
                        // Permissions is already granted
                        openCameraIntent();
                    }
                } else {
                    openCameraIntent();
                }
            } else if (items[item].equals("Choose from Gallery")) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
                    } else {
                        // Permissions is already granted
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
        // Second permission gate of the camera path, needed because the photo file is written to
        // shared external storage.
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

    public void processCameraIntent() {
        // The photo is stored in a "Vallanex" folder on external storage under a random UUID
        // name, so each capture uses a new file.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Vallanex" + File.separator);
        // The result of mkdirs is not checked; it returns false also when the folder already
        // exists.
        file.mkdirs();
        String uniqueName = UUID.randomUUID().toString() + ".jpg";
        File newFile = new File(file, uniqueName);
        cameraFile = newFile;

        if (Build.VERSION.SDK_INT >= 24) {
            cameraFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", newFile);
        } else {
            cameraFileUri = Uri.fromFile(newFile);
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        // The camera app writes the full image to cameraFileUri, which is why the capture result
        // is read from that file rather than from the result Intent.
        startActivityForResult(takePictureIntent, REQUEST_LOAD_IMAGE);
    }

    private void openGalleryIntent() {
        // Picks from the shared images collection; the result Intent carries the chosen content
        // Uri.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_LOAD_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The checks are separate ifs, but the three codes differ, so at most one runs. Only the
        // first grant result is read because each request asks for one permission; an empty array,
        // as when the request is interrupted, counts as denied.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == WRITE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The storage grant goes straight to processCameraIntent, past the check in
                // openCameraIntent.
                processCameraIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryIntent();
            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * populate user data
     */
    public void populateData(){
        // The title shows the full name, while the field drops every "Dr." and the surrounding
        // spaces: "Dr. Ann Lee" becomes "Ann Lee".
        String name = user.getAuthorName();
        getSupportActionBar().setTitle(name);
        name = name.replace("Dr.", "").trim();
        editTextName.setText(name);
        editTextDesignation.setText(user.getDesignation());
        editTextIntro.setText(user.getSummary());
        // A thumbnail is loaded only for a non-empty URL; the avatar placeholder shows meanwhile,
        // and a fade animation plays once the image arrives.
        if(!user.getThumbnailUrl().isEmpty()) {
            VallaNex.getPicasso().load(user.getThumbnailUrl()).placeholder(R.drawable.avatar_100x100)
                    .into(imageViewProfilePicture, new Callback() {
                        @Override
                        public void onSuccess() {
                            Animation animation = AnimationUtils
                                    .loadAnimation(imageViewProfilePicture.getContext(), R.anim.alpha_animation);
                            imageViewProfilePicture.startAnimation(animation);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        // Watchers are attached after the fields are filled, so setting the initial text does not
        // enable the submit button.
        editTextName.addTextChangedListener(getTextWatcher());
        editTextIntro.addTextChangedListener(getTextWatcher());
        editTextDesignation.addTextChangedListener(getTextWatcher());
    }

    /**
     * Name and designation must be non-empty, while the introduction is optional. Errors are set
     * or cleared on every call, so a corrected field loses its old error; text of only spaces
     * passes.
     */
    public boolean validate() {
        boolean valid = true;
        String name = editTextName.getText().toString();
        String designation = editTextDesignation.getText().toString();
        if (name.isEmpty()) {
            textInputLayoutName.setError(getString(R.string.error_name));
            valid = false;
        } else {
            textInputLayoutName.setError(null);
        }
        if (designation.isEmpty()) {
            textInputLayoutDesignation.setError(getString(R.string.error_enter_designation));
            valid = false;
        } else {
            textInputLayoutDesignation.setError(null);
        }
        return valid;
    }

    private void sendBasicDetail(){
        // The dialog is shown before the request; the success handlers hide it.
        progressDialog.show();
        String firstName = editTextName.getText().toString();
        String lastName = "";

        // Splitting on runs of word characters counts words indirectly: "Ann Lee" leaves the empty
        // leading piece and the space, length 2, while "Ann" leaves only empty pieces, which Java
        // drops, so length 0 and lastName stays "".
        String values[] = firstName.split("\\w+");
        if(values.length > 1) {
            if (firstName.contains(" ")) {
                // The text is cut at its last space, so any extra words stay in firstName: "Ann
                // Marie Lee" gives first "Ann Marie" and last "Lee".
                lastName = firstName.substring(firstName.lastIndexOf(" ")+1);
                firstName = firstName.substring(0, firstName.lastIndexOf(' '));
            }
        }
        try {
            String urlTemplate = "https://www.app-backend.example/api/v2/users/:uuid";
            // The :uuid placeholder is replaced by the profile's uuid; the PATCH body holds the
            // two name parts, designation and summary as JSON.
            String url = urlTemplate.replace(":uuid", user.getUuid());
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("firstName", firstName);
            jsonParams.put("lastName", lastName);
            jsonParams.put("designation", editTextDesignation.getText().toString());
            jsonParams.put("summary", editTextIntro.getText().toString());
            StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
            String contentType = "application/json";
            Networking net = VallaNex.getNetworkObj();
            // When no Networking object is available, nothing is sent.
            if(net != null){
                net.patchDataJson(this, url, entity, contentType, new BasicDetailsResponseLIstener());
            }
        }catch (Exception e){
            // Errors while building the JSON or the entity are only logged.
            e.printStackTrace();
        }
    }

    private void sendPicture(){
        if(avtar != null) {
            String urlTemplate = "https://www.app-backend.example/api/v2/users/:uuid/images";
            String url = urlTemplate.replace(":uuid", user.getUuid());
            Toast.makeText(getBaseContext(), getString(R.string.uploading_picture), Toast.LENGTH_LONG).show();
            RequestParams params = new RequestParams();
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            // The picture is encoded as PNG in memory and sent as the part "profile_picture" with
            // file name "profile.png"; PNG is lossless, so the encoder ignores the quality value
            // 50.
            avtar.compress(Bitmap.CompressFormat.PNG, 50, byteout);
            byte[] obj = byteout.toByteArray();
            ByteArrayInputStream entity = new ByteArrayInputStream(obj);
            params.put("profile_picture", entity, "profile.png");
            Networking net = VallaNex.getNetworkObj();
            if(net != null){
                net.postDataRequestParams(url,params,new SendPicture());
            }
        }else{
            Toast.makeText(getApplicationContext(), "Please select Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback for the multipart picture upload, the last step of a submit that includes a
     * picture.
     */
    class SendPicture extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // On success the dialog is hidden, a toast shown, and after 2000 ms the activity sets
            // RESULT_OK and finishes.
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            Runnable r = new Runnable() {
            @Override
            public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            };
            handler.postDelayed(r, 2000);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Failure shows a toast only; the activity stays open, and the text fields saved by
            // the earlier PATCH remain saved.
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported on every resume, including the return from the camera,
        // gallery or ProfilePictureActivity.
        VallaNex.tracker().setScreenName("Update User Basic Info Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home runs the unsaved-changes check and consumes the event; save validates and submits,
        // then leaves the switch and reaches the superclass call.
        switch (id) {
            case android.R.id.home:
                confirmBackPress();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Profile basic info back clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
                return true;
            case R.id.action_save:
                if (validate()) {
                    sendBasicDetail();
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-User-Data")
                        .setAction("Profile basic info submit button clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled capture or pick leaves the shown picture
        // and avtar unchanged.
        if (resultCode == AddBasicInfoActivity.RESULT_OK) {
            if (requestCode == REQUEST_LOAD_IMAGE) {
                processReceivedImageFromIntent(data);
            }
            // Request code 0 is the result from ProfilePictureActivity, started from the picture
            // tap: extra "data" is the path of the cropped picture, handled like a gallery pick.
            if (requestCode == 0 && data != null && data.getStringExtra("data") != null) {
                // The path is wrapped as a file Uri in an Intent with no action, so
                // processReceivedImageFromIntent takes its gallery branch for it.
                processReceivedImageFromIntent(new Intent().setData(Uri.fromFile(new File(data.getStringExtra("data")))));
            }
        }
    }

    private void processReceivedImageFromIntent(Intent data) {
        try {
            Uri file = null;
            // A null result Intent is treated as a camera capture, because ACTION_IMAGE_CAPTURE
            // with EXTRA_OUTPUT usually returns no data and the photo is in cameraFileUri. A
            // non-null Intent counts as camera if it carries no data Uri or its action is
            // ACTION_IMAGE_CAPTURE; otherwise it is read as a gallery pick.
            boolean fromCamera = (data == null || data.getData() == null) ? true : (data.getAction() == null) ? false : data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
            if (fromCamera) {
                // The camera branch reads the file kept in cameraFile and passes it to
                // Utility.resizeImage with 500 by 500 before decoding.
                file = Uri.fromFile(cameraFile);
                File newFile = new File(file.getPath());
                Utility.resizeImage(newFile, 500, 500);
            } else {
                // The gallery branch turns the Uri into a file path through Utility.getPath,
                // because the EXIF reader below takes a path.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    String picturePath = Utility.getPath(this, data.getData());
                    File newFile = new File(picturePath);
                    file = Uri.fromFile(newFile);
                }
            }
            if (file != null) {
                // Decoded with a target of 200 by 200; this bitmap is what gets shown and
                // uploaded.
                avtar = Utility.decodeSampledBitmapFromUri(this, file, 200, 200);
                try {
                    ExifInterface exif = new ExifInterface(file.getPath());
                    // EXIF orientation values 6, 3 and 8 call for a clockwise turn of 90, 180 and
                    // 270 degrees; any other value leaves an identity matrix, and an unreadable
                    // EXIF block keeps the bitmap unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    Matrix matrix = new Matrix();
                    if (orientation == 6) {
                        matrix.postRotate(90);
                    } else if (orientation == 3) {
                        matrix.postRotate(180);
                    } else if (orientation == 8) {
                        matrix.postRotate(270);
                    }
                    avtar = Bitmap.createBitmap(avtar, 0, 0, avtar.getWidth(), avtar.getHeight(), matrix, true); // rotating bitmap
                } catch (IOException e) {

                }

                imageViewProfilePicture.setImageBitmap(avtar);
                // The flag is set only after the bitmap is shown, so an exception during decoding
                // leaves it as it was.
                imageTaken = true;
            }

        } catch (Exception e) {
            // Any exception in this chain shows a toast and keeps the previous picture.
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public TextWatcher getTextWatcher(){
        // Each call builds a new watcher and overwrites the field, so the field holds only the
        // last one, while every field keeps its own. Only afterTextChanged acts, enabling submit
        // on any edit, even one that restores the original text.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                buttonSubmit.setEnabled(true);
            }
        };
        return textWatcher;
    }

    /**
     * confirm back
     */
    public void confirmBackPress(){
        // Without a profile there is nothing to compare, so the screen closes at once.
        if(user == null){
            supportFinishAfterTransition();
            return;
        }
        String name = user.getAuthorName();
        getSupportActionBar().setTitle(name);
        // The name is reduced the same way as in populateData, so an unedited field matches it.
        name = name.replace("Dr.", "").trim();
        if(name != null){
            if(!editTextName.getText().toString().equals(name)){
                showBackConfirmation();
                return;
            }
        }
        // A null original designation counts as unchanged while the field is empty; otherwise the
        // texts must match exactly. The summary follows the same rule, and the picture is not
        // compared.
        if(user.getDesignation() == null && !editTextDesignation.getText().toString().isEmpty()){
            showBackConfirmation();
            return;
        }
        if(user.getDesignation() != null){
            if(!editTextDesignation.getText().toString().equals(user.getDesignation())){
                showBackConfirmation();
                return;
            }
        }
        if(user.getSummary() == null && !editTextIntro.getText().toString().isEmpty()){
            showBackConfirmation();
            return;
        }
        if(user.getSummary() != null){
            if(!editTextIntro.getText().toString().equals(user.getSummary())){
                showBackConfirmation();
                return;
            }
        }
        // Reached only when every compared field matches.
        supportFinishAfterTransition();
    }

    public void showBackConfirmation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddBasicInfoActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.back_confirmation));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            // Yes discards the edits and closes with the activity transition; Cancel stays on the
            // form.
            supportFinishAfterTransition();
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    class BasicDetailsResponseLIstener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The picture upload starts only after the text update succeeds; the dialog stays up,
            // and SendPicture closes the screen.
            if(imageTaken){
                sendPicture();
            }else {
                progressDialog.hide();
                Toast.makeText(getBaseContext(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };
                // Without a picture, the screen closes after 200 ms with RESULT_OK.
                handler.postDelayed(r, 200);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Failure shows a toast and leaves the form open; no picture is uploaded.
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }
}
