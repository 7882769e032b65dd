// Stand-in for the app's REST server: institute and organisation pages (details with their doctors, and those doctors' posts).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.contains;
import static backend.Store.str;

/** Seed "institutes" (with the uuids of their "alumni") and "organisations" (with their "staff"). */
final class AssociationRoutes {
    private AssociationRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/institutes/:uuid", q -> details(q, "institutes", "alumni", "institute"));
        r.auth("GET", "/api/v2/organisations/:uuid", q -> details(q, "organisations", "staff", "organisation"));
        r.auth("GET", "/api/v2/institutes/:uuid/posts", q -> posts(q, "institutes", "alumni"));
        r.auth("GET", "/api/v2/organisations/:uuid/posts", q -> posts(q, "organisations", "staff"));
    }

    /**
     * dtos.TAssociationDetails: the stored page, userCount {key: number of its doctors}, associatedUsers {key: their
     * cards}, isMyEducation / isMyEmployment (whether the viewer is one of them).
     */
    static Res details(Req r, String collection, String people, String key) {
        JsonObject a = r.store.find(collection, "uuid", r.s("uuid"));
        if (a == null) return Res.jsonError(404, "Not found.");
        JsonObject o = a.deepCopy(), count = new JsonObject(), users = new JsonObject();
        o.remove(people);
        JsonArray cards = new JsonArray();
        for (JsonElement id : arr(a, people)) {
            JsonObject u = r.store.user(id.getAsString());
            if (u != null) cards.add(Views.userCard(r.store, u, r.user));
        }
        count.addProperty(key, cards.size());
        users.add(key, cards);
        o.add("userCount", count);
        o.add("associatedUsers", users);
        boolean mine = contains(arr(a, people), r.userUuid());
        o.addProperty("isMyEducation", "institute".equals(key) && mine);
        o.addProperty("isMyEmployment", "organisation".equals(key) && mine);
        return Res.json(o);
    }

    /** Posts by its doctors that the viewer may see, newest first, paged by offset/limit (default 5). */
    static Res posts(Req r, String collection, String people) {
        JsonObject a = r.store.find(collection, "uuid", r.s("uuid"));
        if (a == null) return Res.jsonError(404, "Not found.");
        List<JsonObject> found = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> contains(arr(a, people), str(p, "authorUuid"))).collect(Collectors.toList());
        return Res.json(PostRoutes.page(r, found, 5));
    }
}
