/*
 * Stand-in for the platform SDK's servers (the login and session pages under the host that
 * res/values/platform.xml names, the JSON-RPC social API, and the analytics pipe). Apps are registered with their
 * OAuth consumer key and secret, users get tokens at login; every JSON-RPC call is checked against
 * its OAuth 1.0 HMAC-SHA1 signature and body hash before the registered method runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class PlatformServer {

    /** A JSON-RPC method: its params and the calling user (null before login) give its result. */
    public interface Rpc {
        Object call(JSONObject params, String userId) throws Exception;
    }

    /** Thrown by an Rpc to answer with a JSON-RPC error. */
    public static final class RpcError extends Exception {
        public final int code;

        public RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final String RPC_PATH = "/social/api/jsonrpc/v2.03";

    /** consumer key -> consumer secret */
    public static final Map<String, String> apps = new ConcurrentHashMap<>();
    /** access token -> {token secret, user id} */
    public static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    public static final Map<String, Rpc> methods = new ConcurrentHashMap<>();
    /** login id -> {password, user id} */
    public static final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** login session (the PFSESSION cookie) -> user id */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** login page ticket -> whether the page request's OAuth signature held */
    static final Map<String, Boolean> tickets = new ConcurrentHashMap<>();
    /** user id -> the grade the upgrade page gave */
    public static final Map<String, String> grades = new ConcurrentHashMap<>();
    /** The last user id that the login page's easy registration gave. */
    static final AtomicInteger nextUserId = new AtomicInteger(500000);
    /** SDK session checks seen per device id (the SP_SDK_DEVICE_ID cookie). */
    public static final Map<String, Integer> launches = new ConcurrentHashMap<>();

    public static void app(String consumerKey, String consumerSecret) {
        apps.put(consumerKey, consumerSecret);
    }

    public static void user(String loginId, String password, String userId) {
        users.put(loginId, new String[]{password, userId});
    }

    public static void rpc(String method, Rpc handler) {
        methods.put(method, handler);
    }

    /** A new access token and secret for the user. */
    public static String[] issueToken(String userId) {
        String[] pair = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        tokens.put(pair[0], new String[]{pair[1], userId});
        return pair;
    }

    /** Adds the routes; a new server starts with no sessions or tokens (apps, users and methods stay registered). */
    public static void install(StandInServer server) {
        sessions.clear();
        tokens.clear();
        tickets.clear();
        launches.clear();
        grades.clear();
        server.route("/_sdk_chk_initialize", PlatformServer::initialize);
        server.route(RPC_PATH, PlatformServer::jsonRpc);
        server.route("/_lg", e -> page(e, PlatformServer::loginPage));
        server.route("/_lg_submit", e -> page(e, PlatformServer::loginSubmit));
        server.route("/_sdk_chk_and_auth", e -> page(e, x -> credentials(x, "session_callback")));
        server.route("/_sdk_chk2", e -> page(e, x -> credentials(x, "session_callback")));
        server.route("/_sdk_auth", e -> page(e, x -> credentials(x, "oauth_callback")));
        server.route("/_sdk_logout", e -> page(e, x -> logout(x, "ngcore:///logout_complete")));
        server.route("/_logout", e -> page(e, x -> logout(x, "ngcore:///session_callback?please_login=1")));
        server.route("/_quick_upgrade_sdk_pf", e -> page(e, PlatformServer::upgrade));
        server.route("/_sdk_debug_auth", e -> page(e, PlatformServer::debugAuth));
        AnalyticsServer.register(server);
    }

    interface Page {
        void answer(HttpExchange exchange) throws Exception;
    }

    static void page(HttpExchange exchange, Page page) throws java.io.IOException {
        try {
            page.answer(exchange);
        } catch (java.io.IOException e) {
            throw e;
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    /** Sends the web view on to another address, as the pages do (302 with a Location). */
    static void redirect(HttpExchange exchange, String location) throws java.io.IOException {
        exchange.getResponseHeaders().set("Location", location);
        StandInServer.reply(exchange, 302, "text/plain", "");
    }

    /** The user of the request's login session cookie, or null. */
    static String sessionUser(HttpExchange exchange) {
        String session = cookies(exchange).get("PFSESSION");
        return session == null ? null : sessions.get(session);
    }

    /** Whether a page address carries a valid OAuth 1.0 signature of a registered app. */
    static boolean signedQuery(HttpExchange exchange) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String signature = params.remove("oauth_signature");
        String secret = apps.get(URLDecoder.decode(params.getOrDefault("oauth_consumer_key", ""), StandardCharsets.UTF_8));
        if (signature == null || secret == null) {
            return false;
        }
        String token = URLDecoder.decode(params.getOrDefault("oauth_token", ""), StandardCharsets.UTF_8);
        String[] tokenInfo = token.isEmpty() ? new String[]{""} : tokens.get(token);
        if (tokenInfo == null) {
            return false;
        }
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        return URLDecoder.decode(signature, StandardCharsets.UTF_8).equals(sign("GET", url, params, secret, tokenInfo[0]));
    }

    static String sign(String method, String url, TreeMap<String, String> encodedParams, String consumerSecret, String tokenSecret) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : encodedParams.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String base = enc(method) + "&" + enc(url) + "&" + enc(query.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((consumerSecret + "&" + tokenSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The login page: a form for the login id and password, tied to this request by a ticket. Given
     * a game's easy-login values (nickname, birthday, gender) by a signed request, it registers a new
     * player with them and logs the player in.
     */
    static void loginPage(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandInServer.params(exchange.getRequestURI().getRawQuery());
        if (!query.getOrDefault("nickname", "").isEmpty() && signedQuery(exchange)) {
            String userId = String.valueOf(nextUserId.incrementAndGet());
            SocialApi.addUser(userId, query.get("nickname"), true)
                    .put("birthday", query.getOrDefault("birthday", "")).put("gender", query.getOrDefault("gender", ""));
            String session = UUID.randomUUID().toString();
            sessions.put(session, userId);
            exchange.getResponseHeaders().add("Set-Cookie", "PFSESSION=" + session + "; Path=/");
            redirect(exchange, callback("session_callback", userId, true));
            return;
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, signedQuery(exchange));
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body><form method='post' action='/_lg_submit'>"
                + "<input type='hidden' name='ticket' value='" + ticket + "'>"
                + "<input name='login_id'><input name='password' type='password'><input type='submit'></form></body></html>");
    }

    /** The login form's answer: a session cookie and the credentials, or the form again. */
    static void loginSubmit(HttpExchange exchange) throws Exception {
        Map<String, String> form = StandInServer.params(StandInServer.body(exchange));
        Boolean signed = tickets.remove(form.getOrDefault("ticket", ""));
        String[] user = users.get(form.getOrDefault("login_id", ""));
        if (signed == null || user == null || !user[0].equals(form.get("password"))) {
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body>ログインIDまたはパスワードが違います</body></html>");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user[1]);
        exchange.getResponseHeaders().add("Set-Cookie", "PFSESSION=" + session + "; Path=/");
        redirect(exchange, callback("session_callback", user[1], signed));
    }

    /** ngcore:///<command> with the user's new token, or an error when the app's signature failed. */
    static String callback(String command, String userId, boolean signed) throws Exception {
        JSONObject info = new JSONObject();
        if (signed) {
            String[] token = issueToken(userId);
            info.put("credentials", new JSONObject().put("oauth_token", token[0]).put("oauth_token_secret", token[1]));
        } else {
            info.put("error", "invalid signature");
        }
        String app = new JSONObject().put("vc_name", "コイン").put("vc_unit_name", "枚").toString();
        return "ngcore:///" + command + "?user_id=" + enc(userId) + "&logged_in=1&credentialsInfo=" + enc(info.toString()) + "&app_info=" + enc(app);
    }

    /** The session checks: the logged-in user's new credentials, or a request to log in. */
    static void credentials(HttpExchange exchange, String command) throws Exception {
        String userId = sessionUser(exchange);
        redirect(exchange, userId == null ? "ngcore:///" + command + "?please_login=1" : callback(command, userId, signedQuery(exchange)));
    }

    /** Ends the login session and revokes its user's tokens. */
    static void logout(HttpExchange exchange, String next) throws Exception {
        String session = cookies(exchange).get("PFSESSION");
        String userId = session == null ? null : sessions.remove(session);
        tokens.values().removeIf(t -> t[1] != null && t[1].equals(userId));
        exchange.getResponseHeaders().add("Set-Cookie", "PFSESSION=; Path=/; Max-Age=0");
        redirect(exchange, next);
    }

    /**
     * The sandbox's debug login (JSON, no page): a registered login id needs its password; any other
     * id is a debug account of that user id. The app's OAuth signature must hold.
     */
    static void debugAuth(HttpExchange exchange) throws Exception {
        Map<String, String> q = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String loginId = q.getOrDefault("debug_login_id", "");
        String password = q.getOrDefault("debug_login_pw", "");
        String[] user = users.get(loginId);
        if (!signedQuery(exchange) || loginId.isEmpty() || password.isEmpty() || (user != null && !user[0].equals(password))) {
            StandInServer.reply(exchange, 401, "application/json", new JSONObject().put("error", "invalid login").toString());
            return;
        }
        String userId = user != null ? user[1] : loginId;
        String session = UUID.randomUUID().toString();
        sessions.put(session, userId);
        exchange.getResponseHeaders().add("Set-Cookie", "PFSESSION=" + session + "; Path=/");
        String[] token = issueToken(userId);
        StandInServer.reply(exchange, 200, "application/json", new JSONObject().put("user_id", userId)
                .put("oauth_token", token[0]).put("oauth_token_secret", token[1]).toString());
    }

    /** The upgrade page: records the grade for the session's user and closes. */
    static void upgrade(HttpExchange exchange) throws Exception {
        String userId = sessionUser(exchange);
        String grade = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("grade", "");
        if (userId != null) {
            grades.put(userId, grade);
        }
        redirect(exchange, "ngcore:///upgrade_callback?status=" + (userId != null ? "ok" : "error") + "&grade=" + enc(grade));
    }

    static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> map = new TreeMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    /** The SDK's launch report: counts the device's launches. */
    static void initialize(HttpExchange exchange) throws java.io.IOException {
        try {
            initializeJson(exchange);
        } catch (java.io.IOException e) {
            throw e;
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    static void initializeJson(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String device = cookies(exchange).getOrDefault("SP_SDK_DEVICE_ID", "unknown");
        int n = "1".equals(query.get("on_launch")) ? launches.merge(device, 1, Integer::sum) : launches.getOrDefault(device, 0);
        StandInServer.reply(exchange, 200, "application/json", new JSONObject().put("status", "ok").put("launches", n).toString());
    }

    static void jsonRpc(HttpExchange exchange) throws java.io.IOException {
        try {
            jsonRpcJson(exchange);
        } catch (java.io.IOException e) {
            throw e;
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    static void jsonRpcJson(HttpExchange exchange) throws Exception {
        String body = StandInServer.body(exchange);
        JSONObject answer = new JSONObject().put("jsonrpc", "2.0");
        try {
            JSONObject request = new JSONObject(body);
            answer.put("id", request.opt("id"));
            String userId = verify(exchange, body);
            Rpc method = methods.get(request.optString("method"));
            if (method == null) {
                throw new RpcError(-32601, "method not found: " + request.optString("method"));
            }
            Object result = method.call(request.optJSONObject("params") == null ? new JSONObject() : request.optJSONObject("params"), userId);
            answer.put("result", result == null ? JSONObject.NULL : result);
        } catch (RpcError e) {
            answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
        } catch (Exception e) {
            answer.put("error", new JSONObject().put("code", -32603).put("message", String.valueOf(e)));
        }
        StandInServer.reply(exchange, 200, "application/json", answer.toString());
    }

    /** Checks the OAuth 1.0 header; answers the user the token stands for, or the requestor id before login. */
    static String verify(HttpExchange exchange, String body) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            throw new RpcError(401, "no OAuth header");
        }
        TreeMap<String, String> params = new TreeMap<>();
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            params.put(part.substring(0, eq).trim(), part.substring(eq + 2, part.length() - 1));
        }
        String signature = URLDecoder.decode(params.remove("oauth_signature"), StandardCharsets.UTF_8);
        String consumerSecret = apps.get(URLDecoder.decode(params.get("oauth_consumer_key"), StandardCharsets.UTF_8));
        if (consumerSecret == null) {
            throw new RpcError(401, "unknown consumer");
        }
        String token = URLDecoder.decode(params.getOrDefault("oauth_token", ""), StandardCharsets.UTF_8);
        String[] tokenInfo = token.isEmpty() ? new String[]{"", null} : tokens.get(token);
        if (tokenInfo == null) {
            throw new RpcError(401, "unknown token");
        }
        String bodyHash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(body.getBytes(StandardCharsets.UTF_8)));
        if (!bodyHash.equals(URLDecoder.decode(params.getOrDefault("oauth_body_hash", ""), StandardCharsets.UTF_8))) {
            throw new RpcError(401, "body hash mismatch");
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        String base = enc(exchange.getRequestMethod()) + "&" + enc(url) + "&" + enc(query.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((consumerSecret + "&" + tokenInfo[0]).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        if (!Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature)) {
            throw new RpcError(401, "invalid signature");
        }
        return tokenInfo[1];
    }

    /** OAuth's percent-encoding (RFC 3986): a space is %20, and * and ~ follow the RFC. */
    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
