/*
 * Describes an HTTP request as a URL, method, tag, headers and an optional body. Instances are
 * made only through the nested builder. The builder collects query parameters, URL-encoding their
 * values, and appends them to the base URL when build runs. The second builder constructor starts
 * from an existing request to derive a modified one.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikUtils;

public class HttpRequest2 {
    private final URL url;
    private final HttpMethod method;
    private final String tag;
    private final Map<String, String> headers;
    private final String body;

    String getBody() {
        return body;
    }

    String getTag() {
        return tag;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    HttpMethod getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Private, so HttpRequestBuilder.build is the only way to create an instance.
     */
    private HttpRequest2(final URL url, final HttpMethod method, final String tag, final Map<String, String> headers, final String body) {
        this.url = url;
        this.method = method;
        this.tag = tag;
        this.headers = headers;
        this.body = body;
    }

    public static class HttpRequestBuilder {
        private String baseUrl;
        private HttpMethod method;
        private final Map<String, String> headers;
        private final Map<String, String> queryParams;
        private String tag;
        private String body;

        public HttpRequestBuilder(String baseUrl) {
            this.baseUrl = baseUrl;
            // Starts as GET unless setMethod changes it.
            this.method = HttpMethod.GET;
            this.headers = new HashMap<String, String>();
            this.queryParams = new HashMap<String, String>();
        }

        public HttpRequestBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder addQueryParam(String name, String value) {
            // Only the value is encoded, not the name. Adding the same name again replaces the
            // earlier value.
            queryParams.put(name, LorlevikUtils.urlEncode(value));
            return this;
        }

        public HttpRequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public HttpRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpRequestBuilder addHeader(String field, String value) {
            headers.put(field, value);
            return this;
        }

        public HttpRequest2 build() {
            if (!queryParams.isEmpty()) {
                StringBuilder params = new StringBuilder();

                if (baseUrl.contains("?")) {
                    params.append("&");
                } else {
                    params.append("?");
                }
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    params.append(entry.getKey());
                    params.append("=");
                    params.append(entry.getValue());
                    params.append("&");
                }

                // Removes the trailing "&" left by the last entry.
                params.delete(params.length() - 1, params.length());
                // This changes baseUrl itself, so a second build on the same builder appends the
                // parameters again.
                baseUrl += params.toString();
            }

            URL requestUrl;
            try {
                requestUrl = new URL(baseUrl);
            } catch (MalformedURLException e) {
                // Turns the checked MalformedURLException into an unchecked exception.
                throw new IllegalStateException("illegal URL: " + baseUrl);
            }
            return new HttpRequest2(requestUrl, method, tag, headers, body);
        }

        /**
         * The URL already holds the earlier query string, so new parameters are joined with "&".
         * The headers map is the original request's own map, so addHeader here also changes that
         * request.
         */
        public HttpRequestBuilder(HttpRequest2 request) {
            this.baseUrl = request.getUrl().toString();
            this.method = request.getMethod();
            this.headers = request.getHeaders();
            this.tag = request.getTag();
            this.body = request.getBody();
            this.queryParams = new HashMap<String, String>();
        }
    }
}
