/*
 * Lets the user attach up to ControllerActivity.MAX_ATTACHMENTS (5) images to a post from the
 * camera, the gallery or a combined chooser, shows each as a removable thumbnail, and returns the
 * URI list to the caller. The camera and gallery actions check the count, then request runtime
 * permissions, and onRequestPermissionsResult resumes the same action after a grant. Every image
 * source reports under request code 2. processReceivedImageFromIntent decides whether a result is
 * a camera capture written to cameraFileUri or a picked Uri, and insertImageInList adds it to both
 * the list and the thumbnail strip. Next returns the list, Skip returns RESULT_OK without one, and
 * back returns RESULT_CANCELED.
 */
package com.vallanex.newpost;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SelectPictureActivity extends NetworkAppCompatActivity {

    private LinearLayout layoutCamera;
    private LinearLayout layoutGallery;
    private LinearLayout layoutImageWidget;
    private LinearLayout layoutImageList;
    private ImageButton imageButtonCamera;
    private ImageButton imageButtonGallery;
    private ImageButton imageButtonAddImage;
    private Button buttonSkip;
    private Button buttonNext;
    /**
     * Source of the URIs returned by Next; insertImageInList and each thumbnail's remove button
     * keep it matched with the strip of views.
     */
    private ArrayList<Uri> selectedImagesUriList;
    /**
     * File target passed to the camera via EXTRA_OUTPUT; its last path segment is later used to
     * find the written file in the Vallanex folder.
     */
    private Uri cameraFileUri;
    /**
     * One request code serves camera, gallery and chooser results; onActivityResult matches it as
     * the literal 2.
     */
    private static int REQUEST_LOAD_IMAGE = 2;
    private HorizontalScrollView scrollViewImages;
    /**
     * Each permission code tells onRequestPermissionsResult which action to resume after a grant.
     * The read code shares the value 2 with REQUEST_LOAD_IMAGE, but permission results and
     * activity results arrive through separate callbacks.
     */
    private int CAMERA_PERMISSION_CODE = 1;
    private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
    private int WRITE_PERMISSION_CODE = 3;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);

        selectedImagesUriList = new ArrayList<Uri>();

        layoutCamera = findViewById(R.id.layout_camera);
        // Tapping the row forwards to the camera button, so both go through the same count and
        // permission checks; the button is assigned before any click can happen.
        layoutCamera.setOnClickListener(view -> {
            imageButtonCamera.performClick();
        });
        imageButtonCamera = findViewById(R.id.imageButton_camera);
        imageButtonCamera.setOnClickListener(view -> {
            // The cap is checked before any permission prompt; at 5 images a toast is shown
            // instead. The analytics event is sent either way.
            if(selectedImagesUriList.size() < ControllerActivity.MAX_ATTACHMENTS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The camera permission comes first; openCameraIntent then checks write
                    // access, so a first use can bring two prompts one after another.
                    if (ActivityCompat.checkSelfPermission(SelectPictureActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SelectPictureActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                    } else {
                        openCameraIntent();
                    }
                } else {
                    openCameraIntent();
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Create post missing attachment camera icon clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        layoutGallery = findViewById(R.id.layout_gallery);
        layoutGallery.setOnClickListener(view -> {
            if(selectedImagesUriList.size() < ControllerActivity.MAX_ATTACHMENTS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // After a grant, onRequestPermissionsResult opens the gallery.
                    if (ActivityCompat.checkSelfPermission(SelectPictureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SelectPictureActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
                    } else {
                        openGalleryIntent();
                    }
                } else {
                    openGalleryIntent();
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Create post missing attachment gallery icon clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        imageButtonGallery = findViewById(R.id.imageButton_gallery);
        imageButtonGallery.setOnClickListener(view -> {
            layoutGallery.performClick();
        });

        layoutImageWidget = findViewById(R.id.layout_image_widget);
        layoutImageList = findViewById(R.id.layout_image_list);
        imageButtonAddImage = findViewById(R.id.imageButton_add_image);
        imageButtonAddImage.setOnClickListener(view -> {
            if (selectedImagesUriList.size() < ControllerActivity.MAX_ATTACHMENTS) {
                openImageIntent();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();
            }
        });
        scrollViewImages = findViewById(R.id.scrollView_images);

        buttonSkip = findViewById(R.id.button_skip);
        // Skip returns RESULT_OK with an empty intent, so the caller reads a null image list and
        // treats the step as skipped.
        buttonSkip.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Create post missing attachment skip clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        buttonNext = findViewById(R.id.button_next);
        // Next returns the current list, which may be empty if every thumbnail was removed.
        buttonNext.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putParcelableArrayListExtra("selectedImagesUriList", selectedImagesUriList);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });
        
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_attachment);

        progressDialog = new ProgressDialog(SelectPictureActivity.this, 2);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        
        // Restored URIs are inserted again to rebuild their thumbnails; the intent's images are
        // added only on the first creation, as the restored list already holds them.
        if(savedInstanceState != null) {
            cameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
            if(savedInstanceState.<Uri>getParcelableArrayList("selectedImagesUriList") != null) {
                if(savedInstanceState.getParcelableArrayList("selectedImagesUriList") != null) {
                    for (Uri uri : savedInstanceState.<Uri>getParcelableArrayList("selectedImagesUriList")) {
                        insertImageInList(uri);
                    }
                }
            }
        } else if(getIntent().<Uri>getParcelableArrayListExtra("selectedImagesUriList") != null) {
            if (getIntent().getParcelableArrayListExtra("selectedImagesUriList") != null && !getIntent().getParcelableArrayListExtra("selectedImagesUriList").isEmpty()) {
                List<Uri> uriList = getIntent().getParcelableArrayListExtra("selectedImagesUriList");
                for (Uri uri : uriList) {
                    synchronized (selectedImagesUriList) {
                        insertImageInList(uri);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The list lets onCreate rebuild the thumbnails. cameraFileUri is kept so a capture result
        // that arrives after recreation can still be found.
        savedInstanceState.putParcelableArrayList("selectedImagesUriList", selectedImagesUriList);
        savedInstanceState.putParcelable("cameraFileUri", cameraFileUri);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Create Post Add Attachment Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * The Uri joins the list first. The thumbnail is then decoded at a requested 100 by 100
     * through Utility and inflated from image_thumbnail, where child 0 shows the image and child 1
     * removes it. Exceptions are printed and otherwise ignored.
     */
    private void insertImageInList(final Uri a_uri) {
        try {
            layoutImageWidget.setVisibility(View.VISIBLE);

            selectedImagesUriList.add(a_uri);
            final Bitmap bitmap = Utility.decodeSampledBitmapFromUri(SelectPictureActivity.this, a_uri, 100, 100);
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout thumbnailItemView = (FrameLayout) inflater.inflate(R.layout.image_thumbnail, null);
            ((ImageView) thumbnailItemView.getChildAt(0)).setImageBitmap(bitmap);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Index 0 puts the newest thumbnail at the start of the strip.
            layoutImageList.addView(thumbnailItemView, 0, layoutParams);
            // The scroll to the right end runs now and again 100 ms later, once the new view has
            // been laid out.
            scrollViewImages.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollViewImages.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 100L);
            scrollViewImages.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

            ImageView imageButton = (ImageView) thumbnailItemView.getChildAt(1);
            // The tag carries the Uri so the remove handler can drop the matching entry.
            // List.remove(Object) drops only the first equal Uri, so with duplicates one entry
            // leaves along with this view.
            imageButton.setTag(a_uri);
            imageButton.setOnClickListener(view -> {
                View parentView = (View) view.getParent();
                if (parentView != null) {
                    Uri uri = (Uri) view.getTag();
                    if(uri != null) {
                        selectedImagesUriList.remove(uri);
                    }
                    layoutImageList.removeView(parentView);
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Navigation")
                        .setAction("Create post review removev attachment item cross clicked")
                        .setLabel(VallaNex.getUserName())
                        .build());
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processReceivedImageFromIntent(final Intent data) {
        try {
            Uri imageUri = null;
            boolean isCamara;
            // Some camera apps return no data when EXTRA_OUTPUT is set, so a result with no data Uri
            // is treated as a camera capture; otherwise a null action counts as a gallery pick.
            if (data == null || data.getData() == null) {
                // A camera result is resolved from cameraFileUri, so that field must still hold
                // the target chosen when the capture began.
                isCamara = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamara = false;
                } else {
                    isCamara = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }

            if (isCamara) {
                // The captured file is found by the last path segment of cameraFileUri inside the
                // Vallanex folder, shrunk by Utility.resizeImage with 500 by 500, and returned as
                // a file Uri. A capture named abc.jpg resolves to Vallanex/abc.jpg on external
                // storage.
                final File rawFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Vallanex" + File.separator, cameraFileUri.getLastPathSegment());
                Utility.resizeImage(rawFile, 500, 500);
                imageUri = Uri.fromFile(rawFile);
            } else {
                // A picked image is turned into a filesystem path by Utility.getPath and wrapped
                // in a file Uri. Any exception on either path shows the image_selection_error
                // toast.
                if (data.getData() != null) {
                    final String path = Utility.getPath(SelectPictureActivity.this,  data.getData());
                    imageUri = Uri.fromFile(new File(path));
                }
            }

            if (imageUri != null) {
                insertImageInList(imageUri);
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Second permission step on the camera path. The capture file is placed on external storage,
     * so write access is needed; after a grant, onRequestPermissionsResult calls
     * processCameraIntent.
     */
    private void openCameraIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                processCameraIntent();
            } else {
                ActivityCompat.requestPermissions(SelectPictureActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CODE);
            }
        } else {
            processCameraIntent();
        }
    }

    public void processCameraIntent() {
        // Images go to a Vallanex folder on external storage; a random UUID name keeps captures
        // from overwriting one another.
        File imageDir = new File(Environment.getExternalStorageDirectory()  + File.separator  + "Vallanex" + File.separator);
        imageDir.mkdirs();
        // A random UUID file name keeps each capture from overwriting an earlier one.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        final File imageFile = new File(imageDir, fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraFileUri = FileProvider.getUriForFile(SelectPictureActivity.this, getApplicationContext().getPackageName() + ".provider",imageFile);
        } else {
            cameraFileUri = Uri.fromFile(imageFile);
        }
        final Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        // The capture result arrives in onActivityResult under code 2.
        startActivityForResult(capture, REQUEST_LOAD_IMAGE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The three checks are separate ifs, and only the first grant result is read, because each
        // request asks for a single permission.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if  (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
            } else {
                Toast.makeText(this,"Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == WRITE_PERMISSION_CODE) {
            if  (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                processCameraIntent();
            } else {
                Toast.makeText(this,"Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE) {
            if  (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                openGalleryIntent();
            } else {
                Toast.makeText(this,"Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openGalleryIntent() {
        // ACTION_PICK on the MediaStore images collection; the chosen content Uri comes back as
        // the result data.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, REQUEST_LOAD_IMAGE );
    }

    /**
     * Handle picture options
     */
    private void openImageIntent() {

        // Determine Uri of camera image to  save.
        File root = new File( Environment.getExternalStorageDirectory()
                + File.separator + "Vallanex" + File.separator);
        // Prepares the same kind of UUID-named capture target as processCameraIntent, so a camera
        // chosen from the chooser writes there.
        root.mkdirs();
        String fileName = UUID.randomUUID().toString() + ".jpg";
        final File cameraImageFile = new File(root, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraFileUri = FileProvider.getUriForFile(SelectPictureActivity.this, getApplicationContext().getPackageName() + ".provider", cameraImageFile);
        } else {
            cameraFileUri = Uri.fromFile(cameraImageFile);
        }

        if (cameraFileUri != null) {
            // Camera.
            final List<Intent> cameraIntents = new ArrayList<Intent>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = getPackageManager();
            // One explicit capture intent is made for each installed camera activity, each
            // carrying EXTRA_OUTPUT. They are offered as initial intents next to the
            // ACTION_GET_CONTENT gallery intent in a single chooser.
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName,
                        res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                cameraIntents.add(intent);
            }

            // Filesystem.
            final Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

            // Chooser of filesystem options.
            final Intent chooserIntent = Intent.createChooser(galleryIntent,
                    "Select Source");

            // Add the camera options.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            startActivityForResult(chooserIntent, REQUEST_LOAD_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultcode, final Intent data) {

        // Only RESULT_OK results under code 2 are handled; cancelled captures and picks are
        // ignored.
        if (resultcode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    processReceivedImageFromIntent(data);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes without setting a result, so the caller receives the
                // default RESULT_CANCELED, as with back.
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
