package jp.obtarel.android.http.util;

import java.util.List;
import java.util.Map;

/**
 * An HTTP answer with an error status: the status, the message and the answer's headers.
 */
public class HttpResponseException extends Exception {

    public final int statusCode;
    public final Map<String, List<String>> headers;

    public HttpResponseException(int statusCode, String message, Map<String, List<String>> headers) {
        super(message);
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
