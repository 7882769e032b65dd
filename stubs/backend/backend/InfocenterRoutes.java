// Stand-in for the app's REST server: info centre paths.
package backend;

import com.google.gson.JsonObject;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.contains;

/** Info centres (seed "infocenters", keyed by the 5-character urlUuid such as 078IL). */
final class InfocenterRoutes {
    private InfocenterRoutes() {}

    static void register(Router r) {
        r.auth("GET", "/api/v2/infocenters/:id/access", InfocenterRoutes::access);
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
}
