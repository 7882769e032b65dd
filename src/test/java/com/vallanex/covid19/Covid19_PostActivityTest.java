/*
 * Follows the login screen's COVID-19 link and checks the screen it starts. That screen must load
 * exactly one post card, put its string resource in the action bar and record one impression in
 * the backend store without moving on to another screen. Robolectric only records the intents an
 * activity starts, so the test reads the intent the login screen produced and builds the next
 * activity from it. Rows and impressions arrive after background work, so every check on them
 * first waits through AppTestSupport.runUntil.
 */
package com.vallanex.covid19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostCardEdgeHolder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The COVID-19 updates screen, which the login screen opens for readers who have not signed in. */
@RunWith(RobolectricTestRunner.class)
public class Covid19_PostActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Resets shared app state before the backend handle is taken, so routing here does not
        // depend on preferences, cookies or sessions left by another test.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    @Test
    public void loginScreenLinkShowsTheCovidPostsWithoutSigningIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_covid19).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Covid19_PostActivity.class.getName(), next.getComponent().getClassName());

        Covid19_PostActivity covid = Robolectric.buildActivity(Covid19_PostActivity.class, next).setup().visible().get();
        RecyclerView list = covid.findViewById(R.id.recycler_view);
        // Posts load asynchronously, so the test waits for a first laid-out row before reading the
        // adapter count; reading straight away would see an empty list.
        AppTestSupport.runUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The first row must be bound with a PostCardEdgeHolder; any other holder type fails here
        // with a ClassCastException before any post field is read.
        PostCardEdgeHolder card = (PostCardEdgeHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals("b0000000-0000-4000-8000-000000000005", card.getPost().getUuid());
        assertTrue(((TextView) card.itemView.findViewById(R.id.textView_title)).getText().toString().toLowerCase().contains("covid-19 booster")); // titles are shown capitalised
        assertEquals(covid.getString(R.string.covid_19_updates), covid.getSupportActionBar().getTitle());
        // its impression is taken without a session too, so the reader is not sent back to the login screen
        AppTestSupport.runUntil(() -> { synchronized (backend.store()) { return backend.store().list("impressions").size() == 1; } });
        // A null here means nothing was started after the impression was stored, in particular no
        // redirect to the login screen.
        assertNull(shadowOf(covid).getNextStartedActivity());
    }
}
