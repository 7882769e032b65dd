// Stand-in for the app's REST server: the signed-in user's notifications (paged list, mark one or all seen).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.str;

/** Seed "notifications": {uuid, userUuid (receiver), senderUuid, eventType, postUuid?, commentUuid?, seen, creationDate}. */
final class NotificationRoutes {
    private NotificationRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/notifications", NotificationRoutes::list);
        r.auth("POST", "/api/v2/notifications", NotificationRoutes::seen);
    }

    /** The viewer's notifications, newest first. */
    static List<JsonObject> mine(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : r.store.objects("notifications")) if (r.userUuid().equals(str(n, "userUuid"))) out.add(n);
        out.sort(Comparator.comparing((JsonObject n) -> str(n, "creationDate")).reversed());
        return out;
    }

    /** [{notifications: [models.Notification JSON], unreadCount}], paged by offset/limit (default 10). */
    static Res list(Req r) {
        List<JsonObject> all = mine(r);
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, Math.min(50, r.i("limit", 10))), unread = 0;
        JsonArray page = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            if (!bool(all.get(i), "seen")) unread++;
            if (i >= offset && i < offset + limit) page.add(view(r, all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("notifications", page);
        o.addProperty("unreadCount", unread);
        JsonArray out = new JsonArray();
        out.add(o);
        return Res.json(out);
    }

    /** One notification with its sender, post and comment as the app reads them. */
    static JsonObject view(Req r, JsonObject n) {
        Store s = r.store;
        JsonObject o = new JsonObject();
        o.addProperty("uuid", str(n, "uuid"));
        o.addProperty("eventType", str(n, "eventType"));
        o.addProperty("seen", bool(n, "seen"));
        o.addProperty("creationDate", str(n, "creationDate"));
        JsonObject sender = s.user(str(n, "senderUuid")), post = s.post(str(n, "postUuid"));
        if (sender != null) o.add("sender", Views.userCard(s, sender, r.user));
        o.add("entityUser", Views.userCard(s, r.user, r.user));
        if (post != null) {
            o.add("entityPost", Views.post(s, post, r.user));
            o.addProperty("targetUrl", Backend.linkBase() + "/posts/" + str(post, "uuid") + "?notification=" + str(n, "uuid"));
            JsonObject c = comment(post, str(n, "commentUuid"));
            if (c != null) o.add("entityComment", Views.comment(s, c, r.user, false));
        }
        return o;
    }

    /** A comment or reply of the post by uuid, or null. */
    static JsonObject comment(JsonObject post, String uuid) {
        for (JsonElement e : arr(post, "comments")) {
            JsonObject c = e.getAsJsonObject();
            if (uuid.equals(str(c, "uuid"))) return c;
            for (JsonElement reply : arr(c, "replies")) if (uuid.equals(str(reply.getAsJsonObject(), "uuid"))) return reply.getAsJsonObject();
        }
        return null;
    }

    /** JSON {uuid}: marks that notification of the viewer seen; "all" marks every one. */
    static Res seen(Req r) {
        String id = r.s("uuid");
        if (id.isEmpty()) return Res.text(400, "uuid is required.");
        int marked = 0;
        for (JsonObject n : mine(r)) {
            if (id.equals("all") || id.equals(str(n, "uuid"))) { n.addProperty("seen", true); marked++; }
        }
        if (marked == 0 && !id.equals("all")) return Res.jsonError(404, "No such notification.");
        JsonObject o = new JsonObject();
        o.addProperty("marked", marked);
        return Res.json(o);
    }
}
