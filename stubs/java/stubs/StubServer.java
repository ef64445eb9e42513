package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in server: answers every path that the code calls, on 127.0.0.1:80, where stubs/hosts sends the
 * code's host names. Each part registers its paths in its own *Paths class beside this one.
 *
 * Tests and the start run in Robolectric sandboxes, each with its own copy of these classes; the server is
 * started once per JVM and everything it shares (the hits it recorded, what the paths keep) lives in
 * {@link #shared()}, a map of JDK types kept in the system properties.
 */
public final class StubServer {

    private static final String KEY = "stubs.StubServer.shared";

    private StubServer() {
    }

    /** Starts the server unless this JVM already runs it. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> start() {
        Map<String, Object> shared = (Map<String, Object>) System.getProperties().get(KEY);
        if (shared != null) {
            return shared;
        }
        shared = new ConcurrentHashMap<>();
        shared.put("hits", new CopyOnWriteArrayList<String>());
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                hit(exchange);
                respond(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            });
            NetPaths.register(server);
            PushPaths.register(server);
            PluginPaths.register(server);
            AdPaths.register(server);
            server.start();
            shared.put("server", server);
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in server cannot listen on 127.0.0.1:80", e);
        }
        System.getProperties().put(KEY, shared);
        return shared;
    }

    /** What the server shares across sandboxes. */
    public static Map<String, Object> shared() {
        return start();
    }

    /** Every request seen, as "METHOD host/path?query". */
    @SuppressWarnings("unchecked")
    public static List<String> hits() {
        return (List<String>) shared().get("hits");
    }

    public static void hit(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        hits().add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
    }

    public static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    public static Map<String, String> form(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
