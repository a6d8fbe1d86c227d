/*
 * Signs outgoing HTTP requests with OAuth 1.0 HMAC-SHA1 and sends JSON-RPC 2.0 calls through them.
 * The constructor rejects incomplete credentials. execute then either builds an Authorization
 * header or, when header mode is off, appends the OAuth parameters and signature to the query
 * string, and finally hands the request to the inherited execute. callMethod wraps a method name
 * and params in a JSON-RPC envelope, posts it, and routes the reply through a
 * ForwardingJsonHandler so the caller's handler gets the unwrapped result.
 */
package app.rpc;

import app.activity.SdkConfigHolder;
import app.http.HttpRequestBuilder;
import app.http.PipesResponseCallback;
import app.support.HashUtil;
import app.support.OAuthRequest;
import app.support.ServerParams;

import android.util.Log;

import com.ralnevan.android.Platform;
import com.ralnevan.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import jp.obtarel.android.http.HttpRequest;

import app.http.QueryParam;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestClient extends HttpRequestBuilder {

    /**
     * 1 selects the signed OAuth 1.0 header and 2 a fixed bearer value; execute resets any other
     * value to 1.
     */
    public int oauthVersion;
    public final boolean useAuthHeader;
    public final ServerParams credentials;
    /**
     * Recreated from the credentials at the start of each execute, so state kept on the previous
     * signer is not reused by the next request.
     */
    public OAuthRequest signer;

    public RequestClient(ServerParams credentials) throws InvalidCredentialsConfigurationException {
        useAuthHeader = true;

        if (!isValidCredentials(credentials)) {
            throw new InvalidCredentialsConfigurationException();
        }

        this.credentials = credentials;
        this.signer = new OAuthRequest(credentials);
        resetUserAgent();
        oauthVersion = 1;
    }

    /**
     * Returns true only when the consumer key and secret are both non-empty; with both null the
     * result is false whatever the token values. For example, key "k" with secret "" gives false.
     */
    public static boolean isValidCredentials(ServerParams credentials) {
        if (credentials == null) {
            return false;
        }
        if (credentials.consumerKey == null && credentials.consumerSecret == null) {
            String str = credentials.accessToken;
            if (str == null || str.length() == 0) {
                String secret = credentials.tokenSecret;
                if (secret == null || secret.length() == 0) {
                    return false;
                }
            }
        }
        if (credentials.consumerKey == null || credentials.consumerSecret == null
                || credentials.consumerKey.length() == 0 || credentials.consumerSecret.length() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public final void execute(HttpRequest httpRequest, PipesResponseCallback responseHandler) {
        signer = new OAuthRequest(credentials);
        if (useAuthHeader) {
            String auth = "";
            if (oauthVersion == 2) {
                auth = "bearer: null";
            } else {

                if (oauthVersion != 1) {
                    Log.e("RalnevanHttpClient", "Unimplemented oauth version used: " + oauthVersion
                            + ". Default to v1");
                    oauthVersion = 1;
                }

                // The query params are copied, so the two xoauth entries take part in signing and
                // in the header without being added to the request itself.
                List<QueryParam> queryParams = new ArrayList<>(httpRequest.getQueryParams());
                try {
                    queryParams.add(new QueryParam("xoauth_requestor_id", SdkConfigHolder.instance.userId));
                    queryParams.add(new QueryParam("xoauth_mobile_carrier", URLEncoder.encode(Platform.getInstance().mobileCarrier, "UTF-8")));
                } catch (UnsupportedEncodingException ex) {

                }
                OAuthRequest oauth = signer;
                String method = httpRequest.getMethod();
                // baseUrl comes from the inherited builder; the signature base uses this full URL,
                // not just the path.
                String url = baseUrl + httpRequest.getPath();
                String body = httpRequest.getBody();
                // The Authorization header is built once and cached on the signer
                if (oauth.header == null) {
                    oauth.reset();
                    // A TreeMap orders the parameters by name and keeps only the last value for a
                    // repeated name before they are encoded into the signer's params.
                    TreeMap<String, String> sortedParams = new TreeMap<>();
                    for (QueryParam nv : queryParams) {
                        sortedParams.put(nv.name, nv.value);
                    }
                    // Signing uses the global SDK settings, not the credentials passed to the
                    // constructor, which only seed the signer.
                    oauth.credentials = SdkConfigHolder.instance.settings;
                    try {
                        for (String key : sortedParams.keySet()) {
                            String value = sortedParams.get(key);
                            oauth.params.put(OAuthRequest.percentEncode(key), OAuthRequest.percentEncode(value));
                        }
                        oauth.params.put("oauth_consumer_key", OAuthRequest.percentEncode(oauth.credentials.consumerKey));
                        oauth.params.put("oauth_nonce", OAuthRequest.percentEncode(OAuthRequest.generateNonce()));
                        oauth.params.put("oauth_signature_method", OAuthRequest.percentEncode("HMAC-SHA1"));
                        // The timestamp is whole seconds since the epoch; convert truncates, so
                        // 1,700,000,000,999 ms becomes 1700000000.
                        oauth.params.put("oauth_timestamp",
                                OAuthRequest.percentEncode(Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(),
                                        TimeUnit.MILLISECONDS))));
                        oauth.params.put("oauth_token", OAuthRequest.percentEncode(oauth.credentials.accessToken));
                        oauth.params.put("oauth_version", OAuthRequest.percentEncode("1.0"));
                        // The Base64 SHA-1 of the body is signed along with the other parameters,
                        // which ties the body to the signature.
                        String bodyHash = HashUtil.sha1Base64(body);
                        oauth.params.put("oauth_body_hash", OAuthRequest.percentEncode(bodyHash));
                        String signatureBase = OAuthRequest.buildSignatureBase(method, url, oauth.params);
                        // The HMAC key is the consumer secret and token secret joined by &; by
                        // Java string concatenation, a null token secret becomes the text null.
                        String signature = HashUtil.hmacSha1Base64(
                                oauth.credentials.consumerSecret + "&" + oauth.credentials.tokenSecret, signatureBase);
                        oauth.params.put("oauth_signature", OAuthRequest.percentEncode(signature));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Only keys starting with oauth_ or xoauth_ enter the header, comma-separated
                    // with quoted values, so ordinary query params are signed but left out. Two
                    // such entries give OAuth oauth_nonce="n",oauth_token="t".
                    oauth.header = "OAuth ";
                    int count = 0;
                    for (Map.Entry<String, String> entry : oauth.params.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!key.startsWith("oauth_") && !key.startsWith("xoauth_")) {
                            continue;
                        }
                        if (count != 0) {
                            oauth.header = oauth.header + ",";
                        }
                        oauth.header = oauth.header + key + "=\"" + value + "\"";
                        count++;
                    }
                }
                auth = oauth.header;
            }

            httpRequest.setHeader("Authorization", auth);
            String language = Locale.getDefault().getLanguage();
            // A root locale has an empty language, in which case en is sent.
            if (language.length() == 0) {
                Log.e("RalnevanHttpClient", "RalnevanHttpClient - Unable to get default locale for this device, using en instead");
                language = "en";
            }
            httpRequest.setHeader("Accept-Language", language);
        } else {
            // In this branch the OAuth values travel as query parameters. They are added to the
            // request first, then the loop copies every query param into the signer, and the
            // signature is appended last, so it is not part of what it signs.
            String url = baseUrl + httpRequest.getPath();
            try {
                signer.reset();
                httpRequest.addQueryParam("oauth_consumer_key", signer.credentials.consumerKey);
                httpRequest.addQueryParam("oauth_nonce", OAuthRequest.generateNonce());
                httpRequest.addQueryParam("oauth_signature_method", "HMAC-SHA1");
                httpRequest.addQueryParam("oauth_timestamp", Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS)));
                String token = signer.credentials.accessToken;
                // oauth_token is left out when the access token is null or empty.
                if (token != null && token.length() > 0) {
                    httpRequest.addQueryParam("oauth_token", signer.credentials.accessToken);
                }
                httpRequest.addQueryParam("oauth_version", "1.0");
                for (QueryParam nv : httpRequest.getQueryParams()) {
                    signer.params.put(nv.name, OAuthRequest.percentEncode(nv.value));
                }
                String signatureBase = OAuthRequest.buildSignatureBase(httpRequest.getMethod(), url, signer.params);
                httpRequest.addQueryParam("oauth_signature", HashUtil.hmacSha1Base64(
                        signer.credentials.consumerSecret + "&" + signer.credentials.tokenSecret, signatureBase));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Both branches end here, where the inherited execute sends the request and reports to
        // responseHandler.
        super.execute(httpRequest, responseHandler);
    }

    public final void callMethod(String method, JSONObject json, CallbackResponseHandler handler) {
        JSONObject request = new JSONObject();
        try {
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            // The id is the current time in whole seconds as a string, so two calls within the
            // same second share an id.
            request.put("id", Long.toString((new Date().getTime()) / 1000));
            request.put("params", json);

            HttpRequest postRequest = new HttpRequest();
            postRequest.setHeader("Content-type", "application/json; charset=utf-8");
            postRequest.setBody(request.toString());
            postRequest.setMethod("POST");

            // Through this wrapper, the caller's onResult receives the result member rather than
            // the whole JSON-RPC reply.
            this.execute(postRequest, new ForwardingJsonHandler(handler));
        } catch (JSONException e) {
            // A JSON building failure is reported through the handler's Throwable onError with a
            // null body. Unless a subclass overrides that method, CallbackResponseHandler maps it
            // to a network-unavailable error.
            Throwable t = new Throwable("10002:Network Unavailable");
            handler.onError(t, null);
        }
    }
}
