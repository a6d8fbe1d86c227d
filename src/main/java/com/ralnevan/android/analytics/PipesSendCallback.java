package com.ralnevan.android.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.obtarel.android.http.util.HttpResponseException;

import app.http.PipesResponseCallback;

/**
 * Drives the send queue: on success or final failure it drops the head batch and sends the next
 * one.
 */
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
                // 4xx responses are not retried, since resending the same body would fail again.
                if (400 <= statusCode && statusCode < 500) {
                    // client errors are not retried
                    Objects.toString(error);
                    shouldRetry = false;
                } else if (500 <= statusCode && statusCode < 600) {
                    Objects.toString(error);
                } else {
                    shouldRetry = false;
                }
            } else {
                Objects.toString(error);
            }
        } catch (ClassCastException e) {
            Log.w("SimpleNgPipesSender", "unexpected exception on request failure:" + error, e);
            shouldRetry = false;
        }
        // At most 2 retries, sleeping 2 s, then 4 s, on the callback's thread.
        if (shouldRetry && this.sender.retryCount < 2) {
            SystemClock.sleep((this.sender.retryCount + 1) * 2 * 1000);
            PipesSender pipesSender = this.sender;
            pipesSender.retryCount++;
            pipesSender.send((String) pipesSender.pending.peek());
            return;
        }
        PipesSender pipesSender2 = this.sender;
        pipesSender2.retryCount = 0;
        // After the retries are used up, the batch is dropped, not kept.
        pipesSender2.pending.poll();
        if (this.sender.pending.isEmpty()) {
            this.sender.sending.set(false);
            PipesSender pipesSender3 = this.sender;
            // With the queue empty, a 30 s flush schedule picks up later batches. Any older
            // schedule is cancelled before a new one is created.
            if (pipesSender3.flushTask != null) pipesSender3.flushTask.cancel(false);
            pipesSender3.flushTask = pipesSender3.scheduler.scheduleAtFixedRate(new FlushTask(pipesSender3), 0, 30, TimeUnit.SECONDS);
            return;
        }
        PipesSender pipesSender4 = this.sender;
        pipesSender4.send((String) pipesSender4.pending.peek());
    }

    @Override
    public final void onSuccess(String response) {
        PipesSender pipesSender = this.sender;
        pipesSender.retryCount = 0;
        pipesSender.pending.poll();
        if (this.sender.pending.isEmpty()) {
            this.sender.sending.set(false);
            PipesSender pipesSender2 = this.sender;
            if (pipesSender2.flushTask != null) pipesSender2.flushTask.cancel(false);
            pipesSender2.flushTask = pipesSender2.scheduler.scheduleAtFixedRate(new FlushTask(pipesSender2), 0, 30, TimeUnit.SECONDS);
            return;
        }
        PipesSender pipesSender3 = this.sender;
        pipesSender3.send((String) pipesSender3.pending.peek());
    }
}
