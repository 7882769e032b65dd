// Stand-in for the app's REST server: carries a new session cookie to every host the app calls (single-sign-on hops).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's HTTP client keeps a cookie only for the host that set it, and the app calls many hosts. So every answer
 * that starts a session goes through {@link #start}: it sets the cookie on the answering host and answers
 * 303 See Other to {@code https://<next host>/api/v2/session-hop?sid=<sid>&step=0}; each hop sets the same cookie
 * for its host and 303s to the next one (every hop URL differs, so no circular redirect); the last hop answers with
 * what the session-starting handler produced (status, headers, body), kept in {@link Store#hops} until then.
 * Hosts: every host of {@link Backend#hosts()} but localhost and the answering host.
 */
final class SessionHops {
    private SessionHops() {}

    static final String PATH = "/api/v2/session-hop";

    /** A pending hop chain: the hosts still to visit and the answer the last hop gives. */
    static final class Pending {
        final List<String> hosts; final Res answer;
        Pending(List<String> hosts, Res answer) { this.hosts = hosts; this.answer = answer; }
    }

    static void register(Router r) { r.open("GET", PATH, SessionHops::hop); }

    /** The answer of a handler that started session {@code sid}: the cookie here, then the hops, then {@code answer}. */
    static Res start(Req r, String sid, Res answer) {
        answer.session(sid);
        List<String> hosts = hopHosts(r.host);
        if (hosts.isEmpty()) return answer;
        r.store.hops.put(sid, new Pending(hosts, answer));
        return seeOther(sid, hosts, 0);
    }

    static Res hop(Req r) {
        String sid = r.s("sid");
        int step = r.i("step", -1);
        Pending p = r.store.hops.get(sid);
        if (p == null || step < 0 || step >= p.hosts.size()) return Res.text(400, "Unknown or finished session hop.");
        if (step + 1 < p.hosts.size()) return seeOther(sid, p.hosts, step + 1);
        r.store.hops.remove(sid);
        return p.answer; // already carries the cookie (set in start) for this, the last, host
    }

    /** Sets the cookie for the answering host and sends the client to hop {@code step}. */
    private static Res seeOther(String sid, List<String> hosts, int step) {
        String to = Backend.base(hosts.get(step)) + PATH + "?sid=" + sid + "&step=" + step;
        return Res.text(303, "See Other: " + to).session(sid).header("Location", to);
    }

    private static List<String> hopHosts(String answeringHost) {
        Set<String> out = new LinkedHashSet<>();
        try {
            for (String h : Backend.hosts()) {
                if (!h.equalsIgnoreCase("localhost") && !h.equalsIgnoreCase(answeringHost)) out.add(h.toLowerCase());
            }
        } catch (IllegalStateException e) {
            System.out.println("[backend] no session hops (" + e.getMessage() + "); the cookie is set for " + answeringHost + " only");
        }
        return new ArrayList<>(out);
    }
}
