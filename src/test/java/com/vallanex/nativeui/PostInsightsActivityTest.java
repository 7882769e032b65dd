/*
 * Drives a post's insights screen as its author sees it and the voters list it opens, checking the
 * vote count and summary sentences, then following one voter and unfollowing another. Each screen
 * is built by hand from the intent the previous one started. Each check on asynchronously loaded
 * data first waits with AppTestSupport.runUntil. The author's "following" array is then read from
 * the backend under the store's lock to confirm that the button clicks reached it.
 */
package com.vallanex.nativeui;

import static com.vallanex.nativeui.PostDetailActivityTest.RAHUL;
import static com.vallanex.nativeui.PostDetailActivityTest.RAHUL_ID;
import static com.vallanex.nativeui.PostDetailActivityTest.card;
import static com.vallanex.nativeui.PostDetailActivityTest.signIn;
import static com.vallanex.nativeui.PostDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The author's insights on a post (PostInsightsActivity) and its voters list (UserListActivity) with follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class PostInsightsActivityTest {
    private static final String PUMPS = "b0000000-0000-4000-8000-000000000010"; // Rahul's, voted by Asha, Vikram and Neha, read by Asha
    private static final String ASHA_ID = "a0000000-0000-4000-8000-000000000001", NEHA_ID = "a0000000-0000-4000-8000-000000000003";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /**
     * Returns the author's "following" array as JSON text, read while holding the store's lock;
     * callers test it with contains, so an ID matches anywhere in that text.
     */
    private String following() {
        synchronized (backend.store()) {
            return backend.user(RAHUL).getAsJsonArray("following").toString();
        }
    }

    @Test
    public void insightsAndTheVotersListWithFollowAndUnfollow() throws Exception {
        signIn(backend, RAHUL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostInsightsActivity.class);
        intent.putExtra("postID", PUMPS); // as the post page's insights icon does
        intent.putExtra("post", card(backend, PUMPS, RAHUL));
        PostInsightsActivity insights = Robolectric.buildActivity(PostInsightsActivity.class, intent).setup().visible().get();
        // The insight sentences fill in only after the screen's load answers, so this waits for
        // one of them; the three other texts below are read without a wait of their own.
        AppTestSupport.runUntil(() -> !text(insights, R.id.textView_audience_insight).isEmpty());
        assertEquals("3 " + insights.getString(R.string.votes), text(insights, R.id.button_votes));
        assertEquals("Most of the readers are from Bengaluru", text(insights, R.id.textView_audience_insight));
        assertEquals("Most of the readers practise Cardiology", text(insights, R.id.textView_speciality_insight));
        assertEquals("1 of them you follow, 1 of them follow you", text(insights, R.id.textView_collcection_insight));

        insights.findViewById(R.id.layout_votes).performClick();
        // Under Robolectric the click does not launch the voters screen; its intent is taken from
        // the shadow and built on the next line.
        Intent toVoters = shadowOf(insights).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), toVoters.getComponent().getClassName());
        UserListActivity voters = Robolectric.buildActivity(UserListActivity.class, toVoters).setup().visible().get();
        RecyclerView list = voters.findViewById(R.id.recycler_view);
        // Three cards, one for each of the three votes counted on the insights screen.
        AppTestSupport.runUntil(() -> list.getChildCount() == 3);
        // the list asks for a next page at once; its (empty) answer rebinds the cards, so let it land before clicking
        AppTestSupport.runFor(1500);
        // Cards are picked by position; the name check on the next line confirms that position 2
        // holds the expected voter.
        Button followAsha = list.getChildAt(0).findViewById(R.id.button_follow), followNeha = list.getChildAt(2).findViewById(R.id.button_follow);
        assertEquals("Dr. Neha Iyer", ((android.widget.TextView) list.getChildAt(2).findViewById(R.id.textView_author_name)).getText().toString());
        assertEquals(voters.getString(R.string.follow), followNeha.getText().toString());

        followNeha.performClick();
        AppTestSupport.runUntil(() -> voters.getString(R.string.unfollow).equals(followNeha.getText().toString()));
        assertTrue(following().contains(NEHA_ID));
        // This voter's button ends on the follow label after the click, so the author already
        // followed them; the assertion below confirms the ID left the array.
        followAsha.performClick();
        AppTestSupport.runUntil(() -> voters.getString(R.string.follow).equals(followAsha.getText().toString()));
        assertFalse(following().contains(ASHA_ID));
        // The author's own ID must not appear in the array after either click.
        assertFalse(following().contains(RAHUL_ID));
    }
}
