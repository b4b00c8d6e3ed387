// Stand-in for the vendor's servers (ad rules, promote data, tracking, review status, praise,
// product info, update check, gift codes). One small HTTP server on this machine: each route
// class registers its paths in the static block below and computes its answers from the request
// and the data files beside it, and prints each request it serves ("server> METHOD PATH STATUS").
// HttpUtils sends every request here when the system property
// "fenvabex.server" holds this server's URL.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    public static final ObjectMapper JSON = new ObjectMapper();
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static {
        AdRules.register();
        Tracking.register();
        Promote.register();
        GameApi.register();
    }

    public interface Route {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** A query parameter, "" when absent. */
        public String param(String name) {
            return query.getOrDefault(name, "");
        }

        /** A header by its lower-case name, "" when absent. */
        public String header(String name) {
            return headers.getOrDefault(name.toLowerCase(), "");
        }

        /** The body as JSON. */
        public JsonNode json() throws IOException {
            return JSON.readTree(body.isEmpty() ? "{}" : body);
        }
    }

    public static final class Response {
        public final int status;
        public final byte[] body;
        public final String type;

        public Response(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public Response(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Response ok(Object json) throws IOException {
            return new Response(200, json instanceof String ? (String) json : JSON.writeValueAsString(json));
        }
    }

    /** Serves the path; a path ending in "/" serves every name directly under it. */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** The hex MD5 of the text, as the code signs its requests. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A data file beside the routes, from the class path. */
    public static JsonNode data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return JSON.readTree(in);
        }
    }

    private final HttpServer server;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 (or the given one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests served so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, headers, body);
        received.add(request);
        Route route = ROUTES.getOrDefault(request.path, ROUTES.get(request.path.substring(0, request.path.lastIndexOf('/') + 1)));
        Response response;
        try {
            response = route == null ? new Response(404, "not found") : route.handle(request);
        } catch (IOException | RuntimeException e) {
            response = new Response(400, String.valueOf(e.getMessage()));
        }
        System.out.println("server> " + request.method + " " + request.path + " " + response.status);
        byte[] bytes = response.body;
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: java stubserver.StubServer [port] */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
