// Stand-in for the app's REST server: the webinar lists and messages to a webinar's presenter.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.str;

/**
 * Webinars are posts of type 6 with a "webinar" object: status "0" before, "1" during and "2" after the live
 * session (the values of WebinarActivity.STATUS_*), startDate and endDate as yyyy-MM-dd HH:mm:ss.S.
 * One webinar, its comments and viewers are read by PostDetailRoutes; claps are counted by EngagementRoutes.vote.
 */
final class WebinarRoutes {
    private WebinarRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/all-webinars", WebinarRoutes::list);
        r.auth("POST", "/api/v2/webinars/:uuid/contact", WebinarRoutes::contact);
    }

    /**
     * Webinar posts (array of TPostDetail). Query: status (comma list of webinar statuses), therapeutics (comma list
     * of area uuids: the post is in one of them), type (comma list of the webinar's "type": "0" brand or product,
     * "1" cause or community), from (yyyy-MM-dd: the webinar ends on or after it), to (yyyy-MM-dd: it starts on or
     * before it), offset, limit; soonest first when "from" is given without "to", else latest first.
     */
    static Res list(Req r) {
        Set<String> status = PostRoutes.csv(r.s("status")), areas = PostRoutes.csv(r.s("therapeutics")), types = PostRoutes.csv(r.s("type"));
        String from = r.s("from"), to = r.s("to");
        List<JsonObject> webinars = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> p.has("webinar") && p.get("webinar").isJsonObject())
                .filter(p -> status.isEmpty() || status.contains(str(webinar(p), "status")))
                .filter(p -> areas.isEmpty() || Views.toStrings(arr(p, "therapeutics")).stream().anyMatch(t -> areas.contains(t.toLowerCase())))
                .filter(p -> types.isEmpty() || types.contains(str(webinar(p), "type")))
                .filter(p -> from.isEmpty() || day(webinar(p), "endDate").compareTo(from) >= 0)
                .filter(p -> to.isEmpty() || day(webinar(p), "startDate").compareTo(to) <= 0)
                .collect(Collectors.toList());
        Comparator<JsonObject> byStart = Comparator.comparing(p -> str(webinar(p), "startDate"));
        webinars.sort(from.isEmpty() || !to.isEmpty() ? byStart.reversed() : byStart);
        return Res.json(PostRoutes.page(r, webinars, 10));
    }

    /**
     * A message to the webinar's presenter: JSON {message, contact, name, email, referer}. Stored in
     * "webinarMessages" with the webinar, the sender and the date; a message with no text is refused.
     */
    static Res contact(Req r) {
        JsonObject post = r.store.post(r.s("uuid"));
        if (post == null || !post.has("webinar")) return Res.jsonError(404, "No such webinar.");
        return InfocenterPageRoutes.message(r, "webinarMessages", "webinar", r.s("uuid"));
    }

    static JsonObject webinar(JsonObject p) { return p.getAsJsonObject("webinar"); }

    /** The day of a date field; endDate falls back to startDate. */
    static String day(JsonObject w, String field) {
        String d = str(w, field).isEmpty() ? str(w, "startDate") : str(w, field);
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }
}
