/*
 * Stand-in for the app's servers (books.example, app.example, api.example, files.example, ...):
 * one small in-process HTTP server that every HttpURLConnection reaches through the JVM's
 * http.proxyHost/http.proxyPort settings, and https ones through https.proxyHost/https.proxyPort
 * (TlsTunnel). It routes by host, path and the "h=" handler name,
 * keeps its data in the JSON files of stubs/backend/data and answers as the app's converters read
 * it: {"code":200,"msg":...,"datas":...}. Image URLs get a small solid PNG, audio and video URLs a
 * small file.
 */
package com.tormevex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

public class Backend {

    public interface Route {
        /** Returns a Reply, or any other object, which goes out as JSON. */
        Object handle(Req req) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static Backend backend;

    public final Store store = new Store();
    private final HttpServer server;
    private final TlsTunnel tls;

    private Backend() throws Exception {
        ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
        tls = new TlsTunnel(this::serve, executor);
    }

    /**
     * Starts the server once and points the JVM's HTTP and HTTPS proxies at it (and HTTPS at a
     * socket factory that trusts its certificate), again at each call: a
     * Robolectric sandbox of another graphics mode has a server of its own.
     */
    public static synchronized Backend start() {
        if (backend == null) {
            try {
                backend = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            MediaRoutes.register();
            AdRoutes.register();
            ShellRoutes.register();
            UserRoutes.register();
            ListenRoutes.register();
            TataRoutes.register();
            ReadRoutes.register();
            BookRoutes.register();
            RadioRoutes.register();
            VideoRoutes.register();
            TingshuRoutes.register();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.tls.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.tls.client().getSocketFactory());
        return backend;
    }

    public static Store store() {
        return start().store;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** h is the "h=" handler name, or null for a route by host and path alone. */
    public static void route(String host, String path, String h, Route r) {
        ROUTES.put(host + path + (h == null ? "" : "#" + h), r);
    }

    public static Map<String, Object> ok(Object datas) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "ok");
        m.put("datas", datas);
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 500);
        m.put("msg", msg);
        m.put("datas", null);
        return m;
    }

    /** Page numbers start at 1; a page past the end is empty. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private void serve(HttpExchange ex) {
        try {
            Req req = new Req(ex, store);
            Route r = ROUTES.get(req.host + req.path + "#" + req.h);
            if (r == null) {
                r = ROUTES.get(req.host + req.path);
            }
            if (r == null) {
                r = ROUTES.get("*" + req.path.substring(req.path.lastIndexOf('.') + 1).toLowerCase());
            }
            Object out = r == null ? null : r.handle(req);
            Reply reply = out == null ? new Reply(404, "text/plain", "not found".getBytes())
                    : out instanceof Reply ? (Reply) out
                    : new Reply(200, "application/json;charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A request: host, path, the "h=" name, whether it came over TLS and every query, form and multipart field. */
    public static class Req {
        public final String host;
        public final boolean secure;
        public final String path;
        public final String h;
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final byte[] body;
        public final Store store;

        Req(HttpExchange ex, Store store) throws Exception {
            this.store = store;
            URI uri = ex.getRequestURI();
            String hostHeader = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = hostHeader.replaceAll(":\\d+$", "");
            path = uri.getRawPath();
            method = ex.getRequestMethod();
            secure = ex instanceof HttpsExchange;
            parse(uri.getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            h = params.get("h");
        }

        private void parse(String query) throws Exception {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A value the app URL-encodes before its form encoding, so it arrives encoded once; null when absent. */
        public String decoded(String name) throws Exception {
            String s = params.get(name);
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
