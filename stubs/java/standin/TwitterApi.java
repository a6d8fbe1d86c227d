/*
 * Stand-in for the Twitter API (OAuth 1.0a and statuses/update) under /twitter, the address the
 * app's setting twitterApiURL names. Every call must carry a valid HMAC-SHA1 signature of a known
 * consumer; the sign-in page signs in the user its "screen_name" names (the user's part in a
 * browser) and sends the browser to the app's callback with the verifier.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TwitterApi {
    public static final String BASE = "/twitter";
    /** Consumer secrets by key; token secrets by token; request token to [callback, verifier, screen name]; access token to screen name. */
    public static final Map<String, String> consumers = new ConcurrentHashMap<>();
    public static final Map<String, String> tokenSecrets = new ConcurrentHashMap<>();
    public static final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    public static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    public static final List<String> tweets = new ArrayList<>();

    private TwitterApi() {
    }

    public static void register(StandInServer server) {
        server.route(BASE + "/oauth/request_token", e -> signed(e, TwitterApi::requestToken));
        server.route(BASE + "/oauth/authenticate", TwitterApi::authenticate);
        server.route(BASE + "/oauth/access_token", e -> signed(e, TwitterApi::accessToken));
        server.route(BASE + "/1.1/statuses/update.json", e -> signed(e, TwitterApi::update));
    }

    interface Call {
        void answer(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** Checks the Authorization header's signature over the URL, the OAuth and the form parameters. */
    private static void signed(HttpExchange ex, Call call) throws IOException {
        Map<String, String> params = new TreeMap<>(StandInServer.params(StandInServer.body(ex)));
        Map<String, String> oauth = new TreeMap<>();
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        for (String part : header.replaceFirst("^OAuth ", "").split(",\\s*")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                oauth.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1).replace("\"", ""), StandardCharsets.UTF_8));
            }
        }
        String signature = oauth.remove("oauth_signature");
        String consumerSecret = consumers.get(String.valueOf(oauth.get("oauth_consumer_key")));
        String tokenSecret = oauth.containsKey("oauth_token") ? tokenSecrets.get(oauth.get("oauth_token")) : "";
        if (signature == null || consumerSecret == null || tokenSecret == null) {
            StandInServer.reply(ex, 401, "text/plain", "unknown consumer or token");
            return;
        }
        Map<String, String> all = new TreeMap<>(params);
        all.putAll(oauth);
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String url = "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(
                    ("POST&" + encode(url) + "&" + encode(normalized.toString())).getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(signature)) {
                StandInServer.reply(ex, 401, "text/plain", "bad signature");
                return;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        all.put("oauth_token", String.valueOf(oauth.get("oauth_token")));
        call.answer(ex, all);
    }

    private static String[] newToken() {
        String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
        tokenSecrets.put(token, secret);
        return new String[] {token, secret};
    }

    private static void requestToken(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] token = newToken();
        requestTokens.put(token[0], new String[] {p.get("oauth_callback"), null, null});
        StandInServer.reply(ex, 200, "text/plain", "oauth_token=" + token[0] + "&oauth_token_secret=" + token[1] + "&oauth_callback_confirmed=true");
    }

    private static void authenticate(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
        String[] request = requestTokens.get(String.valueOf(q.get("oauth_token")));
        if (request == null || q.get("screen_name") == null) {
            StandInServer.reply(ex, 200, "text/html", "<html><body>Sign in to Twitter</body></html>");
            return;
        }
        request[1] = UUID.randomUUID().toString();
        request[2] = q.get("screen_name");
        ex.getResponseHeaders().set("Location", request[0] + "?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + request[1]);
        StandInServer.reply(ex, 302, "text/plain", "");
    }

    private static void accessToken(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] request = requestTokens.remove(p.get("oauth_token"));
        if (request == null || request[1] == null || !request[1].equals(p.get("oauth_verifier"))) {
            StandInServer.reply(ex, 401, "text/plain", "bad verifier");
            return;
        }
        String[] token = newToken();
        accessTokens.put(token[0], request[2]);
        StandInServer.reply(ex, 200, "text/plain", "oauth_token=" + token[0] + "&oauth_token_secret=" + token[1] + "&screen_name=" + encode(request[2]));
    }

    private static void update(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = accessTokens.get(p.get("oauth_token"));
        if (user == null) {
            StandInServer.reply(ex, 401, "text/plain", "not signed in");
            return;
        }
        synchronized (tweets) {
            tweets.add(user + ": " + p.get("status"));
        }
        StandInServer.reply(ex, 200, "application/json", "{\"id_str\":\"" + tweets.size() + "\",\"text\":\"" + p.get("status").replace("\"", "\\\"") + "\"}");
    }
}
