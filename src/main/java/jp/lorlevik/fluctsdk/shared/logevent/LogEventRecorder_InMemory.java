/*
 * Buffers log events in memory and sends them in batches. addEvent hands each event to a
 * background thread pool, which takes an immutable copy and schedules it on an EventLogger created
 * with a 20000 ms interval and a size of 10. When the EventLogger calls the callback's debounced
 * method, the buffered batch goes to tryRequest. tryRequest sends the batch through a new
 * LogEventSender grouped by endpoint, logs the outcome for each group, and returns the events of
 * rejected groups as the callback's result.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.content.Context;
import android.net.Uri;

import android.util.Pair;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.lorlevik.fluctsdk.eventlogger.EventLogger;
import jp.lorlevik.fluctsdk.internal.obfuscated.AdResponse;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogEventSender;
import jp.lorlevik.fluctsdk.shared.LogWriter;

/**
 * Recorder に一時的にため込み、適切なタイミングで送信する
 * submit エンドポイントごとに分割して送信
 */
class LogEventRecorder_InMemory extends LogEventRecorder {
    private static final String TAG = "LogEventRecorder_InMemory";

    /**
     * Field initializers run before the constructor body, so callback already exists when the
     * constructor passes it to newLogger.
     */
    final EventLogger.ICallback<ImmutableLogEvent> callback = new EventLogger.ICallback<ImmutableLogEvent>() {
        @Override
        public List<ImmutableLogEvent> debounced(List<ImmutableLogEvent> buffered) {
            return tryRequest(buffered);
        }
    };

    private final Context applicationContext;
    private final LogWriter logcat;

    /**
     * A cached pool reuses an idle thread or creates a new one for each task, so addEvent returns
     * without waiting for the copy and the scheduling.
     */
    private final ExecutorService warmer = Executors.newCachedThreadPool();

    private final IDependencies deps;
    private final EventLogger<ImmutableLogEvent> logger;

    LogEventRecorder_InMemory(final Context context, final LogWriter logcat) {
        this(
                context,
                logcat,
                new IDependencies() {
                    public LogEventSender<ImmutableLogEvent> newLogEventSender(
                            final Context context,
                            final LogWriter logcat
                    ) {
                        return new LogEventSender<>(context, logcat);
                    }

                    public EventLogger<ImmutableLogEvent> newLogger(
                            final long interval,
                            final EventLogger.ICallback<ImmutableLogEvent> callback,
                            final int size
                    ) {
                        return new EventLogger<>(interval, callback, size);
                    }

                    // Drops the query string so the success log names only the endpoint; for
                    // example, a submit URL ending in ?a=1 is logged without ?a=1.
                    public String retrieveEndpoint(final URL submitUrl) {
                        return Uri.parse(submitUrl.toString())
                                .buildUpon()
                                .clearQuery()
                                .build()
                                .toString();
                    }
                })
        ;
    }

    /**
     * A new LogEventSender is created through deps for each batch. Each result pairs a response
     * with the events that were sent to one endpoint.
     */
    private List<ImmutableLogEvent> tryRequest(final List<ImmutableLogEvent> events) {
        final List<ImmutableLogEvent> failed = new LinkedList<>();

        final List<Pair<AdResponse, List<ImmutableLogEvent>>> results = deps.newLogEventSender(applicationContext, logcat)
                .sendByEndpoint(events);
        for (final Pair<AdResponse, List<ImmutableLogEvent>> result : results) {
            // Every event of a rejected group goes to failed. The loop continues, so the groups
            // for the other endpoints are still checked and logged.
            if (!LogEventSender.isAcceptable(result.first)) {
                logcat.warn(TAG, "failed to send LogEvents");
                failed.addAll(result.second);

                continue;
            }

            // Only accepted groups reach this point. The URL of the request behind the response is
            // reduced to its endpoint for the debug message.
            final String endpoint = deps.retrieveEndpoint(result.first.getRequest().getUrl());
            logcat.debug(TAG, LogEventSender.formatSuccessMessage(result.second.size(), endpoint));
        }

        // リトライが必要なものを返却
        return failed;
    }

    @Override
    public void addEvent(final LogEvent mutableEvent) {
        warmer.execute(new Runnable() {
            @Override
            public void run() {
                // The copy is made on the pool thread, not inside addEvent. Changes made to
                // mutableEvent after addEvent returns, but before the task runs, can therefore
                // still end up in the copy.
                final ImmutableLogEvent immutableEvent = mutableEvent.copyAsImmutable();
                logger.schedule(immutableEvent);
                logcat.debug(
                        TAG,
                        LogEventSender.formatInsertedMessage(immutableEvent)
                );
            }
        });
    }

    /**
     * Creates the sender and the EventLogger and turns a submit URL into an endpoint string. The
     * two-argument constructor supplies the default implementation.
     */
    interface IDependencies {
        LogEventSender<ImmutableLogEvent> newLogEventSender(
                final Context context,
                final LogWriter logcat
        );
        EventLogger<ImmutableLogEvent> newLogger(
                final long interval,
                final EventLogger.ICallback<ImmutableLogEvent> callback,
                final int size
        );
        String retrieveEndpoint(final URL submitUrl);
    }

    LogEventRecorder_InMemory(
            final Context context,
            final LogWriter logcat,
            final IDependencies deps
    ) {
        // Keeps only the application context, so the recorder does not hold on to an activity or
        // another short-lived context.
        this.applicationContext = context.getApplicationContext();
        this.logcat = logcat;
        // newLogger runs before this.deps is assigned, so a newLogger implementation must not rely
        // on the recorder's deps.
        this.logger = deps.newLogger(
                /* interval= */ 20000L,
                this.callback,
                /* size= */ 10
        );
        this.deps = deps;
    }
}
