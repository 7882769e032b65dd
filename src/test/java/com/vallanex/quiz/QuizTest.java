/*
 * Exercises the quiz screens under Robolectric on a tall layout (the h1600dp qualifier), so lists
 * have room to lay out several rows. Each test starts from freshBackendSignedIn, often seeds or
 * edits quizzes in the backend store inside synchronized blocks, opens activities from explicit
 * intents, and polls with runUntil for asynchronous replies before it checks shown texts or the
 * store. openQuiz, openQuestion and option lead from a quiz's detail screen to a question screen
 * and then to one of its option buttons; openQuizCentre and tab reach the centre's pager
 * fragments. Several tests hold the store's lock while the app acts, so that server replies come
 * late and the app's handling of that order is tested.
 */
package com.vallanex.quiz;

import static com.vallanex.AppTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.common.ApplicationConstants;
import com.vallanex.quiz.quizpoll.polling.QuizPollActivity;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import java.util.Calendar;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The quiz centre, a quiz's questions and their answers, comments, the leaderboard and the archive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuizTest {
    /**
     * answersOf and the comment tests read the store's quiz at index 1, which these tests take to
     * be this quiz.
     */
    private static final String DIABETES_QUIZ = "f0000000-0000-4000-8000-000000000002";
    /**
     * The uuid that answers and comments by the signed-in user carry in the store.
     */
    private static final String ASHA = "a0000000-0000-4000-8000-000000000001";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = freshBackendSignedIn();
    }

    /** A fresh app state and backend, signed in as Asha (also used by the search tests). */
    public static Backend freshBackendSignedIn() throws Exception {
        // Public and static so that other test classes can start from the same signed-in state.
        AppTestSupport.freshState();
        Backend backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        return backend;
    }

    private static boolean shows(Activity a, String part) {
        // Searches every text shown in the activity's window, starting from the decor view.
        return shows(a.getWindow().getDecorView(), part);
    }

    private static boolean shows(View root, String part) {
        // A substring match on any shown text: shows(v, "Correct") is true for a row reading
        // "Correct", and also for a longer text that contains it.
        return shownTexts(root).stream().anyMatch(t -> t.contains(part));
    }

    private QuizDetailActivity openQuiz(String uuid) throws Exception {
        // Opens the detail screen by postID only, the way the quiz lists open it.
        Intent intent = new Intent().setClassName("com.vallanex.mobileapp", QuizDetailActivity.class.getName()).putExtra("postID", uuid);
        QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class, intent).setup().visible().get();
        RecyclerView questions = detail.findViewById(R.id.recycler_view_quiz_detail);
        android.widget.Spinner months = detail.findViewById(R.id.spinner_month_year);
        Object[] last = {null};
        int[] unchanged = {0};
        // the post fills the list, then the month's quiz centre fills it again: wait until it stays put
        AppTestSupport.runUntil(() -> {
            // Counts how many checks in a row have seen the same adapter object; a new adapter
            // resets the count to 0. Eight unchanged checks together with rows on screen and a
            // month spinner adapter mean that both fills are done.
            unchanged[0] = questions.getAdapter() == last[0] ? unchanged[0] + 1 : 0;
            last[0] = questions.getAdapter();
            return questions.getChildCount() > 0 && months.getAdapter() != null && unchanged[0] >= 8;
        });
        return detail;
    }

    /** Taps the question row at this position and opens the question screen it asks for. */
    private static QuizPollActivity openQuestion(QuizDetailActivity detail, int position) {
        RecyclerView questions = detail.findViewById(R.id.recycler_view_quiz_detail);
        // Taps the row's question layout; the next started activity must be the question screen,
        // which is then built from that same intent.
        AppTestSupport.tap(questions.getChildAt(position).findViewById(R.id.layout_question));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuizPollActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QuizPollActivity.class, next).setup().visible().get();
    }

    /** The option rows of the question shown, by their text ("A: ..."). */
    private static CompoundButton option(Activity poll, String text) {
        // Each option row holds either a radio button or a checkbox, so single- and
        // multiple-answer questions are both found by their text. The first row whose text
        // contains the part given wins; if none does, the test fails with an AssertionError.
        ViewGroup options = poll.findViewById(R.id.layout_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            for (int id : new int[]{R.id.radio, R.id.checkBox_ta}) {
                View b = row.findViewById(id);
                if (b instanceof CompoundButton && ((CompoundButton) b).getText().toString().contains(text)) return (CompoundButton) b;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private List<String> answersOf(String userUuid, String question) {
        // Collects the option uuid of every answer matching both user and question, duplicates
        // included, so comparing with a one-element list also proves that only one answer was
        // stored. The list is empty when nothing matches.
        List<String> out = new ArrayList<>();
        synchronized (backend.store()) {
            for (com.google.gson.JsonElement e : backend.store().objects("quizzes").get(1).getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("userUuid").getAsString().equals(userUuid) && a.get("question").getAsString().equals(question)) out.add(a.get("option").getAsString());
            }
        }
        return out;
    }

    @Test
    public void answeringAQuestionShowsTheVerdictAndStoresTheAnswer() throws Exception {
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        assertTrue(shows(detail, "Target fasting glucose for most adults with T2D?"));
        assertFalse(shows(detail, "Correct"));

        QuizPollActivity poll = openQuestion(detail, 0);
        // Submitting with no option chosen only shows a toast asking the user to select one.
        poll.findViewById(R.id.button_submit).performClick(); // nothing chosen yet
        assertEquals(poll.getString(R.string.poll_submit_select_option_message), ShadowToast.getTextOfLatestToast());
        option(poll, "80-130 mg/dL").setChecked(true);
        poll.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> shows(poll, "That is right!"));
        assertEquals(List.of("e0000000-0000-4000-8000-000000000211"), answersOf(ASHA, "e0000000-0000-4000-8000-000000000201"));

        // The quiz is finished and opened again, so the row's verdict is read back from the
        // server.
        detail.finish();
        QuizDetailActivity again = openQuiz(DIABETES_QUIZ);
        AppTestSupport.runUntil(() -> shows(again, "Correct"));
    }

    @Test
    public void aFailedAnswerKeepsTheQuestionToSendAgain() throws Exception {
        QuizPollActivity poll = openQuestion(openQuiz(DIABETES_QUIZ), 0);
        JsonArray questions;
        JsonObject question;
        synchronized (backend.store()) { // for a moment the server does not know the question
            questions = backend.store().objects("quizzes").get(1).getAsJsonArray("questions");
            // Removing the question under the lock makes the answer fail on the server. Re-adding
            // it later appends it to the end of the array, so the question order changes after
            // this test step.
            question = questions.remove(0).getAsJsonObject();
        }
        option(poll, "80-130 mg/dL").setChecked(true);
        poll.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> poll.getString(R.string.poll_submit_error).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed submit the screen stays open, still shows the question, and keeps Submit
        // enabled for another try.
        assertFalse(poll.isFinishing()); // the user stays on the question, Submit enabled
        assertTrue(shows(poll, "Target fasting glucose for most adults with T2D?"));
        assertTrue(poll.findViewById(R.id.button_submit).isEnabled());

        synchronized (backend.store()) {
            questions.add(question);
        }
        poll.findViewById(R.id.button_submit).performClick(); // the user sends the answer again
        AppTestSupport.runUntil(() -> shows(poll, "That is right!"));
        // Exactly one answer is stored, even though the user submitted twice.
        assertEquals(List.of("e0000000-0000-4000-8000-000000000211"), answersOf(ASHA, "e0000000-0000-4000-8000-000000000201"));
    }

    /** A cardiology quiz of the current month (the seed's quizzes are older), with one multiple-answer question. */
    private void addThisMonthsQuiz() {
        synchronized (backend.store()) {
            // Copies quiz 1, including all its other fields, and then replaces uuid, name, date,
            // area, topics, overview and questions.
            JsonObject q = backend.store().objects("quizzes").get(1).deepCopy();
            Calendar now = Calendar.getInstance();
            q.addProperty("uuid", "f0000000-0000-4000-8000-000000000099");
            q.addProperty("name", "Cardiology quiz of the month");
            // Calendar.MONTH counts from 0, so January is stored as month 1.
            q.addProperty("month", now.get(Calendar.MONTH) + 1);
            q.addProperty("year", now.get(Calendar.YEAR));
            q.add("therapeutics", JsonParser.parseString("[\"d0000000-0000-4000-8000-000000000001\"]"));
            q.add("topics", JsonParser.parseString("[{\"name\": \"Hypertension\", \"questionCount\": 1}]"));
            q.add("overview", JsonParser.parseString("{\"shortText\": \"<p>Ten minutes a month</p>\"}"));
            // pollType 1 with two options marked correct: the question counts as right only if
            // both are ticked.
            q.add("questions", JsonParser.parseString("[{\"uuid\": \"e0000000-0000-4000-8000-000000000901\", \"title\": \"Which lower blood pressure?\", \"pollType\": 1, \"options\": ["
                    + "{\"uuid\": \"e0000000-0000-4000-8000-000000000911\", \"description\": \"Amlodipine\", \"correct\": true},"
                    + "{\"uuid\": \"e0000000-0000-4000-8000-000000000912\", \"description\": \"Losartan\", \"correct\": true},"
                    + "{\"uuid\": \"e0000000-0000-4000-8000-000000000913\", \"description\": \"Salbutamol\", \"correct\": false}]}]"));
            backend.store().list("quizzes").add(q);
        }
    }

    private QuizCenterActivity openQuizCentre() throws Exception {
        QuizCenterActivity centre = Robolectric.buildActivity(QuizCenterActivity.class).setup().visible().get();
        // The centre's pager adapter is set only after its data arrives, so the method waits for
        // it.
        AppTestSupport.runUntil(() -> ((ViewPager) centre.findViewById(R.id.view_pager)).getAdapter() != null);
        return centre;
    }

    private static View tab(QuizCenterActivity centre, int position) {
        ViewPager pager = centre.findViewById(R.id.view_pager);
        // Moves the pager to the position first, so the fragment is attached and its view exists
        // before it is taken from the adapter.
        pager.setCurrentItem(position);
        return ((QuizCenterPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void quizCentreShowsTheOverviewAndThisMonthsQuizzes() throws Exception {
        addThisMonthsQuiz();
        QuizCenterActivity centre = openQuizCentre();
        Calendar now = Calendar.getInstance();
        View overview = tab(centre, 0);
        // Indexes the Months enum at the calendar month plus one: for Calendar.MONTH 10 it takes
        // values()[11]; then comes a space and the year.
        String monthYear = ApplicationConstants.Months.values()[now.get(Calendar.MONTH) + 1].name() + " " + now.get(Calendar.YEAR);
        AppTestSupport.runUntil(() -> shownTexts(overview).contains(monthYear));

        View all = tab(centre, 1);
        // Topics are shown as name and questionCount, so the topic Hypertension with count 1 reads
        // "Hypertension (1)".
        AppTestSupport.runUntil(() -> shownTexts(all).stream().anyMatch(t -> t.contains("Hypertension (1)")));
        AppTestSupport.runUntil(() -> shownTexts(all).stream().anyMatch(t -> t.contains("Arrhythmia (1)"))); // the archived October quiz, listed below
        RecyclerView current = all.findViewById(R.id.recycler_view_current_quiz);
        // Row 0 of the current-quiz list is the quiz just added; its intent carries that quiz's
        // uuid as postID.
        AppTestSupport.tap(current.getChildAt(0).findViewById(R.id.layout_archive_quiz)); // the quiz's row
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(QuizDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("f0000000-0000-4000-8000-000000000099", next.getStringExtra("postID"));
    }

    @Test
    public void aMultipleAnswerQuestionIsRightOnlyWithEveryCorrectOption() throws Exception {
        addThisMonthsQuiz();
        openQuizCentre(); // stores the user's TA and month, as the app does before a quiz opens
        QuizDetailActivity detail = openQuiz("f0000000-0000-4000-8000-000000000099");
        QuizPollActivity poll = openQuestion(detail, 0);
        // Only one of the two correct options is ticked, so the verdict is wrong.
        option(poll, "Amlodipine").setChecked(true);
        poll.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> shows(poll, "That is not right."));
        assertFalse(shows(poll, "That is right!"));

        QuizDetailActivity reopened = openQuiz("f0000000-0000-4000-8000-000000000099");
        // The detail screen is opened again, and row 0's answer label is read once it is shown.
        android.widget.TextView verdict = ((RecyclerView) reopened.findViewById(R.id.recycler_view_quiz_detail)).getChildAt(0).findViewById(R.id.answerTV);
        AppTestSupport.runUntil(verdict::isShown);
        assertEquals("Incorrect", verdict.getText().toString()); // the question's row: Losartan was not ticked
        QuizPollActivity again = openQuestion(reopened, 0);
        // The question screen restores the answer that was given, with its ticked and unticked
        // options.
        assertTrue(option(again, "Amlodipine").isChecked()); // the answer given is shown
        assertFalse(option(again, "Losartan").isChecked());
        synchronized (backend.store()) {
            // The added quiz holds a single answer entry after this one submit.
            assertEquals(1, backend.store().find("quizzes", "uuid", "f0000000-0000-4000-8000-000000000099").getAsJsonArray("answers").size());
        }
    }

    @Test
    public void theQuestionStripMarksAnAnsweredQuestionAndOpensTheOneTapped() throws Exception {
        addThisMonthsQuiz();
        synchronized (backend.store()) { // and the October quiz's second question
            // Appends a deep copy of quiz 0's second question, so the new quiz has two questions
            // and the position strip has two entries.
            backend.store().find("quizzes", "uuid", "f0000000-0000-4000-8000-000000000099").getAsJsonArray("questions")
                    .add(backend.store().objects("quizzes").get(0).getAsJsonArray("questions").get(1).deepCopy());
        }
        openQuizCentre();
        QuizPollActivity poll = openQuestion(openQuiz("f0000000-0000-4000-8000-000000000099"), 0);
        option(poll, "Amlodipine").setChecked(true);
        poll.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> shows(poll, "That is not right."));
        RecyclerView strip = poll.findViewById(R.id.recycler_view_question_pos);
        // The second entry must be laid out within the strip's width, or tapping it would miss.
        assertTrue(strip.getChildAt(1).getRight() <= strip.getWidth()); // "2" beside the first, on screen
        AppTestSupport.tap(strip.getChildAt(1).findViewById(R.id.textView_question_pos));
        AppTestSupport.runUntil(() -> shows(poll, "Which drug lowers mortality in HFrEF?"));
        // Once answered, the first entry shows an image mark instead of its number, so the image
        // view is what gets tapped.
        AppTestSupport.tap(strip.getChildAt(0).findViewById(R.id.imageView_question_pos)); // the answered first's mark
        AppTestSupport.runUntil(() -> shows(poll, "Which lower blood pressure?"));
    }

    @Test
    public void aCommentIsPostedAndListed() throws Exception {
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        ((EditText) detail.findViewById(R.id.editText_comment)).setText("Good question on fasting targets");
        detail.findViewById(R.id.textView_post).performClick();
        // The comment has to appear in the list and a toast has to be shown before the store is
        // checked.
        AppTestSupport.runUntil(() -> shows(detail, "Good question on fasting targets") && ShadowToast.getLatestToast() != null);
        synchronized (backend.store()) {
            JsonArray comments = backend.store().objects("quizzes").get(1).getAsJsonArray("comments");
            // A fresh store has no comments on this quiz, so the one just posted is the only one.
            assertEquals(1, comments.size());
            assertEquals(ASHA, comments.get(0).getAsJsonObject().get("userUuid").getAsString());
        }
        QuizDetailActivity reopened = openQuiz(DIABETES_QUIZ);
        AppTestSupport.runUntil(() -> shows(reopened, "Good question on fasting targets"));
    }

    @Test
    public void aPhotoTakenForACommentIsUploadedWithIt() throws Exception {
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = openCamera(detail);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT); // the camera saves where the app's "external" provider path points
        // The output Uri's path starts with /external/; stripping that prefix maps it to a file
        // under the external storage directory, where a 40 by 30 PNG is written for the app to
        // find.
        try (java.io.OutputStream photo = new java.io.FileOutputStream(new java.io.File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")))) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, photo);
        }
        // The result data is null because the photo is read from the output Uri; the image preview
        // must then be shown.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(detail.findViewById(R.id.layout_image_preview).isShown());
        ((EditText) detail.findViewById(R.id.editText_comment)).setText("My glucose log from today");
        detail.findViewById(R.id.textView_post).performClick();
        AppTestSupport.runUntil(() -> detail.getString(R.string.post_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            JsonObject posted = backend.store().objects("quizzes").get(1).getAsJsonArray("comments").get(0).getAsJsonObject();
            assertEquals("My glucose log from today", posted.get("bodyText").getAsString());
            // The stored attachment size matches the bitmap written: width 40, height 30, under
            // the keys as they stand.
            assertEquals(40, posted.get("featuredAttachmentWidth").getAsInt());
            assertEquals(30, posted.get("featuredAttachmentHeigth").getAsInt());
        }
    }

    private static org.robolectric.shadows.ShadowActivity.IntentForResult openCamera(QuizDetailActivity detail) {
        // Grants the camera permission before the tap, so the tap leads to the picker dialog; the
        // intent for a result that follows is the one returned.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AppTestSupport.tap(detail.findViewById(R.id.imageView_attachment));
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Photo
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    @Test
    public void aCommentAfterACancelledPhotoIsPostedAndListed() throws Exception {
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        // A cancelled capture with no data must not keep the comment from posting.
        shadowOf(detail).receiveResult(openCamera(detail).intent, Activity.RESULT_CANCELED, null);
        ((EditText) detail.findViewById(R.id.editText_comment)).setText("No photo after all");
        detail.findViewById(R.id.textView_post).performClick();
        AppTestSupport.runUntil(() -> detail.getString(R.string.post_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(detail, "No photo after all"));
    }

    @Test
    public void theSuggestionPanelShowsChipsAndTheOneTappedGoesInTheBox() throws Exception {
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        AppTestSupport.tap(detail.findViewById(R.id.imageView_suggestion));
        RecyclerView chips = detail.findViewById(R.id.rvList);
        // The chips load asynchronously, so the test waits for more than one before it uses chip
        // 1.
        AppTestSupport.runUntil(() -> chips.getChildCount() > 1);
        String shown = ((android.widget.TextView) chips.getChildAt(1).findViewById(R.id.textView_suggestion)).getText().toString();
        AppTestSupport.tap(chips.getChildAt(1));
        // Tapping a chip puts its text into the comment box followed by one space.
        assertEquals(shown + " ", ((EditText) detail.findViewById(R.id.editText_comment)).getText().toString());
    }

    @Test
    public void theCommentSortShowsTheLatestAndTheCommentsAndShareOpenTheirScreens() throws Exception {
        synchronized (backend.store()) {
            // Replaces quiz 1's comments with a single comment by a different user, so the list
            // has one item to sort.
            backend.store().objects("quizzes").get(1).add("comments", JsonParser.parseString("[{\"uuid\": \"c0000000-0000-4000-8000-000000000201\", "
                    + "\"userUuid\": \"a0000000-0000-4000-8000-000000000002\", \"bodyText\": \"Is HbA1c a better target?\", \"creationDate\": \"2025-11-20 10:00:00.0\", \"voters\": []}]"));
        }
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        AppTestSupport.runUntil(() -> shows(detail, "Is HbA1c a better target?"));
        View sort = detail.findViewById(R.id.textview_comment_filter);
        // The sort label has to be visible and laid out with a size before it is clicked.
        assertTrue(sort.isShown() && sort.getWidth() > 0 && sort.getHeight() > 0);
        sort.performClick();
        android.widget.ListView sorts = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.List);
        // Item 1 of the sort dialog's list is the latest-first order; the label then shows the
        // latest_comment string.
        sorts.performItemClick(sorts.getChildAt(1), 1, 1); // latest
        assertEquals(detail.getString(R.string.latest_comment), ((android.widget.TextView) detail.findViewById(R.id.textview_comment_filter)).getText().toString());
        AppTestSupport.runUntil(() -> shows(detail, "Is HbA1c a better target?"));

        // The comments area opens the comments screen for this postID, and the share area opens
        // the share screen.
        detail.findViewById(R.id.layout_comments).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.vallanex.nativeui.CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(DIABETES_QUIZ, comments.getStringExtra("postID"));
        detail.findViewById(R.id.layout_share).performClick();
        assertEquals(com.vallanex.nativeui.SharePostActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongCommentGoesOnInTheFullScreenEditorAndIsPosted() throws Exception {
        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ); // opened by postID, as the quiz lists open it
        // Repeats the 16-character phrase 14 times and trims the trailing space: 224 - 1 = 223
        // characters, enough to bring up the full-screen icon.
        String text = "Fasting targets ".repeat(14).trim();
        com.vallanex.nativeui.CommentsTest.type(detail.findViewById(R.id.editText_comment), text);
        View fullScreen = detail.findViewById(R.id.imageView_fullScreen);
        AppTestSupport.runUntil(() -> fullScreen.isShown() && fullScreen.getWidth() > 0 && fullScreen.getHeight() > 0);
        fullScreen.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.vallanex.nativeui.WriteCommentActivity.class.getName(), next.getComponent().getClassName());
        com.vallanex.nativeui.WriteCommentActivity editor = Robolectric.buildActivity(com.vallanex.nativeui.WriteCommentActivity.class, next).setup().visible().get();
        // The editor receives the text typed on the detail screen unchanged.
        assertEquals(text, ((EditText) editor.findViewById(R.id.editText_comment)).getText().toString());
        com.vallanex.nativeui.CommentsTest.toolbarAction(editor, "Send").performClick();
        AppTestSupport.runUntil(editor::isFinishing);
        synchronized (backend.store()) {
            JsonArray comments = backend.store().objects("quizzes").get(1).getAsJsonArray("comments");
            // The posted comment is the last one in quiz 1's comments array.
            assertEquals(text, comments.get(comments.size() - 1).getAsJsonObject().get("bodyText").getAsString());
        }
    }

    @Test
    public void anAreaPickedBeforeTheMonthsArriveShowsItsMonthsOnTheQuizAndTheLeaderboard() throws Exception {
        openQuizCentre(); // stores the user's areas, so both screens show the area spinner
        Intent intent = new Intent().setClassName("com.vallanex.mobileapp", QuizDetailActivity.class.getName()).putExtra("postID", DIABETES_QUIZ);
        androidx.appcompat.app.AppCompatActivity[] screens = new androidx.appcompat.app.AppCompatActivity[2];
        // Both screens are created and given an area while the store is locked, so their month
        // lists can only arrive after the area was picked.
        synchronized (backend.store()) { // the month lists are slow to come: meanwhile the user picks Diabetology on each screen
            screens[0] = Robolectric.buildActivity(QuizDetailActivity.class, intent).setup().visible().get();
            screens[1] = Robolectric.buildActivity(QuizLeaderActivity.class).setup().visible().get();
            for (Activity screen : screens) {
                android.widget.Spinner areas = screen.findViewById(R.id.spinner_ta_list);
                // months lists any spinner's items, so here it gives the area names, and indexOf
                // finds the position of Diabetology.
                areas.setSelection(months(areas).indexOf("Diabetology"));
                // Runs the main looper so the selection listener acts while the lock is still
                // held.
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        for (androidx.appcompat.app.AppCompatActivity screen : screens) {
            android.widget.Spinner months = screen.findViewById(R.id.spinner_month_year);
            AppTestSupport.runUntil(() -> months.getSelectedItem() != null);
            // Lets later replies arrive, so the title checked is the final one rather than an
            // intermediate state.
            settle();
            // The action bar title is the area name, " - ", and the selected month item.
            assertEquals("Diabetology - " + months.getSelectedItem(), screen.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void leaderboardRanksThoseWhoAnswered() throws Exception {
        // logged in through the login screen, so that the app knows the signed-in user (the leaderboard asks for his row)
        AppTestSupport.signIn("asha.rao@example.com");
        QuizCenterActivity centre = openQuizCentre();
        View overview = tab(centre, 0);
        // The overview tab lists top performers once the leaderboard reply arrives.
        AppTestSupport.runUntil(() -> shownTexts(overview).stream().anyMatch(t -> t.contains("Vikram Mehta"))); // top performers
        AppTestSupport.tap(overview.findViewById(R.id.textView_more));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(QuizLeaderActivity.class.getName(), next.getComponent().getClassName());

        QuizLeaderActivity leaders = Robolectric.buildActivity(QuizLeaderActivity.class, next).setup().visible().get();
        RecyclerView list = leaders.findViewById(R.id.recycler_view_list);
        AppTestSupport.runUntil(() -> shows(list, "Vikram Mehta"));
        // The signed-in user has no answers, so her rank reads N/A.
        assertTrue(shows(leaders, "N/A")); // Asha's rank: she has not played
    }

    @Test
    public void archiveShowsTheQuizzesOfTheChosenMonthAndArea() throws Exception {
        synchronized (backend.store()) { // an archived cardiology quiz of September 2025
            // Copies quiz 0 with a new uuid, month 9 and its own topic, so the archive has two
            // months in that area.
            JsonObject q = backend.store().objects("quizzes").get(0).deepCopy();
            q.addProperty("uuid", "f0000000-0000-4000-8000-000000000098");
            q.addProperty("month", 9);
            q.add("topics", JsonParser.parseString("[{\"name\": \"Valve disease\", \"questionCount\": 1}]"));
            backend.store().list("quizzes").add(q);
        }
        QuizCenterActivity centre = openQuizCentre();
        View all = tab(centre, 1);
        AppTestSupport.runUntil(() -> shownTexts(all).stream().anyMatch(t -> t.contains("Arrhythmia (1)")));
        AppTestSupport.tap(all.findViewById(R.id.textView_view_all_archive));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(QuizArchiveActivity.class.getName(), next.getComponent().getClassName());

        // Clearing the static month list forces the archive to load its months itself instead of
        // reusing the centre's.
        ApplicationConstants.monthListArray.clear(); // as after the app's process was restarted on this screen
        QuizArchiveActivity archive = Robolectric.buildActivity(QuizArchiveActivity.class, next).setup().visible().get();
        android.widget.Spinner months = archive.findViewById(R.id.spinner_month_year);
        AppTestSupport.runUntil(() -> months.getAdapter() != null);
        // "All" comes first, then the months in ascending order; with "All" selected, both
        // quizzes' topics are listed.
        assertEquals(List.of("All", "September - 2025", "October - 2025"), months(months));
        RecyclerView rows = archive.findViewById(R.id.recycler_view_list);
        AppTestSupport.runUntil(() -> shows(rows, "Arrhythmia (1)") && shows(rows, "Valve disease (1)")); // "All"

        // Position 1 is the earlier month, so only that month's quiz stays in the list.
        months.setSelection(1); // the user picks September
        AppTestSupport.runUntil(() -> shows(rows, "Valve disease (1)") && !shows(rows, "Arrhythmia (1)"));
        settle();
        assertEquals(List.of("Valve disease (1)"), topicsShown(rows));

        android.widget.Spinner areas = archive.findViewById(R.id.spinner_ta_list);
        areas.setSelection(months(areas).indexOf("Diabetology")); // then another therapeutic area
        AppTestSupport.runUntil(() -> shows(rows, "Insulin (1)"));
        settle();
        assertEquals(List.of("Insulin (1)"), topicsShown(rows));
        // Switching the area also replaces the month list with that area's own months.
        assertEquals(List.of("All", "November - 2025"), months(months));
    }

    @Test
    public void theLeaderboardShowsTheAreaPickedOnTheQuizScreenWhenTheUserComesBack() throws Exception {
        AppTestSupport.signIn("asha.rao@example.com"); // the user's area is Cardiology
        QuizCenterActivity centre = openQuizCentre();
        View overview = tab(centre, 0);
        AppTestSupport.runUntil(() -> shownTexts(overview).stream().anyMatch(t -> t.contains("Vikram Mehta")));
        AppTestSupport.tap(overview.findViewById(R.id.textView_more));
        org.robolectric.android.controller.ActivityController<QuizLeaderActivity> leaderScreen =
                Robolectric.buildActivity(QuizLeaderActivity.class, shadowOf(centre).getNextStartedActivity()).setup().visible();
        QuizLeaderActivity leaders = leaderScreen.get();
        AppTestSupport.runUntil(() -> shows(leaders.findViewById(R.id.recycler_view_list), "Vikram Mehta"));
        // Pausing and stopping leaves the leaderboard alive in the background while the detail
        // screen is used.
        leaderScreen.pause().stop(); // the user opens a quiz from elsewhere, e.g. a notification

        QuizDetailActivity detail = openQuiz(DIABETES_QUIZ);
        android.widget.Spinner detailAreas = detail.findViewById(R.id.spinner_ta_list);
        detailAreas.setSelection(months(detailAreas).indexOf("Diabetology")); // there the user picks another area
        AppTestSupport.runUntil(() -> String.valueOf(detail.getSupportActionBar().getTitle()).startsWith("Diabetology - "));
        detail.finish();

        // Bringing the leaderboard back through restart, start and resume must make it pick up the
        // area chosen on the detail screen.
        leaderScreen.restart().start().resume(); // back on the leaderboard
        android.widget.Spinner areas = leaders.findViewById(R.id.spinner_ta_list);
        AppTestSupport.runUntil(() -> "Diabetology".equals(areas.getSelectedItem()));
        settle();
        assertTrue(String.valueOf(leaders.getSupportActionBar().getTitle()).startsWith("Diabetology - "));
    }

    /** Lets the replies still on their way arrive and the main looper run them. */
    private static void settle() throws InterruptedException {
        // Ten rounds, each advancing the main looper's clock by 100 ms and sleeping 50 ms of real
        // time, so about one second of looper time passes and background threads get about half a
        // second to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The topics line of each quiz row shown. */
    private static List<String> topicsShown(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Reads only the topics view of each visible row, so other texts in a row do not show up
        // in the list.
        for (int i = 0; i < rows.getChildCount(); i++) out.addAll(shownTexts(rows.getChildAt(i).findViewById(R.id.textView_topics)));
        return out;
    }

    private static List<String> months(android.widget.Spinner spinner) {
        List<String> out = new ArrayList<>();
        // Each adapter item is turned into text with toString, position by position, so the list
        // matches the spinner's order.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(spinner.getAdapter().getItem(i).toString());
        return out;
    }
}
