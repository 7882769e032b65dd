// Stand-in for the app's REST server: post paths (feed with paging and filters, home sections, read durations, speciality list).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.str;

/** Posts (seed "posts"; stored with authorUuid, voters, viewers, comments; answered as dtos.post.TPostDetail by Views.post). */
final class PostRoutes {
    private PostRoutes() {}

    static void register(Router r) {
        r.open("GET", "/api/v2/posts", PostRoutes::list); // signed in, or a logged-out reader of public areas only (see list)
        r.auth("POST", "/api/v2/post-duration", PostRoutes::readDuration);
        r.auth("GET", "/api/v2/speciality-pages-therapeutics", PostRoutes::specialities);
    }

    /** Published posts, plus the viewer's own in any status; newest first. */
    static List<JsonObject> visible(Store s, JsonObject me) {
        String meId = str(me, "uuid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.objects("posts")) {
            if ("published".equals(str(p, "status")) || meId.equals(str(p, "authorUuid"))) out.add(p);
        }
        out.sort(Comparator.comparing((JsonObject p) -> str(p, "creationDate")).reversed());
        return out;
    }

    static Set<String> csv(String v) {
        Set<String> out = new HashSet<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim().toLowerCase());
        return out;
    }

    static JsonArray page(Req r, List<JsonObject> posts, int defLimit) {
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, Math.min(50, r.i("limit", defLimit)));
        JsonArray out = new JsonArray();
        for (int i = offset; i < posts.size() && i < offset + limit; i++) out.add(Views.post(r.store, posts.get(i), r.user));
        return out;
    }

    /**
     * GET /api/v2/posts: array of TPostDetail. Query: offset, limit (default 10, at most 50); posttypes/posttype
     * (comma list of type codes or type names); therapeutics (comma list of uuids or ids); editorial, kol (true/false);
     * favourites=true; authorname (part of the name); author (uuid); from, to (yyyy-MM-dd); search/q (title or body);
     * sortby (votes|popular, comments, oldest; default newest). home=true answers [the home sections] instead.
     * Without a session only therapeutics that are all marked "public" (the login screen's COVID-19 updates) are answered, else 401.
     */
    static Res list(Req r) {
        if (r.user == null && !publicAreas(r)) return Res.text(401, "Please log in again.");
        if (r.flag("home")) { JsonArray one = new JsonArray(); one.add(home(r)); return Res.json(one); } // the app reads element 0
        Store s = r.store;
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        String types = r.has("posttypes") ? r.s("posttypes") : r.s("posttype");
        if (!types.isEmpty()) {
            Set<String> t = csv(types);
            filters.add(p -> t.contains(str(p, "postType")) || t.contains(str(p, "typeName").toLowerCase()));
        }
        if (r.has("therapeutics")) {
            Set<String> t = csv(r.s("therapeutics"));
            for (JsonObject ta : s.objects("therapeutics")) if (t.contains(str(ta, "id"))) t.add(str(ta, "uuid").toLowerCase()); // the app names COVID-19 by its id 1001
            filters.add(p -> Views.toStrings(arr(p, "therapeutics")).stream().anyMatch(x -> t.contains(x.toLowerCase())));
        }
        for (String flag : new String[]{"editorial", "kol"}) {
            if (r.has(flag)) { boolean want = r.flag(flag); filters.add(p -> bool(p, flag) == want); }
        }
        if (r.flag("favourites")) filters.add(p -> contains(arr(r.user, "favourites"), str(p, "uuid")));
        if (r.has("author")) filters.add(p -> r.s("author").equals(str(p, "authorUuid")));
        if (r.has("authorname")) {
            String name = r.s("authorname").toLowerCase();
            filters.add(p -> { JsonObject a = s.user(str(p, "authorUuid")); return a != null && Views.authorName(a).toLowerCase().contains(name); });
        }
        if (r.has("from")) filters.add(p -> day(p).compareTo(r.s("from")) >= 0);
        if (r.has("to")) filters.add(p -> day(p).compareTo(r.s("to")) <= 0);
        String q = (r.has("search") ? r.s("search") : r.s("q")).toLowerCase();
        if (!q.isEmpty()) filters.add(p -> (str(p, "title") + " " + str(p, "bodyText")).toLowerCase().contains(q));

        List<JsonObject> posts = visible(s, r.user).stream().filter(p -> filters.stream().allMatch(f -> f.test(p))).collect(Collectors.toList());
        String sort = r.s("sortby").toLowerCase();
        if (sort.contains("vote") || sort.contains("popular")) posts.sort(Comparator.comparingInt((JsonObject p) -> arr(p, "voters").size()).reversed());
        else if (sort.contains("comment")) posts.sort(Comparator.comparingInt((JsonObject p) -> Views.comments(p).size()).reversed());
        else if (sort.contains("old")) posts.sort(Comparator.comparing((JsonObject p) -> str(p, "creationDate")));
        return Res.json(page(r, posts, 10));
    }

    /** Whether the request names therapeutic areas (by uuid or id) and every one of them is marked "public". */
    static boolean publicAreas(Req r) {
        Set<String> asked = csv(r.s("therapeutics"));
        for (JsonObject ta : r.store.objects("therapeutics")) {
            if (bool(ta, "public")) { asked.remove(str(ta, "uuid").toLowerCase()); asked.remove(str(ta, "id").toLowerCase()); }
        }
        return r.has("therapeutics") && asked.isEmpty() && !r.flag("home") && !r.flag("favourites");
    }

    static String day(JsonObject p) {
        String d = str(p, "creationDate");
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    /** dtos.post.THomeFeed: up to 5 posts per section, computed from the posts and the viewer. */
    static JsonObject home(Req r) {
        Store s = r.store;
        String me = r.userUuid();
        List<JsonObject> all = visible(s, r.user);
        JsonObject o = new JsonObject();
        o.add("featured", section(r, all, p -> bool(p, "featured")));
        o.add("latest", section(r, all, p -> true));
        o.add("kolInterviews", section(r, all, p -> bool(p, "kol")));
        List<JsonObject> byComment = new ArrayList<>(all);
        byComment.removeIf(p -> Views.comments(p).isEmpty());
        byComment.sort(Comparator.comparing((JsonObject p) -> { List<JsonObject> c = Views.comments(p); return str(c.get(c.size() - 1), "creationDate"); }).reversed());
        o.add("recentlyCommented", section(r, byComment, p -> true));
        o.add("previousReads", section(r, all, p -> contains(arr(p, "viewers"), me)));
        o.add("editorial", section(r, all, p -> bool(p, "editorial")));
        o.add("guidelines", section(r, all, p -> "guideline".equals(str(p, "typeName"))));
        o.add("therapeutics", Views.bases(s, arr(r.user, "interests")));
        o.add("caseStudy", section(r, all, p -> "caseStudy".equals(str(p, "typeName"))));
        o.add("news", section(r, all, p -> "news".equals(str(p, "typeName"))));
        o.add("prNews", new JsonArray());
        o.add("webinars", section(r, all, p -> "webinar".equals(str(p, "typeName"))));
        return o;
    }

    static JsonArray section(Req r, List<JsonObject> posts, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject p : posts) if (out.size() < 5 && keep.test(p)) out.add(Views.post(r.store, p, r.user));
        return out;
    }

    /** JSON {"postReadData":[{postUuid, timeInSeconds, sectionType, sectionReadPercentage, date, userUuid}]}: adds read time and the reader. */
    static Res readDuration(Req r) {
        JsonElement data = r.jsonObject().get("postReadData");
        if (data == null || !data.isJsonArray()) return Res.text(400, "postReadData must be an array.");
        int saved = 0;
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject item = e.getAsJsonObject(), p = r.store.post(str(item, "postUuid"));
            if (p == null) continue;
            long secs = item.has("timeInSeconds") ? item.get("timeInSeconds").getAsLong() : 0;
            p.addProperty("readSeconds", (p.has("readSeconds") ? p.get("readSeconds").getAsLong() : 0) + secs);
            Store.addTo(arr(p, "viewers"), r.userUuid());
            JsonObject rec = item.deepCopy();
            rec.addProperty("userUuid", r.userUuid());
            r.store.list("readDurations").add(rec);
            saved++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("saved", saved);
        return Res.json(o);
    }

    /** Therapeutic areas that have a speciality page: [{uuid, name, bannerUrl:{mobile,web}, postCount}], offset/limit paging. */
    static Res specialities(Req r) {
        List<JsonObject> visible = visible(r.store, r.user);
        JsonArray out = new JsonArray();
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 20)), i = 0;
        for (JsonObject t : r.store.objects("therapeutics")) {
            if (!bool(t, "specialityPage")) continue;
            if (i++ < offset || out.size() >= limit) continue;
            JsonObject o = new JsonObject();
            String id = str(t, "uuid");
            o.addProperty("uuid", id);
            o.addProperty("name", str(t, "name"));
            o.add("bannerUrl", t.has("bannerUrl") ? t.get("bannerUrl").deepCopy() : new JsonObject());
            o.addProperty("postCount", visible.stream().filter(p -> contains(arr(p, "therapeutics"), id)).count());
            out.add(o);
        }
        return Res.json(out);
    }
}
