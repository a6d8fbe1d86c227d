/*
 * Holds shared request settings (headers, timeouts, user agent, base URL, retry limit) and applies
 * them to the connection that HttpRequest.getURLConnection returns in a map holding "connection"
 * and an optional "body". execute hands the configured connection to an AsyncRequestTask on the
 * thread-pool executor after pruning pendingTasks. executeSync connects, writes and reads on the
 * calling thread and returns an HttpResponse. Both paths go through applyHeaders, so settings must
 * be changed before a request starts to affect it.
 */
package app.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.WeakHashMap;

import jp.obtarel.android.http.HttpRequest;

import app.support.SdkInfo;

public class HttpRequestBuilder {

    public static final String DEFAULT_USER_AGENT = String.format(
            "ralnevan-http-client/%s",
            "1.4.0");
    /**
     * Starts as a copy of defaultHeaders; applyHeaders copies every entry onto each connection.
     */
    public final HashMap headers;
    /**
     * Weak keys are Contexts and values are lists of weak references to tasks, so an entry
     * disappears once its Context is collected.
     */
    public final WeakHashMap pendingTasks;
    /**
     * Passed to each AsyncRequestTask; with 5, a retriable request can run up to 6 times.
     */
    public int maxRetries = 5;
    /**
     * Both timeouts are in milliseconds: 30 s to connect and 10 s per read.
     */
    public int connectTimeout = 30 * 1000;
    public int readTimeout = 10 * 1000;
    public String userAgent = DEFAULT_USER_AGENT;
    public String baseUrl = "";
    public int priority;

    public HttpRequestBuilder() {
        this.pendingTasks = new WeakHashMap();
        this.headers = new HashMap();
        this.headers.putAll(defaultHeaders());
    }

    /** @suppress */
    public final void setBaseUrl(String value) {
        // A null argument becomes "", so getURLConnection always receives a string.
        final String base = value == null ? "" : value;
        this.baseUrl = base;
    }

    public final void resetUserAgent() {
        // Builds the value from SdkInfo constants, for example "nativesdk-android/1.14.1".
        userAgent = SdkInfo.RALNEVAN_CLIENT_TYPE + "-android/" + SdkInfo.RALNEVAN_CLIENT_VERSION;
    }

    /** @suppress */
    public static void setCookieStore(final CookieStore cookieStore) {
        // A null policy makes CookieManager use its default policy; installing it as the
        // process-wide default makes later HttpURLConnections share this store.
        CookieManager cookieManager = new CookieManager(cookieStore, null);
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Executes the HTTP request defined in the passed in HttpRequest object on a separate
     * thread. The result is delivered through the given callback.
     * @param httpRequest request to execute
     * @param callback receiver of the response events
     */
    public void execute(final HttpRequest httpRequest, PipesResponseCallback callback) {
        final Map map = httpRequest.getURLConnection(this.baseUrl, null);

        if (map != null) {
            // A map without a "connection" entry yields null here; the task then does no work and
            // reports an IllegalStateException.
            final HttpURLConnection connection = this.applyHeaders(map);
            final AsyncRequestTask requestTask = new AsyncRequestTask(
                connection,
                callback,
                httpRequest,
                (String) map.get("body"),
                this.maxRetries);

            // Prunes each Context's list, dropping references whose task was collected or has
            // FINISHED status.
            for (final Object o : this.pendingTasks.keySet()) {
                final Context context = (Context) o;
                final List<WeakReference<AsyncRequestTask>> pendingPerContext =
                    (List<WeakReference<AsyncRequestTask>>) this.pendingTasks.get(context);
                final Iterator<WeakReference<AsyncRequestTask>> i =
                    pendingPerContext.iterator();
                while (i.hasNext()) {
                    final WeakReference<AsyncRequestTask> weakRef = i.next();

                    if (weakRef.get() == null ||
                        weakRef.get().getStatus() == AsyncTask.Status.FINISHED) {
                        i.remove();
                    }
                }
            }

            // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing on
            // AsyncTask's serial executor.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // This path calls onError directly, so no start or complete events are sent.
            callback.onError(
                new IllegalStateException("Could not create respone handler!"),
                null);
        }
    }

    public final HttpResponse executeSync(final HttpRequest httpRequest)
        throws IOException {

        final HttpResponse response = new HttpResponse();
        final Map map = httpRequest.getURLConnection(this.baseUrl, null);
        if (map == null) {
            throw new IOException("Could not create connection");
        }
        final HttpURLConnection connection = this.applyHeaders(map);

        try {
            // The body, when present, is written after connect; writeBody needs doOutput set on
            // the connection.
            connection.connect();
            final String body = (String) map.get("body");
            if (body != null) {
                writeBody(connection, body);
            }

            // Reading the status code blocks until the response headers arrive.
            response.statusCode = connection.getResponseCode();
            response.headers = connection.getHeaderFields();
            // With HttpURLConnection, the null key returns the status line, for example "HTTP/1.1
            // 200 OK".
            response.statusLine = connection.getHeaderField(null);

            ByteArrayInputStream responseHandle = null;
            InputStream input = null;
            try {
                input = connection.getInputStream();
                if (input != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int c = input.read();
                    while (c != -1) {
                        baos.write(c);
                        c = input.read();
                    }
                    responseHandle = new ByteArrayInputStream(baos.toByteArray());
                }
            } catch (final IOException ex) {
                // Error statuses make getInputStream throw; the error stream still lets the body
                // be returned alongside the status code.
                input = connection.getErrorStream();
                if (input != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int c = input.read();
                    while (c != -1) {
                        baos.write(c);
                        c = input.read();
                    }
                    responseHandle = new ByteArrayInputStream(baos.toByteArray());
                }
            }

            // If neither stream was available, body stays null while statusCode and headers are
            // still filled.
            if (responseHandle != null) {
                final Scanner scanner = new Scanner(responseHandle).useDelimiter("\\A");
                response.body = scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            // Only the text of the original exception is kept; it is not attached as a cause.
            IOException exception = new IOException(e.toString());
            throw exception;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Returns the default headers used for the request.
     *
     * @return HashMap
     */
    public static HashMap defaultHeaders() {
        HashMap headers = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Accept-Charset", "utf-8");

        return headers;
    }

    public final HttpURLConnection applyHeaders(Map map) {
        HttpURLConnection connection = (HttpURLConnection) map.get("connection");

        if (connection != null) {
            // Each builder header overwrites any same-named property already set on the
            // connection.
            for (String key : (Set<String>) headers.keySet()) {
                connection.setRequestProperty(key, (String) headers.get(key));
            }

            // The builder's userAgent applies only when no User-Agent was set, so putting
            // "User-Agent" in headers takes precedence.
            if (connection.getRequestProperty("User-Agent") == null) {
                connection.setRequestProperty("User-Agent", this.userAgent);
            }

            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
        }

        return connection;
    }

    /**
     * Encodes the body as UTF-8; the connection needs doOutput set, and closing the stream
     * completes the request body.
     */
    public static void writeBody(HttpURLConnection connection, String body)
        throws IOException {
        OutputStream stream = new BufferedOutputStream(connection.getOutputStream());

        BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(stream, StandardCharsets.UTF_8));
        bufferedWriter.write(body);
        bufferedWriter.flush();
        bufferedWriter.close();
        stream.close();
    }
}
