/*
 * Stand-in for the servers this app talks to and that can't be had here: the platform's servers
 * (login pages, JSON-RPC, receipts, analytics), the game server and the ad server. One JDK
 * HttpsServer on a loopback port, serving TLS with the key that the build makes
 * (target/standin.p12, trusted by the test and start JVMs). Each area adds its routes in a class
 * of its own beside this one; answers are computed from the request and the in-memory state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The port that the settings shipped with the app name for the platform and game servers. */
    public static final int PORT = 18443;

    private final HttpsServer server;
    /** Every request seen, "METHOD path?query", for runs and tests to look at. */
    public final List<String> requests = new ArrayList<>();

    private StandInServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    }

    private static final Map<Integer, StandInServer> RUNNING = new java.util.HashMap<>();

    /**
     * Starts a server on the given loopback port, or hands back the one this JVM already runs
     * there (its request log cleared), so that the tests of one run can share it.
     */
    public static synchronized StandInServer start(int port) throws Exception {
        StandInServer s = RUNNING.get(port);
        if (s == null) {
            s = new StandInServer(port);
            s.server.start();
            RUNNING.put(port, s);
        }
        synchronized (s.requests) {
            s.requests.clear();
        }
        return s;
    }

    /** The server stays up for the rest of the run; a later start hands it back. */
    public void stop() {
    }

    /** Routes a path prefix to a handler, in place of an earlier one; the request is logged first. */
    public void route(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThereYet) {
            // first route on this path
        }
        server.createContext(path, exchange -> {
            synchronized (requests) {
                String q = exchange.getRequestURI().getRawQuery();
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (q == null ? "" : "?" + q));
            }
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    public boolean saw(String pathPrefix) {
        synchronized (requests) {
            for (String r : requests) {
                if (r.substring(r.indexOf(' ') + 1).startsWith(pathPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Decodes a query string or a form body. */
    public static Map<String, String> params(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
