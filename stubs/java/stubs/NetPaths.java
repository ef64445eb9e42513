package stubs;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in server paths for the networking library (issue 2).
 */
final class NetPaths {

    private NetPaths() {
    }

    static void register(HttpServer server) {
    }
}
