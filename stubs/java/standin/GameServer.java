/*
 * Stand-in for the game server (boot mode server "localhost:18443/dff"): the session handshake
 * (authorizeAPIPath hands out a request token; sessionAPIPath takes the token and the verifier
 * that the platform gave for it, checks them with the platform's record in SocialApi and starts a
 * session cookie), the start page, and the item purchase's create/close transaction paths.
 * "maintenance" answers 503 and "deniedCountry" answers "Country denied." for the handshake.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GameServer {
    public static final String BASE = "/dff";

    public static volatile boolean maintenance;
    public static volatile boolean deniedCountry;
    /** Request tokens handed out; session ids started; transactions by id, with their item data. */
    public static final Set<String> requestTokens = new LinkedHashSet<>();
    public static final Set<String> sessions = new LinkedHashSet<>();
    public static final Map<String, String> transactions = new LinkedHashMap<>();
    public static final Set<String> closedTransactions = new LinkedHashSet<>();

    private GameServer() {
    }

    public static void register(StandInServer server) {
        server.route(BASE + "/api/authorize", GameServer::authorize);
        server.route(BASE + "/api/session", GameServer::session);
        server.route(BASE + "/page/", GameServer::page);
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
        if (!known || verifier == null || !verifier.equals(SocialApi.verifiers.get(token))) {
            StandInServer.reply(ex, 200, "application/json", "{\"success\":false}");
            return;
        }
        String sid = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.add(sid);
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

    private static Map<String, String> args(HttpExchange ex) throws IOException {
        String q = "POST".equals(ex.getRequestMethod()) ? StandInServer.body(ex) : ex.getRequestURI().getRawQuery();
        return StandInServer.params(q);
    }

    private static void createTransaction(HttpExchange ex) throws IOException {
        String itemData = args(ex).get("itemData");
        if (itemData == null || itemData.isEmpty()) {
            StandInServer.reply(ex, 200, "application/json", "{\"success\":false}");
            return;
        }
        String id = "tx-" + UUID.randomUUID();
        synchronized (transactions) {
            transactions.put(id, itemData);
        }
        StandInServer.reply(ex, 200, "application/json", "{\"success\":true,\"transactionId\":\"" + id + "\"}");
    }

    private static void closeTransaction(HttpExchange ex) throws IOException {
        Map<String, String> a = args(ex);
        String id = a.get("transactionId");
        boolean ok;
        synchronized (transactions) {
            ok = id != null && a.get("itemData") != null && a.get("itemData").equals(transactions.get(id)) && closedTransactions.add(id);
        }
        StandInServer.reply(ex, 200, "application/json", ok ? "{\"success\":true,\"transactionId\":\"" + id + "\"}" : "{\"success\":false}");
    }
}
