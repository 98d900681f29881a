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
    /** Each request received, as "METHOD /path", in order. */
    public final java.util.List<String> received = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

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
            received.add(request.method + " " + request.path);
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
        try (InputStream in = exchange.getRequestBody()) {
            request.raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String form = request.raw.contains("=") && !request.raw.trim().startsWith("{") ? request.raw : null;
        for (String query : new String[] {uri.getRawQuery(), form}) {
            if (query == null || query.isEmpty()) continue;
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        if (request.raw.trim().startsWith("{")) request.body = JsonParser.parseString(request.raw).getAsJsonObject();
        return request;
    }

    // ---- state helpers -------------------------------------------------------------------------------------------

    JsonArray accounts() {
        return data.getAsJsonArray("accounts");
    }

    /** The entry (user, password and the account's data) whose user is that e-mail, or null. */
    public JsonObject entryByUser(String user) {
        for (JsonElement a : accounts()) {
            JsonElement u = a.getAsJsonObject().get("user");
            if (user != null && u != null && !u.isJsonNull() && u.getAsString().equalsIgnoreCase(user.trim())) return a.getAsJsonObject();
        }
        return null;
    }

    /** The entry whose account number is that one, or null. */
    JsonObject entryByNumber(String number) {
        for (JsonElement a : accounts()) {
            if (account(a.getAsJsonObject()).get("cvNumberAccount").getAsString().equals(number)) return a.getAsJsonObject();
        }
        return null;
    }

    /** The account as the app's MyAccount reads it. */
    public static JsonObject account(JsonObject entry) {
        return entry.getAsJsonObject("account");
    }

    /**
     * The entry of the session that the request's access token names (Authorization: Bearer, or the gateway's
     * xx-izzi-A-token header), or null when the token is unknown or expired.
     */
    JsonObject session(Request request) {
        String token = request.header("Authorization");
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
        if (token == null) token = request.header("xx-izzi-A-token");
        return token == null ? null : sessions.get(token);
    }

    /** The error every service answers to an unknown or expired access token. */
    static Reply expired() {
        return new Reply(401, error("401", "Tu sesión ha expirado, inicia sesión de nuevo"));
    }

    String newSession(JsonObject entry) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, entry);
        return token;
    }

    /** The envelope the Volley clients read: {code, message, response}. */
    static JsonObject mobile(String code, String message, JsonElement response) {
        JsonObject o = error(code, message);
        o.add("response", response);
        return o;
    }

    /** The envelope Retrofit's TalriLixApiService reads: {error, error_description, response}; success has both empty. */
    static JsonObject wizz(String error, String description, JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        o.add("response", response);
        return o;
    }

    static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static final Gson GSON = new Gson();
}
