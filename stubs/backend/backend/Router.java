// Stand-in for the app's REST server: matches method + path pattern (like /api/v2/signinverifyotp/:id) to a handler.
package backend;

import java.util.ArrayList;
import java.util.List;

/** Routes: {@link #open} for public paths, {@link #auth} for paths that need a session cookie (401 without one). */
public final class Router {
    public interface Handler { Res handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final String[] parts; final boolean auth; final Handler handler;
        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method; this.parts = split(pattern); this.auth = auth; this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router open(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, false, h)); return this; }
    public Router auth(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, true, h)); return this; }

    static String[] split(String path) {
        String p = path.replaceAll("/+$", "");
        return p.isEmpty() ? new String[0] : p.substring(1).split("/", -1);
    }

    Res dispatch(Req r) throws Exception {
        String[] parts = split(r.path);
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!matches(route, parts, r, false)) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            matches(route, parts, r, true);
            if (route.auth && r.user == null) return Res.text(401, "Please log in again.");
            return route.handler.handle(r);
        }
        System.out.println("[backend] no route: " + r.method + " " + r.path + (pathKnown ? " (path known, method not)" : ""));
        return pathKnown ? Res.jsonError(405, "Method not allowed: " + r.method + " " + r.path)
                         : Res.jsonError(404, "No such path: " + r.method + " " + r.path);
    }

    private static boolean matches(Route route, String[] parts, Req r, boolean capture) {
        if (route.parts.length != parts.length) return false;
        for (int i = 0; i < parts.length; i++) {
            String want = route.parts[i];
            if (want.startsWith(":")) { if (capture) r.params.put(want.substring(1), parts[i]); }
            else if (!want.equals(parts[i])) return false;
        }
        return true;
    }
}
