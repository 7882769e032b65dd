// Stand-in for the app's REST server: a user's settings (mail digest, notifications, push, specialities) and the feedback form.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static backend.Store.arr;
import static backend.Store.str;

/** Settings are kept in the user document under "settings"; the specialities are the user's "therapeutics" and "interests". */
final class SettingRoutes {
    private SettingRoutes() {}

    /** Each setting with its allowed values; the first is the default. */
    static final String[][] CHOICES = {{"Digest", "Daily", "Weekly", "Never"}, {"Notification", "Immediate", "Never"}, {"Push", "Immediate", "Never"}};

    static void register(Router r) {
        r.auth("GET", "/api/v2/users/:uuid/settings", SettingRoutes::get);
        r.auth("POST", "/api/v2/users/:uuid/settings", SettingRoutes::save);
        r.auth("POST", "/api/v2/contactus", SettingRoutes::feedback);
    }

    static JsonObject settings(JsonObject u) {
        if (!u.has("settings") || !u.get("settings").isJsonObject()) u.add("settings", new JsonObject());
        return u.getAsJsonObject("settings");
    }

    /** [{Digest, Notification, Push, therapeutics: [{uuid, name}]}] for the session's own user. */
    static Res get(Req r) {
        if (!r.s("uuid").equals(r.userUuid())) return Res.text(403, "You can only see your own settings.");
        JsonObject o = new JsonObject(), saved = settings(r.user);
        for (String[] c : CHOICES) o.addProperty(c[0], saved.has(c[0]) ? str(saved, c[0]) : c[1]);
        o.add("therapeutics", Views.bases(r.store, arr(r.user, "therapeutics")));
        JsonArray out = new JsonArray();
        out.add(o);
        return Res.json(out);
    }

    /** JSON {Digest, Notification, Push, therapeutics?: [{uuid}], interests?: [{uuid}]}: values outside the choices are refused. */
    static Res save(Req r) {
        if (!r.s("uuid").equals(r.userUuid())) return Res.text(403, "You can only change your own settings.");
        JsonObject saved = settings(r.user);
        for (String[] c : CHOICES) {
            if (!r.has(c[0])) continue;
            List<String> allowed = Arrays.asList(c).subList(1, c.length);
            if (!allowed.contains(r.s(c[0]))) return Res.text(400, c[0] + " must be one of " + allowed + ".");
            saved.addProperty(c[0], r.s(c[0]));
        }
        for (String list : new String[]{"therapeutics", "interests"}) {
            JsonElement picked = r.jsonObject().get(list);
            if (picked == null || !picked.isJsonArray()) continue;
            JsonArray uuids = new JsonArray();
            for (JsonElement e : picked.getAsJsonArray()) {
                String id = e.isJsonObject() ? str(e.getAsJsonObject(), "uuid") : e.getAsString();
                if (r.store.therapeutic(id) == null) return Res.text(400, "Unknown speciality " + id + ".");
                Store.addTo(uuids, id);
            }
            r.user.add(list, uuids);
        }
        return get(r);
    }

    /** JSON {source, message}: stored in "feedback" with the sender. */
    static Res feedback(Req r) {
        if (!r.has("message")) return Res.text(400, "Please write your message.");
        JsonObject rec = new JsonObject();
        rec.addProperty("uuid", Store.uuid());
        rec.addProperty("userUuid", r.userUuid());
        rec.addProperty("source", r.s("source"));
        rec.addProperty("message", r.s("message"));
        rec.addProperty("creationDate", Store.now());
        r.store.list("feedback").add(rec);
        return Res.json(rec);
    }
}
