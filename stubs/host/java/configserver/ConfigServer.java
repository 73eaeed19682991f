// Stand-in for the remote config server, for runs and tests on this machine (loopback only).
// GET /v1/cloud/config answers with the entries of a JSON data file, in the form the app's
// RemoteConfigLoader reads; GET /download/<name> serves the APK file it was given.
package configserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The data file holds {"entries":[{"func_type":3,"section":"popup","priority":1,
 * "key_value":{"review_popup":1}}, ...]}. key_value may be a JSON object or a string; it is sent
 * as a string, with "${base_url}" and "${apk_url}" replaced by this server's addresses. An entry
 * may carry "match": {"param":"value", ...}; it is then served only to requests whose query
 * parameters hold those values. The file is read again for every request, so it can be changed
 * between fetches. Requests lacking one of the app's parameters get 400.
 */
public final class ConfigServer implements Closeable {

    /** The parameters the app sends with every config request. */
    public static final List<String> PARAMS = List.of(
            "mcc", "locale", "tail_id", "apkversion", "osversion", "platform", "app_id");

    private final Path dataFile;
    private final Path apkFile;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /** Serves on a free loopback port. */
    public ConfigServer(Path dataFile, Path apkFile) throws IOException {
        this(dataFile, apkFile, 0);
    }

    public ConfigServer(Path dataFile, Path apkFile, int port) throws IOException {
        this.dataFile = dataFile;
        this.apkFile = apkFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/cloud/config", this::config);
        server.createContext("/download/", this::download);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "config-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** The base address, e.g. http://127.0.0.1:40123, for the app's remote.config.url property. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Where the APK file is served. */
    public String apkUrl() {
        return url() + "/download/" + apkFile.getFileName();
    }

    /** The query parameters of every config request answered or refused so far, oldest first. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void config(HttpExchange exchange) throws IOException {
        try (exchange) {
            answer(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            requests.add(query);
            for (String param : PARAMS) {
                if (!query.containsKey(param)) {
                    send(exchange, 400, "text/plain", ("missing parameter " + param).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            JsonArray data = new JsonArray();
            JsonObject file = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
            for (JsonElement element : file.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                if (!matches(entry.getAsJsonObject("match"), query)) {
                    continue;
                }
                JsonElement keyValue = entry.get("key_value");
                String text = keyValue.isJsonPrimitive() ? keyValue.getAsString() : keyValue.toString();
                JsonObject item = new JsonObject();
                item.addProperty("func_type", entry.get("func_type").getAsInt());
                item.addProperty("section", entry.get("section").getAsString());
                item.addProperty("priority", entry.has("priority") ? entry.get("priority").getAsInt() : 0);
                item.addProperty("key_value", text.replace("${apk_url}", apkUrl()).replace("${base_url}", url()));
                data.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // An unreadable data file is the server's fault, not the request's.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/download/".length());
            if (!"GET".equals(exchange.getRequestMethod()) || !name.equals(apkFile.getFileName().toString())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apkFile));
        }
    }

    private static boolean matches(JsonObject match, Map<String, String> query) {
        if (match == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> condition : match.entrySet()) {
            if (!condition.getValue().getAsString().equals(query.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: ConfigServer DATA_FILE APK_FILE [PORT]; serves until the process is stopped. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ConfigServer DATA_FILE APK_FILE [PORT]");
            System.exit(2);
        }
        ConfigServer server = new ConfigServer(Paths.get(args[0]), Paths.get(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("config server at " + server.url() + ", APK at " + server.apkUrl());
    }
}
