// Stand-in for the app's REST server: one parsed request (path params, query, form or JSON body, cookies, session user).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request as the handlers see it. {@link #p(String)} looks a name up in path, query, form and JSON body, in that order. */
public final class Req {
    public final String method, path, host, body;
    public final Map<String, String> query, form, cookies;
    public final Map<String, String> params = new HashMap<>();
    /** The JSON body (object or array), or null when the body is a form or empty. */
    public final JsonElement json;
    public final Store store;
    /** The body as sent (multipart uploads carry binary parts). */
    public byte[] raw = new byte[0];
    /** Session token from the cookie, if it names a live session; the logged-in user, else null. */
    public String session;
    public JsonObject user;

    Req(String method, String path, String rawQuery, String host, String contentType, String cookieHeader, String body, Store store) {
        this.method = method;
        this.path = path;
        this.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        this.body = body;
        this.store = store;
        this.query = parseForm(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String trimmed = body.trim();
        JsonElement j = null;
        if (ct.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try { j = JsonParser.parseString(trimmed); } catch (RuntimeException e) { j = null; }
        }
        this.json = j != null && (j.isJsonObject() || j.isJsonArray()) ? j : null;
        this.form = this.json == null && !ct.startsWith("multipart/") ? parseForm(body) : new LinkedHashMap<>();
        this.cookies = new HashMap<>();
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Value of a name from path, query, form or JSON object body; null if absent. */
    public String p(String name) {
        if (params.containsKey(name)) return params.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        if (json != null && json.isJsonObject()) {
            JsonElement e = json.getAsJsonObject().get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    /** Value trimmed, "" when absent. */
    public String s(String name) { String v = p(name); return v == null ? "" : v.trim(); }

    public boolean has(String name) { return !s(name).isEmpty(); }

    public int i(String name, int def) {
        try { return Integer.parseInt(s(name)); } catch (NumberFormatException e) { return def; }
    }

    public boolean flag(String name) { return "true".equalsIgnoreCase(s(name)) || "on".equalsIgnoreCase(s(name)) || "1".equals(s(name)); }

    public JsonObject jsonObject() { return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }

    public String userUuid() { return user == null ? null : Store.str(user, "uuid"); }
}
