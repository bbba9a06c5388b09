/* Stand-in server for every HTTP service the app calls (reader backend, Piano, Snowplow and the
 * others each issue adds): a JDK HttpServer on localhost, in its own process, with its data files in
 * stubs/server/data. Tests and the start launcher run it through StandIn.ensureRunning(). */
package standin;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 8765;

    /** A request as a route sees it: path, query and form fields in one map, raw body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=utf-8",
                    MOSHI.adapter(Object.class).toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final Moshi MOSHI = new Moshi.Builder().build();

    private final Map<String, Route> routes = new TreeMap<>(Collections.reverseOrder());
    private final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Runnable> resets = new ArrayList<>();

    /** Routes by path prefix; the longest matching prefix answers. */
    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** Runs at every /standin/reset, to forget what tests left behind. */
    public void onReset(Runnable reset) {
        resets.add(reset);
    }

    public static Object readData(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return MOSHI.adapter(Object.class).fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> readList(String name) throws IOException {
        return (List<Map<String, Object>>) readData(name);
    }

    public static Map<String, Object> parseJsonObject(String json) throws IOException {
        Type type = Types.newParameterizedType(Map.class, String.class, Object.class);
        return MOSHI.<Map<String, Object>>adapter(type).fromJson(json);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path, params, body);
            Response response = dispatch(request);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (Exception e) {
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
        } finally {
            exchange.close();
        }
    }

    private Response dispatch(Request request) throws Exception {
        if (request.path.equals("/standin/received")) {
            List<Map<String, Object>> matching = new ArrayList<>();
            synchronized (received) {
                for (Map<String, Object> r : received) {
                    if (((String) r.get("path")).startsWith(request.param("path"))) {
                        matching.add(r);
                    }
                }
            }
            return Response.json(matching);
        }
        if (request.path.equals("/standin/reset")) {
            received.clear();
            resets.forEach(Runnable::run);
            return Response.json(Collections.singletonMap("reset", true));
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("path", request.path);
        record.put("params", request.params);
        record.put("body", request.body);
        received.add(record);
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if (request.path.startsWith(entry.getKey())) {
                return entry.getValue().handle(request);
            }
        }
        return Response.json(404, Collections.singletonMap("error", "no route for " + request.path));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        Accounts accounts = new Accounts();
        BackendRoutes.register(server, accounts);
        PianoRoutes.register(server, accounts);
        SnowplowRoutes.register(server);
        KioskRoutes.register(server);
        CatalogRoutes.register(server);
        AdsRoutes.register(server);
        LiveFeedRoutes.register(server);
        C1Routes.register(server, accounts);
        OnboardingRoutes.register(server);
        PagesRoutes.register(server);
        OAuthRoutes.register(server, accounts);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on http://localhost:" + PORT);
    }
}
