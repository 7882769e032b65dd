/*
 * Shows a profile picture full-screen and lets the profile's owner replace it. The profile and an
 * optional bitmap arrive as intent extras. populateData shows the bitmap first, then loads a
 * larger image from the thumbnail URL. The camera icon opens a chooser, which either checks
 * runtime permissions and starts the camera or gallery intent, or dismisses the dialog.
 * onActivityResult passes the returned image to processReceivedImageFromIntent, which puts it in
 * the 1:1 crop view with the overlay on. Save then crops the image, writes it to a file on a
 * background thread, and returns that file's path to the caller as the "data" extra.
 */
package com.vallanex.userprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import dtos.user.TPersonalUserProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class ProfilePictureActivity extends NetworkAppCompatActivity {

    /**
     * The camera and the gallery both use this request code. processReceivedImageFromIntent tells
     * the two apart by looking at the returned intent.
     */
    private static int REQUEST_LOAD_IMAGE = 1;
    private int CAMERA_PERMISSION_CODE = 1;
    private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
    Button buttonSaveImage;
    CropImageView imageViewPicture;
    ImageView imageViewRotated;
    ImageView imageViewCamera;
    boolean imageTaken = false;
    /**
     * This keeps the output URI given to the camera app, because a camera result gives no data URI
     * to read it from.
     */
    private Uri cameraFileUri;
    private TPersonalUserProfile user  = null;
    private ProgressBar progressBarNewsfeed = null;
    ProgressDialog progressDialog;
    Bitmap avtar = null;
    Bitmap profileBitmap;
    private Target target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_full_screen_activity);
        initUiElement();
        // populateData runs only when a "user" extra is present, so without it the screen shows no
        // image.
        if( getIntent().getSerializableExtra("user") != null){
            user =  (TPersonalUserProfile) getIntent().getSerializableExtra("user");
            profileBitmap = (Bitmap) getIntent().getParcelableExtra("bitmap");
            if (user != null){
                populateData();
            }
        }
        //progress bar
        progressDialog = new ProgressDialog(this,2){
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
    }
    public void initUiElement(){
        imageViewPicture = (CropImageView) findViewById(R.id.imageViewProfile);
        imageViewRotated = findViewById(R.id.imageViewRotated);
        imageViewCamera = findViewById(R.id.imageViewCamera);
        buttonSaveImage = findViewById(R.id.buttonSaveImage);
        progressBarNewsfeed = (ProgressBar) findViewById(R.id.progressBar_newsfeed) ;
        // The fixed 1:1 ratio makes Save always produce a square crop. The overlay stays hidden
        // until a new image is picked.
        imageViewPicture.setAspectRatio(1,1);
        imageViewPicture.setFixedAspectRatio(true);
        imageViewPicture.setShowCropOverlay(false);
        imageViewPicture.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        imageViewCamera.setOnClickListener((view) -> selectImage());
        // Each tap rotates the image by another 90 degrees, and the crop is taken from the rotated
        // image.
        imageViewRotated.setOnClickListener((view) -> imageViewPicture.rotateImage(90));
        buttonSaveImage.setOnClickListener((view) -> {
            // The crop is read when Save is tapped, so it reflects the overlay position and
            // rotation at that moment.
            avtar = imageViewPicture.getCroppedImage();
            sendPicture();
        });
    }
    public void populateData(){
        // The passed bitmap is cut to a centered square and shown at once, before the network
        // image arrives and replaces it.
        if (profileBitmap != null){
            this.imageViewPicture.setImageBitmap(croppedBitmap(profileBitmap));
        }
        // getThumbnailUrl must not be null here, because isEmpty is called on it directly.
        if (!user.getThumbnailUrl().isEmpty()){
            System.out.println(user.getThumbnailUrl());
            // Picasso holds targets weakly, so the target is kept in a field until the
            // callback fires.
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    profileBitmap = bitmap;
                    imageViewPicture.setImageBitmap(bitmap);
                    progressBarNewsfeed.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(imageViewPicture.getContext(), R.anim.alpha_animation);
                    imageViewPicture.startAnimation(animation);
                }
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    progressBarNewsfeed.setVisibility(View.GONE);
                    loadThumbnail();
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    progressBarNewsfeed.setVisibility(View.VISIBLE);
                }
            };
            // Every "_t" in the URL is removed to request the larger image, for example
            // ".../abc_t.jpg" becomes ".../abc.jpg", and the result is sized to 500 by 500. If
            // that load fails, onBitmapFailed falls back to the thumbnail URL as it is.
            VallaNex.getPicasso().load(user.getThumbnailUrl().replace("_t","")).placeholder(R.drawable.avatar_100x100).resize(500,500).into(target);
        }
        // Only the owner of the profile, matched by UUID, sees the camera icon, so only they can
        // reach the replace flow.
        if(VallaNex.getLocalUser().getUuid().equals(user.getUuid())){
            imageViewCamera.setVisibility(View.VISIBLE);
        }
    }

    public void loadThumbnail(){
        // The crop view loads the URI asynchronously, and onBitmapFailed uses this as the
        // fallback.
        imageViewPicture.setImageUriAsync(Uri.parse(user.getThumbnailUrl()));
    }
    private void selectImage()  {
        final CharSequence[] items = { "Take Photo", "Choose from Gallery",
                "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            // The chosen option is matched by its label text, so these strings must stay the same
            // as the entries in items.
            if (items[item].equals("Take Photo")) {
                if( Build.VERSION.SDK_INT >= 23 ) {
                    // On API 23 and above, the camera needs both CAMERA and
                    // WRITE_EXTERNAL_STORAGE. If either is missing, the request is made and the
                    // flow continues in onRequestPermissionsResult.
                    if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ){
                        openCameraIntent();
                    }else{
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CAMERA_PERMISSION_CODE);
                    }
                } else {
                    openCameraIntent();
                }
                // This event is sent whether or not the permission was granted.
                VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-App-Engagement").setAction("Camera Button Clicked").setLabel("Attachment Screen Android App").build());
            } else if (items[item].equals("Choose from Gallery")) {
                if( Build.VERSION.SDK_INT >= 23 ) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
                    }else {
                        openGalleryIntent();
                    }
                }else {
                    openGalleryIntent();
                }

            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void openCameraIntent() {
        // The folder is created under external storage if it does not exist. A random UUID name
        // gives each capture its own file.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Vallanex" + File.separator);
        root.mkdirs();
        String fname = UUID.randomUUID().toString()+".jpg";
        final File cameraImageFile = new File(root,fname);

        if (Build.VERSION.SDK_INT >= 24) {
            cameraFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraImageFile);
        } else {
            cameraFileUri = Uri.fromFile(cameraImageFile);
        }
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,cameraFileUri);
        startActivityForResult(intentCamera,REQUEST_LOAD_IMAGE);

    }

    private void openGalleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent,REQUEST_LOAD_IMAGE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denial shows a toast and starts nothing. The user has to tap the camera icon again to
        // retry.
        if(requestCode == CAMERA_PERMISSION_CODE){
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCameraIntent();
            }else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE){
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openGalleryIntent();
            }else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOAD_IMAGE) {
                processReceivedImageFromIntent(data);
            }
        }
    }

    private void processReceivedImageFromIntent(Intent data) {
        try {
            // A result with no intent, no data URI, or the capture action counts as a camera shot
            // and is read from cameraFileUri. Anything else counts as a gallery pick.
            boolean isCameraImage = (data == null) || (data.getData() == null) || (data.getAction() == null ? false : data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
            Uri fileUri = null;
            if(isCameraImage) {
                fileUri = cameraFileUri;
            } else if(data.getData()!= null) {
                // The content URI from the gallery is turned into a file path by Utility.getPath,
                // then wrapped back into a file URI for the sampling step.
                String picturePath = Utility.getPath(this,data.getData());
                fileUri = Uri.fromFile(new File(picturePath)) ;
            }

            if(fileUri != null) {
                // The bitmap is loaded already sampled and rotated. Turning the overlay on and
                // showing Save lets the user frame the new picture.
                avtar = Utility.handleSamplingAndRotationBitmap(this,fileUri);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(avtar, avtar.getWidth(), avtar.getHeight(), true);
                imageViewPicture.setImageBitmap(avtar);
                imageViewPicture.setShowCropOverlay(true);
                buttonSaveImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Upload response handler. On success it hides the dialog, shows a toast, and after 2000 ms
     * sets RESULT_OK and finishes. On failure it hides the dialog and stays open.
     */
    class SendPicture extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.update_success), Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                setResult(RESULT_OK);
                finish();
            }, 2000);

        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse){
            progressDialog.hide();
            Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Compression and the file write run on a background thread; runOnUiThread returns the
     * result on the UI thread.
     */
    private void sendPicture(){
        // This dialog is local and separate from the progressDialog field, so SendPicture never
        // hides it. It is dismissed on the UI thread just before finish.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Preparing image to upload");
        progressDialog.show();
        new Thread(new Runnable(){
            public synchronized void run(){
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect on the output.
                avtar.compress(Bitmap.CompressFormat.PNG,50, bytes);
                byte [] image = bytes.toByteArray();
                final String temporaryFileLocation = Utility.writeToFile(new File(getFilesDir().getPath()+"profile.png"),image);

                runOnUiThread(() ->{
                    Intent intent = new Intent();
                    // The caller gets the path of the written file in the "data" extra and reads
                    // the image from there.
                    intent.putExtra("data",temporaryFileLocation);
                    setResult(RESULT_OK , intent);
                    progressDialog.dismiss();
                    finish();
                });
            }
        }).start();
    }
    /**
     * Cuts the largest centered square from the bitmap. For 800 by 600 it takes x = 400 - 300 =
     * 100, y = 0 and size 600. For 600 by 800 it takes x = 0, y = 100 and size 600.
     */
    public Bitmap croppedBitmap(Bitmap bitmap){
        Bitmap new_bitmap;
        if(bitmap.getWidth() >= bitmap.getHeight()) {
            new_bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
        } else {
            new_bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        return new_bitmap;
    }

}
