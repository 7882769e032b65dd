// Stand-in for the app's REST server: search (posts and users), its filter lists and the item pickers' lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.contains;
import static backend.Store.str;

/** Search and the lists its filter panels and pickers choose from (seed "organisations", "institutes"; cities: ConferenceRoutes). */
final class SearchRoutes {
    private SearchRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/search", SearchRoutes::search);
        r.auth("GET", "/api/v2/search-post-tags", SearchRoutes::postTags);
        r.auth("GET", "/api/v2/search/posts/author-suggestion", SearchRoutes::authors);
        r.open("GET", "/api/v2/therapeutics", SearchRoutes::therapeutics);
        for (String list : new String[]{"organisations", "institutes"}) r.open("GET", "/api/v2/" + list, r2 -> named(r2, list));
    }

    static <T> List<T> page(Req r, List<T> all) {
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
    }

    /**
     * term, type=posts|usersList, offset, limit: [{"posts": [TPostDetail], "filters": {...}}] or [{"usersList": [TUserEngagement], "filters": {"therapeutics": [...]}}].
     * Posts take the filters of GET /api/v2/posts (sortby, posttype, therapeutics, from, to, authorname) and
     * postFrom=1 (the viewer's own posts; postFrom=3 comes with authorname); users match the term in their name, therapeutics in their specialities.
     * Without a term the list is empty.
     */
    static Res search(Req r) {
        for (String k : new String[]{"from", "to"}) { // the search panel's dd-MM-yyyy
            String day = ConferenceRoutes.isoDay(r.s(k));
            if (!day.isEmpty()) r.params.put(k, day);
        }
        JsonObject o = new JsonObject();
        JsonArray out = new JsonArray();
        String type = r.s("type");
        JsonObject asked = new JsonObject(); // each search asked, for tests that count the pages asked
        asked.addProperty("term", r.s("term"));
        asked.addProperty("type", type);
        asked.addProperty("offset", r.i("offset", 0));
        r.store.list("searches").add(asked);
        if (!r.has("term")) {
            o.add(type, out); // nothing asked, nothing found
        } else if (type.equals("posts")) {
            List<JsonObject> posts = PostRoutes.matching(r);
            if (r.s("postFrom").equals("1")) posts.removeIf(p -> !str(p, "authorUuid").equals(r.userUuid()));
            for (JsonObject p : page(r, posts)) out.add(Views.post(r.store, p, r.user));
            o.add("posts", out);
            o.add("filters", filters(r.store, posts));
        } else if (type.equals("usersList")) {
            String term = r.s("term").toLowerCase();
            Set<String> tas = PostRoutes.csv(r.s("therapeutics"));
            List<JsonObject> users = r.store.objects("users").stream()
                    .filter(u -> Views.authorName(u).toLowerCase().contains(term))
                    .filter(u -> tas.isEmpty() || tas.stream().anyMatch(t -> contains(arr(u, "therapeutics"), t) || contains(arr(u, "interests"), t)))
                    .collect(Collectors.toList());
            for (JsonObject u : page(r, users)) out.add(Views.userCard(r.store, u, r.user));
            o.add("usersList", out);
            Map<String, JsonObject> areas = new LinkedHashMap<>(); // the users panel's list: the specialities of the users found
            for (JsonObject u : users) {
                Set<String> mine = new java.util.LinkedHashSet<>(Views.toStrings(arr(u, "therapeutics")));
                mine.addAll(Views.toStrings(arr(u, "interests")));
                for (String t : mine) count(areas, t, str(Views.base(r.store, t), "name"));
            }
            JsonObject filters = new JsonObject();
            filters.add("therapeutics", new JsonArray());
            areas.values().forEach(filters.getAsJsonArray("therapeutics")::add);
            o.add("filters", filters);
        } else {
            return Res.jsonError(400, "type must be posts or usersList.");
        }
        JsonArray one = new JsonArray();
        one.add(o);
        return Res.json(one);
    }

    /** The search panel's lists over the posts found: {"posttype": [...], "therapeutics": [...]}, each {uuid, name, count}. */
    static JsonObject filters(Store s, List<JsonObject> posts) {
        Map<String, JsonObject> types = new LinkedHashMap<>(), areas = new LinkedHashMap<>();
        for (JsonObject p : posts) {
            count(types, str(p, "postType"), str(p, "typeName"));
            for (String t : Views.toStrings(arr(p, "therapeutics"))) count(areas, t, str(Views.base(s, t), "name"));
        }
        JsonObject o = new JsonObject();
        JsonArray typeList = new JsonArray(), areaList = new JsonArray();
        types.values().forEach(typeList::add);
        areas.values().forEach(areaList::add);
        o.add("posttype", typeList);
        o.add("therapeutics", areaList);
        return o;
    }

    private static void count(Map<String, JsonObject> counts, String uuid, String name) {
        JsonObject c = counts.computeIfAbsent(uuid, k -> { JsonObject n = new JsonObject(); n.addProperty("uuid", k); n.addProperty("name", name); n.addProperty("count", 0); return n; });
        c.addProperty("count", c.get("count").getAsInt() + 1);
    }

    /** {"postTagsForSearchFilter": [{uuid: type code, name}]}: "0" (all) and the types of the visible posts. */
    static Res postTags(Req r) {
        Map<String, String> types = new LinkedHashMap<>();
        types.put("0", "All");
        for (JsonObject p : PostRoutes.visible(r.store, r.user)) types.putIfAbsent(str(p, "postType"), str(p, "typeName"));
        JsonArray tags = new JsonArray();
        types.forEach((code, name) -> {
            JsonObject t = new JsonObject();
            t.addProperty("uuid", code);
            t.addProperty("name", name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1));
            tags.add(t);
        });
        JsonObject o = new JsonObject();
        o.add("postTagsForSearchFilter", tags);
        return Res.json(o);
    }

    /** {"authorSuggestion": [names]}: authors of visible posts whose name contains "name", up to limit. */
    static Res authors(Req r) {
        String name = r.s("name").toLowerCase();
        List<String> names = new ArrayList<>();
        for (JsonObject p : PostRoutes.visible(r.store, r.user)) {
            JsonObject a = r.store.user(str(p, "authorUuid"));
            if (a != null && Views.authorName(a).toLowerCase().contains(name) && !names.contains(Views.authorName(a))) names.add(Views.authorName(a));
        }
        JsonArray out = new JsonArray();
        for (String n : names.subList(0, Math.min(names.size(), Math.max(0, r.i("limit", 100))))) out.add(n);
        JsonObject o = new JsonObject();
        o.add("authorSuggestion", out);
        return Res.json(o);
    }
    /** [TBase] of the therapeutic areas that have a quiz (type=quiz); other types as PostingRoutes answers them. */
    static Res therapeutics(Req r) {
        if (!r.s("type").equals("quiz")) return PostingRoutes.therapeutics(r);
        JsonArray out = new JsonArray();
        for (JsonObject t : r.store.objects("therapeutics")) {
            String id = str(t, "uuid");
            if (r.store.objects("quizzes").stream().noneMatch(q -> contains(arr(q, "therapeutics"), id))) continue;
            out.add(Views.base(r.store, id));
        }
        return Res.json(out);
    }

    /** Entries of the collection whose name contains "name" (all without it), up to limit (default 100). */
    static Res named(Req r, String collection) {
        String name = r.s("name").toLowerCase();
        List<JsonObject> all = r.store.objects(collection).stream().filter(o -> str(o, "name").toLowerCase().contains(name)).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (JsonObject o : all.subList(0, Math.min(all.size(), Math.max(0, r.i("limit", 100))))) out.add(o.deepCopy());
        return Res.json(out);
    }
}
