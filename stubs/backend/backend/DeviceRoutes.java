// Stand-in for the app's REST server: device paths (push id registration, push acknowledgements, app analytics events).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Store.str;

/** All public (pushes arrive while logged out too). */
final class DeviceRoutes {
    private DeviceRoutes() {}

    static void register(Router r) {
        r.open("POST", "/api/v2/android/gcm/users", DeviceRoutes::registerPushId);
        r.open("POST", "/api/v2/android/ack", DeviceRoutes::ack);
        r.open("POST", "/androidapp/analytics", DeviceRoutes::analytics);
    }

    /** Creates or updates the device record of a push id; links it to the user when known. */
    static JsonObject bindDevice(Store s, String gcmId, String userUuid, String accountEmails) {
        JsonObject d = s.find("devices", "gcmId", gcmId);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("gcmId", gcmId);
            d.addProperty("creationDate", Store.now());
            s.list("devices").add(d);
        }
        if (userUuid != null) d.addProperty("userUuid", userUuid);
        if (accountEmails != null) d.addProperty("accountEmails", accountEmails);
        d.addProperty("modificationDate", Store.now());
        return d;
    }

    /** form gcm_id, account_emails. */
    static Res registerPushId(Req r) {
        if (!r.has("gcm_id")) return Res.text(400, "gcm_id is required.");
        bindDevice(r.store, r.s("gcm_id"), r.userUuid(), r.s("account_emails"));
        return Res.text("success");
    }

    /** form gcm_id, push_id, ack_type (delivery|clicked), clicked_url. */
    static Res ack(Req r) {
        String type = r.s("ack_type");
        if (!r.has("push_id")) return Res.text(400, "push_id is required.");
        if (!type.equals("delivery") && !type.equals("clicked")) return Res.text(400, "ack_type must be delivery or clicked.");
        JsonObject a = new JsonObject();
        a.addProperty("gcmId", r.s("gcm_id"));
        a.addProperty("pushId", r.s("push_id"));
        a.addProperty("ackType", type);
        if (r.has("clicked_url")) a.addProperty("clickedUrl", r.s("clicked_url"));
        a.addProperty("creationDate", Store.now());
        r.store.list("acks").add(a);
        return Res.text("success");
    }

    /** form gcm_id plus one or more event key=value pairs; each pair is stored as one event. */
    static Res analytics(Req r) {
        int n = 0;
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (e.getKey().equals("gcm_id")) continue;
            JsonObject ev = new JsonObject();
            ev.addProperty("gcmId", r.s("gcm_id"));
            if (r.user != null) ev.addProperty("userUuid", str(r.user, "uuid"));
            ev.addProperty("event", e.getKey());
            ev.addProperty("value", e.getValue());
            ev.addProperty("creationDate", Store.now());
            r.store.list("analytics").add(ev);
            n++;
        }
        return n == 0 ? Res.text(400, "No event.") : Res.text("success");
    }
}
