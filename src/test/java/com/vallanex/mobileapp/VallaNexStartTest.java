/*
 * Checks the application class's handling of the signed-in user. In the cold-start test, the
 * minimal profile stored under "profile_json" must rebuild VallaNex's local user when onCreate
 * runs, giving the account's uuid and isIndAvailable true. In the read-reporting test, the local
 * user is set directly, a post page is opened, and the backend must receive a read duration for
 * that post and user.
 */
package com.vallanex.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import backend.Backend;
import backend.Views;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.nativeui.PostDetailActivity;
import dtos.user.TUserProfileMinimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cold start of the application class. */
@RunWith(RobolectricTestRunner.class)
public class VallaNexStartTest {

    @Test
    public void coldStartRestoresTheSignedInUserFromTheStoredProfile() throws Exception {
        AppTestSupport.freshState();
        Backend backend = AppTestSupport.backend();
        String profile;
        synchronized (backend.store()) {
            // The profile is built under the store's lock and turned into JSON text, since
            // preferences store strings.
            profile = Views.minimalProfile(backend.store(), backend.user("asha.rao@example.com")).toString();
        }
        // what the login chain stored from users/me?profile=minimal
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).StorePreference("profile_json", profile);
        // The local user is cleared first, so the assertions can only pass if onCreate rebuilds it
        // from the stored profile.
        VallaNex.setLocalUSer((dtos.user.TPersonalUserProfile) null);

        ((VallaNex) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(backend.user("asha.rao@example.com").get("uuid").getAsString(), VallaNex.getLocalUser().getUuid());
        assertTrue(VallaNex.getLocalUser().isIndAvailable());
    }

    /** The post page queues how much of a post was read; the application's timer sends the queue to the server. */
    @Test
    public void readingAPostIsReportedToTheServer() throws Exception {
        AppTestSupport.freshState();
        Backend backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        synchronized (backend.store()) {
            // The local user is a TUserProfileMinimal parsed with Gson from the same minimal view,
            // under the store's lock.
            VallaNex.setLocalUSer(new Gson().fromJson(Views.minimalProfile(backend.store(), backend.user("asha.rao@example.com")), TUserProfileMinimal.class));
        }
        String statins = "b0000000-0000-4000-8000-000000000002";
        Robolectric.buildActivity(PostDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("postID", statins)).setup().visible();

        // The report comes from the application's timer, not the page. The wait polls the store
        // under its lock until at least one read duration is recorded.
        AppTestSupport.runUntil(() -> {
            synchronized (backend.store()) {
                return backend.store().list("readDurations").size() > 0;
            }
        });
        synchronized (backend.store()) {
            // Only the first recorded duration is checked, for its post and user uuids.
            JsonObject read = backend.store().list("readDurations").get(0).getAsJsonObject();
            assertEquals(statins, read.get("postUuid").getAsString());
            assertEquals(backend.user("asha.rao@example.com").get("uuid").getAsString(), read.get("userUuid").getAsString());
        }
    }
}
