package stubs;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server paths for the push client: the push-token upload keeps each uploaded token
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
        registerPushServer(server);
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

    // ---- the stand-in push server, which the push plugin (com.sohu.pushsdk) calls at
    // ---- http://push-server.example/push/: register a token; messages held for a token, handed out once as a
    // ---- JSON array of their texts.

    private static void registerPushServer(HttpServer server) {
        server.createContext("/push/register", exchange -> {
            StubServer.hit(exchange);
            List<String> registered = registeredTokens();
            String pushToken;
            synchronized (registered) {
                pushToken = "push-token-" + (registered.size() + 1);
                registered.add(pushToken);
            }
            long expire = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
            String answer = "{\"appToken\":\"app-" + pushToken + "\",\"pushToken\":\"" + pushToken
                    + "\",\"appTokenExpire\":" + expire + ",\"pushTokenExpire\":" + expire + "}";
            StubServer.respond(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/push/message", exchange -> {
            StubServer.hit(exchange);
            holdMessage(StubServer.query(exchange).get("token"), new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            StubServer.respond(exchange, 200, "application/json", "{\"status\":200}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/push/messages", exchange -> {
            StubServer.hit(exchange);
            List<String> messages = heldMessages().remove(String.valueOf(StubServer.query(exchange).get("token")));
            JsonArray answer = new JsonArray();
            if (messages != null) {
                for (String message : messages) {
                    answer.add(message);
                }
            }
            StubServer.respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The push tokens the push server handed out, in order. */
    @SuppressWarnings("unchecked")
    static List<String> registeredTokens() {
        return (List<String>) StubServer.shared().computeIfAbsent("pushserver.tokens",
                k -> new CopyOnWriteArrayList<String>());
    }

    /** Holds a message (its text, JSON or not) for a token until the push plugin fetches it. */
    static void holdMessage(String token, String text) {
        heldMessages().computeIfAbsent(token, k -> new CopyOnWriteArrayList<String>()).add(text);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> heldMessages() {
        return (Map<String, List<String>>) StubServer.shared().computeIfAbsent("pushserver.held",
                k -> new ConcurrentHashMap<String, List<String>>());
    }
}
