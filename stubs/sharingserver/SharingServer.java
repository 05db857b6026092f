/*
 * Stand-in for the food-sharing server (not available here), for tests and the README example:
 * HTTPS on 127.0.0.1 at a free port, with the JVM's default key store as its certificate (the
 * build makes one for 127.0.0.1 and points javax.net.ssl.keyStore and trustStore at it). It
 * serves GET widget/{owner}, answering the payload the caller put for that owner, 401 without the
 * caller's bearer token, 404 for an owner with no payload, or a status the caller set; and
 * GET images/{name}, the image bytes the caller put. The app reaches it through the apiBase stored
 * in its credentials.
 */
package sharingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public final class SharingServer implements AutoCloseable {
    private final HttpsServer server;
    private final String token;
    private final Map<String, byte[]> widgets = new ConcurrentHashMap<>();
    private final Map<String, Integer> errors = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger widgetRequests = new AtomicInteger();

    public SharingServer(String token) throws IOException, NoSuchAlgorithmException {
        this.token = token;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/widget/", this::serveWidget);
        server.createContext("/images/", exchange -> {
            byte[] image = images.get(name(exchange, "/images/"));
            respond(exchange, image == null ? 404 : 200, image);
        });
        server.start();
    }

    public String apiBase() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void putWidget(String owner, String json) {
        errors.remove(owner);
        widgets.put(owner, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers widget/{owner} with this status and no payload. */
    public void putError(String owner, int status) {
        errors.put(owner, status);
    }

    /** Serves the bytes under images/{name} and returns their URL. */
    public String putImage(String name, byte[] bytes) {
        images.put(name, bytes);
        return apiBase() + "images/" + name;
    }

    public int widgetRequests() {
        return widgetRequests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serveWidget(HttpExchange exchange) throws IOException {
        widgetRequests.incrementAndGet();
        String owner = name(exchange, "/widget/");
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            respond(exchange, 401, null);
        } else if (errors.containsKey(owner)) {
            respond(exchange, errors.get(owner), null);
        } else {
            byte[] payload = widgets.get(owner);
            respond(exchange, payload == null ? 404 : 200, payload);
        }
    }

    private static String name(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
