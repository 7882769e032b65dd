// Stand-in for the app's REST server: feed paths of the main screen (impressions, a user's posts, the info centre list).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.str;

/** Paths the main screen's feeds and drawer call; answers computed from the posts and the viewer. */
final class FeedRoutes {
    private FeedRoutes() {}

    static void register(Router r) {
        r.open("POST", "/api/v2/posts/:uuid/impressions-type/:type", FeedRoutes::impression); // logged out: posts of public areas only
        r.auth("GET", "/api/v2/users/:uuid/posts", FeedRoutes::userPosts);
        r.auth("GET", "/api/v2/infocenters", FeedRoutes::infocenters);
    }

    /** Records that the viewer saw the post in a feed ("impressions": postUuid, type, userUuid (none when logged out), date). */
    static Res impression(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return Res.jsonError(404, "No such post.");
        if (r.user == null && Views.toStrings(arr(p, "therapeutics")).stream().noneMatch(t -> bool(r.store.therapeutic(t), "public"))) {
            return Res.text(401, "Please log in again.");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("postUuid", r.s("uuid"));
        rec.addProperty("type", r.s("type"));
        rec.addProperty("userUuid", r.userUuid());
        rec.addProperty("date", Store.now());
        r.store.list("impressions").add(rec);
        return Res.json(rec);
    }

    /**
     * A user's posts (the viewer sees the published ones, and all of his own), newest first, paged by offset/limit.
     * favourites=true: the posts that user marked as favourites instead; posttype=2: the posts that user commented on
     * (a comment or a reply to one) instead (the drawer's replied posts); else posttype: comma list of type codes or names.
     */
    static Res userPosts(Req r) {
        JsonObject u = r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such user.");
        String id = str(u, "uuid");
        boolean favourites = r.flag("favourites"), replied = "2".equals(r.s("posttype"));
        java.util.Set<String> types = PostRoutes.csv(r.s("posttype"));
        List<JsonObject> posts = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> favourites ? contains(arr(u, "favourites"), str(p, "uuid"))
                        : replied ? Views.comments(p).stream().anyMatch(c -> id.equals(str(c, "userUuid")) || wroteReply(c, id)) : id.equals(str(p, "authorUuid")))
                .filter(p -> replied || types.isEmpty() || types.contains(str(p, "postType")) || types.contains(str(p, "typeName").toLowerCase()))
                .collect(Collectors.toList());
        return Res.json(PostRoutes.page(r, posts, 10));
    }

    /** Whether the user wrote one of the comment's replies that is not deleted. */
    private static boolean wroteReply(JsonObject comment, String userUuid) {
        for (JsonElement e : arr(comment, "replies")) if (!bool(e.getAsJsonObject(), "deleted") && userUuid.equals(str(e.getAsJsonObject(), "userUuid"))) return true;
        return false;
    }

    /** Info centre cards (dtos.infocenter.TinfocenterCard), in seed order, paged by offset/limit (default 10). */
    static Res infocenters(Req r) {
        List<JsonObject> all = r.store.objects("infocenters");
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(Views.infocenter(r.store, all.get(i)));
        return Res.json(out);
    }
}
