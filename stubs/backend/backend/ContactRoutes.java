// Stand-in for the app's REST server: members found from the phone's contacts, and following a member.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static backend.Store.arr;
import static backend.Store.str;

/** Matching is by phone number (Store.loginKey: digits, last 10); follows are kept in the follower's "following". */
final class ContactRoutes {
    private ContactRoutes() {}

    static void register(Router r) {
        r.auth("POST", "/api/v2/users/contacts", ContactRoutes::contacts);
        r.auth("POST", "/api/v2/users/:uuid/users", ContactRoutes::follow);
        r.auth("DELETE", "/api/v2/users/:uuid/users", ContactRoutes::follow);
    }

    /** JSON {contacts: [phone numbers]}: the other members with one of these numbers, as dtos.user.TUser cards. */
    static Res contacts(Req r) {
        JsonElement given = r.jsonObject().get("contacts");
        if (given == null || !given.isJsonArray()) return Res.text(400, "contacts must be a list of phone numbers.");
        Set<String> numbers = new HashSet<>();
        for (JsonElement e : given.getAsJsonArray()) if (!Store.loginKey(e.getAsString()).isEmpty()) numbers.add(Store.loginKey(e.getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject u : r.store.objects("users")) {
            if (!str(u, "uuid").equals(r.userUuid()) && numbers.contains(Store.loginKey(str(u, "phone")))) out.add(Views.userCard(r.store, u, r.user));
        }
        return Res.json(out);
    }

    /** POST follows the member, DELETE unfollows; answers the member's card as the viewer now sees it. */
    static Res follow(Req r) {
        JsonObject u = r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such member.");
        if (str(u, "uuid").equals(r.userUuid())) return Res.text(400, "You cannot follow yourself.");
        if (r.method.equals("POST")) Store.addTo(arr(r.user, "following"), str(u, "uuid"));
        else Store.removeFrom(arr(r.user, "following"), str(u, "uuid"));
        return Res.json(Views.userCard(r.store, u, r.user));
    }
}
