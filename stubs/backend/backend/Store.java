// Stand-in for the app's REST server: the in-memory state, seeded from stubs/backend/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All state. {@link #data} holds the seed's collections (users, therapeutics, posts, drafts, infocenters, quizzes,
 * notifications, contactus, faq) plus the ones requests fill (devices, acks, analytics, geolocations, readDurations, documents).
 * The maps below hold what a real server keeps outside its documents: sessions, pending OTPs, reset tokens.
 * Callers from other threads synchronize on this object (the server does for every request).
 */
public final class Store {
    public JsonObject data = new JsonObject();
    /** session token (cookie value) -> user uuid */
    public final Map<String, String> sessions = new HashMap<>();
    /** normalised email/phone -> pending OTP code */
    public final Map<String, String> otps = new HashMap<>();
    /** normalised email/phone -> last OTP issued (kept after use, for tests) */
    public final Map<String, String> lastOtps = new HashMap<>();
    /** gcm ids sent with signinotp, used when the OTP is verified */
    public final Map<String, String> otpGcmIds = new HashMap<>();
    /** phones whose signup OTP was verified (register needs one) */
    public final Set<String> verifiedPhones = new HashSet<>();
    /** reset token -> user uuid; and normalised email/phone -> last reset token issued */
    public final Map<String, String> resetTokens = new HashMap<>();
    public final Map<String, String> lastResetTokens = new HashMap<>();
    /** normalised email/phone -> times (ms) of its recent failed password logins (see CaptchaRoutes) */
    public final Map<String, List<Long>> failedLogins = new HashMap<>();
    /** captcha cookie value -> pending check: {normalised email/phone, expected answer or null before the page was shown} */
    public final Map<String, String[]> captchas = new HashMap<>();
    /** session token -> answer waiting at the end of its cookie hops over all hosts (see SessionHops) */
    final Map<String, SessionHops.Pending> hops = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] RUNTIME = {"devices", "acks", "analytics", "geolocations", "readDurations", "drafts", "notifications", "quizzes", "infocenters"};

    void load(Path seed) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
            // the places that the app's Places stand-in knows (its data file), for the geocode path (GeocodeRoutes)
            data.add("places", JsonParser.parseString(new String(Files.readAllBytes(Backend.placesPath()), StandardCharsets.UTF_8)).getAsJsonObject().get("places"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed, e);
        }
        data.remove("_comment");
        for (String name : RUNTIME) list(name);
        sessions.clear(); otps.clear(); lastOtps.clear(); otpGcmIds.clear(); verifiedPhones.clear(); resetTokens.clear(); lastResetTokens.clear(); hops.clear(); failedLogins.clear(); captchas.clear();
    }

    // ---- collections and look-ups ----

    /** The named collection (created empty if missing). */
    public JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> objects(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    public JsonObject find(String collection, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : objects(collection)) if (value.equals(str(o, field))) return o;
        return null;
    }

    public JsonObject user(String uuid) { return find("users", "uuid", uuid); }
    public JsonObject post(String uuid) { return find("posts", "uuid", uuid); }
    public JsonObject therapeutic(String uuid) { return find("therapeutics", "uuid", uuid); }
    public JsonObject infocenter(String urlUuid) { return find("infocenters", "urlUuid", urlUuid); }

    /** User by e-mail (case-insensitive) or phone (digits, last 10). */
    public JsonObject userByLogin(String emailOrPhone) {
        String key = loginKey(emailOrPhone);
        if (key.isEmpty()) return null;
        for (JsonObject u : objects("users")) {
            if (key.equals(loginKey(str(u, "email"))) || key.equals(loginKey(str(u, "phone")))) return u;
        }
        return null;
    }

    /** Normal form of an e-mail (lower case) or phone (digits only, last 10). */
    public static String loginKey(String s) {
        if (s == null) return "";
        s = s.trim();
        if (s.contains("@")) return s.toLowerCase();
        String digits = s.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Starts a session for the user and returns its token (the cookie value). */
    public String newSession(String userUuid) {
        String token = token();
        sessions.put(token, userUuid);
        return token;
    }

    // ---- small JSON helpers ----

    public static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    /** The array under k (created empty if missing). */
    public static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    public static boolean contains(JsonArray a, String v) { return v != null && a.contains(new JsonPrimitive(v)); }

    /** Adds v to the array if absent; true if it was added. */
    public static boolean addTo(JsonArray a, String v) {
        if (contains(a, v)) return false;
        a.add(v);
        return true;
    }

    public static boolean removeFrom(JsonArray a, String v) { return a.remove(new JsonPrimitive(v)); }

    public static String uuid() { return UUID.randomUUID().toString(); }

    public static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static String otp() { return String.valueOf(1000 + RANDOM.nextInt(9000)); }

    /** Server date format the app parses: yyyy-MM-dd HH:mm:ss.S */
    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date()); }
}
