package com.vallanex.nativeui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.FileDownLoadasync;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.polling.PollFetcherCommunicator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import dtos.poll.TPoll;
import dtos.post.TComment;
import dtos.post.TMultimedia;
import dtos.post.TPostDetail;
import dtos.post.TReply;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.CountDownTimer;

public class PostDetailActivity extends NetworkAppCompatActivity implements
        View.OnClickListener,
        PollFetcherCommunicator,
        CommentCardHolder.CommentCardInteractor,
        CommentSuggestionAdapter.CommentSuggestionAdapterDelegate {

    public static int numOfInstances = 0;
    public static boolean isClosingActivities = false;
    AttachmentPagerFragment attachmentPagerFragment;
    private LinearLayout layout_206, layoutComment;
    private ImageView imageViewAttachment;
    private FrameLayout layoutAttachment;
    private FrameLayout layoutPostDetailsParent;
    private CountDownTimer timer;
    private ProgressDialog progressDialog;
    private Menu menu;
    private RelativeLayout relativeKeyboardClose;
    private int WRITE_PERMISSION_CODE = 3, CAMERA_PERMISSION_CODE = 101, READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 102;
    private FrameLayout layoutImagePreview;
    private ImageView imageViewAttached;
    private Uri fileUri;
    private TPostDetail post = null;
    String downloadCTAURL = "";

    /**
     * Handles an image returned from the camera or gallery picker and shows it as a pending
     * comment attachment. Any exception ends in the image_selection_error toast.
     */
    private void processReceivedImageFromIntent(Intent data) {

        try {

            /***
             *  Get the result for picture being picked from either camera or gallery. (Note: If data is null
             *  it means the update is coming from Camera otherwise from gallery picker)
             */
            boolean isFromCamera = false;
            // A non-null fileUri is treated as a camera capture even when an Intent came back, so
            // a gallery pick made after an earlier capture in this activity is read as a camera
            // result.
            if (data == null || fileUri != null) {
                isFromCamera = true;
            } else {
                if ((data.getAction() != null) && (data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
                    isFromCamera = true;
                }
            }

            String imagePath = null;
            if (isFromCamera) {
                if (fileUri != null) {
                    // Only the last path segment of fileUri is kept; the file is then looked up
                    // under the MedForum folder on external storage, so the capture must have been
                    // written there under the same name.
                    imagePath = fileUri.toString().substring(fileUri.toString().lastIndexOf("/") + 1);
                    String filePath = Environment.getExternalStorageDirectory() + File.separator +
                            "MedForum" + File.separator + imagePath;

                    File f = new File(filePath);
                    addItemToAttachments(f.getAbsolutePath());
                }
            } else {
                if (data.getData() != null) {
                    String mediaPath = Utility.getPath(this, data.getData());
                    // A null mediaPath gives Uri.fromFile(null), which throws; the outer catch
                    // then shows the selection-error toast instead of attaching anything.
                    fileUri = Uri.fromFile((mediaPath != null) ? new File(mediaPath) : null);
                    // On success fileUri now points at the picked file, and uploadAttachment later
                    // reads it through fileUri.getPath().
                    if (fileUri != null) {
                        addItemToAttachments(mediaPath);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows the preview strip and loads the file into imageViewAttached. The layout views must
     * already be bound, and a null path throws in the File constructor.
     */
    public void addItemToAttachments(String path) {
        {
            layoutImagePreview.setVisibility(View.VISIBLE);
            relativeKeyboardClose.setVisibility(View.VISIBLE);
            imageViewAttachment.setVisibility(View.GONE);

            VallaNex.getPicasso().load(new File(path))
                    .placeholder(R.drawable.timeline_placeholder)
                    .into(imageViewAttached, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Builds the upload URL by putting the comment's UUID in place of ":uuid". fileUri must be set
     * already, or the NullPointerException is caught and only printed. Nothing is sent if
     * VallaNex has no network object.
     */
    private void uploadAttachment(TComment comment) {

        if (comment != null) {
            try {
                String accessURL = "https://www.medforum.example" + "/api/v2/comments/:uuid/images";
                String url = accessURL.replace(":uuid", comment.getUuid());
                Toast.makeText(getBaseContext(), getString(R.string.uploading_picture), Toast.LENGTH_LONG).show();
                RequestParams params = new RequestParams();
                // The file goes in the multipart body under the field name "attachment-1".
                params.put("attachment-1", new File(fileUri.getPath()));
                Networking networkObj = VallaNex.getNetworkObj();
                if (networkObj != null)
                    networkObj.postDataRequestParams(url, params, new PostCommentAttachmentResponseListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PostCommentAttachmentResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // progressDialog must be non-null by the time any response arrives, because both
            // callbacks call hide on it.
            progressDialog.hide();
            if (responseBody != null) {

                String responseString = new String(responseBody);
                Gson gson = new Gson();
                // The response body is parsed as the updated comment and handed to
                // onCommentSuccess; an empty body skips this and no success toast is shown.
                TComment comment = gson.fromJson(responseString, TComment.class);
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

    //Requested Permission Grant Results
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // If download CTA then download Attachment
        if (requestCode == WRITE_PERMISSION_CODE) {

            // An empty grantResults array means the request was interrupted, so it takes the
            // denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The download only runs when a URL was saved in downloadCTAURL before the
                // permission was requested.
                if (downloadCTAURL != null && !downloadCTAURL.isEmpty()) {
                    FileDownLoadasync fileDownLoadAsync = new FileDownLoadasync(this, downloadCTAURL);
                    fileDownLoadAsync.execute(new String[0]);
                }

            } else {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }

        // If Camera CTA then Open Camera
        if (requestCode == CAMERA_PERMISSION_CODE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraIntent();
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
     * Restarts the activity with its current Intent. The (0, 0) transition suppresses the exit and
     * enter animations, so the reload is not visible.
     */
    public void restart() {

        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Sizes the attachment area to a 16:9 shape from the screen width, e.g. 1080 / 1.777 gives 607
     * px. The pager fragment is added at most once per activity instance.
     */
    public void populateSlider(TPostDetail postDetail) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        layoutAttachment.requestLayout();
        layoutAttachment.getLayoutParams().height = (int) (screenWidth / 1.777);
        layoutAttachment.requestLayout();

        LinearLayout.LayoutParams params = null;
        // YouTube, mp4 and pdf attachments get a fixed height of 600 px; other types are sized by
        // Utility.getImageLayoutParam.
        if (postDetail.getFeaturedAttachmentUrl().contains("youtube") || postDetail.getFeaturedAttachmentUrl().endsWith(".mp4") || postDetail.getFeaturedAttachmentUrl().endsWith(".pdf")) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600);
        } else {
            params = Utility.getImageLayoutParam(postDetail, layoutAttachment);
        }

        // Carousel items are not shown in the attachment pager
        ArrayList<TMultimedia> updatedList = new ArrayList<>();
        // getMultimedia() must not return null here, or the loop throws before the later null
        // check is reached.
        for (TMultimedia multimedia : postDetail.getMultimedia()) {
            if (!TextUtils.isEmpty(multimedia.getType()) && multimedia.getType().equals("carousel")) {
            } else {
                updatedList.add(multimedia);
            }
        }
        int mediaSize = updatedList.size();

        // The area is shown only if at least one item is not a carousel item, but the fragment is
        // still built from the full postDetail.
        if (mediaSize > 0) {
            if (attachmentPagerFragment == null) {
                if (postDetail.getMultimedia() != null && postDetail.getMultimedia().size() > 0) {
                    layoutAttachment.setLayoutParams(params);
                    attachmentPagerFragment = AttachmentPagerFragment.newInstance(postDetail);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.layout_attachment, attachmentPagerFragment);
                    // commitNow runs the transaction synchronously, so the fragment is attached
                    // before the container is made visible.
                    fragmentTransaction.commitNow();
                    layoutAttachment.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * The favourite toggle is assumed to be the third menu item, index 2. When the menu is not
     * inflated yet, the post's favourite flag is left unchanged too.
     */
    private void markFavourite(boolean markFav) {
        if (menu != null) {
            if (markFav) {
                menu.getItem(2).setTitle(getString(R.string.remove_from_favourite));
                menu.getItem(2).setIcon(R.drawable.ic_star_grey_18dp);
                post.setFavourite(true);
            } else {
                menu.getItem(2).setTitle(getString(R.string.mark_as_favourite));
                menu.getItem(2).setIcon(R.drawable.ic_star_border_grey_18dp);
                post.setFavourite(false);
            }
        }
    }

    /**
     * The current flag picks the server call. The local flag only flips later, in the response
     * listener, so a second tap before the reply sends the same request again.
     */
    private void handleFavouriteClick() {
        if (post != null) {

            if (post.isFavourite()) {
                markUnFavouriteOnServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Unfavourite Clicked")
                        .setLabel("Post Detail Screen")
                        .build());

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Unfavourite Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());

            } else {
                markFavouriteOnServer();
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-App-Engagement")
                        .setAction("Favourite Clicked")
                        .setLabel("Post Detail Screen")
                        .build());

                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Post Detail Favourite Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
            }
        }
    }

    public void markFavouriteOnServer() {
        try {
            RequestParams params = new RequestParams();
            String accessURL = "https://www.medforum.example" + "/api/v2/posts/:uuid/favourites";
            // post must be set already; a null post throws here and the exception is only printed.
            accessURL = accessURL.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.postDataRequestParams(accessURL, params, new MarkedFavResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint as markFavouriteOnServer, but sent as a DELETE.
     */
    public void markUnFavouriteOnServer() {
        try {
            RequestParams params = new RequestParams();
            String accessURL = "https://www.medforum.example" + "/api/v2/posts/:uuid/favourites";
            accessURL = accessURL.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.delete(accessURL, params, new MarkedUnFavResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MarkedUnFavResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The state changes only when the server returns a body, even if the request
            // succeeded.
            if (responseBody != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.unfavourite_success), Toast.LENGTH_LONG).show();
                markFavourite(false);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    class MarkedFavResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (responseBody != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.favourite_success), Toast.LENGTH_LONG).show();

                markFavourite(true);
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Post Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());

        if (timer != null) {
            timer.resume();
        }

        // While a close-all is in progress, each PostDetailActivity that comes back to the
        // foreground finishes itself, which unwinds the stack.
        if (PostDetailActivity.isClosingActivities && PostDetailActivity.numOfInstances > 0) {
            this.supportFinishAfterTransition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // numOfInstances is shared by every instance and goes down on each destroy. The close-all
        // flag is cleared only once none remain and the user is not logged out.
        PostDetailActivity.numOfInstances--;
        try {
            String refr_token = SharedPrefManager.getInstance(getApplicationContext()).getValue("urltk");
            // A missing "urltk" value would throw a NullPointerException here; the catch swallows
            // it, and the flag stays set.
            if (!refr_token.equals("logged_out")) {
                if (PostDetailActivity.numOfInstances <= 0) {
                    PostDetailActivity.isClosingActivities = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HideUserPostResponseListener extends OnGetResponse {
        @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            populateStatus206(ApplicationConstants.Status.blocked.getRepresentation(),
                    getResources().getString(R.string.post_block));
        }

        @Override public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.block_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private class UnHideUserPostResponseListener extends OnGetResponse {

        @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            layoutPostDetailsParent.setVisibility(View.VISIBLE);
            layout_206.setVisibility(View.GONE);
            // post must be non-null when this reply arrives.
            setStatus(200, post.getStatus(), "");
        }

        @Override public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(PostDetailActivity.this, getResources().getString(R.string.unblock_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Ends the view action begun in onStart; both must use an equal Action built by
        // getIndexApiAction.
        FirebaseUserActions.getInstance().end(getIndexApiAction());
    }

    /**
     * Puts stylesheet links and a viewport meta tag in front of the given HTML and appends closing
     * body and html tags. The caller's fragment must supply the opening body tag.
     */
    public static String changedHeaderHtml(String html) {
        String basePath = "<head>" +
                "<link rel=\"stylesheet\""
                + " type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/app.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/font.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/core.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.medforum.example/ui2/static/assets/css/vendor.min.css.gz?\" " + SplashScreenActivity.APP_LAUNCH_TIME + "\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>";
        html = basePath + html;
        html += "</body></html>";
        return html;
    }

    public void alertConfirmationDelete() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(PostDetailActivity.this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setMessage(R.string.delete_confirmation_message);
        alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            deletePostRequest();
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Post Detail Delete confirmed")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                    .build());
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.show();
    }

    public void deletePostRequest() {
        try {
            RequestParams params = new RequestParams();
            // This DELETE goes to the same favourites path as the unfavourite call.
            String accessURL = "https://www.medforum.example" + "/api/v2/posts/:uuid/favourites";
            accessURL = accessURL.replace(":uuid", post.getUuid());
            Networking networkObj = VallaNex.getNetworkObj();
            if (networkObj != null)
                networkObj.delete(accessURL, params, new DeletePostRequestResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DeletePostRequestResponseListener extends OnGetResponse {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.delete_request_submitted), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            Toast.makeText(getApplicationContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    public TPostDetail getPost() {
        return post;
    }

    public void setPost(TPostDetail post) {
        this.post = post;
    }

    public LinearLayout getTextWriteViewComments() {
        return layoutComment;
    }

    /**
     * index is not range-checked, so an index past the end of a non-empty list throws
     * IndexOutOfBoundsException.
     */
    @Override public TPoll getPoll(int index) {
        List<TPoll> polls = getPollList();
        if (polls != null && polls.size() > 0) {
            return getPollList().get(index);
        } else
            return null;
    }

    /**
     * True when any poll in the post is flagged to show results; an empty list gives false.
     */
    @Override public boolean showResults() {
        List<TPoll> polls = getPollList();
        if (polls != null && !polls.isEmpty()) {
            for (TPoll tPoll : polls) {
                if (tPoll.isShowResults())
                    return true;
            }
        }
        return false;
    }

    /**
     * Never returns null, but post itself must be set.
     */
    @Override public List<TPoll> getPollList() {
        if (post.getPollDetail() != null && post.getPollDetail().getPolls() != null) {
            return post.getPollDetail().getPolls();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Opens the editor with type 2 and the post UUID; the result comes back under
     * EDIT_OR_UPDATE_COMMENT.
     */
    @Override public void onCommentEditClick(TComment comment) {
        Intent editCommentIntent = new Intent(this, WriteCommentActivity.class);
            editCommentIntent.putExtra("type", 2);

        editCommentIntent.putExtra("comment", comment);
        editCommentIntent.putExtra("postID", post.getUuid());
        startActivityForResult(editCommentIntent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);

        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Comment card edit Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    /**
     * A reply is sent under the same "comment" extra as a full comment, so the editor receives
     * both kinds in one field.
     */
    @Override public void onReplyEditClick(TReply reply) {
        Intent editCommentIntent = new Intent(this, WriteCommentActivity.class);
            editCommentIntent.putExtra("type", 2);

        editCommentIntent.putExtra("comment", reply);
        editCommentIntent.putExtra("postID", post.getUuid());
        startActivityForResult(editCommentIntent, WriteCommentActivity.EDIT_OR_UPDATE_COMMENT);

        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Navigation")
                .setAction("Comment card edit Clicked")
                .setLabel(VallaNex.getUserName())
                .build());
    }

    public Action getIndexApiAction() {
        return Actions.newView("PostDetail Page", String.valueOf(Uri.parse("http://[ENTER-YOUR-URL-HERE]")));
    }

    @Override
    public void onStart() {
        super.onStart();
        Indexable indexable = new Indexable.Builder()
                .setName("PostDetail Page")
                .setUrl("http://[ENTER-YOUR-URL-HERE]")
                .build();

        FirebaseAppIndex.getInstance().update(indexable);
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    public void EndPoll() {

    }

    @Override
    public void nextPoll() {

    }

    @Override
    public void refreshList(TReply tReply) {

    }

    @Override
    public void nextPoll(String recyclerId) {

    }
}
