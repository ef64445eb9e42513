package stubs;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in server paths for the push client (issue 3).
 */
final class PushPaths {

    private PushPaths() {
    }

    static void register(HttpServer server) {
    }
}
