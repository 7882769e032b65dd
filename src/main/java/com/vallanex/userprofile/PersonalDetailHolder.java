/*
 * Shows the personal details card of a profile: current city, phone, and a resume that can be
 * uploaded, opened or downloaded. populateData parses the stored resume JSON and fills the views.
 * The upload button checks read permission and opens a file picker through the activity; the
 * picker's result must be handed back to processFileData. That method accepts pdf or doc paths and
 * posts the file, and SendPicture parses the server's reply into the resume and redraws the card.
 * mTResume is the state shared by display, download and open, and the download and open actions
 * are skipped while it is null.
 */
package com.vallanex.userprofile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallanex.common.FileDownLoadasync;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dtos.user.TLocation;
import dtos.user.TPersonalUserProfile;
import dtos.user.TResume;

import java.io.ByteArrayOutputStream;
import java.io.File;

import utils.FileUtils;

public class PersonalDetailHolder extends RecyclerView.ViewHolder  {

    public CardView cardview;
    private LinearLayout layoutCard;
    private UserProfileFragment userProfileFragment = null;
    private TPersonalUserProfile user = null;
    private TextView textViewLocation, textViewPhoneNumber, textViewResumeName, textViewMoreLocations, textViewResumeMessage;
    private ImageView imageViewResumeFile;
    private LinearLayout layoutResumeDownload;
    private ProgressBar uploadProgress;
    private Activity activity;
    public static int REQUEST_LOAD_FILE = 1;
    public static int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
    public static int WRITE_PERMISSION_CODE = 3;
    Uri selectedFile = null;
    private String selectedFilePath;
    ProgressDialog progressDialog;
    TResume mTResume;
    String tempFileName;
    private ImageButton imageButtonDOwnloadResume, imagebuttonUploadResume;
    private AppCompatButton buttonChangePassword;


    public PersonalDetailHolder(View view, boolean isLocalUser, final UserProfileFragment fragment, final Activity activity) {
        super(view);
        this.userProfileFragment = fragment;
        textViewLocation = (TextView) view.findViewById(R.id.textView_address);
        textViewPhoneNumber = (TextView) view.findViewById(R.id.textView_phone_number);
        textViewResumeName = (TextView) view.findViewById(R.id.textView_resume_name);
        imageViewResumeFile= (ImageView) view.findViewById(R.id.imageView_resume_file);
        textViewMoreLocations= (TextView) view.findViewById(R.id.textView_more_locations);
        layoutResumeDownload=(LinearLayout)view.findViewById(R.id.layout_resume_download);
        uploadProgress=(ProgressBar)view.findViewById(R.id.progress_upload);
        textViewResumeMessage = (TextView)view.findViewById(R.id.textView_resume_msg);
        imageButtonDOwnloadResume=(ImageButton)view.findViewById(R.id.image_button_download_resume);
        buttonChangePassword = (AppCompatButton) view.findViewById(R.id.button_changePassword);


        view.setOnClickListener(view1 -> {
            Log.d("Vallanex", "card clicked");
        });

        imagebuttonUploadResume=(ImageButton)view.findViewById(R.id.imagebutton_upload_resume);
        imagebuttonUploadResume.setOnClickListener(view1 -> {
            selectFile();
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-User-Data")
                    .setAction("Profle personal details upload resume clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
        this.activity=activity;
        // Overriding onBackPressed dismisses the dialog on the back key even though
        // setCancelable(false) below would otherwise ignore it; touches outside still do nothing.
        progressDialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_DARK){
            @Override
            public void onBackPressed() {
                progressDialog.dismiss();
            }
        };
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        // The upload bar stays hidden until sendFile shows it.
        uploadProgress.setVisibility(View.GONE);

        imageButtonDOwnloadResume.setOnClickListener(view1 -> {
            // The analytics event is sent even when there is no resume to download.
            if(mTResume!=null)
            startDownLoad();

            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-User-Data")
                    .setAction("Profle personal details download resume clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        textViewResumeName.setOnClickListener(view1 -> {
            if(mTResume!=null) {
                // Opens the resume URL in the app's web screen; the analytics event below is sent
                // whether or not a resume exists.
                Intent intent=new Intent(activity, CommonWebActivity.class);
                intent.putExtra("url",mTResume.getResumeUrl());
                activity.startActivity(intent);
            }
            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                    .setAction("Profle personal details resume name clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });

        textViewMoreLocations.setOnClickListener(view1 -> {


            // The whole profile object goes as an extra, and the result returns to the activity,
            // not the fragment, under REQUEST_ADD_CONTACT.
            Intent intent = new Intent(activity, AddPersonalDetailActivity.class);
            intent.putExtra("user", user);
            activity.startActivityForResult(intent, UserProfileFragment.REQUEST_ADD_CONTACT);

            VallaNex.tracker().send(new HitBuilders.EventBuilder().setCategory("Android-Navigation")
                    .setAction("Profile personal details more  location clicked")
                    .setLabel(VallaNex.getUserName())
                    .build());
        });
    }

    /**
     * Location and phone are cleared first so a recycled holder shows nothing stale when the new
     * profile lacks them.
     */
    public void populateData(TPersonalUserProfile user) {
        this.user = user;
        textViewLocation.setText("");
        textViewPhoneNumber.setText("");
        textViewMoreLocations.setText(R.string.see_all_locations);

        // mTResume is replaced only when resume JSON is present; a null or empty value leaves any
        // earlier resume in place.
        if(user.getResumeDetails() != null && !user.getResumeDetails().isEmpty()){
            Gson gson = new Gson();
            mTResume=gson.fromJson(user.getResumeDetails(), TResume.class);
        }
        // Loops over every location and keeps the city of the last one flagged present; if none is
        // present the view stays empty. For example, locations [A present, B not, C present] show
        // C's city.
        if (user.getLocations() != null && user.getLocations().size() > 0) {
            for (int i = 0; i < user.getLocations().size(); i++) {
                TLocation location = user.getLocations().get(i);
                if (location.isPresent()) {
                    textViewLocation.setText(location.getCity());
                }
            }
        }
        textViewPhoneNumber.setText(user.getContact());

        // Hides the change-password button when the profile's uuid equals the logged-in user's
        // uuid; otherwise its visibility is left as it was.
        if(VallaNex.getLocalUser() != null && VallaNex.getLocalUser().getUuid().equals(user.getUuid())){
            buttonChangePassword.setVisibility(View.GONE);
        }
        poplateResume();
    }

    /**
     * On API 23 and up, READ_EXTERNAL_STORAGE must be granted at run time. Without it, only the
     * permission request is made and the picker is not opened in this call. Older versions open
     * the picker directly.
     */
    private void selectFile() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
          if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                  != PackageManager.PERMISSION_GRANTED) {
              ActivityCompat.requestPermissions(activity,
                      new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                      READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
          } else {
            openFileIntent();
          }
        }
        else {
        openFileIntent();
        }
    }


  /**
   * Any content type is offered; the extension check happens after the pick, in processFileData.
   * The result arrives at the activity under REQUEST_LOAD_FILE.
   */
  void openFileIntent(){
    Intent i = new Intent();
    i.setAction(Intent.ACTION_GET_CONTENT);

    i.setType("*/*");
    activity.startActivityForResult(i, REQUEST_LOAD_FILE);
  }

    /**
     * Expects the Intent returned by the picker. The raw URI path is assigned first and then
     * replaced by the path from FileUtils.getFilePath; a null from it ends the flow with no
     * message.
     */
    void processFileData(Intent data){

        if (data != null && data.getData() != null) {
           String filePath=data.getData().getPath();
            Uri fileUri = data.getData();
            selectedFilePath=filePath;
            selectedFilePath= FileUtils.getFilePath(activity,fileUri);

            if (selectedFilePath != null) {
             // The check is a substring match on the lowercased path, so ".pdf", ".doc" and
             // ".docx" pass anywhere in it; for example /sdcard/CV.PDF lowercases to
             // /sdcard/cv.pdf and is accepted.
             if(selectedFilePath.toLowerCase().contains(".pdf")|| selectedFilePath.toLowerCase().contains(".doc")){
              //upload file
              sendFile();
             }
             else{
              Toast.makeText(activity, activity.getString(R.string.document_formate_required), Toast.LENGTH_LONG).show();
             }
            }

        }

    }



    /**
     * Posts the chosen file as the multipart field "file" to the resume endpoint, with the :uuid
     * placeholder replaced by the profile's uuid; SendPicture receives the response.
     */
    private void sendFile() {

        uploadProgress.setVisibility(View.VISIBLE);
        File file = new File(selectedFilePath);
        // The size is truncated to whole megabytes, so a 5.9 MB file gives 5 and is sent, while an
        // exactly 6 MB file gives 6 and is refused.
        long length = file.length()/1024/1024;
        if(length>5) {
            Toast.makeText(activity, activity.getString(R.string.document_size_error), Toast.LENGTH_SHORT).show();
            return;
        }
        tempFileName=file.getName();
        String url = ("https://api.service.example/api/v2/users/:uuid/resume").replace(":uuid",user.getUuid());
        Toast.makeText(activity, activity.getString(R.string.uploading_resume), Toast.LENGTH_LONG).show();
        RequestParams params = new RequestParams();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] imageBytes = baos.toByteArray();
        // If the file cannot be attached, the exception is ignored and the request is still
        // posted.
        try {
            params.put("file", file);
        } catch (Exception e) {
        }
        Networking networkObj = VallaNex.getNetworkObj();
        // Nothing is sent when no Networking object is available.
        if(networkObj != null)
            networkObj.postDataRequestParams(url, params, new SendPicture());
    }


    /**
     * Response callbacks for the upload; they update this holder's views and its mTResume.
     */
    class SendPicture extends OnGetResponse {

        @Override
        public void onSuccess(int mstatusCode, Header[] headers, byte[] responseBody) {
            // The body is logged only when present; a null body logs "null".
            Log.e("success", "" + (responseBody != null ? new String(responseBody) : null));
            progressDialog.hide();

            Toast.makeText(activity, activity.getString(R.string.update_success), Toast.LENGTH_LONG).show();
            Log.d("Upload Response", "" + (responseBody != null ? new String(responseBody) : null));
            // The reply body is parsed as the new resume JSON and the card is redrawn from it; a
            // null body keeps the old resume.
            if(responseBody!=null){
                Gson gson = new Gson();
               mTResume =  gson.fromJson(new String(responseBody), TResume.class);
               poplateResume();
            }
        }


        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            uploadProgress.setVisibility(View.VISIBLE);
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // Percent done as a whole number: 512000 of 1024000 bytes gives 51200000 /
                    // 1024000 = 50. Multiplying before dividing keeps integer division from
                    // turning every partial value into 0.
                    long st = bytesWritten * 100;
                    st = st / totalSize;
                    uploadProgress.setProgress((int) st);
                    Log.e("progress", "" + (double) st);
                }
            });

        }

        @Override
        public void onFailure(int mstatusCode, byte[] responseBody) {
            // On failure the card switches to the first-upload message even if a resume was shown
            // before, while mTResume itself is kept.
            progressDialog.hide();
            uploadProgress.setVisibility(View.GONE);
            Toast.makeText(activity,activity.getString(R.string.update_error), Toast.LENGTH_LONG).show();
            resumeNotUploaded();

        }
    }

    /**
     * Needs mTResume to be non-null. ".docx" is tested before ".doc" because every docx name also
     * contains ".doc"; a name matching neither keeps the previous icon.
     */
    void resumeUploaded()
     {   textViewResumeMessage.setText(activity.getString(R.string.upload_New_resume_msg));
        layoutResumeDownload.setVisibility(View.VISIBLE);
       if (mTResume.getFileName().contains(".pdf")) {
        imageViewResumeFile.setImageResource(R.drawable.icon_pdf_file_new_theme);
       }
       else if (mTResume.getFileName().contains(".docx")) {
        imageViewResumeFile.setImageResource(R.drawable.icon_docx_file_new_theme);
       } else if (mTResume.getFileName().contains(".doc")) {
        imageViewResumeFile.setImageResource(R.drawable.icon_doc_file_new_theme);
       }
       uploadProgress.setVisibility(View.GONE);
   }

    private void resumeNotUploaded()
    {
        textViewResumeMessage.setText(activity.getString(R.string.upload_first_resume_msg));
        layoutResumeDownload.setVisibility(View.GONE);
        uploadProgress.setVisibility(View.GONE);
    }

    /**
     * Redraw shared by populateData and a successful upload: shows the file name and download
     * block when a resume exists, or the upload prompt otherwise.
     */
    private void poplateResume()
    {
        if(mTResume !=null) {
            textViewResumeName.setText(mTResume.getFileName());
            resumeUploaded();
        }
        else{
            resumeNotUploaded();
        }
    }

    /**
     * On API 23 and up the download starts only if write permission is already granted; otherwise
     * a permission request is made and this call downloads nothing.
     */
    void startDownLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new FileDownLoadasync(activity, mTResume.getResumeUrl()).execute(mTResume.getFileName());
            } else {
                requestWritePermission();
            }
        }
        else {

            new FileDownLoadasync(activity, mTResume.getResumeUrl()).execute(mTResume.getFileName());
        }
    }
    private void requestWritePermission() {
        //ask for the permission
        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_PERMISSION_CODE);
    }
}
