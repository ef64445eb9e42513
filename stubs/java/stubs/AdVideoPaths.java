package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in server paths for the ads SDK's video side, called from AdPaths: a plain stand-in
 * for the video ad server, not a rebuilt one.
 * /vast/pause and /vast/oad answer the VAST documents of stubs/data/ads-video/ (pause.xml, oad.xml),
 * /vast/files/NAME serves that directory's media and image files, /vast/track and /vast/landing answer
 * 200. Every request is recorded in StubServer.hits().
 */
final class AdVideoPaths {

    static final String DIR = "stubs/data/ads-video";

    private AdVideoPaths() {
    }

    static void register(HttpServer server) {
        server.createContext("/vast/pause", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "application/xml; charset=utf-8", read("pause.xml"));
        });
        server.createContext("/vast/oad", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "application/xml; charset=utf-8", read("oad.xml"));
        });
        server.createContext("/vast/files/", exchange -> {
            StubServer.hit(exchange);
            String name = exchange.getRequestURI().getPath().substring("/vast/files/".length());
            File file = new File(DIR, name);
            if (name.isEmpty() || name.contains("/") || name.endsWith(".xml") || !file.isFile()) {
                StubServer.respond(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = name.endsWith(".png") ? "image/png" : "video/mp4";
            StubServer.respond(exchange, 200, type, Files.readAllBytes(file.toPath()));
        });
        server.createContext("/vast/track", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "text/plain", new byte[0]);
        });
        server.createContext("/vast/landing", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>landing page</body></html>".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(DIR, name).toPath());
    }
}
