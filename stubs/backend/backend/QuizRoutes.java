// Stand-in for the app's REST server: the quiz centre (months, quiz centres, quiz lists, leaders), a quiz as a post
// (its comments: PostDetailRoutes) and the answers to its questions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.str;

/**
 * Quizzes (seed "quizzes": uuid, name, description, month 1-12, year, therapeutics, archive, topics, overview,
 * questions [{uuid, title, pollType, options [{uuid, description, correct, explaination}], correctAnswerPoints (10)}],
 * answers [{userUuid, question, option | comment}], comments). A quiz is answered as a dtos.post.TPostDetail
 * whose "quiz" holds the viewer's score and the leaders and whose "pollDetail" holds the questions as polls.
 */
final class QuizRoutes {
    private QuizRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/quiz-entities", QuizRoutes::months);
        r.auth("GET", "/api/v2/quiz-centers", r2 -> Res.json(posts(r2, quizzes(r2, q -> true))));
        r.auth("GET", "/api/v2/quizzes", QuizRoutes::list);
        r.auth("GET", "/api/v2/quiz-leaders", QuizRoutes::leaders);
        r.auth("GET", "/api/v2/posts/:uuid", QuizRoutes::post);
        r.auth("POST", "/api/v2/polls/:uuid/answers", QuizRoutes::answer);
    }

    static String day(JsonObject q) { return String.format("%04d-%02d-01", q.get("year").getAsInt(), q.get("month").getAsInt()); }

    /** Quizzes of the TA in "therapeutics" (or "ta"), whose month starts within from..to (yyyy-MM-dd, each optional), newest first. */
    static List<JsonObject> quizzes(Req r, Predicate<JsonObject> keep) {
        String ta = r.has("therapeutics") ? r.s("therapeutics") : r.s("ta");
        return r.store.objects("quizzes").stream()
                .filter(q -> ta.isEmpty() || PostRoutes.csv(ta).stream().anyMatch(t -> contains(arr(q, "therapeutics"), t)))
                .filter(keep)
                .sorted(Comparator.comparing(QuizRoutes::day).reversed())
                .collect(Collectors.toList());
    }

    static boolean inRange(Req r, JsonObject q) {
        return (!r.has("from") || day(q).compareTo(r.s("from")) >= 0) && (!r.has("to") || day(q).compareTo(r.s("to")) <= 0);
    }

    static JsonArray posts(Req r, List<JsonObject> quizzes) {
        quizzes.removeIf(q -> !inRange(r, q) && !(r.s("archive").equals("3") && bool(q, "archive")));
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 100));
        JsonArray out = new JsonArray();
        for (int i = offset; i < quizzes.size() && i < offset + limit; i++) out.add(quizPost(r.store, quizzes.get(i), r.user));
        return out;
    }

    /** type=months: the [{month, year}] that have a quiz of the TA "ta", oldest first. */
    static Res months(Req r) {
        if (!"months".equals(r.s("type"))) return Res.jsonError(400, "Unknown type.");
        TreeSet<String> days = new TreeSet<>();
        for (JsonObject q : quizzes(r, q -> true)) days.add(day(q));
        JsonArray out = new JsonArray();
        for (String d : days) {
            JsonObject m = new JsonObject();
            m.addProperty("year", Integer.parseInt(d.substring(0, 4)));
            m.addProperty("month", Integer.parseInt(d.substring(5, 7)));
            out.add(m);
        }
        return Res.json(out);
    }

    /** Quizzes within from..to; archive=1 archived only, 0 current only, 3 those in range and every archived one; paged. */
    static Res list(Req r) {
        String archive = r.s("archive");
        return Res.json(posts(r, quizzes(r, q -> archive.isEmpty() || archive.equals("3") || bool(q, "archive") == archive.equals("1"))));
    }

    // ---------------------------------------------------------------- answers and scores

    static JsonObject question(Store s, String uuid) {
        for (JsonObject q : s.objects("quizzes")) for (JsonElement e : arr(q, "questions")) if (uuid.equals(str(e.getAsJsonObject(), "uuid"))) return q;
        return null;
    }

    /** The options the user chose for the question. */
    static Set<String> chosen(JsonObject quiz, String question, String userUuid) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : arr(quiz, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (question.equals(str(a, "question")) && str(a, "userUuid").equals(userUuid) && a.has("option")) out.add(str(a, "option"));
        }
        return out;
    }

    static boolean answered(JsonObject quiz, String question, String userUuid) {
        for (JsonElement e : arr(quiz, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (question.equals(str(a, "question")) && str(a, "userUuid").equals(userUuid)) return true;
        }
        return false;
    }

    static int pointsPerAnswer(JsonObject question) { return question.has("correctAnswerPoints") ? question.get("correctAnswerPoints").getAsInt() : 10; }

    /** What the question is worth: a multiple-answer question gives its points for each correct option. */
    static int points(JsonObject question) {
        int correct = 0;
        for (JsonElement o : arr(question, "options")) if (bool(o.getAsJsonObject(), "correct")) correct++;
        return pointsPerAnswer(question) * (question.get("pollType").getAsInt() == 1 ? correct : 1);
    }

    /** Points of the user: a question counts when the chosen options are exactly the correct ones. */
    static int score(JsonObject quiz, String userUuid) {
        int score = 0;
        for (JsonElement e : arr(quiz, "questions")) {
            JsonObject question = e.getAsJsonObject();
            Set<String> correct = new HashSet<>();
            for (JsonElement o : arr(question, "options")) if (bool(o.getAsJsonObject(), "correct")) correct.add(str(o.getAsJsonObject(), "uuid"));
            if (!correct.isEmpty() && correct.equals(chosen(quiz, str(question, "uuid"), userUuid))) score += points(question);
        }
        return score;
    }

    /** dtos.quiz.TQuizLeaders of everyone who answered one of the quizzes, best first (same score, same rank). */
    static List<JsonObject> ranking(Store s, List<JsonObject> quizzes, JsonObject me) {
        Map<String, Integer> scores = new LinkedHashMap<>();
        for (JsonObject q : quizzes) {
            for (JsonElement e : arr(q, "answers")) scores.putIfAbsent(str(e.getAsJsonObject(), "userUuid"), 0);
        }
        for (String u : scores.keySet()) for (JsonObject q : quizzes) scores.merge(u, score(q, u), Integer::sum);
        List<String> users = new ArrayList<>(scores.keySet());
        users.removeIf(u -> s.user(u) == null);
        users.sort(Comparator.comparing((String u) -> -scores.get(u)));
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            String u = users.get(i);
            JsonObject row = new JsonObject();
            row.add("user", Views.userCard(s, s.user(u), me));
            row.addProperty("score", scores.get(u));
            row.addProperty("rank", i > 0 && scores.get(u).equals(scores.get(users.get(i - 1))) ? out.get(i - 1).get("rank").getAsInt() : i + 1);
            row.addProperty("relativePosition", (int) users.stream().filter(x -> scores.get(x) < scores.get(u)).count());
            out.add(row);
        }
        return out;
    }

    /** Leaders of the quiz quizUuid, else of the TA's quizzes within from..to; at offset 0 the userUuid's own row comes first. */
    static Res leaders(Req r) {
        List<JsonObject> quizzes = r.has("quizUuid") ? r.store.objects("quizzes").stream().filter(q -> r.s("quizUuid").equals(str(q, "uuid"))).collect(Collectors.toList())
                : quizzes(r, q -> inRange(r, q));
        List<JsonObject> ranking = ranking(r.store, quizzes, r.user);
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        JsonArray out = new JsonArray();
        if (offset == 0) ranking.stream().filter(x -> str(x.getAsJsonObject("user"), "uuid").equals(r.s("userUuid"))).findFirst().ifPresent(out::add);
        for (int i = offset; i < ranking.size() && i < offset + limit; i++) out.add(ranking.get(i));
        return Res.json(out);
    }

    // ---------------------------------------------------------------- the quiz as a post

    /** dtos.post.TPostDetail of a quiz for the viewer. */
    static JsonObject quizPost(Store s, JsonObject q, JsonObject me) {
        String meId = str(me, "uuid");
        JsonObject o = new JsonObject();
        o.addProperty("uuid", str(q, "uuid"));
        o.addProperty("title", str(q, "name"));
        o.addProperty("bodyText", str(q, "description"));
        o.addProperty("typeName", "quiz");
        o.addProperty("status", "published");
        o.addProperty("creationDate", day(q) + " 00:00:00.0");
        o.add("therapeutics", Views.bases(s, arr(q, "therapeutics")));
        o.addProperty("commentDisabled", bool(q, "commentDisabled"));
        List<JsonObject> comments = Views.comments(q);
        o.addProperty("answerCount", comments.size());
        o.addProperty("levelOneCommentCount", comments.size());
        o.add("multimedia", new JsonArray());
        JsonArray polls = new JsonArray();
        int attempted = 0, total = 0;
        for (JsonElement e : arr(q, "questions")) {
            JsonObject question = e.getAsJsonObject(), poll = new JsonObject();
            String id = str(question, "uuid");
            Set<String> mine = chosen(q, id, meId);
            boolean answered = answered(q, id, meId);
            if (answered) attempted++;
            total += points(question);
            poll.addProperty("uuid", id);
            poll.addProperty("title", str(question, "title"));
            poll.addProperty("description", str(question, "description"));
            poll.addProperty("explanation", str(question, "explanation"));
            int type = question.get("pollType").getAsInt();
            poll.addProperty("pollType", type);
            poll.addProperty("isMultipleAnswers", type == 1);
            for (String flag : new String[]{"showAnswers", "showResults", "canSkip", "reanswerable"}) {
                poll.addProperty(flag, question.has(flag) ? bool(question, flag) : flag.equals("showAnswers"));
            }
            poll.addProperty("correctAnswerPoints", pointsPerAnswer(question));
            poll.addProperty("answered", answered);
            poll.addProperty("answer", String.join(",", mine));
            JsonArray options = new JsonArray();
            Set<String> answerers = new HashSet<>();
            for (JsonElement a : arr(q, "answers")) if (id.equals(str(a.getAsJsonObject(), "question"))) answerers.add(str(a.getAsJsonObject(), "userUuid"));
            for (JsonElement oe : arr(question, "options")) {
                JsonObject opt = oe.getAsJsonObject().deepCopy();
                String optId = str(opt, "uuid");
                int voters = 0;
                for (String u : answerers) if (chosen(q, id, u).contains(optId)) voters++;
                opt.addProperty("percentage", answerers.isEmpty() ? 0 : Math.round(voters * 100f / answerers.size()));
                opt.addProperty("selected", mine.contains(optId));
                opt.addProperty("correct", bool(opt, "correct"));
                if (!opt.has("explainable")) opt.addProperty("explainable", false);
                if (!opt.has("explaination")) opt.addProperty("explaination", "");
                options.add(opt);
            }
            poll.add("options", options);
            polls.add(poll);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("pollDisabled", false);
        detail.add("polls", polls);
        o.add("pollDetail", detail);
        JsonObject quiz = new JsonObject();
        quiz.addProperty("month", q.get("month").getAsInt());
        quiz.addProperty("year", q.get("year").getAsInt());
        quiz.addProperty("totalQuestionCount", polls.size());
        quiz.addProperty("attemptedQuestionCount", attempted);
        quiz.addProperty("score", score(q, meId));
        quiz.addProperty("points", total);
        quiz.addProperty("archive", bool(q, "archive"));
        quiz.add("topics", arr(q, "topics").deepCopy());
        quiz.addProperty("overview", q.has("overview") ? q.get("overview").toString() : "{}");
        JsonArray leaders = new JsonArray();
        for (JsonObject row : ranking(s, List.of(q), me)) if (leaders.size() < 5) leaders.add(row);
        quiz.add("leaders", leaders);
        o.add("quiz", quiz);
        return o;
    }

    /** A quiz (as above), else the post as PostDetailRoutes answers it. */
    static Res post(Req r) {
        JsonObject q = r.store.find("quizzes", "uuid", r.s("uuid"));
        return q != null ? Res.json(quizPost(r.store, q, r.user)) : PostDetailRoutes.post(r);
    }

    static JsonObject commented(Req r) {
        JsonObject q = r.store.find("quizzes", "uuid", r.s("uuid"));
        return q != null ? q : r.store.post(r.s("uuid"));
    }
    /**
     * JSON {answers:[{uuid[, comment]}]} (an explanation question: [{comment}]) for a quiz question: the viewer's
     * earlier answer is replaced when the question is reanswerable, else refused. Answers the quiz post.
     * Any other poll is answered by PollRoutes.
     */
    static Res answer(Req r) {
        String id = r.s("uuid");
        JsonObject quiz = question(r.store, id);
        if (quiz == null) return PollRoutes.answer(r); // a post's poll
        JsonObject question = null;
        for (JsonElement e : arr(quiz, "questions")) if (id.equals(str(e.getAsJsonObject(), "uuid"))) question = e.getAsJsonObject();
        JsonElement given = r.jsonObject().get("answers");
        if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() == 0) return Res.text(400, "Please choose an answer.");
        if (answered(quiz, id, r.userUuid()) && !bool(question, "reanswerable")) return Res.text(409, "You have already answered this question.");
        Set<String> optionIds = new HashSet<>();
        for (JsonElement o : arr(question, "options")) optionIds.add(str(o.getAsJsonObject(), "uuid"));
        for (JsonElement e : given.getAsJsonArray()) {
            if (e.getAsJsonObject().has("uuid") && !optionIds.contains(str(e.getAsJsonObject(), "uuid"))) return Res.text(400, "No such option.");
        }
        JsonArray answers = arr(quiz, "answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject a = answers.get(i).getAsJsonObject();
            if (id.equals(str(a, "question")) && str(a, "userUuid").equals(r.userUuid())) answers.remove(i);
        }
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject(), a = new JsonObject();
            a.addProperty("userUuid", r.userUuid());
            a.addProperty("question", id);
            if (g.has("uuid")) a.addProperty("option", str(g, "uuid"));
            if (g.has("comment")) a.addProperty("comment", str(g, "comment"));
            answers.add(a);
        }
        return Res.json(quizPost(r.store, quiz, r.user));
    }
}
