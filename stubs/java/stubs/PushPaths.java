package stubs;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server paths for the push client (issue 3): the push-token upload keeps each uploaded token
 * with its query ({@link #tokens()}, token to query map) and answers the {status, statusText} JSON; the
 * beacon records each log's query ({@link #beacons()}).
 */
final class PushPaths {

    private PushPaths() {
    }

    static void register(HttpServer server) {
        server.createContext("/mobile_user/push/openflatform/uploadtoken.json", exchange -> {
            StubServer.hit(exchange);
            Map<String, String> query = StubServer.query(exchange);
            String token = query.get("devicetoken");
            String answer;
            if (token == null || token.isEmpty()) {
                answer = "{\"status\":40001,\"statusText\":\"devicetoken missing\"}";
            } else {
                tokens().put(token, query);
                answer = "{\"status\":200,\"statusText\":\"OK\"}";
            }
            StubServer.respond(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/mc.gif", exchange -> {
            StubServer.hit(exchange);
            beacons().add(StubServer.query(exchange));
            StubServer.respond(exchange, 200, "application/json",
                    "{\"status\":200,\"statusText\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Each uploaded push token with the query that brought it. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, String>> tokens() {
        return (Map<String, Map<String, String>>) StubServer.shared().computeIfAbsent("push.tokens",
                k -> new ConcurrentHashMap<String, Map<String, String>>());
    }

    /** The query of each beacon hit, in order. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> beacons() {
        return (List<Map<String, String>>) StubServer.shared().computeIfAbsent("push.beacons",
                k -> new CopyOnWriteArrayList<Map<String, String>>());
    }
}
