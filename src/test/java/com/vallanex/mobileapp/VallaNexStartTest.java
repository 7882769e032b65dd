package com.vallanex.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import backend.Views;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import org.junit.Test;
import org.junit.runner.RunWith;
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
            profile = Views.minimalProfile(backend.store(), backend.user("asha.rao@example.com")).toString();
        }
        // what the login chain stored from users/me?profile=minimal
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).StorePreference("profile_json", profile);
        VallaNex.setLocalUSer((dtos.user.TPersonalUserProfile) null);

        ((VallaNex) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(backend.user("asha.rao@example.com").get("uuid").getAsString(), VallaNex.getLocalUser().getUuid());
        assertTrue(VallaNex.getLocalUser().isIndAvailable());
    }
}
