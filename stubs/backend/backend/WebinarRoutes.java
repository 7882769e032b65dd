// Stand-in for the app's REST server: webinar paths (the webinar lists, a post's comments and viewers).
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
 * One webinar is read by GuidelineRoutes.post; claps are counted by EngagementRoutes.vote.
 */
final class WebinarRoutes {
    private WebinarRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/all-webinars", WebinarRoutes::list);
        r.auth("GET", "/api/v2/posts/:uuid/comments", WebinarRoutes::comments);
        r.auth("POST", "/api/v2/posts/:uuid/comments", WebinarRoutes::addComment);
        r.auth("GET", "/api/v2/posts/:uuid/viewers", WebinarRoutes::viewers);
    }

    /**
     * Webinar posts (array of TPostDetail). Query: status (comma list of webinar statuses), from (yyyy-MM-dd: the
     * webinar ends on or after it), to (yyyy-MM-dd: it starts on or before it), offset, limit; soonest first when
     * "from" is given, else latest first.
     */
    static Res list(Req r) {
        Set<String> status = PostRoutes.csv(r.s("status"));
        String from = r.s("from"), to = r.s("to");
        List<JsonObject> webinars = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> p.has("webinar") && p.get("webinar").isJsonObject())
                .filter(p -> status.isEmpty() || status.contains(str(webinar(p), "status")))
                .filter(p -> from.isEmpty() || day(webinar(p), "endDate").compareTo(from) >= 0)
                .filter(p -> to.isEmpty() || day(webinar(p), "startDate").compareTo(to) <= 0)
                .collect(Collectors.toList());
        Comparator<JsonObject> byStart = Comparator.comparing(p -> str(webinar(p), "startDate"));
        webinars.sort(from.isEmpty() ? byStart.reversed() : byStart);
        return Res.json(PostRoutes.page(r, webinars, 10));
    }

    static JsonObject webinar(JsonObject p) { return p.getAsJsonObject("webinar"); }

    /** The day of a date field; endDate falls back to startDate. */
    static String day(JsonObject w, String field) {
        String d = str(w, field).isEmpty() ? str(w, "startDate") : str(w, field);
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    /** A visible post (404 otherwise). */
    static JsonObject visiblePost(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        return p != null && PostRoutes.visible(r.store, r.user).contains(p) ? p : null;
    }

    /** Top-level comments with their replies, oldest first (latest=true: newest first), paged by offset/limit. */
    static Res comments(Req r) {
        JsonObject p = visiblePost(r);
        if (p == null) return Res.jsonError(404, "No such post.");
        List<JsonObject> all = Views.comments(p);
        if (r.flag("latest")) java.util.Collections.reverse(all);
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(Views.comment(r.store, all.get(i), r.user, true));
        return Res.json(out);
    }

    /** JSON {comment, source, chips, parent?}: a question or comment, or a reply to the comment named by parent. */
    static Res addComment(Req r) {
        JsonObject p = visiblePost(r);
        if (p == null) return Res.jsonError(404, "No such post.");
        if (bool(p, "commentDisabled")) return Res.text(403, "Comments are closed for this post.");
        String text = r.s("comment");
        if (text.isEmpty()) return Res.text(400, "The comment is empty.");
        JsonArray into = arr(p, "comments");
        if (r.has("parent")) {
            JsonObject parent = null;
            for (JsonObject c : Views.comments(p)) if (r.s("parent").equals(str(c, "uuid"))) parent = c;
            if (parent == null) return Res.jsonError(404, "No such comment.");
            into = arr(parent, "replies");
        }
        JsonObject c = new JsonObject();
        c.addProperty("uuid", Store.uuid());
        c.addProperty("userUuid", r.userUuid());
        c.addProperty("bodyText", text);
        c.addProperty("creationDate", Store.now());
        c.addProperty("source", r.s("source"));
        c.add("chips", r.jsonObject().has("chips") && r.jsonObject().get("chips").isJsonArray() ? r.jsonObject().get("chips") : new JsonArray());
        c.add("voters", new JsonArray());
        c.add("replies", new JsonArray());
        into.add(c);
        return Res.json(Views.comment(r.store, c, r.user, true));
    }

    /** The post's viewers (TUser cards), in the order they came, paged by offset/limit. */
    static Res viewers(Req r) {
        JsonObject p = visiblePost(r);
        if (p == null) return Res.jsonError(404, "No such post.");
        JsonArray ids = arr(p, "viewers"), out = new JsonArray();
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            JsonObject u = r.store.user(ids.get(i).getAsString());
            if (u != null) out.add(Views.userCard(r.store, u, r.user));
        }
        return Res.json(out);
    }
}
