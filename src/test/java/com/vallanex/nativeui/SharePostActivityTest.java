/*
 * Grants storage permissions, opens the share screen with a post card as the post page passes it,
 * and checks the card's title and author. Sharing then runs with no click. The test waits for a
 * started activity, unwraps a chooser if there is one, and checks that the send text ends with the
 * post path plus the token the backend issued. It also checks that an image stream is attached.
 * The token is read from the backend's token list under the store lock, and exactly one must
 * exist.
 */
package com.vallanex.nativeui;

import static com.vallanex.nativeui.PostDetailActivityTest.RAHUL;
import static com.vallanex.nativeui.PostDetailActivityTest.STATINS;
import static com.vallanex.nativeui.PostDetailActivityTest.card;
import static com.vallanex.nativeui.PostDetailActivityTest.signIn;
import static com.vallanex.nativeui.PostDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a post (SharePostActivity): the share card, a share token from the stand-in, the chooser. */
@RunWith(RobolectricTestRunner.class)
public class SharePostActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    @Test
    public void sharesTheCardWithALinkCarryingAShareToken() throws Exception {
        signIn(backend, RAHUL);
        // Permissions are granted before the activity is built, so they are already in place when
        // the share flow runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePostActivity.class);
        intent.putExtra("post", card(backend, STATINS, RAHUL)); // as the post page's share button does
        SharePostActivity share = Robolectric.buildActivity(SharePostActivity.class, intent).setup().visible().get();
        assertEquals("Statins after a haemorrhagic stroke?", text(share, R.id.textView_title));
        assertEquals("Dr. Neha Iyer", text(share, R.id.textView_author_name));

        // Nothing is clicked: the send intent must be started by the screen itself once it is up.
        AppTestSupport.runUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Accepts either a chooser wrapping the send intent or a bare send intent.
        Intent send = Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        JsonObject token;
        synchronized (backend.store()) {
            assertEquals(1, backend.store().list("tokens").size());
            token = backend.store().objects("tokens").get(0);
        }
        // The token is tied to the shared post through tokenTypeUuid, and the link must carry that
        // same token value.
        assertEquals(STATINS, token.get("tokenTypeUuid").getAsString());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/#/app/posts/" + STATINS + "?token=" + token.get("token").getAsString()));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null); // the card as an image
    }
}
