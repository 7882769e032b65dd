// Stand-in for the app's REST server: user profiles (read, edit, followers, picture, résumé, activity) and the profile pick lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static backend.Store.arr;
import static backend.Store.contains;
import static backend.Store.str;

/** Profile paths; every answer is computed from the stored user documents and the viewer. */
final class ProfileRoutes {
    private ProfileRoutes() {}

    /** Seed collections served as pick lists (GET /api/v2/<name>; cities, institutes, organisations, therapeutics: other route classes). */
    private static final String[] LISTS = {"degrees", "designations", "councils"};
    /** Profile list parts a PATCH edits entry by entry ("deleted":true removes one). */
    private static final String[] ENTRIES = {"educations", "employments", "registrations", "locations"};
    private static final String[] TEXTS = {"firstName", "lastName", "designation", "summary"};

    static void register(Router r) {
        r.auth("GET", "/api/v2/users/:uuid", ProfileRoutes::profile);
        r.auth("PATCH", "/api/v2/users/:uuid", ProfileRoutes::update);
        r.auth("GET", "/api/v2/users/:uuid/users", ProfileRoutes::followList);
        r.auth("GET", "/api/v2/users/:uuid/contribution-activity", req -> activity(req, false));
        r.auth("GET", "/api/v2/users/:uuid/engagement-activity", req -> activity(req, true));
        r.auth("POST", "/api/v2/users/:uuid/images", ProfileRoutes::picture);
        r.auth("POST", "/api/v2/users/:uuid/resume", ProfileRoutes::resume);
        // the app downloads the file with a plain URL connection, which sends no cookie
        r.open("GET", "/api/v2/resumes/:file", ProfileRoutes::resumeFile);
        for (String name : LISTS) r.open("GET", "/api/v2/" + name, req -> SearchRoutes.named(req, name));
        r.open("POST", "/api/v2/organicusers/:uuid", ProfileRoutes::onboarding);
        // the app puts its whole stored sign-in link (https://host/api/v2/autologin/<token>) where the id goes; its "//" arrives as "/"
        r.open("POST", "/api/v2/organicusers/:scheme/:host/api/v2/autologin/:token", ProfileRoutes::onboarding);
    }

    /**
     * The onboarding answers of a new account, named by its uuid or by its sign-in link's token: city, phoneNumber,
     * medicalNumber, educations and employments (stored as sent) and therapeutics (their uuids).
     */
    static Res onboarding(Req r) {
        JsonObject u = r.params.containsKey("token") ? r.store.find("users", "autoLoginToken", r.s("token")) : r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such account.");
        JsonObject body = r.jsonObject();
        if (!body.has("educations") || !body.get("educations").isJsonArray()) return Res.text(400, "Please send your education.");
        for (String f : new String[]{"city", "medicalNumber"}) if (body.has(f)) u.addProperty(f, r.s(f));
        if (body.has("phoneNumber")) u.addProperty("phone", r.s("phoneNumber"));
        for (String list : new String[]{"educations", "employments"}) {
            JsonArray stored = new JsonArray();
            if (body.has(list) && body.get(list).isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray(list)) {
                    JsonObject entry = e.getAsJsonObject().deepCopy();
                    if (str(entry, "uuid").isEmpty()) entry.addProperty("uuid", Store.uuid());
                    stored.add(entry);
                }
            }
            u.add(list, stored);
        }
        if (body.has("therapeutics") && body.get("therapeutics").isJsonArray()) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("therapeutics")) ids.add(str(e.getAsJsonObject(), "uuid"));
            u.add("therapeutics", ids);
        }
        return Res.json(Views.personalProfile(r.store, u, u));
    }

    static Res profile(Req r) {
        JsonObject u = r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such user.");
        return Res.json(Views.personalProfile(r.store, u, r.user));
    }

    /**
     * The session's own profile only. Texts replace; "interests" is a list of TBase; awards/memberships
     * {summary}; list entries with a uuid replace (or with "deleted" remove) the stored one, others are added.
     */
    static Res update(Req r) {
        if (!r.s("uuid").equals(r.userUuid())) return Res.text(403, "You can only edit your own profile.");
        JsonObject body = r.jsonObject(), u = r.user;
        for (String f : TEXTS) if (body.has(f)) u.addProperty(f, r.s(f));
        if (body.has("interests")) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("interests")) ids.add(e.isJsonObject() ? str(e.getAsJsonObject(), "uuid") : e.getAsString());
            u.add("interests", ids);
        }
        for (String f : new String[]{"awards", "memberships"}) {
            if (body.has(f) && body.get(f).isJsonObject()) {
                JsonObject text = body.getAsJsonObject(f).deepCopy();
                if (str(text, "uuid").isEmpty()) text.addProperty("uuid", Store.uuid());
                u.add(f, text);
            }
        }
        for (String list : ENTRIES) {
            if (!body.has(list) || !body.get(list).isJsonArray()) continue;
            JsonArray stored = arr(u, list);
            for (JsonElement e : body.getAsJsonArray(list)) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                String id = str(entry, "uuid");
                boolean deleted = Store.bool(entry, "deleted");
                entry.remove("deleted");
                JsonObject old = null;
                for (JsonElement s : stored) if (!id.isEmpty() && id.equals(str(s.getAsJsonObject(), "uuid"))) old = s.getAsJsonObject();
                if (old == null && deleted) return Res.text(404, "No such entry in " + list + ".");
                if (old != null) stored.remove(old);
                if (deleted) continue;
                if (id.isEmpty()) entry.addProperty("uuid", Store.uuid());
                stored.add(entry);
            }
        }
        return Res.json(Views.personalProfile(r.store, u, u));
    }

    /** usertype=followers|following: user cards, paged by offset/limit (default 10). */
    static Res followList(Req r) {
        JsonObject u = r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such user.");
        String id = str(u, "uuid");
        boolean followers = "followers".equals(r.s("usertype"));
        List<JsonObject> users = r.store.objects("users").stream()
                .filter(o -> followers ? contains(arr(o, "following"), id) : contains(arr(u, "following"), str(o, "uuid")))
                .collect(Collectors.toList());
        int offset = Math.max(0, r.i("offset", 0)), limit = Math.max(0, r.i("limit", 10));
        JsonArray out = new JsonArray();
        for (int i = offset; i < users.size() && i < offset + limit; i++) out.add(Views.userCard(r.store, users.get(i), r.user));
        return Res.json(out);
    }

    /** Contributions: the posts the user wrote; engagements: the posts of others the user voted on or commented. */
    static Res activity(Req r, boolean engagement) {
        JsonObject u = r.store.user(r.s("uuid"));
        if (u == null) return Res.jsonError(404, "No such user.");
        String id = str(u, "uuid");
        List<JsonObject> posts = PostRoutes.visible(r.store, r.user).stream()
                .filter(p -> engagement ? !id.equals(str(p, "authorUuid")) && engagementType(p, id) > 0 : id.equals(str(p, "authorUuid")))
                .collect(Collectors.toList());
        JsonArray page = PostRoutes.page(r, posts, 10);
        if (engagement) {
            for (JsonElement e : page) e.getAsJsonObject().addProperty("engagementType", engagementType(r.store.post(str(e.getAsJsonObject(), "uuid")), id));
        }
        return Res.json(page);
    }

    /** How the user engaged with the post: 1 commented, 2 replied to a comment, 3 liked; 0 not at all. */
    private static int engagementType(JsonObject p, String id) {
        for (JsonElement c : arr(p, "comments")) {
            if (id.equals(str(c.getAsJsonObject(), "userUuid"))) return 1;
            for (JsonElement reply : arr(c.getAsJsonObject(), "replies")) if (id.equals(str(reply.getAsJsonObject(), "userUuid"))) return 2;
        }
        return contains(arr(p, "voters"), id) ? 3 : 0;
    }

    /** multipart "profile_picture" (PNG or JPEG) for the own profile: kept in "pictures", thumbnailUrl points at it. */
    static Res picture(Req r) {
        if (!r.s("uuid").equals(r.userUuid())) return Res.text(403, "You can only change your own picture.");
        SupportRoutes.Part file = SupportRoutes.multipart(r.raw).get("profile_picture");
        if (file == null || file.data.length == 0) return Res.text(400, "Please choose a picture.");
        String type = SupportRoutes.sniff(file.data);
        if (type == null || type.endsWith("pdf")) return Res.text(415, "Please upload a JPEG or PNG picture.");
        JsonObject pic = new JsonObject();
        pic.addProperty("uuid", Store.uuid());
        pic.addProperty("userUuid", r.userUuid());
        pic.addProperty("contentType", type);
        pic.addProperty("size", file.data.length);
        r.store.list("pictures").add(pic);
        r.user.addProperty("thumbnailUrl", "https://cdn.example/users/" + str(pic, "uuid") + ".png");
        return Res.json(Views.personalProfile(r.store, r.user, r.user));
    }

    /** Résumé file types by the file name's extension (the app accepts PDF and Word documents). */
    private static final String[][] RESUME_TYPES = {{".pdf", "application/pdf"}, {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"}, {".doc", "application/msword"}};

    /**
     * multipart "file" for the own profile: kept in "resumes" (in place of the user's earlier one); the user's
     * resumeDetails (a JSON string, as the profile reads it) and the answer are {resumeUrl, fileName}.
     */
    static Res resume(Req r) {
        if (!r.s("uuid").equals(r.userUuid())) return Res.text(403, "You can only upload your own resume.");
        SupportRoutes.Part file = SupportRoutes.multipart(r.raw).get("file");
        if (file == null || file.fileName == null || file.data.length == 0) return Res.text(400, "Please choose your resume.");
        String ext = null, type = null;
        for (String[] t : RESUME_TYPES) if (type == null && file.fileName.toLowerCase().endsWith(t[0])) { ext = t[0]; type = t[1]; }
        if (type == null) return Res.text(415, "Please upload a PDF or Word document.");
        r.store.list("resumes").remove(r.store.find("resumes", "userUuid", r.userUuid()));
        JsonObject stored = new JsonObject();
        stored.addProperty("uuid", Store.uuid());
        stored.addProperty("userUuid", r.userUuid());
        stored.addProperty("contentType", type);
        stored.addProperty("data", java.util.Base64.getEncoder().encodeToString(file.data));
        r.store.list("resumes").add(stored);
        JsonObject details = new JsonObject();
        details.addProperty("resumeUrl", Backend.base(r.host) + "/api/v2/resumes/" + str(stored, "uuid") + ext);
        details.addProperty("fileName", file.fileName);
        r.user.addProperty("resumeDetails", details.toString());
        return Res.json(details);
    }

    /** The stored résumé, named by its uuid and extension. */
    static Res resumeFile(Req r) {
        String file = r.s("file");
        JsonObject stored = r.store.find("resumes", "uuid", file.contains(".") ? file.substring(0, file.indexOf('.')) : file);
        if (stored == null) return Res.text(404, "No such resume.");
        return Res.bytes(str(stored, "contentType"), java.util.Base64.getDecoder().decode(str(stored, "data")));
    }
}
