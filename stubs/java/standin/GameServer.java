/*
 * Stand-in for the game server (boot mode server "localhost:18443/dff"): the session handshake
 * (authorizeAPIPath hands out a request token; sessionAPIPath takes the token and the verifier
 * that the platform gave for it, checks them with the platform's record in SocialApi, finds the
 * user the verifier was made for and starts a session cookie), the start page, and the item
 * purchase: create makes the platform bank transaction of the session's user for the item that
 * itemData names, close opens and closes it once the user has authorized it in the app.
 * "maintenance" answers 503 and "deniedCountry" answers "Country denied." for the handshake.
 * Static content ("/dff/static/<file>", what the content proxy downloads) is served from the
 * folder staticFolder names, which the run or test fills; a file not there answers 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GameServer {
    public static final String BASE = "/dff";

    public static volatile boolean maintenance;
    public static volatile boolean deniedCountry;
    /** The folder the static content is served from; none until the run or test names one. */
    public static volatile File staticFolder;
    /** Request tokens handed out; session ids to their platform user. */
    public static final Set<String> requestTokens = new LinkedHashSet<>();
    public static final Map<String, String> sessions = new LinkedHashMap<>();

    private GameServer() {
    }

    public static void register(StandInServer server) {
        server.route(BASE + "/api/authorize", GameServer::authorize);
        server.route(BASE + "/api/session", GameServer::session);
        server.route(BASE + "/page/", GameServer::page);
        server.route(BASE + "/static/", GameServer::staticFile);
        server.route(BASE + "/purchase/create", GameServer::createTransaction);
        server.route(BASE + "/purchase/close", GameServer::closeTransaction);
    }

    private static boolean refused(HttpExchange ex) throws IOException {
        if (maintenance) {
            StandInServer.reply(ex, 503, "text/plain", "Service Unavailable");
            return true;
        }
        if (deniedCountry) {
            StandInServer.reply(ex, 403, "text/plain", "Country denied.");
            return true;
        }
        return false;
    }

    private static void authorize(HttpExchange ex) throws IOException {
        if (refused(ex)) {
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (requestTokens) {
            requestTokens.add(token);
        }
        StandInServer.reply(ex, 200, "application/json", "{\"oauth_token\":\"" + token + "\"}");
    }

    private static void session(HttpExchange ex) throws IOException {
        if (refused(ex)) {
            return;
        }
        Map<String, String> p = StandInServer.params(StandInServer.body(ex));
        String token = p.get("oauth_token");
        String verifier = p.get("verifier");
        boolean known;
        synchronized (requestTokens) {
            known = token != null && requestTokens.remove(token);
        }
        String user = null;
        for (String id : SocialApi.users.keySet()) {
            if (UUID.nameUUIDFromBytes((token + ":" + id).getBytes()).toString().equals(verifier)) {
                user = id;
            }
        }
        if (!known || verifier == null || !verifier.equals(SocialApi.verifiers.get(token)) || user == null) {
            StandInServer.reply(ex, 200, "application/json", "{\"success\":false}");
            return;
        }
        String sid = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(sid, user);
        }
        ex.getResponseHeaders().add("Set-Cookie", "http_session_sid=" + sid + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "persistent_login=" + token.substring(0, 8) + "; Path=/");
        StandInServer.reply(ex, 200, "application/json", "{\"success\":true}");
    }

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring((BASE + "/page/").length());
        StandInServer.reply(ex, 200, "text/html", "<html><head><title>" + path + "</title></head><body><h1>" + path
                + "</h1><script>var $ = {nativefn: {}};</script></body></html>");
    }

    /** A file of staticFolder; HEAD answers its size only. */
    private static void staticFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring((BASE + "/static/").length());
        File folder = staticFolder;
        File file = folder == null || name.contains("..") ? null : new File(folder, name);
        if (file == null || !file.isFile()) {
            StandInServer.reply(ex, 404, "text/plain", "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            // the JDK server sends no length of its own for a HEAD
            ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static Map<String, String> args(HttpExchange ex) throws IOException {
        String q = "POST".equals(ex.getRequestMethod()) ? StandInServer.body(ex) : ex.getRequestURI().getRawQuery();
        return StandInServer.params(q);
    }

    /** The platform user of the request's session cookie, or null. */
    private static String sessionUser(HttpExchange ex) {
        String cookies = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        for (String cookie : cookies.split(";\\s*")) {
            if (cookie.startsWith("http_session_sid=")) {
                synchronized (sessions) {
                    return sessions.get(cookie.substring("http_session_sid=".length()));
                }
            }
        }
        return null;
    }

    private static void createTransaction(HttpExchange ex) throws IOException {
        String user = sessionUser(ex);
        String itemData = args(ex).get("itemData");
        String answer = "{\"success\":false}";
        if (user != null && itemData != null) {
            try {
                // itemData as the page gave it: an item id, or its JSON form (sphybrid sends JSON.stringify)
                Object itemId = new JSONTokener(itemData).nextValue();
                JSONObject line = new JSONObject().put("item", new JSONObject().put("id", String.valueOf(itemId))).put("quantity", 1);
                String id = BankApi.call("bankdebit.create", new JSONObject().put("transaction",
                        new JSONObject().put("items", new JSONArray().put(line))), user).getString("result");
                answer = "{\"success\":true,\"transactionId\":\"" + id + "\"}";
            } catch (JSONException | IllegalArgumentException e) {
                answer = "{\"success\":false,\"reason\":\"" + e.getMessage() + "\"}";
            }
        }
        StandInServer.reply(ex, 200, "application/json", answer);
    }

    private static void closeTransaction(HttpExchange ex) throws IOException {
        String user = sessionUser(ex);
        String id = args(ex).get("transactionId");
        String answer = "{\"success\":false}";
        if (user != null && id != null) {
            try {
                for (String state : new String[] {"open", "closed"}) {
                    BankApi.call("bankdebit.update", new JSONObject().put("transactionId", id)
                            .put("transaction", new JSONObject().put("state", state)), user);
                }
                answer = "{\"success\":true,\"transactionId\":\"" + id + "\"}";
            } catch (JSONException | IllegalArgumentException e) {
                answer = "{\"success\":false,\"reason\":\"" + e.getMessage() + "\"}";
            }
        }
        StandInServer.reply(ex, 200, "application/json", answer);
    }
}
