// Stand-in for the app's REST server: one HTTP answer (status, body, content type, extra headers).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An answer. The body is never empty: the app's Networking logs {@code new String(body)} and fails on null. */
public final class Res {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final List<String[]> headers = new ArrayList<>();

    private Res(int status, String contentType, String body) {
        this(status, contentType, (body == null || body.isEmpty() ? " " : body).getBytes(StandardCharsets.UTF_8));
    }

    private Res(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A file as stored (never empty: uploads with no bytes are refused). */
    public static Res bytes(String contentType, byte[] body) { return new Res(200, contentType, body); }

    public static Res html(String body) { return html(200, body); }

    public static Res json(JsonElement body) { return json(200, body); }
    public static Res json(int status, JsonElement body) { return new Res(status, "application/json; charset=utf-8", body.toString()); }
    public static Res text(String body) { return text(200, body); }
    /** Plain-text answer; the app shows most error bodies as a toast, so messages are plain sentences. */
    public static Res text(int status, String body) { return new Res(status, "text/plain; charset=utf-8", body); }
    /** HTML page (for pages the app shows in a WebView). */
    public static Res html(int status, String body) { return new Res(status, "text/html; charset=utf-8", body); }

    /** JSON error: {"error": message, "status": code}. */
    public static Res jsonError(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("status", status);
        return json(status, o);
    }

    public static Res redirect(String location) {
        return text(302, "Redirecting to " + location).header("Location", location);
    }

    public Res header(String name, String value) { headers.add(new String[]{name, value}); return this; }

    /** Session cookie for every path of the host that answered (host-only, no Domain attribute). */
    public Res session(String token) { return header("Set-Cookie", Backend.COOKIE + "=" + token + "; Path=/; HttpOnly"); }

    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
}
