package com.vallanex.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.quiz.quizpoll.polling.QuizPollActivity;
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
    private static final String DIABETES_QUIZ = "f0000000-0000-4000-8000-000000000002";
    private static final String ASHA = "a0000000-0000-4000-8000-000000000001";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
    }

    private static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static boolean shows(Activity a, String part) {
        return shownTexts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(part));
    }

    private QuizDetailActivity openQuiz(String uuid) throws Exception {
        Intent intent = new Intent().setClassName("com.vallanex.mobileapp", QuizDetailActivity.class.getName()).putExtra("postID", uuid);
        QuizDetailActivity detail = Robolectric.buildActivity(QuizDetailActivity.class, intent).setup().visible().get();
        RecyclerView questions = detail.findViewById(R.id.recycler_view_quiz_detail);
        AppTestSupport.runUntil(() -> questions.getChildCount() > 0);
        return detail;
    }

    /** Taps the question row at this position and opens the question screen it asks for. */
    private static QuizPollActivity openQuestion(QuizDetailActivity detail, int position) {
        RecyclerView questions = detail.findViewById(R.id.recycler_view_quiz_detail);
        questions.getChildAt(position).findViewById(R.id.layout_question).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuizPollActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QuizPollActivity.class, next).setup().visible().get();
    }

    /** The option rows of the question shown, by their text ("A: ..."). */
    private static CompoundButton option(Activity poll, String text) {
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
        option(poll, "80-130 mg/dL").setChecked(true);
        poll.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> shows(poll, "Right answer!"));
        assertEquals(List.of("e0000000-0000-4000-8000-000000000211"), answersOf(ASHA, "e0000000-0000-4000-8000-000000000201"));

        detail.finish();
        QuizDetailActivity again = openQuiz(DIABETES_QUIZ);
        AppTestSupport.runUntil(() -> shows(again, "Correct"));
    }
}
