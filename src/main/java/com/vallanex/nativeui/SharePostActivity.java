/*
 * Fills a share card with a post's title, summary, author and preview image. It then captures the
 * window as a JPEG, asks the backend for a share link to the post, and sends the link with the
 * image through one of three share paths. Control runs from onCreate, either through the storage
 * permission request and onRequestPermissionsResult or straight to shareScreen, then to
 * screenShot, store, getShareLink and ShareLinkResponseListener. contentUri carries the saved
 * image from store to the listener. The static ONLY_WHATSAPP and ONLY_EMAIL flags on
 * PostDetailActivity choose the share path, and onResume closes the screen once the user returns
 * from the share target.
 */
package com.vallanex.nativeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import dtos.post.TPostDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePostActivity extends NetworkAppCompatActivity {

    /**
     * Root of the share card. Its context and resources are used throughout, and it is the view
     * passed to Utility.getScreenWidth.
     */
    private FrameLayout layoutShareContent;

    /**
     * Read from the "post" extra and left null when that extra is absent. getShareLink reads its
     * uuid and emailShare reads its title.
     */
    private TPostDetail postDetail;
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 99;

    /**
     * Set by store to the saved screenshot's URI, or to null when writing fails. The response
     * listener passes it to whichever share method runs, and null there means a text-only share.
     */
    private Uri contentUri = null;
    /**
     * onResume sets this to true on every resume, so a later resume that finds it true is treated
     * as the return from the share chooser or app.
     */
    private boolean isShareListenerClosed = false;

    /**
     * The card is filled before the capture is scheduled so that the screenshot shows the post.
     * The image loads are asynchronous, and the 100 ms delay in shareScreen is the only wait
     * before capture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_post);

        layoutShareContent = findViewById(R.id.layout_share_content);
        TextView textViewShareTitle = findViewById(R.id.textView_share_title);
        TextView textViewTitle = findViewById(R.id.textView_title);
        TextView textViewShortDescription = findViewById(R.id.textView_short_description);
        ImageView imageViewShare = findViewById(R.id.image_share);
        CircleImageView circleImageView = findViewById(R.id.imageView_author_picture);
        TextView textViewAuthorName = findViewById(R.id.textView_author_name);
        TextView textViewDesignation = findViewById(R.id.textView_designation);

        textViewShareTitle.setText(textViewShareTitle.getContext().getResources().getString(R.string.share_via));

        // Without the extra, every view keeps its layout default, but the permission check and
        // capture below still run.
        if (getIntent().getSerializableExtra("post") != null) {
            postDetail = (TPostDetail) getIntent().getSerializableExtra("post");
            textViewTitle.setText(postDetail.getTitle());

            // A non-empty summary gets "..." appended. A null or empty summary clears the text.
            if (postDetail.getShortBodyText() != null && !postDetail.getShortBodyText().isEmpty()) {
                textViewShortDescription.setText(postDetail.getShortBodyText().concat("..."));
            } else {
                textViewShortDescription.setText("");
            }

            if (postDetail.getUser() != null) {
                textViewAuthorName.setText(postDetail.getUser().getAuthorName());
                textViewDesignation.setText(postDetail.getUser().getDesignation());
                // Avatar edge length in pixels, taken from a dimension resource and used for a
                // square resize.
                int size = (int) layoutShareContent.getResources().getDimension(R.dimen.dp40);

                if (postDetail.getUser().getThumbnailUrl() != null && !postDetail.getUser().getThumbnailUrl().isEmpty()) {
                    // The tag groups this request so that Picasso's pause, resume and cancel calls
                    // can act on it together.
                    Picasso mPicasso = VallaNex.getPicasso();
                    mPicasso.load(postDetail.getUser().getThumbnailUrl())
                            .tag("updates_tag")
                            .resize(size, size)
                            .placeholder(R.drawable.avatar_100x100)
                            .into(circleImageView);
                } else {
                    circleImageView.setImageResource(R.drawable.avatar_100x100);
                }
            } else {
                // Without a user object, the author line shows the app name string, an empty
                // designation and the default avatar.
                textViewAuthorName.setText(getResources().getString(R.string.vallanex));
                textViewDesignation.setText("");
                circleImageView.setImageResource(R.drawable.avatar_100x100);
            }

            // The preview is chosen in this order: a URL containing "youtube" gets a thumbnail
            // built from the extracted video id; a URL ending in ".mp4" gets the same URL with
            // ".jpg"; any other URL is resized to screen width; no URL gets the share_placeholder
            // drawable.
            if (postDetail.getFeaturedAttachmentUrl() != null && !postDetail.getFeaturedAttachmentUrl().isEmpty()) {
                if (postDetail.getFeaturedAttachmentUrl() != null && postDetail.getFeaturedAttachmentUrl().contains("youtube")) {
                    String id = Utility.extractYoutubeVideoIdFromUrl(postDetail.getFeaturedAttachmentUrl());
                    // Held in a one-element array so that the anonymous Callback can replace the
                    // URL in onError, since captured locals must be effectively final.
                    String[] atUrl = {"http://img.youtube.com/vi/" + id + "/maxresdefault.jpg"};

                    Picasso mPicasso = VallaNex.getPicasso();
                    mPicasso.load(atUrl[0])
                            .fit()
                            .centerCrop()
                            .into(imageViewShare, new Callback() {
                                // On success the loaded thumbnail is already in place, so there is
                                // nothing more to do.
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    // Fall back to the smaller thumbnail when the max resolution one is missing
                                    atUrl[0] = atUrl[0].replace("maxresdefault", "mqdefault");
                                    Picasso mPicasso = VallaNex.getPicasso();

                                    mPicasso.load(atUrl[0])
                                            .tag("cme_tag")
                                            .placeholder(R.drawable.featured_attachment_place_holder)
                                            .into(imageViewShare);
                                }
                            });
                } else if(postDetail.getFeaturedAttachmentUrl() != null && postDetail.getFeaturedAttachmentUrl().endsWith(".mp4")) {
                    // For example, ".../clip.mp4" becomes ".../clip.jpg". replace changes every
                    // ".mp4" in the string, not only the suffix.
                    String url = postDetail.getFeaturedAttachmentUrl().replace(".mp4", ".jpg");

                    VallaNex.getPicasso().load(url)
                            .fit()
                            .centerCrop()
                            .into(imageViewShare);
                } else {
                    // Aspect ratio of the first multimedia entry. For example, 1200x600 gives 2.0,
                    // and a 1080 px screen width then gives scaleH 540 before the int cast and the
                    // PixelTodp conversion.
                    float ratio = ((float) postDetail.getMultimedia().get(0).getWidth() / postDetail.getMultimedia().get(0).getHeight());
                    float scaleH = (int) (Utility.getScreenWidth(layoutShareContent) / ratio);
                    int scaleHInDp = (int) Utility.PixelTodp(scaleH);
                    // Keeps the larger of scaleHInDp and the dp280 dimension value. That value
                    // becomes the resize height, paired with the full screen width.
                    int newH = scaleHInDp > layoutShareContent.getContext().getResources().getDimension(R.dimen.dp280) ? scaleHInDp : (int) layoutShareContent.getContext().getResources().getDimension(R.dimen.dp280);

                    VallaNex.getPicasso().load(postDetail.getFeaturedAttachmentUrl())
                            .resize(Utility.getScreenWidth(layoutShareContent), newH)
                            .placeholder(R.drawable.featured_attachment_place_holder)
                            .error(R.drawable.share_placeholder)
                            .into(imageViewShare);
                }
            } else {
                // No featured URL, so the bundled share_placeholder drawable is loaded and fitted
                // to the view.
                VallaNex.getPicasso().load(R.drawable.share_placeholder)
                        .fit()
                        .into(imageViewShare);
            }

        }

        /*
        * If you want to share Screenshot to others app
        * then you need to check android permission
        * */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the request is made only when both write and read storage are
            // denied. Otherwise capture starts at once. After a request, capture waits for
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SharePostActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            } else {

                shareScreen();
            }
        } else {

            shareScreen();
        }

        // An analytics event is sent on every creation, whether or not a post was supplied or the
        // share later succeeds.
        VallaNex.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android-Engagement")
                .setAction("Share Clicked")
                .setLabel("Post Detail Screen")
                .build());
    }

    /**
     * Delays the capture because the decor view has not been measured during onCreate, and
     * createBitmap needs a non-zero width and height.
     */
    private void shareScreen() {
        // new Handler() binds to the calling thread's Looper, which is the main thread here, so
        // capture, file writing and the network request all start on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the chain in which store saves the bitmap and then calls getShareLink.
                store(screenShot());
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for this screen's own request code are handled.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // The permission dialog paused this screen, so the resume that follows is not a return
            // from the share target.
            isShareListenerClosed = false;
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE, the first entry
            // in the request array. On denial a toast is shown, no share happens, and the screen
            // stays open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareScreen();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_storage), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The first resume after creation only sets the flag. The next resume, after the chooser or
     * share app hands control back, calls onBackPressed and closes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isShareListenerClosed) {
            onBackPressed();
        }

        isShareListenerClosed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the channel flags so that the next share starts with both off, which means the
        // chooser, unless the caller sets a flag again. onDestroy clears them too.
        PostDetailActivity.ONLY_WHATSAPP = false;
        PostDetailActivity.ONLY_EMAIL = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PostDetailActivity.ONLY_WHATSAPP = false;
        PostDetailActivity.ONLY_EMAIL = false;
    }

    /**
     * Sends the link as EXTRA_TEXT and, when an image URI exists, attaches it as EXTRA_STREAM
     * typed image/jpeg. The intent is wrapped in a chooser titled with share_via, and any
     * exception becomes the share_error toast.
     */
    public void nativeShare(Context context, String textToBeShared, Uri imgUri) {

        try {
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentShare.putExtra(Intent.EXTRA_TEXT, textToBeShared);
            if (imgUri != null) {
                intentShare.putExtra(Intent.EXTRA_STREAM, imgUri);
                intentShare.setType("image/jpeg");
            } else {
                intentShare.setType("text/plain");
            }
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intentShare, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.share_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same text and image intent as nativeShare but targets the package set below with
     * no chooser. If that package is absent, startActivity throws ActivityNotFoundException and
     * the toast shown is the not-installed message.
     */
    public void whatsAppShare(Context context, String textToBeShared, Uri imgUri) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
            if (imgUri != null) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                sendIntent.setType("image/*");
            } else {
                sendIntent.setType("text/plain");
            }
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the post title as the email subject and the link as the body text, and attaches the
     * image when one exists.
     */
    public void emailShare(Context context, String textToBeShared, Uri imgUri) {
        try {
            // A SENDTO selector with a mailto: URI limits the handlers to email apps.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent selector = new Intent(Intent.ACTION_SENDTO);
            selector.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.setSelector(selector);
            intent.putExtra(Intent.EXTRA_SUBJECT, postDetail.getTitle());
            if (imgUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                // The MIME type is set on the SEND intent; the mailto: selector still decides
                // which apps can handle it.
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
            // When no activity resolves, the method returns with no toast. The catch only covers
            // thrown exceptions.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, "No Email App Found", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the platform status_bar_height dimension and creates a bitmap the size of the window
     * minus that height. It then draws the window's drawing cache into it, skipping the top rows.
     * For example, a 1080x2280 window with a 63 px bar gives a 1080x2217 image copied from source
     * rows 63 to 2280.
     */
    public Bitmap screenShot() {
        int statusBarHeight;
        int resourceId = resourceId = layoutShareContent.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = layoutShareContent.getContext().getResources().getDimensionPixelSize(resourceId);

        // Capture the window content without the status bar
        View v = getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight() - statusBarHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Enabling the drawing cache makes getDrawingCache render the view tree into a bitmap. The
        // cache is turned off after its pixels are copied into the returned bitmap.
        v.setDrawingCacheEnabled(true);
        Bitmap windowCapture = v.getDrawingCache();
        canvas.drawBitmap(windowCapture, new Rect(0, statusBarHeight, windowCapture.getWidth(), windowCapture.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Saves the image as external storage /Screenshots/ plus a 14-digit timestamp and ".jpg", at
     * JPEG quality 100. Two captures within the same second get the same name, so the second
     * overwrites the first.
     */
    public void store(Bitmap bm) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
        File dir = new File(path);
        if (!dir.exists()) {
            // If the directory cannot be created, the FileOutputStream constructor throws and the
            // catch block shares the link alone.
            dir.mkdirs();
        }
        File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss'.jpg'").format(new Date()));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // No usable image: the link is shared alone rather than a URI to a missing or partial file.
            contentUri = null;
            getShareLink("whatsapp");
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(layoutShareContent.getContext(), getApplicationContext().getPackageName() + ".provider", file);
        } else {
            contentUri = Uri.fromFile(file);
        }

        if (contentUri != null) {
            // The "whatsapp" channel is sent on both paths, whichever share method the listener
            // later runs. The choice of method comes from the static flags.
            getShareLink("whatsapp");
        } else {
            Toast.makeText(layoutShareContent.getContext(), layoutShareContent.getContext().getString(R.string.share_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a JSON body with tokenType "Post", the post uuid, the channel and linkOnly false, and
     * the listener handles the reply asynchronously. When no Networking object exists, nothing is
     * sent and no share follows.
     */
    public void getShareLink(String mediaType) {
        try {
            JSONObject tokenObj = new JSONObject();
            tokenObj.put("tokenType", "Post");
            tokenObj.put("tokenTypeUuid", postDetail.getUuid());
            tokenObj.put("channel", mediaType);
            tokenObj.put("linkOnly", false);

            Networking objNetwork = VallaNex.getNetworkObj();
            if (objNetwork != null)
                objNetwork.postDataJson(layoutShareContent.getContext(), "https://www.app-backend.example/api/v2/tokens", new StringEntity(tokenObj.toString()), "application/json", new ShareLinkResponseListener(mediaType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the backend reply and starts the share. shareMedia keeps the channel it was built
     * with, but neither callback reads it.
     */
    class ShareLinkResponseListener extends OnGetResponse {
        String shareMedia;

        ShareLinkResponseListener(String shareType) {
            super();
            shareMedia = shareType;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // A null body ends the flow with no share and no message.
            if (response != null) {
                try {
                    JSONObject res = new JSONObject(new String(response));

                    // A reply with no "url" key is shared with empty text.
                    String url = res.optString("url", "");

                    // If both flags are set, ONLY_WHATSAPP takes priority. With neither set, the
                    // system chooser is shown.
                    if (PostDetailActivity.ONLY_WHATSAPP) {
                        //whatsapp share
                        whatsAppShare(layoutShareContent.getContext(), url, contentUri);
                    } else if (PostDetailActivity.ONLY_EMAIL) {
                        //email share
                        emailShare(layoutShareContent.getContext(), url, contentUri);
                    } else {
                        //native share
                        nativeShare(layoutShareContent.getContext(), url, contentUri);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Expects a JSON body with a "message" key. A null body, malformed JSON or a missing key
         * falls through to the generic share_error toast.
         */
        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            try {
                JSONObject errorRes = new JSONObject(new String(errorResponse));
                Toast.makeText(layoutShareContent.getContext(), errorRes.getString("message"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(layoutShareContent.getContext(), layoutShareContent.getContext().getString(R.string.share_error), Toast.LENGTH_LONG).show();
            }
        }
    }

}
