// Stand-in for the app's REST server: info centre paths.
package backend;

import com.google.gson.JsonObject;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;
import static backend.Store.str;

/** Info centres (seed "infocenters", keyed by the 5-character urlUuid such as 078IL). */
final class InfocenterRoutes {
    private InfocenterRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/infocenters/:id/access", InfocenterRoutes::access);
        r.auth("POST", "/api/v2/infocenters/:id/consent-action", InfocenterRoutes::consentAction);
    }

    /**
     * Plain body the app keeps as Utility.ROCHE_INFO_ACCESS: "true" (open centre, or member who has consented or
     * needs no consent), "consent" (member who still has to consent), "false" (not a member).
     */
    static Res access(Req r) {
        JsonObject ic = r.store.infocenter(r.s("id"));
        if (ic == null) return Res.text(404, "No such info centre.");
        String me = r.userUuid();
        if (bool(ic, "open")) return Res.text("true");
        if (!contains(arr(ic, "members"), me)) return Res.text("false");
        return Res.text(bool(ic, "consentRequired") && !contains(arr(ic, "consents"), me) ? "consent" : "true");
    }

    /**
     * JSON {name}: what the member did with the centre's terms ("Shown", "Accepted", "Declined", "Closed"), kept in
     * "consentActions"; accepting adds the member to the centre's "consents", declining takes them out. Answers
     * InfoCenterStatusModel: status "NotApplicable" (open centre or no consent needed), "Accepted", "Declined" (also
     * for non-members) or "Shown" with the terms to accept or decline.
     */
    static Res consentAction(Req r) {
        JsonObject ic = r.store.infocenter(r.s("id"));
        if (ic == null) return Res.jsonError(404, "No such info centre.");
        String me = r.userUuid(), name = r.s("name"), status = "Shown";
        if (bool(ic, "open") || !bool(ic, "consentRequired")) {
            status = "NotApplicable";
        } else if (!contains(arr(ic, "members"), me)) {
            status = "Declined";
        } else {
            JsonObject action = new JsonObject();
            action.addProperty("urlUuid", str(ic, "urlUuid"));
            action.addProperty("userUuid", me);
            action.addProperty("name", name);
            action.addProperty("date", Store.now());
            r.store.list("consentActions").add(action);
            if ("Accepted".equals(name)) Store.addTo(arr(ic, "consents"), me);
            if ("Declined".equals(name)) Store.removeFrom(arr(ic, "consents"), me);
            if (contains(arr(ic, "consents"), me)) status = "Accepted";
            else if ("Declined".equals(name)) status = "Declined";
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("cta", "Terms of " + str(ic, "name"));
        o.addProperty("text", str(ic, "name") + " is run with " + str(ic, "pharmaName") + ". Its content is for members who accept its terms of use.");
        o.addProperty("acceptText", "Accept");
        o.addProperty("cancelText", "");
        o.addProperty("declineText", "Decline");
        o.addProperty("reconsiderTime", 0);
        return Res.json(o);
    }
}
