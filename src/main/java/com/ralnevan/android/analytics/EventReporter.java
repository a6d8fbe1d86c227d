/*
 * Entry point for analytics. report() serializes an event on the caller's thread and submits an
 * EventSendTask to a one-thread executor. That task runs the filters in list order, id sanitizing
 * first and then value normalizing, and appends the result to the shared EventBuffer. The
 * constructor runs CacheCleaner.flush and connects the buffer to a PipesSender for the endpoint.
 * report() works only once the static instance is assigned.
 */
package com.ralnevan.android.analytics;

import android.content.Context;
import android.util.Log;

import app.analytics.CacheCleaner;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EventReporter {
    public final ExecutorService executor;
    public final ArrayList filters;
    public final EventBuffer buffer;
    public static EventReporter instance;

    public EventReporter(Context context, String endpoint) {
        // A single worker thread appends events in the order they were submitted.
        this.executor = Executors.newFixedThreadPool(1);
        new CacheCleaner(context).flush();
        this.buffer = new EventBuffer(new PipesSender(endpoint));
        this.filters = new ArrayList<>();
        this.filters.add(new EventIdSanitizer());
        this.filters.add(new EventValueNormalizer());
    }

    public static void report(AnalyticsEvent event) {
        if (instance != null) {
            if (instance == null) {
                Log.w("EventReporter", "EventReporter's instance is not created yet.", new IllegalStateException());
            }
            EventReporter reporter = instance;
            JSONObject obj = event.toJsonObject();
            reporter.executor.submit(new EventSendTask(reporter, obj));
            return;
        }
        // Without an instance the event is dropped with a warning.
        Log.w("EventReporter", "EventReporter's instance is not created. Please initialize Ralnevan.");
    }
}
