/*
 * Completion handler for one batch POST from PipesSender; it moves the sender's queue of pending
 * batches forward. Success removes the head batch and sends the next one. Failure retries the same
 * head up to twice for server errors and for non-HTTP errors, then drops it. When the queue
 * empties, it clears the sending flag and re-arms the 30-second FlushTask schedule to pick up
 * later batches.
 */
package com.ralnevan.android.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.obtarel.android.http.util.HttpResponseException;

import app.http.PipesResponseCallback;

public final class PipesSendCallback extends PipesResponseCallback {
    public final PipesSender sender;

    public PipesSendCallback(PipesSender pipesSender) {
        this.sender = pipesSender;
    }

    @Override
    public final void onError(Throwable error, String message) {
        boolean shouldRetry = true;
        try {
            if (error instanceof HttpResponseException) {
                HttpResponseException httpResponseException = (HttpResponseException) error;
                int statusCode = httpResponseException.getStatusCode();
                if (400 <= statusCode && statusCode < 500) {
                    // client errors are not retried
                    shouldRetry = false;
                } else if (500 <= statusCode && statusCode < 600) {
                    // Server errors (5xx) keep shouldRetry true.
                    Objects.toString(error);
                } else {
                    // Status codes outside 400–599 are not retried.
                    shouldRetry = false;
                }
            } else {
                // Any throwable that is not an HTTP response error is retried.
                Objects.toString(error);
            }
        } catch (ClassCastException e) {
            Log.w("SimpleNgPipesSender", "unexpected exception on request failure:" + error, e);
            shouldRetry = false;
        }
        if (shouldRetry && this.sender.retryCount < 2) {
            // The backoff sleeps on the callback's thread: 2 s before the first retry and 4 s
            // before the second, so one batch gets at most three attempts.
            SystemClock.sleep((this.sender.retryCount + 1) * 2 * 1000);
            this.sender.retryCount++;
            // The retry resends the head with peek, so the batch stays queued until it succeeds or
            // is given up.
            this.sender.send((String) this.sender.pending.peek());
            return;
        }
        // Giving up drops the batch and its events, and resets retryCount for the next batch.
        this.sender.retryCount = 0;
        this.sender.pending.poll();
        if (this.sender.pending.isEmpty()) {
            this.sender.sending.set(false);
            // With the queue empty, a 30 s flush schedule picks up later batches. Any older
            // schedule is cancelled before a new one is created.
            if (this.sender.flushTask != null) this.sender.flushTask.cancel(false);
            this.sender.flushTask = this.sender.scheduler.scheduleAtFixedRate(new FlushTask(this.sender), 0, 30, TimeUnit.SECONDS);
            return;
        }
        // The next queued batch goes out while sending stays true.
        this.sender.send((String) this.sender.pending.peek());
    }

    @Override
    public final void onSuccess(String response) {
        // Success takes the same queue step as giving up on a failed batch.
        this.sender.retryCount = 0;
        this.sender.pending.poll();
        if (this.sender.pending.isEmpty()) {
            this.sender.sending.set(false);
            if (this.sender.flushTask != null) this.sender.flushTask.cancel(false);
            this.sender.flushTask = this.sender.scheduler.scheduleAtFixedRate(new FlushTask(this.sender), 0, 30, TimeUnit.SECONDS);
            return;
        }
        this.sender.send((String) this.sender.pending.peek());
    }
}
