// Stand-in for the app's REST server: a therapeutic area's speciality page (SpecialityActivity).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.str;

/** Everything on the page is computed from the visible posts of the area; opinions go to the "opinions" collection. */
final class SpecialityRoutes {
    private SpecialityRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/speciality-pages/:uuid", SpecialityRoutes::page);
        r.auth("GET", "/api/v2/speciality-pages/:uuid/ticker-posts", SpecialityRoutes::ticker);
        r.auth("POST", "/api/v2/speciality-pages/:uuid/opinions", SpecialityRoutes::opinion);
    }

    /** The therapeutic area when it has a speciality page, else null. */
    private static JsonObject area(Req r) {
        JsonObject t = r.store.therapeutic(r.s("uuid"));
        return t != null && bool(t, "specialityPage") ? t : null;
    }

    /** Visible posts of the area, newest first. */
    private static List<JsonObject> posts(Req r) {
        return PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> contains(arr(p, "therapeutics"), r.s("uuid"))).collect(Collectors.toList());
    }

    private static JsonArray cards(Req r, List<JsonObject> posts, int max) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < posts.size() && i < max; i++) out.add(Views.post(r.store, posts.get(i), r.user));
        return out;
    }

    private static JsonArray ofType(Req r, List<JsonObject> posts, String typeName) {
        return cards(r, posts.stream().filter(p -> typeName.equals(str(p, "typeName"))).collect(Collectors.toList()), 5);
    }

    /**
     * TSpeciality-like object: bannerUrl, trending (most liked), polls, quizzes, webinars, conferences,
     * contributors {week, month} (authors with most posts in the area in the 7 / 30 days up to its newest post),
     * stories {latest, popular (most read)}, medicalFact (the area's stored fact, or "").
     */
    static Res page(Req r) {
        JsonObject t = area(r);
        if (t == null) return Res.jsonError(404, "No speciality page for this area.");
        List<JsonObject> posts = posts(r);
        JsonObject o = new JsonObject();
        o.add("bannerUrl", t.has("bannerUrl") ? t.get("bannerUrl").deepCopy() : new JsonObject());
        List<JsonObject> liked = new ArrayList<>(posts);
        liked.sort(Comparator.comparingInt((JsonObject p) -> arr(p, "voters").size()).reversed());
        o.add("trending", cards(r, liked, 5));
        o.add("polls", ofType(r, posts, "poll"));
        o.add("quizzes", ofType(r, posts, "quiz"));
        o.add("webinars", ofType(r, posts, "webinar"));
        o.add("conferences", ofType(r, posts, "conference"));
        JsonObject contributors = new JsonObject();
        contributors.add("week", contributors(r, posts, 7));
        contributors.add("month", contributors(r, posts, 30));
        o.add("contributors", contributors);
        JsonObject stories = new JsonObject();
        stories.add("latest", cards(r, posts, 5));
        List<JsonObject> read = new ArrayList<>(posts);
        read.sort(Comparator.comparingInt((JsonObject p) -> arr(p, "viewers").size()).reversed());
        stories.add("popular", cards(r, read, 5));
        o.add("stories", stories);
        o.addProperty("medicalFact", str(t, "medicalFact"));
        return Res.json(o);
    }

    /** Authors of the area's published posts dated within `days` days before its newest post, most posts first (up to 5). */
    private static JsonArray contributors(Req r, List<JsonObject> posts, int days) {
        JsonArray out = new JsonArray();
        if (posts.isEmpty()) return out;
        String from = java.time.LocalDate.parse(str(posts.get(0), "creationDate").substring(0, 10)).minusDays(days).toString();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject p : posts) {
            if ("published".equals(str(p, "status")) && str(p, "creationDate").compareTo(from) >= 0) counts.merge(str(p, "authorUuid"), 1, Integer::sum);
        }
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(5).forEach(e -> {
            JsonObject u = r.store.user(e.getKey());
            if (u != null) out.add(Views.userCard(r.store, u, r.user));
        });
        return out;
    }

    /** ?offset=&limit= (default 3): the area's posts, newest first, as TSpe_Ticker {uuid, name (the title)}. */
    static Res ticker(Req r) {
        if (area(r) == null) return Res.jsonError(404, "No speciality page for this area.");
        List<JsonObject> posts = posts(r);
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, Math.min(50, r.i("limit", 3)));
        JsonArray out = new JsonArray();
        for (int i = offset; i < posts.size() && i < offset + limit; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", str(posts.get(i), "uuid"));
            o.addProperty("name", str(posts.get(i), "title"));
            out.add(o);
        }
        return Res.json(out);
    }

    /** {message}: stores the reader's opinion on the page; 400 when empty. */
    static Res opinion(Req r) {
        if (area(r) == null) return Res.jsonError(404, "No speciality page for this area.");
        String message = str(r.jsonObject(), "message").trim();
        if (message.isEmpty()) return Res.jsonError(400, "Please enter your opinion.");
        JsonObject o = new JsonObject();
        o.addProperty("uuid", Store.uuid());
        o.addProperty("specialityUuid", r.s("uuid"));
        o.addProperty("userUuid", r.userUuid());
        o.addProperty("message", message);
        o.addProperty("date", Store.now());
        r.store.list("opinions").add(o);
        return Res.json(o);
    }
}
