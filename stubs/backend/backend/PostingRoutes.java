// Stand-in for the app's REST server: writing posts (create, update, pictures), online drafts and the therapeutic areas.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.str;

/** Posts and drafts the member writes (newpost.*, draft.*); both are stored with authorUuid and answered as TPostDetail. */
final class PostingRoutes {
    private PostingRoutes() {}

    /** Type names by the numeric "type" the app sends (the ordinals of the app's ApplicationConstants.PostType). */
    static final String[] TYPE_NAMES = {"none", "question", "answer", "article", "news", "comment", "cme", "poll", "caseStudy",
            "guideline", "webinar", "update", "profileUpdate", "quiz"};

    static void register(Router r) {
        r.auth("POST", "/api/v2/posts", q -> createPost(q, true));
        r.auth("POST", "/api/v2/generalised-posts", q -> createPost(q, false));
        r.auth("PATCH", "/api/v2/posts/:uuid", q -> update(q, "posts"));
        r.auth("POST", "/api/v2/posts/:uuid/images", PostingRoutes::addImages);
        r.auth("POST", "/api/v2/posts/:uuid/pdfs", PostingRoutes::addImages);
        r.auth("GET", "/api/v2/posts/master/meta", PostingRoutes::meta);
        r.auth("DELETE", "/api/v2/posts/:uuid/images/:att", PostingRoutes::deleteImage);
        r.open("GET", "/api/v2/multimedia/:uuid", PostingRoutes::image);
        r.auth("GET", "/api/v2/drafts", PostingRoutes::drafts);
        r.auth("POST", "/api/v2/drafts", PostingRoutes::createDraft);
        r.auth("PATCH", "/api/v2/drafts/:uuid", q -> update(q, "drafts"));
        r.auth("DELETE", "/api/v2/drafts/:uuid", PostingRoutes::deleteDraft);
    }

    /** All therapeutic areas: [{uuid, name}]. */
    static Res therapeutics(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : r.store.objects("therapeutics")) out.add(Views.base(r.store, str(t, "uuid")));
        return Res.json(out);
    }

    /** ?type=: the report form's pick list of that type (seed "postMeta": 1 profiles, 2 cancer types, 3-5 genes by profile) as [{uuid, name}]. */
    static Res meta(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject m : r.store.objects("postMeta")) {
            if (!r.s("type").equals(str(m, "type"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uuid", str(m, "uuid"));
            o.addProperty("name", str(m, "name"));
            out.add(o);
        }
        return Res.json(out);
    }

    /**
     * Copies the fields the app sends into a stored post or draft: title, bodyText, type (code), therapeutics
     * ([{uuid,name}] or uuids; only known areas), infocenterUrlUuid (a known centre), embed, dynamicSettings (a
     * report's details, as the JSON string sent). Answers an error or null.
     */
    static Res fill(Req r, JsonObject doc) {
        JsonObject in = r.jsonObject();
        if (in.has("type")) {
            int type = r.i("type", -1);
            if (type <= 0 || type >= TYPE_NAMES.length) return Res.text(400, "Unknown post type.");
            doc.addProperty("postType", type);
            doc.addProperty("typeName", TYPE_NAMES[type]);
        }
        for (String k : new String[]{"title", "bodyText", "embed", "dynamicSettings"}) if (in.has(k)) doc.addProperty(k, r.s(k));
        if (in.has("therapeutics") && in.get("therapeutics").isJsonArray()) {
            JsonArray tas = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("therapeutics")) {
                String id = e.isJsonObject() ? str(e.getAsJsonObject(), "uuid") : e.getAsString();
                if (r.store.therapeutic(id) != null) Store.addTo(tas, id);
            }
            doc.add("therapeutics", tas);
        }
        if (r.has("infocenterUrlUuid")) {
            if (r.store.infocenter(r.s("infocenterUrlUuid")) == null) return Res.text(400, "No such info centre.");
            doc.addProperty("infocenter", r.s("infocenterUrlUuid"));
        }
        return null;
    }

    /** A new document by the viewer in this status (its fields come from fill). */
    static JsonObject created(Req r, String status) {
        JsonObject d = new JsonObject();
        d.addProperty("uuid", Store.uuid());
        d.addProperty("status", status);
        d.addProperty("authorUuid", r.userUuid());
        d.addProperty("creationDate", Store.now());
        return d;
    }

    /** A new published post by the viewer; title and text are required, or the text alone for an update shared from the feed header (generalised-posts). */
    static Res createPost(Req r, boolean titled) {
        JsonObject p = created(r, "published");
        Res bad = fill(r, p);
        if (bad != null) return bad;
        if (titled && str(p, "title").isEmpty() || str(p, "bodyText").isEmpty()) return Res.text(400, titled ? "A post needs a title and a text." : "Please write something.");
        if (!p.has("typeName")) return Res.text(400, "Unknown post type.");
        r.store.list("posts").add(p);
        return Res.json(Views.post(r.store, p, r.user));
    }

    /** The viewer's own post, or an error answer. */
    static Object own(Req r, String collection) {
        JsonObject doc = r.store.find(collection, "uuid", r.s("uuid"));
        if (doc == null) return Res.jsonError(404, "Not found.");
        if (!str(doc, "authorUuid").equals(r.userUuid())) return Res.text(403, "You can only change what you wrote.");
        return doc;
    }

    /** Changes the viewer's own post or draft (the fields of {@link #fill}). */
    static Res update(Req r, String collection) {
        Object p = own(r, collection);
        if (p instanceof Res) return (Res) p;
        Res bad = fill(r, (JsonObject) p);
        if (bad != null) return bad;
        ((JsonObject) p).addProperty("modificationDate", Store.now());
        return Res.json(Views.post(r.store, (JsonObject) p, r.user));
    }

    /** multipart parts attachment-1..n (or "file"): images (PNG/JPEG) and PDFs, kept in "postImages" and listed in the post's multimedia. */
    static Res addImages(Req r) {
        Object p = own(r, "posts");
        if (p instanceof Res) return (Res) p;
        JsonArray media = arr((JsonObject) p, "multimedia");
        Map<String, SupportRoutes.Part> parts = SupportRoutes.multipart(r.raw);
        if (parts.isEmpty()) return Res.text(400, "Please choose a picture.");
        for (Map.Entry<String, SupportRoutes.Part> e : parts.entrySet()) {
            String type = SupportRoutes.sniff(e.getValue().data);
            if (type == null) return Res.text(415, "Please upload an image (JPEG or PNG) or a PDF document.");
            if (media.size() >= 5) return Res.text(400, "A post has at most 5 attachments.");
            JsonObject m = new JsonObject();
            String id = storeFile(r, type, e.getValue().data);
            m.addProperty("uuid", id);
            m.addProperty("name", e.getValue().fileName);
            m.addProperty("type", type.startsWith("image/") ? "image" : "pdf");
            m.addProperty("contentType", type);
            m.addProperty("url", Backend.base(r.host) + "/api/v2/multimedia/" + id);
            media.add(m);
        }
        return Res.json(Views.post(r.store, (JsonObject) p, r.user));
    }

    /** Keeps an uploaded file in "postImages" (GET multimedia/:uuid serves it) and answers its uuid. */
    static String storeFile(Req r, String contentType, byte[] data) {
        JsonObject file = new JsonObject();
        file.addProperty("uuid", Store.uuid());
        file.addProperty("contentType", contentType);
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        r.store.list("postImages").add(file);
        return str(file, "uuid");
    }

    static Res deleteImage(Req r) {
        Object p = own(r, "posts");
        if (p instanceof Res) return (Res) p;
        JsonArray media = arr((JsonObject) p, "multimedia");
        for (int i = 0; i < media.size(); i++) {
            if (r.s("att").equals(str(media.get(i).getAsJsonObject(), "uuid"))) {
                media.remove(i);
                return Res.json(Views.post(r.store, (JsonObject) p, r.user));
            }
        }
        return Res.jsonError(404, "No such attachment.");
    }

    /** A stored picture (its url is in the post's multimedia). */
    static Res image(Req r) {
        JsonObject file = r.store.find("postImages", "uuid", r.s("uuid"));
        if (file == null) return Res.text(404, "No such file.");
        return Res.bytes(str(file, "contentType"), Base64.getDecoder().decode(str(file, "data")));
    }

    /** The viewer's drafts, newest first, paged by offset/limit (default 10). */
    static Res drafts(Req r) {
        List<JsonObject> mine = r.store.objects("drafts").stream().filter(d -> str(d, "authorUuid").equals(r.userUuid()))
                .sorted(Comparator.comparing((JsonObject d) -> str(d, "creationDate")).reversed()).collect(Collectors.toList());
        return Res.json(PostRoutes.page(r, mine, 10));
    }

    static Res createDraft(Req r) {
        JsonObject d = created(r, "draft");
        Res bad = fill(r, d);
        if (bad != null) return bad;
        r.store.list("drafts").add(d);
        return Res.json(Views.post(r.store, d, r.user));
    }

    static Res deleteDraft(Req r) {
        Object d = own(r, "drafts");
        if (d instanceof Res) return (Res) d;
        r.store.list("drafts").remove((JsonObject) d);
        return Res.text("Deleted.");
    }
}
