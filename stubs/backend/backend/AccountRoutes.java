// Stand-in for the app's REST server: account paths (login, OTP, signup, passwords, social and token sign-in, profile, location, contact).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import static backend.Store.arr;
import static backend.Store.str;

/** Error bodies are plain sentences: the app toasts them. */
final class AccountRoutes {
    private AccountRoutes() {}

    static void register(Router r) {
        r.open("POST", "/api/v2/login", AccountRoutes::login);
        r.open("POST", "/api/v2/signinotp", AccountRoutes::signinOtp);
        r.open("PUT", "/api/v2/signinverifyotp/:id", AccountRoutes::signinVerifyOtp);
        r.open("POST", "/api/v2/signupotp", AccountRoutes::signupOtp);
        r.open("PUT", "/api/v2/verifyotp/:phone", AccountRoutes::verifyOtp);
        r.open("POST", "/api/v2/register", AccountRoutes::register);
        r.open("POST", "/api/v2/forgetpassword", AccountRoutes::forgetPassword);
        r.open("POST", "/api/v2/resetpassword", AccountRoutes::resetPassword);
        r.open("POST", "/androidapp/register-organic-user", AccountRoutes::registerOrganicUser);
        r.auth("POST", "/api/v2/changepassword", AccountRoutes::changePassword);
        r.open("GET", "/api/v2/android/gcm/users/:token", AccountRoutes::tokenProfile);
        r.open("POST", "/api/v2/android/gcm/users/:token", AccountRoutes::tokenLogin);
        r.open("GET", "/api/v2/autologin/:token", AccountRoutes::autoLogin);
        r.open("GET", "/api/v2/facebook/access", r2 -> social(r2, "facebookId", r2.s("userID")));
        r.open("GET", "/api/v2/google/access", r2 -> social(r2, "googleToken", r2.s("accessToken")));
        r.open("POST", "/api/v2/logout", AccountRoutes::logout);
        r.auth("GET", "/api/v2/users/me", AccountRoutes::me);
        r.auth("POST", "/api/v2/geolocations", AccountRoutes::geolocation);
        r.open("GET", "/api/v2/contactus", AccountRoutes::contactUs);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts a session (cookie carried to every host through {@link SessionHops}, then the answer), remembers the push id. */
    static Res loggedIn(Req r, JsonObject u, String gcmId, Res answer) {
        String id = str(u, "uuid");
        u.addProperty("lastLogin", Store.now());
        if (gcmId != null && !gcmId.trim().isEmpty()) DeviceRoutes.bindDevice(r.store, gcmId.trim(), id, null);
        return SessionHops.start(r, r.store.newSession(id), answer);
    }

    static Res blocked() { return Res.text(403, "This account has been blocked. Please contact the community manager."); }

    /** Ends every session of the user except {@code keep}. */
    static void dropSessions(Store s, String userUuid, String keep) {
        for (Map.Entry<String, String> e : new ArrayList<>(s.sessions.entrySet())) {
            if (e.getValue().equals(userUuid) && !e.getKey().equals(keep)) s.sessions.remove(e.getKey());
        }
    }

    static String passwordProblem(String password, String repeat) {
        if (password.length() < 6) return "The password must have at least 6 characters.";
        if (repeat != null && !password.equals(repeat)) return "Passwords do not match.";
        return null;
    }

    /** One-use-many-times sign-in link for a new user (the app keeps it as pref organic_user_id). */
    static String autoLoginLink(JsonObject u) {
        return Backend.linkBase() + "/api/v2/autologin/" + str(u, "autoLoginToken") + "?redirect=%2F%23%2Fapp%2Fprofile";
    }

    static String issueOtp(Store s, String who) {
        String key = Store.loginKey(who), code = Store.otp();
        s.otps.put(key, code);
        s.lastOtps.put(key, code);
        System.out.println("[backend] OTP for " + key + ": " + code);
        return code;
    }

    /** Creates a user document with the usual defaults; {@code fields} override them. */
    static JsonObject newUser(Store s, JsonObject fields) {
        JsonObject u = new JsonObject();
        u.addProperty("uuid", Store.uuid());
        for (String k : new String[]{"email", "phone", "password", "firstName", "lastName", "designation", "thumbnailUrl", "city", "medicalNumber", "summary"}) u.addProperty(k, "");
        u.addProperty("status", "pending");
        JsonArray groups = new JsonArray(); groups.add("8PE3TB");
        u.add("groups", groups);
        JsonArray countries = new JsonArray(); countries.add("IND");
        u.add("countries", countries);
        u.addProperty("emailVerified", false);
        u.addProperty("documentStatus", "pending");
        u.addProperty("registrationDate", Store.now());
        for (String k : new String[]{"interests", "therapeutics", "following", "favourites"}) u.add(k, new JsonArray());
        u.addProperty("autoLoginToken", Store.token());
        for (Map.Entry<String, com.google.gson.JsonElement> e : fields.entrySet()) u.add(e.getKey(), e.getValue());
        s.list("users").add(u);
        System.out.println("[backend] new user " + str(u, "uuid") + " " + str(u, "email") + " " + str(u, "phone") + " (" + str(u, "status") + ")");
        return u;
    }

    // ---------------------------------------------------------------- password login (form email, password, rememberMe, gcmId)

    static Res login(Req r) {
        String login = r.s("email"), password = r.s("password");
        if (login.isEmpty() || password.isEmpty()) return Res.text(400, "Please enter your email or phone number and password.");
        JsonObject u = r.store.userByLogin(login);
        boolean ok = u != null && (password.equals(str(u, "password")) || (!str(u, "accessCode").isEmpty() && password.equals(str(u, "accessCode"))));
        if (!ok) return Res.text(401, "Invalid email/phone or password.");
        if ("blocked".equals(str(u, "status"))) return blocked();
        return loggedIn(r, u, r.s("gcmId"), Res.json(Views.minimalProfile(r.store, u)));
    }

    // ---------------------------------------------------------------- OTP login (JSON {name, rememberMe, gcmId}; then PUT {otp})

    static Res signinOtp(Req r) {
        String who = r.s("name");
        if (who.isEmpty()) return Res.text(400, "Please enter your email or phone number.");
        JsonObject u = r.store.userByLogin(who);
        if (u == null) return Res.text(404, "No account found for " + who + ". Please sign up.");
        if ("blocked".equals(str(u, "status"))) return blocked();
        issueOtp(r.store, who);
        if (r.has("gcmId")) r.store.otpGcmIds.put(Store.loginKey(who), r.s("gcmId"));
        return Res.text("An OTP has been sent to " + who + ".");
    }

    static Res signinVerifyOtp(Req r) {
        String who = r.s("id"), key = Store.loginKey(who), pending = r.store.otps.get(key);
        if (pending == null) return Res.text(400, "Please request an OTP first.");
        if (!pending.equals(r.s("otp"))) return Res.text(401, "Invalid OTP. Please try again.");
        JsonObject u = r.store.userByLogin(who);
        if (u == null) return Res.text(404, "No account found for " + who + ".");
        r.store.otps.remove(key);
        return loggedIn(r, u, r.store.otpGcmIds.remove(key), Res.text("success"));
    }

    // ---------------------------------------------------------------- signup phone OTP (JSON {name: phone}; then PUT {otp})

    static Res signupOtp(Req r) {
        String phone = r.s("name"), key = Store.loginKey(phone);
        if (phone.contains("@") || key.length() != 10) return Res.text(400, "Please enter a valid 10-digit mobile number.");
        if (r.store.userByLogin(phone) != null) return Res.text(409, "This mobile number is already registered. Please log in.");
        issueOtp(r.store, phone);
        return Res.text("An OTP has been sent to " + phone + ".");
    }

    static Res verifyOtp(Req r) {
        String key = Store.loginKey(r.s("phone")), pending = r.store.otps.get(key);
        if (pending == null) return Res.text(400, "Please request an OTP first.");
        if (!pending.equals(r.s("otp"))) return Res.text(400, "Invalid OTP. Please try again.");
        r.store.otps.remove(key);
        r.store.verifiedPhones.add(key);
        return Res.text("verified");
    }

    // ---------------------------------------------------------------- register (JSON {contact, firstName, lastName, mciNumber, email, password, gcmId})

    static Res register(Req r) {
        String contact = r.s("contact"), email = r.s("email"), password = r.p("password") == null ? "" : r.p("password");
        if (r.s("firstName").isEmpty()) return Res.text(400, "Please enter your first name.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Res.text(400, "Please enter a valid email address.");
        String problem = passwordProblem(password, null);
        if (problem != null) return Res.text(400, problem);
        String phoneKey = Store.loginKey(contact);
        if (!r.store.verifiedPhones.contains(phoneKey)) return Res.text(403, "Please verify your mobile number first.");
        if (r.store.userByLogin(email) != null) return Res.text(409, "An account with this email already exists. Please log in.");
        if (r.store.userByLogin(contact) != null) return Res.text(409, "This mobile number is already registered. Please log in.");
        JsonObject f = new JsonObject();
        f.addProperty("email", email);
        f.addProperty("phone", phoneKey);
        f.addProperty("password", password);
        f.addProperty("firstName", r.s("firstName"));
        f.addProperty("lastName", r.s("lastName"));
        f.addProperty("medicalNumber", r.s("mciNumber"));
        JsonObject u = newUser(r.store, f);
        r.store.verifiedPhones.remove(phoneKey);
        if (r.has("gcmId")) DeviceRoutes.bindDevice(r.store, r.s("gcmId"), str(u, "uuid"), null);
        return Res.text(autoLoginLink(u));
    }

    /** GET of the link handed out by register and social sign-in: session cookie, then the redirect target. */
    static Res autoLogin(Req r) {
        JsonObject u = r.store.find("users", "autoLoginToken", r.s("token"));
        if (u == null) return Res.text(404, "This link is invalid or has expired.");
        if ("blocked".equals(str(u, "status"))) return blocked();
        String to = r.s("redirect");
        Res answer = to.startsWith("/api/") ? Res.redirect(Backend.base(r.host) + to) : Res.text("success");
        return loggedIn(r, u, null, answer);
    }

    // ---------------------------------------------------------------- forgotten / reset / first password

    static Res forgetPassword(Req r) {
        String who = r.s("email");
        if (who.isEmpty()) return Res.text(400, "Please enter your email or phone number.");
        JsonObject u = r.store.userByLogin(who);
        if (u == null) return Res.text(404, "No account found for " + who + ".");
        String token = Store.token();
        r.store.resetTokens.put(token, str(u, "uuid"));
        r.store.lastResetTokens.put(Store.loginKey(who), token);
        // the mailed link, in the form the app's deep-link entry (ShareDelegationActivity) opens
        System.out.println("[backend] password reset link for " + Store.loginKey(who) + ": " + Backend.base("www.clinicnet.example") + "/reset?token=" + token);
        return Res.text("A password reset link has been sent to " + (str(u, "email").isEmpty() ? who : str(u, "email")) + ".");
    }

    static Res resetPassword(Req r) {
        String uuid = r.store.resetTokens.get(r.s("token"));
        if (uuid == null || r.store.user(uuid) == null) return Res.text(400, "This reset link is invalid or has expired.");
        String password = r.p("password") == null ? "" : r.p("password");
        String problem = passwordProblem(password, r.p("repeatPassword") == null ? "" : r.p("repeatPassword"));
        if (problem != null) return Res.text(400, problem);
        JsonObject u = r.store.user(uuid);
        if ("blocked".equals(str(u, "status"))) return blocked();
        u.addProperty("password", password);
        r.store.resetTokens.remove(r.s("token"));
        dropSessions(r.store, uuid, null);
        return loggedIn(r, u, null, Res.text("success"));
    }

    static Res registerOrganicUser(Req r) {
        String who = r.s("email");
        JsonObject u = r.store.userByLogin(who);
        if (u == null) return Res.text(404, "No account found for " + who + ".");
        String password = r.p("password") == null ? "" : r.p("password");
        String problem = passwordProblem(password, r.p("repeatPassword") == null ? "" : r.p("repeatPassword"));
        if (problem != null) return Res.text(400, problem);
        if ("active".equals(str(u, "status")) && !str(u, "password").isEmpty()) return Res.text(409, "A password is already set for this account. Please log in.");
        if ("blocked".equals(str(u, "status"))) return blocked();
        u.addProperty("password", password);
        if ("organic".equals(str(u, "status"))) u.addProperty("status", "pending");
        return loggedIn(r, u, r.s("gcm_id"), Res.text("success"));
    }

    // ---------------------------------------------------------------- change password (form oldPassword, newPassword)

    static Res changePassword(Req r) {
        String old = r.p("oldPassword") == null ? "" : r.p("oldPassword"), neu = r.p("newPassword") == null ? "" : r.p("newPassword");
        if (!old.equals(str(r.user, "password"))) return Res.text(400, "Your current password is incorrect.");
        String problem = passwordProblem(neu, null);
        if (problem != null) return Res.text(400, problem);
        if (neu.equals(old)) return Res.text(400, "The new password must be different from the current one.");
        r.user.addProperty("password", neu);
        dropSessions(r.store, r.userUuid(), r.session);
        return Res.text("Password changed successfully.");
    }

    // ---------------------------------------------------------------- token sign-in (pref auto_login_token)

    static Res tokenProfile(Req r) {
        JsonObject u = r.store.find("users", "autoLoginToken", r.s("token"));
        if (u == null) return Res.text(404, "This link is invalid or has expired.");
        JsonObject o = new JsonObject();
        o.addProperty("uuid", str(u, "uuid"));
        o.addProperty("authorName", Views.authorName(u));
        o.addProperty("designation", str(u, "designation"));
        o.addProperty("email", str(u, "email"));
        o.addProperty("thumbnailUrl", str(u, "thumbnailUrl"));
        return Res.json(o);
    }

    static Res tokenLogin(Req r) {
        JsonObject u = r.store.find("users", "autoLoginToken", r.s("token"));
        if (u == null) return Res.text(404, "This link is invalid or has expired.");
        if ("blocked".equals(str(u, "status"))) return blocked();
        return loggedIn(r, u, r.s("gcmId"), Res.text("success"));
    }

    // ---------------------------------------------------------------- Facebook / Google

    /**
     * Known account (users[field] == id): session cookie and body "success". Unknown: a new organic user is made and
     * the body is its sign-in link (the app stores it as organic_user_id and opens WelcomeActivity). The stand-in cannot
     * check the token with Facebook/Google; a missing one is refused.
     */
    static Res social(Req r, String field, String id) {
        if (r.s("accessToken").isEmpty() || id.isEmpty()) return Res.text(400, "Sign-in failed: no access token.");
        JsonObject u = r.store.find("users", field, id);
        if (u != null) {
            if ("blocked".equals(str(u, "status"))) return blocked();
            return loggedIn(r, u, null, Res.text("success"));
        }
        JsonObject f = new JsonObject();
        f.addProperty(field, id);
        f.addProperty("status", "organic");
        return Res.text(autoLoginLink(newUser(r.store, f)));
    }

    // ---------------------------------------------------------------- logout (form gcmId)

    static Res logout(Req r) {
        if (r.session != null) r.store.sessions.remove(r.session);
        if (r.has("gcmId")) {
            JsonObject d = r.store.find("devices", "gcmId", r.s("gcmId"));
            if (d != null) d.remove("userUuid");
        }
        return Res.text("success");
    }

    // ---------------------------------------------------------------- profile, location, contact

    static Res me(Req r) {
        if ("minimal".equals(r.s("profile"))) return Res.json(Views.minimalProfile(r.store, r.user));
        return Res.json(Views.personalProfile(r.store, r.user, r.user));
    }

    /** form location ("lat,lng" or ""), referrer, url. */
    static Res geolocation(Req r) {
        String loc = r.s("location");
        if (!loc.isEmpty() && !loc.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?")) return Res.text(400, "Invalid location.");
        JsonObject rec = new JsonObject();
        rec.addProperty("uuid", Store.uuid());
        rec.addProperty("userUuid", r.userUuid());
        rec.addProperty("location", loc);
        rec.addProperty("referrer", r.s("referrer"));
        rec.addProperty("url", r.s("url"));
        rec.addProperty("creationDate", Store.now());
        r.store.list("geolocations").add(rec);
        if (!loc.isEmpty()) r.user.addProperty("lastLocation", loc);
        return Res.json(rec);
    }

    static Res contactUs(Req r) {
        if (!r.store.data.has("contactus")) return Res.jsonError(404, "No community manager.");
        return Res.json(r.store.data.getAsJsonObject("contactus").deepCopy());
    }
}
