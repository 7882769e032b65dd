// Stand-in for the app's REST server: answers to the polls of poll posts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.str;

/** Polls live in their post ("polls": [{uuid, pollType, options: [{uuid, ...}], answers: [{userUuid, options: [uuid], comments}]}]). */
final class PollRoutes {
    private PollRoutes() {}

    /** The poll by uuid in any visible post, with that post as [post, poll]; null if none. */
    static JsonObject[] find(Req r, String uuid) {
        for (JsonObject p : PostRoutes.visible(r.store, r.user)) {
            for (JsonElement e : arr(p, "polls")) if (uuid.equals(str(e.getAsJsonObject(), "uuid"))) return new JsonObject[]{p, e.getAsJsonObject()};
        }
        return null;
    }

    /**
     * JSON {answers: [{uuid, comment?}]} (free-text polls, pollType 3: [{comment}]). One option for a single-choice poll
     * (pollType 0), options of this poll only; a poll already answered takes a new answer only when reanswerable, and none
     * once its post's polls are closed (pollDisabled). Answers the poll as the viewer now sees it (Views.poll).
     */
    static Res answer(Req r) {
        JsonObject[] found = find(r, r.s("uuid"));
        if (found == null) return Res.jsonError(404, "No such poll.");
        JsonObject post = found[0], poll = found[1];
        if (bool(post, "pollDisabled")) return Res.text(403, "This poll has ended.");
        JsonElement given = r.jsonObject().get("answers");
        if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() == 0) return Res.text(400, "Please choose an answer.");
        JsonArray options = new JsonArray(), comments = new JsonArray();
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (!str(a, "comment").isEmpty()) comments.add(str(a, "comment"));
            if (poll.get("pollType").getAsInt() == 3 && !a.has("uuid")) continue;
            String opt = str(a, "uuid");
            boolean known = false;
            for (JsonElement o : arr(poll, "options")) known |= opt.equals(str(o.getAsJsonObject(), "uuid"));
            if (!known) return Res.text(400, "That answer is not an option of this poll.");
            Store.addTo(options, opt);
        }
        if (options.size() == 0 && comments.size() == 0) return Res.text(400, "Please write your answer.");
        if (poll.get("pollType").getAsInt() == 0 && options.size() > 1) return Res.text(400, "Choose only one answer.");
        JsonArray answers = arr(poll, "answers");
        for (int i = 0; i < answers.size(); i++) {
            if (!r.userUuid().equals(str(answers.get(i).getAsJsonObject(), "userUuid"))) continue;
            if (!bool(poll, "reanswerable")) return Res.text(409, "You have already answered this poll.");
            answers.remove(i);
            break;
        }
        JsonObject mine = new JsonObject();
        mine.addProperty("userUuid", r.userUuid());
        mine.add("options", options);
        mine.add("comments", comments);
        mine.addProperty("creationDate", Store.now());
        answers.add(mine);
        return Res.json(Views.poll(poll, r.user));
    }
}
