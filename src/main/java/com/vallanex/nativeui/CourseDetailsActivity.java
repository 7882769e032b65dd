/*
 * Shows the detail page for one course. onCreate checks the stored login state and either
 * redirects to login or binds views, sets up pull-to-refresh and reads the course uuid from the
 * intent. onResume requests the course JSON while post is null. CourseDataResponseListener parses
 * the JSON into the post field and calls populateData, which fills the attachment, texts, HTML
 * bodies, faculty list and enrollment rows, hiding sections whose values are empty, then stops the
 * loading shimmer. Enroll taps open the course payment URL in CommonWebActivity and send analytics
 * events.
 */
package com.vallanex.nativeui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallanex.common.SharedPrefManager;
import com.vallanex.common.Utility;
import com.vallanex.common.WebViewActivity;
import com.vallanex.common.YouTubeView;
import com.vallanex.customcontrols.ExoVideoHolder;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dtos.post.TPostCard;
import dtos.post.TPostDetail;
import dtos.user.TUserFaculty;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * The work runs in a set order: onCreate binds the views once, onResume starts the fetch, and the
 * network callback fills the screen by reusing those bound views.
 */
public class CourseDetailsActivity extends AppCompatActivity {

    /**
     * Course identifier taken from the launching intent's "uuid" extra and substituted into the
     * request path.
     */
    private String uuid;
    /**
     * Stays null until a 200 response parses. onResume treats null as the signal to fetch.
     * populateFaculties, populateEnrollInfo and the click handlers read this field rather than a
     * parameter.
     */
    private TPostDetail post;

    private FrameLayout layoutAttachment;
    private TextView textViewTitle, textViewCount, textViewCourseId, textViewStartDate, textViewShortDescription, textViewEnrollCount, textViewAchievement;
    private ImageView imageViewCertificate, imageViewLogoUrl;
    private WebView webViewCourseDescription, webViewAchievementDescription;
    private LinearLayout layoutDoctors;
    private CircleImageView imageViewDoctorImage;
    private TextView textViewDoctorName, textViewDoctorEducation;
    private TextView textViewCourseLength, textViewCourseEffort, textViewCoursePrice, textViewCourseInstitution, textViewCourseSubject,
            textViewCourseLevel;
    private ConstraintLayout sevenYearTicker;
    private TextView textViewNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_details);

        // The shimmer placeholder stays until populateData reaches its last step, so any exception
        // before then leaves it showing.
        Utility.startShimmer(R.id.layout_shimmer_container, R.layout.view_post_details_shimmer, this);

        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(getApplicationContext());
        final String loginState = sharedPrefManager.getValue("urltk");
        // A stored value of "logged_out" opens LoginActivity in a cleared task and finishAffinity
        // closes this task's activities, so none of the view setup below runs.
        if (loginState.equals("logged_out")) {
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            this.finishAffinity();
        } else {
            Toolbar toolbar = findViewById(R.id.quickreturn_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Views must be bound before the refresh listener is set and before any response can
            // reach populateData.
            initUiElements();
            setUpSwipeRefresh();
            processData();
        }
    }

    private void processData() {
        // Without a uuid extra the activity shows an error toast and closes itself.
        if (getIntent() != null && getIntent().getStringExtra("uuid") != null) {
            uuid = getIntent().getStringExtra("uuid");
            Utility.saveCrashlytics(false, Utility.REFERENCE, "courseUUID", uuid);
        } else {
            Toast.makeText(this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initUiElements() {
        layoutAttachment = findViewById(R.id.layout_attachment);
        textViewTitle = findViewById(R.id.textView_title);
        textViewCount = findViewById(R.id.textView_count);
        textViewCourseId = findViewById(R.id.textView_courseId);
        textViewStartDate = findViewById(R.id.textView_start_date);
        textViewShortDescription = findViewById(R.id.textView_short_description);
        imageViewLogoUrl = findViewById(R.id.imageView_logoUrl);
        webViewCourseDescription = findViewById(R.id.webView_course_description);
        textViewEnrollCount = findViewById(R.id.textView_enroll_count);
        textViewAchievement = findViewById(R.id.textView_achievement);
        webViewAchievementDescription = findViewById(R.id.webView_achievement_description);
        imageViewCertificate = findViewById(R.id.imageView_certificate);
        layoutDoctors = findViewById(R.id.layout_doctors);
        imageViewDoctorImage = findViewById(R.id.imageView_doctor_image);
        textViewDoctorName = findViewById(R.id.textView_doctor_name);
        textViewDoctorEducation = findViewById(R.id.textView_doctor_education);
        textViewCourseLength = findViewById(R.id.textView_course_length);
        textViewCourseEffort = findViewById(R.id.textView_course_effort);
        textViewCoursePrice = findViewById(R.id.textView_course_price);
        textViewCourseInstitution = findViewById(R.id.textView_course_institution);
        textViewCourseSubject = findViewById(R.id.textView_course_subject);
        textViewCourseLevel = findViewById(R.id.textView_course_level);
        textViewNote = findViewById(R.id.textView_note);

        // The achievement view below gets the same settings block; change the two together to keep
        // both HTML sections rendering alike.
        webViewCourseDescription.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webViewCourseDescription.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);

        webViewAchievementDescription.getSettings().setJavaScriptEnabled(true);
        settings = webViewAchievementDescription.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
        settings.setLoadsImagesAutomatically(true);
        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);

        // Returning true stops the WebView from navigating. A link tapped inside either
        // description opens through Utility.openURL and the embedded HTML stays in place.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utility.openURL(url, CourseDetailsActivity.this, "Course Detail Screen");
                return true;
            }
        };

        webViewCourseDescription.setWebViewClient(webViewClient);
        webViewAchievementDescription.setWebViewClient(webViewClient);

        // The enroll button, institution row and subject row share this listener. If post or its
        // getCme() is still null, the exception is printed and nothing opens. The analytics event
        // below is still sent because it sits outside the try.
        View.OnClickListener enrollNowListener = v -> {
            try {

                final Intent intent = new Intent(CourseDetailsActivity.this, CommonWebActivity.class);
                intent.putExtra("url", post.getCme().getPaymentUrl());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            VallaNex.tracker().send(
                    new HitBuilders.EventBuilder()
                            .setCategory("Android-Navigation")
                            .setAction("Other Link")
                            .setLabel(VallaNex.getLocalUser() != null ? "Course Detail Screen- " + VallaNex.getLocalUser().getAuthorName() : "Course Detail Screen")
                            .build());
        };

        findViewById(R.id.textView_enroll_now).setOnClickListener(enrollNowListener);
        textViewCourseInstitution.setOnClickListener(enrollNowListener);
        textViewCourseSubject.setOnClickListener(enrollNowListener);

         sevenYearTicker = findViewById(R.id.sevenYearTicker);

        // The ticker is shown and made clickable only when get7ycFlag() is true. An exception from
        // the flag lookup is swallowed and the ticker keeps its layout visibility.
        try {
            if(VallaNex.get7ycFlag()) {
                sevenYearTicker.setVisibility(View.VISIBLE);
                sevenYearTcikerClick();
            }
        }
        catch (Exception e) {

        }
    }

    private void sevenYearTcikerClick() {
        // Opens a fixed page with a fixed title in WebViewActivity.
        sevenYearTicker.setOnClickListener( v -> {
            Intent intent4 = new Intent(CourseDetailsActivity.this, WebViewActivity.class);
            intent4.putExtra("url", "https://www.portal.example/#/app/seven-year/join-the-celebrations");
            intent4.putExtra("title", "Portal 7 Years Celebration");
            startActivity(intent4);
        });
    }

    private void setUpSwipeRefresh() {
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Setting the colors of pull to refresh loader.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.blue,
                R.color.primary_green,
                R.color.primary_green);
        // Setting the listener to handle refresh event
        swipeRefreshLayout.setOnRefreshListener(() -> {
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    // Back navigation runs before tracking. If post is null the title lookup
                    // throws, the empty catch swallows it, and the method falls through to the
                    // superclass call.
                    onBackPressed();
                    VallaNex.tracker().send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("Android-Navigation")
                                    .setAction("Course Detail Back Button Clicked")
                                    .setLabel(VallaNex.getUserName() + " - " + post.getTitle())
                                    .build());
                    return true;
            }
        } catch (Exception e) {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while no course has been parsed. Returning from the enroll page reuses the
        // loaded data, while a failed parse leaves post null and the next resume tries again.
        if (post == null)
            getCourseFromServer();
    }

    private void getCourseFromServer() {
        try {
            // Puts the uuid into the :uuid placeholder of the posts endpoint. With no network
            // object the request is skipped silently and the shimmer remains.
            final String url = "https://www.portal.example/api/v2/posts/:uuid".replace(":uuid", uuid);
            final Networking network = VallaNex.getNetworkObj();
            if (network != null) {
                network.getData(url, null, new CourseDataResponseListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every section from the parsed course. The response listener sets the field before
     * calling, so the parameter and the field are the same object. The helpers read the field, so
     * passing any other object would mix data. getCme() and getCme().getSpecificCourse() are
     * expected non-null; a null there throws before the shimmer stops.
     */
    public void populateData(TPostDetail post) {
        if (post != null) {
            if (getSupportActionBar() != null) {
                // The bar title is cleared and the course title, when present, becomes the
                // subtitle.
                getSupportActionBar().setTitle("");
                if (post.getTitle() != null && !post.getTitle().isEmpty())
                    getSupportActionBar().setSubtitle(post.getTitle());
            }

            populateFirstAttachment(post);

            if (!StringUtils.isEmpty(post.getTitle()))
                textViewTitle.setText(post.getTitle());

            // The count view is always hidden on this screen.
            textViewCount.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(post.getCme().getCourseId()))
                textViewCourseId.setText(post.getCme().getCourseId());
            else
                textViewCourseId.setVisibility(View.GONE);

            // Start dates are parsed from the pattern yyyy-MM-dd HH:mm:ss.S. They are shown as a
            // short month name, two-digit day, a comma and the year, prefixed by "Starts- ". A
            // string in another format prints a stack trace and leaves the view visible with its
            // layout text.
            final SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            final SimpleDateFormat sdfOutput = new SimpleDateFormat("MMM dd,yyyy");

            if (!StringUtils.isEmpty(post.getCme().getSpecificCourse().getStartDate())) {
                try {
                    final String date = sdfOutput.format(sdfInput.parse(post.getCme().getSpecificCourse().getStartDate()));
                    textViewStartDate.setText("Starts- " + date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else
                textViewStartDate.setVisibility(View.GONE);

            // Html.fromHtml renders the short body's markup as styled text instead of raw tags.
            if (!StringUtils.isEmpty(post.getShortBodyText()))
                textViewShortDescription.setText(Html.fromHtml(post.getShortBodyText()));
            else
                textViewShortDescription.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(post.getCme().getLogoUrl()) && VallaNex.getPicasso() != null)
                VallaNex.getPicasso().load(post.getCme().getLogoUrl()).placeholder(R.drawable.article_placeholder).into(imageViewLogoUrl);

            // HTML bodies pass through PostDetailActivity.changedHeaderHtml before loading. The
            // empty base URL and UTF-8 encoding match the settings applied to these views.
            if (!StringUtils.isEmpty(post.getBodyText())) {
                final String description = PostDetailActivity.changedHeaderHtml(post.getBodyText());
                webViewCourseDescription.loadDataWithBaseURL("", description, "text/html", "UTF-8", null);
            } else
                webViewCourseDescription.setVisibility(View.GONE);

            // A count of 250 reads "250+ Doctors have already enrolled"; zero or a negative count
            // hides the line.
            if (post.getCme().getEnrollmentCount() > 0)
                textViewEnrollCount.setText(post.getCme().getEnrollmentCount() + "+ Doctors have already enrolled");
            else
                textViewEnrollCount.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(post.getCme().getSpecificCourse().getAchievementHeader()))
                textViewAchievement.setText(post.getCme().getSpecificCourse().getAchievementHeader());
            else
                textViewAchievement.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(post.getCme().getSpecificCourse().getAchievementBody())) {
                final String achievement = PostDetailActivity.changedHeaderHtml(post.getCme().getSpecificCourse().getAchievementBody());
                webViewAchievementDescription.loadDataWithBaseURL("", achievement, "text/html", "UTF-8", null);
            } else
                webViewAchievementDescription.setVisibility(View.GONE);

            // An empty certificate image hides the whole layout_official section, not just the
            // image.
            if (!StringUtils.isEmpty(post.getCme().getSpecificCourse().getCertificateImage())) {
                if (VallaNex.getPicasso() != null)
                    VallaNex.getPicasso().load(post.getCme().getSpecificCourse().getCertificateImage()).placeholder(R.drawable.article_placeholder).into(imageViewCertificate);
            } else
                findViewById(R.id.layout_official).setVisibility(View.GONE);

            // Faculties are rendered before the enroll info; both read the post field.
            populateFaculties();

            populateEnrollInfo();

            if (!StringUtils.isEmpty(post.getCme().getNotes()))
                textViewNote.setText(post.getCme().getNotes());
            else
                textViewNote.setVisibility(View.GONE);

            // In this class, this line is the only place the loading shimmer is stopped.
            Utility.stopShimmer(R.id.layout_shimmer_container, R.layout.view_post_details_shimmer, this);
        }
    }

    // Method for displaying attachment's cards.
    private void populateFirstAttachment (TPostCard post) {
        // The container height becomes the screen width divided by 1.777, roughly a 16:9 frame. A
        // 1080-pixel-wide screen gives 1080 / 1.777 ≈ 607.8, truncated to 607. The video and image
        // branches later replace the container params with wrap-content height, so only the
        // YouTube and PDF branches keep this height.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;
        layoutAttachment.requestLayout();
        layoutAttachment.getLayoutParams().height = (int) (width/1.777);
        layoutAttachment.requestLayout();
        // Converts 5dp of top margin to pixels, e.g. 15 px at a density of 3.0.
        final int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        if (post.getFeaturedAttachmentUrl() != null && !post.getFeaturedAttachmentUrl().isEmpty()) {

            // Clears the attachment from any earlier fill so views do not stack.
            layoutAttachment.removeAllViews();

            // if attachment is youtube video
            if (post.getFeaturedAttachmentUrl().contains("youtube")) {
                final LinearLayout.LayoutParams youtubeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View view = LayoutInflater.from(this).inflate(R.layout.fragment_youtube, null);
                // The inflated YouTube layout is wrapped by YouTubeView and given the video id
                // extracted from the URL. Any URL containing "youtube" takes this branch, even one
                // ending in .mp4 or .pdf, because this test comes first.
                YouTubeView youTubeView = new YouTubeView(view, this, true);
                final String videoId = Utility.extractYoutubeVideoIdFromUrl(post.getFeaturedAttachmentUrl());
                youTubeView.videoId = videoId;
                youtubeLayoutParams.setMargins(0, topMarginPx, 0, 0);
                layoutAttachment.addView(view, youtubeLayoutParams);
            } else if (post.getFeaturedAttachmentUrl().endsWith(".mp4")) {

                layoutAttachment.removeAllViews();
                // ExoVideoHolder receives the container itself. The container params switch to
                // wrap-content height, overriding the 16:9 height set above.
                final ExoVideoHolder videoHolder = new ExoVideoHolder(layoutAttachment, false, true);
                videoHolder.setURL(post.getFeaturedAttachmentUrl());
                final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, topMarginPx, 0, 0);
                layoutAttachment.setLayoutParams(params1);

            } else if (post.getFeaturedAttachmentUrl().endsWith(".pdf")) {

                // The PDF is embedded through an iframe pointing at an external document viewer,
                // with the file URL HTML-escaped into its query string. JavaScript is enabled so
                // that viewer can run.
                final WebView pdfView = new WebView(this);
                final String htmlData = "<html><body style='margin:0px;'><iframe width=\"100%\" height=\"100%\" src=\"https://docs.google.com/viewer?url=" +
                        TextUtils.htmlEncode(post.getFeaturedAttachmentUrl()) + "&embedded=true\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

                // Returning true consumes every touch, so the embedded page cannot be scrolled.
                // Lifting the finger opens the PDF URL full screen in CommonWebActivity and
                // records an event labelled with the user name, or "Post Card" when the name is
                // empty.
                pdfView.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        final Intent intent = new Intent(CourseDetailsActivity.this, CommonWebActivity.class);
                        intent.putExtra("url", post.getFeaturedAttachmentUrl());
                        startActivity(intent);
                        VallaNex.tracker().send(
                                new HitBuilders.EventBuilder()
                                        .setCategory("Android-App-Navigation")
                                        .setAction("Embed Attachment Clicked")
                                        .setLabel(!VallaNex.getUserName().isEmpty() ? VallaNex.getUserName() : "Post Card")
                                        .build());
                    }
                    return true;
                });

                final WebSettings webSettings = pdfView.getSettings();
                pdfView.setWebViewClient(new WebViewClient());
                webSettings.setJavaScriptEnabled(true);
                pdfView.loadData(htmlData, "text/html", "utf-8");
                final LinearLayout.LayoutParams pdfViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                pdfViewParams.setMargins(0, topMarginPx, 0, 0);
                layoutAttachment.addView(pdfView, pdfViewParams);
            } else {
                layoutAttachment.removeAllViews();
                // Any other URL is treated as an image, and the container switches to wrap-content
                // height. Utility.getImageLayoutParams supplies the ImageView's params. Picasso
                // resizes the image to the container's screen width with height 0, which keeps the
                // aspect ratio.
                final ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);

                final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.setMargins(-1, topMarginPx, -1, 0);
                layoutAttachment.setLayoutParams(layoutParams2);

                final ViewGroup.LayoutParams imageViewParams = Utility.getImageLayoutParams(post, layoutAttachment);
                layoutAttachment.addView(imageView, imageViewParams);
                layoutAttachment.setVisibility(View.VISIBLE);

                if (VallaNex.getPicasso() != null) {
                    imageView.setAdjustViewBounds(true);
                    VallaNex.getPicasso().load(post.getFeaturedAttachmentUrl())
                            .placeholder(R.drawable.featured_attachment_place_holder)
                            .resize(Utility.getScreenWidth(layoutAttachment), 0)
                            .into(imageView);
                }
            }
            // Any non-empty attachment URL makes the container visible; a null or empty one hides
            // it.
            layoutAttachment.setVisibility(View.VISIBLE);
        } else
            layoutAttachment.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void populateEnrollInfo() {
        // Only the first faculty fills the lead doctor card, and a null or empty list leaves that
        // card with its layout defaults. lead.getImage() must be non-null for the empty check.
        if (post.getCme().getCourseFaculties() != null && post.getCme().getCourseFaculties().size() > 0) {
            final TUserFaculty lead = post.getCme().getCourseFaculties().get(0);
            if (!lead.getImage().isEmpty()) {
                try{
                    if(VallaNex.get7ycFlag()) {
                        imageViewDoctorImage.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    // When both flags are true the second setForeground wins, so image_overlay is
                    // shown. Exceptions from the flag or drawable lookups are swallowed and the
                    // photo still loads.
                    if (VallaNex.indian_flag_overlay) {
                        imageViewDoctorImage.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch(Exception e) {

                }
                if (VallaNex.getPicasso() != null)
                    VallaNex.getPicasso().load(lead.getImage()).placeholder(R.drawable.avatar_100x100).into(imageViewDoctorImage);
            }
            textViewDoctorName.setText(lead.getName());
            textViewDoctorEducation.setText(lead.getDegree());
        }

        // Length and effort are set without checks, so a null value shows an empty text view.
        textViewCourseLength.setText(post.getCme().getLength());
        textViewCourseEffort.setText(post.getCme().getEfforts());

        // The price must parse as an integer: "500" shows "Paid.\nAdd a Verified Certificate for
        // Rs500/-" and "0" shows "Free". A non-numeric price throws NumberFormatException, which
        // leaves this method and populateData and is printed by the response listener's catch. An
        // empty price hides layout_price and view_price.
        if (!StringUtils.isEmpty(post.getCme().getPrice())) {
            if (Integer.valueOf(post.getCme().getPrice()) > 0)
                textViewCoursePrice.setText("Paid.\nAdd a Verified Certificate for Rs" + post.getCme().getPrice() + "/-");
            else
                textViewCoursePrice.setText("Free");
        } else {
            findViewById(R.id.layout_price).setVisibility(View.GONE);
            findViewById(R.id.view_price).setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(post.getCme().getSpecificCourse().getInstitution()))
            textViewCourseInstitution.setText(post.getCme().getSpecificCourse().getInstitution());
        else {
            findViewById(R.id.layout_institution).setVisibility(View.GONE);
            findViewById(R.id.view_institution).setVisibility(View.GONE);
        }

        // The subject row shows the course title and, like the institution row, opens the enroll
        // link when tapped.
        textViewCourseSubject.setText(post.getTitle());

        if (!StringUtils.isEmpty(post.getCme().getLevel()))
            textViewCourseLevel.setText(post.getCme().getLevel());
        else {
            findViewById(R.id.layout_level).setVisibility(View.GONE);
            findViewById(R.id.view_level).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the faculty rows from scratch on each call. getCourseFaculties() is iterated
     * directly, so it must be non-null; an empty list adds no rows.
     */
    private void populateFaculties() {
        if (layoutDoctors != null && layoutDoctors.getChildCount() > 0)
            layoutDoctors.removeAllViews();

        // Holds the type of the last faculty that showed a header, so consecutive faculties of one
        // type share a header. For types A, A, B, headers appear on rows one and three. For A, B,
        // A all three show, because only the previous header type is compared, ignoring case.
        String type = "";
        for (TUserFaculty faculty : post.getCme().getCourseFaculties()) {
            final View view = LayoutInflater.from(this).inflate(R.layout.layout_course_faculty_info, null);
            final CourseFacultyView courseFacultyView = new CourseFacultyView(view);
            boolean showType = true;
            if (!type.isEmpty() && (type.equalsIgnoreCase(faculty.getType()))) {
                showType = false;
            } else {
                type = faculty.getType();
            }
            courseFacultyView.populateData(faculty, showType);
            layoutDoctors.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only to keep view references; populateFaculties creates
     * instances directly, not through an adapter. As an inner class it can call the activity's
     * getResources().
     */
    @SuppressLint("SetTextI18n")
    class CourseFacultyView extends RecyclerView.ViewHolder {
        private final TextView textViewFacultyType;
        private final CircleImageView imageViewFacultyImage;
        private final TextView textViewFacultyName;
        private final TextView textViewFacultyEducation;
        private final TextView textViewFacultyDesignation;

        CourseFacultyView(View view) {
            super(view);
            textViewFacultyType = view.findViewById(R.id.textView_faculty_type);
            imageViewFacultyImage = view.findViewById(R.id.imageView_faculty_image);
            textViewFacultyName = view.findViewById(R.id.textView_faculty_name);
            textViewFacultyEducation = view.findViewById(R.id.textView_faculty_education);
            textViewFacultyDesignation = view.findViewById(R.id.textView_faculty_designation);
        }

        public void populateData(final TUserFaculty faculty, final boolean show) {

            // The header reads "Course " plus the capitalized type, so "instructor" becomes
            // "Course Instructor". Each row is freshly inflated, so a header set GONE never needs
            // to be shown again.
            if (show)
                textViewFacultyType.setText("Course " + StringUtils.capitalize(faculty.getType()));
            else
                textViewFacultyType.setVisibility(View.GONE);

            // Same overlay order as the lead card: image_overlay wins when both flags are set.
            // getImage() must be non-null.
            if (!faculty.getImage().isEmpty()) {
                try{
                    if(VallaNex.get7ycFlag()) {
                        imageViewFacultyImage.setForeground(getResources().getDrawable(R.drawable.seven_years_image_overlay));
                    }
                    if (VallaNex.indian_flag_overlay) {
                        imageViewFacultyImage.setForeground(getResources().getDrawable(R.drawable.image_overlay));
                    }
                } catch(Exception e) {

                }
                if (VallaNex.getPicasso() != null)
                    VallaNex.getPicasso().load(faculty.getImage()).placeholder(R.drawable.avatar_100x100).into(imageViewFacultyImage);
            }

            textViewFacultyName.setText(faculty.getName());
            textViewFacultyEducation.setText(faculty.getDegree());
            textViewFacultyDesignation.setText(faculty.getDesignation());
        }
    }

    /**
     * Only status 200 is parsed. Any other success code, or any failure, shows the error toast and
     * closes the activity.
     */
    private class CourseDataResponseListener extends OnGetResponse {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            if (statusCode == 200) {
                try {
                    // Decodes the body with the platform default charset, parses it into a JSON
                    // tree and maps it onto TPostDetail. The field is assigned before populateData
                    // because the helpers read it. If populateData then throws, the error is only
                    // printed; post stays set, so later resumes do not refetch and the shimmer
                    // remains.
                    final String response = new String(responseBody);
                    final JsonParser parser = new JsonParser();
                    final JsonElement jsonElement = parser.parse(response);
                    final Gson gson = new Gson();
                    post = gson.fromJson(jsonElement, TPostDetail.class);
                    populateData(post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CourseDetailsActivity.this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onFailure(final int statusCode, final byte[] errorResponse) {
            // A network failure closes the screen the same way a non-200 success does.
            Toast.makeText(CourseDetailsActivity.this, "Oops...Something went wrong! Please try again later.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
