/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the status code and body
 * as an AdResponse. It sets the method and headers, applies one timeout to both connect and read,
 * and writes the body only for POST. It reads the error stream for 4xx and 5xx responses and the
 * normal stream otherwise. The finally block disconnects and closes the streams whether the call
 * succeeds or throws.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

public class HttpClient {
    public HttpClient() {
        // Starts at 5000 until setTimeout changes it.
        this.timeout = DEFAULT_TIMEOUT;
    }

    private int timeout;

    /**
     * Applies to later execute calls and is used for both the connect and the read timeout. Per
     * HttpURLConnection, 0 means no timeout.
     */
    public void setTimeout(int timeoutMills) {
        this.timeout = timeoutMills;
    }

    public AdResponse execute(HttpRequest2 request) throws IOException {
        URL url = request.getUrl();

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedReader reader = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.getMethod().toString());

            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // addRequestProperty appends, so a repeated key adds another value rather than
                // replacing one.
                connection.addRequestProperty(header.getKey(), header.getValue());
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            // A body on a non-POST request is never sent.
            if (request.getMethod() == HttpMethod.POST && request.getBody() != null) {
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                String requestBody = request.getBody();
                LorlevikInternalLog.dLarge(TAG, String.format(Locale.ROOT, "requestBody: %s", requestBody));
                // getBytes() encodes with the platform default charset.
                outputStream.write(requestBody.getBytes());
            }

            // This call sends the request and blocks until the status line arrives or the timeout
            // expires.
            int responseCode = connection.getResponseCode();

            InputStream inputStream;
            // Integer division groups statuses by class. For example, 404/100 = 4 reads the error
            // stream, while 302/100 = 3 reads the input stream. getInputStream would throw an
            // IOException for 4xx and 5xx.
            if (responseCode / 100 == 4 || responseCode / 100 == 5) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }

            String responseBody = "";
            // getErrorStream can return null when there is no error body, and the body then stays
            // "".
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder buffer = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined with no
                // newlines.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                responseBody = buffer.toString();
            }

            LorlevikInternalLog.d(TAG, "responseCode: %d", responseCode);
            LorlevikInternalLog.d(TAG, "responseBody: %s", responseBody);

            // Non-2xx statuses are returned, not thrown. IOExceptions from connecting, writing or
            // reading propagate to the caller.
            return new AdResponse(request, responseCode, responseBody);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // Close failures are only logged, so they never replace the returned response or an
            // exception already in flight.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LorlevikInternalLog.w(TAG, e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LorlevikInternalLog.w(TAG, e);
                }
            }
        }
    }

    private static final String TAG = "HttpClient";

    private static final int DEFAULT_TIMEOUT = 5000;
}
