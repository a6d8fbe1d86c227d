package app.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Opaque class containing a http response
 */
public final class HttpResponse {
    /**
     * The body of the response
     */
    public String body = null;
    /**
     * The status code
     */
    public Integer statusCode = -1;
    /**
     * The status line
     */
    public String statusLine = null;
    /**
     * The response headers
     */
    public Map headers = new HashMap();
}
