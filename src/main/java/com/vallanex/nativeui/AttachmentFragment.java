/*
 * Shows one attachment of a post as a single page: an image, a GIF, or an embedded PDF, YouTube
 * video, MP4 video or other web content. The factory stores the type, URL, page index and post,
 * and onCreateView calls populateData, which picks a builder by type; each builder adds a fresh
 * view to parentLayout. When no post was passed, the image and GIF builders take it from a
 * PostDetailActivity or GuidelineDetailsActivity host. Taps on images or GIFs open
 * AttachmentViewActivity with zoom on and this page's index, and that intent's zoomEnabled extra
 * is read back in onCreateView. The video holder created for MP4 URLs is released in
 * onDestroyView.
 */
package com.vallanex.nativeui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.guideline.GuidelineDetailsActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import dtos.post.TPostDetail;

import java.util.Objects;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AttachmentFragment extends Fragment {
    /**
     * The constants are the values populateData switches on; any other type, including the empty
     * default, leaves the page with no child views.
     */
    static final String TYPE_IMAGE = "images", TYPE_GIF = "gif", TYPE_PDF = "pdfs", TYPE_VIDEO = "videos";
    PhotoViewAttacher mAttacher;
    ExoVideoHolder exoVideoHolder;
    private LinearLayout parentLayout;
    private String type = "";
    private String url = "";
    private TPostDetail post;
    private boolean zoomEnabled = false;
    private int index = -1;

    /**
     * The values are written straight into fields, so they must be set before the view is created,
     * since onCreateView reads them at once.
     */
    public static AttachmentFragment newInstance(String type, String url, int index, TPostDetail post) {
        AttachmentFragment fragment = new AttachmentFragment();
        fragment.type = type;
        fragment.url = url;
        fragment.index = index;
        fragment.post = post;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_attachment, container, false);
        // The flag comes from the host activity's intent, not from this fragment; it is true when
        // the host was started by the click listeners below, which makes loaded images zoomable.
        // requireNonNull throws if the fragment is not attached.
        zoomEnabled = Objects.requireNonNull(getActivity()).getIntent().getBooleanExtra("zoomEnabled", false);
        populateData();
        return parentLayout;
    }

    /**
     * Removing the old children first lets this be called again without stacking a second view on
     * top of the first.
     */
    public void populateData() {
        parentLayout.removeAllViews();
        // PDF and video types share one builder, which chooses the kind of embed by the URL's text
        // rather than by the type.
        switch (type) {
            case TYPE_IMAGE:
                populateImage();
                break;
            case TYPE_GIF:
                populateGIF();
                break;
            case TYPE_PDF:
            case TYPE_VIDEO:
                populateEmbed();
                break;
        }
    }

    private void populateGIF() {
        // A post from the factory takes priority; the host activity's post is only a fallback, and
        // it stays null when the host is neither activity type.
        if (post == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PostDetailActivity) {
                PostDetailActivity postDetailActivity = (PostDetailActivity) activity;
                if (postDetailActivity.getPost() != null) {
                    post = postDetailActivity.getPost();
                }
            } else if (activity instanceof GuidelineDetailsActivity) {
                GuidelineDetailsActivity guidelineDetailsActivity = (GuidelineDetailsActivity) activity;
                if (guidelineDetailsActivity.getPost() != null) {
                    post = guidelineDetailsActivity.getPost();
                }
            }
        }
        // A screen view hit is sent every time an image or GIF page is built.
        VallaNex.tracker().setScreenName("Image viewer Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        Integer height = 0;
        // The height comes from the first multimedia item of the post, whatever this page's index;
        // it stays 0 when there is no post, no items or no height.
        if (post != null && post.getMultimedia().size() > 0 && post.getMultimedia().get(0).getHeight() != null) {
            height = post.getMultimedia().get(0).getHeight();
        }
        WebView webView = new WebView(parentLayout.getContext());
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Guideline posts get a centered, content-high view; all other posts fill the parent.
        if (post != null && post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
            webViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            webViewParams.gravity = Gravity.CENTER;
        }
        webView.setMinimumHeight(height);
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        parentLayout.addView(webView, webViewParams);

        // The post is copied to a local variable for the click listener; "current" carries this
        // page's index so the pager in the opened screen starts on the same page.
        TPostDetail clickPost = post;
        webView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), AttachmentViewActivity.class);
            intent.putExtra("zoomEnabled", true);
            intent.putExtra("current", index);
            intent.putExtra("post", clickPost);
            view.getContext().startActivity(intent);
        });
        // The value is a percentage, so the GIF page opens at 90% scale.
        webView.setInitialScale(90);

        // The GIF is loaded into the WebView by URL, but only when the shared Picasso instance
        // exists and the URL is not empty.
        if (VallaNex.getPicasso() != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    private void populateImage() {
        if (post == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PostDetailActivity) {
                PostDetailActivity postDetailActivity = (PostDetailActivity) activity;
                if (postDetailActivity.getPost() != null) {
                    post = postDetailActivity.getPost();
                }
            } else if (activity instanceof GuidelineDetailsActivity) {
                GuidelineDetailsActivity guidelineDetailsActivity = (GuidelineDetailsActivity) activity;
                if (guidelineDetailsActivity.getPost() != null) {
                    post = guidelineDetailsActivity.getPost();
                }
            }
        }
        VallaNex.tracker().setScreenName("Image viewer Screen");
        VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
        Integer height = 0;
        if (post != null && post.getMultimedia().size() > 0 && post.getMultimedia().get(0).getHeight() != null) {
            height = post.getMultimedia().get(0).getHeight();
        }
        final ImageView imageView = new ImageView(parentLayout.getContext());
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        if (post != null && post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
            imageViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.gravity = Gravity.CENTER;
            // adjustViewBounds keeps the image's aspect ratio, and FIT_START pins it to the top
            // instead of centering it.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }
        // The maximum height is limited only when a height is known, which takes effect together
        // with adjustViewBounds.
        if (height > 0) {
            imageView.setMaxHeight(height);
        }

        // For example, a first item 600 px high makes the page 600 px tall, while a height of 0
        // lets it fill the parent.
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height > 0 ? height : LinearLayout.LayoutParams.MATCH_PARENT));
        parentLayout.addView(imageView, imageViewParams);

        TPostDetail clickPost = post;
        imageView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), AttachmentViewActivity.class);
            intent.putExtra("zoomEnabled", true);
            intent.putExtra("current", index);
            intent.putExtra("post", clickPost);
            view.getContext().startActivity(intent);
        });

        // The request is loaded only when Picasso is available and the URL is not empty; otherwise
        // the ImageView stays blank.
        if (VallaNex.getPicasso() != null && !url.isEmpty()) {
            RequestCreator picassoRequest = VallaNex.getPicasso().load(url);
            // Without zoom, non-guideline images are fitted and center-cropped to fill the page;
            // with zoom, the full image is loaded unscaled so it can be panned and zoomed.
            if (!zoomEnabled) {
                if (post != null && post.getTypeName().equalsIgnoreCase(String.valueOf(ApplicationConstants.PostType.guideline))) {
                    VallaNex.getPicasso().load(url).into(imageView);
                } else {
                    picassoRequest = picassoRequest.fit().centerCrop();
                }

            }
            picassoRequest.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The attacher is created only after the bitmap is set, so it works on the
                    // loaded drawable; update makes it recompute its matrix for that image.
                    if (zoomEnabled) {
                        mAttacher = new PhotoViewAttacher(imageView);
                        mAttacher.update();
                    }
                }

                // Load errors are ignored, and the page keeps an empty ImageView.
                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    private void populateEmbed() {
        WebView webView = new WebView(parentLayout.getContext());

        // The branches are tested in order, so a URL ending in ".pdf" goes here even if it
        // contains "youtube". The PDF is shown in an iframe pointing to the Google Docs viewer,
        // with the URL HTML-encoded for the attribute.
        if (url.endsWith(".pdf")) {
            String html = "<html>" +
                    "<body style='margin:0px;'>" +
                    "<iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" + TextUtils.htmlEncode(url) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe>" +
                    "</body>" +
                    "</html>";

            // Returning true consumes every touch, so the embedded viewer never handles gestures
            // itself; each finger lift opens CommonWebActivity with the raw URL and logs a
            // navigation event.
            webView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(parentLayout.getContext(), CommonWebActivity.class);
                    intent.putExtra("url", url);
                    parentLayout.getContext().startActivity(intent);
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-App-Navigation")
                            .setAction("Embed Attachment Clicked").setLabel("Post Detail Screen").build());
                }
                return true;
            });

            WebSettings webSettings=webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parentLayout.addView(webView, webViewParams);
        } else if (url.contains("youtube")) {
            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The layout is inflated with no parent, so the LinearLayout params passed to addView
            // decide its size.
            View youTubeLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_youtube, null);
            YouTubeView youTubeView = new YouTubeView(youTubeLayout, getActivity(), SharedPrefManager.getInstance(getActivity()).isAccountVerified());
            // The video id is taken from the URL and assigned after the view holder is
            // constructed.
            youTubeView.videoId=Utility.extractYoutubeVideoIdFromUrl(url);
            parentLayout.addView(youTubeLayout, webViewParams);
        } else if (url.endsWith(".mp4")) {
            VallaNex.tracker().setScreenName("Video player Screen");
            VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
            try {
                // Failures while creating the player or setting its URL are only logged, which
                // leaves the page with no player; a player that was created is released in
                // onDestroyView.
                exoVideoHolder = new ExoVideoHolder(parentLayout, true, SharedPrefManager.getInstance(getActivity()).isAccountVerified());
                exoVideoHolder.setURL(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            parentLayout.setPadding(-2,-5,-2, 0);
        } else {
            // Every other URL is embedded directly as the iframe source, HTML-encoded for the
            // attribute.
            String html = "<html>" +
                    "<body style='margin:0px;' >" +
                    "<iframe width=\"100%\" height=\"100%\" src=\"" + TextUtils.htmlEncode(url) + "\" frameborder=\"0\" allowfullscreen></iframe>" +
                    "</body>" +
                    "</html>";

            WebView mWebview = new WebView(parentLayout.getContext());
            // Returning false keeps link navigation inside this WebView instead of handing it to
            // another app.
            mWebview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }


            });

            // All touches are consumed; each finger lift opens the raw URL with ACTION_VIEW in
            // whatever app handles it and logs the same navigation event as the PDF branch.
            mWebview.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    parentLayout.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    VallaNex.tracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Android-App-Navigation")
                            .setAction("Embed Attachment Clicked").setLabel("Post Detail Screen").build());
                }
                return true;
            });

            // JavaScript is enabled for the embedded page, and the HTML is loaded with a null base
            // URL.
            mWebview.getSettings().setJavaScriptEnabled(true);

            mWebview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            parentLayout.addView(mWebview, webViewParams);
        }


        // Every embed branch ends with the page made visible.
        parentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            if(exoVideoHolder!=null)
                exoVideoHolder.releasePlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
