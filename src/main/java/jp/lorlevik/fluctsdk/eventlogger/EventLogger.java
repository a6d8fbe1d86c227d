package jp.lorlevik.fluctsdk.eventlogger;

import java.util.List;

/**
 * Schedules invokes the callback on a one-time basis at intervals.
 *
 * Scheduled callback is invoked until the queue is empty and
 * the callback returns no logs to keep.
 *
 * @see jp.lorlevik.fluctsdk.eventlogger.InMemoryRecorder InMemory recorder
 * @see jp.lorlevik.fluctsdk.eventlogger.Debouncer debounced scheduler
 */
public class EventLogger<T> {
    /**
     * Invoke when data is prepared.
     *
     * @param <T> Arbitrary data models.
     * @see jp.lorlevik.fluctsdk.eventlogger.InMemoryRecorder.ITookCallback
     * @see jp.lorlevik.fluctsdk.eventlogger.Debouncer.IDebounced
     */
    public interface ICallback<T> {
        /**
         * Returns records that were not sent and must be saved again.
         *
         * @param target Data will be sent.
         * @return Data that was not sent, saved again.
         */
        List<T> debounced(List<T> target);
    }

    /**
     * Holds logs until a delay elapses; all access goes through the recorder's single thread.
     */
    private final InMemoryRecorder<T> recorder = new InMemoryRecorder<T>();

    private final InMemoryRecorder.IRecordedCallback<T> recordedCallback = new InMemoryRecorder.IRecordedCallback<T>() {
        @Override
        public void recorded(T log) {
            // Every recorded log kicks the debouncer; kicks during a running delay are ignored, so
            // a burst yields one send.
            onRecorded();
        }
    };

    private final Debouncer.IDebounced delayedCallback = new Debouncer.IDebounced() {
        @Override
        public void debounced(InterruptedException e) {
            onDelayed(e);
        }
    };

    private final Debouncer debouncer;
    private final ICallback<T> callback;
    private final int bulkSendCount;

    /**
     * Creates new instance.
     *
     * @param timeInMillis  Delay before the callback is invoked.
     * @param callback      Invoked by schedule.
     * @param bulkSendCount Number of objects sent simultaneously.
     * @see jp.lorlevik.fluctsdk.eventlogger.Debouncer
     */
    public EventLogger(final long timeInMillis,
                       final ICallback<T> callback,
                       final int bulkSendCount) {
        debouncer = new Debouncer(timeInMillis, delayedCallback);

        this.callback = callback;
        this.bulkSendCount = bulkSendCount;
    }

    /**
     * Save log to memory and notify callback on a schedule.
     *
     * @param log Models to be sent.
     */
    public void schedule(final T log) {
        recorder.record(log, recordedCallback);
    }

    private void onRecorded() {
        debouncer.kick();
    }

    private void onDelayed(final Exception e) {
        // Takes at most bulkSendCount logs; with an empty queue the callback still runs with an
        // empty list.
        recorder.takes(bulkSendCount, new InMemoryRecorder.ITookCallback<T>() {
            @Override
            public void took(final List<T> logs,
                             final boolean hasRemaining,
                             final InMemoryRecorder.IFinalizer<T> finalizer) {
                // The callback must return a non-null list, because its size is read below.
                final List<T> notSent = callback.debounced(logs);
                // Unsent logs go back to the front of the queue so they are sent before newer
                // ones.
                finalizer.takeBack(notSent);

                // Reschedules while anything is left, so sending repeats until the queue drains
                // and nothing comes back unsent.
                if (notSent.size() > 0 || hasRemaining) {
                    debouncer.kick();
                }
            }
        });
    }
}
