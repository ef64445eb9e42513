package stubs;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in server paths for the plugin framework (issues 4 and 5).
 */
final class PluginPaths {

    private PluginPaths() {
    }

    static void register(HttpServer server) {
    }
}
