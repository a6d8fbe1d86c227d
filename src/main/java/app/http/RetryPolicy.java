package app.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLHandshakeException;

import jp.obtarel.android.http.HttpRequest;

/**
 * Defines retry logic for the http client.
 *
 */
public final class RetryPolicy {

    /** Collection of expected exceptions that should be retried. */
    public static final HashSet retriableExceptions = new HashSet();

    /** Collection of expected exceptions that should not be retried. */
    public static final HashSet nonRetriableExceptions = new HashSet();

    /** Initializes the retriable and non-retriable exceptions. */
    static {
        // Lookups use exception.getClass(), so only these exact classes match. Subclasses such as
        // ConnectException (a SocketException) or SocketTimeoutException (an
        // InterruptedIOException) fall through to the method check below.
        RetryPolicy.retriableExceptions.add(UnknownHostException.class);
        RetryPolicy.retriableExceptions.add(SocketException.class);

        RetryPolicy.nonRetriableExceptions.add(InterruptedIOException.class);
        RetryPolicy.nonRetriableExceptions.add(SSLHandshakeException.class);
    }

    /** Maximum number of retries to attempt for a request. */
    public final int maxRetries;

    /**
     * Creates a retry policy.
     *
     * @param maxRetries Maximum number of retries to attempt for a
     * failed http request.
     */
    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Determines if the failed http request should be retried.
     *
     * @param exception Exception that caused a request to fail
     * @param retryCount Current retry count
     * @param request The failed request
     * @return True if the request should be retried
     */
    public final boolean shouldRetry(IOException exception, int retryCount, HttpRequest request) {
        // With maxRetries 5, retry counts 1 to 5 may retry and 6 stops.
        boolean shouldRetry = false;
        // If we are under the max retry count.
        if (retryCount <= this.maxRetries) {
            if (!RetryPolicy.nonRetriableExceptions.contains(exception.getClass())) {
                if (RetryPolicy.retriableExceptions.contains(exception.getClass())) {
                    shouldRetry = true;
                } else {
                    // An exception in neither set is retried only for non-POST requests. A POST is
                    // retried only for the retriable classes above.
                    if (!request.getMethod().equals("POST")) {
                        shouldRetry = true;
                    }
                }
            }
        }

        if (shouldRetry) {
            // Blocks the calling thread for 1.5 s; AsyncRequestTask calls this from its background
            // thread.
            SystemClock.sleep(1500);
        } else {
        	exception.printStackTrace();
        }
        
        return shouldRetry;
    }
}
