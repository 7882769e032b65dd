// Stand-in for the app's REST server: what a reader does to a post card (votes and flags, favourites, blocking its author, suggestions, TA pages).
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static backend.Store.addTo;
import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.removeFrom;
import static backend.Store.str;

/** Likes go to the post's "voters", flags to the "flags" collection, favourites and blocked authors to the viewer's own lists. */
final class EngagementRoutes {
    private EngagementRoutes() {}

    static void register(Router r) {
        r.auth("POST", "/api/v2/posts/:uuid/voters", EngagementRoutes::vote);
        r.auth("POST", "/api/v2/posts/:uuid/favourites", r2 -> favourite(r2, true));
        r.auth("DELETE", "/api/v2/posts/:uuid/favourites", r2 -> favourite(r2, false));
        r.auth("GET", "/api/v2/suggested-post", EngagementRoutes::suggested);
        r.auth("POST", "/api/v2/block-user", r2 -> block(r2, true));
        r.auth("POST", "/api/v2/unblock-user", r2 -> block(r2, false));
        r.auth("GET", "/api/v2/speciality-pages/:uuid/active", EngagementRoutes::specialityActive);
    }

    /**
     * {voteType "1" (like) | "8" (flag as inappropriate) | "17" (interested) | "10"-"15" (a call-to-action hit), hint, source},
     * on a post or a conference: a like or an interest once per reader (409 after), a flag once per reader, the hits in "ctaHits".
     */
    static Res vote(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) p = r.store.find("conferences", "uuid", r.s("uuid"));
        if (p == null) return Res.jsonError(404, "No such post.");
        String type = r.s("voteType");
        if ("1".equals(type)) {
            if (!addTo(arr(p, "voters"), r.userUuid())) return Res.text(409, "You have already liked this post.");
        } else if ("8".equals(type)) {
            for (JsonObject f : r.store.objects("flags")) {
                if (str(f, "postUuid").equals(str(p, "uuid")) && str(f, "userUuid").equals(r.userUuid())) return Res.text(409, "You have already flagged this post.");
            }
            r.store.list("flags").add(mark(r, p));
        } else if ("17".equals(type)) {
            if (!addTo(arr(p, "interested"), r.userUuid())) return Res.text(409, "You are already interested in this conference.");
        } else if ("16".equals(type)) {
            arr(p, "claps").add(r.userUuid()); // a webinar clap: each one counts
        } else if (type.matches("1[0-5]")) { // a call-to-action hit (register, download, enrol, pay, custom, open-url): each one counts
            JsonObject hit = mark(r, p);
            hit.addProperty("voteType", type);
            r.store.list("ctaHits").add(hit);
        } else {
            return Res.text(400, "Unknown vote type.");
        }
        return Res.json(Views.post(r.store, p, r.user));
    }

    /** What the reader did to the post: {postUuid, userUuid, hint, date}. */
    private static JsonObject mark(Req r, JsonObject p) {
        JsonObject m = new JsonObject();
        m.addProperty("postUuid", str(p, "uuid"));
        m.addProperty("userUuid", r.userUuid());
        m.addProperty("hint", r.s("hint"));
        m.addProperty("date", Store.now());
        return m;
    }

    /** Adds or removes the post from the viewer's favourites; answers the post as the viewer now sees it. */
    static Res favourite(Req r, boolean add) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return Res.jsonError(404, "No such post.");
        if (add) addTo(arr(r.user, "favourites"), str(p, "uuid"));
        else removeFrom(arr(r.user, "favourites"), str(p, "uuid"));
        return Res.json(Views.post(r.store, p, r.user));
    }

    /** ?tuuid=: up to 3 visible posts of that therapeutic area the viewer has not liked yet, newest first. */
    static Res suggested(Req r) {
        String ta = r.s("tuuid");
        List<JsonObject> posts = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> contains(arr(p, "therapeutics"), ta) && !contains(arr(p, "voters"), r.userUuid()))
                .collect(Collectors.toList());
        return Res.json(PostRoutes.page(r, posts, 3));
    }

    /** {uuid, sourcePage}: blocks or unblocks that user for the viewer (the viewer's "blocked" list). */
    static Res block(Req r, boolean add) {
        JsonObject u = r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such user.");
        if (str(u, "uuid").equals(r.userUuid())) return Res.text(400, "You cannot block yourself.");
        if (add) addTo(arr(r.user, "blocked"), str(u, "uuid"));
        else removeFrom(arr(r.user, "blocked"), str(u, "uuid"));
        JsonObject o = new JsonObject();
        o.addProperty("uuid", str(u, "uuid"));
        o.addProperty("blocked", add);
        return Res.json(o);
    }

    /** 200 {uuid, name} when the therapeutic area has a speciality page, else 404 (the app then lists its posts). */
    static Res specialityActive(Req r) {
        JsonObject t = r.store.therapeutic(r.s("uuid"));
        if (t == null || !bool(t, "specialityPage")) return Res.jsonError(404, "No speciality page for this area.");
        return Res.json(Views.base(r.store, str(t, "uuid")));
    }
}
