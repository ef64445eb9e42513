package stubs;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in server paths for the ads SDK (issues 6 and 7).
 */
final class AdPaths {

    private AdPaths() {
    }

    static void register(HttpServer server) {
    }
}
