/*
 * Robolectric tests of AssociationDetailActivity opened with an institute's uuid. The screen must
 * fill its title, introduction, viewer thumbnails and post list from the backend. At the bottom of
 * the scroll it must ask for the next page of posts only once. Its WhatsApp button must share a
 * link built from a token the backend issues. Each test starts from freshState with seeded session
 * cookies, so the screen loads without the login screen.
 */
package com.vallanex.associations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import java.lang.reflect.Method;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import dtos.user.TEducation;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An institute's page as a profile's education entry opens it: the institute, its doctors and their posts. */
@RunWith(RobolectricTestRunner.class)
public class AssociationDetailTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
    }

    /** The texts shown under root, in lower case (titles are shown capitalised). */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Lower-casing lets assertions use lower-case literals whatever case a title is shown in.
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString().trim().toLowerCase());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** A scroll to the bottom, and the scroll-changed call a drawn frame would make (Robolectric does not draw). */
    private static void scrollToBottom(NestedScrollView scroll, int jiggle) throws Exception {
        // The target is far past any content height, and NestedScrollView clamps it to the bottom.
        scroll.scrollTo(0, 100_000 - jiggle);
        // dispatchOnScrollChanged is hidden, so it is called by reflection; it runs every
        // scroll-changed listener registered on the observer.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
    }

    /** Grant Medical College's page, as a profile's education entry opens it. */
    private static AssociationDetailActivity openInstitute() {
        // The uuid and type extras pick the institute; the empty TEducation is passed as the
        // education extra, as the profile's entry passes one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationDetailActivity.class)
                .putExtra("uuid", "73000000-0000-4000-8000-000000000002").putExtra("associationType", "institute")
                .putExtra("education", new TEducation());
        return Robolectric.buildActivity(AssociationDetailActivity.class, intent).setup().visible().get();
    }

    @Test
    public void institutePageShowsItsDoctorsAndPagesTheirPostsOnce() throws Exception {
        AssociationDetailActivity page = openInstitute();
        LinearLayout posts = page.findViewById(R.id.layout_posts);
        // At least five post views mean the first page has been laid out.
        AppTestSupport.runUntil(() -> posts.getChildCount() >= 5);

        assertEquals("Grant Medical College", page.getSupportActionBar().getTitle().toString());
        assertTrue(texts(page.findViewById(R.id.layout_introduction)).contains("medical college in mumbai, founded in 1845."));
        assertTrue(((ViewGroup) page.findViewById(R.id.layout_viewers_thumbnails_institute)).getChildCount() > 0);
        assertTrue(page.findViewById(R.id.layout_studied_here).isShown()); // Asha did not study there
        assertTrue(texts(posts).contains("tumour board: her2-low breast cancer"));

        // at the bottom the last page (one post) is asked for once, however often the scroll moves
        NestedScrollView scroll = page.findViewById(R.id.scroll_view);
        // Three scroll events come before the reply arrives, so they test that the request is not
        // repeated while one is pending.
        for (int i = 0; i < 3; i++) scrollToBottom(scroll, i);
        // A sixth child means the one-post last page has arrived.
        AppTestSupport.runUntil(() -> posts.getChildCount() == 6);
        // Three more bottom scrolls after the last page must not ask again.
        for (int i = 3; i < 6; i++) scrollToBottom(scroll, i);
        AppTestSupport.runUntil(() -> texts(posts).contains("guideline: febrile neutropenia"));
        // A one-element array lets the lambda count, since a lambda cannot change a local
        // variable.
        int[] rounds = {0};
        // Ten rounds give about a second of looper time and real sleeps before the count is
        // checked.
        AppTestSupport.runUntil(() -> ++rounds[0] > 10); // a second request would have answered by now
        assertEquals(6, posts.getChildCount());
    }

    @Test
    public void institutePageIsSharedOnWhatsAppWithItsLink() throws Exception {
        AssociationDetailActivity page = openInstitute();
        // The button may exist before it is shown, so the wait needs both.
        AppTestSupport.runUntil(() -> page.findViewById(R.id.btn_whatsapp_share) != null && page.findViewById(R.id.btn_whatsapp_share).isShown());
        page.findViewById(R.id.btn_whatsapp_share).performClick();
        AppTestSupport.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        // The store is read while its lock is held, the same lock the backend's data is guarded
        // by.
        synchronized (backend.store()) {
            // get(0) assumes that, after the reset, the share created the only token in the store.
            JsonObject token = backend.store().objects("tokens").get(0);
            assertEquals("Page", token.get("tokenType").getAsString());
            // The shared text must be the link base, the institute route with its uuid, and the
            // issued token as a query parameter.
            assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), Backend.linkBase() + "/#/app/institutes/73000000-0000-4000-8000-000000000002?token=" + token.get("token").getAsString());
        }
    }
}
