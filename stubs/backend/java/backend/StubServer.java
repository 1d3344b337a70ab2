// Replaces the app's backend transport: one host-agnostic HTTPS/HTTP server for every
// https://*.example/v2/... host, www.billplz.com and Branch's api.branch.io/cdn.branch.io.
// It parses requests (query, form, multipart, JSON), keeps the session cookie, routes to
// Albums (users, albums, pictures, social) and Shop (catalogue, orders, payments, Billplz, Branch),
// serves media and the /_test/state and /_test/reset hooks.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle parses each exchange into a Req. It drops the port from Host and any trailing slash from
 * the path, keeps a literal '+' in the path, and picks the sessionid cookie. It then calls route
 * and serialises the result with Gson while holding a lock on the Store. route tries the test
 * hooks and media paths, then Albums.handle, then Shop.handle; if both return null, the reply is a
 * 404 JSON error. An ApiError is answered with its own status as a one-key JSON object, and any
 * other exception gives a 500. main serves the same handler over HTTPS, using the PKCS12 keystore,
 * and over plain HTTP.
 */
public class StubServer implements HttpHandler {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Store store;
    final Albums albums;
    final Shop shop;

    StubServer(String seedPath) throws Exception {
        store = new Store(seedPath);
        albums = new Albums(store);
        shop = new Shop(store);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StubServer <keystore.p12> <httpsPort> <httpPort> [--exit-on-eof]");
            System.exit(2);
        }
        StubServer handler = new StubServer("stubs/backend/seed.json");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        String ip = System.getProperty("stub.ip", "127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, Integer.parseInt(args[1])), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, Integer.parseInt(args[2])), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("stub server listening on " + ip + ":" + args[1] + " (https) and :" + args[2] + " (http)");

        if (args.length > 3 && args[3].equals("--exit-on-eof")) {
            while (System.in.read() != -1) { }
            System.exit(0);
        }
    }

    /** An error answered as {key: message} with a 4xx status. */
    static class ApiError extends RuntimeException {
        final int status;
        final String key;
        ApiError(int status, String message) { this(status, "detail", message); }
        ApiError(int status, String key, String message) { super(message); this.status = status; this.key = key; }
    }

    /** A response that is not JSON (HTML, images). */
    static class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<String, String>();
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Raw html(String html) { return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
    }

    /** One parsed request. */
    static class Req {
        String method, host, path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        JsonObject json;
        String cookieSession, auth;
        Matcher m;
        String setCookie;

        boolean is(String meth, String regex) {
            if (!method.equals(meth)) return false;
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!x.matches()) return false;
            m = x;
            return true;
        }

        String g(int i) { return m.group(i); }

        /** A body field (form, multipart or top-level JSON value) or else a query parameter. */
        String p(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    @Override
    public void handle(HttpExchange ex) {
        int status = 500;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String raw = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
            r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("sessionid")) r.cookieSession = kv[1];
                }
            }
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.form);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            } else if (body.length > 0 && type.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    r.json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> en : r.json.entrySet())
                        if (en.getValue().isJsonPrimitive()) r.form.put(en.getKey(), en.getValue().getAsString());
                }
            }

            Object result;
            String json = null;
            // a reply may hold the store's own lists, so it is written out before another request changes them
            synchronized (store) {
                result = route(r);
                if (result != null && !(result instanceof Raw)) json = GSON.toJson(result);
            }
            Raw out;
            if (result == null) {
                out = error(404, "detail", "Not found.");
            } else if (result instanceof Raw) {
                out = (Raw) result;
            } else {
                out = new Raw(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
            if (r.setCookie != null) out.headers.put("Set-Cookie", r.setCookie);
            status = out.status;
            send(ex, out);
        } catch (ApiError e) {
            status = e.status;
            send(ex, error(e.status, e.key, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            send(ex, error(500, "detail", "Server failure: " + e));
        } finally {
            System.out.println(r.method + " " + r.host + " " + ex.getRequestURI() + " " + status);
        }
    }

    Object route(Req r) throws Exception {
        if (r.is("GET", "/_test/state")) return store.state;
        if (r.is("POST", "/_test/reset")) { store.reset(); return ok(); }
        if (r.is("GET", "/media/static/(\\w+?)(_thumbnail)?\\.jpg")) {
            return new Raw(200, "image/jpeg", store.staticImage(r.g(1)));
        }
        if (r.is("GET", "/media/(\\w+?)(_thumbnail)?\\.jpg")) {
            byte[] b = store.media.get(r.g(1));
            if (b == null) return null;
            boolean png = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P';
            return new Raw(200, png ? "image/png" : "image/jpeg", b);
        }
        Object o = albums.handle(r);
        return o != null ? o : shop.handle(r);
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("result", true);
        return m;
    }

    static Raw error(int status, String key, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, message);
        return new Raw(status, "application/json", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, Raw out) {
        try {
            ex.getResponseHeaders().set("Content-Type", out.type);
            for (Map.Entry<String, String> h : out.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(out.status, out.body.length);
            ex.getResponseBody().write(out.body);
        } catch (Exception e) {
            System.out.println("write failed: " + e);
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) r.files.put(name.group(1), content);
                else r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
