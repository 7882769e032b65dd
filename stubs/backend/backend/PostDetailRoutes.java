// Stand-in for the app's REST server: post detail paths (one post, its comments and replies, votes, favourites, share links, insights, follows).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.imageio.ImageIO;

import static backend.Store.addTo;
import static backend.Store.arr;
import static backend.Store.contains;
import static backend.Store.removeFrom;
import static backend.Store.str;

/**
 * Post detail: comments are stored in the post's "comments" (replies in a comment's "replies"), each with userUuid,
 * bodyText, creationDate, voters, flags, deleted/deletedDate, editedDate. Post flags go to the post's "flags".
 */
final class PostDetailRoutes {
    private PostDetailRoutes() {}

    static void register(Router r) {
        r.auth("DELETE", "/api/v2/posts/:uuid", PostDetailRoutes::deletePost);
        r.auth("GET", "/api/v2/posts/:uuid/comments", PostDetailRoutes::comments);
        r.auth("POST", "/api/v2/posts/:uuid/comments", PostDetailRoutes::addComment);
        r.auth("PUT", "/api/v2/posts/:uuid/comments/:cuuid", PostDetailRoutes::editComment);
        r.auth("DELETE", "/api/v2/posts/:uuid/comments/:cuuid", PostDetailRoutes::deleteComment);
        r.auth("GET", "/api/v2/posts/:uuid/comments/:cuuid/voters", PostDetailRoutes::commentVoters);
        r.auth("POST", "/api/v2/posts/:uuid/comments/:cuuid/voters", PostDetailRoutes::voteComment);
        r.auth("POST", "/api/v2/comments/:uuid/images", PostDetailRoutes::commentImage);
        r.auth("GET", "/api/v2/posts/:uuid/voters", r2 -> users(r2, p -> arr(p, "voters")));
        r.auth("GET", "/api/v2/posts/:uuid/viewers", r2 -> users(r2, p -> arr(p, "viewers")));
        r.auth("GET", "/api/v2/posts/:uuid/mentions", PostDetailRoutes::mentions);
        r.auth("GET", "/api/v2/posts/:uuid/insights", PostDetailRoutes::insights);
        r.auth("GET", "/api/v2/recommendations", PostDetailRoutes::related);
        r.auth("GET", "/api/v2/new-recommendations", PostDetailRoutes::related);
        r.auth("POST", "/api/v2/tokens", PostDetailRoutes::token);
        r.auth("GET", "/api/v2/seo-posts/:slug", r2 -> bySlug(r2, PostRoutes.visible(r2.store, r2.user), p -> str(p, "title")));
        r.auth("GET", "/api/v2/seo-users/:slug", r2 -> bySlug(r2, r2.store.objects("users"), u -> str(u, "firstName") + " " + str(u, "lastName")));
    }

    /** A web page's address ends in a slug, its name in lower case with words joined by "-" ("asha-rao"): dtos.TBase {uuid, name}. */
    static Res bySlug(Req r, List<JsonObject> all, Function<JsonObject, String> name) {
        for (JsonObject o : all) {
            if (name.apply(o).toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "").equals(r.s("slug"))) {
                JsonObject out = new JsonObject();
                out.addProperty("uuid", str(o, "uuid"));
                out.addProperty("name", name.apply(o));
                return Res.json(out);
            }
        }
        return Res.text(404, "No page has this address.");
    }

    static Res noPost() { return Res.jsonError(404, "No such post."); }

    /** The post (TPostDetail); the reader becomes one of its viewers. Another member's unpublished post answers 206 {status, message}. */
    static Res post(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return noPost();
        if (!"published".equals(str(p, "status")) && !r.userUuid().equals(str(p, "authorUuid"))) {
            JsonObject o = new JsonObject();
            o.addProperty("status", str(p, "status"));
            o.addProperty("message", "This post is not available any more.");
            return Res.json(206, o);
        }
        addTo(arr(p, "viewers"), r.userUuid());
        return Res.json(Views.post(r.store, p, r.user));
    }

    /** Deletes the author's own post (403 for anyone else's). */
    static Res deletePost(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return noPost();
        if (!r.userUuid().equals(str(p, "authorUuid"))) return Res.jsonError(403, "Only the author can delete a post.");
        r.store.list("posts").remove(p);
        for (JsonObject u : r.store.objects("users")) removeFrom(arr(u, "favourites"), str(p, "uuid"));
        return Res.json(Views.post(r.store, p, r.user));
    }

    /** Comments (TComment with replies), oldest first or newest first with latest=true; offset/limit (default 10). */
    static Res comments(Req r) {
        JsonObject p = QuizRoutes.commented(r); // a post or a quiz
        if (p == null) return noPost();
        List<JsonObject> all = Views.comments(p);
        if (r.flag("latest")) all.sort(Comparator.comparing((JsonObject c) -> str(c, "creationDate")).reversed());
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(Views.comment(r.store, all.get(i), r.user, true));
        return Res.json(out);
    }

    /** JSON {comment, source, chips[, parent]}: a new comment, or a reply to the comment "parent". */
    static Res addComment(Req r) {
        JsonObject p = QuizRoutes.commented(r); // a post or a quiz
        if (p == null) return noPost();
        if (Store.bool(p, "commentDisabled")) return Res.jsonError(403, "Comments are closed on this post.");
        String text = r.s("comment");
        if (text.isEmpty()) return Res.jsonError(400, "A comment needs some text.");
        JsonArray into = arr(p, "comments");
        if (r.has("parent")) {
            JsonObject parent = find(p, r.s("parent"));
            if (parent == null) return Res.jsonError(404, "No such comment.");
            into = arr(parent, "replies");
        }
        JsonObject c = new JsonObject();
        c.addProperty("uuid", Store.uuid());
        c.addProperty("userUuid", r.userUuid());
        c.addProperty("bodyText", text);
        c.addProperty("creationDate", Store.now());
        c.addProperty("source", r.s("source"));
        c.add("voters", new JsonArray());
        JsonElement chips = r.jsonObject().get("chips");
        c.add("chips", chips != null && chips.isJsonArray() ? chips.deepCopy() : new JsonArray());
        into.add(c);
        return Res.json(Views.comment(r.store, c, r.user, true));
    }

    /** The comment or reply by uuid, deleted ones included; null if none. */
    static JsonObject find(JsonObject post, String uuid) {
        for (JsonElement e : arr(post, "comments")) {
            JsonObject c = e.getAsJsonObject();
            if (uuid.equals(str(c, "uuid"))) return c;
            for (JsonElement x : arr(c, "replies")) if (uuid.equals(str(x.getAsJsonObject(), "uuid"))) return x.getAsJsonObject();
        }
        return null;
    }

    /** The comment of the path, if it exists and is not deleted; else null. */
    static JsonObject comment(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        JsonObject c = p == null ? null : find(p, r.s("cuuid"));
        return c == null || Store.bool(c, "deleted") ? null : c;
    }

    static Res notOwn(Req r, JsonObject c) {
        if (c == null) return Res.jsonError(404, "No such comment.");
        return r.userUuid().equals(str(c, "userUuid")) ? null : Res.jsonError(403, "Only the writer can change a comment.");
    }

    /** JSON {comment}: the writer edits the text. */
    static Res editComment(Req r) {
        JsonObject c = comment(r);
        Res refused = notOwn(r, c);
        if (refused != null) return refused;
        if (!r.has("comment")) return Res.jsonError(400, "A comment needs some text.");
        c.addProperty("bodyText", r.s("comment"));
        c.addProperty("editedDate", Store.now());
        return Res.json(Views.comment(r.store, c, r.user, true));
    }

    /** The writer deletes the comment (or reply); it is kept as deleted. */
    static Res deleteComment(Req r) {
        JsonObject c = comment(r);
        Res refused = notOwn(r, c);
        if (refused != null) return refused;
        c.addProperty("deleted", true);
        c.addProperty("deletedDate", Store.now());
        JsonObject o = new JsonObject();
        o.addProperty("deleted", true);
        return Res.json(o);
    }

    /** multipart "attachment-1" (PNG or JPEG) on the writer's own comment of a post or a quiz: kept in "postImages", the comment's featuredAttachmentUrl points at it, with its pixel featuredAttachmentWidth and featuredAttachmentHeigth. */
    static Res commentImage(Req r) {
        JsonObject c = null;
        for (String list : new String[]{"posts", "quizzes"}) {
            for (JsonObject p : r.store.objects(list)) if (c == null) c = find(p, r.s("uuid"));
        }
        Res refused = notOwn(r, c == null || Store.bool(c, "deleted") ? null : c);
        if (refused != null) return refused;
        SupportRoutes.Part file = SupportRoutes.multipart(r.raw).get("attachment-1");
        if (file == null || file.data.length == 0) return Res.text(400, "Please choose a picture.");
        String type = SupportRoutes.sniff(file.data);
        if (type == null || type.endsWith("pdf")) return Res.text(415, "Please upload a JPEG or PNG picture.");
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(file.data));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) return Res.text(415, "Please upload a JPEG or PNG picture.");
        c.addProperty("featuredAttachmentUrl", Backend.base(r.host) + "/api/v2/multimedia/" + PostingRoutes.storeFile(r, type, file.data));
        c.addProperty("featuredAttachmentWidth", picture.getWidth());
        c.addProperty("featuredAttachmentHeigth", picture.getHeight()); // the app's spelling
        return Res.json(Views.comment(r.store, c, r.user, true));
    }

    static Res commentVoters(Req r) {
        JsonObject c = comment(r);
        if (c == null) return Res.jsonError(404, "No such comment.");
        return Res.json(userPage(r, arr(c, "voters")));
    }

    /** JSON {voteType}: "1" likes the comment (not one's own: {"message":"Same User"}; once), "8" flags it. */
    static Res voteComment(Req r) {
        JsonObject c = comment(r);
        if (c == null) return Res.jsonError(404, "No such comment.");
        return vote(r, c, r.userUuid().equals(str(c, "userUuid")));
    }

    static Res vote(Req r, JsonObject target, boolean own) {
        String me = r.userUuid(), type = r.s("voteType");
        JsonObject o = new JsonObject();
        if ("8".equals(type)) {
            addTo(arr(target, "flags"), me);
        } else if (!"1".equals(type)) {
            return Res.jsonError(400, "voteType must be 1 or 8.");
        } else if (own) {
            o.addProperty("message", "Same User");
            return Res.json(403, o);
        } else if (!addTo(arr(target, "voters"), me)) {
            o.addProperty("message", "Already voted");
            return Res.json(409, o);
        }
        o.addProperty("voteCount", arr(target, "voters").size());
        o.addProperty("flagCount", arr(target, "flags").size());
        return Res.json(o);
    }

    /** Users (TUserEngagement) of a post's list, offset/limit (default 10). */
    static Res users(Req r, Function<JsonObject, JsonArray> list) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return noPost();
        return Res.json(userPage(r, list.apply(p)));
    }

    static JsonArray userPage(Req r, JsonArray uuids) {
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        JsonArray out = new JsonArray();
        for (int i = offset; i < uuids.size() && i < offset + limit; i++) {
            JsonObject u = r.store.user(uuids.get(i).getAsString());
            if (u != null) out.add(Views.userCard(r.store, u, r.user));
        }
        return out;
    }

    /** Members other than the viewer whose name contains "tag" (case-insensitive), offset/limit. */
    static Res mentions(Req r) {
        if (r.store.post(r.s("uuid")) == null) return noPost();
        String tag = r.s("tag").toLowerCase();
        JsonArray ids = new JsonArray();
        for (JsonObject u : r.store.objects("users")) {
            if (!str(u, "uuid").equals(r.userUuid()) && "active".equals(str(u, "status"))
                    && Views.authorName(u).toLowerCase().contains(tag)) ids.add(str(u, "uuid"));
        }
        return Res.json(userPage(r, ids));
    }

    /** models.Insights of the post's viewers: their commonest city and therapeutic area, how many the author follows and how many follow the author. */
    static Res insights(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return noPost();
        String authorId = str(p, "authorUuid");
        JsonObject author = r.store.user(authorId);
        Map<String, Integer> cities = new HashMap<>(), areas = new HashMap<>();
        int following = 0, followers = 0;
        for (JsonElement e : arr(p, "viewers")) {
            JsonObject u = r.store.user(e.getAsString());
            if (u == null || str(u, "uuid").equals(authorId)) continue;
            if (!str(u, "city").isEmpty()) cities.merge(str(u, "city"), 1, Integer::sum);
            for (JsonElement t : arr(u, "therapeutics")) areas.merge(str(Views.base(r.store, t.getAsString()), "name"), 1, Integer::sum);
            if (author != null && contains(arr(author, "following"), str(u, "uuid"))) following++;
            if (contains(arr(u, "following"), authorId)) followers++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("city", commonest(cities));
        o.addProperty("therapeutic", commonest(areas));
        o.addProperty("following", String.valueOf(following));
        o.addProperty("followers", String.valueOf(followers));
        return Res.json(o);
    }

    static String commonest(Map<String, Integer> counts) {
        return counts.entrySet().stream().max(Map.Entry.<String, Integer>comparingByValue().thenComparing(Map.Entry.comparingByKey(Comparator.reverseOrder())))
                .map(Map.Entry::getKey).orElse("");
    }

    /** Published posts (other than "uuid") sharing a therapeutic area with it, most voted first; offset/limit (default 3). */
    static Res related(Req r) {
        JsonObject p = r.store.post(r.s("uuid"));
        if (p == null) return noPost();
        JsonArray areas = arr(p, "therapeutics");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : PostRoutes.visible(r.store, r.user)) {
            if (q == p || !"published".equals(str(q, "status"))) continue;
            for (JsonElement t : arr(q, "therapeutics")) if (areas.contains(t)) { out.add(q); break; }
        }
        out.sort(Comparator.comparingInt((JsonObject q) -> arr(q, "voters").size()).reversed());
        return Res.json(PostRoutes.page(r, out, 3));
    }

    /** JSON {tokenType, tokenTypeUuid, channel, linkOnly}: a share token for a post or a "Page" (an institute or organisation) ("tokens"), answered {token, url}. */
    static Res token(Req r) {
        boolean page = "Page".equalsIgnoreCase(r.s("tokenType"));
        if (!page && !"Post".equalsIgnoreCase(r.s("tokenType"))) return Res.jsonError(400, "Only posts and pages can be shared.");
        String kind = !page ? "posts" : r.store.find("institutes", "uuid", r.s("tokenTypeUuid")) != null ? "institutes" : "organisations";
        JsonObject p = r.store.find(kind, "uuid", r.s("tokenTypeUuid"));
        if (p == null) return page ? Res.jsonError(404, "No such page.") : noPost();
        JsonObject t = new JsonObject();
        t.addProperty("token", Store.token());
        t.addProperty("tokenType", page ? "Page" : "Post");
        t.addProperty("tokenTypeUuid", str(p, "uuid"));
        t.addProperty("channel", r.s("channel"));
        t.addProperty("userUuid", r.userUuid());
        t.addProperty("date", Store.now());
        r.store.list("tokens").add(t);
        JsonObject o = new JsonObject();
        o.addProperty("token", str(t, "token"));
        o.addProperty("url", Backend.linkBase() + "/#/app/" + kind + "/" + str(p, "uuid") + "?token=" + str(t, "token"));
        return Res.json(o);
    }
}
