package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in server paths for the networking library, used by its tests:
 * /net/json answers a JSON object echoing the path and query, /net/missing a 404, /net/empty an
 * empty 200, /net/image.png a solid PNG of the size asked for (w, h), and /net/echo records the
 * Range header and the form body it got (shared "net.range", "net.body") and answers "echo".
 */
final class NetPaths {

    private NetPaths() {
    }

    static void register(HttpServer server) {
        server.createContext("/net/json", exchange -> {
            StubServer.hit(exchange);
            StringBuilder json = new StringBuilder("{\"path\":\"").append(exchange.getRequestURI().getPath())
                    .append("\",\"query\":{");
            for (Iterator<Map.Entry<String, String>> it = StubServer.query(exchange).entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> e = it.next();
                json.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                json.append(it.hasNext() ? "," : "");
            }
            json.append("}}");
            StubServer.respond(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/net/missing", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 404, "text/plain", "missing".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/net/empty", exchange -> {
            StubServer.hit(exchange);
            StubServer.respond(exchange, 200, "application/json", new byte[0]);
        });
        server.createContext("/net/image.png", exchange -> {
            StubServer.hit(exchange);
            Map<String, String> q = StubServer.query(exchange);
            StubServer.respond(exchange, 200, "image/png", png(Integer.parseInt(q.getOrDefault("w", "8")),
                    Integer.parseInt(q.getOrDefault("h", "8"))));
        });
        server.createContext("/net/echo", NetPaths::echo);
    }

    private static void echo(HttpExchange exchange) throws IOException {
        StubServer.hit(exchange);
        String range = exchange.getRequestHeaders().getFirst("Range");
        StubServer.shared().put("net.range", range == null ? "" : range);
        StubServer.shared().put("net.body", new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        StubServer.respond(exchange, range == null ? 200 : 206, "text/plain", "echo".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
