/*
 * Opens PollActivity the way the post detail or a shared poll link does, then checks each poll's
 * page, answers, results and the moves through the post's polls against the backend store.
 * openPolls builds the poll list from the store when the screen opens, so answers seeded with
 * alreadyAnswered must be added before it. page idles the main looper and returns the fragment
 * shown in the poll container, so it is called again after each move to a new poll. ashasAnswer,
 * poll and alreadyAnswered read or change the store directly while holding its lock.
 */
package com.vallanex.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import backend.Backend;
import backend.Views;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import dtos.post.TPostDetail;
import java.io.Serializable;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The poll screen, opened as the post detail's poll button opens it: one poll at a time, answers, results, the series. */
@RunWith(RobolectricTestRunner.class)
public class PollActivityTest {
    /**
     * The poll post's uuid and the signed-in user's email, which backend.user also uses to look up
     * her uuid.
     */
    private static final String POST = "b0000000-0000-4000-8000-000000000006", ASHA = "asha.rao@example.com";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, ASHA);
    }

    /**
     * The poll post as the server gives it to the user, opened with the extras PostDetailActivity puts, and with the post
     * itself as a shared poll link (ShareDelegationActivity) puts it.
     */
    private PollActivity openPolls(boolean asLink) {
        // Serialises the store's post as the server would show it to Asha and parses it with Gson,
        // so the extras carry real client objects.
        TPostDetail post;
        synchronized (backend.store()) {
            post = new Gson().fromJson(Views.post(backend.store(), backend.store().post(POST), backend.user(ASHA)).toString(), TPostDetail.class);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PollActivity.class)
                .putExtra("pollList", (Serializable) post.getPollDetail().getPolls())
                .putExtra("uuid", post.getUuid())
                .putExtra("title", post.getTitle());
        // The link extras add the post itself, an empty option uuid and submit set to false.
        if (asLink) intent.putExtra("post", post).putExtra("optionUuid", "").putExtra("submit", false);
        PollActivity screen = Robolectric.buildActivity(PollActivity.class, intent).setup().visible().get();
        // Runs work the screen posted to the main looper, such as the first poll's fragment
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View page(PollActivity screen) {
        // Idling first commits any pending fragment change, so the view returned is the current
        // poll's.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(R.id.layout_poll_container).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The option row at this position: its radio button or check box. */
    private static CompoundButton option(View page, int position) {
        // Single-choice rows hold a radio button; other rows hold the check box instead.
        View row = ((ViewGroup) page.findViewById(R.id.layout_options)).getChildAt(position);
        View radio = row.findViewById(R.id.radio);
        return (CompoundButton) (radio != null ? radio : row.findViewById(R.id.checkBox_ta));
    }

    /** What the option's button draws now (its image for the button's state). */
    private static Object look(CompoundButton option) {
        // Compares the constant state of the button's current image, so two options match only
        // when they draw the same image for their states.
        return option.getButtonDrawable().getCurrent().getConstantState();
    }

    /**
     * Finds the poll whose uuid ends with the suffix, and throws when none matches so a typo fails
     * loudly.
     */
    private JsonObject poll(String uuidEnd) {
        synchronized (backend.store()) {
            for (com.google.gson.JsonElement e : backend.store().post(POST).getAsJsonArray("polls")) {
                if (e.getAsJsonObject().get("uuid").getAsString().endsWith(uuidEnd)) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no poll " + uuidEnd);
    }

    /** Asha's stored answer to the poll (its option uuids), or null. */
    private JsonArray ashasAnswer(String pollEnd) {
        synchronized (backend.store()) {
            for (com.google.gson.JsonElement a : poll(pollEnd).getAsJsonArray("answers")) {
                if (a.getAsJsonObject().get("userUuid").getAsString().equals(backend.user(ASHA).get("uuid").getAsString())) {
                    return a.getAsJsonObject().getAsJsonArray("options");
                }
            }
            return null;
        }
    }

    private void alreadyAnswered(String pollEnd, String optionEnd) {
        synchronized (backend.store()) {
            JsonObject mine = new JsonObject();
            mine.addProperty("userUuid", backend.user(ASHA).get("uuid").getAsString());
            JsonArray options = new JsonArray();
            // The two-character suffix completes the option uuid; "11" gives
            // e0000000-0000-4000-8000-000000000011.
            options.add("e0000000-0000-4000-8000-0000000000" + optionEnd);
            mine.add("options", options);
            poll(pollEnd).getAsJsonArray("answers").add(mine);
        }
    }

    @Test
    public void openingShowsTheFirstPollOfThePost() throws Exception {
        PollActivity screen = openPolls(false);
        View page = page(screen);
        assertEquals("First-line drug for type 2 diabetes with CKD?", screen.getSupportActionBar().getTitle().toString());
        assertEquals("First-line drug for type 2 diabetes with CKD?", text(page, R.id.textView_poll_title));
        assertEquals("Choose one", text(page, R.id.textView_poll_description));
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_options)).getChildCount());
        assertEquals("B: SGLT2 inhibitor", option(page, 1).getText().toString());
        assertEquals(screen.getString(R.string.submit), text(page, R.id.button_submit));
        assertEquals(View.GONE, page.findViewById(R.id.button_skip).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.textView_pollended).getVisibility());
    }

    @Test
    public void answeringASingleChoicePollShowsTheOthersAnswersAsPercentages() throws Exception {
        PollActivity screen = openPolls(false);
        View page = page(screen);
        // Submitting with nothing picked shows a toast and sends nothing.
        page.findViewById(R.id.button_submit).performClick();
        assertEquals(screen.getString(R.string.poll_submit_select_option_message), ShadowToast.getTextOfLatestToast());

        option(page, 1).performClick();
        assertFalse(option(page, 0).isChecked());
        // The picked radio button must draw a different image from an unpicked one.
        assertNotEquals(look(option(page, 0)), look(option(page, 1))); // the ticked option looks ticked
        page.findViewById(R.id.button_submit).performClick();
        // The results appear only after the answer is stored, so the wait watches the first row's
        // details.
        AppTestSupport.runUntil(() -> ((ViewGroup) page.findViewById(R.id.layout_options)).getChildAt(0).findViewById(R.id.layout_option_details).getVisibility() == View.VISIBLE);

        JsonArray stored = ashasAnswer("01");
        assertEquals(1, stored.size());
        assertEquals("e0000000-0000-4000-8000-000000000012", stored.get(0).getAsString());
        ViewGroup options = page.findViewById(R.id.layout_options);
        assertEquals("50%", text(options.getChildAt(0), R.id.textView_percentage));
        assertEquals("50%", text(options.getChildAt(1), R.id.textView_percentage));
        assertEquals("0%", text(options.getChildAt(2), R.id.textView_percentage));
        // Only the row Asha picked is marked as her answer, and Submit turns into Next.
        assertEquals(View.VISIBLE, options.getChildAt(1).findViewById(R.id.textView_your_ans).getVisibility());
        assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.textView_your_ans).getVisibility());
        assertEquals(screen.getString(R.string.next), text(page, R.id.button_submit));
    }

    @Test
    public void aFailedSubmitKeepsThePollToSendAgain() throws Exception {
        PollActivity screen = openPolls(false);
        View page = page(screen);
        // With pollDisabled set, the store refuses answers, so the submit fails.
        synchronized (backend.store()) { // for a moment the server takes no answers
            backend.store().post(POST).addProperty("pollDisabled", true);
        }
        option(page, 1).performClick();
        page.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> screen.getString(R.string.poll_submit_error).equals(ShadowToast.getTextOfLatestToast()));
        View same = page(screen); // the user stays on the poll, Submit enabled
        assertEquals("First-line drug for type 2 diabetes with CKD?", text(same, R.id.textView_poll_title));
        // On failure the same poll stays shown with Submit enabled, so the answer can be sent
        // again.
        assertTrue(same.findViewById(R.id.button_submit).isEnabled());

        synchronized (backend.store()) {
            backend.store().post(POST).addProperty("pollDisabled", false);
        }
        same.findViewById(R.id.button_submit).performClick(); // the user sends the answer again
        AppTestSupport.runUntil(() -> ashasAnswer("01") != null);
        assertEquals("e0000000-0000-4000-8000-000000000012", ashasAnswer("01").get(0).getAsString());
    }

    @Test
    public void aMultipleAnswerPollJudgesAWrongPickWrongAndLetsTheUserRetry() throws Exception {
        // Seeding an answer to the first poll makes its button read Next, which moves on to the
        // second poll.
        alreadyAnswered("01", "11");
        PollActivity screen = openPolls(false);
        page(screen).findViewById(R.id.button_submit).performClick(); // "next": the first poll is answered
        View page = page(screen);
        assertEquals("Which drugs lower cardiovascular events in T2D?", text(page, R.id.textView_poll_title));
        assertEquals(screen.getString(R.string.submit), text(page, R.id.button_submit));

        // Options 0 and 2 are a wrong pick. The answer is still stored with both options, and the
        // button offers Retry.
        option(page, 0).performClick();
        option(page, 2).performClick();
        page.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> page.findViewById(R.id.textView_message) != null && page.findViewById(R.id.textView_message).isShown());
        assertTrue(text(page, R.id.textView_message).startsWith(screen.getString(R.string.poll_wrong_ans)));
        assertEquals(screen.getString(R.string.retry), text(page, R.id.button_next_retry));
        assertEquals(2, ashasAnswer("02").size());

        page.findViewById(R.id.button_next_retry).performClick();
        // Advances the clock a second before picking again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user takes a moment to pick again
        // Clicking 2 unticks it and clicking 1 ticks it, leaving options 0 and 1, stored as the
        // uuids ending 21 and 22.
        option(page, 2).performClick();
        option(page, 1).performClick();
        page.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> page.findViewById(R.id.textView_message) != null && page.findViewById(R.id.textView_message).isShown()
                && text(page, R.id.textView_message).startsWith(screen.getString(R.string.poll_right_ans)));
        assertEquals(screen.getString(R.string.next), text(page, R.id.button_next_retry));
        JsonArray stored = ashasAnswer("02");
        assertEquals(2, stored.size());
        assertTrue(stored.toString().contains("000000000021") && stored.toString().contains("000000000022"));
    }

    @Test
    public void anAnsweredMultipleAnswerPollShowsThePickTickedAndMarksItWrong() throws Exception {
        alreadyAnswered("01", "11");
        // With both polls answered beforehand, opening the second shows the stored pick ticked.
        alreadyAnswered("02", "23");
        PollActivity screen = openPolls(false);
        page(screen).findViewById(R.id.button_submit).performClick();
        View page = page(screen);
        assertTrue(option(page, 2).isChecked());
        assertFalse(option(page, 0).isChecked());
        // The unticked right option and the ticked wrong pick must each draw differently from the
        // wrong pick.
        assertNotEquals(look(option(page, 0)), look(option(page, 2))); // a right option left unticked, the wrong pick ticked
        assertNotEquals(look(option(page, 1)), look(option(page, 2)));
    }

    @Test
    public void aSeriesMovesOnBySkipAndEndsWhereAnAnswerSaysSo() throws Exception {
        // The first answer here is option 12, which leads the series on to a second poll that
        // offers Skip.
        alreadyAnswered("01", "12");
        PollActivity screen = openPolls(false);
        page(screen).findViewById(R.id.button_submit).performClick();
        View second = page(screen);
        second.findViewById(R.id.button_skip).performClick();
        View third = page(screen);
        assertEquals("Would you screen for retinopathy at diagnosis?", text(third, R.id.textView_poll_title));

        option(third, 0).performClick();
        // After the third poll's first option is stored, Next finishes the screen with RESULT_OK
        // and the post's uuid.
        third.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> ashasAnswer("03") != null && text(third, R.id.button_submit).equals(screen.getString(R.string.next)));
        third.findViewById(R.id.button_submit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(POST, shadowOf(screen).getResultIntent().getStringExtra("uuid"));
    }

    @Test
    public void anEndedSeriesIsReadOnlyAndOffersFinishOnItsLastPoll() throws Exception {
        synchronized (backend.store()) {
            // Disabling the poll before opening makes every page read-only, with disabled options.
            backend.store().post(POST).addProperty("pollDisabled", true);
        }
        PollActivity screen = openPolls(true);
        View first = page(screen);
        assertEquals(screen.getString(R.string.the_poll_has_ended) + " " + screen.getString(R.string.final_results), text(first, R.id.textView_pollended));
        assertFalse(option(first, 0).isEnabled());
        assertEquals(screen.getString(R.string.next), text(first, R.id.button_submit));
        first.findViewById(R.id.button_submit).performClick();
        View second = page(screen);
        assertEquals(screen.getString(R.string.next), text(second, R.id.button_submit));
        second.findViewById(R.id.button_submit).performClick();
        View last = page(screen);
        // Only the last poll's button reads Finish, and it closes the screen.
        assertEquals(screen.getString(R.string.finish), text(last, R.id.button_submit));
        last.findViewById(R.id.button_submit).performClick();
        assertTrue(screen.isFinishing());
    }
}
