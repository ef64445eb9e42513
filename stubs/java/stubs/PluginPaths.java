package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in server paths for the plugin framework, standing in for the plugin server
 * (api.plugin-server.example) and the crash server (api.crash-report.example):
 * <ul>
 * <li>POST /api/user/regist.go hands out a uid, the same one for the same gid: {"uid":"..."}.</li>
 * <li>GET /api/client/sdkupgrade.go answers, for each plugin named in the "plugins" parameter that the server
 * holds in a newer version than "pluginVer", its update info: pluginName, verCode, netType, verName, minSdkVer,
 * url, md5 and depends (the update info of the plugins it needs). Gzipped when the client accepts it.</li>
 * <li>POST /api/crash/v2/upload.go keeps the posted crash text (shared "crash.reports", with its query first).</li>
 * <li>GET /plugin-files/... serves the files the server holds, honouring "Range: bytes=N-" with 206.</li>
 * </ul>
 * The plugins held are those a test adds with {@link #holdPlugin}; the md5 is the file's own. {@link #cutOnce} makes the next transfer of a file break off after some bytes.
 */
public final class PluginPaths {

    public static final String FILES_URL = "http://api.plugin-server.example/plugin-files/";

    private PluginPaths() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/user/regist.go", PluginPaths::regist);
        server.createContext("/api/client/sdkupgrade.go", PluginPaths::sdkUpgrade);
        server.createContext("/api/crash/v2/upload.go", PluginPaths::crashUpload);
        server.createContext("/plugin-files/", PluginPaths::file);
        registerLogServer(server);
    }

    /** Holds a plugin: its fields (verCode, verName, minSdkVer, netType, depends) and its file's bytes. */
    public static void holdPlugin(String name, Map<String, String> fields, byte[] file) {
        Map<String, String> plugin = new ConcurrentHashMap<>(fields);
        plugin.put("file", name + "-" + fields.get("verCode") + ".apk");
        files().put(plugin.get("file"), file);
        catalogue().put(name, plugin);
    }

    /** Serves a file at FILES_URL + name. */
    public static void putFile(String name, byte[] content) {
        files().put(name, content);
    }

    /** The next transfer of the file breaks off (the connection closes) after this many bytes. */
    public static void cutOnce(String name, int bytes) {
        map("plugin.cuts").put(name, String.valueOf(bytes));
    }

    /** The Range headers that file requests carried, as "name bytes=N-". */
    public static List<String> ranges() {
        return list("plugin.ranges");
    }

    /** The crash reports posted, each as its query, a line break, then the text. */
    public static List<String> crashReports() {
        return list("crash.reports");
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(String key) {
        return (Map<String, V>) StubServer.shared().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String key) {
        return (List<String>) StubServer.shared().computeIfAbsent(key, k -> new CopyOnWriteArrayList<String>());
    }

    private static Map<String, Map<String, String>> catalogue() {
        return map("plugin.catalogue");
    }

    private static Map<String, byte[]> files() {
        return map("plugin.files");
    }

    private static void regist(HttpExchange exchange) throws IOException {
        StubServer.hit(exchange);
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        Map<String, String> uids = map("plugin.uids");
        String gid = form.containsKey("gid") ? form.get("gid") : "";
        String uid;
        synchronized (uids) {
            uid = uids.get(gid);
            if (uid == null) {
                uid = String.valueOf(10000001 + uids.size());
                uids.put(gid, uid);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        StubServer.respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sdkUpgrade(HttpExchange exchange) throws IOException {
        StubServer.hit(exchange);
        String plugins = StubServer.query(exchange).get("plugins");
        JsonArray answer = new JsonArray();
        if (plugins != null) {
            for (JsonElement element : JsonParser.parseString(plugins).getAsJsonArray()) {
                JsonObject installed = element.getAsJsonObject();
                String name = installed.get("pluginName").getAsString();
                int version = installed.has("pluginVer") ? installed.get("pluginVer").getAsInt() : 0;
                JsonObject info = updateInfo(name);
                if (info != null && info.get("verCode").getAsInt() > version) {
                    answer.add(info);
                }
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        StubServer.respond(exchange, 200, "application/json", body);
    }

    private static JsonObject updateInfo(String name) {
        Map<String, String> plugin = catalogue().get(name);
        if (plugin == null) {
            return null;
        }
        byte[] file = files().get(plugin.get("file"));
        JsonObject info = new JsonObject();
        info.addProperty("pluginName", name);
        info.addProperty("verCode", Integer.parseInt(plugin.get("verCode")));
        info.addProperty("netType", Integer.parseInt(plugin.getOrDefault("netType", "3")));
        info.addProperty("verName", plugin.getOrDefault("verName", plugin.get("verCode")));
        info.addProperty("minSdkVer", Integer.parseInt(plugin.getOrDefault("minSdkVer", "1")));
        info.addProperty("url", FILES_URL + plugin.get("file"));
        info.addProperty("md5", md5(file));
        String depends = plugin.get("depends");
        if (depends != null && !depends.trim().isEmpty()) {
            JsonArray dependInfos = new JsonArray();
            for (String depend : depends.split(",")) {
                JsonObject dependInfo = updateInfo(depend.trim());
                if (dependInfo != null) {
                    dependInfos.add(dependInfo);
                }
            }
            info.add("depends", dependInfos);
        }
        return info;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void crashUpload(HttpExchange exchange) throws IOException {
        StubServer.hit(exchange);
        String text = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        crashReports().add(exchange.getRequestURI().getRawQuery() + "\n" + text);
        StubServer.respond(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange) throws IOException {
        StubServer.hit(exchange);
        String name = exchange.getRequestURI().getPath().substring("/plugin-files/".length());
        byte[] content = files().get(name);
        if (content == null) {
            StubServer.respond(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            ranges().add(name + " " + range);
            if (range.startsWith("bytes=") && range.endsWith("-")) {
                start = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            }
        }
        if (start >= content.length && content.length > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            StubServer.respond(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, content.length - start);
        Object cut = map("plugin.cuts").remove(name);
        OutputStream out = exchange.getResponseBody();
        if (cut == null) {
            out.write(content, start, content.length - start);
            out.close();
        } else {
            // fewer bytes than announced: closing the exchange drops the connection
            out.write(content, start, Math.min(content.length - start, Integer.parseInt((String) cut)));
            out.flush();
            try {
                exchange.close();
            } catch (RuntimeException e) {
                // the short body is the point
            }
        }
    }

    // ---- the stand-in log server, which the log plugin (com.sohu.news.log) posts its lines to at
    // ---- http://log-server.example/log?type=N: each line kept as "N line" in shared "log.lines".

    private static void registerLogServer(HttpServer server) {
        server.createContext("/log", exchange -> {
            StubServer.hit(exchange);
            String type = StubServer.query(exchange).get("type");
            for (String line : new String(StubServer.body(exchange), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    list("log.lines").add(type + " " + line);
                }
            }
            StubServer.respond(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        });
    }
}
