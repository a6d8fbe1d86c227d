package jp.lorlevik.fluctsdk.eventlogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recorder that saves logs to the memory.
 *
 * Implemented thread safe by {@link java.util.concurrent.Executor}.
 *
 * @see jp.lorlevik.fluctsdk.eventlogger.Debouncer debounced scheduler
 */
class InMemoryRecorder<T> {
    interface IRecordedCallback<T> {
        void recorded(T log);
    }

    interface IFinalizer<T> {
        void takeBack(List<T> notSent);
    }

    interface ITookCallback<T> {
        void took(List<T> target, boolean hasRemaining, IFinalizer<T> done);
    }

    private final List<T> queue = new ArrayList<T>();
    /**
     * Single thread serialises every read and write of queue, which is a plain ArrayList.
     */
    private final ExecutorService recorder = Executors.newSingleThreadExecutor();
    /**
     * Recorded callbacks run here so they never block the queue thread.
     */
    private final ExecutorService recordCallbacks = Executors.newCachedThreadPool();


    private final IFinalizer<T> finalizer = new IFinalizer<T>() {
        @Override
        public void takeBack(final List<T> logs) {
            recorder.execute(new Runnable() {
                @Override
                public void run() {
                    // Skips an empty list; a null list would throw here on the queue thread.
                    if (logs.size() <= 0) return;

                    // Inserted at index 0 to keep the returned logs ahead of logs recorded since.
                    queue.addAll(0, logs);
                }
            });
        }
    };

    /**
     * Saves a log.
     *
     * @param callback Notifies that the log has been saved.
     */
    void record(final T log, final IRecordedCallback<T> callback) {
        recorder.execute(new Runnable() {
            @Override
            public void run() {
                queue.add(log);
                // Queued only after the add, so the callback never observes a log missing from the
                // queue.
                recordCallbacks.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.recorded(log);
                    }
                });
            }
        });
    }

    /**
     * Take out a maximum of specified number of saved logs.
     *
     * The data acquired by this method will be deleted immediately.
     * Then if the log is not sent must be saved again with {@link IFinalizer#takeBack(List)}.
     * {@link IFinalizer#takeBack(List)} is thread safe.
     *
     * @param bulkSendMax Take out maximum of specified values.
     * @param tookCallback   Send the retrieved logs, Call {@link IFinalizer#takeBack(List)} after processing is complete.
     */
    void takes(final int bulkSendMax, final ITookCallback<T> tookCallback) {
        recorder.execute(new Runnable() {
            @Override
            public void run() {
                // Clamps to the queue size; with 5 queued and bulkSendMax 3, three are taken and
                // hasRemaining is true.
                int max = Math.min(queue.size(), bulkSendMax);
                // Copied first, because clearing the subList next would empty a view.
                final List<T> target = new ArrayList<T>(queue.subList(0, max));
                queue.subList(0, max).clear();

                // Runs on the queue thread, so takeBack calls made inside it execute only after
                // this task returns.
                tookCallback.took(target, !queue.isEmpty(), finalizer);
            }
        });
    }
}
