// Stand-in for the app's REST server: sign-in rate limit per account and the captcha page that lifts it.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Too many failed password logins for one account within {@link #WINDOW_MS} and further logins for that account
 * answer 429 with a {@code captcha} cookie naming a pending check. GET /captcha (loaded by the app's
 * CaptchaActivityAndroid WebView with the app's cookies) shows a sum to solve; POST /captcha with the right answer
 * clears the account's failures and sends the page on to /verified.
 */
final class CaptchaRoutes {
    private CaptchaRoutes() {}

    static final int MAX_FAILURES = 5;
    static final long WINDOW_MS = 15 * 60 * 1000;
    static final String COOKIE = "captcha";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Router r) {
        r.open("POST", "/api/v2/login", CaptchaRoutes::login);
        r.open("GET", "/captcha", CaptchaRoutes::page);
        r.open("POST", "/captcha", CaptchaRoutes::solve);
        r.open("GET", "/verified", req -> html(200, "<p>Thank you. You can continue in the app.</p>"));
    }

    /** Failures of the account within the window (older ones are dropped). */
    static List<Long> recentFailures(Store s, String key) {
        List<Long> times = s.failedLogins.computeIfAbsent(key, k -> new ArrayList<>());
        long since = System.currentTimeMillis() - WINDOW_MS;
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) if (it.next() < since) it.remove();
        return times;
    }

    static Res login(Req r) throws Exception {
        String key = Store.loginKey(r.s("email"));
        if (key.isEmpty()) return AccountRoutes.login(r);
        List<Long> failures = recentFailures(r.store, key);
        if (failures.size() >= MAX_FAILURES) {
            String id = Store.token();
            r.store.captchas.put(id, new String[]{key, null});
            return Res.text(429, "Too many failed sign-in attempts. Please confirm that you are not a robot.")
                    .header("Set-Cookie", COOKIE + "=" + id + "; Path=/; Secure; HttpOnly");
        }
        Res res = AccountRoutes.login(r);
        if (res.status == 401) failures.add(System.currentTimeMillis());
        else if (res.status < 400) r.store.failedLogins.remove(key);
        return res;
    }

    static Res page(Req r) {
        String[] check = r.store.captchas.get(r.cookies.getOrDefault(COOKIE, ""));
        if (check == null) return html(400, "<p>There is nothing to confirm.</p>");
        return question(check, 200, "");
    }

    static Res solve(Req r) {
        String id = r.cookies.getOrDefault(COOKIE, "");
        String[] check = r.store.captchas.get(id);
        if (check == null) return html(400, "<p>There is nothing to confirm.</p>");
        if (check[1] == null || !check[1].equals(r.s("answer"))) return question(check, 400, "<p>That was not right. Please try again.</p>");
        r.store.captchas.remove(id);
        r.store.failedLogins.remove(check[0]);
        return Res.text(303, "See Other").header("Location", Backend.base(r.host) + "/verified")
                .header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0; Secure; HttpOnly");
    }

    /** A new sum for the pending check; its answer is kept until the form comes back. */
    private static Res question(String[] check, int status, String note) {
        int a = 2 + RANDOM.nextInt(8), b = 2 + RANDOM.nextInt(8);
        check[1] = String.valueOf(a + b);
        return html(status, note + "<form method=\"post\" action=\"/captcha\"><label>What is " + a + " + " + b + "?"
                + " <input name=\"answer\" inputmode=\"numeric\"></label> <button type=\"submit\">Continue</button></form>");
    }

    private static Res html(int status, String body) {
        return Res.html(status, "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>");
    }
}
