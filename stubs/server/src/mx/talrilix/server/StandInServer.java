package mx.talrilix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's servers (sign-in, billing and account services that can't be had here): a small HTTP server
 * on this machine holding its state in memory, seeded from talrilix-data.json. Every answer is computed from the
 * request and that state. Nothing is charged: payments are refused unless a test sets {@link #paymentsApproved}.
 */
public class StandInServer {

    /** The billing side answers unpaid; only a test may switch it to approve. */
    public static volatile boolean paymentsApproved = false;

    private final HttpServer http;
    final JsonObject data;
    final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    /** One endpoint: method and path (a trailing '*' matches any rest of the path). */
    interface Route {
        Reply handle(Request request) throws Exception;
    }

    static final class Request {
        String method;
        String path;
        String rest;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        JsonObject body = new JsonObject();
        String raw = "";

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String field(String name) {
            if (body.has(name) && !body.get(name).isJsonNull()) return body.get(name).getAsString();
            return query.get(name);
        }
    }

    static final class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, JsonElement body) {
            this(status, body.toString(), "application/json; charset=utf-8");
        }

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/talrilix-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Endpoints.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            Route route = null;
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                String key = entry.getKey();
                String pattern = key.substring(key.indexOf(' ') + 1);
                if (!key.startsWith(request.method + " ")) continue;
                if (pattern.endsWith("*") && request.path.startsWith(pattern.substring(0, pattern.length() - 1))) {
                    request.rest = request.path.substring(pattern.length() - 1);
                    route = entry.getValue();
                    break;
                }
                if (pattern.equals(request.path)) {
                    route = entry.getValue();
                    break;
                }
            }
            reply = route == null ? new Reply(404, error("404", "No existe " + request.method + " " + request.path)) : route.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, error("500", String.valueOf(e)));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        request.path = uri.getPath();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        try (InputStream in = exchange.getRequestBody()) {
            request.raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (request.raw.trim().startsWith("{")) request.body = JsonParser.parseString(request.raw).getAsJsonObject();
        return request;
    }

    // ---- state helpers -------------------------------------------------------------------------------------------

    JsonArray accounts() {
        return data.getAsJsonArray("accounts");
    }

    JsonObject accountByUser(String user) {
        for (JsonElement a : accounts()) {
            if (a.getAsJsonObject().get("user").getAsString().equalsIgnoreCase(user)) return a.getAsJsonObject();
        }
        return null;
    }

    JsonObject accountByNumber(String number) {
        for (JsonElement a : accounts()) {
            if (a.getAsJsonObject().get("cvNumberAccount").getAsString().equals(number)) return a.getAsJsonObject();
        }
        return null;
    }

    String newSession(JsonObject account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static final Gson GSON = new Gson();
}
