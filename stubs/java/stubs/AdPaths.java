package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in server paths for the ads SDK. A plain stand-in, not an ad service: the
 * image-text request (/adgtr/) answers the ads that stubs/data/ads/imagetext/<itemspaceid>.json lists
 * for the item space asked for, or the ad server's no-ad answer (error "1") when there is no such file;
 * /adconfig answers stubs/data/ads/adconfig.json; /adimg/ serves the ad images; the tracking and device
 * pings (/count/, /mdevice, the third-party monitors' /3rd/) are recorded in the hits and answered 200.
 */
final class AdPaths {

    static final String DATA = "stubs/data/ads/";

    private AdPaths() {
    }

    static void register(HttpServer server) {
        server.createContext("/adgtr/", exchange -> {
            StubServer.hit(exchange);
            String itemspace = StubServer.query(exchange).getOrDefault("itemspaceid", "");
            File ads = new File(DATA + "imagetext/" + itemspace.replaceAll("[^0-9A-Za-z_]", "") + ".json");
            byte[] body = ads.isFile() ? Files.readAllBytes(ads.toPath())
                    : ("{\"error\":\"1\",\"itemspaceid\":\"" + itemspace + "\",\"impressionid\":\"\","
                    + "\"viewmonitor\":\"\",\"clickmonitor\":\"\"}").getBytes(StandardCharsets.UTF_8);
            StubServer.respond(exchange, 200, "application/json; charset=utf-8", body);
        });
        server.createContext("/adconfig", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "application/json", Files.readAllBytes(new File(DATA + "adconfig.json").toPath()));
        });
        server.createContext("/adimg/", exchange -> {
            StubServer.hit(exchange);
            File image = new File(DATA + "adimg/" + new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                StubServer.respond(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                StubServer.respond(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            }
        });
        HttpHandler ping = exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "text/plain", new byte[0]);
        };
        server.createContext("/count/", ping);
        server.createContext("/mdevice", ping);
        server.createContext("/3rd/", ping);
        // the video side: its own paths
        AdVideoPaths.register(server);
    }
}
