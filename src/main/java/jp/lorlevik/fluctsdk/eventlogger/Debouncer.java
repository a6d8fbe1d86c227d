package jp.lorlevik.fluctsdk.eventlogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Delays execution a specified time.
 *
 * Calls of {@link #kick()} made while a delay is running are ignored.
 */
class Debouncer {
    interface IDebounced {
        void debounced(InterruptedException e);
    }

    private final long timeInMillis;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * A fair lock; only the first task to acquire it sleeps, and tasks started while it is held
     * return at once without calling back.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final IDebounced debounced;

    /**
     * Creates new instance.
     *
     * @param timeInMillis Delayed milliseconds.
     * @param debounced    Invoked on the time has passed.
     */
    Debouncer(final long timeInMillis, final IDebounced debounced) {
        this.timeInMillis = timeInMillis;
        this.debounced = debounced;
    }

    /**
     * Debounces.
     *
     * Call {@code debounced} callback as soon as delayed milliseconds
     * from the first {@code kick()}. Not reset delayed time at
     * repeated {@code kick()}.
     */
    void kick() {
        threads.execute(new Runnable() {
            @Override
            public void run() {
                // tryLock never waits, so a kick during a running delay is dropped rather than
                // queued behind it.
                if (!lock.tryLock()) return;

                InterruptedException e = null;
                try {
                    Thread.sleep(timeInMillis);
                } catch (InterruptedException ex) {
                    e = ex;
                } finally {
                    // The lock is released before the callback runs, so a kick made from inside
                    // the callback starts a fresh delay.
                    lock.unlock();
                }

                // Runs on the pool thread; e is non-null only when the sleep was interrupted, and
                // the callback still fires.
                debounced.debounced(e);
            }
        });
    }
}
