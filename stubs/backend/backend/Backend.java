// Stand-in for the app's REST server: a small working HTTPS server (JDK HttpsServer) answering the app's paths from in-memory state.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in backend. {@link #start()} starts it once per JVM on 127.0.0.1:443 (any host name the app uses
 * resolves there through src/test/hosts); {@link #reset()} reloads the seed between tests.
 * <p>Settings (system properties): {@code javax.net.ssl.trustStore} is also the server's key store (PKCS12,
 * password "changeit"; default target/stand-in.p12); {@code backend.port} (default 443); the seed is
 * {@code user.dir}/stubs/backend/seed.json. Each request and each OTP/reset token is logged to System.out.
 * <p>To add paths: write a class with {@code static void register(Router r)} and call it in {@link #routes()}.
 */
public final class Backend {
    public static final String COOKIE = "connect.sid";
    /** Host used in links the server hands out (auto-login links); the app calls the follow-ups on this host. */
    public static final String LINK_HOST = "www.medportal.example";
    private static final String OWNER_THREAD = "stand-in-backend-owner";
    private static Backend instance;
    /** Port of the running server (links it hands out name it when it is not 443). */
    private static volatile int activePort = 443;

    private final Store store = new Store();
    private final Router router = new Router();
    private final HttpsServer server;
    private final int port;

    /** Starts the server (once per JVM; later calls return the running one). */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        stopOtherLoaderCopy();
        try {
            instance = new Backend();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
        return instance;
    }

    /** The running backend, or null before {@link #start()}. */
    public static synchronized Backend get() { return instance; }

    /** Command line: starts the server and keeps running. */
    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }

    private Backend() throws Exception {
        store.load(seedPath());
        routes();
        port = Integer.getInteger("backend.port", 443);
        activePort = port;
        char[] pass = "changeit".toCharArray();
        String ksPath = System.getProperty("javax.net.ssl.trustStore", System.getProperty("user.dir") + "/target/stand-in.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stand-in-backend"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        // Started from a daemon thread so that the server's dispatcher thread is a daemon too and never keeps a JVM alive.
        Thread starter = new Thread(server::start, "stand-in-backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        // A thread by a known name owns the server, so that a copy of this class from another class loader
        // (another Robolectric sandbox) can stop it and take the port over.
        Thread owner = new Thread(() -> {
            try { new CountDownLatch(1).await(); } catch (InterruptedException e) { server.stop(0); }
        }, OWNER_THREAD);
        owner.setDaemon(true);
        owner.start();
        System.out.println("[backend] listening on https://127.0.0.1:" + port + " (seed " + seedPath() + ")");
    }

    private static void stopOtherLoaderCopy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (OWNER_THREAD.equals(t.getName()) && t.isAlive()) {
                t.interrupt();
                try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }
    }

    private void routes() {
        CaptchaRoutes.register(router); // before AccountRoutes: it guards POST /api/v2/login
        AccountRoutes.register(router);
        DeviceRoutes.register(router);
        PostRoutes.register(router);
        FeedRoutes.register(router);
        QuizRoutes.register(router); // GET posts/:uuid and poll answers: a quiz here, any other post or poll handed to PostDetailRoutes and PollRoutes
        SearchRoutes.register(router); // before PostingRoutes: therapeutics?type=quiz
        EngagementRoutes.register(router);
        SpecialityRoutes.register(router);
        InfocenterRoutes.register(router);
        InfocenterPageRoutes.register(router);
        PostingRoutes.register(router);
        ConferenceRoutes.register(router);
        GuidelineRoutes.register(router);
        AssociationRoutes.register(router);
        WebinarRoutes.register(router);
        PostDetailRoutes.register(router);
        SupportRoutes.register(router);
        NotificationRoutes.register(router);
        SettingRoutes.register(router);
        ContactRoutes.register(router);
        ProfileRoutes.register(router);
        GeocodeRoutes.register(router);
        SessionHops.register(router);
    }

    static Path seedPath() { return Paths.get(System.getProperty("user.dir"), "stubs", "backend", "seed.json"); }

    /** The data file of the app's Places stand-in, which the geocode path answers from too. */
    static Path placesPath() { return Paths.get(System.getProperty("user.dir"), "stubs", "java", "com", "google", "android", "gms", "location", "places", "places.json"); }

    // ---------------------------------------------------------------- state for tests

    /** Reloads the seed: all users, posts, sessions, OTPs etc. go back to the seeded state. */
    public void reset() { synchronized (store) { store.load(seedPath()); } }

    /** The in-memory store; synchronize on it when reading while the app may be calling. */
    public Store store() { return store; }

    /** The last OTP the server issued for this e-mail or phone (signin or signup), or null. */
    public String lastOtp(String phoneOrEmail) { synchronized (store) { return store.lastOtps.get(Store.loginKey(phoneOrEmail)); } }

    /** The last password-reset token issued for this e-mail or phone, or null. */
    public String lastResetToken(String phoneOrEmail) { synchronized (store) { return store.lastResetTokens.get(Store.loginKey(phoneOrEmail)); } }

    /** A user document (live, not a copy) by e-mail or phone, or null. */
    public JsonObject user(String emailOrPhone) { synchronized (store) { return store.userByLogin(emailOrPhone); } }

    /** Starts a session for the user (as a login would) and returns the cookie value for {@link #COOKIE}. */
    public String sessionFor(String emailOrPhone) {
        synchronized (store) {
            JsonObject u = store.userByLogin(emailOrPhone);
            if (u == null) throw new IllegalArgumentException("no user " + emailOrPhone);
            return store.newSession(Store.str(u, "uuid"));
        }
    }

    /**
     * Every host name of the hosts file (-Djdk.net.hosts.file, default src/test/hosts). The app calls many hosts and
     * its cookie store sends a cookie only to the host that set it; a test that plants a session ({@link #sessionFor})
     * in the app's cookie store can add it once per host from this list.
     */
    public static List<String> hosts() {
        List<String> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", System.getProperty("user.dir") + "/src/test/hosts")))) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < f.length; i++) out.add(f[i]);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read the hosts file", e);
        }
        return out;
    }

    /** https://host (with the port when not 443); LINK_HOST when host is empty. */
    public static String base(String host) {
        int p = activePort;
        return "https://" + (host == null || host.isEmpty() ? LINK_HOST : host) + (p == 443 ? "" : ":" + p);
    }

    /** Base URL of links handed out (https://www.medportal.example, with the port when not 443). */
    public static String linkBase() { return base(LINK_HOST); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        Res res;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            Headers h = ex.getRequestHeaders();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            synchronized (store) {
                Req req = new Req(method, path, ex.getRequestURI().getRawQuery(), h.getFirst("Host"), h.getFirst("Content-Type"),
                        String.join("; ", h.getOrDefault("Cookie", java.util.Collections.emptyList())), body, store);
                req.raw = raw;
                String token = req.cookies.get(COOKIE);
                if (token != null && store.sessions.containsKey(token)) {
                    req.session = token;
                    req.user = store.user(store.sessions.get(token));
                }
                res = router.dispatch(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            res = Res.jsonError(500, "Server error: " + t);
        }
        System.out.println("[backend] " + method + " " + ex.getRequestURI() + " -> " + res.status);
        try {
            Headers out = ex.getResponseHeaders();
            out.set("Content-Type", res.contentType);
            for (String[] kv : res.headers) out.add(kv[0], kv[1]);
            ex.sendResponseHeaders(res.status, res.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
        } catch (Exception e) {
            System.out.println("[backend] could not answer " + method + " " + path + ": " + e);
        } finally {
            ex.close();
        }
    }
}
