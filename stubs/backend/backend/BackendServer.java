/*
 * A working replacement of the CVPN app's backend API, for running the app here without the
 * real backend. It serves what com.talbelor.cvpn.Api asks for, under the path prefix /android/
 * (so the app's base URL is http://127.0.0.1:PORT/android/):
 *
 *   GET  /android/servers  the server list (id, city, country, country_code, type)
 *   POST /android/users    {"android_id","firebase_id","device_id","server_id"} -> an access token
 *   POST /android/user     header Access-Token, {"android_id","server_id"} -> that server's .ovpn text
 *
 * Every call needs HTTP Basic auth with the server's credentials: system properties backend.user
 * and backend.password, by default "admin" / "YOUR_API_PASSWORD" (what Remote Config
 * serves the app in the build's settings).
 * The servers and their .ovpn texts come from a JSON file, by default stubs/backend/servers.json
 * relative to the working directory, or the system property backend.data.
 *
 * Run in-process:  HttpServer s = BackendServer.start(0);  int port = s.getAddress().getPort();
 * Run standalone:  java -cp <classes>:<gson.jar> backend.BackendServer [port] [data-file]
 * It binds 127.0.0.1 only and keeps issued tokens in memory.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final String PREFIX = "/android/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Server id -> server entry from the data file (with its "ovpn" lines), in file order. */
    private final Map<Integer, JsonObject> servers = new LinkedHashMap<>();
    /** Issued access token -> the android id and server id it was issued for. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final String expectedAuth;

    private BackendServer(Path dataFile, String user, String password) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        JsonObject root = GSON.fromJson(text, JsonObject.class);
        for (JsonElement e : root.getAsJsonArray("servers")) {
            JsonObject server = e.getAsJsonObject();
            servers.put(server.get("id").getAsInt(), server);
        }
        String pair = user + ":" + password;
        expectedAuth = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default data file. */
    public static HttpServer start(int port) throws IOException {
        String data = System.getProperty("backend.data", "stubs/backend/servers.json");
        return start(port, Paths.get(data));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the given data file. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        BackendServer backend = new BackendServer(dataFile,
                System.getProperty("backend.user", "admin"),
                System.getProperty("backend.password", "YOUR_API_PASSWORD"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, backend::handle);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        HttpServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + server.getAddress().getPort() + PREFIX);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (!path.equals(PREFIX + "servers") && !path.equals(PREFIX + "users") && !path.equals(PREFIX + "user")) {
                error(ex, 404, "not found");
            } else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cvpn\"");
                error(ex, 401, "unauthorized");
            } else if (path.equals(PREFIX + "servers")) {
                if (!method.equals("GET")) {
                    notAllowed(ex, "GET");
                } else {
                    listServers(ex);
                }
            } else if (!method.equals("POST")) {
                notAllowed(ex, "POST");
            } else {
                JsonObject body = readJson(ex);
                if (body == null) {
                    error(ex, 400, "malformed JSON body");
                } else if (path.equals(PREFIX + "users")) {
                    createUser(ex, body);
                } else {
                    fetchOvpn(ex, body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private void listServers(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject s : servers.values()) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "city", "country", "country_code", "type"}) {
                item.add(key, s.get(key));
            }
            list.add(item);
        }
        success(ex, list);
    }

    private void createUser(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject server = findServer(body);
        if (server == null) {
            error(ex, 404, "unknown server");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[] {string(body, "android_id"), server.get("id").getAsString()});
        JsonObject response = new JsonObject();
        response.addProperty("access_token", token);
        success(ex, response);
    }

    private void fetchOvpn(HttpExchange ex, JsonObject body) throws IOException {
        String token = ex.getRequestHeaders().getFirst("Access-Token");
        if (token == null || !tokens.containsKey(token)) {
            error(ex, 401, "unknown access token");
            return;
        }
        JsonObject server = findServer(body);
        if (server == null) {
            error(ex, 404, "unknown server");
            return;
        }
        StringBuilder ovpn = new StringBuilder();
        for (JsonElement line : server.getAsJsonArray("ovpn")) {
            ovpn.append(line.getAsString()).append('\n');
        }
        JsonObject response = new JsonObject();
        response.addProperty("ovpn_file", ovpn.toString());
        success(ex, response);
    }

    /** The server named by body.server_id (the app sends it as a string, numbers work too). */
    private JsonObject findServer(JsonObject body) {
        try {
            return servers.get(Integer.parseInt(string(body, "server_id").trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private boolean authorized(String header) {
        return header != null && MessageDigest.isEqual(
                header.trim().getBytes(StandardCharsets.UTF_8), expectedAuth.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = GSON.fromJson(text, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void success(HttpExchange ex, JsonElement response) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("result", "success");
        out.add("response", response);
        send(ex, 200, out);
    }

    private static void notAllowed(HttpExchange ex, String allowed) throws IOException {
        ex.getResponseHeaders().set("Allow", allowed);
        error(ex, 405, "method not allowed");
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("result", "error");
        out.addProperty("message", message);
        send(ex, status, out);
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
