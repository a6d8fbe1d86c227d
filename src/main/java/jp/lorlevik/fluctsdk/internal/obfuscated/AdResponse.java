/*
 * Holds the result of one HTTP exchange: the request that was sent, the status code and the body
 * text. All three are set once in the constructor and only read afterwards.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class AdResponse {
    private final HttpRequest2 request;
    private final int statusCode;
    private final String body;

    public AdResponse(HttpRequest2 request, int statusCode, String body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public HttpRequest2 getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Used for logs and messages; the request is not part of the text.
     */
    @Override
    public String toString() {
        return "status code: " + statusCode + " body: " + body;
    }
}
