/*
 * Signs the player in to Twitter with OAuth 1.0a and posts a status. authorize asks for a request
 * token and opens the browser. The browser returns to Dot, which passes the intent to
 * receiveOAuthCallback, and that exchanges the verifier for an access token kept in preferences.
 * showTweetDialog then posts with that token. Every network call goes through request, which signs
 * a POST on a new thread and answers on the main thread. The static instance and pendingAuthorize
 * carry the sign-in across the browser round trip, so authorize must run on the same instance
 * before the callback arrives.
 */
package jp.obtarel.dot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.ralnevan.android.sphybrid.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Twitter for the page: OAuth 1.0a sign-in in the browser (the callback URL twitterCallbackURL
 * comes back to Dot), the access token and screen name kept in the preferences "twitter", and a
 * tweet dialog that posts the status. The API's address is the setting twitterApiURL.
 */
public class TwitterBridge {
    private static final String PREFS = "twitter";

    /**
     * The most recently constructed bridge; the static entry points reach the pending sign-in and
     * the request token secret through it.
     */
    private static TwitterBridge instance;
    private final Dot activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by authorize and cleared when the sign-in fails or its callback is taken, so only one
     * return from the browser is handled.
     */
    private Callback pendingAuthorize;
    /**
     * Secret of the request token, needed to sign the access-token exchange; it stays empty until
     * a request token has been answered.
     */
    private String requestTokenSecret = "";

    public interface Callback {
        void onSuccess();

        void onError();
    }

    public interface CallbackWithArgs {
        void onSuccess(Object... objects);

        void onError(Object... objects);
    }

    public interface DialogCallback {
        void onSuccess();

        void onCanceled();

        void onError();
    }

    private final String apiUrl;

    public TwitterBridge(Dot activity) {
        this.activity = activity;
        // The API base is read from a string resource looked up by name, and every endpoint path
        // is appended to it.
        apiUrl = activity.getString(activity.getResources().getIdentifier("twitterApiURL", "string", activity.getPackageName()));
        instance = this;
    }

    public boolean hasAccessToken() {
        // Only the key's presence is checked, not whether the token still works.
        return prefs().contains("oauth_token");
    }

    public void clearAccessToken() {
        // Clearing every key also drops the screen name, so getAccountName answers onError
        // afterwards.
        prefs().edit().clear().commit();
    }

    public void getAccountName(CallbackWithArgs callback) {
        // The name is only present after a completed sign-in; before that, the callback gets
        // onError with no arguments.
        String name = prefs().getString("screen_name", null);
        if (name != null) {
            callback.onSuccess(name);
        } else {
            callback.onError();
        }
    }

    /** Gets a request token, then opens the sign-in page; receiveOAuthCallback finishes it. */
    public void authorize(final Callback callback) {
        pendingAuthorize = callback;
        // The request-token call carries oauth_callback as its one parameter, with no token and an
        // empty token secret.
        request("/oauth/request_token", "oauth_callback", AppConfig.getTwitterCallbackUrl(), null, "", new CallbackWithArgs() {
            public void onSuccess(Object... objects) {
                // The body is form encoded, so prefixing "?" lets Uri read its fields as a query.
                // For example, oauth_token=a&oauth_token_secret=b yields a and b.
                Uri answer = Uri.parse("?" + objects[0]);
                requestTokenSecret = answer.getQueryParameter("oauth_token_secret");
                // The sign-in page opens in an outside browser, and the caller's callback stays
                // pending until the browser comes back.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(apiUrl + "/oauth/authenticate?oauth_token=" + answer.getQueryParameter("oauth_token"))));
            }

            public void onError(Object... objects) {
                pendingAuthorize = null;
                callback.onError();
            }
        });
    }

    /** The sign-in page sends the browser to twitterCallbackURL?oauth_token=..&oauth_verifier=.. */
    public static void receiveOAuthCallback(Intent intent) {
        Uri data = intent.getData();
        // Intents are ignored when there is no pending sign-in, when they have no data, or when
        // their data is not the callback URL.
        if (instance == null || instance.pendingAuthorize == null || data == null
                || !data.toString().startsWith(String.valueOf(AppConfig.getTwitterCallbackUrl()))) {
            return;
        }
        final Callback callback = instance.pendingAuthorize;
        // Cleared before the exchange, so a repeated callback intent finds nothing pending and
        // does nothing.
        instance.pendingAuthorize = null;
        final TwitterBridge bridge = instance;
        // The verifier is the one parameter, signed with the request token and the secret kept by
        // authorize.
        bridge.request("/oauth/access_token", "oauth_verifier", data.getQueryParameter("oauth_verifier"),
                data.getQueryParameter("oauth_token"), bridge.requestTokenSecret, new CallbackWithArgs() {
                    public void onSuccess(Object... objects) {
                        Uri answer = Uri.parse("?" + objects[0]);
                        // The token, secret and screen name are stored together; hasAccessToken,
                        // getAccountName and showTweetDialog read them.
                        bridge.prefs().edit()
                                .putString("oauth_token", answer.getQueryParameter("oauth_token"))
                                .putString("oauth_token_secret", answer.getQueryParameter("oauth_token_secret"))
                                .putString("screen_name", answer.getQueryParameter("screen_name"))
                                .commit();
                        callback.onSuccess();
                    }

                    public void onError(Object... objects) {
                        callback.onError();
                    }
                });
    }

    /** Shows the text (message and url) for editing; Tweet posts it with the stored token. */
    public static void showTweetDialog(Dot activity, String message, String url, String imageUrl, final DialogCallback callback) {
        // Constructing a bridge also sets it as instance, so later static calls share it.
        final TwitterBridge bridge = instance != null ? instance : new TwitterBridge(activity);
        if (!bridge.hasAccessToken()) {
            callback.onError();
            return;
        }
        final EditText text = new EditText(activity);
        // With message "Hi" and url "u" the text is "Hi u"; a null or empty url leaves the message
        // alone.
        text.setText(url == null || url.isEmpty() ? message : message + " " + url);
        String packageName = activity.getPackageName();
        new AlertDialog.Builder(activity)
                .setView(text)
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getIdentifier("twitter_tweet_button", "string", packageName), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = bridge.prefs();
                        // The edited text is sent as the status, signed with the stored token;
                        // missing keys fall back to empty strings.
                        bridge.request("/1.1/statuses/update.json", "status", text.getText().toString(),
                                prefs.getString("oauth_token", ""), prefs.getString("oauth_token_secret", ""), new CallbackWithArgs() {
                                    public void onSuccess(Object... objects) {
                                        callback.onSuccess();
                                    }

                                    public void onError(Object... objects) {
                                        callback.onError();
                                    }
                                });
                    }
                })
                .setNegativeButton(activity.getResources().getIdentifier("twitter_cancel_button", "string", packageName), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCanceled();
                    }
                })
                .show();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A signed POST (OAuth 1.0a, HMAC-SHA1) with one parameter; the body is answered on the main thread. */
    private void request(final String path, final String name, final String value, final String token, final String tokenSecret,
                         final CallbackWithArgs callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // TreeMap keeps the parameters sorted by name, which is the order the
                    // signature base string and the header both use.
                    Map<String, String> oauth = new TreeMap<String, String>();
                    oauth.put("oauth_consumer_key", AppConfig.getTwitterConsumerKey());
                    // A random nonce and a timestamp in seconds make each signed request distinct.
                    oauth.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
                    oauth.put("oauth_signature_method", "HMAC-SHA1");
                    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    oauth.put("oauth_version", "1.0");
                    if (token != null) {
                        oauth.put("oauth_token", token);
                    }
                    // The signature covers the oauth parameters and the one request parameter
                    // together, but only the oauth ones go into the header.
                    Map<String, String> all = new TreeMap<String, String>(oauth);
                    all.put(name, value);
                    StringBuilder params = new StringBuilder();
                    for (Map.Entry<String, String> e : all.entrySet()) {
                        params.append(params.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
                    }
                    // The base string is the method, the encoded URL and the encoded parameter
                    // string joined by "&", so each parameter ends up encoded twice.
                    String base = "POST&" + encode(apiUrl + path) + "&" + encode(params.toString());
                    Mac mac = Mac.getInstance("HmacSHA1");
                    // The key is the encoded consumer secret and the encoded token secret joined
                    // by "&"; with no token secret it simply ends in "&".
                    mac.init(new SecretKeySpec((encode(AppConfig.getTwitterConsumerSecret()) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
                    oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
                    StringBuilder header = new StringBuilder("OAuth ");
                    for (Map.Entry<String, String> e : oauth.entrySet()) {
                        // A length of 6 means only "OAuth " has been written, so the first entry
                        // gets no separator.
                        header.append(header.length() == 6 ? "" : ", ").append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", header.toString());
                    try (OutputStream out = connection.getOutputStream()) {
                        // The body holds only the request parameter, encoded the same way as in
                        // the signature so the two match.
                        out.write((encode(name) + "=" + encode(value)).getBytes("UTF-8"));
                    }
                    // Any status other than 200 counts as a failure and reaches onError through
                    // the catch.
                    if (connection.getResponseCode() != 200) {
                        connection.disconnect();
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    final String answer = body.toString("UTF-8");
                    // Results are posted to the main looper, so callers may touch views and
                    // dialogs from their callbacks.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.onSuccess(answer);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, whether from signing, connecting or reading, is handed to
                    // onError as its argument.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        // URLEncoder encodes for HTML forms, so its output is adjusted to OAuth percent encoding:
        // a space becomes %20 instead of "+", "*" becomes %2A, and "~" stays literal. A null input
        // encodes as empty.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
