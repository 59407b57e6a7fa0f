// Stand-in for the app's backend: an HTTP server on the port of proxyurl (src/main/assets/config.xml) that answers the app's calls from records in memory.
package backend;

import backend.Store.Agency;
import backend.Store.Fail;
import backend.Store.Session;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in. POST {@code proxyurl} takes the app's envelope
 * {@code {"service","bundle","platform","version","method","params","post","installationuid"}}:
 * service "updates"/CheckUpdates, service "mail"/SendMail, and CallEgoApiMethod routed on
 * {@code post.Method}. GET /media/&lt;file&gt; serves stored media.
 * Paths are relative to the project root (the working directory of mvn and the tests).
 */
public final class Backend {

    static final int SUCCESS = 6291456, UNAUTHORIZED = 6291457, ERROR = 6291458, NOT_IMPLEMENTED = 6291459,
            INVALID_PARAMS = 6291460, USER_EXISTS = 6291461, USER_BLOCKED = 6291462;

    private static final Path CONFIG = Path.of("src/main/assets/config.xml");
    private static final Path SEED = Path.of("stubs/backend/seed.json");
    /** JVM-wide hook, so a copy of this class loaded by another class loader (e.g. another Robolectric sandbox) gives up the port. */
    private static final String STOP_HOOK = "backend.stop";
    private static final Runnable STOPPER = Backend::stop;
    private static final Map<String, String> LIST = Map.of("ListProperties", "Properties", "ListContacts", "Persons",
            "ListEvents", "Events", "ListLeads", "Leads", "ListOpportunities", "Opportunities", "ListNotes", "Notes");
    private static final Map<String, String> GET = Map.of("GetProperty", "Properties", "GetPerson", "Persons",
            "GetEvent", "Events", "GetLead", "Leads", "GetOpportunity", "Opportunities");
    private static final Map<String, String> SAVE = Map.of("SaveProperty", "Properties", "SavePerson", "Persons", "SaveNote", "Notes");
    private static final Map<String, String> COUNT = Map.of("GetEventCount", "Events", "GetLeadCount", "Leads");

    private static HttpServer server;
    private static ExecutorService pool;
    private static Store store;
    private static int port;
    private static String proxyPath;

    private Backend() {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening at http://127.0.0.1:" + port + proxyPath + " (users: ann@example.com, bob@example.com, carl@example.com; password: secret)");
        Thread.currentThread().join();
    }

    /** Starts the server (idempotent); the records are loaded from the seed on the first start. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            readConfig();
            if (System.getProperties().get(STOP_HOOK) instanceof Runnable other && other != STOPPER) other.run();
            if (store == null) store = new Store(SEED, "http://127.0.0.1:" + port);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
            server.setExecutor(pool);
            server.createContext("/", Backend::handle);
            // Started from a daemon thread, so the server's dispatcher thread is a daemon too and does not keep a test JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put(STOP_HOOK, STOPPER);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
    }

    /** Stops the server and drops all state; the next start() loads the seed again. */
    public static synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); }
        server = null;
        store = null;
        System.getProperties().remove(STOP_HOOK, STOPPER);
    }

    /** Reloads all records from the seed and drops tokens, outbox, uploaded media and the held version. */
    public static synchronized void reset() {
        try {
            readConfig();
            store = new Store(SEED, "http://127.0.0.1:" + port);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not load " + SEED, e);
        }
    }

    /** Mails received by SendMail ({"FromName","FromMail","ToMail","Subject","Body","IsHtml"}), oldest first. */
    public static synchronized List<JSONObject> outbox() {
        return new ArrayList<>(store().outbox);
    }

    /** Sets the version the updates service holds (the seed holds "2.5", the app's own version). */
    public static synchronized void setLatestVersion(String version, boolean mandatory, String url) {
        try {
            store().latest = new JSONObject().put("Version", version).put("Mandatory", mandatory).put("URL", url);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Marks a user blocked or not, as the agency's administrator would (read by CheckUserBlocked and Login). */
    public static synchronized void setBlocked(String email, boolean blocked) {
        try {
            store().user(email).put("Blocked", blocked);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Base URL of served media, e.g. "http://127.0.0.1:8787/media/"; each media's file name follows it. */
    public static synchronized String mediaBaseUrl() {
        return store().base + "/media/";
    }

    private static Store store() {
        if (store == null) reset();
        return store;
    }

    private static void readConfig() throws Exception {
        Properties cfg = new Properties();
        try (InputStream in = Files.newInputStream(CONFIG)) { cfg.loadFromXML(in); }
        URI uri = URI.create(cfg.getProperty("proxyurl"));
        port = uri.getPort() > 0 ? uri.getPort() : 80;
        proxyPath = uri.getPath().isEmpty() ? "/" : uri.getPath();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
            byte[] out;
            int status = 200;
            synchronized (Backend.class) {
                Store.Blob blob = path.startsWith("/media/") && store != null ? store.mediaFile(path.substring(7)) : null;
                if (ex.getRequestMethod().equals("POST") && path.equals(proxyPath)) {
                    out = answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                } else if (ex.getRequestMethod().equals("GET") && blob != null) {
                    out = blob.bytes;
                    type = blob.type;
                } else {
                    out = "{}".getBytes(StandardCharsets.UTF_8);
                    status = 404;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** One POSTed envelope -> the reply body. */
    static String answer(String body) throws Exception {
        JSONObject req;
        try { req = new JSONObject(body); } catch (Exception e) { return envelope("", INVALID_PARAMS, null); }
        String service = req.optString("service"), method = req.optString("method");
        JSONObject post = req.optJSONObject("post") == null ? new JSONObject() : req.getJSONObject("post");
        if (service.equals("updates") && method.equals("CheckUpdates")) return checkUpdates(post.optString("version", req.optString("version")));
        if (service.equals("mail") && method.equals("SendMail")) {
            boolean ok = !post.optString("ToMail").isEmpty();
            if (ok) store.outbox.add(post);
            return new JSONObject().put("result", ok).toString();
        }
        String api = post.optString("Method");
        if (!method.equals("CallEgoApiMethod")) return envelope(api, NOT_IMPLEMENTED, null);
        try {
            String text = post.optString("Post").trim();
            JSONObject p;
            try { p = text.isEmpty() ? new JSONObject() : new JSONObject(text); } catch (Exception e) { throw new Fail(INVALID_PARAMS); }
            return envelope(api, SUCCESS, call(api, p, post));
        } catch (Fail f) {
            return envelope(api, f.code, null);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(api, ERROR, null);
        }
    }

    static String envelope(String method, int error, Object result) throws Exception {
        JSONObject e = new JSONObject().put("Method", method).put("Error", error);
        if (result != null) e.put("Result", result.toString());
        return e.toString();
    }

    private static String checkUpdates(String sentVersion) throws Exception {
        JSONObject latest = store.latest;
        if (!isNewer(latest.optString("Version"), sentVersion)) return new JSONObject().put("Version", "").toString();
        return new JSONObject().put("Version", latest.getString("Version")).put("Mandatory", latest.optBoolean("Mandatory"))
                .put("URL", latest.optString("URL")).toString();
    }

    /** Dotted version compare: "2.10" is newer than "2.9"; non-numeric parts count as 0. */
    static boolean isNewer(String held, String sent) {
        String[] a = held.split("\\."), b = sent.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int number(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    // ---------------------------------------------------------------- API methods

    private static Object call(String api, JSONObject p, JSONObject post) throws Exception {
        switch (api) {
            case "Login": return login(p);
            case "CheckUserBlocked": {
                JSONObject u = store.user(p.optString("Username"));
                if (u != null && u.optBoolean("Blocked")) throw new Fail(USER_BLOCKED);
                return new JSONObject();
            }
            case "RecoverPassword":
                if (store.user(p.optString("Email")) == null) throw new Fail(ERROR);
                return new JSONObject();
            case "CreateDemo": return createDemo(p);
            case "GetPlansAndPricingUrl": return new JSONObject().put("Url", store.base + "/plans");
            default: break;
        }
        boolean known = store.meta.has(api) || LIST.containsKey(api) || GET.containsKey(api) || SAVE.containsKey(api)
                || COUNT.containsKey(api) || List.of("GetEmployees", "GetLocationChildren", "UploadMedia").contains(api);
        if (!known) throw new Fail(NOT_IMPLEMENTED);
        Session s = store.session(post.optString("SecurityToken"), post.optInt("ApplicationID"));
        if (store.meta.has(api)) return store.meta.getJSONArray(api);
        if (LIST.containsKey(api)) return store.list(s, LIST.get(api), p);
        if (GET.containsKey(api)) return store.get(s, GET.get(api), p.optInt("ObjectID"));
        if (SAVE.containsKey(api)) {
            if (p.length() == 0) throw new Fail(INVALID_PARAMS);
            return new JSONObject().put("SavedID", store.save(s, SAVE.get(api), p));
        }
        if (COUNT.containsKey(api)) return new JSONObject().put("Count", s.agency().recs.get(COUNT.get(api)).size());
        switch (api) {
            case "GetEmployees": return s.agency().employees;
            case "GetLocationChildren": return store.locationChildren(p.optInt("ObjectID"), p.optInt("LevelID"));
            case "UploadMedia": return store.upload(p);
            default: throw new Fail(NOT_IMPLEMENTED);
        }
    }

    /** One agency (or the chosen ApplicationID): a complete login; several and ApplicationID 0: the list to choose from. */
    private static JSONObject login(JSONObject p) throws Exception {
        JSONObject u = store.user(p.optString("Username"));
        if (u == null || !u.optString("Password").equals(p.optString("Password"))) throw new Fail(UNAUTHORIZED);
        if (u.optBoolean("Blocked")) throw new Fail(USER_BLOCKED);
        List<Agency> mine = new ArrayList<>();
        for (int i = 0; i < u.getJSONArray("ApplicationIDs").length(); i++) mine.add(store.agencies.get(u.getJSONArray("ApplicationIDs").getInt(i)));
        Agency chosen = null;
        int wanted = p.optInt("ApplicationID");
        for (Agency a : mine) if (a.app.getInt("ApplicationID") == wanted) chosen = a;
        if (wanted != 0 && chosen == null) throw new Fail(UNAUTHORIZED);
        if (wanted == 0 && mine.size() == 1) chosen = mine.get(0);
        if (chosen == null) {
            JSONArray apps = new JSONArray();
            for (Agency a : mine) apps.put(store.appJson(a));
            return new JSONObject().put("LoginCompleted", false).put("Applications", apps);
        }
        String token = UUID.randomUUID().toString();
        store.openSession(token, u, chosen);
        return new JSONObject().put("LoginCompleted", true).put("SecurityToken", token)
                .put("SecurityUserID", u.getInt("SecurityUserID")).put("SecurityUserName", u.getString("Name"))
                .put("HasRealestatePortalPermission", true).put("Application", store.appJson(chosen))
                .put("MetaVersions", store.metaVersions);
    }

    /** A new user with a new, empty agency (roles, labels and portals copied from the first agency). */
    private static JSONObject createDemo(JSONObject p) throws Exception {
        String email = p.optString("Email").trim(), name = p.optString("Name").trim();
        if (email.isEmpty() || name.isEmpty()) throw new Fail(INVALID_PARAMS);
        if (store.user(email) != null) throw new Fail(USER_EXISTS);
        Agency a = new Agency();
        a.app = Store.copy(store.agencies.values().iterator().next().app);
        int appId = store.newId(), userId = store.newId(), employeeId = store.newId();
        String company = p.optString("Company").trim(), language = p.optString("Language");
        a.app.put("ApplicationID", appId).put("Name", company.isEmpty() ? name : company).put("Phone", p.optString("Phone")).remove("Logo");
        JSONArray languages = new JSONArray().put(language.length() == 5 ? language : "EN-GB");
        for (String l : new String[]{"PT-PT", "EN-GB", "ES-ES"}) if (!l.equals(languages.getString(0))) languages.put(l);
        a.app.put("WorkingLanguages", languages);
        int country = store.locations.containsKey(p.optInt("CountryID")) ? p.optInt("CountryID") : 1;
        JSONObject location = new JSONObject().put("LocationID", country);
        store.completeLocation(location);
        a.app.put("Location", location);
        a.employees = new JSONArray().put(new JSONObject().put("EmployeeID", employeeId).put("Name", name).put("SecurityUserID", userId));
        for (String kind : Store.KINDS) a.recs.put(kind, new TreeMap<>());
        store.agencies.put(appId, a);
        String password = UUID.randomUUID().toString().substring(0, 8);
        store.users.put(new JSONObject().put("SecurityUserID", userId).put("Name", name).put("Email", email)
                .put("Password", password).put("Blocked", false).put("ApplicationIDs", new JSONArray().put(appId)));
        return new JSONObject().put("ApplicationID", appId).put("SecurityUserID", userId).put("Username", email).put("Password", password);
    }
}
