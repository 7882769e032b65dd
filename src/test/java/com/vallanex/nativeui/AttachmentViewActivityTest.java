/*
 * Opens the app's viewers with the extras their callers send and checks what each one shows. The
 * first test gives a stored comment an attachment, converts it with Views.comment into a TComment
 * and expects a one-page pager at index 0. The second builds a two-item multimedia list and
 * expects the full-screen slider to open at item 1 and close. The third taps the first carousel
 * item on a post page and expects the started intent to carry position "0" and two items. The last
 * checks that CommonWebActivity and WebViewActivity load their URL extra. setUp signs in RAHUL
 * before each test.
 */
package com.vallanex.nativeui;

import static com.vallanex.nativeui.PostDetailActivityTest.RAHUL;
import static com.vallanex.nativeui.PostDetailActivityTest.STATINS;
import static com.vallanex.nativeui.PostDetailActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import backend.Views;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.SliderView;
import com.vallanex.AppTestSupport;
import com.vallanex.common.WebViewActivity;
import com.vallanex.mobileapp.R;
import dtos.post.TComment;
import dtos.post.TMultimedia;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Viewers: a comment's attachment (AttachmentViewActivity), the post carousel full screen, and web pages. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewActivityTest {
    /**
     * LUNG's stored multimedia is the template for the carousel list.
     */
    private static final String LUNG = "b0000000-0000-4000-8000-000000000001";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        signIn(backend, RAHUL);
    }

    @Test
    public void commentAttachmentOpensInThePager() throws Exception {
        TComment comment;
        // The attachment fields are written into the first stored comment of STATINS, so
        // Views.comment builds the same shape the server would list.
        synchronized (backend.store()) { // a comment with a photo, as the server lists it
            com.google.gson.JsonObject c = backend.store().post(STATINS).getAsJsonArray("comments").get(0).getAsJsonObject();
            c.addProperty("featuredAttachmentUrl", "https://cdn.example/comments/ecg.png");
            c.addProperty("featuredAttachmentWidth", 800);
            c.addProperty("featuredAttachmentHeigth", 600);
            // The comment goes through Views.comment and Gson into TComment, so the extra carries
            // what the app would have parsed from a response.
            comment = new Gson().fromJson(Views.comment(backend.store(), c, backend.user(RAHUL), true), TComment.class);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentViewActivity.class);
        intent.putExtra("zoomEnabled", true); // as a tap on the card's attachment does
        intent.putExtra("current", 0);
        intent.putExtra("comment", comment);
        AttachmentViewActivity viewer = Robolectric.buildActivity(AttachmentViewActivity.class, intent).setup().visible().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager_content);
        // One attachment gives one pager page, and the "current" extra of 0 selects it.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void carouselOpensFullScreenAtTheTappedItem() throws Exception {
        ArrayList<TMultimedia> media;
        synchronized (backend.store()) {
            // Both the array and the added item are deep copies, so adding a second picture does
            // not change the stored post.
            com.google.gson.JsonArray items = backend.store().post(LUNG).getAsJsonArray("multimedia").deepCopy();
            com.google.gson.JsonObject second = items.get(0).getAsJsonObject().deepCopy();
            second.addProperty("url", "https://cdn.example/posts/lung-2.png");
            items.add(second);
            media = new Gson().fromJson(items, new TypeToken<ArrayList<TMultimedia>>() {}.getType());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenMultiMediaImageActivity.class);
        Bundle bundle = new Bundle(); // as the post page's carousel item does
        bundle.putSerializable("multiMediaList", media);
        // The position travels as the string "1", not an int. The carousel test confirms the post
        // page sends it the same way.
        bundle.putString("position", "1");
        intent.putExtras(bundle);
        FullScreenMultiMediaImageActivity full = Robolectric.buildActivity(FullScreenMultiMediaImageActivity.class, intent).setup().visible().get();
        SliderView slider = full.findViewById(R.id.imageSlider);
        // The slider's first child is cast to ViewPager, which relies on how SliderView lays out
        // its children.
        ViewPager pages = (ViewPager) slider.getChildAt(0);
        // Two items make two pages, and the string "1" selects the second one.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        full.findViewById(R.id.closeView).performClick();
        assertEquals(true, full.isFinishing());
    }

    /** The pump interview's page, opened as its feed card opens it: a tap on a carousel picture opens the viewer at it. */
    @Test
    public void carouselPictureOnThePostPageOpensFullScreen() throws Exception {
        // That post has two multimedia items, which is why the started intent must carry a list of
        // size two.
        PostDetailActivity detail = PostDetailActivityTest.open(backend, "b0000000-0000-4000-8000-000000000010", RAHUL);
        RecyclerView carousel = detail.findViewById(R.id.mediaRecyclerView);
        AppTestSupport.runUntil(() -> carousel.getChildCount() > 0);
        AppTestSupport.tap(carousel.getChildAt(0).findViewById(R.id.multiMediaCardView));
        // getNextStartedActivity takes the intent the tap started off the shadow's queue.
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullScreenMultiMediaImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("0", full.getStringExtra("position"));
        assertEquals(2, ((ArrayList<?>) full.getSerializableExtra("multiMediaList")).size());
    }

    @Test
    public void webPagesOpenTheirUrl() throws Exception {
        Intent common = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class);
        common.putExtra("url", "https://www.medportal.example/faq");
        common.putExtra("title", "FAQ");
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, common).setup().get();
        // CommonWebActivity's web view has the id webViewCaptcha, so it is looked up under that
        // name.
        assertEquals("https://www.medportal.example/faq", shadowOf((android.webkit.WebView) page.findViewById(R.id.webViewCaptcha)).getLastLoadedUrl());
        assertEquals("FAQ", page.getSupportActionBar().getTitle());

        // WebViewActivity.start is called with the open page as context, so the shadow of that
        // page records the intent it starts.
        WebViewActivity.start(page, "https://www.example.org/guideline.html", "Guideline");
        Intent next = shadowOf(page).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("https://www.example.org/guideline.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.webView).getVisibility());
    }
}
