package com.vallanex.guideline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.vallanex.common.FileDownLoadasync;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.CTAHolder;
import com.vallanex.nativeui.CommentsActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

import dtos.post.TPostDetail;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One guideline post (extra "postID"), loaded from GET /api/v2/posts/:uuid: title, source and
 * date, the text, the guideline document (shown in the docs viewer, with a download button),
 * the post's call to action and the comments entry. The CTA holder and attachment pages reach
 * this screen through getPost(), getTextWriteViewComments() and requestWritePermission(url).
 */
public class GuidelineDetailsActivity extends NetworkAppCompatActivity {

    private static final int WRITE_PERMISSION_CODE = 3;
    private static final int REQUEST_WRITE_COMMENT = 1;

    private String postID = "";
    private TPostDetail post;
    private String downloadURL;

    private ProgressBar progressBar;
    private TextView textViewTitle, textViewAuthor, textViewDate, textViewComments;
    private WebView webViewDescription, webViewAttachment;
    private ImageView imageViewAttachment;
    private View buttonDownload;
    private LinearLayout layoutComments;
    private CTAHolder ctaHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline_details);
        Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.guidelines));

        if (getIntent().getStringExtra("postID") != null) {
            postID = getIntent().getStringExtra("postID");
        }
        initViews();
        getPostFromServer();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        progressBar = findViewById(R.id.progressBar_newsfeed);
        textViewTitle = findViewById(R.id.textView_title);
        textViewAuthor = findViewById(R.id.textView_author);
        textViewDate = findViewById(R.id.textView_date);
        textViewComments = findViewById(R.id.textView_comments);
        webViewDescription = findViewById(R.id.webView_description);
        webViewAttachment = findViewById(R.id.webView_attachment);
        imageViewAttachment = findViewById(R.id.imageView_attachment);
        buttonDownload = findViewById(R.id.button_download);
        layoutComments = findViewById(R.id.layout_comments);

        webViewDescription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utility.openURL(url, GuidelineDetailsActivity.this, "Guideline Detail Screen");
                return true;
            }
        });
        webViewAttachment.getSettings().setJavaScriptEnabled(true);

        LinearLayout layoutCta = findViewById(R.id.layout_cta);
        View ctaView = LayoutInflater.from(this).inflate(R.layout.cta_holder, null);
        ctaHolder = new CTAHolder(ctaView, this);
        layoutCta.addView(ctaView);

        layoutComments.setOnClickListener(v -> {
            if (post == null) {
                return;
            }
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("type", "comments_list");
            intent.putExtra("postID", post.getUuid());
            intent.putExtra("post", post);
            startActivityForResult(intent, REQUEST_WRITE_COMMENT);
            VallaNex.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Android-Navigation")
                    .setAction("Guideline Detail Comment Clicked")
                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                    .build());
        });
    }

    private void getPostFromServer() {
        try {
            Networking networking = VallaNex.getNetworkObj();
            if (networking == null) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            networking.getData("https://www.guideline-portal.example/api/v2/posts/:uuid".replace(":uuid", postID), null, new PostResponseListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PostResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressBar.setVisibility(View.GONE);
            try {
                TPostDetail result = new Gson().fromJson(new String(response), TPostDetail.class);
                if (result != null) {
                    post = result;
                    populateData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] errorResponse) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), getString(R.string.communication_error), Toast.LENGTH_LONG).show();
        }
    }

    private void populateData() {
        textViewTitle.setText(post.getTitle() == null ? "" : post.getTitle());
        if (post.getUser() != null && post.getUser().getAuthorName() != null) {
            textViewAuthor.setText(post.getUser().getAuthorName());
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            textViewDate.setText(Utility.convertDate(format.parse(post.getCreationDate())));
        } catch (Exception e) {
            textViewDate.setVisibility(View.GONE);
        }
        String body = post.getBodyText() == null ? "" : post.getBodyText();
        webViewDescription.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

        final String attachmentUrl = post.getFeaturedAttachmentUrl();
        if (attachmentUrl == null || attachmentUrl.isEmpty()) {
            webViewAttachment.setVisibility(View.GONE);
            imageViewAttachment.setVisibility(View.GONE);
            buttonDownload.setVisibility(View.GONE);
        } else if (Utility.isDocumentLink(attachmentUrl)) {
            imageViewAttachment.setVisibility(View.GONE);
            webViewAttachment.setVisibility(View.VISIBLE);
            webViewAttachment.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(attachmentUrl));
            buttonDownload.setVisibility(View.VISIBLE);
            buttonDownload.setOnClickListener(v -> {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new FileDownLoadasync(this, attachmentUrl).execute();
                } else {
                    requestWritePermission(attachmentUrl);
                }
                VallaNex.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Android-Engagement")
                        .setAction("Guideline Detail Download Clicked")
                        .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                        .build());
            });
        } else {
            webViewAttachment.setVisibility(View.GONE);
            buttonDownload.setVisibility(View.GONE);
            imageViewAttachment.setVisibility(View.VISIBLE);
            if (VallaNex.getPicasso() != null) {
                VallaNex.getPicasso().load(attachmentUrl).placeholder(R.drawable.featured_attachment_place_holder).into(imageViewAttachment);
            }
        }

        ctaHolder.populateData(post);

        if (Boolean.TRUE.equals(post.getCommentDisabled())) {
            layoutComments.setVisibility(View.GONE);
        } else {
            layoutComments.setVisibility(View.VISIBLE);
            textViewComments.setText(post.getAnswerCount() > 0
                    ? post.getAnswerCount() + " " + getString(R.string.comments)
                    : getString(R.string.write_comment));
        }
    }

    public TPostDetail getPost() {
        return post;
    }

    public LinearLayout getTextWriteViewComments() {
        return layoutComments;
    }

    /**
     * Keeps the URL until the storage permission is answered, then downloads it.
     */
    public void requestWritePermission(String url) {
        downloadURL = url;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (downloadURL != null && !downloadURL.isEmpty()) {
                    new FileDownLoadasync(this, downloadURL).execute();
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_COMMENT && resultCode == RESULT_OK) {
            getPostFromServer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VallaNex.tracker().setScreenName("Guideline Detail Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
