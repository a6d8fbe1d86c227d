/*
 * Runs one prepared HttpURLConnection off the main thread and reports the outcome to a
 * PipesResponseCallback. doInBackground either sends the body through executeWithRetries, which
 * repeats writeAndRead as RetryPolicy allows, or reads the response once. Both paths leave the
 * response text in responseBody and any I/O failure in exception. onPostExecute then runs on the
 * main thread and turns those two fields and the response code into a success message or a failure
 * notification, followed by onComplete. onPreExecute sends a start message first, and onCancelled
 * reports an InterruptedException when the task is cancelled.
 */
package app.http;

import android.os.AsyncTask;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import jp.obtarel.android.http.HttpRequest;
import jp.obtarel.android.http.util.HttpResponseException;

/**
 * Async task to execute an HTTP request on a background thread.
 */
public final class AsyncRequestTask extends AsyncTask {

    /** Server response. */
    public String responseBody = null;

    /** If an exception is caught during processing. */
    public IOException exception = null;

    /** Maximum number of retries for the HTTP request. */
    public final int maxRetries;

    /** Number of retries for the HTTP request. */
    public int retryCount = 0;

    /** Callback that receives the response events. */
    public final PipesResponseCallback listener;

    /** HTTP connection. */
    public final HttpURLConnection connection;

    /** HTTP request. */
    public final HttpRequest request;

    /** HTTP body. */
    public final String body;

    /**
     * Sets information for request to execute.
     *
     * @param connection HTTP connection
     * @param listener PipesResponseCallback
     * @param request HTTP request
     * @param body HTTP body
     * @param maxRetries Maximum number of retries
     */
    public AsyncRequestTask(HttpURLConnection connection, PipesResponseCallback listener, HttpRequest request, String body, int maxRetries) {
        this.connection = connection;
        this.listener = listener;
        this.request = request;
        this.body = body;
        this.maxRetries = maxRetries;
    }

    /** Executes the HTTP request. */
    public final void writeAndRead() throws IOException {
        final HttpURLConnection connection = this.connection;
        // getOutputStream connects implicitly and needs doOutput set; doInBackground only takes
        // this path after checking getDoOutput.
        OutputStream stream = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(stream, StandardCharsets.UTF_8));
        bufferedWriter.write(body);
        bufferedWriter.flush();
        // Closing the writer ends the request body, which must happen before getInputStream waits
        // for the response.
        bufferedWriter.close();
        stream.close();

        ByteArrayInputStream responseHandle = null;
        InputStream input = null;
        try {
            // HttpURLConnection throws here for error statuses, so the catch below reads the error
            // stream and keeps the server's error body in responseBody.
            input = connection.getInputStream();
            if (input != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Copies one byte at a time until read returns -1, buffering the whole body in
                // memory.
                int c = input.read();
                while (c != -1) {
                    baos.write(c);
                    c = input.read();
                }
                responseHandle = new ByteArrayInputStream(baos.toByteArray());
            }
        } catch (final IOException ex) {
            // The exception is recorded even when an error body is read afterwards; onPostExecute
            // uses it only when responseBody ends up null.
            exception = ex;
            // A null error stream leaves responseHandle null, so responseBody becomes null.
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

        String responseAsString = null;
        if (responseHandle != null) {
            // The "\\A" delimiter makes the whole stream one token; an empty body yields "" rather
            // than null, so it still counts as a response.
            final Scanner scanner = new Scanner(responseHandle).useDelimiter("\\A");
            responseAsString = scanner.hasNext() ? scanner.next() : "";
        } else {
            responseAsString = null;
        }
        responseBody = responseAsString;
    }

    /**
     * Repeats writeAndRead until one call returns normally or RetryPolicy refuses. retryCount is
     * incremented before each check, so with maxRetries 5 a GET that keeps failing runs 6 times,
     * with 1500 ms sleeps between attempts. The last error then becomes the cause of a thrown
     * ConnectException.
     */
    public final void executeWithRetries() throws IOException {
        final RetryPolicy retryPolicy = new RetryPolicy(maxRetries);

        boolean shouldRetry = true;
        Exception toThrow = null;
        do {
            try {
                writeAndRead();
                return;
            } catch (final java.io.IOException e) {
                toThrow = e;
                // RetryPolicy matches exact exception classes, so a POST failing with
                // ConnectException (a SocketException subclass, not in the set) stops after the
                // first attempt.
                shouldRetry = retryPolicy.shouldRetry(e, ++retryCount, request);
            } catch (final NullPointerException e) {
                // Treat a NullPointerException from the platform as an I/O failure.
                toThrow = new IOException("NPE in HttpClient" + e.getMessage());
                // Wrapping the NullPointerException in an IOException lets RetryPolicy, which
                // accepts only IOException, judge it like any other failure.
                shouldRetry = retryPolicy.shouldRetry((IOException) toThrow, ++retryCount, request);
            }
        } while (shouldRetry);

        final ConnectException finalException = new ConnectException();
        finalException.initCause(toThrow);
        throw finalException;
    }

    /**
     * @suppress
     */
    @Override
    public final Object doInBackground(Object[] args) {
        // With a null connection nothing runs, and onPostExecute then reports an
        // IllegalStateException because both fields stay null.
        if (connection != null) {
            if (connection.getDoOutput()) {
                // doOutput with a null or empty body falls through to the read-only path below.
                if (body != null && body.length() > 0) {
                    // Request with a body: written and retried on failure.
                    try {
                        this.executeWithRetries();
                    } catch (final IOException e) {
                        this.exception = e;
                    } finally {
                        // Disconnects only once, after every attempt has finished.
                        connection.disconnect();
                    }
                    return null;
                }
            }
            // Request without a body: the response is read once.
            try {
                // Same read logic as writeAndRead without the write step; the local copy shadows
                // the field.
                final HttpURLConnection connection = this.connection;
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
                    exception = ex;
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

                String responseAsString = null;
                if (responseHandle != null) {
                    final Scanner scanner = new Scanner(responseHandle).useDelimiter("\\A");
                    responseAsString = scanner.hasNext() ? scanner.next() : "";
                } else {
                    responseAsString = null;
                }
                this.responseBody = responseAsString;
            } catch (final IOException e) {
                // This outer catch takes failures from reading the error stream, which the inner
                // catch does not cover.
                this.exception = e;
            } finally {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * @suppress
     */
    @Override
    public final void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so no onComplete follows
        // the failure.
        final PipesResponseCallback listener = this.listener;
        if (listener != null) {
            listener.notifyFailure(
                new InterruptedException(),
                null,
                this.request);
        }
    }

    /**
     * @suppress
     */
    @Override
    public final void onPostExecute(Object unused) {
        final PipesResponseCallback handler = this.listener;
        if (handler != null) {
            final String msg = this.responseBody;
            if (msg != null) {
                final HttpURLConnection connection = this.connection;
                try {
                    // Any code of 300 or more, redirects included, is reported as failure with the
                    // body attached and a null request.
                    if (connection.getResponseCode() >= 300) {

                        handler.notifyFailure(
                            new HttpResponseException(
                                connection.getResponseCode(),
                                connection.getResponseMessage(),
                                connection.getHeaderFields()),
                            msg,
                            null);
                    } else {
                        // The array order must match dispatchMessage, which reads the body from
                        // index 0 and the int code from index 1.
                        Object[] callbackArgs = {msg, connection.getResponseCode()};
                        Message callbackMsg = new Message();
                        callbackMsg.what = PipesResponseCallback.WHAT_ON_SUCCESS;
                        callbackMsg.obj = callbackArgs;
                        
                        handler.dispatchMessage(callbackMsg);
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    // Failure to read the status is reported without body or request.
                    handler.notifyFailure(e, null, null);
                }
            } else {
                // Without a body the recorded I/O error is reported; if none exists, for example
                // when the connection was null or the input stream was null, an
                // IllegalStateException is reported instead.
                IOException ex = this.exception;
                if (ex != null) {
                    handler.notifyFailure(
                        ex,
                        null,
                        this.request);
                } else {
                    handler.notifyFailure(
                        new IllegalStateException(),
                        null,
                        this.request);
                }
            }
            // onComplete follows each of the outcomes above, but only when a listener was given.
            this.listener.onComplete();
        }
    }

    /**
     * @suppress
     */
    @Override
    public final void onPreExecute() {
        final PipesResponseCallback listener = this.listener;
        if (listener != null) {
            // Sent on the main thread before doInBackground starts.
            Message startMsg = new Message();
            startMsg.what = PipesResponseCallback.WHAT_ON_START;
            startMsg.obj = null;
            listener.dispatchMessage(startMsg);
        }
    }
}
