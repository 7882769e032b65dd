/*
 * Sends view intents carrying app links into the link-routing activity and checks where each one
 * leads. Setup empties the shared cookie store, so every test starts without a session. Tests that
 * need a session store the flag and a cookie themselves or use the detail test's sign-in. A
 * logged-out link must go to login carrying the link, then land on the post after login. A stored
 * logged-in flag without a cookie must be undone when a protected request fails. Signed-in links
 * are routed by path and query to the screen of their kind through the routed helper.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import backend.Backend;
import backend.Views;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.newinfocenter.InfocenterDetailActivity;
import com.vallanex.newpost.ControllerActivity;
import com.vallanex.webinar.WebinarActivity;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links opened in the app (ShareDelegationActivity): sign-in first when logged out, forced logout on 401. */
@RunWith(RobolectricTestRunner.class)
public class ShareDelegationActivityTest {
    private static final String POST = "b0000000-0000-4000-8000-000000000001";
    /**
     * Expected back unchanged in the login intent's URL extra.
     */
    private static final String LINK = "https://www.clinicnet.example/#/app/posts/" + POST;
    private Backend backend;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        VallaNex.getCookieStore().clear(); // a fresh install holds no session
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh routing activity around one ACTION_VIEW intent.
     */
    private ShareDelegationActivity open(String link) {
        return Robolectric.buildActivity(ShareDelegationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void postLinkOnAFreshInstallOpensThePostAfterLogin() throws Exception {
        // With no session the redirect to login needs no wait, so the started intent is read at
        // once.
        Intent toLogin = shadowOf(open(LINK)).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(LINK, toLogin.getStringExtra("URL"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("asha.rao@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously. Peeking leaves the intent queued for the next read.
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(POST, next.getStringExtra("postID"));
        // The urltk preference is the logged-in flag, and a successful login sets it to logged_in.
        assertEquals("logged_in", prefs.getValue("urltk"));
    }

    @Test
    public void protectedRequestWithoutSessionLogsOutAndOpensLogin() throws Exception {
        // Both preferences claim a session but no cookie exists, so the protected request fails.
        // The app must then log out, setting the flag to logged_out and emptying the cached
        // profile.
        prefs.StorePreference("urltk", "logged_in");
        synchronized (backend.store()) {
            prefs.StorePreference("profile_json", Views.minimalProfile(backend.store(), backend.user("asha.rao@example.com")).toString());
        }
        ShareDelegationActivity share = open(LINK);
        AppTestSupport.runUntil(() -> shadowOf(share).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertEquals("logged_out", prefs.getValue("urltk"));
        assertEquals("", prefs.getValue("profile_json"));
    }

    @Test
    public void signedInLinksOpenTheScreenOfTheirKind() throws Exception {
        prefs.StorePreference("urltk", "logged_in");
        // The cookie's domain and path match the link host, so the router's requests carry the
        // session.
        BasicClientCookie session = new BasicClientCookie(Backend.COOKIE, backend.sessionFor("asha.rao@example.com"));
        session.setDomain("www.clinicnet.example");
        session.setPath("/");
        VallaNex.getCookieStore().addCookie(session);
        String webinar = "c0000000-0000-4000-8000-000000000009", comment = "d0000000-0000-4000-8000-000000000007";
        String app = "https://www.clinicnet.example/#/app/";

        // An anchor query on a post link routes to the comments, passed as anchor_uuid. On an
        // infocenter link the same query is passed as anchor.
        Intent comments = routed(app + "posts/" + POST + "?anchor=" + comment, CommentsActivity.class);
        assertEquals(POST, comments.getStringExtra("postID"));
        assertEquals(comment, comments.getStringExtra("anchor_uuid"));
        assertEquals(webinar, routed(app + "webinars/" + webinar, WebinarActivity.class).getStringExtra("uuid"));
        Intent infocenter = routed(app + "infocenters/078IL?anchor=events", InfocenterDetailActivity.class);
        assertEquals("078IL", infocenter.getStringExtra("uuid"));
        assertEquals("events", infocenter.getStringExtra("anchor"));
        // Reading with default 0 means a missing postType extra fails the check instead of
        // matching.
        assertEquals(3, routed(app + "create/article", ControllerActivity.class).getIntExtra("postType", 0));
        // a post link whose id is cut short opens on the web instead
        assertEquals(app + "posts/b0000000", routed(app + "posts/b0000000", CommonWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void webPageLinksOpenThePostAndTheDoctorByTheirAddress() throws Exception {
        PostDetailActivityTest.signIn(backend, "asha.rao@example.com");
        // Web page addresses carry a readable slug instead of an id, and the router must resolve
        // it to the post's id.
        Intent post = routed("https://www.clinicnet.example/posts/immunotherapy-in-early-stage-lung-cancer", PostDetailActivity.class);
        assertEquals(POST, post.getStringExtra("postID"));
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, post).setup().visible().get();
        // Building the detail page from the routed intent proves that the resolved id loads the
        // expected post.
        AppTestSupport.runUntil(() -> "Immunotherapy in early-stage lung cancer".equals(PostDetailActivityTest.text(detail, R.id.textView_title)));
        assertEquals("a0000000-0000-4000-8000-000000000003",
                routed("https://www.clinicnet.example/doctors/neha-iyer", com.vallanex.userprofile.UserProfileActivity.class).getStringExtra("uuid"));
    }

    /**
     * Waits for the router's navigation, which may be asynchronous, then checks the target class.
     * The link is the assertion message, so a failure names the link that misrouted.
     */
    private Intent routed(String link, Class<?> expected) throws Exception {
        ShareDelegationActivity share = open(link);
        AppTestSupport.runUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(link, expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
