/*
 * Stand-in for the REST backend of the story app (bst.bluelion.story). The real backend is not
 * available, so this small server runs on this machine (127.0.0.1) and plays it for the app and its
 * tests: JDK com.sun.net.httpserver plus Gson, the catalogue from /stub/server/seed.json, and what
 * users change kept in memory. Routes and shapes follow the app's own networking code.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request's raw path is split into segments and wrapped in a Req, which decodes the query and
 * switches replies to English when the locale starts with en. dispatch builds a route key from the
 * method (HEAD counted as GET) and the segments, with every integer replaced by {}, so GET
 * /api/stories/12 becomes GET api/stories/{} and media/a/b becomes media/a. Except on open paths
 * it checks the x-api-key header and answers 403 on failure. Then, holding the store lock so
 * requests reach Api one at a time, it maps a Bearer token to a user, answers 401 where a token is
 * needed but no user matched, and passes the route key to Api.handle. A null result gives 404, a
 * Reply passes through and anything else becomes a 200 JSON body; serve turns a bad number into
 * 404, a parse or state error into 400 and any other exception into 500, and sends HEAD replies
 * without a body.
 */
public final class StubServer {
    /** A non-200 answer, or raw bytes (media). */
    static final class Reply {
        final int code; final Object body; final byte[] raw; final String type;
        Reply(int code, Object body) { this(code, body, null, null); }
        Reply(int code, Object body, byte[] raw, String type) { this.code = code; this.body = body; this.raw = raw; this.type = type; }
    }

    /** One request: path segments, query, headers, body, the caller and the content language. */
    static final class Req {
        final HttpExchange ex; final String method; final String[] seg; final Map<String, String> q = new HashMap<>();
        final byte[] body; Store.User user; String lang = "zh"; private JsonObject json;

        Req(HttpExchange ex, String[] seg, byte[] body) throws UnsupportedEncodingException {
            this.ex = ex; this.method = ex.getRequestMethod().toUpperCase(); this.seg = seg; this.body = body;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            if (q.getOrDefault("locale", "").toLowerCase().startsWith("en")) lang = "en";
        }
        int id(int i) { return Integer.parseInt(seg[i]); }
        String q(String k) { return q.getOrDefault(k, ""); }
        int qi(String k, int def) { try { return Integer.parseInt(q(k).trim()); } catch (NumberFormatException e) { return def; } }
        String h(String name) { String v = ex.getRequestHeaders().getFirst(name); return v == null ? "" : v.trim(); }
        JsonObject json() {
            if (json == null) {
                String t = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement e = t.isEmpty() ? new JsonObject() : JsonParser.parseString(t);
                if (!e.isJsonObject()) throw new JsonParseException("body is not a JSON object");
                json = e.getAsJsonObject();
            }
            return json;
        }
        String s(String k) { JsonElement e = json().get(k); return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString(); }
        boolean has(String k) { JsonElement e = json().get(k); return e != null && !e.isJsonNull(); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
        List<Integer> ints(String k) {
            List<Integer> out = new ArrayList<>();
            JsonElement e = json().get(k);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
            return out;
        }
        String t(String zh, String en) { return "en".equals(lang) ? en : zh; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(store, new Media());
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "story-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the story stub server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The newest SMS code issued to this phone (login, bind or enrolment), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            Store.Sms s = store.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        String p = System.getProperty("story.server.port");
        if (p == null || p.trim().isEmpty()) p = System.getenv("STORY_SERVER_PORT");
        final StubServer s = start(p == null || p.trim().isEmpty() ? 8080 : Integer.parseInt(p.trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Story stub server listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply out;
        try {
            String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("^/+|/+$", "");   // raw, so "//api/.." stays a path
            String[] seg = path.isEmpty() ? new String[0] : path.split("/+");
            Req r = new Req(ex, seg, readAll(ex.getRequestBody()));
            out = dispatch(r);
        } catch (NumberFormatException e) {
            out = new Reply(404, Store.m("code", 404, "message", "Not found"));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            out = new Reply(400, Store.m("code", 400, "message", "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, Store.m("code", 500, "message", "Server error: " + e));
        }
        byte[] bytes = out.raw != null ? out.raw : gson.toJson(out.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.raw != null ? out.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(out.code, "HEAD".equalsIgnoreCase(ex.getRequestMethod()) ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (bytes.length > 0 && !"HEAD".equalsIgnoreCase(ex.getRequestMethod())) os.write(bytes);
        }
    }

    /** Open routes need nothing; api/* (but api/all/stories), sends/mails and wechat/* need a token; the rest the x-api-key. */
    private Reply dispatch(Req r) throws Exception {
        String path = String.join("/", r.seg);
        StringBuilder route = new StringBuilder("HEAD".equals(r.method) ? "GET" : r.method).append(' ');
        if (r.seg.length == 3 && r.seg[0].equals("media")) route.append("media/").append(r.seg[1]);
        else for (int i = 0; i < r.seg.length; i++) route.append(i > 0 ? "/" : "").append(r.seg[i].matches("-?\\d+") ? "{}" : r.seg[i]);
        boolean open = path.matches("ping|registers|smscodes|enrolls/smscodes|login|media/.*");
        boolean auth = path.startsWith("api/") && !path.equals("api/all/stories") || path.equals("sends/mails") || path.startsWith("wechat/");
        if (!open && !keyOk(r)) return new Reply(403, Store.m("code", 403, "message", "Invalid x-api-key"));
        Object res;
        synchronized (store) {
            String token = r.h("Authorization");
            r.user = store.byToken(token.regionMatches(true, 0, "Bearer ", 0, 7) ? token.substring(7).trim() : null);
            if (auth && r.user == null) return new Reply(401, Store.m("code", 401, "message", "Unauthenticated"));
            res = api.handle(r, route.toString());
        }
        if (res == null) return new Reply(404, Store.m("code", 404, "message", "No route for " + r.method + " /" + path));
        return res instanceof Reply ? (Reply) res : new Reply(200, res);
    }

    /** x-api-key = Base64(secret "(0-0)" unixSeconds "(0-0)" deviceId); checked loosely. */
    private static boolean keyOk(Req r) {
        String key = r.h("x-api-key"), device = r.h("device-id");
        if (key.isEmpty() || device.isEmpty()) return false;
        try {
            String[] p = new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8).split("\\(0-0\\)", -1);
            return p.length == 3 && p[2].equals(device);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
