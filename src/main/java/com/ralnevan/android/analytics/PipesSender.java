/*
 * Queues batches of CRLF-separated events and POSTs them one at a time to the bulk stats path on
 * the configured host. The sending flag keeps a single request in flight. PipesSendCallback
 * removes each batch after its outcome and starts the next, and a FlushTask scheduled every 30
 * seconds restarts sending when the flag is clear and data is waiting. pending, flushTask, sending
 * and retryCount are shared by the caller, the scheduler thread and the callback.
 */
package com.ralnevan.android.analytics;

import android.text.TextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.obtarel.android.http.HttpRequest;

import app.http.HttpRequestBuilder;

public final class PipesSender {
    private static final String API_ACCEPT = "application/json+batch";
    private static final String API_VERSION_HEADER = "X-Ngpipes-Api";
    private static final String BULK_RECORD = "/pipes/r.2/bulk_record_stats";

    /**
     * The head batch stays in place while its request is in flight; only the callback removes it.
     */
    public final LinkedBlockingDeque pending;
    public final HttpRequestBuilder requestConfig;
    public final ScheduledExecutorService scheduler;
    public ScheduledFuture flushTask;
    public final AtomicBoolean sending;
    /**
     * The number of retries already made for the head batch, from 0 to 2.
     */
    public int retryCount;

    public PipesSender(String host) {
        this.pending = new LinkedBlockingDeque();
        this.requestConfig = new HttpRequestBuilder();
        this.requestConfig.setBaseUrl(host);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.flushTask = null;
        this.sending = new AtomicBoolean(false);
        this.retryCount = 0;
    }

    public final void enqueue(String events) {
        // Empty or null batches are ignored.
        if (!TextUtils.isEmpty(events)) {
            this.pending.offer(events);
            // Sending starts at once when idle. When a send is running, a 30-second FlushTask
            // schedule is created unless a live one exists.
            if (canFlush()) {
                flush();
            } else if (this.flushTask == null || this.flushTask.isDone()) {
                this.flushTask = this.scheduler.scheduleAtFixedRate(new FlushTask(this), 0, 30, TimeUnit.SECONDS);
            }
        }
    }

    public final void flush() {
        // compareAndSet lets only one caller switch sending from false to true, so concurrent
        // flushes cannot start two requests for the same head.
        if (canFlush() && this.sending.compareAndSet(false, true)) {
            this.sending.set(true);
            this.retryCount = 0;
            // peek, not poll: the callback removes the batch, which lets a retry resend it.
            send((String) this.pending.peek());
        }
    }

    public final void send(String body) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setMethod("POST");
        httpRequest.setBody(body);
        httpRequest.setPath(BULK_RECORD);
        // Each request carries the batch content type and API version 1.0 in its headers.
        httpRequest.setHeader("Content-type", API_ACCEPT);
        httpRequest.setHeader(API_VERSION_HEADER, "1.0");
        httpRequest.setHeader("If-None-Match", "0");
        this.requestConfig.priority = 2;
        this.requestConfig.execute(httpRequest, new PipesSendCallback(this));
    }

    public final boolean canFlush() {
        // True only when no request is in flight and at least one batch is waiting.
        return !this.sending.get() && this.pending.peek() != null;
    }
}
